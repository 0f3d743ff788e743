/*
 * Share popup anchored to the bottom of the screen, with two share options and a cancel button.
 * All three register the popup itself as their click listener. The class declares no onClick, so
 * their handling is inherited from BasePopViewCustom. It slides in from the bottom and slides back
 * out on dismiss.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.widgets.popupWindow.BasePopViewCustom;

import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.TranslationConfig;

public class BottomShareView extends BasePopViewCustom {
    private Context mContext;
    private TextView tv_cancel;
    private TextView tv_share_wx;
    private TextView tv_share_wxf;

    public BottomShareView(Context context) {
        super(context);
        mContext = context;
        setContentView(R.layout.view_bottom_share);
        // Bottom gravity keeps the popup's resting position on the same edge that the slide
        // animations start from and return to.
        setPopupGravity(Gravity.BOTTOM);
        initView();
    }

    private void initView() {
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_share_wx = (TextView) findViewById(R.id.tv_share_wx);
        tv_share_wxf = (TextView) findViewById(R.id.tv_share_wxf);
        tv_share_wx.setOnClickListener(this);
        tv_share_wxf.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    /**
     * Built with the library's AnimationHelper: a translation that enters from below.
     */
    @Override
    protected Animation onCreateShowAnimation() {
        return AnimationHelper.asAnimation()
                .withTranslation(TranslationConfig.FROM_BOTTOM)
                .toShow();
    }

    /**
     * Mirrors the show animation with a translation back down, so the popup leaves the way it
     * arrived.
     */
    @Override
    protected android.view.animation.Animation onCreateDismissAnimation() {
        return AnimationHelper.asAnimation().withTranslation(TranslationConfig.TO_BOTTOM).toDismiss();
    }
}
