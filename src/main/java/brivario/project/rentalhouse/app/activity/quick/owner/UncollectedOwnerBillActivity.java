/*
 * Shows an owner's unsettled bills as expandable groups: settlement bills sit in their own group
 * at the top, and the rest are grouped by how many days their bill date lies from today. loadList
 * reads the bills on a worker thread into oldBills and posts message 4. The handler then rebuilds
 * ownerBills through groupBills, whose steps must run in their fixed order. Pull-to-refresh starts
 * a data sync. The registered receiver turns the spinner on for a sync refresh and reloads for the
 * other listed broadcasts, and tapping a bill opens its detail screen.
 */
package brivario.project.rentalhouse.app.activity.quick.owner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.UncollectedOwnerBillAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.entity.BillGroup;
import brivario.project.rentalhouse.app.entity.EntityBase;
import brivario.project.rentalhouse.app.entity.OwnerBill;
import brivario.project.rentalhouse.app.utils.AccountUtils;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.common.Constants;

/**
 * 业主-未收款账单
 */
public class UncollectedOwnerBillActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private SwipeRefreshLayout swipe_refresh;
	RecyclerView rv_bills;
	UncollectedOwnerBillAdapter adapter;
	/**
	 * Holds only BillGroup headers after grouping; the adapter shows their sub items once
	 * expandAll runs.
	 */
	private List<MultiItemEntity> ownerBills;

    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_owner_bill_uncollected);
		context = this;
		initHead();
		initView();
		loadList();
		registeResetListReceiver();
	}

	public void initHead() {
		super.initHead();
		tv_head_left.setText(R.string.head_title_shortcut);
		btn_head_right.setVisibility(View.GONE);
		tv_head_middle.setText(R.string.text_title_owner_bill);

		ll_head_left.setOnClickListener(this);
	}

	private void initView() {
		swipe_refresh =(SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		rv_bills = (RecyclerView) findViewById(R.id.rv_bills);
		rv_bills.setLayoutManager(new RecyclerViewLinearLayoutManager(context));

		initAdapter();
		initEmpty();
		// The group labels are read here, before onCreate calls loadList, so groupBillsByDate has
		// them when it builds keys.
		title_activity_clear_bill = getResources().getString(R.string.title_activity_clear_bill);
		text_billtimeout = getResources().getString(R.string.text_onwer_billtimeout);
		text_bill_today = getResources().getString(R.string.text_onwer_bill_today);
		text_billtime7 = getResources().getString(R.string.text_onwer_billtime7);
		text_billtime30 = getResources().getString(R.string.text_onwer_billtime30);
		text_billtime3moth = getResources().getString(R.string.text_onwer_billtime3moth);
		text_billtimehalfyear = getResources().getString(R.string.text_onwer_billtimehalfyear);
		text_billtimeyearin = getResources().getString(R.string.text_onwer_billtimeyearin);
		text_billtimeyearout = getResources().getString(R.string.text_onwer_billtimeyearout);
		swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
		// Refreshing only starts a sync; the list reloads when a resulting broadcast reaches the
		// receiver.
		swipe_refresh.setOnRefreshListener(SynchroDataUtil::SynchroData);
		
	}

	private void initAdapter() {
		ownerBills = new ArrayList<>();
		adapter = new UncollectedOwnerBillAdapter(context, (ArrayList<MultiItemEntity>) ownerBills);
		rv_bills.setAdapter(adapter);
		adapter.setOnItemClickListener((adapter, view, position) -> {
			// Ignores taps when there is no data or the position is negative.
			if (ownerBills.size() == 0 || position < 0) return;
			OwnerBill ownerBill = (OwnerBill) ownerBills.get(position);
			Intent intent = new Intent(context, OwnerBillDetailActivity.class);
			intent.putExtra("billId", ownerBill.getOwnerBillId());
			startActivity(intent);
		});
	}

	private void initEmpty() {
		EmptyStatusView emptyView = new EmptyStatusView(context);
		emptyView.setTvEmptyTop(getString(R.string.text_empty_abook_un_pay_top));
		emptyView.setIvEmpty(R.drawable.empty_abook_expend);
		adapter.setEmptyView(emptyView);
	}


	/**
	 * Raw bills from the last load, replaced as a whole by the worker thread and read by the
	 * grouping steps.
	 */
	private List<OwnerBill> oldBills = new ArrayList<>();
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog and the refresh spinner are cleared whatever the result code.
			closeProcessDialog();
			swipe_refresh.setRefreshing(false);
			AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;

			// ownerBills is cleared before regrouping so that a reload does not stack duplicate
			// groups.
			if ("SUCCESS".equals(response.resultCode)) {
				if (msg.what == 4) {
					ownerBills.clear();
					groupBills();
				}

			} else {
				handleError(response);
			}

		}
	};

	private void loadList() {
		showProcessDialog(null);

		new Thread(() -> {
			oldBills= OwnerDao.getNotToAccountList();
			Message message = handler.obtainMessage(4);
			message.obj = new AppApi.AppApiResponse("SUCCESS", null);
			handler.sendMessage(message);
		}).start();


	}

	/**
	 * Order matters: settlement bills are collected, date groups are appended, and the settlement
	 * group is inserted at index 0. Totals are then summed over all groups, and only after that
	 * are the groups expanded, because calcTotalMoney casts every entry to BillGroup.
	 */
	private void groupBills() {
		getCleanBills();
		groupBillsByDate();
		addCleanBillByDate();
		calcTotalMoney();
		adapter.expandAll();
	}

	/**
	 * Reused across reloads; getCleanBills empties it first.
	 */
	List<EntityBase> cleanBills = new ArrayList<>();

	private void getCleanBills() {
		cleanBills.clear();
		for (OwnerBill ownerBill : oldBills) {
			if (ownerBill.getBillType() == 2) {//结算账单
				// Day gap between bill date and today, with the milliseconds in a day as divisor;
				// integer division truncates, so a gap of 36 hours counts as 1.
				ownerBill.setDiffDay((CalendarUtils.formatDate(ownerBill.getBillDate()) - CalendarUtils.formatDate(CalendarUtils.getCurrentDate())) / (1000 * 60 * 60 * 24));
				cleanBills.add(ownerBill);
			}
		}
	}

	String title_activity_clear_bill = null;
	String text_billtimeout = null;
	String text_bill_today = null;
	String text_billtime7 = null;
	String text_billtime30 = null;
	String text_billtime3moth = null;
	String text_billtimehalfyear = null;
	String text_billtimeyearin = null;
	String text_billtimeyearout = null;

	private void groupBillsByDate() {
		Map<String, BillGroup> billGroupMap = new HashMap<>();
		for (OwnerBill ownerBill : oldBills) {
			// Same day gap; for example 45 falls into the three-month group with the default
			// badge, 0 into today with orange, and -2 into overdue with red.
			long diffDay = (CalendarUtils.formatDate(ownerBill.getBillDate()) - CalendarUtils.formatDate(CalendarUtils.getCurrentDate())) / (1000 * 60 * 60 * 24);
			String key = "";
			int statusColor = R.drawable.wrap_round_bill_num_bg_default;

			if (ownerBill.getBillType() != 2) {
				if (diffDay < 0) {//已经逾期
					key = text_billtimeout;
					statusColor = R.drawable.wrap_round_bill_num_bg_red;//红色
				} else if (diffDay == 0) {//当天
					key = text_bill_today;
					statusColor = R.drawable.wrap_round_bill_num_bg_orange;//橙色

				} else if (diffDay <= 7) {//七天之内
					key = text_billtime7;
					statusColor = R.drawable.wrap_round_bill_num_bg_green;//绿色
				} else if (diffDay <= 30) {
					key = text_billtime30;
				} else if (diffDay <= 90) {
					key = text_billtime3moth;
				} else if (diffDay <= 180) {
					key = text_billtimehalfyear;
				} else if (diffDay <= 365) {
					key = text_billtimeyearin;
				} else {
					key = text_billtimeyearout;
				}

                ownerBill.setKey(title_activity_clear_bill);
				ownerBill.setDiffDay(diffDay);

				// Groups are created in the order their first bill appears in oldBills, so section
				// order follows the loaded data, not the bucket order.
				BillGroup billGroup = billGroupMap.get(key);
				if (billGroup == null) {
					billGroup = new BillGroup(key, statusColor);
					billGroupMap.put(key, billGroup);
					ownerBills.add(billGroup);
				}
				ownerBill.setStatusColor(statusColor);
				ownerBill.setDiffDay(diffDay);
				billGroup.addSubItem(ownerBill);//有可能创建的是最后一个分组
			}

		}

	}

	private void addCleanBillByDate() {
		if (cleanBills.size() > 0) {
			// The settlement group always uses the red badge and takes the cleanBills list itself
			// as its sub items.
			BillGroup billGroup = new BillGroup(getString(R.string.title_activity_clear_bill), R.drawable.wrap_round_bill_num_bg_red);
            ownerBills.add(0, billGroup);
			billGroup.setSubItems(cleanBills);
		}
	}


	/**
	 * Sums each group's totalMeoney with AccountUtils.add and stores it on the group; the cast
	 * holds because ownerBills contains only groups before expandAll.
	 */
	private void calcTotalMoney() {
		for (MultiItemEntity multiItemEntity : ownerBills) {
			BillGroup billGroup = (BillGroup) multiItemEntity;
			List<EntityBase> subItems = billGroup.getSubItems();
			double allMoney = 0;
			for (EntityBase entityBase : subItems) {
				allMoney = AccountUtils.add(allMoney, ((OwnerBill) entityBase).totalMeoney);
			}
			billGroup.setTotalMoney(allMoney);
		}
	}


	@Override
	public void onClick(View v) {
		int vId = v.getId();
		switch (vId) {
			case R.id.ll_head_left://标题栏左侧按钮点击事件
				finish();
				break;
		}

	}

	ResetBillListReceiver restListReceiver = null;

	private class ResetBillListReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// SYN_REFRESH only turns the spinner on; every other registered action reloads the
			// list from the DAO.
			if (Constants.SYN_REFRESH.equals(intent.getAction())) {
				swipe_refresh.setRefreshing(true);
			} else {
			    loadList();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters only if registration happened, before the base class tears down.
		if (restListReceiver != null) {
			super.unregisterReceiver(restListReceiver);
		}
		super.onDestroy();
	}


	private void registeResetListReceiver() {
		restListReceiver = new ResetBillListReceiver();
		// Passes every action this screen reacts to, so bill or owner changes elsewhere trigger a
		// reload.
		super.registerReceiver(restListReceiver, Constants.SYNCHRODATA,
                Constants.SYN_REFRESH,
                Constants.OwnerBillAdd,
                Constants.OwnerBillUpdate,
                Constants.OwnerBillDelete,
                Constants.OwnerBillPay,
                Constants.OwnerDelete,
                Constants.OwnerUpdate,
                Constants.OwnerRelet);
	}
}
