/*
 * Shows one product order, identified by the "productTradeId" extra, and for an order still
 * awaiting payment offers cancellation and a view of transfer details. loadData fetches the order
 * on a worker thread; on success it parses the "ProductTrade" field into trade and runs setData on
 * the UI thread, and on failure it reports the error and closes the screen. setData fills status,
 * product, address and the cancellation block, then builds three key/value sections (tracking,
 * payment, calculation) from maps on trade; each of these methods needs trade to be set first.
 * Cancelling runs showCancel then cancelApi, whose success reloads the order and sends a cancel
 * broadcast.
 */
package brivario.project.rentalhouse.app.activity.me.shop;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Map;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ProductApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.BillUtils;
import brivario.project.rentalhouse.app.entity.ProductTrade;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.ImageUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.ViewFljBank;
import brivario.project.rentalhouse.app.widgets.ViewOrderCancel;
import brivario.project.rentalhouse.app.widgets.popupWindow.CommonPopupWindow;
import brivario.project.rentalhouse.app.widgets.textView.ShapeTextView;

public class ProductTradeDetailActivity extends BaseActivity {
    private Context context;
    private int productTradeId;
    /**
     * Null until loadData succeeds; setData and every method it calls read from it without a
     * check.
     */
    private ProductTrade trade;
    private TextView tv_name,tv_phone;
    private TextView tv_pay_status, tv_line, tv_trans_reason_label, tv_trans_reason, tv_trans_time_label, tv_trans_time, tv_address;
    private ImageView iv_product_img;
    private TextView tv_product_name, tv_product_price, tv_buy_count;
    private LinearLayout ll_track, ll_pay, ll_calc, ll_address;
    private ShapeTextView tv_check_card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_trade_detail);
        context = this;
        // Defaults to 0 when the extra is missing, and that value is still sent to the server.
        productTradeId = getIntent().getIntExtra("productTradeId", 0);

        initHead();
        initView();
        loadData();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("交易详情");
        // The header's right button is the cancel action; setData shows it and gives it a click
        // handler only for orders in the waiting state.
        btn_head_right.setText("取消订单");
        ll_head_left.setOnClickListener(v -> {
            setResult(Activity.RESULT_OK);
            finish();
        });
    }

    private void initView() {
        tv_name = findViewById(R.id.tv_name);
        tv_phone = findViewById(R.id.tv_phone);
        tv_pay_status = findViewById(R.id.tv_pay_status);
        tv_line = findViewById(R.id.tv_line);
        tv_trans_reason_label = findViewById(R.id.tv_trans_reason_label);
        tv_trans_reason = findViewById(R.id.tv_trans_reason);

        iv_product_img = findViewById(R.id.iv_product_img);
        tv_product_name = findViewById(R.id.tv_product_name);
        tv_product_price = findViewById(R.id.tv_product_price);
        tv_buy_count = findViewById(R.id.tv_buy_count);

        tv_trans_time_label = findViewById(R.id.tv_trans_time_label);
        tv_trans_time = findViewById(R.id.tv_trans_time);

        ll_track = findViewById(R.id.ll_track);
        ll_pay = findViewById(R.id.ll_pay);
        ll_calc = findViewById(R.id.ll_calc);
        ll_address = findViewById(R.id.ll_address);
        tv_address = findViewById(R.id.tv_address);
        tv_check_card = findViewById(R.id.tv_check_card);
    }

    private void loadData() {
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse response = ProductApi.getTrade(productTradeId);
            closeProcessDialog();

            // Putting the constant first means a null resultCode falls into the error branch
            // instead of throwing.
            if ("SUCCESS".equals(response.resultCode)) {
                trade = ProductTrade.objectFromData(AppUtils.getStrByJson(response.content, "ProductTrade"));
                runOnUiThread(() -> setData());
            } else {
                runOnUiThread(() -> {
                    handleError(response);
                    finish();
                });
            }
        }).start();
    }

    private void setData() {
        // The plain status text and default color come first; the branches below override them for
        // waiting orders (status plus two spaces, the formatted pay amount and 元, in the money
        // color) and for cancelled ones (gray), while other states keep the defaults.
        tv_pay_status.setText(trade.payStatusStr());
        tv_pay_status.setTextColor(CommonUtils.getColor(R.color.text_item_color));

        if (trade.isWating()) {
            tv_pay_status.setText(trade.payStatusStr() + "  " + AppUtils.doble2Str2(trade.getPayMoney()) + "元");
            tv_pay_status.setTextColor(CommonUtils.getColor(R.color.text_money_color));
            btn_head_right.setOnClickListener(v -> showCancel());
        } else if (trade.isCancel()) {
            tv_pay_status.setTextColor(CommonUtils.getColor(R.color.GrayDark));
        }

        btn_head_right.setVisibility(trade.isWating() ? View.VISIBLE : View.GONE);
        tv_check_card.setVisibility(trade.isWating() ? View.VISIBLE : View.GONE);
        // The listener is always attached, but the button is visible only while the order is
        // waiting, so it can only be tapped then.
        tv_check_card.setOnClickListener(v -> showCard());
        setProduct();
        setAddress();
        createCancel();
        createTrack();
        createPay();
        createCalc();
    }

    private void setProduct() {
        ImageUtils.display(iv_product_img, trade.getImgUrl(), null);
        tv_product_name.setText(trade.getProductName());
        tv_product_price.setText(AppUtils.doble2Str2(trade.getPrice()) + "元");
        tv_buy_count.setText("X " + trade.getBuyAmount());
    }

    private void setAddress() {
        tv_name.setText(trade.getProductRecipients());
        tv_phone.setText(trade.getProductContact());
        tv_address.setText(trade.getProductDeliveryAdd());
    }

    private void createCancel() {
        // Waiting orders show the divider and the label, with the label holding a
        // transfer-processing note; cancelled orders show all five views with the reason heading,
        // reason and time; any other state hides all five.
        tv_line.setVisibility(trade.isWating() || trade.isCancel() ? View.VISIBLE : View.GONE);
        tv_trans_reason_label.setVisibility(trade.isWating() || trade.isCancel() ? View.VISIBLE : View.GONE);
        tv_trans_reason.setVisibility(trade.isCancel() ? View.VISIBLE : View.GONE);
        tv_trans_time_label.setVisibility(trade.isCancel() ? View.VISIBLE : View.GONE);
        tv_trans_time.setVisibility(trade.isCancel() ? View.VISIBLE : View.GONE);

        if (trade.isWating()) {
            tv_trans_reason_label.setText("收到转账款后，我们会在1个工作日内尽快处理。");
        } else if (trade.isCancel()) {
            tv_trans_reason_label.setText("取消原因");
            tv_trans_reason.setText(trade.getCancelDesc());
            tv_trans_time.setText(trade.getCancelTime());
        }

    }

    private void createTrack() {
        // Tracking values use text_item_color, while the payment and calculation sections use the
        // same color for key and value.
        createItems(ll_track, trade.getTrackItem(), R.color.text_state_color5, R.color.text_item_color, 12, 32);
    }

    private void createPay() {
        createItems(ll_pay, trade.getPayItems(), R.color.text_state_color5, R.color.text_state_color5, 12, 32);
    }

    private void createCalc() {
        createItems(ll_calc, trade.getCalcItems(), R.color.text_state_color5, R.color.text_state_color5, 12, 32);
        // A pay status of 2 selects the actual-paid label and any other value the amount-due
        // label; this summary row is added after the map rows.
        ll_calc.addView(BillUtils.createSingleItem(context, (trade.getPayStatus() == 2 ? "实际支付:" : "应支付:"), AppUtils.doble2Str2(trade.getPayMoney()) + "元",
                R.color.text_state_color5, R.color.text_item_color, 12, 32));
        // The gold-return row goes in at index 1, e.g. calc items A, B, C give A, gold row, B, C,
        // summary; because the summary row is already present, index 1 is valid even when the map
        // is empty.
        ll_calc.addView(createGoldReturnItem(), 1);
    }

    private void createItems(LinearLayout layout, Map<String, String> items, int color1, int color2, int size1, int size2) {
        // Clearing first keeps a reload, such as the one after a successful cancel, from
        // duplicating rows; rows follow the map's own iteration order.
        layout.removeAllViews();
        for (Map.Entry<String, String> entry : items.entrySet()) {
            layout.addView(BillUtils.createSingleItem(context, entry.getKey(), entry.getValue(), color1, color2, size1, size2));
        }
    }

    private View createGoldReturnItem() {
        View goldReturnView = LayoutInflater.from(this).inflate(R.layout.item_gold_return, null);
        TextView tv_back = goldReturnView.findViewById(R.id.tv_back);
        TextView tv_gold_des = goldReturnView.findViewById(R.id.tv_gold_des);
        // The return tag shows only when isReturnGold is true, but the deduction line is always
        // filled, written as a minus sign before the formatted amount.
        tv_back.setVisibility(trade.isReturnGold() ? View.VISIBLE : View.GONE);
        tv_gold_des.setText("-" + AppUtils.doble2Str2(trade.getGoldDeduction()) + "元");
        return goldReturnView;
    }

    private void showCard() {
        ViewFljBank bank = new ViewFljBank(context);
        bank.setPayMoney(trade.getPayMoney());

        // The popup fills the screen with the background dimmed to level 0.5 and is anchored below
        // the check-card button; any item click in the bank view only dismisses it.
        CommonPopupWindow popupWindow = new CommonPopupWindow.Builder(context).setView(bank)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setBackGroundLevel(0.5f)
                .create();
        popupWindow.showAsDropDown(tv_check_card);

        bank.addItemClickListener(position -> {
            popupWindow.dismiss();
        });
    }

    private void showCancel() {
        ViewOrderCancel cancel = new ViewOrderCancel(context);
        new MaterialDialog.Builder(context)
                .title("取消原因")
                .customView(cancel, false)
                .negativeText("取消")
                .positiveText("确定")
                .onPositive((dialog, which) -> {
                    // The reason is read when the confirm button is pressed; the negative button
                    // just closes the dialog without a request.
                    cancelApi(cancel.getReason());
                })
                .show();
    }

    private void cancelApi(String reason) {
        showProcessDialog(null);
        new Thread(() -> {
            // Runs on a worker thread like loadData; the result handling is moved back to the UI
            // thread below.
            AppApi.AppApiResponse response = ProductApi.cancelOrder(productTradeId, reason);
            closeProcessDialog();
            runOnUiThread(() -> {
                if ("SUCCESS".equals(response.resultCode)) {
                    // Reloading moves the screen into the cancelled layout and hides the cancel
                    // button, and the broadcast action string lets other screens that listen for
                    // it refresh.
                    loadData();
                    sendBroadcast("brivario.project.rentalhouse.app.common.Constants.CancelOrder");
                } else {
                    finish();
                    handleError(response);
                }
            });
        }).start();
    }

    private void copyTrackingNo() {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("text", "123");
        clipboardManager.setPrimaryClip(clipData);
        Tools.Toast_S("单号已复制");
    }


}
