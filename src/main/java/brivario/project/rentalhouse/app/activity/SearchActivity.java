/*
 * Runs a keyword search across houses, rooms, tenants, housemates, former tenants, bills, owners,
 * former owners and owner bills, then shows the matches grouped under headers and opens a matching
 * detail screen on tap. Each search clears the list, reads the search box text and queries
 * SearchDao on a background thread. The results are then rebuilt into group headers on the UI
 * thread. The searchType extra, read once in onCreate, sets the hint, which categories are queried
 * and whether search history is shown and saved. A broadcast receiver repeats the current search
 * whenever listed data-change events arrive.
 */
package brivario.project.rentalhouse.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.house.BillDetailActivity;
import brivario.project.rentalhouse.app.activity.house.BillDetailHistoryActivity;
import brivario.project.rentalhouse.app.activity.house.BillListActivity;
import brivario.project.rentalhouse.app.activity.house.BillListHistoryActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomListActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.CustomerListActivity;
import brivario.project.rentalhouse.app.activity.quick.owner.OwnerBillDetailActivity;
import brivario.project.rentalhouse.app.activity.quick.owner.OwnerBillListActivity;
import brivario.project.rentalhouse.app.adapter.SearchAdapter;
import brivario.project.rentalhouse.app.dao.SearchDao;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.CustomerHistory;
import brivario.project.rentalhouse.app.entity.EntityBase;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Identity;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.entity.OwnerBill;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.widgets.SearchView;
import brivario.project.rentalhouse.app.widgets.popupWindow.SearchHisView;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.activity_search)
public class SearchActivity extends BaseFragmentActivity {
    @ViewInject(R.id.sh_search)
    SearchView sh_search;
    @ViewInject(R.id.rv_search)
    RecyclerView rv_search;
    @ViewInject(R.id.ll_head)
    LinearLayout ll_head;
    @ViewInject(R.id.searchHisView)
    SearchHisView searchHisView;
    /**
     * Footer shown by the adapter when there are no results; searchData hides it for an empty
     * keyword and shows it only after a finished search with no groups.
     */
    TextView tv_empty;
    SearchAdapter searchAdapter;
    /**
     * Backing list handed to SearchAdapter; it holds GroupInfo headers whose sub-items are the
     * result lists, and searchData clears it on every call.
     */
    List<MultiItemEntity> searches;
    private Context context = this;
    String keyword = "";
    /**
     * Incremented on the UI thread for each search; a finished background search compares its
     * captured value against this so only the newest search fills the list.
     */
    private int searchSeq;
    /**
     * Serialises background searches so two threads never run the load methods and overwrite the
     * result fields at the same time.
     */
    private final Object searchLock = new Object();
    /**
     * Left null until loadHousemates runs; groupList skips null lists, so this category simply
     * produces no group when it is not queried.
     */
    List<EntityBase> houseMates;
    /**
     * Fixed for the activity's lifetime: 0 is the general search (with history), 4 the tenant
     * search, 6 the owner search and 10 the former-owner search; other values fall into the
     * general branches.
     */
    private int searchType;
    /**
     * Position i indexes searches; taps on GroupInfo headers are ignored, and the keyword is
     * recorded in history only for the general search before the entity type picks the screen to
     * open.
     */
    BaseQuickAdapter.OnItemClickListener onItemClickListener = (adapter, view, i) -> {
        MultiItemEntity entity = searches.get(i);
        if (entity instanceof GroupInfo) {
            return;
        }
        if (searchType == 0) {
            searchHisView.saveHistory(keyword);
        }
        if (entity instanceof House) {
            actionHouse(entity);
        } else if (entity instanceof Room) {
            actionRoom(entity);
        } else if (entity instanceof Customer) {
            actionCustomer(entity);
        } else if (entity instanceof Identity) {
            actionHouseMate(entity);
        } else if (entity instanceof Bill) {
            actionBill(entity);
        } else if (entity instanceof Owner) {
            actionOwner(entity);
        } else if (entity instanceof CustomerHistory) {
            actionHisCustomer(((CustomerHistory) entity).getId());
        } else if (entity instanceof OwnerBill) {
            actionOwnerBill(entity);
        }
    };

