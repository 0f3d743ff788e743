/*
 * Shows the current owners in a list that can be switched between two tab orders, refreshed by
 * pulling, searched, and swiped open to delete. Each load runs on a background thread that reads
 * the house count and owners from the DAOs and posts message 4 to the main-thread handler, which
 * copies the result into the adapter's list. A delete calls the server API, then the local DAO,
 * and posts message 3. A receiver registered in onCreate and unregistered in onDestroy reloads the
 * list when owners, owner bills, the sort order or synced data change.
 */
package brivario.project.rentalhouse.app.activity.quick.owner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.SearchActivity;
import brivario.project.rentalhouse.app.adapter.OwnerAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.OwnerApi;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.widgets.RvSwipeItemLayout;
import brivario.project.rentalhouse.app.common.Constants;

public class OwnerListActivity extends BaseActivity {
    private Context context;
    private RecyclerView rv_owners;
    private OwnerAdapter ownerAdapter;
    private SwipeRefreshLayout swipe_refresh;
    private LinearLayout llOwnerAdd;
    private ImageButton iv_search;
    private ImageButton iv_sort;
    private TabLayout mTabLayout;
    private List<Owner> owners;
    private static final int NOMAL_STATUS = 0;
    public final static int HISTORY_STATUS = 1;
    private Owner owner;
    /**
     * Stays 0 until the first load publishes, so the add button shows the no-house dialog until
     * then as well as when there are truly no houses.
     */
    private long houseCount;

