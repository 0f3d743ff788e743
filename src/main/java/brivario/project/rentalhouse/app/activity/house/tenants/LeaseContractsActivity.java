/*
 * Lists the lease contracts of one customer or owner, with pull-to-refresh, paging and a button to
 * start a new draft. loadContracts fetches a page from ElecContractApi on a background thread and
 * posts the response to handler. The handler parses the "list" field with Gson, and loadComplete
 * fills the adapter and the inherited contracts list. isLoadMore decides whether a request appends
 * or restarts at page 1. Sync and contract-change broadcasts restart the list, while a cancel
 * broadcast only updates the inherited item in place.
 */
package brivario.project.rentalhouse.app.activity.house.tenants;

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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.LeaseContractAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ElecContractApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.entity.LeaseContractItem;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.common.Constants;

/**
 * 合同列表
 */
@ContentView(R.layout.activity_lease_contracts)
public class LeaseContractsActivity extends LeaseContractOpView {

    @ViewInject(R.id.swipe_refresh)
    SwipeRefreshLayout swipe_refresh;

    @ViewInject(R.id.rv_contracts)
    RecyclerView rv_contracts;

    //合同列表adapter
    private LeaseContractAdapter mAdapter;
    /**
     * Next page to request. It is reset to 1 on a fresh load and incremented after each successful
     * response.
     */
    private int pageIndex = 1;
    //是否加载更多
    private boolean isLoadMore;
    @ViewInject(R.id.ll_send)
    LinearLayout ll_send;

    /**
     * Set from the isClean extra; when true the send button is hidden.
     */
    private boolean isClean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        ownerId = getIntent().getIntExtra("ownerId", 0);
        customerId = getIntent().getStringExtra("customerId");
        isClean = getIntent().getBooleanExtra("isClean", false);

        initHead();

        initView();

        loadContracts();

        registerReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("电子合同");
    }

    private void initView() {
        ll_content = findViewById(R.id.ll_content);

        rv_contracts.setLayoutManager(new RecyclerViewLinearLayoutManager(mContext));
        // The adapter starts on the inherited contracts list, which loadContracts clears on fresh
        // loads.
        mAdapter = new LeaseContractAdapter(contracts);
        rv_contracts.setAdapter(mAdapter);

        //加载更多
        mAdapter.setOnLoadMoreListener(() -> {
            // Marks the request as an append, so loadContracts keeps pageIndex and the current
            // list.
            isLoadMore = true;
            loadContracts();
        });
        //空布局
        initEmpty();
        mAdapter.setOnItemChildClickListener(onItemChildClickListener);
        //下拉刷新
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // Pulling down starts a data sync instead of loading directly; the list reloads when a
        // SYNCHRODATA broadcast arrives.
        swipe_refresh.setOnRefreshListener(SynchroDataUtil::SynchroData);
        //设置不从垃圾桶进入
        ll_send.setVisibility(isClean ? View.GONE : View.VISIBLE);
    }

    /**
     * 获取合同
     */
    private void loadContracts() {
        // A fresh load restarts at page 1 and empties the inherited list before the request is
        // sent.
        if (!isLoadMore) {
            pageIndex = 1;
            contracts.clear();
        }
        showProcessDialog(null);
        new Thread(() -> {
            // The network call runs off the UI thread. The message code 4 tags the response so
            // handleMessage routes it to the list parser.
            AppApi.AppApiResponse response = ElecContractApi.getLeaseContracts(customerId, ownerId, pageIndex);
            Message msg = handler.obtainMessage(4);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * Created during field initialisation on the UI thread, so handleMessage runs there and can
     * update views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            swipe_refresh.setRefreshing(false);
            AppApi.AppApiResponse res = (AppApi.AppApiResponse) msg.obj;
            // On failure the load-more footer shows an error. A fresh load also resets the adapter
            // to an empty list before the inherited handleError runs.
            if ("SUCCESS".equals(res.resultCode)) {
                switch (msg.what) {
                    case 4: {
                        List<LeaseContractItem> items = new Gson().fromJson(AppUtils.getStrByJson(res.content, "list")
                                , new TypeToken<List<LeaseContractItem>>() {
                                }.getType());
                        loadComplete(items);
                    }
                    break;
                }
            } else {
                mAdapter.loadMoreFail();
                if (!isLoadMore) {
                    mAdapter.setNewData(new ArrayList<>());
                }
                handleError(res);
            }
            // Load-more is re-enabled after every response, whether it succeeded or failed.
            mAdapter.setEnableLoadMore(true);
        }
    };

    /**
     * 加载完成
     */
    private void loadComplete(List<LeaseContractItem> items) {
        // pageIndex advances on every successful response, even one with an empty page.
        pageIndex++;
        // A null parse result counts as zero items, and the adapter then receives null on a fresh
        // load.
        int size = items == null ? 0 : items.size();
        if (!isLoadMore)
            mAdapter.setNewData(items);
        else {
            if (size > 0) {
                mAdapter.addData(items);
            }
        }

        if (items != null)
            this.contracts.addAll(items);

        // Fewer than 20 items marks the last page. Example: a fresh load of 7 calls
        // loadMoreEnd(true), while a second page of 20 calls loadMoreComplete and allows another
        // request.
        if (size < 20)
            mAdapter.loadMoreEnd(!isLoadMore);
        else
            mAdapter.loadMoreComplete();
    }

    private void initEmpty() {
        EmptyStatusView view = new EmptyStatusView(mContext);
        view.setTvEmptyTop("暂无合同");
        // Passes 0 as the image, the same value on every call.
        view.setIvEmpty(0);
        mAdapter.setEmptyView(view);
    }

    /**
     * 点击事件
     */
    @Event({R.id.ll_head_left, R.id.ll_send})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left: {
                finish();
            }
            break;
            case R.id.ll_send: {
                // Clears any contract id held in the inherited field before actionDraft is called.
                leaseContractId = 0;
                actionDraft();
            }
            break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            super.unregisterReceiver(receiver);
    }

    /**
     * Assigned in registerReceiver and checked in onDestroy before unregistering.
     */
    Receiver receiver = null;

    /**
     * 注册广播
     */
    private void registerReceiver() {
        receiver = new Receiver();
        super.registerReceiver(receiver,
                Constants.SYN_REFRESH,
                Constants.SYNCHRODATA,
                Constants.ModifyLeaseContract,
                Constants.CancelLeaseContract,
                Constants.DelLeaseContract,
                Constants.ContractLessorSign,
                Constants.ContractChangeAgain,
                Constants.ContractChangeSyn
        );
    }

    //广播
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case Constants.SYN_REFRESH: {
                    // Only shows the refresh spinner; handleMessage hides it after the next
                    // response.
                    swipe_refresh.setRefreshing(true);
                }
                break;
                case Constants.SYNCHRODATA:
                case Constants.ContractChangeAgain:
                case Constants.ContractChangeSyn: {
                    // Each of these restarts paging from page 1.
                    isLoadMore = false;
                    loadContracts();
                }
                break;
                //取消合同
                case Constants.CancelLeaseContract: {
                    // Sets status 0 on the inherited item and redraws, without refetching from the
                    // server.
                    item.setStatus(0);
                    mAdapter.notifyDataSetChanged();
                }
                break;
                //修改合同,删除合同,签名成功,服务器刷新
                case Constants.ModifyLeaseContract:
                case Constants.DelLeaseContract:
                case Constants.ContractLessorSign: {
                    // These changes reload the whole list from page 1.
                    isLoadMore = false;
                    loadContracts();
                }
                break;
            }
        }
    }
}
