/*
 * Full-screen guide popup for online rental listing. Its open button dismisses and asks the host
 * MainActivity to open that feature, and its close button only dismisses. The layout, sizing and
 * click wiring match the notification guide popup; only the inflated layout and the activity
 * method called differ.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.MainActivity;

/**
 * 线上挂售引导页
 */

public class OlineRentsPopView extends PopupWindow {

    private View mainView;
    private Activity mActivity;
    private TextView tv_open;
    private ImageView iv_close;

    /**
     * Passing any activity other than MainActivity compiles, but tapping open would then fail at
     * the cast.
     */
    public OlineRentsPopView(final Activity activity) {
        mActivity = activity;
        mainView = LayoutInflater.from(mActivity).inflate(R.layout.activity_oline_rents, null);

        tv_open = mainView.findViewById(R.id.tv_open);
        iv_close = mainView.findViewById(R.id.iv_close);
        setContentView(mainView);

        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // The empty BitmapDrawable gives the window a background so the outside-touchable setting
        // takes effect.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);

        tv_open.setOnClickListener(onClickListener);
        iv_close.setOnClickListener(onClickListener);
    }


    /**
     * Assigned during field initialization, before the constructor body, so the listener is not
     * null when the buttons are wired.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_open:
                    dismiss();
                    ((MainActivity) mActivity).OpenOnlineRents();
                    break;
                case R.id.iv_close:
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };


}
