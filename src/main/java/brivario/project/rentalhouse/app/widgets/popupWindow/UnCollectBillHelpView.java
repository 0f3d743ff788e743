/*
 * Centered help popup that fades and scales in and out from its center. The close icon and the
 * confirm button both send clicks to this view's onClick, which this class inherits rather than
 * overrides.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.widget.ImageView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.widgets.textView.ShapeTextView;

import razerdp.util.animation.AlphaConfig;
import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.ScaleConfig;

public class UnCollectBillHelpView extends BasePopViewCustom {
    private ShapeTextView tv_sure;
    private ImageView iv_close;

    private Context context;

    @Override
    protected Animation onCreateShowAnimation() {
        // Combines alpha and scale, with the scale anchored at the center to match the centered
        // gravity set in the constructor.
        return AnimationHelper.asAnimation()
                .withAlpha(AlphaConfig.IN)
                .withScale(ScaleConfig.CENTER)
                .toShow();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        // Mirror of the show animation: fades out while scaling back toward the center.
        return AnimationHelper.asAnimation()
                .withAlpha(AlphaConfig.OUT)
                .withScale(ScaleConfig.CENTER)
                .toDismiss();
    }

    public UnCollectBillHelpView(Context context) {
        super(context);
        this.context = context;
        setContentView(R.layout.view_uncollect_bill_help);
        setPopupGravity(Gravity.CENTER);
        initView();
    }

    private void initView() {
        iv_close = findViewById(R.id.iv_close);
        tv_sure = findViewById(R.id.tv_sure);
        iv_close.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
    }
}