    /**
     * Result fields are replaced by the load methods; categories that a searchType never loads
     * keep these initial empty lists, which groupList skips.
     */
    List<EntityBase> houses = new ArrayList<>();
    List<EntityBase> rooms = new ArrayList<>();
    List<EntityBase> customers = new ArrayList<>();
    List<EntityBase> hisCustomers = new ArrayList<>();
    List<EntityBase> bills = new ArrayList<>();
    List<EntityBase> owners = new ArrayList<>();
    List<EntityBase> hOwners = new ArrayList<>();
    List<EntityBase> ownerBills = new ArrayList<>();


    /**
     * Injection must run before initView, because initView uses the injected views. initAdapter
     * must precede showHistory and any search, because searchData uses searches and tv_empty.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        searchType = getIntent().getIntExtra("searchType", 0);
        initView();
        initAdapter();
        showHistory();
        registerResetListReceiver();
    }


    private void initView() {
        switch (searchType) {
            default: {
                sh_search.setHint(getString(R.string.text_main_serach_hint));
                break;
            }
            case 4: {
                sh_search.setHint("房产/房号/租客/手机号/备注");
                break;
            }
            case 6://业主搜索
            // Types 6 and 10 share the owner-oriented hint; any other value gets the general hint.
            case 10:
                sh_search.setHint("房产/房号/业主/手机号/备注");
                break;
        }

        sh_search.setText(null);
        sh_search.et_requestFocus();
        // Both typing in the search box and picking a history entry end in doSearch, so the two
        // paths behave identically.
        sh_search.addSearchListener(s -> doSearch());
        rv_search.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        searchHisView.addViewClickListener(s -> {
            sh_search.setText(s);
            doSearch();
        });
    }

    /**
     * searchData runs first because it refreshes keyword from the box; the history panel then
     * reappears only when that keyword is empty.
     */
    private void doSearch() {
        searchData();
        if (keyword.length() == 0) {
            showHistory();
        } else {
            hideHistory();
        }
    }