    /**
     * Tab index passed to OwnerDao.getOwners as the sort type: 0 for the first tab, 1 for the
     * second.
     */
    private int sortType;
    /**
     * Row of the last child click, kept so the handler can remove that row once a delete succeeds.
     */
    private int position;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_list);
        context = this;

        initHead();
        initView();
        // The receiver is registered after the first load has started, so broadcasts that arrive
        // before registration do not trigger a reload.
        loadList();
        registeResetListReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_onwer_list_activity_title);
        btn_head_right.setText("历史业主");
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    private void initView() {
        iv_search = findViewById(R.id.iv_search);
        iv_sort = findViewById(R.id.iv_sort);
        mTabLayout =  findViewById(R.id.table_layout);
        mTabLayout.addTab(mTabLayout.newTab().setText("默认"));
        mTabLayout.addTab(mTabLayout.newTab().setText("按到租日"));
        llOwnerAdd = findViewById(R.id.ll_owner_add);
        swipe_refresh = findViewById(R.id.swipe_refresh);
        rv_owners = findViewById(R.id.rv_owners);
        rv_owners.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        rv_owners.addOnItemTouchListener(new RvSwipeItemLayout.OnSwipeItemTouchListener(context));

        mTabLayout.addOnTabSelectedListener(onTabSelectedListener);
        llOwnerAdd.setOnClickListener(onClickListener);
        iv_sort.setOnClickListener(onClickListener);
        iv_search.setOnClickListener(onClickListener);

        initAdapter();
        initEmpty();
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // Pulling only starts a data sync. The spinner is stopped by the handler when the reload
        // triggered by the sync broadcast posts its result.
        swipe_refresh.setOnRefreshListener(() -> SynchroDataUtil.SynchroData());
    }

    private void initAdapter() {
        owners = new ArrayList<Owner>();
        // The adapter is given the owners instance, and later loads refill that same list in place
        // instead of assigning a new one.
        ownerAdapter = new OwnerAdapter(OwnerListActivity.this, owners, NOMAL_STATUS);
        ownerAdapter.setOnItemChildClickListener(itemViewClick);
        rv_owners.setAdapter(ownerAdapter);
    }

    private void initEmpty(){
        EmptyStatusView emptyView = new EmptyStatusView(context);
        emptyView.setTvEmptyTop(getString(R.string.text_empty_owners_top));
        emptyView.setTvEmptyBottom(getString(R.string.text_empty_owners_bottom));
        emptyView.setIvEmpty(R.drawable.empty_owner);
        ownerAdapter.setEmptyView(emptyView);
    }

    /**
     * Only a change of tab reloads the list. Reselecting the current tab does nothing.
     */
    TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            sortType  = tab.getPosition();
            loadList();
        }
        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_owner_add:
                    // Adding an owner requires at least one house, judged by the count read during
                    // the last published load.
                    if (houseCount == 0) {
                        showMessgeDialog(R.string.text_empty_house_title3, R.string.text_empty_house_content3);
                        return;
                    }
                    Intent intent = new Intent(context, OwnerAddActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ll_head_left:
                    finish();
                    break;
                case R.id.iv_search:
                    Intent searchIntent = new Intent(context, SearchActivity.class);
                    // The value 6 is the search type this screen sends to SearchActivity.
                    searchIntent.putExtra("searchType", 6);
                    startActivity(searchIntent);
                    break;
                case R.id.btn_head_right://历史业主
                    Intent intent1 = new Intent(context, OwnerHListActivity.class);
                    startActivity(intent1);
                    break;
                case R.id.iv_sort://排序
                    startActivity(OwnerListSortActivity.class);
                    break;
            }

        }
    };

    private List<Owner> tempOwners = new ArrayList<Owner>();
    /**
     * Incremented for each loadList call. Only the thread of the latest call publishes its result.
     */
    private int loadSeq;
    /**
     * Runs on the thread that created the activity. It closes the progress dialog and stops the
     * refresh spinner for every message before acting on the result code.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            closeProcessDialog();
            swipe_refresh.setRefreshing(false);
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    case 3:
                        // Removes the row by the stored position. The broadcast that follows also
                        // reaches this activity's own receiver, which then reloads the whole list
                        // from the database.
                        ownerAdapter.remove(position);
                        sendBroadcast(Constants.OwnerDelete);
                        break;
                    case 4:
                        // tempOwners holds the list published by the newest loadList thread.
                        owners.clear();
                        owners.addAll(tempOwners);
                        ownerAdapter.notifyDataSetChanged();
                        break;
                }
            } else {
                handleError(response);
            }
        }
    };

    /**
     * The lambda parameter position shadows the field, so the field is set explicitly for later
     * use by the delete handler.
     */
    BaseQuickAdapter.OnItemChildClickListener itemViewClick = (adapter, view, position) -> {
        OwnerListActivity.this.position = position;
        owner = owners.get(position);
        switch (view.getId()) {
            case R.id.ll_content:
                actionOwnerBills();
                break;
            case R.id.btn_del:
                // The dialog's result is cast to Boolean and passed on as the force flag to both
                // the API and the DAO delete.
                DialogUtils.showDelOwnerDialog(context, owner.getOwnerName(), result -> deleteOwner(owner, (Boolean) result));
            default:
                break;
        }
    };

    /**
     * 加载业主列表
     */
    private void loadList() {
        final int seq;
        // sortType is read here on the UI thread, so the query uses the tab selected at call time
        // even if the tab changes while the thread runs.
        final int type = sortType;
        synchronized (this) {
            seq = ++loadSeq;
        }
        new Thread(() -> {
            long count = HouseDao.getHouseCount();
            List<Owner> list = OwnerDao.getOwners(null, type);
            // Inside the lambda, this is the activity, so this block locks the same monitor as the
            // increment above.
            synchronized (this) {
                // A newer call has started since this one, so this result is dropped. For example,
                // seq 1 finishing after seq 2 began publishes nothing.
                if (seq != loadSeq) {
                    return;
                }
                houseCount = count;
                tempOwners = list;
            }
            // Loads always report SUCCESS. A DAO failure is not turned into an error code here.
            Message msg = handler.obtainMessage(4);
            msg.obj = new AppApi.AppApiResponse("SUCCESS", null);
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * 打开业主账单列表
     */
    private void actionOwnerBills() {
        Intent intent = new Intent(context, OwnerBillListActivity.class);
        intent.putExtra("ownerId", owner.getOwnerId());
        startActivity(intent);
    }

    /**
     * 删除业主
     *
     * @param force
     */
    private void deleteOwner(final Owner o, final boolean force) {
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse response = OwnerApi.deleteOwner(o, force);
            if ("SUCCESS".equals(response.resultCode)) {
                // The local row is deleted only after the server reports success. If the local
                // delete fails, the result becomes DbException, so the handler shows an error
                // instead of removing the row.
                if (!OwnerDao.deleteOwner(o, force)) {
                    response.resultCode = "DbException";
                }
            }
            Message msg = handler.obtainMessage(3);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // receiver is null only if registration never ran, and unregistering it then would fail.
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    private class ResetOwnerListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A sync-refresh action only shows the spinner. Every other registered action reloads
            // the list.
            if (Constants.SYN_REFRESH.equals(intent.getAction())) {
                swipe_refresh.setRefreshing(true);
            } else {
                loadList();
            }
        }
    }

    private ResetOwnerListReceiver receiver = null;

    /**
     * 注册更新业主广播
     */
    private void registeResetListReceiver() {
        receiver = new ResetOwnerListReceiver();
        // Listens for owner add, delete, update and relet, data sync and refresh, owner bill add,
        // pay, update and delete, and owner sort.
        super.registerReceiver(receiver, Constants.OwnerAdd,
                Constants.OwnerDelete,
                Constants.OwnerUpdate,
                Constants.OwnerRelet,
                Constants.SYNCHRODATA,
                Constants.SYN_REFRESH,
                Constants.OwnerBillAdd,
                Constants.OwnerBillPay,
                Constants.OwnerBillUpdate,
                Constants.OwnerBillDelete,
                Constants.OwnerSort);
    }
}
