/*
 * Shows one trade fetched by id, and while the trade awaits payment, lets the user pay by card or
 * cancel it. onCreate reads "tradeId", then loadData fetches and parses the trade on a worker
 * thread. setData then runs on the UI thread: it sets the status text and colour and rebuilds the
 * detail, pay, calc and invoice sections from the trade's maps. The color field that setData picks
 * is reused by createCalc for the amount row. A successful cancel reloads the trade and broadcasts
 * the CancelOrder action, while any failed call shows the error and closes the screen.
 */
package brivario.project.rentalhouse.app.activity.me.shop;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Map;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.GoldApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.BillUtils;
import brivario.project.rentalhouse.app.entity.Trade;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.ViewFljBank;
import brivario.project.rentalhouse.app.widgets.ViewOrderCancel;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.popupWindow.CommonPopupWindow;
import brivario.project.rentalhouse.app.widgets.textView.ShapeTextView;

/**
 * 交易详情
 * 
 */
public class TradeDetailActivity extends BaseActivity {

	private Context context;
	/**
	 * This is 0 when the intent carries no "tradeId" extra.
	 */
	private int tradeId;
	/**
	 * Assigned on the worker thread in loadData, then read on the UI thread by setData and the
	 * click handlers.
	 */
	private Trade trade;
	
	//控件
	private ConstraintLayout cl_content;
	private TextView tv_pay_status;
	private TextView tv_trans_reason_label;
	private TextView tv_trans_reason;
	private TextView tv_trans_time;
	private LinearLayout ll_detail;
	private LinearLayout ll_pay;
	private LinearLayout ll_calc;
	private LinearLayout ll_invoice;
	private ImageView iv_invoice;
	private LinearLayout ll_down_invoice;
	private TextView tv_invoice_title;
	private TextView tv_download;
	
