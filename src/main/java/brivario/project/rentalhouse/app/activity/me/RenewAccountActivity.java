/*
 * Shows the account's remaining days, room capacity and usage, and a paged list of purchase
 * trades, with buttons that open purchase screens. onCreate takes a GoldInfo from the intent and
 * draws it through setInfo. It then starts background loads: purchase durations for the fee-rule
 * screen, and the first trade page, whose thread afterwards refetches GoldInfo and redraws it.
 * Paging state lives in pageIndex, isLoadMore and trades, which mirrors the adapter's rows so a
 * click index can be looked up. A broadcast receiver restarts the list from page one after a sync,
 * payment or cancellation.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.me.shop.AccountBuyActivity;
import brivario.project.rentalhouse.app.activity.me.shop.TradeDetailActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.GoldApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.entity.GetGoldInfo;
import brivario.project.rentalhouse.app.entity.GetTrades;
import brivario.project.rentalhouse.app.entity.GoldInfo;
import brivario.project.rentalhouse.app.entity.PurchaseInfo;
import brivario.project.rentalhouse.app.entity.Trade;
import brivario.project.rentalhouse.app.utils.AccountUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;

/**
 * 续费页面
 */
public class RenewAccountActivity extends BaseActivity {
    private Context context;
    private GoldInfo goldInfo;

    private TextView tv_days;
    private TextView tv_expire_date;
    private TextView tv_renew;
    private TextView tv_room;
    private TextView tv_room_label;
    private TextView tv_total_room;
    private TextView tv_add_room;

    private RecyclerView rv_trades;
    private BaseQuickAdapter adapter;
    private List<Trade> trades;
    private SwipeRefreshLayout swipe_refresh;
    private ProgressBar bar_progress_normal;