    private void initAdapter() {
        searches = new ArrayList<>();
        searchAdapter = new SearchAdapter(context, searches);
        rv_search.setAdapter(searchAdapter);
        tv_empty = new TextView(context);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = Tools.dip2px(context, 40);
        tv_empty.setLayoutParams(lp);
        tv_empty.setGravity(Gravity.CENTER);
        tv_empty.setText("未搜索到相关内容");
        searchAdapter.setEmptyView(tv_empty);
        searchAdapter.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Each action method below reads the id or object that its target screen expects from the
     * tapped entity and starts that screen; none of them finish this activity.
     */
    private void actionHouse(MultiItemEntity entity) {
        Intent intent = new Intent(this, RoomListActivity.class);
        intent.putExtra("house", (House) entity);
        startActivity(intent);
    }

    private void actionRoom(MultiItemEntity entity) {
        Intent intent = new Intent(this, CustomerListActivity.class);
        intent.putExtra("roomId", ((Room) entity).getId());
        startActivity(intent);
    }

    private void actionCustomer(MultiItemEntity entity) {
        Intent intent = new Intent(this, BillListActivity.class);
        intent.putExtra("customerId", ((Customer) entity).getId());
        startActivity(intent);
    }

    /**
     * A housemate entry leads to the bill screen of the customer it belongs to, choosing the
     * history screen when isHis is true.
     */
    private void actionHouseMate(MultiItemEntity entity) {
        Identity identity = (Identity) entity;
        if (identity.isHis()) {
            actionHisCustomer(identity.customer.getId());
        } else {//在住
            Intent intent = new Intent(this, BillListActivity.class);
            intent.putExtra("customerId", identity.customer.getId());
            startActivity(intent);
        }
    }

    private void actionHisCustomer(String customerId) {
        Intent intent = new Intent(this, BillListHistoryActivity.class);
        intent.putExtra("customerId", customerId);
        startActivity(intent);
    }

    /**
     * An empty lease time marks a bill of a current tenant, opened with its house, room and
     * customer objects. Otherwise a CustomerHistory is filled from the bill's customer so that the
     * history detail screen gets the same display fields.
     */
    private void actionBill(MultiItemEntity entity) {
        Bill bill = (Bill) entity;
        Intent intent;
        if (TextUtils.isEmpty(bill.customer.getLeaseTime())) {
            intent = new Intent(this, BillDetailActivity.class);
            intent.putExtra("house", bill.customer.room.house);
            intent.putExtra("room", bill.customer.room);
            intent.putExtra("customer", bill.customer);
            intent.putExtra("billId", bill.getId());
        } else {
            CustomerHistory customerHistory = new CustomerHistory();
            customerHistory.setHouseName(bill.customer.room.house.getHouseName());
            customerHistory.setRoomName(bill.customer.room.getRoomName());
            customerHistory.setCustomerName(bill.customer.getName());
            customerHistory.setLeaseTime(bill.customer.getLeaseTime());
            customerHistory.setPhone(bill.customer.getPhone());
            intent = new Intent(this, BillDetailHistoryActivity.class);
            intent.putExtra("customerHistory", customerHistory);
            intent.putExtra("billId", bill.getId());
        }
        startActivity(intent);
    }

    private void actionOwner(MultiItemEntity entity) {
        Owner owner = (Owner) entity;
        Intent intent = new Intent(this, OwnerBillListActivity.class);
        intent.putExtra("ownerId", owner.getOwnerId());
        intent.putExtra("from", owner.getStatus());
        startActivity(intent);
    }

    private void actionOwnerBill(MultiItemEntity entity) {
        OwnerBill ob = (OwnerBill) entity;
        Intent intent = new Intent(this, OwnerBillDetailActivity.class);
        intent.putExtra("billId", ob.getOwnerBillId());
        intent.putExtra("from", ob.owner.getStatus());
        startActivity(intent);
    }

    /**
     * An empty keyword returns early without a thread or progress dialog, leaving the list empty
     * and the footer hidden. seq is still incremented, so any search still running is treated as
     * stale.
     */
    private void searchData() {
        searches.clear();
        keyword = sh_search.getText();
        final int seq = ++searchSeq;
        if (TextUtils.isEmpty(keyword)) {
            searchAdapter.expandAll();
            tv_empty.setVisibility(View.GONE);
            return;
        }
        showProcessDialog(null);
        new Thread(() -> {
            // The switch decides which SearchDao queries run for this searchType; the general
            // branch queries all nine categories.
            synchronized (searchLock) {
            switch (searchType) {
                default:
                    loadHouses();
                    loadRooms();
                    loadCustomers();
                    loadHousemates();
                    loadHCustomers();
                    loadBills();
                    loadOwners();
                    loadHOwners();
                    loadOwnerBills();
                    break;
                case 10://业主历史搜索
                    loadHOwners();
                    break;
                case 6://业主搜索
                    loadOwners();
                    break;
                case 4://租客查询
                    loadCustomers();
                    loadHousemates();
                    break;
            }
            runOnUiThread(() -> {
                // A stale result is dropped. If the box is now empty, no newer search will close
                // the dialog this search opened, so it is closed here. Otherwise the newer search
                // closes it.
                if (seq != searchSeq) {
                    if (TextUtils.isEmpty(keyword)) {
                        closeProcessDialog();
                    }
                    return;
                }
                // Group order here fixes the order of sections on screen; empty or null categories
                // add no header.
                groupList("找到房产", houses);
                groupList("找到房号", rooms);
                groupList("找到租客", customers);
                groupList("找到同住人", houseMates);
                groupList("找到历史租客", hisCustomers);
                groupList("找到账单", bills);
                groupList("找到业主", owners);
                groupList("找到历史业主", hOwners);
                groupList("找到业主账单", ownerBills);
                closeProcessDialog();
                // expandAll runs after the headers are added so every group shows its sub-items
                // without a tap.
                tv_empty.setVisibility(searches.size() > 0 ? View.GONE : View.VISIBLE);
                searchAdapter.expandAll();
            });
            }
        }).start();
    }

    /**
     * Each load method runs on the background thread and reads keyword, replacing one result field
     * with the DAO's list.
     */
    private void loadHouses() {
        houses = SearchDao.searchHouse(keyword);
    }

    private void loadRooms() {
        rooms = SearchDao.searchRoom(keyword);
    }

    private void loadCustomers() {
        customers = SearchDao.searchCustomerIndex(keyword);
    }

    private void loadHousemates() {
        houseMates = SearchDao.searchHouseMates(keyword);
    }

    private void loadHCustomers() {
        hisCustomers = SearchDao.searchHisCustomer(keyword);
    }

    private void loadBills() {
        bills = SearchDao.searchBill(keyword);
    }

    private void loadOwners() {
        owners = SearchDao.searchOwner(keyword);
    }

    private void loadHOwners() {
        hOwners = SearchDao.searchHisOwner(keyword);
    }

    private void loadOwnerBills() {
        ownerBills = SearchDao.searchOwnerBills(keyword);
    }

    /**
     * Adds one header only when the list has items, attaching the list itself as the header's
     * sub-items. For example, two matching rooms give one header with two children, while an empty
     * list adds nothing.
     */
    private void groupList(String title, List<EntityBase> entityList) {
        if (entityList != null && entityList.size() > 0) {
            GroupInfo houseinfo = new GroupInfo(title, "");
            searches.add(houseinfo);
            houseinfo.setSubItems(entityList);
        }
    }

    @Event(R.id.tv_search_cancel)
    private void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_search_cancel) {
            finish();
        }
    }

    private void showHistory() {
        // History is shown only for the general search (searchType 0) and only when at least one
        // saved entry exists.
        if (searchHisView.historyList.size() == 0 || searchType != 0) {
            searchHisView.setVisibility(View.GONE);
        } else {
            searchHisView.setVisibility(View.VISIBLE);
        }
    }

    private void hideHistory() {
        searchHisView.setVisibility(View.GONE);
    }

    /**
     * Kept in a field so onDestroy can unregister the same instance that registerResetListReceiver
     * registered.
     */
    RefreshReceiver refreshReceiver = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshReceiver != null) {
            super.unregisterReceiver(refreshReceiver);
        }
    }

    private void registerResetListReceiver() {
        refreshReceiver = new RefreshReceiver();
        // Any of these house, room, customer, bill or owner change events re-runs the current
        // search so displayed results stay in step with the data.
        super.registerReceiver(refreshReceiver,
                Constants.HouseUpdate,
                Constants.HouseDelete,
                Constants.RoomAdd,
                Constants.RoomUpdate,
                Constants.RoomDelete,
                Constants.CustomerAdd,
                Constants.CustomerUpdate,
                Constants.CustomerDelete,
                Constants.CustomerRelet,
                Constants.CustomerChangeHouse,
                Constants.BillAdd,
                Constants.BillUpdate,
                Constants.BillPrint,
                Constants.BillDelete,
                Constants.BillSent,
                Constants.OwnerDelete,
                Constants.OwnerUpdate,
                Constants.OwnerHDelete,
                Constants.CustomerHistoryDelete);
    }

    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Calls searchData directly, so the history panel's visibility is left as it was while
            // the list refreshes for the current box text.
            searchData();
        }
    }
}
