/*
 * Shows past tenants: all of them filtered by a search keyword, or, when a roomId extra is given,
 * only those of that room with the search box hidden. checkContent reads the keyword, picks an
 * empty-state view and calls loadList. loadList queries CustomerDao on a worker thread and posts
 * message 4 to handler, which refills list on the main thread. Deleting a row goes through
 * CustomerUtils.delTenantOp with message code 3, and handler answers it by removing the row saved
 * in currPos. The search listener and the CustomerDelete/SYNCHRODATA receiver both reload through
 * checkContent, so they reuse the current keyword.
 */
package brivario.project.rentalhouse.app.activity.quick.tenants;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.BillListHistoryActivity;
import brivario.project.rentalhouse.app.adapter.CustomerHistoryAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.common.CustomerUtils;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.entity.CustomerHistory;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.widgets.RvSwipeItemLayout;
import brivario.project.rentalhouse.app.widgets.SearchView;
import brivario.project.rentalhouse.app.common.Constants;

public class CustomerHistoryActivity extends BaseActivity implements View.OnClickListener{
    private Context context;
    private SearchView sh_search;
    private RecyclerView rv_tenants;
    private CustomerHistoryAdapter adapter;
    private SwipeRefreshLayout swipe_refresh;
    private List<CustomerHistory> list;
    /**
     * Index of the row whose child view was last clicked; handler case 3 removes this position, so
     * it must still point at the deleted row when that message arrives.
     */
    private int currPos;
    private EmptyStatusView esv_empty;
    private TextView tv_empty;
    /**
     * Null or empty means all history filtered by keyword; otherwise only this room's history is
     * listed and the keyword is ignored.
     */
    private String roomId;
    private String roomName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_customer_history);
        roomId = getIntent().getStringExtra("roomId");
        roomName = getIntent().getStringExtra("roomName");
        initHead();
        initView();
        registeResetListReceiver();
        OperationLogApi.AddLog("首页-查看历史租客", null);
    }

    @Override
    public void initHead(){
        super.initHead();
        // A present roomName is put before the title resource with a fixed suffix, e.g. "A101"
        // gives "A101房号的" followed by the title; an empty or missing name gives the title alone.
        tv_head_middle.setText((TextUtils.isEmpty(roomName) ? "" : roomName+"房号的") + getString(R.string.quick_costomer_history_title));
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(this);
    }

    private void initView() {
        sh_search = (SearchView) findViewById(R.id.sh_search);
        rv_tenants = findViewById(R.id.rv_tenants);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        esv_empty = (EmptyStatusView) findViewById(R.id.esv_empty);
        swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        list = new ArrayList<>();
        adapter = new CustomerHistoryAdapter(this, list);
        adapter.setOnItemChildClickListener(itemViewClick);
        rv_tenants.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        rv_tenants.setAdapter(adapter);
        rv_tenants.addOnItemTouchListener(new RvSwipeItemLayout.OnSwipeItemTouchListener(context));
        // The argument s is unused; checkContent re-reads the box text itself.
        sh_search.addSearchListener(s -> {
            checkContent();
        });
        sh_search.setText(null);
        sh_search.setHint("请输入房产/房号/租客/手机号/备注");
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // This only starts the spinner and the sync; the list is reloaded when a SYNCHRODATA
        // broadcast reaches ResetRoomListReceiver, and handler turns the spinner off on any
        // message.
        swipe_refresh.setOnRefreshListener(() -> {
            swipe_refresh.setRefreshing(true);
            SynchroDataUtil.SynchroData();
        });
        // With a roomId the DAO query does not use the keyword, so there is nothing to search.
        sh_search.setVisibility(TextUtils.isEmpty(roomId) ? View.VISIBLE : View.GONE);
    }

    private void actionBillList(CustomerHistory customerHistory){
        Intent intent = new Intent(this, BillListHistoryActivity.class);
        intent.putExtra("customerId", customerHistory.getId());
        startActivity(intent);
    }

    /**
     * Chooses the placeholder for a possibly empty result before loading: an empty keyword shows
     * esv_empty, a non-empty one shows tv_empty. handler later hides both if rows come back, or
     * hides only the list if none do, which leaves the view chosen here visible.
     */
    private void checkContent(){
        String key = sh_search.getText().toString();
        if(StringUtils.isEmpty(key)){
            tv_empty.setVisibility(View.GONE);
            esv_empty.setVisibility(View.VISIBLE);
        }else{
            tv_empty.setVisibility(View.VISIBLE);
            esv_empty.setVisibility(View.GONE);
        }
        loadList(key);
    }

    /**
     * Written by the worker thread in loadList and copied into list by handler case 4, so list
     * itself is only changed on the main thread.
     */
    private List<CustomerHistory> tempCustomers = new ArrayList<>();
    /**
     * The query runs off the main thread. The result always comes back as a SUCCESS response with
     * code 4, so this path never reaches handler's error branch. The progress dialog opened here
     * is closed by handler.
     */
    public void loadList(String key){
        showProcessDialog(null);
        new Thread(() -> {
            if(TextUtils.isEmpty(roomId)){
                tempCustomers = CustomerDao.getHistoryList(key);
            }else{
                tempCustomers = CustomerDao.getHistoryListByRoomId(roomId);
            }
            Message message = handler.obtainMessage(4);
            message.obj = new AppApi.AppApiResponse("SUCCESS", null);
            handler.sendMessage(message);
        }).start();
    }

    /**
     * Created while the activity is constructed, so messages run on that thread's looper. Every
     * message, success or not, first closes the progress dialog and stops the refresh spinner.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            closeProcessDialog();
            swipe_refresh.setRefreshing(false);
            AppApi.AppApiResponse resp = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(resp.resultCode)) {
                switch (msg.what) {
                    case 3://删除租客
                        adapter.remove(currPos);
                        break;
                    case 4:
                        // Refills the same list instance the adapter was built with instead of
                        // assigning a new one, then notifies the adapter.
                        list.clear();
                        list.addAll(tempCustomers);
                        // Example: three matches hide both empty views and show the list; zero
                        // matches hide the list and keep whichever empty view checkContent chose.
                        if(list.size() > 0) {
                            tv_empty.setVisibility(View.GONE);
                            esv_empty.setVisibility(View.GONE);
                            swipe_refresh.setVisibility(View.VISIBLE);
                        }else{
                            swipe_refresh.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                        break;
                }
            }else{
                // A failed response, e.g. from the delete call, is passed on with only its result
                // code.
                handleError(new AppApi.AppApiResponse(resp.resultCode, null));
            }
        }
    };

    BaseQuickAdapter.OnItemChildClickListener itemViewClick = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // Positions below zero have no row in list, so the click is dropped before list.get is
            // reached.
            if (position < 0) {
                return;
            }
            currPos = position;
            CustomerHistory history = list.get(position);
            switch (view.getId()) {
                case R.id.fl_content:
                    actionBillList(history);
                    break;
                case R.id.btn_del:
                    // Passes handler with code 3, so a successful delete lands in the case 3
                    // branch and removes currPos from the adapter.
                    CustomerUtils.delTenantOp(CustomerHistoryActivity.this, context, history.getId(), true, handler, 3);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
        }
    }

    ResetRoomListReceiver restListReceiver = null;
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is null only if onCreate did not reach registeResetListReceiver, and
        // unregistering is then skipped.
        if(restListReceiver != null) {
            super.unregisterReceiver(restListReceiver);// 注销广播
        }
    }

    private void registeResetListReceiver() {
        restListReceiver = new ResetRoomListReceiver();
        super.registerReceiver(restListReceiver,
                Constants.CustomerDelete,
                Constants.SYNCHRODATA);
    }

    /**
     * Each CustomerDelete or SYNCHRODATA broadcast reloads with the current search text via
     * checkContent.
     */
    private class ResetRoomListReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            checkContent();
        }
    }
}
