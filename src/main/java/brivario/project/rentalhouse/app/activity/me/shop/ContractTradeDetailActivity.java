/*
 * Shows the details of one contract trade, fetched by the id passed in the intent. onCreate binds
 * the views, then loadData fetches the trade on a worker thread and passes it to setData on the UI
 * thread; on an error it reports it and closes the screen. setData colours the status line, shows
 * cancellation details, and rebuilds the detail, payment, calculation and invoice sections from
 * the trade's key-value maps. The colour chosen in setData is kept in a field that createCalc
 * reuses for the total row. For trades still waiting for payment, a button opens a bank card
 * popup, and the invoice row offers a PDF preview and the invoice rules.
 */
package brivario.project.rentalhouse.app.activity.me.shop;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.Map;
import java.util.Set;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ElecContractApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.BillUtils;
import brivario.project.rentalhouse.app.entity.ContractTrade;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.ViewFljBank;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.popupWindow.CommonPopupWindow;
import brivario.project.rentalhouse.app.widgets.textView.ShapeTextView;

public class ContractTradeDetailActivity extends BaseActivity {

    private Context context;
    private int contractTradeId;
    private ContractTrade trade;
    private ConstraintLayout cl_content;
    private TextView tv_pay_status;
    private TextView tv_trans_reason_label;
    private TextView tv_trans_reason;
    private TextView tv_trans_time;
    private LinearLayout ll_detail;
    private LinearLayout ll_pay;
    private LinearLayout ll_calc;
    private LinearLayout ll_invoice;
    private LinearLayout ll_down_invoice;
    private TextView tv_invoice_title;
    private ImageView iv_invoice;
    private TextView tv_download;
    private ShapeTextView tv_check_card;
    private LinearLayout ll_bottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_detail);
        context = this;
        // Defaults to 0 when the extra is missing, and that id is still sent to the server.
        contractTradeId = getIntent().getIntExtra("contractTradeId", 0);
        initHead();
        initView();

        loadData();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("交易详情");
        ll_head_left.setOnClickListener(v -> {
            finish();
        });
    }

    private void initView() {
        cl_content = findViewById(R.id.cl_content);
        tv_pay_status = findViewById(R.id.tv_pay_status);
        tv_trans_reason_label = findViewById(R.id.tv_trans_reason_label);
        tv_trans_reason = findViewById(R.id.tv_trans_reason);
        tv_trans_time = findViewById(R.id.tv_trans_time);
        ll_detail = findViewById(R.id.ll_detail);
        ll_pay = findViewById(R.id.ll_pay);
        ll_calc = findViewById(R.id.ll_calc);
        ll_invoice = findViewById(R.id.ll_invoice);
        ll_down_invoice = findViewById(R.id.ll_down_invoice);
        tv_invoice_title = findViewById(R.id.tv_invoice_title);
        iv_invoice = findViewById(R.id.iv_invoice);
        tv_download = findViewById(R.id.tv_download);
        tv_check_card = findViewById(R.id.tv_check_card);
        ll_bottom = findViewById(R.id.ll_bottom);

        // Opens the invoice rules dialog.
        iv_invoice.setOnClickListener(v -> {
            showInvoiceRule();
        });

        // Passes the loaded trade's invoice URL to PdfPreviewActivity under the "webUrl" key.
        tv_download.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("webUrl", trade.getInvoiceUrl());
            //发票预览
            startActivity(PdfPreviewActivity.class, bundle);
        });
    }

    /**
     * setData writes this and createCalc reads it, so the status text and the final amount row
     * share one colour.
     */
    private int color;

    private void loadData() {
        // The progress dialog stays up until the request returns.
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse rsp = ElecContractApi.getElecContractTrade(contractTradeId);
            // The dialog is closed as soon as the request returns, whether or not it succeeded.
            closeProcessDialog();
            if ("SUCCESS".equals(rsp.resultCode)) {
                // The trade is parsed from the "ContractTrade" key of the response JSON.
                this.trade = ContractTrade.objectFromData(AppUtils.getStrByJson(rsp.content.toString(), "ContractTrade"));
                runOnUiThread(() -> {
                    setData();
                });
            } else {
                runOnUiThread(() -> {
                    handleError(rsp);
                    // After a failed load the screen closes once the error is shown, because there
                    // is no trade to display.
                    finish();
                });
            }
        }).start();
    }

    private void setData() {
        tv_pay_status.setText(trade.payStatusStr());
        // The complete colour is the default. A waiting trade switches to the money colour and
        // appends its amount, formatted by AppUtils.doble2Str2, with a yuan suffix. A cancelled
        // trade uses grey.
        color = R.color.color_complete;
        if (trade.isWating()) {
            tv_pay_status.setText(trade.payStatusStr() + "  " + AppUtils.doble2Str2(trade.getPayMoney()) + "元");
            color = R.color.text_money_color;
        } else if (trade.isCancel()) {
            color = R.color.GrayDark;
        }
        tv_pay_status.setTextColor(CommonUtils.getColor(color));
        // The card button is visible only for waiting trades.
        tv_check_card.setVisibility(trade.isWating() ? View.VISIBLE : View.GONE);
        // The content and the bottom bar become visible only here, after the data has loaded.
        cl_content.setVisibility(View.VISIBLE);
        ll_bottom.setVisibility(View.VISIBLE);

        tv_check_card.setOnClickListener(v -> {
            showCard();
        });

        // These run after color is set above, because createCalc uses it for the total row.
        createCancel();
        createDetail();
        createPay();
        createCalc();
        tv_invoice_title.setText(trade.getInvoice() == 0 ? "不开发票" : "电子发票");
        createInvoice();
    }

    /**
     * 显示交易取消原因
     */
    private void createCancel() {
        // The reason and time show only for cancelled trades. The label is shown for waiting
        // trades, hidden for cancelled ones, and left as laid out in any other state.
        tv_trans_reason.setVisibility(trade.isCancel() ? View.VISIBLE : View.GONE);
        tv_trans_time.setVisibility(trade.isCancel() ? View.VISIBLE : View.GONE);
        if (trade.isWating()) {
            tv_trans_reason_label.setVisibility(View.VISIBLE);
        } else if (trade.isCancel()) {
            tv_trans_reason.setText(trade.getCancelDesc());
            tv_trans_time.setText(trade.getCancelTime());
            tv_trans_reason_label.setVisibility(View.GONE);
        }
    }

    /**
     * 订单详情
     */
    private void createDetail() {
        // Every section uses the same size pair, 12 for keys and 32 for values; only the colours
        // differ.
        createItems(ll_detail, trade.getDetail(), R.color.text_item_color, R.color.text_item_color, 12, 32);
    }

    /**
     * 支付详情
     */
    private void createPay() {
        createItems(ll_pay, trade.getPayItems(), R.color.text_state_color5, R.color.text_state_color5, 12, 32);
    }

    /**
     * 消费详情
     */
    private void createCalc() {
        createItems(ll_calc, trade.getCalcItems(), R.color.text_item_color, R.color.text_item_color, 12, 32);
        // The gold deduction row follows the calculated items, then comes the total, labelled as
        // the actual payment when payStatus is 2 and as the amount due otherwise.
        ll_calc.addView(createGoldReturnItem());
        ll_calc.addView(BillUtils.createSingleItem(context, trade.getPayStatus() == 2 ? "实际支付:" : "应支付:", AppUtils.doble2Str2(trade.getPayMoney()) + "元", R.color.text_item_color, color, 12, 32));
    }

    /**
     * 发票信息
     */
    private void createInvoice() {
        createItems(ll_invoice, trade.getInvoiceInfo(), R.color.text_state_color5, R.color.text_state_color5, 12, 32);
        // The download row matches the invoice title set in setData: hidden when invoice is 0,
        // shown for any other value.
        ll_down_invoice.setVisibility(trade.getInvoice() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * 按键值对逐项创建条目
     */
    private void createItems(LinearLayout ll, Map<String, String> items, int color_key, int color_value, int size_key, int size_value) {
        // Clearing first makes a repeat call rebuild the section instead of appending to it; rows
        // follow the map's own iteration order.
        ll.removeAllViews();
        Set<Map.Entry<String, String>> entrySet = items.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            ll.addView(BillUtils.createSingleItem(context, entry.getKey(), entry.getValue(), color_key, color_value, size_key, size_value));
        }
    }

    /**
     * 创建金币返现item
     */
    private View createGoldReturnItem() {
        View view = LayoutInflater.from(this).inflate(R.layout.item_gold_return, null);
        TextView tv_back = view.findViewById(R.id.tv_back);
        TextView tv_gold_des = view.findViewById(R.id.tv_gold_des);
        // The return tag appears only when isReturnGold is true, while the deduction always shows
        // as a negative amount.
        tv_back.setVisibility(trade.isReturnGold() ? View.VISIBLE : View.GONE);
        tv_gold_des.setText("-" + AppUtils.doble2Str2(trade.getGoldDeduction()) + "元");
        return view;
    }

    private void showCard() {
        // Each tap builds a new card view and popup, filled with the trade's pay amount.
        ViewFljBank view_bank = new ViewFljBank(context);
        view_bank.setPayMoney(trade.getPayMoney());
        CommonPopupWindow commonPopupWindow = new CommonPopupWindow.Builder(context).setView(view_bank).setWidthAndHeight(-1, -1).setBackGroundLevel(0.5f).create();
        commonPopupWindow.showAsDropDown(tv_check_card);
        // Any item click inside the card view dismisses the popup.
        view_bank.addItemClickListener(type -> {
            commonPopupWindow.dismiss();
        });
    }

    private void showInvoiceRule() {
        // The rules message is left-aligned, and the dialog can be dismissed by touching outside
        // it.
        new CustomDialog.Builder(context)
                .setTitle("发票说明")
                .setMessage(R.string.text_invoice_rule)
                .setMessageGravity(Gravity.LEFT)
                .setNegativeButton(R.string.dlg_custom_btn, null)
                .setCanceledOnTouchOutside(true)
                .create().show();
    }
}
