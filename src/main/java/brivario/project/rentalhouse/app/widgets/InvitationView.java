/*
 * Shows an invitation card with the user's avatar, a "我是" name line, a description and the number
 * of days since the user registered. setData fills the card, bolds the nickname, a fixed range of
 * the description and the day count. When isLayout is false it waits for the first layout pass,
 * then stretches the content block to the screen height minus 225dp if the block is shorter than
 * that.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.xutils.image.ImageOptions;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.entity.UserInfo;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.ImageUtils;
import brivario.project.rentalhouse.app.utils.Tools;

public class InvitationView extends LinearLayout {

    RoundImageView iv_user_icon;
    TextView tv_user_name;
    TextView tv_description;
    TextView tv_register_day;
    LinearLayout ll_content;

    private Context context;

    public InvitationView(@NonNull Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public InvitationView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View mainView = inflater.inflate(R.layout.view_invitation, this, true);
        ll_content = mainView.findViewById(R.id.ll_content);
        iv_user_icon = mainView.findViewById(R.id.iv_user_icon);
        tv_user_name = mainView.findViewById(R.id.tv_user_name);
        tv_description = mainView.findViewById(R.id.tv_description);
        tv_register_day = mainView.findViewById(R.id.tv_register_day);
    }

    public void setData(UserInfo userinfo, boolean isLayout) {
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setFailureDrawableId(R.drawable.icon_user_defalut)
                .setLoadingDrawableId(R.drawable.icon_user_defalut)
                .setUseMemCache(false)
                .build();
        ImageUtils.display(iv_user_icon, userinfo.getIconURL(), imageOptions);
        tv_user_name.setText("我是" + userinfo.getNickName());
        // Day count between the registration date and today, as CalendarUtils computes it.
        int days = CalendarUtils.getDateDifferenceInDay(userinfo.getRegisterDate(), CalendarUtils.getCurrentDate());
        String registerDay = context.getString(R.string.text_register_day, days);
        // Finds the first place the count appears in the formatted text. For example, 15 days
        // bolds the first two-character "15".
        int start = registerDay.indexOf(days + "");
        int end = start + (days + "").length();
        tv_register_day.setText(registerDay);
        tv_user_name.setText(AppUtils.setTextBold(tv_user_name.getText().toString(),
                2, 2 + userinfo.getNickName().length()));
        tv_description.setText(AppUtils.setTextBold(tv_description.getText().toString(),
                4, 9));
        tv_register_day.setText(AppUtils.setTextBold(tv_register_day.getText().toString(), start, end));
        if (!isLayout) {
            ll_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removes itself first so the resize runs once, on the first layout pass after
                    // setData.
                    ll_content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int wrapHeight = ll_content.getHeight();
                    // This cast needs ll_content to carry LinearLayout params.
                    LayoutParams params = (LayoutParams) ll_content.getLayoutParams();
                    int matchHeight = Config.getScreenHeight() - Tools.dip2px(context, 225);
                    // Only grows the block. Content taller than the target keeps its wrapped
                    // height.
                    if (matchHeight > wrapHeight) {
                        params.height = matchHeight;
                        ll_content.setLayoutParams(params);
                    }
                }
            });
        }
    }
}
