/*
 * Builds the home screen of the rental app: a header with a search entry and a button that masks
 * or reveals figures, a tenant grid, an owner grid and a shortcut grid made of IndexItem tiles,
 * whose drawable id also picks the screen that actionActivity opens. On creation getExpireRemind
 * fetches expiry settings on a background thread and stores them through Config. loadData then
 * counts tenants, owners, idle rooms and expiring leases, and this month's account totals, on
 * another thread, and showOrHideBalance writes the results into the tiles on the UI thread. A
 * receiver registered in onActivityCreated and released in onDestroy updates red marks, the banner
 * and the counts when app broadcasts arrive.
 */
package brivario.project.rentalhouse.app.fragment.index;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.SearchActivity;
import brivario.project.rentalhouse.app.activity.find.DetailActivity;
import brivario.project.rentalhouse.app.activity.quick.BillToAccountActivity;
import brivario.project.rentalhouse.app.activity.quick.BillUnCollectActivity;
import brivario.project.rentalhouse.app.activity.quick.LeaseExpireActivity;
import brivario.project.rentalhouse.app.activity.quick.RemindListActivity;
import brivario.project.rentalhouse.app.activity.quick.RoomUnusedActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookListActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookTotalActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookWaterActivity;
import brivario.project.rentalhouse.app.activity.quick.forRent.ForRentsActivity;
import brivario.project.rentalhouse.app.activity.quick.idleRoom.IdleReportActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterReadingMainActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterReadingReportActivity;
import brivario.project.rentalhouse.app.activity.quick.noticeGroup.NoticeMainActivity;
import brivario.project.rentalhouse.app.activity.quick.owner.OwnerListActivity;
import brivario.project.rentalhouse.app.activity.quick.owner.UncollectedOwnerBillActivity;
import brivario.project.rentalhouse.app.activity.quick.smartDevice.IndexActivity;
import brivario.project.rentalhouse.app.activity.quick.tenants.IndexTenantListActivity;
import brivario.project.rentalhouse.app.adapter.IndexItemLeftAdapter;
import brivario.project.rentalhouse.app.adapter.IndexItemMidAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.appapi.OtherApi;
import brivario.project.rentalhouse.app.appapi.RemindApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.AuthorityUtil;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.ExpireSet;
import brivario.project.rentalhouse.app.entity.ExpireSetList;
import brivario.project.rentalhouse.app.entity.RedMark;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.PictureUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.common.Constants;

public class IndexMainFragment extends BaseFragment {

