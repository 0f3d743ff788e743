/*
 * Extends the shared buy-success screen for product purchases. After the base pay-status check, it
 * fetches the product trade by payInfo's trade id on a worker thread and shows the result on the
 * UI thread. setUiInfo picks the bank or status layout from the pay path, switches the base UI to
 * success or failure from the pay status, and adds product, trade number and amount rows once.
 * From the success state, the check link opens the trade detail, broadcasts pay-complete and
 * closes this screen.
 */
package brivario.project.rentalhouse.app.activity.me.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ProductApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.BillUtils;
import brivario.project.rentalhouse.app.entity.ProductTrade;

public class GoodsBuySuccessActivity extends BuySuccessActivity {
    private TextView tv_check;
    private LinearLayout ll_goods_detail;
    private ProductTrade trade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_buy_success);
        initHead();
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        ll_goods_detail = findViewById(R.id.ll_goods_detail);
        tv_check = findViewById(R.id.tv_check);
    }

    @Override
    public void checkPayStatus() {
        // The base check runs first; this override then adds its own fetch of the trade.
        super.checkPayStatus();
        new Thread(() -> {
            AppApi.AppApiResponse response = ProductApi.getTrade(payInfo.getTradeId());
            if ("SUCCESS".equals(response.resultCode)) {
                trade = ProductTrade.objectFromData(AppUtils.getStrByJson(response.content, "ProductTrade"));
                runOnUiThread(() -> {
                    // Removes pending posts of runnable from mHandler before the UI is filled in,
                    // so it does not fire again once the trade has arrived.
                    mHandler.removeCallbacks(runnable);
                    setUiInfo();
                });
            } else {
                runOnUiThread(() -> handleError(response));
            }
        }).start();
    }

    private void setUiInfo() {
        // Pay path 3 shows the bank section and hides the status block; every other path does the
        // reverse.
        ll_bank_top.setVisibility(trade.getPayPath() == 3 ? View.VISIBLE : View.GONE);
        view_bank.setVisibility(trade.getPayPath() == 3 ? View.VISIBLE : View.GONE);
        ll_status.setVisibility(trade.getPayPath() == 3 ? View.GONE : View.VISIBLE);
        // Status 2 shows success and wires the check link, status 3 shows failure, and any other
        // status leaves the base UI as it is.
        if (trade.getPayStatus() == 2) {
            super.setUISuccess(trade.getPayPath(), trade.getPayMoney());
            tv_check.setOnClickListener(v -> actionProductTrade());
        } else if (trade.getPayStatus() == 3) {
            super.setUIFailure();
        }

        // The child-count guard adds the three detail rows only on the first call, so repeated
        // checks do not duplicate them.
        if (ll_goods_detail.getChildCount() == 0) {
            ll_goods_detail.addView(BillUtils.createSingleItem(context, trade.getProductName(), "", R.color.text_item_color, R.color.text_item_color, 18, 40));
            ll_goods_detail.addView(BillUtils.createSingleItem(context, "交易单号", trade.getTradeNo(), R.color.text_item_color, R.color.text_state_color5, 13, 30));
            ll_goods_detail.addView(BillUtils.createSingleItem(context, "应付金额", AppUtils.doble2Str2(trade.getPayMoney()) + "元", R.color.text_item_color, R.color.text_state_color5, 13, 30));
        }
    }

    private void actionProductTrade() {
        Intent intent = new Intent(context, ProductTradeDetailActivity.class);
        intent.putExtra("productTradeId", trade.getProductTradeId());
        startActivity(intent);
        // The pay-complete broadcast makes a listening records screen, such as
        // GoodsBuyRecordsActivity, reload its list.
        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.PayComplete");
        finish();
    }
}