    /**
     * The next page to request. A fresh load resets it to 1, and it goes up by one after each page
     * arrives.
     */
    private int pageIndex = 1;
    /**
     * True when the next loadList should append a page; false makes it clear everything and start
     * over.
     */
    private boolean isLoadMore;
    private List<PurchaseInfo.Duration> durations;
    //容量固定值
    public final static int maxCount = 399;
    /**
     * The capacity passed to the fee-rule screen: the account's room count, or 400 when it is
     * unlimited.
     */
    private int roomCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renew_account);
        goldInfo = (GoldInfo) getIntent().getSerializableExtra("goldInfo");
        context = this;
        initHead();
        initView();
        loadDuration();
        loadList();
        registeReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("续费&增容");
        btn_head_right.setText("收费标准");
        ll_head_left.setOnClickListener(view -> {
            finish();
        });
        btn_head_right.setOnClickListener(view -> {
            // durations is filled by loadDuration's thread, so this button does nothing until that
            // request has added at least one entry.
            if (durations.size() == 0) return;
            Intent intent = new Intent(context, FeeRuleActivity.class);
            intent.putExtra("durations", (Serializable) durations);
            intent.putExtra("roomCount", roomCount);
            startActivity(intent);
        });
    }

    private void initView() {
        tv_days = (TextView) findViewById(R.id.tv_days);
        tv_expire_date = (TextView) findViewById(R.id.tv_expire_date);
        tv_renew = (TextView) findViewById(R.id.tv_renew);
        tv_room_label = (TextView) findViewById(R.id.tv_room_label);
        tv_room = (TextView) findViewById(R.id.tv_room);
        tv_total_room = (TextView) findViewById(R.id.tv_total_room);
        tv_add_room = (TextView) findViewById(R.id.tv_add_room);
        bar_progress_normal = (ProgressBar) findViewById(R.id.bar_progress_normal);

        swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        rv_trades = (RecyclerView) findViewById(R.id.rv_trades);
        trades = new ArrayList<>();
        rv_trades.setLayoutManager(new LinearLayoutManager(context));
        adapter = new BaseQuickAdapter<Trade, BaseViewHolder>(R.layout.item_gold_log, null) {
            @Override
            protected void convert(BaseViewHolder helper, Trade item) {
                String path = item.getPathName();
                helper.setText(R.id.tv_description, item.isCancel() ? path + " (已取消)" : path);
                helper.setVisible(R.id.tv_invoice, !TextUtils.isEmpty(item.getInvoiceUrl()));
                helper.setText(R.id.tv_create_time, item.getBuyTimeDesc());
                // A row shows a room count only when the trade has a positive room amount and its
                // bought amount is at most 399; otherwise it reads "容量不限".
                helper.setText(R.id.tv_amount, item.getRoomAmount() > 0 && item.getBuyAmount() <= maxCount ? item.getBuyAmount() + "间" : "容量不限");
                helper.setText(R.id.tv_pay_money, "待转金额" + AppUtils.doble2Str2(item.getPayMoney()) + "元");
                // The pending transfer amount is shown only for trades still waiting for payment.
                helper.setVisible(R.id.tv_pay_money, item.isWating());//是否显示(等待转账)
                RelativeLayout rl_content = helper.getView(R.id.rl_content);
                if (item.isCancel()) {
                    // Cancelled trades are dimmed to half opacity. The else branch restores full
                    // opacity because recycled row views keep the alpha of their last item.
                    rl_content.setAlpha(0.5f);
                } else {
                    rl_content.setAlpha(1.0f);
                }
            }
        };
        rv_trades.setAdapter(adapter);
        adapter.setOnItemClickListener((baseQuickAdapter, view, i) -> {
            // Row positions index into trades, which loadComplete keeps in step with the adapter
            // data.
            if (trades.size() == 0) return;
            Intent intent = new Intent(context, TradeDetailActivity.class);
            intent.putExtra("tradeId", trades.get(i).getTradeId());
            startActivity(intent);
        });
        adapter.setOnLoadMoreListener(() -> {
            isLoadMore = true;
            loadList();
        });
        setInfo();
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // Pull to refresh starts a data sync. The spinner is turned off by loadList's main-thread
        // callback once a trade page has loaded.
        swipe_refresh.setOnRefreshListener(() -> {
            SynchroDataUtil.SynchroData();
        });
        tv_renew.setOnClickListener(view -> {
            // Path 1 is sent when the account has no rooms yet and path 2 otherwise; the add-room
            // button sends path 3.
            actionBuy(goldInfo.getRoomCount() == 0 ? 1 : 2);
        });
        tv_add_room.setOnClickListener(view -> {
            actionBuy(3);
        });
    }

    private void setInfo() {
        // Nothing is drawn until a GoldInfo is available. loadGoldInfo calls this again once one
        // arrives.
        if (goldInfo == null) return;
        tv_renew.setText(goldInfo.getRoomCount() == 0 ? "购买" : "续费");
        tv_days.setText(goldInfo.getDaysRemaining() + "");
        tv_expire_date.setText("天" + "  " + goldInfo.getOverdueDate() + "到期");
        tv_room.setText(goldInfo.getResidualCount() + "");
        tv_total_room.setText("间" + "  " + "共" + goldInfo.getRoomCount() + "间");

        tv_days.setTextColor(CommonUtils.getColor(goldInfo.getDaysRemaining() < 10 ? R.color.text_state_color1 : R.color.text_item_color));
        tv_expire_date.setTextColor(CommonUtils.getColor(goldInfo.getDaysRemaining() < 10 ? R.color.text_state_color1 : R.color.text_item_color));
        // A room count of 0 or less, or above 399, is shown as unlimited. The add-room button,
        // label and progress bar are hidden, and only the used rooms are listed.
        if (goldInfo.getRoomCount() <= 0 || goldInfo.getRoomCount() > 399) {
            roomCount = 400;
            tv_room.setText("容量不限");
            tv_total_room.setText("  " + "已用" + goldInfo.getUseRoomCount() + "间");
            tv_add_room.setVisibility(View.GONE);
            tv_room_label.setVisibility(View.INVISIBLE);
            bar_progress_normal.setVisibility(View.GONE);
        } else {
            roomCount = goldInfo.getRoomCount();
            tv_room.setTextColor(CommonUtils.getColor(isWarn() ? R.color.text_state_color1 : R.color.text_item_color));
            tv_total_room.setTextColor(CommonUtils.getColor(isWarn() ? R.color.text_state_color1 : R.color.text_state_color5));
            tv_add_room.setVisibility(View.VISIBLE);
            tv_room_label.setVisibility(View.VISIBLE);
            bar_progress_normal.setVisibility(View.VISIBLE);
            // The percentage is the AccountUtils.div result for used over total, multiplied by 100
            // and truncated to int.
            int progress = (int) (AccountUtils.div(goldInfo.getUseRoomCount(), goldInfo.getRoomCount()) * 100);
            // In the warning state the percentage goes to the secondary progress and the primary
            // is set to zero; otherwise it is the reverse, so only one of the two values is
            // non-zero.
            if (isWarn()) {
                bar_progress_normal.setSecondaryProgress(progress);
                bar_progress_normal.setProgress(0);
            } else {
                bar_progress_normal.setProgress(progress);
                bar_progress_normal.setSecondaryProgress(0);
            }
        }
    }

    //房间剩余数量是否到达警报值
    private boolean isWarn() {
        // The threshold is 10% of capacity rounded up, capped at 10. For 35 rooms it is 4, so 4 or
        // fewer left triggers the warning; for 300 rooms the raw 31 becomes 10.
        int value = (int) Math.ceil(goldInfo.getRoomCount() * 0.1);
        value = value >= 10 ? 10 : value;
        return goldInfo.getResidualCount() <= value;
    }

    private void actionBuy(int path) {
        Intent intent = new Intent(context, AccountBuyActivity.class);
        intent.putExtra("path", path);
        Bundle bundle = new Bundle();
        bundle.putSerializable("goldInfo", goldInfo);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The list is created before the thread starts so the fee-rule button can check its size at
     * once. Entries arrive only on a SUCCESS response.
     */
    private void loadDuration() {
        durations = new ArrayList<>();
        new Thread(() -> {
            AppApi.AppApiResponse response = GoldApi.getPurchaseInfo(1);
            closeProcessDialog();
            if ("SUCCESS".equals(response.resultCode)) {
                PurchaseInfo purchaseInfo = PurchaseInfo.objectFromData(response.content.toString());
                durations.addAll(purchaseInfo.getDurations());
            }
        }).start();
    }

    private void loadList() {
        // A fresh load restarts at page 1 and empties trades before the request.
        if (!isLoadMore) {
            pageIndex = 1;
            trades.clear();
        }
        new Thread(() -> {
            AppApi.AppApiResponse response = GoldApi.getTrades(pageIndex);
            if ("SUCCESS".equals(response.resultCode)) {
                GetTrades getTrades = GetTrades.objectFromData(response.content.toString());
                runOnUiThread(() -> {
                    // The adapter and the refresh spinner are updated on the main thread.
                    loadComplete(getTrades.getTrades());
                    adapter.setEnableLoadMore(true);
                    swipe_refresh.setRefreshing(false);
                });
            }
            // Runs whether or not the trade request succeeded, so every list load also refreshes
            // the account summary.
            loadGoldInfo();
        }).start();
    }

    private void loadComplete(List<Trade> list) {
        // Moves to the next page even when this one came back empty.
        pageIndex++;
        int size = list == null ? 0 : list.size();
        if (!isLoadMore) {
            adapter.setNewData(list);
        } else {
            if (size > 0) adapter.addData(list);
        }
        if (list != null) trades.addAll(list);
        // A page with fewer than 20 trades is taken as the last one: 7 items end paging, while 20
        // keep the load-more listener active. On a fresh first page true is passed, which in
        // BaseQuickAdapter hides the end footer.
        if (size < 20) {
            adapter.loadMoreEnd(!isLoadMore);
        } else {
            adapter.loadMoreComplete();
        }
    }

    private void loadGoldInfo() {
        new Thread(() -> {
            AppApi.AppApiResponse response = GoldApi.getGoldInfo();
            if (response.resultCode.equals("SUCCESS")) {
                GetGoldInfo getGoldInfo = GetGoldInfo.objectFromData(response.content.toString());
                // The field is replaced from the worker thread. setInfo then runs on the main
                // thread, and is skipped if the parsed info is null.
                goldInfo = getGoldInfo.getGoldInfo();
                runOnUiThread(() -> {
                    if (goldInfo != null) {
                        setInfo();
                    }
                });
            } else {
                runOnUiThread(() -> handleError(response));
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // receiver is set by registeReceiver during onCreate.
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    Receiver receiver = null;

    private void registeReceiver() {
        receiver = new Receiver();
        // Listens for the sync, payment-complete and order-cancel actions through BaseActivity's
        // registration helper.
        super.registerReceiver(receiver, "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA"
                , "brivario.project.rentalhouse.app.common.Constants.PayComplete"
                , "brivario.project.rentalhouse.app.common.Constants.CancelOrder");
    }

    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The sync case has no break: it only turns the refresh spinner on and then falls
            // through to the same reload as the other two actions.
            switch (intent.getAction()) {
                case "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA":
                    swipe_refresh.setRefreshing(true);//若是全量同步触发刷新

                case "brivario.project.rentalhouse.app.common.Constants.PayComplete":
                case "brivario.project.rentalhouse.app.common.Constants.CancelOrder":
                    loadGoldInfo();
                    // Cleared so that loadList starts again from page 1 instead of appending.
                    isLoadMore = false;
                    loadList();
                    break;
            }
        }
    }
}
