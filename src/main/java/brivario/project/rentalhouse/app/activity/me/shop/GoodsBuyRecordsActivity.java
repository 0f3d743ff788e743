/*
 * Shows the user's product purchase records in a pull-to-refresh list that falls back to an
 * empty-status view. onCreate builds the header and the list and starts one fetch of the trades.
 * It then registers a receiver that reloads the list whenever a sync, pay-complete or cancel-order
 * broadcast arrives, and onDestroy unregisters it. Each load makes the network call on a worker
 * thread and refills the shared productTrades list on the UI thread, and both the adapter and the
 * item click handler read that list.
 */
package brivario.project.rentalhouse.app.activity.me.shop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.adapter.base.CommonAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ProductApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.entity.ProductTrade;
import brivario.project.rentalhouse.app.widgets.EmptyRecyclerView;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.common.Constants;

public class GoodsBuyRecordsActivity extends BaseActivity {

    /**
     * Backing list shared with the adapter; it is refilled in place rather than replaced, so the
     * adapter always sees the same instance.
     */
    private List<ProductTrade> productTrades;

    private SwipeRefreshLayout swipe_refresh;

    private EmptyRecyclerView rv_records;

    private CommonAdapter adapter;

    private Context context;

    private EmptyStatusView view_empty;

    /**
     * Stays null until registeReceiver runs; onDestroy checks it so that it only unregisters a
     * receiver that was actually registered.
     */
    Receiver receiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_buy_records);
        context = GoodsBuyRecordsActivity.this;
        initHead();
        initView();
        loadList();
        registeReceiver();
    }

    private void initView() {
        productTrades = new ArrayList<>();
        swipe_refresh = findViewById(R.id.swipe_refresh);
        rv_records = findViewById(R.id.rv_records);
        view_empty = findViewById(R.id.view_empty);
        rv_records.setEmptyView(view_empty);
        rv_records.setLayoutManager(new LinearLayoutManager(context));
        adapter = new CommonAdapter<ProductTrade>(context, productTrades, R.layout.item_gold_log) {
            @Override
            public void convert(BaseViewHolder holder, ProductTrade productTrade) {
                String describe = productTrade.getProductName();
                // A cancelled trade gets a marker appended to its product name and, further down,
                // a half-transparent row.
                holder.setText(R.id.tv_description, productTrade.isCancel() ? describe + "(已取消)" : describe);
                holder.setText(R.id.tv_create_time, productTrade.getCreateTime());
                // For example, a buy amount of 3 is shown as "X 3".
                holder.setText(R.id.tv_amount, "X " + productTrade.getBuyAmount());
                holder.setText(R.id.tv_pay_money, "待转金额" + AppUtils.doble2Str2(productTrade.getPayMoney()) + "元");
                // The pending-amount text is always set, but it is only visible while isWating()
                // is true.
                holder.setVisible(R.id.tv_pay_money, productTrade.isWating());
                RelativeLayout rl_content = holder.getView(R.id.rl_content);
                // Both branches set the alpha because holders are recycled; without the else, a
                // row reused from a cancelled trade would stay dimmed.
                if (productTrade.isCancel()) {
                    rl_content.setAlpha(0.5f);
                } else {
                    rl_content.setAlpha(1f);
                }
            }
        };
        rv_records.setAdapter(adapter);
        adapter.setOnItemClickListener((view, holder, position) -> {
            Intent intent = new Intent(context, ProductTradeDetailActivity.class);
            // The position indexes productTrades directly, which matches the adapter because
            // loadList only changes the list on the UI thread.
            intent.putExtra("productTradeId", productTrades.get(position).getProductTradeId());
            startActivity(intent);
        });
        swipe_refresh.setColorSchemeColors(context.getResources().getColor(
                R.color.main_color));
        // Pull-to-refresh does not call loadList itself; in this class the spinner is stopped only
        // inside loadList, which the receiver runs when a registered broadcast arrives.
        swipe_refresh
                .setOnRefreshListener(() -> SynchroDataUtil.SynchroData());
    }

    /**
     * Fetches on a worker thread. The dialog and the refresh spinner are cleared back on the UI
     * thread; the list and the adapter are updated there after a successful response, and an
     * error is shown otherwise.
     */
    private void loadList() {
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse response = ProductApi.getProductTrades();
            // Parsing happens off the UI thread; for any result code other than SUCCESS, loaded is
            // null and the response goes to handleError instead.
            final List<ProductTrade> loaded = "SUCCESS".equals(response.resultCode)
                    ? new Gson().<List<ProductTrade>>fromJson(AppUtils.getStrByJson(response.content, "ProductTrades"), new TypeToken<List<ProductTrade>>() {
                    }.getType()) : null;
            runOnUiThread(() -> {
                closeProcessDialog();
                swipe_refresh.setRefreshing(false);
                if (!"SUCCESS".equals(response.resultCode)) {
                    handleError(response);
                } else if (loaded != null) {
                    // clear and addAll keep the list object the adapter was built with, and
                    // notifyDataSetChanged then redraws it.
                    productTrades.clear();
                    productTrades.addAll(loaded);
                    adapter.notifyDataSetChanged();
                }
            });
        }).start();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("购买记录");
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(v -> finish());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    private void registeReceiver() {
        receiver = new Receiver();
        // Uses the base class overload that takes the receiver and the actions to listen for;
        // these actions must match the cases in Receiver.onReceive.
        super.registerReceiver(receiver,
                Constants.SYNCHRODATA,
                "brivario.project.rentalhouse.app.common.Constants.PayComplete",
                "brivario.project.rentalhouse.app.common.Constants.CancelOrder");
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            // All three registered actions lead to the same full reload.
            switch (intentAction) {
                case Constants.SYNCHRODATA:
                case "brivario.project.rentalhouse.app.common.Constants.PayComplete":
                case "brivario.project.rentalhouse.app.common.Constants.CancelOrder":
                    loadList();
                    break;
            }
        }
    }
}
