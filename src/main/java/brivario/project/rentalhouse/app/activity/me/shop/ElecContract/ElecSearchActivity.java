/*
 * Searches contracts by keyword and shows the hits in two expandable groups, current contracts
 * first and history second. Each time the SearchView reports a search, the text is sent to the
 * server on a worker thread and the reply returns through the main-thread Handler. The counter
 * searchSeq tags each request so that only the reply to the newest search changes the list.
 * Tapping a contract row opens LeaseContractPreviewActivity, while taps on group headers are
 * ignored. Contract-change broadcasts rerun the search with the current text.
 */
package brivario.project.rentalhouse.app.activity.me.shop.ElecContract;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.LeaseContractPreviewActivity;
import brivario.project.rentalhouse.app.adapter.ElecSearchAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ElecContractApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.EntityBase;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.LeaseContract;
import brivario.project.rentalhouse.app.entity.LeaseContractItem;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.widgets.SearchView;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.activity_ec_search)
public class ElecSearchActivity extends BaseActivity {

    private ElecSearchAdapter adapter;
    @ViewInject(R.id.rv_search)
    RecyclerView rv_search;
    @ViewInject(R.id.sh_search)
    SearchView sh_search;
    private Context context;

    /**
     * Holds GroupInfo headers and LeaseContractItem children together; the adapter shares this
     * list.
     */
    private List<MultiItemEntity> elecContracts;

    private List<LeaseContract> temps;
    private LeaseContractItem elecContract;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        this.context = this;
        initView();
        initAdapter();
        registerReceiver();
    }

    private void initView() {
        sh_search.setHint("房产/房号/姓名/合同编号");
        // The box starts empty, so nothing is searched until the user enters text.
        sh_search.setText(null);
        sh_search.et_requestFocus();
        sh_search.addSearchListener((s) -> {
            loadList();
        });
        rv_search.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
    }

    private void initAdapter() {
        elecContracts = new ArrayList<>();
        adapter = new ElecSearchAdapter(elecContracts);
        rv_search.setAdapter(adapter);
        adapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
            // Header positions return early, so only contract rows open the preview.
            if (elecContracts.get(position) instanceof GroupInfo) {
                return;
            }
            elecContract = (LeaseContractItem) elecContracts.get(position);
            actionMeterDetail();
        });
    }

    private void actionMeterDetail() {
        Intent intent = new Intent(context, LeaseContractPreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("leaseContractItem", elecContract);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    String keyword = "";

    /**
     * Incremented for every search; a reply is applied only if its tag equals the latest value.
     */
    private int searchSeq;

    private void loadList() {
        // For example, searching "A" then "AB" tags the requests 1 and 2, and if the reply for 1
        // arrives after request 2 was sent, it is dropped.
        final int seq = ++searchSeq;
        keyword = sh_search.getText().toString();
        final String key = keyword;
        // An empty keyword clears the results without a network call, and because the counter was
        // already bumped, any pending reply is discarded too.
        if (TextUtils.isEmpty(keyword)) {
            elecContracts.clear();
            adapter.notifyDataSetChanged();
            return;
        }
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse result = ElecContractApi.getContractsBykey(key);
            // The handler gets the response and fills the list on the UI thread.
            Message msg = handler.obtainMessage(4);
            // arg1 carries the sequence tag back to the handler for the staleness check.
            msg.arg1 = seq;
            msg.obj = result;
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * Rebuilds the list with exactly two headers, current contracts first, each holding its parsed
     * children.
     */
    private void groupList(String leaseList, String historyList) {
        elecContracts.clear();
        elecContracts.add(getGroup(leaseList, true));
        elecContracts.add(getGroup(historyList, false));
    }

    private GroupInfo getGroup(String leaseList, boolean isLease) {
        GroupInfo result = new GroupInfo(isLease ? "合同" : "历史合同", "");
        // The JSON array string is parsed into LeaseContractItem objects, which are added one by
        // one as children of the group.
        List<LeaseContractItem> lease = new Gson().fromJson(leaseList, new TypeToken<List<LeaseContractItem>>() {
        }.getType());
        for (EntityBase leaseContract : lease) {
            result.addSubItem(leaseContract);
        }
        return result;
    }

    Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            closeProcessDialog();
            // The progress dialog is closed before this check, so it is dismissed on every reply,
            // stale or not.
            if (msg.arg1 != searchSeq) return;
            AppApi.AppApiResponse result = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(result.resultCode)) {
                switch (msg.what) {
                    case 4: {
                        // The "list" field fills the current group and "historyList" fills the
                        // history group.
                        groupList(AppUtils.getStrByJson(result.content, "list"), AppUtils.getStrByJson(result.content, "historyList"));
                        adapter.notifyDataSetChanged();
                        // expandAll runs after the data change, so both groups open with their
                        // children visible.
                        adapter.expandAll();
                        break;
                    }
                }
            } else {
                handleError(result);
            }
        }

        ;
    };


    @Event(R.id.tv_search_cancel)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_search_cancel: {
                finish();
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) super.unregisterReceiver(receiver);
    }

    Receiver receiver = null;

    private void registerReceiver() {
        receiver = new Receiver();
        super.registerReceiver(receiver,
                Constants.SYN_REFRESH,
                Constants.SYNCHRODATA,
                Constants.ModifyLeaseContract,
                Constants.CancelLeaseContract,
                Constants.DelLeaseContract,
                Constants.ContractLessorSign,
                Constants.ContractChangeSyn,
                Constants.ContractChangeAgain);
    }

    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reruns the search with the box's current text; if the box is empty, this only clears
            // the list.
            loadList();
        }
    }
}
