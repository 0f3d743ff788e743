/*
 * Lists products fetched from the server and sends each tap either to the in-app purchase screen
 * or to the product's web page. Fetching runs on a worker thread that posts the response to
 * handler as a message; handler clears the progress UI, parses the "List" field of the content
 * into Product objects and refreshes the adapter. The products list is shared with the adapter, so
 * it is only ever changed in place. Pull-to-refresh does not fetch directly: it calls
 * SynchroDataUtil.SynchroData(), and reloads come through the receiver registered for
 * Constants.SYNCHRODATA, which runs loadProducts again.
 */
package brivario.project.rentalhouse.app.activity.me.shop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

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
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.activity.WebViewActivity;
import brivario.project.rentalhouse.app.adapter.ProductAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ProductApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.entity.Product;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.common.Constants;

/**
 * 购买硬件界面
 */
@ContentView(R.layout.activity_product_list)
public class ProductListActivity extends BaseFragmentActivity {
    private Context context;
    private ProductAdapter mAdapter;

    @ViewInject(R.id.swipe_refresh)
    SwipeRefreshLayout swipe_refresh;
    @ViewInject(R.id.rv_products)
    RecyclerView rv_products;

    /**
     * The same instance is handed to ProductAdapter and to the click listener, so it is cleared
     * and refilled rather than replaced; a new list object would leave the adapter showing the old
     * one.
     */
    List<Product> products = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fills the @ViewInject fields and binds the @Event handler; it must run before initView
        // touches swipe_refresh or rv_products.
        x.view().inject(this);
        context = this;
        initHead();
        initView();
        // loadProducts calls mAdapter.notifyDataSetChanged, so it has to come after initView has
        // created the adapter.
        loadProducts();
        registReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("购买硬件");
        btn_head_right.setVisibility(View.GONE);
    }

    private void initView() {
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        swipe_refresh.setOnRefreshListener(() -> SynchroDataUtil.SynchroData());
        rv_products.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        rv_products.addItemDecoration(new RecycleViewDivider(context, false));
        initAdapter();
        rv_products.setAdapter(mAdapter);
    }


    private void initAdapter() {
        mAdapter = new ProductAdapter(context, products);
        // The position indexes straight into the shared products list, which matches the rows
        // because the adapter was built from that same list.
        mAdapter.setOnItemClickListener((adapter, view, position) -> actionProduct(products.get(position)));
    }

    /**
     * Clearing and notifying first removes stale rows while the progress dialog is up; the network
     * call stays off the main thread and its response travels back as message.obj.
     */
    private void loadProducts() {
        showProcessDialog(null);
        products.clear();
        mAdapter.notifyDataSetChanged();
        new Thread(() -> {
            AppApi.AppApiResponse response = ProductApi.GetProducts();
            Message message = handler.obtainMessage(4);
            message.obj = response;
            handler.sendMessage(message);
        }).start();
    }

    /**
     * Constructed during field initialization on the main thread, so handleMessage runs there and
     * may touch views; it ignores msg.what and treats every message as a product response.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            closeProcessDialog();
            swipe_refresh.setRefreshing(false);

            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            // On success the list is replaced with the parsed array, e.g. a "List" of three
            // objects leaves exactly three rows; any other result code leaves the list empty from
            // the earlier clear and goes to handleError.
            if (response.resultCode.equals("SUCCESS")) {
                products.clear();
                products.addAll(new Gson().fromJson(AppUtils.getStrByJson(response.content, "List"),
                        new TypeToken<List<Product>>() {
                        }.getType()));
                mAdapter.notifyDataSetChanged();
            } else {
                handleError(response);
            }
        }
    };

    private void actionProduct(Product product) {
        // onlinePay equal to 1 opens the native purchase screen with id and name; every other
        // value opens the product's H5 page in WebViewActivity with the name as title.
        if (product.getOnlinePay() == 1) {
            actionProductBuy(product);
        } else {
            actionProductWeb(product);
        }
    }

    private void actionProductBuy(Product product) {
        Intent intent = new Intent(context, GoodsShowActivity.class);
        intent.putExtra("productId", product.getProductId());
        intent.putExtra("productName", product.getProductName());
        startActivity(intent);
    }

    private void actionProductWeb(Product product) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", product.getProductName());
        intent.putExtra("webUrl", product.getH5Url());
        startActivity(intent);
    }

    @Event({R.id.ll_head_left})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
        }
    }

    Receiver receiver = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // receiver is only set by registReceiver, so the null check keeps unregistering tied to a
        // registration that happened.
        if (receiver != null)
            super.unregisterReceiver(receiver);
    }

    private void registReceiver() {
        receiver = new Receiver();
        super.registerReceiver(receiver, Constants.SYNCHRODATA);
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each delivered broadcast triggers a full reload, including the progress dialog and
            // the emptied list, and is also what ends a pull-to-refresh, since the spinner is
            // turned off only in handler.
            loadProducts();
        }
    }
}
