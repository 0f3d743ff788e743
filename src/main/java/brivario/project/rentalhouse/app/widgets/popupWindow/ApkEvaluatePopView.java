/*
 * Full-screen popup asking the user to rate the app. Every way out dismisses it and records the
 * result with today's date through chageEvaluate, so both the outcome and the day it happened are
 * kept in shared preferences.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.MarketUtils;
import brivario.project.rentalhouse.app.utils.CalendarUtils;

public class ApkEvaluatePopView extends PopupWindow{
    private View mainView;
    private Activity mActivity;
    private ImageView iv_close;
    private TextView tv_to_tc, tv_to_pj;
    public ApkEvaluatePopView(Activity context) {
        this.mActivity=context;
        mainView = LayoutInflater.from(context).inflate(R.layout.activity_apk_evaluate, null);
        tv_to_pj=mainView.findViewById(R.id.tv_to_pj);
        tv_to_tc=mainView.findViewById(R.id.tv_to_tc);
        iv_close=mainView.findViewById(R.id.iv_close);

        setContentView(mainView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());

        tv_to_pj.setOnClickListener(onClickListener);
        tv_to_tc.setOnClickListener(onClickListener);
        iv_close.setOnClickListener(onClickListener);
        mainView.setFocusable(true);
        mainView.setFocusableInTouchMode(true);
        mainView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction()==KeyEvent.ACTION_DOWN&&keyCode==KeyEvent.KEYCODE_BACK){
                    // Back, close and tv_to_tc store 0. Only tv_to_pj stores 1, and it
                    // opens the market page.
                    chageEvaluate(0);
                    dismiss();
                }
                // Returns false, so the back event keeps propagating after the popup has closed.
                return false;
            }
        });
    }
    View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_to_pj:
                    // Dismisses before leaving for the store page, then records 1 once the launch
                    // call returns.
                    dismiss();
                    MarketUtils.launchAppDetail(mActivity.getPackageName(), null);
                    chageEvaluate(1);
                    break;
                case R.id.tv_to_tc:
                    dismiss();
                    chageEvaluate(0);
                    break;
                case R.id.iv_close:
                    dismiss();
                    chageEvaluate(0);
                    break;
            }
        }
    };
    /**
     * Writes the current date, an underscore and the flag as one string under a fixed key, so
     * after rating the value is a date followed by _1; each call overwrites the last value. commit
     * writes synchronously on the calling thread, and its boolean result is ignored.
     */
    void chageEvaluate(int isPj){
        SharedPreferences sp = Config.getSharedPreferences();
        SharedPreferences.Editor et = sp.edit();
        et.putString("10.3.2",CalendarUtils.getCurrentDate()+"_"+isPj);
        et.commit();
    }
}