	private LinearLayout ll_bottom;
	private ShapeTextView tv_check_card;
	/**
	 * Holds a colour resource id, not a resolved colour. setData chooses it before createCalc uses
	 * it for the payable-amount value.
	 */
	private int color;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trade_detail);
		
		context = this;
		tradeId = getIntent().getIntExtra("tradeId", 0);
		
		initHead();
		initView();
		loadData();
	}
	
	@Override
	public void initHead() {
		super.initHead();
		tv_head_middle.setText("交易详情");
		btn_head_right.setText("取消订单");
		// The caller always receives RESULT_OK on back, whether or not the trade changed here.
		ll_head_left.setOnClickListener(view -> {
			setResult(RESULT_OK);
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
		
		iv_invoice.setOnClickListener(view -> {
			showInvoiceRule();
		});
		
		tv_download.setOnClickListener(view -> {
			Bundle bundle = new Bundle();
			bundle.putString("webUrl", trade.getInvoiceUrl());
			// PdfPreviewActivity receives the trade's invoice address under the "webUrl" key.
			startActivity(PdfPreviewActivity.class, bundle);
		});
	}
	
	private void loadData() {
		// The worker thread closes the progress dialog itself, before branching on the outcome, so
		// the dialog is closed on both success and failure.
		showProcessDialog(null);
		new Thread(() -> {
			AppApi.AppApiResponse response = GoldApi.getTrade(this.tradeId);
			closeProcessDialog();
			// Only the "SUCCESS" result code counts as success. The response content is parsed as
			// a string into a Trade.
			if("SUCCESS".equals(response.resultCode)) {
				trade = GoldApi.parseTrade(response.content.toString());
				runOnUiThread(() -> {
					setData();
				});
			} else {
				runOnUiThread(() -> {
					handleError(response);
					// On failure the error is shown and the screen closes, because there is
					// nothing to display.
					finish();
				});
			}
		}).start();
	}
	
	private void setData() {
		tv_pay_status.setText(trade.payStatusStr());
		// The default colour means complete. A waiting trade switches to the money colour and
		// appends the amount due with the "元" suffix, and a cancelled trade turns gray.
		color = R.color.color_complete;
		
		if(trade.isWating()) {
			tv_pay_status.setText(trade.payStatusStr() + "  " + AppUtils.doble2Str2(trade.getPayMoney()) + "元");
			color = R.color.text_money_color;
			//取消订单
			btn_head_right.setOnClickListener(view -> showCancel());
		} else if(trade.isCancel()) {
			color = R.color.GrayDark;
		}
		tv_pay_status.setTextColor(CommonUtils.getColor(color));
		// The cancel button and the pay button are shown only while the trade is waiting. So after
		// a reload that leaves the trade no longer waiting, both disappear, even though the old
		// listener stays attached.
		btn_head_right.setVisibility(trade.isWating() ? View.VISIBLE : View.GONE);
		tv_check_card.setVisibility(trade.isWating() ? View.VISIBLE : View.GONE);
		//刷新页面
		cl_content.setVisibility(View.VISIBLE);
		ll_bottom.setVisibility(View.VISIBLE);
		//支付
		tv_check_card.setOnClickListener(view -> showCard());
		
		// This must run after color is set above, because createCalc reads it for the final row.
		createCancel();
		createDetail();
		createPay();
		createCalc();
		//发票
		tv_invoice_title.setText(trade.getInvoice() == 0 ? "不开发票" : "电子发票");
		createInvoice();
	}
	
	private void createCancel() {
		// The reason and cancel time appear only for a cancelled trade. The reason label is shown
		// when waiting and hidden when cancelled, and is left as it is for other states.
		tv_trans_reason.setVisibility(trade.isCancel() ? View.VISIBLE : View.GONE);
		tv_trans_time.setVisibility(trade.isCancel() ? View.VISIBLE : View.GONE);
		if(trade.isWating()) {
			tv_trans_reason_label.setVisibility(View.VISIBLE);
		} else if(trade.isCancel()) {
			tv_trans_reason.setText(trade.getCancelDesc());
			tv_trans_time.setText(trade.getCancelTime());
			tv_trans_reason_label.setVisibility(View.GONE);
		}
	}
	
	private void createDetail() {
		// createItems clears the container first, so a reload after cancelling rebuilds the rows
		// rather than duplicating them.
		createItems(ll_detail, trade.getDetail(), R.color.text_item_color, R.color.text_item_color, 12, 32);
	}
	
	private void createPay() {
		createItems(ll_pay, trade.getPayItems(), R.color.text_state_color5, R.color.text_state_color5, 12, 32);
	}
	
	private void createCalc() {
		createItems(ll_calc, trade.getCalcItems(), R.color.text_item_color, R.color.text_item_color, 12, 32);
		// The calc section ends with the gold deduction row and then a total row. The total row is
		// labelled as actually paid when the pay status is 2, and as amount due for any other
		// status.
		ll_calc.addView(createGoldReturnItem());
		ll_calc.addView(BillUtils.createSingleItem(context, 
				trade.getPayStatus() == 2 ? "实际支付:" : "应支付:", 
				AppUtils.doble2Str2(trade.getPayMoney()) + "元", 
				R.color.text_item_color, 
				color, 12, 32));
	}
	
	private void createInvoice() {
		createItems(ll_invoice, trade.getInvoiceInfo(), R.color.text_state_color5, R.color.text_state_color5, 12, 32);
		// The invoice download row appears only when the invoice value is 2.
		ll_down_invoice.setVisibility(trade.getInvoice() == 2 ? View.VISIBLE : View.GONE);
	}
	
	private void createItems(LinearLayout ll, Map<String, String> data, int key_color, int value_color, int size1, int size2) {
		ll.removeAllViews();
		// Rows are added in the map's own iteration order, with one row for each entry.
		for(Map.Entry<String, String> entry : data.entrySet()) {
			ll.addView(BillUtils.createSingleItem(context, entry.getKey(), entry.getValue(), key_color, value_color, size1, size2));
		}
	}
	
	/**
	 * 创建黄金消费项 
	 */
	private View createGoldReturnItem() {
		View view = LayoutInflater.from(this).inflate(R.layout.item_gold_return, null);
		TextView tv_back = view.findViewById(R.id.tv_back);
		TextView tv_gold_des = view.findViewById(R.id.tv_gold_des);
		tv_back.setVisibility(trade.isReturnGold() ? View.VISIBLE : View.GONE);
		// The gold deduction is shown as a negative amount with the "元" suffix. The return tag is
		// visible only when isReturnGold is true.
		tv_gold_des.setText("-" + AppUtils.doble2Str2(trade.getGoldDeduction()) + "元");
		return view;
	}
	
	/**
	 * 选择银行卡
	 */
	private void showCard() {
		ViewFljBank viewFljBank = new ViewFljBank(context);
		viewFljBank.setPayMoney(trade.getPayMoney());
		final CommonPopupWindow popupWindow = new CommonPopupWindow.Builder(context).setView(viewFljBank)
				.setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)// 不要加单位
				.setBackGroundLevel(0.5f) // 透明为：1.0f
				.create();
		// Clicking any item in the bank view dismisses the popup.
		popupWindow.showAsDropDown(tv_check_card);
		//监听支付
		viewFljBank.addItemClickListener(position -> popupWindow.dismiss());
	}
	
	/**
	 * 取消订单
	 */
	private void showCancel() {
		ViewOrderCancel viewCancel = new ViewOrderCancel(context);
		new MaterialDialog.Builder(context)
		.title("取消原因")
		.customView(viewCancel, false)
		.negativeText("取消")
		.positiveText("确定")
		.onPositive(new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which) {
				// The reason typed into the cancel view is sent only when the positive button is
				// pressed.
				cancelApi(viewCancel.getReason());
			}
		})
		.show();
	}
	
	/**
	 * 取消订单
	 */
	private void cancelApi(String reason) {
		showProcessDialog(null);
		new Thread(() -> {
			AppApi.AppApiResponse response = GoldApi.cancelOrder(tradeId, reason);
			closeProcessDialog();
			runOnUiThread(() -> {
				if("SUCCESS".equals(response.resultCode)) {
					// Reloading the same tradeId refreshes every section. The broadcast lets other
					// screens react to the cancellation.
					loadData();
					sendBroadcast("brivario.project.rentalhouse.app.common.Constants.CancelOrder");
				} else {
					// On failure the screen is closed and the error is then reported.
					finish();
					handleError(response);
				}
			});
		}).start();
	}
	
	/**
	 * 发票说明
	 */
	private void showInvoiceRule() {
		// The invoice rules dialog is left-aligned and can be dismissed by touching outside it.
		new CustomDialog.Builder(context)
		.setTitle("发票说明")
		.setMessage(R.string.text_invoice_rule)
		.setMessageGravity(Gravity.LEFT)
		.setNegativeButton(R.string.dlg_custom_btn, null)
		.setCanceledOnTouchOutside(true)
		.create().show();
	}
}
