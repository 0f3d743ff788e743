/*
 * Shows a non-cancelable prompt with three action views and a close icon, and records the user's
 * choice through Config before acting on it. Each click dismisses the dialog, then chageEvaluate
 * stores the status (true for any of the three actions, false for close) with the day counter
 * reset to 0. The back key records false the same way. Use the one-argument constructor with an
 * Activity context, because it casts the context and show() checks that activity before
 * displaying.
 */
package brivario.project.rentalhouse.app.widgets.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.me.FeedBackActivity;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.MarketUtils;

public class ApkEvaluateDialog extends Dialog {

    /**
     * Set only by the one-argument constructor, from a cast of its context; show() reads it.
     */
    private Activity activity;
    private TextView tv_to_pj;
    private TextView tv_to_tc;
    private TextView tv_to_share;
    private ImageView iv_close;

    public ApkEvaluateDialog(Context context) {
        this(context, R.style.CustomDialog);
        activity = (Activity) context;
    }

    public ApkEvaluateDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every branch dismisses first and then stores the choice; only the close icon stores
            // false.
            switch (view.getId()) {
                case R.id.tv_to_pj:
                    dismiss();
                    chageEvaluate(true);
                    MarketUtils.launchAppDetail(getContext().getPackageName(), null);
                    break;
                case R.id.tv_to_tc:
                    dismiss();
                    chageEvaluate(true);
                    Intent intent = new Intent(getContext(), FeedBackActivity.class);
                    getContext().startActivity(intent);
                    break;
                case R.id.tv_to_share:
                    dismiss();
                    chageEvaluate(true);
                    // The share action is handed to the caller; with no listener set, the click
                    // only dismisses and records true.
                    if (itemViewClick != null) {
                        itemViewClick.viweOnclick(view);
                    }
                    break;
                case R.id.iv_close:
                    dismiss();
                    chageEvaluate(false);
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {
        setContentView(R.layout.activity_apk_evaluate);
        tv_to_pj = (TextView) findViewById(R.id.tv_to_pj);
        tv_to_tc = (TextView) findViewById(R.id.tv_to_tc);
        tv_to_share = (TextView) findViewById(R.id.tv_to_share);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        tv_to_pj.setOnClickListener(onClickListener);
        tv_to_tc.setOnClickListener(onClickListener);
        tv_to_share.setOnClickListener(onClickListener);
        iv_close.setOnClickListener(onClickListener);
        // Outside touches and the default back handling cannot dismiss the dialog, so
        // onBackPressed below is overridden to still close it while recording false.
        setCancelable(false);
    }

    /**
     * Reads the current Config.ApkEvaluate, overwrites its status, sets apkDayNum to 0, then
     * writes the whole object back.
     */
    void chageEvaluate(boolean apkEvaluateStatus) {
        Config.ApkEvaluate apkEvaluate = Config.getApkEvaluate();
        apkEvaluate.apkEvaluateStatus = apkEvaluateStatus;
        apkEvaluate.apkDayNum = 0;
        Config.setApkEvaluate(apkEvaluate);
    }

    @Override
    public void show() {
        // Skips showing when the host activity is finishing, since adding a window over a
        // finishing activity can fail.
        if (!activity.isFinishing()) {
            super.show();
        }
    }

    ItemViewClick itemViewClick;

    public void setItemViewClick(ItemViewClick itemViewClick) {
        this.itemViewClick = itemViewClick;
    }

    public interface ItemViewClick {
        void viweOnclick(View view);
    }

    @Override
    public void onBackPressed() {
        chageEvaluate(false);
        dismiss();
    }
}
