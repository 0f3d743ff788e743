/*
 * Lists the user's electronic lease contracts in pages and filters them by contract status through
 * a single-select chip row. Each load runs ElecContractApi on a worker thread and posts the reply
 * to the handler, tagged with a sequence number. The handler drops replies that are no longer
 * current and passes fresh pages to loadComplete, which either replaces or extends the list.
 * Filter taps, load-more, and contract-change or sync broadcasts all go through loadData; the
 * leaseEnd argument is passed unchanged to every request.
 */
package brivario.project.rentalhouse.app.fragment.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.house.tenants.LeaseContractPreviewActivity;
import brivario.project.rentalhouse.app.adapter.ElecContractAdapter;
import brivario.project.rentalhouse.app.adapter.base.BaseCheckAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ElecContractApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.entity.EntityBase;
import brivario.project.rentalhouse.app.entity.KeyValueInfo;
import brivario.project.rentalhouse.app.entity.LeaseContractItem;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.fragment_elec_contract)
public class ElecContractFragment extends BaseFragment {


    Context context;
    @ViewInject(R.id.swipe_refresh)
    SwipeRefreshLayout swipe_refresh;
    @ViewInject(R.id.rv_contracts)
    RecyclerView rv_contracts;
    @ViewInject(R.id.rv_filters)
    RecyclerView rv_filters;
    /**
     * Single-select grid of the four status chips defined in getFilters.
     */
    BaseCheckAdapter filterAdapter;

    /**
     * Mirrors the adapter's rows so a click position can be mapped to its contract. It is cleared
     * on each fresh load and extended in loadComplete.
     */
    private List<LeaseContractItem> elecContracts;
    private LeaseContractItem elecContract;
    private ElecContractAdapter mAdapter;
    /**
     * True only when the adapter's load-more listener fires. Filter taps and broadcasts reset it
     * to false so that loadData starts again from page 1.
     */
    private boolean isLoadMore;

    Receiver receiver = null;
    /**
     * Read from the "leaseEnd" argument; it stays 0 when no arguments are given.
     */
    private int leaseEnd = 0;

    List<KeyValueInfo> filters = new ArrayList<>();

    /**
     * The next page to request: reset to 1 for a fresh load and advanced by loadComplete after
     * each successful page.
     */
    private int pageIndex = 1;
    /**
     * Raised by every request; a response carrying an older value is ignored.
     */
    private int requestSeq;
    /**
     * 合同状态（1：草稿，2：签署中，3：签署完成，0：已作废）
     */
    private int status = -1;

    /**
     * Receives what 4 replies posted by loadData's worker thread. Whatever the result, it closes
     * the dialog; for the latest request it also stops the refresh spinner and re-enables load-more.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            // Example: two quick filter taps send requests 1 and 2. If reply 1 arrives after
            // request 2 has started, 1 does not equal 2, so it only closes the dialog and the list
            // waits for reply 2.
            if (msg.arg1 != requestSeq) {
                return;
            }
            swipe_refresh.setRefreshing(false);
            AppApi.AppApiResponse result = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(result.resultCode)) {

                //更新界面数据
                if (msg.what == 4) {

                    // The page is parsed from the "list" field of the response content.
                    List<LeaseContractItem> list = new Gson().fromJson(
                            AppUtils.getStrByJson(result.content, "list"),
                            new TypeToken<List<LeaseContractItem>>() {
                            }.getType());

                    loadComplete(list);

                }

            } else {
                // On failure the load-more footer shows an error, and a fresh load also empties
                // the list so the empty view appears.
                mAdapter.loadMoreFail();
                if (!isLoadMore) {
                    mAdapter.setNewData(new ArrayList<>());
                }
                handleError(result);

            }
            mAdapter.setEnableLoadMore(true);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (getArguments() != null) {
            leaseEnd = getArguments().getInt("leaseEnd");
        }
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
        // initView must run first: it creates elecContracts and mAdapter, which loadData and the
        // handler use.
        initView();
        loadData();
        registerReceiver();
    }

    private void initView() {
        initFilter();
        initContract();
    }



    private void initFilter() {
        getFilters();

        // Four columns, so the four status chips fit in one row.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        rv_filters.setLayoutManager(layoutManager);

        filterAdapter = new BaseCheckAdapter(R.layout.item_single_text_check2, filters) {
            @Override
            protected void convert(BaseViewHolder helper, EntityBase item) {
                KeyValueInfo entity = (KeyValueInfo) item;
                helper.setText(R.id.tv_name, entity.value.toString());
                helper.setSelected(R.id.tv_name, entity.isChecked());
            }
        };
        rv_filters.setAdapter(filterAdapter);

        // Tapping the checked chip clears the filter (status -1); tapping another chip checks only
        // that one and uses its key. For example, "签署中" gives status 2, and a second tap goes back
        // to -1. Either way the list reloads from page 1.
        filterAdapter.setOnItemClickListener((adapter, view, position) -> {
            KeyValueInfo item = filters.get(position);
            if (item.isChecked()) {
                item.setChecked(false);
                status = -1;
                filterAdapter.notifyDataSetChanged();

            } else {
                filterAdapter.checkSingle(position);
                status = (int) item.key;
            }
            isLoadMore = false;
            loadData();
        });
    }

    private void getFilters() {
        filters.add(new KeyValueInfo(1, "草稿"));
        filters.add(new KeyValueInfo(2, "签署中"));
        filters.add(new KeyValueInfo(3, "签署完成"));
        filters.add(new KeyValueInfo(0, "已作废"));
    }

    private void initContract() {
        elecContracts = new ArrayList<>();
        rv_contracts.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        mAdapter = new ElecContractAdapter(elecContracts);
        rv_contracts.setAdapter(mAdapter);
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Kept in a field so that actionMeterDetail opens the contract that was tapped.
            elecContract = elecContracts.get(position);

            switch (view.getId()) {
                case R.id.cl_content:
                    actionMeterDetail();
                    break;
                default:
                    break;
            }
        });

        mAdapter.setOnLoadMoreListener(() -> {
            isLoadMore = true;
            loadData();
        });

        //无数据加载提示VIEW
        initEmpty();
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // Pull-to-refresh only starts a data sync; the list itself is reloaded when Receiver gets
        // one of its reload actions.
        swipe_refresh.setOnRefreshListener(SynchroDataUtil::SynchroData);
    }

    private void initEmpty() {
        EmptyStatusView statusView = new EmptyStatusView(context);
        statusView.setTvEmptyBottom("暂无电子合同");
        statusView.setIvEmpty(R.drawable.empty_orders);
        mAdapter.setEmptyView(statusView);
    }

    /**
     * A fresh load resets the page and clears the mirrored list before the request starts. The
     * sequence number is taken on the UI thread, so every reply can be matched to the request that
     * was latest when it was sent.
     */
    private void loadData() {
        if (!isLoadMore) {
            pageIndex = 1;
            elecContracts.clear();
        }
        showProcessDialog(null);
        final int seq = ++requestSeq;
        new Thread(() -> {
            AppApi.AppApiResponse result = ElecContractApi.getLeaseContracts(pageIndex, status,leaseEnd);
            Message msg = handler.obtainMessage(4);
            msg.obj = result;
            msg.arg1 = seq;
            handler.sendMessage(msg);
        }).start();

    }

