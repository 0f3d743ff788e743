/*
 * Lists receivable or payable account-book entries, chosen by the "type" extra, grouped under one
 * header row per pay date. loadList reads the house count and the entries on a worker thread and
 * posts message 4, and the handler rebuilds the grouped list on the main thread. Deletions go
 * through AbookUtils, which is given the same handler and message code 3. A broadcast receiver
 * reloads the list on the add, update, delete and sync actions, and for the refresh action it only
 * shows the spinner. Pull-to-refresh only starts a data sync, so the list changes once a
 * registered broadcast arrives.
 */
package brivario.project.rentalhouse.app.activity.quick.abook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.adapter.AbookListAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.common.AbookUtils;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.widgets.RvSwipeItemLayout;
import brivario.project.rentalhouse.app.common.Constants;

public class AbookListActivity extends BaseFragmentActivity implements View.OnClickListener {
    private Context context = AbookListActivity.this;

    private SwipeRefreshLayout swipe_refresh;
    private RecyclerView rv_credit;
    private AbookListAdapter adapter;
    private LinearLayout ll_record;

    /**
     * This is the same list object the adapter holds. It contains GroupInfo headers, so the click
     * positions refer to it.
     */
    private List<MultiItemEntity> books;
    /**
     * Set on each child click and read by message 3 to remove that row.
     */
    private int currPos;
    /**
     * Stays 0 until the first load finishes, and while it is 0 recording a new entry is refused.
     */
    private long houseCount;
    /**
     * Written by the worker thread and read by the handler only after message 4 is posted.
     */
    private List<AccountBook> tempAbooks = new ArrayList<>();
    /**
     * Compared with ABOOK_RECEIVABLE, and any other value is treated as payable.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("type", 0);
        OperationLogApi.AddLog((type == AccountBook.ABOOK_RECEIVABLE ? "查看应收帐" : "查看应付帐") , null);
        setContentView(R.layout.activity_abook_credit);
        initHead();
        initView();
        loadList();

        // Registered after the first load and unregistered in onDestroy.
        registeResetListReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(type == AccountBook.ABOOK_RECEIVABLE ? "应收账" : "应付账");
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(this);
    }

    private void initView() {
        swipe_refresh = findViewById(R.id.swipe_refresh);
        rv_credit = findViewById(R.id.rv_credit);
        ll_record = findViewById(R.id.ll_record);
        rv_credit.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        rv_credit.addOnItemTouchListener(new RvSwipeItemLayout.OnSwipeItemTouchListener(context));
        initAdapter();
        initEmpty();
        ll_record.setOnClickListener(this);
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        swipe_refresh.setOnRefreshListener(() -> {
            // Only starts a sync. The spinner stops in the handler, which runs after the reload
            // that a sync broadcast triggers.
            SynchroDataUtil.SynchroData();
        });
    }

    private void initAdapter() {
        books = new ArrayList<>();
        // The cast works because books was just created as an ArrayList.
        adapter = new AbookListAdapter(AbookListActivity.this, (ArrayList<MultiItemEntity>) books);
        adapter.setOnItemChildClickListener(itemViewClick);

        rv_credit.setAdapter(adapter);
    }

    private void initEmpty() {
        EmptyStatusView emptyView = new EmptyStatusView(context);
        emptyView.setTvEmptyTop(getString(type == AccountBook.ABOOK_RECEIVABLE ? R.string.text_empty_abook_income_top : R.string.text_empty_abook_expend_top));
        emptyView.setIvEmpty(type == AccountBook.ABOOK_RECEIVABLE ? R.drawable.empty_abook_income : R.drawable.empty_abook_expend);
        adapter.setEmptyView(emptyView);
    }

    void loadList() {
        showProcessDialog(null);
        // The DAO queries run off the main thread. A synthetic SUCCESS response lets the handler
        // treat the load like any other result.
        new Thread(() -> {
            houseCount = HouseDao.getHouseCount();
            tempAbooks = AbookDao.getAbookByType(type);
            Message msg = handler.obtainMessage(4);
            msg.obj = new AppApi.AppApiResponse("SUCCESS", null);
            handler.sendMessage(msg);
        }).start();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog and the spinner are closed for every message, whether it succeeded or
            // not.
            closeProcessDialog();
            swipe_refresh.setRefreshing(false);
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    case 3:
                        // Removes the row captured at click time. The broadcast then reaches this
                        // activity's own receiver, which reloads the whole list.
                        books.remove(currPos);
                        sendBroadcast(Constants.AbookCreditDelete);
                        break;
                    case 4:
                        // The list is rebuilt from scratch and expandAll shows each header's
                        // entries beneath it.
                        books.clear();
                        groupList(tempAbooks);
                        adapter.expandAll();
                        break;
                }
            } else {
                handleError(response);
            }
        }
    };

    /**
     * Headers are appended in the order their date first appears, so the DAO order is kept.
     * Example: entries dated D1, D2, D1 give header D1 with the first and third entries, then
     * header D2 with the second.
     */
    private void groupList(List<AccountBook> abooks) {
        Map<String, GroupInfo> groupInfos = new HashMap<>();
        GroupInfo groupInfo;
        for (AccountBook currAbook : abooks) {
            groupInfo = groupInfos.get(currAbook.getPayDate(0));
            if (null == groupInfo) {
                groupInfo = new GroupInfo(currAbook.getPayDate(0), "");
                groupInfos.put(currAbook.getPayDate(0), groupInfo);
                books.add(groupInfo);
            }
            groupInfo.addSubItem(currAbook);
        }
    }

