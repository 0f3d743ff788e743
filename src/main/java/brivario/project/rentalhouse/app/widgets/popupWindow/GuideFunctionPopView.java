/*
 * Small guide bubble that points at a feature and records the guide step once it is tapped. The
 * constructor builds a window of the given dp width and content height, with an animation on the
 * message text. setGuideData picks the top or bottom arrow layout, shifts it and sets the text and
 * step id. showPopupWindow toggles it below an anchor, and a tap on the message saves the step and
 * closes the bubble.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.utils.Tools;

public class GuideFunctionPopView extends PopupWindow implements View.OnClickListener {

    private Activity mActivity;
    private View mainView;
    private RelativeLayout rl_content;
    private TextView tv_left;
    private TextView tv_right;
    private LinearLayout ll_top, ll_bottom;
    private TextView tv_content;
    private String nodeId;
    private TextView tv_bg;
    private Animation animation;

    /**
     * The width is passed in dp and converted with Tools.dip2px; the height follows the content.
     * Only tv_content gets a click listener, so taps elsewhere in the bubble do nothing here.
     */
    public GuideFunctionPopView(Activity activity, int width_dp) {
        this.mActivity = activity;
        mainView = LayoutInflater.from(activity).inflate(R.layout.popview_funcation_guide, null);
        ll_top = mainView.findViewById(R.id.ll_top);
        ll_bottom = mainView.findViewById(R.id.ll_bottom);
        tv_content = mainView.findViewById(R.id.tv_content);
        tv_left = mainView.findViewById(R.id.tv_left);
        tv_right = mainView.findViewById(R.id.tv_right);

        animation = AnimationUtils.loadAnimation(mActivity, R.anim.guide_text_bg_alpha);
        tv_content.setAnimation(animation);

        setContentView(mainView);
        // 设置宽度
        setWidth(Tools.dip2px(activity, width_dp));
        // 设置高度
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        tv_content.setOnClickListener(this);

    }

    /**
     * Type 0 shows the top layout and any other type shows the bottom one. A positive margin adds
     * that many dp, converted by Tools.dip2px, to the left padding, while zero or a negative
     * margin adds its absolute value to the right padding. For example, 20 shifts the content
     * right by dip2px(20) and -12 adds dip2px(12) on the right. The padding is added to the
     * current value, so repeated calls on the same instance accumulate.
     */
    public void setGuideData(int type, int margin , String content, String nodeId){
        this.nodeId = nodeId;
        if (type == 0){
            ll_top.setVisibility(View.VISIBLE);
            ll_bottom.setVisibility(View.GONE);
            if(margin > 0){
                int dp = Tools.dip2px(mActivity,margin);
                ll_top.setPadding(ll_top.getPaddingLeft() + dp, ll_top.getPaddingTop(),
                        ll_top.getPaddingRight(), ll_top.getPaddingBottom());
            } else {
                int dp = Tools.dip2px(mActivity,Math.abs(margin));
                ll_top.setPadding(ll_top.getPaddingLeft(), ll_top.getPaddingTop(),
                        ll_top.getPaddingRight() + dp, ll_top.getPaddingBottom());
            }
        } else {
            ll_top.setVisibility(View.GONE);
            ll_bottom.setVisibility(View.VISIBLE);
            int dp;
            if(margin > 0){
                dp = Tools.dip2px(mActivity,margin);
                ll_bottom.setPadding(ll_bottom.getPaddingLeft() + dp, ll_bottom.getPaddingTop(),
                        ll_bottom.getPaddingRight(), ll_bottom.getPaddingBottom());
            } else {
                dp = Tools.dip2px(mActivity,Math.abs(margin));
                ll_bottom.setPadding(ll_bottom.getPaddingLeft(), ll_bottom.getPaddingTop(),
                        ll_bottom.getPaddingRight() + dp, ll_bottom.getPaddingBottom());
            }
        }
        tv_content.setText(content);
    }

    /**
     * Acts as a toggle: it shows the popup below parent at the given offsets when hidden and
     * dismisses it when already showing.
     */
    public void showPopupWindow(View parent, int offsetx, int offsety) {
        if (!this.isShowing()) {
            this.showAsDropDown(parent, offsetx, offsety);
        } else {
            this.dismiss();
        }
    }

    /**
     * Passes the nodeId given to the last setGuideData call to Config.setNodeArr, so setGuideData
     * must run before the bubble is tapped.
     */
    @Override
    public void onClick(View view) {
        Config.setNodeArr(nodeId);
        dismiss();
    }
}