    /**
     * Fewer than 20 rows means the last page has been reached. For example, 20 rows leave
     * load-more enabled for page 2, while 7 rows end it. On a fresh load, loadMoreEnd gets true so
     * the end footer stays hidden. The page counter advances even when the list is empty.
     */
    private void loadComplete(List<LeaseContractItem> list) {
        pageIndex++;
        int size = list == null ? 0 : list.size();

        if (!isLoadMore) {
            mAdapter.setNewData(list);
        } else {
            if (size > 0) {
                mAdapter.addData(list);
            }
        }
        if (list != null) {
            elecContracts.addAll(list);
        }
        if (size < 20) {
            mAdapter.loadMoreEnd(!isLoadMore);
        } else {
            mAdapter.loadMoreComplete();
        }

        // The filter row is hidden only when no filter is active and no contracts exist, so a
        // filter that returns nothing can still be cleared.
        rv_filters.setVisibility(status == -1 && elecContracts.size() == 0 ? View.GONE : View.VISIBLE);
    }


    @Event(value = {R.id.tv_invite_reg})
    private void onClick(View view) {
        switch (view.getId()) {

            default:
                break;
        }
    }


    /**
     * 打开合同预览
     */
    private void actionMeterDetail() {
        Intent intent = new Intent(context, LeaseContractPreviewActivity.class);
        Bundle bundle = new Bundle();
        // The contract is passed as a Serializable under "leaseContractItem" for the preview
        // screen.
        bundle.putSerializable("leaseContractItem", elecContract);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered on destroy so broadcasts stop calling into a destroyed fragment.
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    /**
     * 注册广播
     */
    private void registerReceiver() {

        receiver = new Receiver();
        super.registerReceiver(receiver
                , Constants.SYN_REFRESH
                , Constants.SYNCHRODATA
                , Constants.ModifyLeaseContract
                , Constants.CancelLeaseContract
                , Constants.DelLeaseContract
                , Constants.ContractLessorSign
                , Constants.ContractChangeSyn
                , Constants.ContractChangeAgain
        );
    }

    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context1, Intent intent) {
            // Broadcasts are ignored while this fragment is not visible to the user.
            if (!getUserVisibleHint()) {
                return;
            }
            String action = intent.getAction();
            switch (action) {
                case Constants.SYNCHRODATA://同步数据
                case Constants.ContractChangeSyn://合同编辑
                case Constants.ContractChangeAgain://重签
                    isLoadMore = false;
                    loadData();
                    break;

                case Constants.SYN_REFRESH:
                    // Only shows the spinner here; the handler stops it when the latest reply
                    // arrives.
                    swipe_refresh.setRefreshing(true);
                    break;
                // Modify, cancel, delete and lessor-sign actions reload the list from page 1.
                default:
                    isLoadMore = false;
                    loadData();
                    break;
            }
        }
    }

}
