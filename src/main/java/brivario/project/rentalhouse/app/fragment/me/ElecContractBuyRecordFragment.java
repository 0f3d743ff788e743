/*
 * Shows a paged list of electronic contract purchase records. loadData fetches a page on a worker
 * thread and posts the response to handler as message 4, with a sequence number in arg1. The
 * handler drops any response whose number is no longer current, parses the "list" field and passes
 * it to loadComplete, which sorts the page and adds it to both the adapter and records. A refresh
 * resets to page 1 and clears the list, while loading more keeps what is already shown. Broadcasts
 * reload or show the refresh spinner, but only while the fragment is visible, and tapping an item
 * opens a detail screen chosen by record type.
 */
package brivario.project.rentalhouse.app.fragment.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.me.shop.ContractTradeDetailActivity;
import brivario.project.rentalhouse.app.activity.me.shop.ElecContract.EcRecordDetailActivity;
import brivario.project.rentalhouse.app.adapter.ElecContractBuyRecordAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ElecContractApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.entity.ElecContractRecord;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.fragment_elec_contract_buy_record)
public class ElecContractBuyRecordFragment extends BaseFragment {
    Context context;

    @ViewInject(R.id.rv_records)
    RecyclerView rv_records;
    @ViewInject(R.id.swipe_refresh)
    SwipeRefreshLayout swipe_refresh;

    /**
     * Kept in step with the adapter's data so that an item click can look up its record by
     * position.
     */
    private List<ElecContractRecord> records;
    private ElecContractBuyRecordAdapter mAdapter;
    /**
     * One-based page number, increased after each successful response, whether or not it contained
     * any records.
     */
    private int pageIndex = 1;
    /**
     * Read by loadData and loadComplete: true appends the next page, false restarts from page 1.
     */
    private boolean isLoadMore;
    /**
     * Raised by every request; a response carrying an older value is ignored.
     */
    private int requestSeq;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        loadData();
        registerReceiver();
    }

    private void initView() {
        records = new ArrayList<>();
        rv_records.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        mAdapter = new ElecContractBuyRecordAdapter(R.layout.item_elec_contract_record, records);
        rv_records.addItemDecoration(new RecycleViewDivider(context, false));
        rv_records.setAdapter(mAdapter);
        mAdapter.setOnLoadMoreListener(() -> {
            isLoadMore = true;
            loadData();
        });
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            ElecContractRecord record = records.get(position);
            Intent intent;

            // Type 0 opens the trade detail by its contractTradeId; every other type passes the
            // whole record as a Serializable.
            if (record.getType() == 0) {
                intent = new Intent(context, ContractTradeDetailActivity.class);
                intent.putExtra("contractTradeId", record.getContractTradeId());
            } else {
                intent = new Intent(getActivity(), EcRecordDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("elecContractRecord", record);
                intent.putExtras(bundle);
            }
            startActivity(intent);
        });
        initEmpty();
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // Pull-to-refresh only calls SynchroDataUtil.SynchroData(); this list reloads only through
        // Receiver's SYNCHRODATA branch.
        swipe_refresh.setOnRefreshListener(() -> SynchroDataUtil.SynchroData());
    }

    private void initEmpty() {
        EmptyStatusView emptyStatusView = new EmptyStatusView(context);
        emptyStatusView.setTvEmptyBottom("暂无购买记录");
        emptyStatusView.setIvEmpty(R.drawable.empty_orders);
        mAdapter.setEmptyView(emptyStatusView);
    }

    private void loadData() {
        // A fresh load goes back to page 1 and empties records before the request.
        if (!isLoadMore) {
            pageIndex = 1;
            records.clear();
        }
        showProcessDialog(null);
        // The sequence number and page are copied before the thread starts so later calls cannot
        // change them. For example, a refresh during a page 3 request raises requestSeq from 3 to
        // 4, so the page 3 reply with arg1 3 is dropped.
        final int seq = ++requestSeq;
        final int page = pageIndex;
        new Thread(() -> {
            AppApi.AppApiResponse response = ElecContractApi.getElecContractTrades(page);
            // Message 4 is the only code the handler parses; it carries the response in obj and
            // the sequence number in arg1.
            Message msg = handler.obtainMessage(4);
            msg.obj = response;
            msg.arg1 = seq;
            handler.sendMessage(msg);
        }).start();
    }

    private void loadComplete(List<ElecContractRecord> list) {
        pageIndex++;
        int size = (list == null) ? 0 : list.size();
        // 按支付时间倒序
        if (list != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Sorted by pay time, newest first, because o2 is compared before o1; List.sort needs
            // API 24, so older devices keep the server's order.
            list.sort((o1, o2) -> CalendarUtils.compare(o2.getPayDateTime(), o1.getPayDateTime(), "yyyy-MM-dd HH:mm"));
        }
        // A refresh replaces the adapter's data, while loading more appends only a non-empty page.
        if (!isLoadMore) {
            mAdapter.setNewData(list);
        } else if (size > 0) {
            mAdapter.addData(list);
        }
        if (list != null) {
            records.addAll(list);
        }
        // A page with fewer than 20 records is taken as the last one, so 7 records end paging and
        // 20 allow another load.
        if (size < 20) {
            mAdapter.loadMoreEnd(!isLoadMore);
        } else {
            mAdapter.loadMoreComplete();
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is closed even for a stale response, because every loadData call opened
            // one.
            closeProcessDialog();
            if (msg.arg1 != requestSeq) {
                return;
            }
            swipe_refresh.setRefreshing(false);
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            // On failure the load-more footer shows an error, and a first-page failure sets an
            // empty list so the empty view from initEmpty appears.
            if (!"SUCCESS".equals(response.resultCode)) {
                mAdapter.loadMoreFail();
                if (!isLoadMore) {
                    mAdapter.setNewData(new ArrayList<>());
                }
                handleError(response);
            } else {
                switch (msg.what) {
                    case 4:
                        Gson gson = new Gson();
                        List<ElecContractRecord> newList = gson.fromJson(AppUtils.getStrByJson(response.content, "list"),
                                new TypeToken<List<ElecContractRecord>>() {
                                }.getType());
                        loadComplete(newList);
                        break;
                }
            }
            // Load-more is enabled again after every current response, whether it succeeded or
            // failed.
            mAdapter.setEnableLoadMore(true);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered here because registerReceiver runs in onActivityCreated.
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    Receiver receiver = null;

    private void registerReceiver() {
        receiver = new Receiver();
        super.registerReceiver(receiver,
                Constants.SYN_REFRESH,
                Constants.SYNCHRODATA,
                "brivario.project.rentalhouse.app.common.Constants.PayComplete");
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts are ignored while the fragment is not visible to the user, so hidden
            // pages do not reload.
            if (!getUserVisibleHint())
                return;
            switch (action) {
                // A completed payment and a data sync both reload the list from page 1.
                case "brivario.project.rentalhouse.app.common.Constants.PayComplete":
                case Constants.SYNCHRODATA:
                    isLoadMore = false;
                    loadData();
                    break;
                case Constants.SYN_REFRESH:
                    // Only shows the spinner; the handler stops it when a current response
                    // arrives.
                    swipe_refresh.setRefreshing(true);
                    break;
            }
        }
    }
}
