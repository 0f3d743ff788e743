/*
 * Extends the shared purchase-result screen for electronic contracts. Each inherited
 * checkPayStatus call also fetches the trade for payInfo's contract trade id on a worker thread,
 * then updates the UI on the main thread. Pay status 2 shows success with the trade's pay path and
 * amount, and 3 shows failure. Both remove runnable from mHandler, while any other status leaves
 * it scheduled. The purchased quantity is shown in every case.
 */
package brivario.project.rentalhouse.app.activity.me.shop.ElecContract;

import android.os.Bundle;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.me.shop.BuySuccessActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ElecContractApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.ContractTrade;

/**
 * 电子合同购买支付页面
 */
public class ElecContractBuySuccessActivity extends BuySuccessActivity {

    private TextView tv_buy_count;
    private ContractTrade trade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initView, so findViewById there can find tv_buy_count.
        setContentView(R.layout.activity_elec_contract_buy_success);

        initHead();
        initView();
    }


    @Override
    public void initView() {
        super.initView();

        tv_buy_count = findViewById(R.id.tv_buy_count);
    }

    @Override
    public void checkPayStatus() {
        super.checkPayStatus();
        new Thread(() -> {
            AppApi.AppApiResponse response = ElecContractApi.getElecContractTrade(payInfo.getContractTradeId());
            if("SUCCESS".equals(response.resultCode)){
                // The trade is parsed from the ContractTrade key of the reply content.
                trade = ContractTrade.objectFromData(AppUtils.getStrByJson(response.content,"ContractTrade"));
                runOnUiThread(() -> setUiInfo());
            }else{
                runOnUiThread(() -> handleError(response));
            }
        }).start();
    }

    private void setUiInfo(){
        if(trade.getPayStatus()==2){
            mHandler.removeCallbacks(runnable);
            super.setUISuccess(trade.getPayPath(),trade.getPayMoney());
        }else if(trade.getPayStatus()==3){
            mHandler.removeCallbacks(runnable);
            super.setUIFailure();
        }

        tv_buy_count.setText("购买份数："+ trade.getPurchaseAmount()+"份");
    }
}
