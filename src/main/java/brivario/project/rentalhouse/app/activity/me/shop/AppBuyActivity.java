/*
 * Dispatches a purchase described by a PayInfo to WeChat Pay or Alipay, or straight to success,
 * and routes the outcomes to two hooks. payInfo and payPath are public fields that must be set
 * before requestPay runs. actionSuccess and cancelOrder are empty here and are reached both from
 * the Alipay result and from the PaySuccess, PayError and PayFailure broadcasts registered in
 * onCreate. A PayComplete broadcast closes the screen, and onDestroy unregisters the receiver. The
 * back key always asks for confirmation before leaving.
 */
package brivario.project.rentalhouse.app.activity.me.shop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.entity.PayInfo;
import brivario.project.rentalhouse.app.utils.AlipayResult;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

public class AppBuyActivity extends BaseActivity {

    public PayInfo payInfo;
    public Context context;
    /**
     * Defaults to 1, which is the WeChat branch in requestPay.
     */
    public int payPath = 1;
    Receiver receiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        registeReceiver();
    }

    public void requestPay() {
        // Only needPay 1 calls a payment SDK; any other value, such as 0, goes straight to
        // actionSuccess. Path 3 also skips any payment SDK, and a payPath outside 1 to 3 does
        // nothing.
        if (payInfo.getNeedPay() == 1) {
            switch (payPath) {
                case 1: //微信
                    payByWx();
                    break;
                case 2: //支付宝
                    payAliPay();
                    break;
                case 3: //银行
                    actionSuccess();
                    break;
            }
        } else {
            actionSuccess();
        }
    }

    /**
     * Empty; it is reached from requestPay, from an Alipay status of 9000 and from the PaySuccess
     * broadcast.
     */
    public void actionSuccess() {

    }

    public void payByWx() {
        // A WeChat API handle is created and registered on every call before the request is sent.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);

        api.registerApp("YOUR_WECHAT_APP_ID");
        PayReq req = new PayReq();
        // Every request field is copied from the server-built PayInfo; sendReq hands the request
        // to WeChat, and its outcome is not read here.
        req.appId = payInfo.getAppid();//appId;
        req.partnerId = payInfo.getPartnerid();//partnerId;
        req.prepayId = payInfo.getPrepayid();//prepayId;
        req.packageValue = payInfo.getPackageX();//packageName;
        req.nonceStr = payInfo.getNoncestr();//noncestr;
        req.timeStamp = payInfo.getTimestamp();//timestamp;
        req.sign = payInfo.getSign();//sign;
        api.sendReq(req);
    }

    public void payAliPay() {
        Thread payThread = new Thread(() -> {
            // payV2 waits for the Alipay flow to finish, so it runs on its own thread and the
            // result is handled back on the UI thread.
            PayTask alipay = new PayTask(this);
            Map<String, String> result = alipay.payV2(payInfo.getOrderInfo(), true);
            runOnUiThread(() -> {
                AlipayResult resultObj = new AlipayResult(result);
                String resultStatus = resultObj.getResultStatus();
                // Status 9000 counts as paid, and 8000 only shows a "being confirmed" toast
                // without calling a hook. Any other status cancels the order and asks the user to
                // pay again.
                if (TextUtils.equals(resultStatus, "9000")) {
                    actionSuccess();
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    Tools.Toast_S("支付结果确认中！");
                } else {
                    cancelOrder();
                    Tools.Toast_S("支付未完成，请重新支付！");
                }
            });
        });
        payThread.start();
    }

    /**
     * Empty; it is called for a failed Alipay status and for the PayError and PayFailure
     * broadcasts.
     */
    public void cancelOrder() {

    }

    /**
     * Only the positive button finishes the activity; the negative button just closes the dialog.
     */
    public void backTip(String message, String btn_negative) {
        CustomDialog dialog = new CustomDialog.Builder(context)//参数为Activity
                .setTitle(R.string.dlg_custom_title)//设置Title的资源id
                .setMessage(message)
                .setNegativeButton(btn_negative, null)//设置取消按钮
                .setPositiveButton("离开", (dialogInterface, i) -> {
                    finish();
                })//设置确定按钮
                .create();
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly; it opens the confirmation dialog, here with an empty
        // message and empty negative-button text.
        backTip("","");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // receiver stays null only if onCreate never reached registration, and then there is
        // nothing to unregister.
        if (receiver != null) {
            super.unregisterReceiver(receiver);  //关闭
        }
    }

    private void registeReceiver() {
        // The BaseActivity helper subscribes this single receiver to all four action strings.
        receiver = new Receiver();
        //注册广播
        super.registerReceiver(receiver,
                "brivario.project.rentalhouse.app.common.Constants.PaySuccess",
                "brivario.project.rentalhouse.app.common.Constants.PayError",
                "brivario.project.rentalhouse.app.common.Constants.PayFailure",
                "brivario.project.rentalhouse.app.common.Constants.PayComplete");
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "brivario.project.rentalhouse.app.common.Constants.PaySuccess":
                    actionSuccess();
                    break;
                // Error and failure share one path into cancelOrder.
                case "brivario.project.rentalhouse.app.common.Constants.PayError":
                case "brivario.project.rentalhouse.app.common.Constants.PayFailure":
                    cancelOrder();
                    break;
                // The result screens send PayComplete when the user leaves them, so this purchase
                // screen closes together with them.
                case "brivario.project.rentalhouse.app.common.Constants.PayComplete":
                    finish();
                    break;
            }
        }
    }

}
