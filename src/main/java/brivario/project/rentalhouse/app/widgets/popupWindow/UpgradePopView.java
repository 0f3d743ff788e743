/*
 * Centered upgrade prompt that shows release notes from Config and an upgrade button. When
 * Config.getNeedUpdate() returns 1, initView makes the prompt impossible to dismiss by an outside
 * tap or the back key and hides the close icon, leaving only the upgrade button. The notes come
 * from a ';'-separated string that is split and rejoined with one item per line.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.utils.StringUtils;

import razerdp.util.animation.AlphaConfig;
import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.ScaleConfig;

public class UpgradePopView extends BasePopViewCustom {

    private TextView content;
    private TextView tv_upgrade;
    private ImageView iv_close;
    private View mainView;
    private Activity mActivity;

    public UpgradePopView(Context context) {
        super(context);
        setContentView(R.layout.activity_upgrade);
        setPopupGravity(Gravity.CENTER);
        initView();
    }

    private void initView(){
        content = findViewById(R.id.content);
        tv_upgrade = findViewById(R.id.tv_upgrade);
        iv_close = findViewById(R.id.iv_close);

        // Any value other than 1 leaves the close icon visible and the dismissal settings
        // unchanged.
        if(Config.getNeedUpdate() == 1){
            setOutSideTouchable(false);
            setBackPressEnable(false);
            iv_close.setVisibility(View.GONE);
        }

        tv_upgrade.setOnClickListener(this);
        iv_close.setOnClickListener(this);

        //获取更新描述
        String description = Config.getUpgradeDescription();
        if(!StringUtils.isEmpty(description)){
            // String.split drops trailing empty pieces, so "a;b;" and "a;b" both produce
            // "a;\nb;\n"; each piece gets its ';' back plus a newline.
            String[] des = description.split(";");
            String showContent = "";
            for(String str : des){
                showContent = showContent + str + ";\n";
            }
            // Lets long notes scroll inside the text view; when the description is empty, the
            // layout's own text is kept.
            content.setMovementMethod(ScrollingMovementMethod.getInstance());
            content.setText(showContent);
        }

    }
    @Override
    protected Animation onCreateShowAnimation() {
        return AnimationHelper.asAnimation()
                .withAlpha(AlphaConfig.IN)
                .withScale(ScaleConfig.CENTER)
                .toShow();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return AnimationHelper.asAnimation()
                .withAlpha(AlphaConfig.OUT)
                .withScale(ScaleConfig.CENTER)
                .toDismiss();
    }
}
