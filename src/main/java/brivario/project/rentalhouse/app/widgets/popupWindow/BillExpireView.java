/*
 * Centered confirmation popup offering three answers for a bill that is due to expire. The
 * constructor sets the layout and gravity and then calls initView, so tv_title is ready once
 * construction ends. Clicks go to the click handling in BasePopViewCustom. Show and dismiss use a
 * fade combined with a scale from the center.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.animation.Animation;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;

import razerdp.util.animation.AlphaConfig;
import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.ScaleConfig;

public class BillExpireView extends BasePopViewCustom {

    private TextView tv_title;

    public BillExpireView(Context context) {
        super(context);
        setContentView(R.layout.view_bill_expire);
        setPopupGravity(Gravity.CENTER);
        initView();
    }

    public void initView() {
        tv_title = findViewById(R.id.tv_title);
        TextView tv_relet = findViewById(R.id.tv_bill_relet);
        TextView tv_unrelet = findViewById(R.id.tv_bill_unrelet);
        TextView tv_not_sure = findViewById(R.id.tv_bill_not_sure);

        tv_relet.setOnClickListener(this);
        tv_unrelet.setOnClickListener(this);
        tv_not_sure.setOnClickListener(this);

        //改变TextView的textSize颜色大小
        tv_unrelet.setText(AppUtils.setTextColor(tv_unrelet.getText().toString(), 3, tv_unrelet.getText().length()));
        // The color span added on the line above is still on the TextView's text. withSpansOf
        // keeps it and adds the 0.8 size spans taken from a second, separately styled copy, so
        // both styles cover the tail of the label. That tail runs from index 3 here and from index
        // 4 for tv_not_sure.
        tv_unrelet.setText(withSpansOf(tv_unrelet.getText(), AppUtils.setTextSize(tv_unrelet.getText().toString(), 0.8f, 3, tv_unrelet.getText().length())));
        tv_not_sure.setText(AppUtils.setTextColor(tv_not_sure.getText().toString(), 4, tv_not_sure.getText().length()));
        tv_not_sure.setText(withSpansOf(tv_not_sure.getText(), AppUtils.setTextSize(tv_not_sure.getText().toString(), 0.8f, 4, tv_not_sure.getText().length())));
    }

    /**
     * new SpannableString(text) keeps the spans that text already carries, and copySpansFrom adds
     * every span found in styled at the same offsets. If styled carries no spans, only the
     * original styling is kept.
     */
    private static CharSequence withSpansOf(CharSequence text, CharSequence styled) {
        SpannableString result = new SpannableString(text);
        if (styled instanceof Spanned) {
            TextUtils.copySpansFrom((Spanned) styled, 0, styled.length(), null, result, 0);
        }
        return result;
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return AnimationHelper.asAnimation().withAlpha(AlphaConfig.IN).withScale(ScaleConfig.CENTER).toShow();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return AnimationHelper.asAnimation().withAlpha(AlphaConfig.OUT).withScale(ScaleConfig.CENTER).toDismiss();
    }

    /**
     * Replaces the title with a string resource; it can be called at any time after construction.
     */
    public void setTitle(int resId) {
        tv_title.setText(resId);
    }
}
