/*
 * Provides the common parts of a purchase result screen. It reads PayInfo and payPath from the
 * intent, and supplies a header, view binding, and a one-second Handler loop that calls
 * checkPayStatus, which is empty here. setUISuccess and setUIFailure set the final state of the
 * status widget and text. Leaving by the done button or the back key broadcasts PayComplete first.
 */
package brivario.project.rentalhouse.app.activity.me.shop;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.entity.PayInfo;
import brivario.project.rentalhouse.app.widgets.ViewFljBank;
import brivario.project.rentalhouse.app.widgets.payStatus.ViewPayStatus;

public class BuySuccessActivity extends BaseActivity {

    public Context context;
    public PayInfo payInfo;
    public int payPath;
    public LinearLayout ll_bank_top;
    public ViewFljBank view_bank;
    public LinearLayout ll_status;
    public ViewPayStatus view_pay_status;
    public TextView tv_status;

    public Handler mHandler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        payInfo = (PayInfo) getIntent().getSerializableExtra("payInfo");
        // onCreate only reads the extras; setContentView, initHead and initView have to be called
        // afterwards, and the layout must be set before initView looks up its ids.
        payPath = getIntent().getIntExtra("payPath", 0);
    }

    @Override
    public void initHead() {
        super.initHead();
        // The title rule is path 3 for submitted, needPay 0 for purchased, and the result title
        // otherwise; payInfo is read only when the path is not 3.
        if (payPath == 3)
            tv_head_middle.setText("提交成功");
        else {
            if (payInfo.getNeedPay() == 0)
                tv_head_middle.setText("购买成功");
            else
                tv_head_middle.setText("购买结果");
        }
        btn_head_right.setText("完成");
        ll_head_left.setVisibility(View.INVISIBLE);
        btn_head_right.setOnClickListener(v -> {
            sendBroadcast("brivario.project.rentalhouse.app.common.Constants.PayComplete");//发送支付界面结束广播
            finish();
        });
    }

    public void initView() {
        ll_bank_top = findViewById(R.id.ll_bank_top);
        view_bank = findViewById(R.id.view_bank);
        ll_status = findViewById(R.id.ll_status);
        view_pay_status = findViewById(R.id.view_pay_status);
        tv_status = findViewById(R.id.tv_status);
        view_bank.setCloseGone();
        view_pay_status.loadLoading();
        // Starts the polling loop; in this class only onDestroy removes the runnable, so the loop
        // keeps ticking after setUISuccess or setUIFailure.
        mHandler.post(runnable);
    }

    /**
     * Empty, so each tick only reschedules the next one.
     */
    public void checkPayStatus() {

    }

    /**
     * Takes the path and amount as arguments: path 3 shows the bank panel with payMoney and hides
     * the status block, while other paths show the status block.
     */
    public void setUISuccess(int payPath, double payMoney) {
        ll_bank_top.setVisibility(payPath == 3 ? View.VISIBLE : View.GONE);
        view_bank.setVisibility(payPath == 3 ? View.VISIBLE : View.GONE);
        ll_status.setVisibility(payPath == 3 ? View.GONE : View.VISIBLE);
        view_bank.setPayMoney(payMoney);
        view_pay_status.loadSuccess();
        tv_status.setText("购买成功，感谢支持！");
    }

    /**
     * Changes only the status widget and its text; the bank and status containers keep their
     * current visibility.
     */
    public void setUIFailure() {
        view_pay_status.loadFailure();
        tv_status.setText("交易关闭，请联系客服！");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(runnable);
    }

    @Override
    public void onBackPressed() {
        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.PayComplete");//发送支付界面结束广播
        super.onBackPressed();
    }

    /**
     * Posts itself again 1000 ms after each call, so checkPayStatus runs about once a second while
     * the runnable is queued.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            checkPayStatus();
            mHandler.postDelayed(this, 1000);
        }
    };
}
