/*
 * A BasePopup menu placed above its anchor that slides in from below and out again. It offers one
 * delete entry, whose click BasePopViewCustom passes on as the tv_delete id.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.TranslationConfig;

/**
 * "More" menu above a bottom bar with a single delete entry (tv_delete).
 */
public class SimpleMoreOpView extends BasePopViewCustom {

    public SimpleMoreOpView(Context context) {
        super(context);
        setContentView(R.layout.view_simple_more_op);
        setBackground(0);
        // TOP places the popup above the view it is shown against.
        setPopupGravity(Gravity.TOP);
        TextView tv_delete = findViewById(R.id.tv_delete);
        // The popup itself is the listener, so the click reaches the ViewClickListener set through
        // addViewClickListener.
        tv_delete.setOnClickListener(this);
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return AnimationHelper.asAnimation().withTranslation(TranslationConfig.FROM_BOTTOM).toShow();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return AnimationHelper.asAnimation().withTranslation(TranslationConfig.TO_BOTTOM).toDismiss();
    }
}
