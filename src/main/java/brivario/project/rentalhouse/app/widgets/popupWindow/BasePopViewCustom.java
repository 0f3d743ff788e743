package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.content.Context;
import android.view.View;

import razerdp.basepopup.BasePopupWindow;

/**
 * Base of the app's popups (BasePopup). Subclasses set their content view and register this popup
 * as click listener of their buttons; a click hands the id of the clicked view to the
 * ViewClickListener.
 */
public class BasePopViewCustom extends BasePopupWindow implements View.OnClickListener {

    ViewClickListener viewClickListener;

    public BasePopViewCustom(Context context) {
        super(context);
    }

    @Override
    public void onClick(View v) {
        if (viewClickListener != null) {
            viewClickListener.viewClick(v.getId());
        }
    }

    public void addViewClickListener(ViewClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

    public interface ViewClickListener {
        void viewClick(int viewId);
    }
}
