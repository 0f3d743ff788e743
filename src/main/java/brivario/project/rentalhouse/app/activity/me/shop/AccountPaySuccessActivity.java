/*
 * Shows the outcome of a purchase by polling the server for its trade until the trade is returned.
 * onCreate reads the PayInfo and payPath extras, initHead picks the title from them, and initView
 * starts a main-thread Handler loop. In that loop the runnable calls checkPayStatus and
 * reschedules itself every second. Each check fetches the trade on a new worker thread. On SUCCESS
 * it stops the loop and fills the screen through setInfo on the UI thread; otherwise it reports
 * the error and the loop goes on. Leaving by the header button or the back key broadcasts
 * PayComplete before finishing.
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
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.GoldApi;
import brivario.project.rentalhouse.app.entity.PayInfo;
import brivario.project.rentalhouse.app.entity.Trade;
import brivario.project.rentalhouse.app.widgets.ViewFljBank;
import brivario.project.rentalhouse.app.widgets.payStatus.ViewPayStatus;

public class AccountPaySuccessActivity extends BaseActivity {

    private Context context;
    private PayInfo payInfo;
    private int payPath;
    private LinearLayout ll_bank_top;
    private ViewFljBank view_bank;
    private LinearLayout ll_status;
    private ViewPayStatus view_pay_status;
    private TextView tv_status;
    private TextView tv_date;
    private TextView tv_count;

    private Handler mHandler = new Handler();
    private Trade trade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // checkPayStatus reads payInfo on every poll, and initHead reads it unless payPath is 3,
        // so the caller must always supply it.
        payInfo = (PayInfo) getIntent().getSerializableExtra("payInfo");
        // Defaults to 0 when the extra is absent, which initHead treats like any path other than
        // 3.
        payPath = getIntent().getIntExtra("payPath", 0);
        // The layout must be set before initHead and initView look up their views.
        setContentView(R.layout.activity_pay_success);
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        // The title depends only on the intent extras: path 3 gives the submitted title, needPay 0
        // gives the purchased title, and any other value gives the result title.
        if (payPath == 3)
            tv_head_middle.setText("提交成功");
        else {
            if (payInfo.getNeedPay() == 0)
                tv_head_middle.setText("购买成功");
            else
                tv_head_middle.setText("购买结果");
        }
        btn_head_right.setText("完成");
        // With the left button hidden, the only ways out are the right button and the back key,
        // and both broadcast PayComplete.
        ll_head_left.setVisibility(View.INVISIBLE);
        btn_head_right.setOnClickListener(v -> {
            // AppBuyActivity finishes itself on this action, so the purchase screen closes along
            // with this one.
            sendBroadcast("brivario.project.rentalhouse.app.common.Constants.PayComplete");//发送支付界面结束广播
            finish();
        });

    }

    private void initView() {
        ll_bank_top = findViewById(R.id.ll_bank_top);
        view_bank = findViewById(R.id.view_bank);
        ll_status = findViewById(R.id.ll_status);
        view_pay_status = findViewById(R.id.view_pay_status);
        tv_status = findViewById(R.id.tv_status);
        tv_date = findViewById(R.id.tv_date);
        tv_count = findViewById(R.id.tv_count);

        view_bank.setCloseGone();
        // The status widget shows loading until setInfo switches it to success.
        view_pay_status.loadLoading();
        // post runs the first check on a later main-loop pass rather than inside onCreate.
        mHandler.post(runnable);
    }

    private void checkPayStatus() {
        new Thread(() -> {
            AppApi.AppApiResponse rsp = GoldApi.getTrade(payInfo.getTradeId());
            if ("SUCCESS".equals(rsp.resultCode)) {
                this.trade = GoldApi.parseTrade(rsp.content.toString());
                // Removing the pending runnable ends the one-second polling loop once the trade is
                // known.
                mHandler.removeCallbacks(runnable);
                runOnUiThread(() -> {
                    setInfo();
                });
            } else {
                runOnUiThread(() -> {
                    // A non-SUCCESS result does not cancel the loop, so the next tick retries and
                    // handleError runs again.
                    handleError(rsp);
                });
            }
        }).start();
    }

    private void setInfo() {
        // These views follow the payPath stored on the returned trade, not the intent extra used
        // for the title: path 3 shows the bank panel and hides the status block, and every other
        // path does the reverse.
        ll_bank_top.setVisibility(trade.getPayPath() == 3 ? View.VISIBLE : View.GONE);
        view_bank.setVisibility(trade.getPayPath() == 3 ? View.VISIBLE : View.GONE);
        ll_status.setVisibility(trade.getPayPath() == 3 ? View.GONE : View.VISIBLE);
        view_bank.setPayMoney(trade.getPayMoney());
        view_pay_status.loadSuccess();
        tv_status.setText("购买成功，感谢支持！");
        tv_date.setText("购买时长   " + trade.getBeginDate() + "至" + trade.getEndDate());
        // Amounts above 399 show as unlimited; for example 400 shows "不限" and 20 shows "20间".
        tv_count.setText("购买容量   " + (trade.getBuyAmount() > 399 ? "不限" : trade.getBuyAmount() + "间"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending tick so that polling stops once the activity is gone.
        mHandler.removeCallbacks(runnable);
    }

    @Override
    public void onBackPressed() {
        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.PayComplete");//发送支付界面结束广播
        super.onBackPressed();
    }

    /**
     * Reschedules itself 1000 ms after each check, which gives one request per second until it is
     * removed.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            checkPayStatus();
            mHandler.postDelayed(this, 1000);
        }
    };
}
