/*
 * Drives the account purchase screen in three modes chosen by the "path" intent extra: renew (2),
 * add rooms (3), or plain purchase (any other value). On create it reads the GoldInfo extra,
 * derives the starting room count, builds the views and loads the purchasable durations on a
 * background thread. From then on, every change of duration or room count flows through initData
 * and then calcPayMoney to recompute the dates and the amount due; a gold-discount change reruns
 * calcPayMoney only. Buying builds an AccountPay from the current selection, posts a new order and
 * passes the returned PayInfo to requestPay. The invoice and room-reduction screens return their
 * choices through onActivityResult.
 */
package brivario.project.rentalhouse.app.activity.me.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.WebViewActivity;
import brivario.project.rentalhouse.app.activity.me.FeeRuleActivity;
import brivario.project.rentalhouse.app.activity.me.ReduceRoomActivity;
import brivario.project.rentalhouse.app.adapter.BuyTimeAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.GoldApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.AccountPay;
import brivario.project.rentalhouse.app.entity.GoldInfo;
import brivario.project.rentalhouse.app.entity.InvoiceInfo;
import brivario.project.rentalhouse.app.entity.PayInfo;
import brivario.project.rentalhouse.app.entity.PurchaseInfo;
import brivario.project.rentalhouse.app.utils.AccountUtils;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.GoldDiscountView;
import brivario.project.rentalhouse.app.widgets.GoodsBuyPathView;
import brivario.project.rentalhouse.app.widgets.RoomCountSeekBarView;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.textView.ShapeTextView;

/**
 * 购买帐号
 */
public class AccountBuyActivity extends AppBuyActivity {

	private PurchaseInfo purchaseInfo;
	/**
	 * The same list instance backs the adapter, so loadDuration clears and refills it instead of
	 * replacing it.
	 */
	private List<PurchaseInfo.Duration> durations;

	/**
	 * 2续费；3增加房间数量；其他为购买
	 */
	private int path;
	/**
	 * Lower bound for the room count, used by the seek bar and by the add-room charge (roomCount
	 * minus minRoomCount).
	 */
	private int minRoomCount = 0;
	private int roomCount = 1;
	private RoomCountSeekBarView view_room_count;
	private LinearLayout ll_room_count;
	private LinearLayout ll_buy_time;
	private BuyTimeAdapter adapter;
	private RecyclerView rv_sale_dates;
	private TextView tv_date;
	private TextView tv_gold_des;
	private TextView tv_reduce_room;
	private ShapeTextView tv_buy_time;
	private TextView tv_standard;
	private TextView tv_room_count;
	private LinearLayout ll_invoice;
	private TextView tv_invoice;
	private TextView tv_pay_money;
	private Button btn_buy;

	/**
	 * Index of the duration checked after loading; the default 1 means the server list must hold
	 * at least two entries, or durations.get(checkPos) throws.
	 */
	private int checkPos = 1;
	private PurchaseInfo.Duration duration;
	/**
	 * Overwritten in initView with the start date derived from the account's expiry.
	 */
	private String beginDate = CalendarUtils.getCurrentDate();
	private String endDate = "";