    /**
     * Preference key under which the SYNCHRODATA handler in ResetReceiver stores the
     * month-day-hour-minute text of the last sync.
     */
    private String LastUpdatedText_key = "SynDataTime_key";
    private RelativeLayout rlUncollectBill;
    private LinearLayout llIndexTenants;
    private RecyclerView rv_tenant;
    private RecyclerView rv_owner;
    private RecyclerView rv_account_books;
    private TextView tvAbookIncome, tvAbookExpend, tvAbookTotal, tvIndexTenantsHint;
    private SwipeRefreshLayout swipe_refresh;
    private ImageView ivUncollectNew;
    private IndexItemLeftAdapter tenantAdapter;
    private IndexItemMidAdapter ownerAdapter;
    private IndexItemMidAdapter accountBookAdapter;
    /**
     * The three lists are handed to the adapters as they are, so a click position indexes straight
     * into them and mutating an item changes the tile once its adapter is notified.
     */
    private List<IndexItem> tenants;
    private List<IndexItem> owners;
    private List<IndexItem> accountBooks;
    /**
     * Set once in initTopView and never recomputed, so every later loadData sums the account book
     * over the month that was current when the view was built.
     */
    private int curYear;
    private int curMonth;
    private String startDate;
    private String endDate;
    /**
     * Written by the loadData background thread and read on the UI thread by showOrHideBalance;
     * all are 0 until the first load finishes.
     */
    long tenantNum, tenantCount;
    long ownerNum, ownerCount;
    long idleRoomNum;
    private AccountBook abook;
    /**
     * These are the same objects that sit in the tile lists, held so their description and
     * isShowNew can be changed in place.
     */
    private IndexItem expireTenantItem, ownerItem, unPayItem, expireOwnerItem, idleItem;
    private IndexItem incomeItem, expendItem;
    /**
     * Mirrors Config.isShowBalance; the header right button flips it and persists it.
     */
    private boolean isShowBalance;
    private ImageView iv_activity_bacgroud;
    private ImageView iv_activity;
    /**
     * Filled by showIv_activity; the banner click passes info.Url to DetailActivity.
     */
    OtherApi.ActivityDetailInfo info = null;
    String img = null;
    String imgBack = null;
    ResetReceiver restReceiver = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view is assigned before the init calls because each of them looks up its widgets from
        // it.
        view = inflater.inflate(R.layout.fragment_index_main, null);
        initHead();
        initTopView();
        initTenant();
        initOwner();
        initAccountBook();
        // Must come after all the init calls: its success path reaches loadData, which uses
        // swipe_refresh, the adapters and the held tiles.
        getExpireRemind();
        return view;
    }

    @Override
    public void initHead() {
        // The base header is set up first; the left text is hidden so the left area shows only the
        // search icon, and both header controls share onClickListener.
        super.initHead();
        tv_head_left.setVisibility(View.GONE);
        iv_head_left.setImageResource(R.drawable.icon_index_search);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
        tv_head_middle.setText(R.string.head_title_index);
        setRightIcon();
    }

    private void setRightIcon() {
        // Reads the persisted flag each time, so after the toggle saves the new value the icon
        // matches it.
        isShowBalance = Config.isShowBalance();
        Drawable balance = isShowBalance ? CommonUtils.getDrawable(R.drawable.ic_show_balance)
                : CommonUtils.getDrawable(R.drawable.ic_hide_balance);
        // setCompoundDrawables draws nothing for a drawable without bounds, so they are set from
        // its minimum size first.
        balance.setBounds(0, 0, balance.getMinimumWidth(), balance.getMinimumHeight());
        btn_head_right.setCompoundDrawables(balance, null, null, null);
        // Text is cleared so the button shows only the icon.
        btn_head_right.setText("");
    }

    /**
     * Writes either the real figures or asterisks into the account texts, the tenant hint and four
     * tiles. For example, with the figures shown, tenantCount 0 gives "暂无到期租客" and 3 gives "3 人";
     * with them hidden, both give "***". Only items in the tenant and owner lists change here, so
     * only those two adapters are notified. If the toggle is pressed before loadData finishes, the
     * counts are still 0.
     */
    private void showOrHideBalance() {
        // the account book is only loaded with the "AccountBook" view authority
        if (abook != null) {
            // abook stays null without the account-book view authority or before the first load,
            // in which case these texts keep their previous content.
            tvAbookIncome.setText(isShowBalance ? AppUtils.doble2StrByFlot(abook.getIncome()) : "******");
            tvAbookExpend.setText(isShowBalance ? AppUtils.doble2StrByFlot(abook.getExpend()) : "******");
            tvAbookTotal.setText(isShowBalance ? AppUtils.doble2StrByFlot(abook.getTotal()) : "******");
        }
        tvIndexTenantsHint.setText(isShowBalance ? tenantNum + " 人" : "***");
        ownerItem.description = isShowBalance ? ownerNum + " 人" : "***";
        expireTenantItem.description = isShowBalance ? (tenantCount == 0 ? "暂无到期租客" : tenantCount + " 人")
                : "***";
        expireOwnerItem.description = isShowBalance ? (ownerCount == 0 ? "暂无到期业主" : ownerCount + " 人") : "***";
        idleItem.description = isShowBalance ? idleRoomNum + " 间" : "***";
        tenantAdapter.notifyDataSetChanged();
        ownerAdapter.notifyDataSetChanged();
    }

    /**
     * Binds the top widgets, routes their clicks to onClickListener and fixes the month range for
     * the account totals.
     */
    private void initTopView() {
        rlUncollectBill = view.findViewById(R.id.rl_uncollect_bill);
        ivUncollectNew = view.findViewById(R.id.iv_uncollect_new);
        tvAbookIncome = view.findViewById(R.id.tv_abook_income);
        tvAbookExpend = view.findViewById(R.id.tv_abook_expend);
        tvAbookTotal = view.findViewById(R.id.tv_abook_total);
        llIndexTenants = view.findViewById(R.id.ll_index_tenants);
        tvIndexTenantsHint = view.findViewById(R.id.tv_index_tenants_hint);
        swipe_refresh = view.findViewById(R.id.swipe_refresh);
        iv_activity = view.findViewById(R.id.iv_activity);
        iv_activity_bacgroud = view.findViewById(R.id.iv_activity_bacgroud);
        rlUncollectBill.setOnClickListener(onClickListener);
        llIndexTenants.setOnClickListener(onClickListener);
        iv_activity.setOnClickListener(onClickListener);

        curYear = CalendarUtils.getCurYear();
        curMonth = CalendarUtils.getCurMonth();
        // Both dates are built as unpadded year-month-day text and normalised by
        // CalendarUtils.formatStr; the start uses day 1 and the end uses the day number returned
        // by CalendarUtils.getDayOfMonth(0).
        startDate = CalendarUtils.formatStr(curYear + "-" + curMonth + "-1");
        endDate = CalendarUtils.formatStr(curYear + "-" + curMonth + "-"
                + CalendarUtils.getDayOfMonth(0));
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // Pulling only starts a sync; the counts are reloaded when a listed broadcast reaches
        // ResetReceiver, and only loadData's UI callback turns the spinner off.
        swipe_refresh.setOnRefreshListener(() -> SynchroDataUtil.SynchroData());
    }

    /**
     * getTenants must run first, because the adapter is built from the list it creates; four tiles
     * in two columns make two rows.
     */
    private void initTenant() {
        getTenants();
        rv_tenant = view.findViewById(R.id.rv_tenant);
        rv_tenant.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        tenantAdapter = new IndexItemLeftAdapter(getActivity(), tenants);
        rv_tenant.setAdapter(tenantAdapter);
        tenantAdapter.setOnItemClickListener((view, holder, position) -> {
            // -1 is RecyclerView's NO_POSITION and is skipped so tenants.get is never called with
            // it.
            if (position == -1) {
                return;
            }
            // The tile's drawable id selects its destination, so two tiles sharing an icon would
            // open the same screen.
            actionActivity(tenants.get(position).ImageId);
        });
    }

    /**
     * Insertion order is the grid order; expireTenantItem and idleItem are kept in fields so
     * loadData's results and the red mark can update them.
     */
    private void getTenants() {
        tenants = new ArrayList<>();
        expireTenantItem = new IndexItem(R.drawable.icon_index_expire_tenant, "到期租客", "暂无到期");
        idleItem = new IndexItem(R.drawable.icon_index_idle_room, "闲置房号",
                "暂无闲置房号");
        IndexItem meterHouse = new IndexItem(R.drawable.icon_index_meter_reading, "水电物业",
                "抄表算水电、批量改价");
        IndexItem groupSend = new IndexItem(R.drawable.icon_index_group_send, "通知群发", "");
        tenants.add(expireTenantItem);
        tenants.add(idleItem);
        tenants.add(meterHouse);
        tenants.add(groupSend);
    }

    /**
     * Same wiring as initTenant, with three columns for the three owner tiles.
     */
    private void initOwner() {
        getOwners();
        rv_owner = view.findViewById(R.id.rv_owner);
        rv_owner.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        ownerAdapter = new IndexItemMidAdapter(getActivity(), owners, 96);
        rv_owner.setAdapter(ownerAdapter);
        ownerAdapter.setOnItemClickListener((view, holder, position) -> {
            if (position == -1) {
                return;
            }
            actionActivity(owners.get(position).ImageId);
        });
    }

    /**
     * unPayItem, ownerItem and expireOwnerItem are kept in fields for the red mark and the counts;
     * ownerItem shows "0人" until the first load.
     */
    private void getOwners() {
        owners = new ArrayList<>();
        unPayItem = new IndexItem(R.drawable.icon_index_unpay_bill, "未付账单", "");
        ownerItem = new IndexItem(R.drawable.icon_index_owner, "业主", "0人");
        expireOwnerItem = new IndexItem(R.drawable.icon_index_expire_owner, "到期业主", "暂无到期");
        owners.add(unPayItem);
        owners.add(ownerItem);
        owners.add(expireOwnerItem);
    }

    /**
     * Same wiring again for the ten shortcut tiles in three columns.
     */
    private void initAccountBook() {
        getAccountBooks();
        rv_account_books = view.findViewById(R.id.rv_account_books);
        rv_account_books.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        accountBookAdapter = new IndexItemMidAdapter(getActivity(), accountBooks, 80);
        rv_account_books.setAdapter(accountBookAdapter);
        accountBookAdapter.setOnItemClickListener((view, holder, position) -> {
            if (position == -1) {
                return;
            }
            actionActivity(accountBooks.get(position).ImageId);
        });
    }

    /**
     * rent is added first, which getForRentView relies on; incomeItem and expendItem are kept in
     * fields so ResetReceiver can set their red marks.
     */
    private void getAccountBooks() {
        accountBooks = new ArrayList<>();
        IndexItem rent = new IndexItem(R.drawable.icon_index_rent, "招租", "");
        IndexItem accountWaste = new IndexItem(R.drawable.icon_index_account_book_waste, "收支流水", "");
        IndexItem accountReport = new IndexItem(R.drawable.icon_index_account_report, "统计报表", "");
        IndexItem autoAccount = new IndexItem(R.drawable.icon_index_toaccount, "到账账单", "");
        incomeItem = new IndexItem(R.drawable.icon_index_abook_income, "应收账", "");
        expendItem = new IndexItem(R.drawable.icon_index_abook_expend, "应付账", "");
        IndexItem remind = new IndexItem(R.drawable.icon_index_remind, "备忘提醒", "");
        IndexItem idleReport = new IndexItem(R.drawable.icon_index_idle_room_report, "闲置报表", "");
        IndexItem totalMeterReport = new IndexItem(R.drawable.icon_index_main_meter_report, "水电汇总表", "");
        IndexItem smartDevice = new IndexItem(R.drawable.icon_index_main_smart_device, "智能设备", "");
        accountBooks.add(rent);
        accountBooks.add(accountWaste);
        accountBooks.add(accountReport);
        accountBooks.add(autoAccount);
        accountBooks.add(incomeItem);
        accountBooks.add(expendItem);
        accountBooks.add(remind);
        accountBooks.add(idleReport);
        accountBooks.add(totalMeterReport);
        accountBooks.add(smartDevice);
    }

    /**
     * Fetches the expiry settings on a worker thread, then handles the result on the UI thread;
     * the check on getActivity stops the callback once the fragment is detached.
     */
    private void getExpireRemind() {
        new Thread(() -> {
            final AppApi.AppApiResponse resp = RemindApi.getExpireRemind();
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(() -> {
                // With no response or no content, the counts still load, using whatever settings
                // Config already holds.
                if (resp != null && resp.content != null) {
                    ExpireSetList s = ExpireSetList.objectFromData(resp.content.toString());
                    List<ExpireSet> expireSetList = s.getList();
                    if (resp.resultCode.equals("SUCCESS")) {
                        // Each ExpireSet is stored under exactly one key by its tenant flag; when
                        // several share a flag, the last one in the list wins.
                        for (ExpireSet e : expireSetList) {
                            if (e.getIsTenant()) {
                                Config.setBeanInfo("TenantsExpire", e);
                            }
                            if (!e.getIsTenant()) {
                                Config.setBeanInfo("OwnerExpire", e);
                            }
                        }
                        loadData();
                    } else {
                        // On a non-success result loadData is not called here, so the counts stay
                        // as they were until a listed broadcast triggers a reload.
                        handleError(resp);
                    }
                } else {
                    loadData();
                }
            });
        }).start();
    }

    /**
     * Shows the spinner, then queries the DAOs on a worker thread using the stored expiry
     * settings, and finally redraws on the UI thread. The fields are assigned before
     * runOnUiThread, so showOrHideBalance sees the new values.
     */
    private void loadData() {
        swipe_refresh.setRefreshing(true);
        new Thread(() -> {
            ExpireSet tenantES = (ExpireSet) Config.getBeanInfo("TenantsExpire");
            ExpireSet ownerES = (ExpireSet) Config.getBeanInfo("OwnerExpire");
            tenantNum = CustomerDao.getCustomerCount();
            ownerNum = OwnerDao.getOwnerCount();
            idleRoomNum = RoomDao.getNoCustomerRoomNumberCount();
            tenantCount = CustomerDao.getLeaseTenantCount(tenantES);
            ownerCount = OwnerDao.getLeaseOwnerCount(ownerES);
            // Without the "AccountBook" view authority abook keeps its previous value, which is
            // null until some load had that authority.
            if (AuthorityUtil.haveAuthority("AccountBook", "V")) {
                abook = AbookDao.getWaterMoney(startDate, endDate);
            }
            // The UI update is dropped when the fragment is no longer attached; the fields still
            // hold the new values.
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    swipe_refresh.setRefreshing(false);
                    showOrHideBalance();
                    // 下拉刷新关闭刷新动画
                    if (swipe_refresh.isRefreshing()) {
                        swipe_refresh.setRefreshing(false);
                    }
                });
            }
        }).start();
    }

    /**
     * One listener for the header and the top widgets, switching on the view id; only the cases
     * that set intent start a screen.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.ll_head_left:
                    intent = new Intent(getActivity(), SearchActivity.class);
                    break;
                case R.id.btn_head_right:
                    // The toggle saves the new flag before setRightIcon, which reads it back from
                    // Config, then redraws the figures; it opens no screen.
                    isShowBalance = !isShowBalance;
                    Config.showBalance(isShowBalance);
                    setRightIcon();
                    showOrHideBalance();
                    break;
                case R.id.rl_uncollect_bill:
                    // The red mark is cleared and the viewing time stored before the bill screen
                    // opens.
                    RedMark.setUnCollectBill(false);
                    RedMark.setUnCollectBillDate(CalendarUtils.getCurrentTime());
                    intent = new Intent(getActivity(), BillUnCollectActivity.class);
                    OperationLogApi.AddLog("查看未收账单", null);
                    break;
                case R.id.ll_index_tenants:
                    intent = new Intent(getActivity(), IndexTenantListActivity.class);
                    OperationLogApi.AddLog("首页-查看租客", null);
                    break;
                case R.id.iv_activity:
                    // info is assigned at the start of showIv_activity, before its early returns,
                    // so it is non-null once that method has run; before that, a click does
                    // nothing.
                    if (info != null) {
                        intent = new Intent(getContext(), DetailActivity.class);
                        intent.putExtra("id", info.Url);
                        intent.putExtra("isShare", false);
                    }
                    break;
            }
            if (intent != null) {
                startActivity(intent);
            }
        }
    };

    /**
     * Maps a tile's drawable id to the screen it opens and logs the visit. Tiles with red marks
     * clear the mark and store a timestamp first; the two lease-expiry tiles store
     * CalendarUtils.getCurrentDate while the bill and account tiles store getCurrentTime.
     */
    private void actionActivity(int imageId) {
        Intent intent = null;
        switch (imageId) {
            case R.drawable.icon_index_rent:
                intent = new Intent(getActivity(), ForRentsActivity.class);
                OperationLogApi.AddLog("查看招租列表", null);
                break;
            case R.drawable.icon_index_unpay_bill:
                RedMark.setUnPayBill(false);
                RedMark.setUnPayBillDate(CalendarUtils.getCurrentTime());
                intent = new Intent(getActivity(), UncollectedOwnerBillActivity.class);
                OperationLogApi.AddLog("查看未付账单", null);
                break;
            case R.drawable.icon_index_account_book_waste:
                intent = new Intent(getActivity(), AbookWaterActivity.class);
                OperationLogApi.AddLog("查看收支流水", null);
                break;
            case R.drawable.icon_index_account_report:
                intent = new Intent(getActivity(), AbookTotalActivity.class);
                OperationLogApi.AddLog("查看收支流水", null);
                break;
            case R.drawable.icon_index_owner:
                intent = new Intent(getActivity(), OwnerListActivity.class);
                OperationLogApi.AddLog("首页-查看业主", null);
                break;
            case R.drawable.icon_index_abook_income:
                RedMark.setAccountIn(false);
                RedMark.setAccountInDate(CalendarUtils.getCurrentTime());
                intent = new Intent();
                // Receivable and payable open the same list screen and are told apart only by the
                // "type" extra.
                intent.putExtra("type", AccountBook.ABOOK_RECEIVABLE);
                intent.setClass(getActivity(), AbookListActivity.class);
                OperationLogApi.AddLog("查看应收帐", null);
                break;
            case R.drawable.icon_index_abook_expend:
                RedMark.setAccountOut(false);
                RedMark.setAccountOutDate(CalendarUtils.getCurrentTime());
                intent = new Intent();
                intent.putExtra("type", AccountBook.ABOOK_HANDLE);
                intent.setClass(getActivity(), AbookListActivity.class);
                OperationLogApi.AddLog("查看应付帐", null);
                break;
            case R.drawable.icon_index_toaccount:
                intent = new Intent(getActivity(), BillToAccountActivity.class);
                OperationLogApi.AddLog("查看到账账单", null);
                break;
            case R.drawable.icon_index_expire_tenant:
                intent = new Intent(getActivity(), LeaseExpireActivity.class);
                RedMark.setExpireTenants(false);
                RedMark.setLeaseExpireTenantDate(CalendarUtils.getCurrentDate());
                OperationLogApi.AddLog("查看租约到期", null);
                break;
            case R.drawable.icon_index_expire_owner:
                intent = new Intent(getActivity(), LeaseExpireActivity.class);
                // Both expiry tiles open LeaseExpireActivity; only the owner tile passes
                // isTenants=false.
                intent.putExtra("isTenants", false);
                RedMark.setExpireOwner(false);
                RedMark.setLeaseExpireOwnerDate(CalendarUtils.getCurrentDate());
                OperationLogApi.AddLog("查看租约到期", null);
                break;
            case R.drawable.icon_index_remind:
                intent = new Intent(getActivity(), RemindListActivity.class);
                OperationLogApi.AddLog("查看备忘录", null);
                break;
            case R.drawable.icon_index_idle_room:
                intent = new Intent(getActivity(), RoomUnusedActivity.class);
                OperationLogApi.AddLog("查看闲置房号", null);
                break;
            case R.drawable.icon_index_meter_reading:
                intent = new Intent(getActivity(), MeterReadingMainActivity.class);
                OperationLogApi.AddLog("查看集中抄表", null);
                break;
            case R.drawable.icon_index_idle_room_report:
                intent = new Intent(getActivity(), IdleReportActivity.class);
                OperationLogApi.AddLog("查看闲置房号报表", null);
                break;
            case R.drawable.icon_index_group_send:
                intent = new Intent(getActivity(), NoticeMainActivity.class);
                OperationLogApi.AddLog("查看通知群发", null);
                break;
            case R.drawable.icon_index_main_meter_report:
                intent = new Intent(getActivity(), MeterReadingReportActivity.class);
                break;
            case R.drawable.icon_index_main_smart_device:
                intent = new Intent(getActivity(), IndexActivity.class);
                break;
        }

        // Every drawable id used in getTenants, getOwners and getAccountBooks has a case above, so
        // each tile reaches this call with an intent set.
        startActivity(intent);
    }

    /**
     * One tile: ImageId is both the icon and the action key for actionActivity, description holds
     * the count text set by showOrHideBalance, and isShowNew is set from RedMark in ResetReceiver.
     */
    public class IndexItem {
        public int ImageId;
        public String title;
        public String description;
        public boolean isShowNew;

        public IndexItem(int ImageId, String title, String description) {
            this.ImageId = ImageId;
            this.title = title;
            this.description = description;
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden mark takes no space.
     */
    private void showNewIcon(ImageView iv, boolean show) {
        if (show) {
            iv.setVisibility(View.VISIBLE);
        } else {
            iv.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the promotion banner from activity slot 1 in Config. It needs a non-empty Id, both
     * images downloaded, and CalendarUtils.compare to return 1 for EndDate against the current
     * time. When a check fails it returns without hiding anything, so the banner views keep their
     * current visibility.
     */
    public void showIv_activity() {
        img = PictureUtils.getPicFileDirectoryPath(getActivity()) + "/activity1.png";
        imgBack = PictureUtils.getPicFileDirectoryPath(getActivity()) + "/activity1back.png";
        info = Config.getActivity(1);
        if (StringUtils.isEmpty(info.Id) || !info.download || !info.download_back) {
            return;
        }
        String curDate = CalendarUtils.getCurrentTime();
        // This local endDate hides the month-end field; the field used by loadData is unchanged.
        String endDate = info.EndDate;
        if (StringUtils.isEmpty(endDate) || CalendarUtils.compare(endDate, curDate, "yyyy-MM-dd HH:mm:ss") != 1) {
            return;
        }
        // The two images are read from the fixed file names built above in the picture directory.
        Bitmap bitmapBacgoud = BitmapFactory.decodeFile(imgBack);
        iv_activity_bacgroud.setImageBitmap(bitmapBacgoud);
        Bitmap bitmap = BitmapFactory.decodeFile(img);
        iv_activity.setImageBitmap(bitmap);
        iv_activity_bacgroud.setVisibility(View.VISIBLE);
        iv_activity.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the first child of the shortcut grid, which is the rent tile once the grid is laid
     * out; ViewGroup.getChildAt returns null before any child exists.
     */
    public View getForRentView() {
        return rv_account_books.getChildAt(0);
    }

    /**
     * The receiver is registered only after onCreateView, so its handlers find the tiles and
     * adapters already set.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registeResetListReceiver();
    }

    /**
     * Unregisters only a receiver that was registered, which keeps this safe if onActivityCreated
     * never ran.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 取消注册
        if (restReceiver != null) {
            super.unregisterReceiver(restReceiver);
        }
    }
    /**
     * Actions with a case in ResetReceiver get targeted handling; every other action listed here
     * falls to the default branch and reloads all counts and totals. The last entry is an action
     * given as literal text rather than a constant.
     */
    private void registeResetListReceiver() {
        restReceiver = new ResetReceiver();
        super.registerReceiver(
                restReceiver,
                new String[]{
                    Constants.AbookCreditAdd,
                    Constants.AbookCreditDelete,
                    Constants.AbookCreditUpdate,
                    Constants.SYNCHRODATA,
                    Constants.SYN_REFRESH,
                    Constants.ABookInMark,
                    Constants.ABookOutMark,
                    Constants.UnCollectBillMark,
                    Constants.UnPayBillMark,
                    Constants.LeaseExpireTenantMark,
                    Constants.LeaseExpireOwnerMark,
                    Constants.HouseAdd,
                    Constants.HouseDelete,
                    Constants.RoomAdd,
                    Constants.RoomDelete,
                    Constants.CustomerAdd,
                    Constants.CustomerUpdate,
                    Constants.CustomerDelete,
                    Constants.CustomerRelet,
                    Constants.OwnerAdd,
                    Constants.OwnerUpdate,
                    Constants.OwnerDelete,
                    Constants.OwnerRelet,
                    Constants.AbookCreditAdd,
                    Constants.AbookCreditUpdate,
                    Constants.AbookCreditDelete,
                    Constants.BillToAccount,
                    Constants.OwnerBillPay,
                    Constants.ActivityImageLoadSuccess,
                    Constants.ExpireGroupChange,
                    "brivario.project.rentalhouse.app.common.Constants.PayComplete"
                }
        );
    }
    /**
     * Dispatches on the broadcast action: red-mark actions read the flag back from RedMark and
     * notify only the adapter that owns the tile, while the others reload data or show the banner.
     */
    private class ResetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case Constants.UnCollectBillMark:
                    // The uncollected-bill mark is a plain image in the top area, not a tile, so
                    // it is toggled directly.
                    showNewIcon(ivUncollectNew, RedMark.getUnCollectBill());
                    break;
                case Constants.LeaseExpireTenantMark:
                    expireTenantItem.isShowNew = RedMark.getExpireTenants();
                    tenantAdapter.notifyDataSetChanged();
                    break;
                case Constants.LeaseExpireOwnerMark:
                    expireOwnerItem.isShowNew = RedMark.getExpireOwner();
                    ownerAdapter.notifyDataSetChanged();
                    break;
                case Constants.UnPayBillMark:
                    unPayItem.isShowNew = RedMark.getUnPayBill();
                    ownerAdapter.notifyDataSetChanged();
                    break;
                case Constants.ABookInMark:
                    incomeItem.isShowNew = RedMark.getAccountIn();
                    accountBookAdapter.notifyDataSetChanged();
                    break;
                case Constants.ABookOutMark:
                    expendItem.isShowNew = RedMark.getAccountOut();
                    accountBookAdapter.notifyDataSetChanged();
                    break;
                case Constants.SYNCHRODATA:
                    // commit writes the preference synchronously before the reload starts.
                    String updateTime = CalendarUtils.getCurrentTimeMDHM();
                    SharedPreferences sharedPreferences = Config.getSharedPreferences();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(LastUpdatedText_key, updateTime);
                    editor.commit();
                    loadData();
                    break;
                case Constants.ActivityImageLoadSuccess:
                    // Fired once the banner images are downloaded, which lets the download checks
                    // in showIv_activity pass.
                    showIv_activity();
                    break;
                default:
                    // Any other registered action, such as house, room, customer or owner changes,
                    // reloads counts and account totals.
                    loadData();
                    break;

            }
        }
    }
}
