/*
 * Lists the user's gold-coin transactions page by page and opens GoldLogDetailActivity for a
 * tapped row. The balance arrives as a double extra and is shown truncated. Each page is fetched
 * from GoldApi.getGoldLogs on a background thread and applied on the UI thread in loadComplete.
 * isLoadMore decides whether a response replaces the list from page 1 or is appended, and
 * pageIndex advances after each successful page. Pull-to-refresh only calls
 * SynchroDataUtil.SynchroData(); the reload itself happens when the SYNCHRODATA broadcast reaches
 * Receiver, which forces a first-page load.
 */
package brivario.project.rentalhouse.app.activity.me.shop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.WebViewActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.GoldApi;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.entity.GetGoldLogs;
import brivario.project.rentalhouse.app.entity.GoldLog;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

public class GoldLogsActivity extends BaseActivity {

    private ImageView iv_gold_rule;
    private TextView tv_gold_num;
    private SwipeRefreshLayout swipe_refresh;
    private RecyclerView rv_gold_logs;
    private BaseQuickAdapter adapter;
    private Context context;
    private int goldNum;
    /**
     * Next page to request; reset to 1 on every fresh load and incremented once for each
     * successful response.
     */
    private int pageIndex = 1;
    /**
     * Set true by the adapter's load-more callback and set back to false only by the sync
     * broadcast, so a fresh load depends on that broadcast.
     */
    private boolean isLoadMore;
    /**
     * Mirrors the rows shown by the adapter and is used to look up the tapped GoldLog by position;
     * loadList and loadComplete keep it in step with the adapter.
     */
    List<GoldLog> goldLogs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold_accounts);
        // Truncated to a whole count, so 12.9 shows as "12个".
        goldNum = (int) getIntent().getDoubleExtra("goldNum", 0);
        context = this;
        initHead();
        initView();
        loadList();
        registeReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("金币");
        btn_head_right.setText("金币协议");
        ll_head_left.setOnClickListener(v -> finish());
        btn_head_right.setOnClickListener(v -> {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("title", "金币协议");
            intent.putExtra("webUrl", AppApi.URL_GOLD_AGREEMENT);
            startActivity(intent);
        });
    }

    private void initView() {
        iv_gold_rule = findViewById(R.id.iv_gold_rule);
        tv_gold_num = findViewById(R.id.tv_gold_num);
        swipe_refresh = findViewById(R.id.swipe_refresh);
        rv_gold_logs = findViewById(R.id.rv_gold_logs);
        tv_gold_num.setText(goldNum+"个");
        iv_gold_rule.setOnClickListener(v -> {
            new CustomDialog.Builder(context)
                    .setTitle("金币说明")
                    .setMessage(R.string.text_gold_rule)
                    .setMessageGravity(Gravity.LEFT)
                    .setPositiveButton(R.string.dlg_custom_btn, null)
                    .setCanceledOnTouchOutside(true)
                    .create()
                    .show();
        });
        rv_gold_logs.setLayoutManager(new LinearLayoutManager(context));
        initAdapter();
        initEmpty();
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        swipe_refresh.setOnRefreshListener(() -> SynchroDataUtil.SynchroData());
    }

    private void initAdapter() {
        goldLogs = new ArrayList<>();
        adapter = new BaseQuickAdapter<GoldLog, BaseViewHolder>(R.layout.item_gold_log, null) {
            @Override
            protected void convert(BaseViewHolder helper, GoldLog item) {
                helper.setText(R.id.tv_description, item.getDescription());
                helper.setText(R.id.tv_create_time, item.getCreateTime());
                helper.setText(R.id.tv_amount, item.getAmount()>=0 ? "+"+(int)item.getAmount():""+(int)item.getAmount());
                helper.setTextColor(R.id.tv_amount, CommonUtils.getColor(item.getAmount()>=0 ? R.color.Red_light : R.color.GreenDark));
            }
        };

        rv_gold_logs.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            // Guards the lookup while the list is empty, for example right after a refresh has
            // cleared goldLogs but before the new page arrives.
            if (goldLogs.size() == 0) return;
            Intent intent = new Intent(context, GoldLogDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("goldLog", goldLogs.get(position));
            intent.putExtras(bundle);
            startActivity(intent);
        });
        adapter.setOnLoadMoreListener(() -> {
            isLoadMore = true;
            loadList();
        });
    }

    private void initEmpty() {
        EmptyStatusView emptyStatusView = new EmptyStatusView(context);
        emptyStatusView.setTvEmptyTop("暂无数据");
        emptyStatusView.setIvEmpty(R.drawable.empty_abook_water);
        adapter.setEmptyView(emptyStatusView);
    }

    private void loadList() {
        // A fresh load restarts at page 1 and drops the cached rows immediately, before the
        // request is made.
        if (!isLoadMore) {
            pageIndex = 1;
            goldLogs.clear();
        }
        new Thread(() -> {
            AppApi.AppApiResponse responseGoldLogs = GoldApi.getGoldLogs(pageIndex);
            // Both branches re-enable load more and stop the refresh spinner. On failure the
            // adapter also shows its load-more failure state, so the user can retry by scrolling.
            if ("SUCCESS".equals(responseGoldLogs.resultCode)) {
                GetGoldLogs getGoldLogs = GetGoldLogs.objectFromData(responseGoldLogs.content.toString());
                runOnUiThread(() -> {
                    loadComplete(getGoldLogs.getGoldLogs());
                    adapter.setEnableLoadMore(true);
                    swipe_refresh.setRefreshing(false);
                });
            } else {
                runOnUiThread(() -> {
                    adapter.loadMoreFail();
                    swipe_refresh.setRefreshing(false);
                    adapter.setEnableLoadMore(true);
                    handleError(responseGoldLogs);
                });
            }
        }).start();
    }

    private void loadComplete(List<GoldLog> data) {
        // Advanced even when the page is empty; loadMoreEnd below stops further requests in that
        // case.
        pageIndex++;
        int dataSize = data == null ? 0 : data.size();
        if (!isLoadMore) {
            // On a fresh load the adapter's data is replaced outright, even by null or an empty
            // page, which lets the empty view appear.
            adapter.setNewData(data);
        } else {
            if (dataSize > 0) {
                adapter.addData(data);
            }
        }
        if (data != null) {
            goldLogs.addAll(data);
        }
        // A page shorter than 20 is treated as the last one. For a first page of 7 rows,
        // loadMoreEnd(true) hides the end footer; a short page reached by scrolling passes false,
        // so the end footer is shown. A full page of 20 calls loadMoreComplete, which allows the
        // next request.
        if (dataSize < 20) {
            adapter.loadMoreEnd(!isLoadMore);
        } else {
            adapter.loadMoreComplete();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered only if registeReceiver ran, which onCreate does as its last step.
        if (receiver != null)
            super.unregisterReceiver(receiver);
    }

    Receiver receiver = null;

    private void registeReceiver() {
        receiver = new Receiver();
        super.registerReceiver(receiver,
                "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA");
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA": {
                    // Shows the spinner even for syncs started outside this screen, then forces a
                    // first-page reload.
                    swipe_refresh.setRefreshing(true);
                    isLoadMore = false;
                    loadList();
                    break;
                }
            }
        }
    }

}