	/**
	 * Gold balance truncated to an int; it is passed to the discount view and sent with the order.
	 */
	private int goldNum;
	private GoldInfo goldInfo;
	/**
	 * Amount due after the gold discount; the invoice screen also receives it.
	 */
	double payMoney;
	private TextView tv_calc_progress;
	private TextView tv_calc_money;
	private TextView tv_calc_gold;
	private TextView tv_pay_detail;
	private ImageView iv_room_count;
	private GoldDiscountView view_gold_discount;
	private GoodsBuyPathView view_buy_path;
	/**
	 * True when roomCount exceeds 399, which the UI shows as unlimited.
	 */
	private boolean isMax;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_buy);
		goldInfo = (GoldInfo) getIntent().getSerializableExtra("goldInfo");
		path = getIntent().getIntExtra("path", AccountPay.PathBuy);
		goldNum = (int) goldInfo.getGold();
		setRoomCount();
		context = this;
		initHead();
		initView();
		loadDuration();
	}

	/**
	 * Example: a roomCount of 0 with a useRoomCount of 12 gives a minimum of 12 and a start of 12;
	 * a roomCount of 500 clamps to 400; if both are 0, the minimum is 0 and the start is 1.
	 */
	private void setRoomCount() {
		minRoomCount = goldInfo.getRoomCount() > 0 ? goldInfo.getRoomCount() : goldInfo.getUseRoomCount();
		minRoomCount = minRoomCount > 399 ? 400 : minRoomCount;
		roomCount = minRoomCount > 0 ? minRoomCount : 1;
	}

	@Override
	public void initHead() {
		super.initHead();
		String title;
		switch (path) {
		case 2: // 续费
			title = "续费";
			break;
		case 3: // 增加房间
			title = "增容";
			break;
		default: // 购买
			title = "购买帐号";
			break;
		}
		tv_head_middle.setText(title);
		btn_head_right.setVisibility(View.GONE);
		// The back arrow goes through the backTip confirmation instead of finishing directly.
		ll_head_left.setOnClickListener(view -> backTip());
	}

	private void initView() {
		view_room_count = findViewById(R.id.view_room_count);
		ll_room_count = findViewById(R.id.ll_room_count);
		ll_buy_time = findViewById(R.id.ll_buy_time);
		rv_sale_dates = findViewById(R.id.rv_sale_dates);
		tv_date = findViewById(R.id.tv_date);
		tv_reduce_room = findViewById(R.id.tv_reduce_room);
		tv_standard = findViewById(R.id.tv_standard);
		tv_buy_time = findViewById(R.id.tv_buy_time);
		tv_room_count = findViewById(R.id.tv_room_count);
		ll_invoice = findViewById(R.id.ll_invoice);
		tv_invoice = findViewById(R.id.tv_invoice);
		tv_pay_money = findViewById(R.id.tv_pay_money);
		tv_calc_progress = findViewById(R.id.tv_calc_progress);
		tv_gold_des = findViewById(R.id.tv_gold_des);
		btn_buy = findViewById(R.id.btn_buy);
		tv_calc_money = findViewById(R.id.tv_calc_money);
		tv_calc_gold = findViewById(R.id.tv_calc_gold);
		tv_pay_detail = findViewById(R.id.tv_pay_detail);
		iv_room_count = findViewById(R.id.iv_room_count);
		view_gold_discount = findViewById(R.id.view_gold_discount);
		view_buy_path = findViewById(R.id.view_buy_path);

		// A compare result of 1 keeps the day after expiry as the start; any other result starts
		// from goldInfo's now date.
		String beginDate = CalendarUtils.addDay(goldInfo.getOverdueDate(), 1);// 到期的次日
		beginDate = CalendarUtils.compare(beginDate, goldInfo.getNowDate()) == 1 ? beginDate : goldInfo.getNowDate();
		this.beginDate = beginDate;

		initRvDates();
		initViewRoomCount();
		// The room-count row shows only when renewing, and the buy-time row is hidden when adding
		// rooms, because that charge depends on remaining days, not on a duration.
		ll_room_count.setVisibility(path == AccountPay.PathRenew ? View.VISIBLE : View.GONE);
		ll_buy_time.setVisibility(path == AccountPay.PathAddRoom ? View.GONE : View.VISIBLE);

		initPayPath();
		setListener();
	}

	private void setListener() {
		tv_reduce_room.setOnClickListener(onClickListener);
		tv_standard.setOnClickListener(onClickListener);
		ll_invoice.setOnClickListener(onClickListener);
		btn_buy.setOnClickListener(onClickListener);
		iv_room_count.setOnClickListener(onClickListener);
	}

	private void initViewRoomCount() {
		// The seek bar is hidden for renewal, so a renewal keeps the count from setRoomCount
		// unless ReduceRoomActivity changes it.
		view_room_count.setVisibility(path != AccountPay.PathRenew ? View.VISIBLE : View.GONE);
		view_room_count.setData(minRoomCount, path, goldInfo);
		view_room_count.addChangeListenter(roomCount -> changeRoomCount(roomCount));
	}

	private void initDisGold() {
		view_gold_discount.setGoldDes(getString(R.string.text_gold_rule));
		// A discount change reruns only calcPayMoney, so the dates and gift text stay as they are.
		view_gold_discount.addUseDiscountListener(goldDiscount -> calcPayMoney());
	}

	private void initPayPath() {
		view_buy_path.showRule(true);
		view_buy_path.addRuleClickListener(() -> actionUsedRule());
	}

	private void initRvDates() {
		durations = new ArrayList<>();
		// Four durations per row. A click unchecks all items and checks the tapped one; initData
		// then reads the selection back from the adapter.
		rv_sale_dates.setLayoutManager(new GridLayoutManager(context, 4));
		adapter = new BuyTimeAdapter(durations);
		rv_sale_dates.setAdapter(adapter);
		adapter.setOnItemClickListener((adapter, view, position) -> {
			checkPos = position;
			this.adapter.setCheckAll(false);
			this.adapter.checkSingle(checkPos);
			initData();
		});
		adapter.setRoomCount(roomCount);
	}

	/**
	 * Shared by the seek bar and the reduce-room result: it stores the count, refreshes the
	 * adapter with it, then recomputes everything.
	 */
	private void changeRoomCount(int roomCount) {
		this.roomCount = roomCount;
		adapter.setRoomCount(roomCount);
		adapter.notifyDataSetChanged();
		initData();
	}

	// 获取续费时长及价格
	private void loadDuration() {
		showProcessDialog(null);
		new Thread(() -> {
			AppApi.AppApiResponse response = GoldApi.getPurchaseInfo(path);
			closeProcessDialog();
			if ("SUCCESS".equals(response.resultCode)) {
				purchaseInfo = PurchaseInfo.objectFromData(response.content.toString());
				durations.clear();
				durations.addAll(purchaseInfo.getDurations());
				// The entry is marked checked before the adapter refresh, so initData finds a
				// selection on first load.
				durations.get(checkPos).setChecked(true);
				runOnUiThread(() -> {
					adapter.notifyDataSetChanged();
					initData();
				});
			} else {
				// Without durations the screen cannot price anything, so a failed load closes it.
				runOnUiThread(() -> finish());
			}
		}).start();
	}

    /**
     * 选中项
     */
    private PurchaseInfo.Duration getSelectDuration() {
        // Returns the adapter's checked item, which is null when nothing is checked.
        return adapter.getSelect();
    }

	// 更新界面数据，获取续费结束时间，计算待付款
	private void initData() {
		duration = getSelectDuration();
		// Nothing to price without a selected duration, so the screen closes.
		if (duration == null) {
			finish();
			return;
		}

		isMax = roomCount > 399;
		String roomStr = isMax ? "不限" : roomCount + "间";

		tv_room_count.setText(roomStr);
		tv_buy_time.setText(duration.getTotalMonth() + "月");
		endDate = CalendarUtils.addMonth(beginDate, duration.getTotalMonth());
		// The end date is beginDate plus totalMonth months, and the displayed end is one day
		// earlier so the range is inclusive.
		tv_date.setText(beginDate + "至" + CalendarUtils.addDay(endDate, -1));
		tv_gold_des.setVisibility(duration.getFreeMonth() == 0 ? View.GONE : View.VISIBLE);
		// Gift gold is roomCount times freeMonth; for example, 10 rooms with 2 free months give 20
		// gold.
		tv_gold_des.setText(
				"赠送金币说明：" + roomCount + "(房间数) x " + duration.getFreeMonth() + "(赠送月份) = " + roomCount * duration.getFreeMonth() + " 金币");
		initDisGold();
		calcPayMoney();
	}

	/**
	 * 计算需支付的金额
	 */
	private void calcPayMoney() {
		if (path != AccountPay.PathAddRoom) {
			// Renew and purchase charge the duration's price for roomCount rooms.
			payMoney = duration.getPayMoney(roomCount);
		} else {
			// For adding rooms, the seek bar's day difference is divided by 30 through divDown to
			// get months, and each added room costs one yuan per month (as the detail line
			// states); for example, 60 days and 10 added rooms give 20 yuan.
			double dayUnit = AccountUtils.divDown(view_room_count.getDiffDay(), 30.0, 1);
			payMoney = dayUnit * (roomCount - minRoomCount);
		}
		// The discount view is given the gross amount and the gold balance, and its resulting
		// discount is subtracted.
		view_gold_discount.changeGold(payMoney, goldNum, goldNum);
		payMoney -= view_gold_discount.getGoldDiscount();
		tv_pay_money.setText(AppUtils.doble2Str2(payMoney) + "元");

		// The invoice row and the payment-method choice appear only when something remains to pay.
		ll_invoice.setVisibility(payMoney > 0 ? View.VISIBLE : View.GONE);
		view_buy_path.showPath(payMoney > 0);
		calcMoneyDetail();
	}

	
	/**
	 * Fills the price breakdown: the formula, the subtotal before gold, the gold deduction and the
	 * final amount.
	 */
	private void calcMoneyDetail() {
		if (path != AccountPay.PathAddRoom) {
			tv_calc_progress.setText(roomCount + "间 * " + AppUtils.doble2Str2(duration.getPrice()) + "元/间");
			tv_calc_money.setText(AppUtils.doble2Str2(duration.getPayMoney(roomCount)) + "元");
		} else {
			tv_calc_progress.setText((roomCount - minRoomCount) + "间 *"
					+ AccountUtils.divDown(goldInfo.getDaysRemaining(), 30.0, 1) + "月"
					+ " * 1元/间/月");
			tv_calc_money.setText(AppUtils
					.doble2Str2(
							AccountUtils.divDown(goldInfo.getDaysRemaining(), 30.0, 1) * (roomCount - minRoomCount))
					+ "元");
		}
		// The per-room formula is hidden for an unlimited room count.
		tv_calc_progress.setVisibility(isMax ? View.INVISIBLE : View.VISIBLE);
		tv_calc_gold.setText("-" + view_gold_discount.getGoldDiscount() + "元");
		tv_pay_detail.setText(AppUtils.doble2Str2(payMoney) + "元");
	}
	
	View.OnClickListener onClickListener = view -> {
		int id = view.getId();
		if (id == R.id.tv_standard) {
			actionFeeRule();
		} else if (id == R.id.btn_buy) {
			accountBuy();
		} else if (id == R.id.tv_reduce_room) {
			actionReduceRoom();
		} else if (id == R.id.ll_invoice) {
			actionInvoice();
		} else if (id == R.id.iv_room_count) {
			showRoomAddDes();
		}
	};

	// 减容
	private void actionReduceRoom() {
		Intent intent = new Intent(context, ReduceRoomActivity.class);
		// The reduce-room screen gets the account's room count and the current choice; its answer
		// arrives under request code 1.
		intent.putExtra("maxRoomCount", goldInfo.getRoomCount());
		intent.putExtra("curRoomCount", roomCount);
		startActivityForResult(intent, 1);
	}

	// 收费标准
	private void actionFeeRule() {
		// Fee rules need the loaded durations; a tap before loading finishes does nothing.
		if (durations.size() == 0) {
			return;
		}
		Intent intent = new Intent(context, FeeRuleActivity.class);
		intent.putExtra("durations", (Serializable) durations);
		intent.putExtra("roomCount", roomCount);
		startActivity(intent);
	}

	// 图标，圆圈，显示房号容量说明
	private void showRoomAddDes() {
		new CustomDialog.Builder(context).setTitle("房号容量说明").setMessage(R.string.text_room_add_rule).setMessageGravity(Gravity.LEFT)
				.setNegativeButton(R.string.close, null).setCanceledOnTouchOutside(true).create().show();
	}

	private void actionUsedRule() {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("title", "使用协议");
		intent.putExtra("webUrl", AppApi.URL_USER_REGISTER_AGREEMENT);
		startActivity(intent);
	}

	// 处理发票
	private void actionInvoice() {
		Intent intent = new Intent(context, InvoiceActivity.class);
		intent.putExtra("payMoney", payMoney);
		Bundle bundle = new Bundle();
		bundle.putSerializable("invoiceInfo", invoiceInfo);
		intent.putExtra("payMoney", payMoney);
		intent.putExtras(bundle);
		// Request code 0 routes the chosen InvoiceInfo back into onActivityResult.
		startActivityForResult(intent, 0); // 仅获取数据
	}

	private void accountBuy() {
		// Ignores rapid repeated taps so that only one order is posted.
		if (AppUtils.isFastDoubleClick()) {
			return;
		}
		// Adding rooms with the count still at the minimum would order zero rooms, so it is
		// refused.
		if (path == AccountPay.PathAddRoom && roomCount == minRoomCount) {
			Tools.Toast_S("增容房间数量不能为0");
			return;
		}

		AccountPay accountPay = getAccountPay();
		if (accountPay == null) {
			return;
		}

		showProcessDialog(null);
		new Thread(() -> {
			AppApi.AppApiResponse response = GoldApi.newOrder(accountPay);
			closeProcessDialog();
			if ("SUCCESS".equals(response.resultCode)) {
				runOnUiThread(() -> {
					// payInfo holds the new order; cancelOrder later reads its trade id.
					payInfo = PayInfo.objectFromData(response.content.toString());
					requestPay();
				});
			} else {
				runOnUiThread(() -> handleError(response));
			}
		}).start();
	}

	@Override
	public void actionSuccess() {
		// The success screen receives the order and the payment path; finishing this screen keeps
		// Back from returning to a paid form.
		Intent intent = new Intent(context, AccountPaySuccessActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("payInfo", payInfo);
		bundle.putInt("payPath", payPath);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	private AccountPay getAccountPay() {
		PurchaseInfo.Duration duration = getSelectDuration();
		if (duration == null) {
			return null;
		}
		// Stored in the payPath field so that actionSuccess can forward it.
		payPath = view_buy_path.getPayPath();

		AccountPay accountPay = new AccountPay();
		accountPay.setPath(path);
		accountPay.setBuyAmount(roomCount);
		accountPay.setBuyTime(duration.getBuyTime());
		accountPay.setBuyTimeType(duration.getBuyTimeType());
		accountPay.setPayPath(payPath);
		accountPay.setInvoiceInfo(invoiceInfo);
		// When any gold discount applies, the whole gold balance is sent; otherwise 0 is sent.
		accountPay.setGold(view_gold_discount.getGoldDiscount() != 0 ? goldNum : 0);
		return accountPay;
	}

	@Override
	public void cancelOrder() {
		showProcessDialog(null);
		new Thread(() -> {
			// Cancels the order created in accountBuy by its trade id; only a failure is reported
			// to the user.
			AppApi.AppApiResponse response = GoldApi.cancelOrder(payInfo.getTradeId(), "取消支付");
			closeProcessDialog();
			if (!"SUCCESS".equals(response.resultCode)) {
				runOnUiThread(() -> handleError(response));
			}
		}).start();
	}

	/**
	 * Starts as an empty InvoiceInfo and is replaced by the invoice screen's result.
	 */
	InvoiceInfo invoiceInfo = new InvoiceInfo();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1: // 减容
				int curRoomCount = data.getIntExtra("curRoomCount", 0);
				// Reduced rooms are the account's room count minus the chosen count; for example,
				// 20 and 15 show "已减5间", and 0 restores "减容".
				int roomNum = goldInfo.getRoomCount() - curRoomCount;
				tv_reduce_room.setText(roomNum == 0 ? "减容" : "已减" + roomNum + "间");
				roomCount = curRoomCount;
				changeRoomCount(roomCount);
				break;
			case 0: // 发票
				invoiceInfo = (InvoiceInfo) data.getSerializableExtra("invoiceInfo");
				// An invoice value of 0 clears the text and shows the "不开发票" hint.
				if (invoiceInfo.getInvoice() == 0) {
					tv_invoice.setText("");
					tv_invoice.setHint("不开发票");
				} else {
					tv_invoice.setText("电子发票");
				}
				break;
			}
		}
	}

	public void backTip() {
		String title = "";
		switch (path) {
		case 2: // 续费
			title = "续费";
			break;
		case 3: // 增加房间
			title = "增容";
			break;
		default: // 购买
			title = "购买";
			break;
		}
		title = title + "未完成，确认取消吗？";
		// The second argument is "继续" plus the bare mode word, for example "继续续费".
		super.backTip(title, "继续" + title.replace("未完成，确认取消吗？", ""));
	}
	
	/**
	 * The hardware Back key gets the same confirmation as the header's back arrow.
	 */
	@Override
	public void onBackPressed() {
		backTip();
	}

}