    /*onItemChildClickListener 只对RecyclerView重点一个ChildView有效 (如只对ImageView显示Toast)，
    BaseQuickAdapter.OnItemClickListener 对整项有效*/
    BaseQuickAdapter.OnItemChildClickListener itemViewClick = (adapter, view, position) -> {
        // The cast assumes child clicks come only from entry rows, never from headers.
        AccountBook currAbook = (AccountBook) books.get(position);
        currPos = position;
        switch (view.getId()) {
            case R.id.btn_del:
                // Passing the handler and code 3 routes the delete result to the case 3 branch
                // above.
                AbookUtils.delABookDOp(this, context, currAbook, handler, 3);
                break;
            case R.id.rl_content:
                actionAbookDetail(currAbook);
                break;
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.ll_record:
                //没有房源不能操作
                if (houseCount == 0) {
                    showMessgeDialog(R.string.text_empty_house_title3, R.string.text_empty_house_content3);
                    return;
                }

                Bundle bundle2 = new Bundle();
                // The new record is created already typed as receivable or payable, to match this
                // list.
                bundle2.putSerializable("accountBook", new AccountBook().getNewAccountBook(type));
                startActivity(AbookRecordActivity.class, bundle2);
                break;
        }
    }


    private void actionAbookDetail(AccountBook accountBook) {
        Intent intent = new Intent(AbookListActivity.this, AbookDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("accountBook", accountBook);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    ResetCustomerListReceiver restListReceiver = null;

    private class ResetCustomerListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The refresh action only shows the spinner, and every other registered action reloads
            // the list.
            if (Constants.SYN_REFRESH.equals(intent.getAction())) {
                swipe_refresh.setRefreshing(true);
            } else {
                loadList();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check covers a destroy that happens before registration at the end of onCreate.
        if (restListReceiver != null) {
            super.unregisterReceiver(restListReceiver);
        }
    }

    private void registeResetListReceiver() {
        restListReceiver = new ResetCustomerListReceiver();
        // These are the actions that reach the receiver: sync, sync refresh, and add, delete or
        // update of a credit entry.
        super.registerReceiver(restListReceiver,
                Constants.SYNCHRODATA,
                Constants.SYN_REFRESH,
                Constants.AbookCreditAdd,
                Constants.AbookCreditDelete,
                Constants.AbookCreditUpdate);
    }

}
