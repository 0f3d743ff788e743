/*
 * Shows a product's web page with a buy button and a link to the purchase records. onCreate reads
 * productId and productName from the intent, configures the WebView, then fetches the product on a
 * worker thread. On success, the UI thread loads the product's H5 page and only then wires the buy
 * button, which passes the fetched product to GoodsBuyActivity. A failed fetch goes to handleError
 * and leaves the button without a handler.
 */
package brivario.project.rentalhouse.app.activity.me.shop;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ProductApi;
import brivario.project.rentalhouse.app.entity.Product;

public class GoodsShowActivity extends BaseActivity {
    private WebView view_web;
    private Context context;
    private ProgressBar bar_progress;
    private int productId;
    private String productName;
    private Product product;
    private TextView tv_buy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_show);
        // A missing extra gives productId 0, which is still sent in the product request.
        productId = getIntent().getIntExtra("productId", 0);
        productName = getIntent().getStringExtra("productName");
        context = GoodsShowActivity.this;
        initHead();
        initView();
        loadUrl();
    }

    @Override
    public void initHead() {
        super.initHead();
        // The title comes from the intent, so it is shown before the product itself has been
        // fetched.
        tv_head_middle.setText(productName);
        btn_head_right.setText("购买记录");
        ll_head_left.setOnClickListener(v -> finish());
        btn_head_right.setOnClickListener(v -> actionRecords());
    }

    private void initView() {
        view_web = findViewById(R.id.view_web);
        bar_progress = findViewById(R.id.bar_progress);
        tv_buy = findViewById(R.id.tv_buy);
        initWebView();
    }

    private void initWebView() {
        WebSettings webSettings = view_web.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // A wide viewport with overview mode lets pages laid out for wider screens fit the WebView
        // width, and the zoom settings let the user enlarge them.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Mixed content mode exists only from API 21; compatibility mode lets an HTTPS page load
        // some HTTP resources instead of blocking all of them.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        view_web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value makes it visible again if a previous
                // load hid it, then updates the progress, so each new navigation shows the bar
                // again.
                if (newProgress == 100) {
                    bar_progress.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == bar_progress.getVisibility()) {
                        bar_progress.setVisibility(View.VISIBLE);
                    }
                    bar_progress.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        view_web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links go to whatever app handles ACTION_VIEW for that URI; if no such app
                // exists, the exception is only printed and the page stays as it is.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Other links load in this same WebView, and returning true tells the WebView
                    // that the URL has been handled here.
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Pages with invalid certificates are not loaded
                handler.cancel();
            }
        });
    }

    private void loadUrl() {
        new Thread(() -> {
            AppApi.AppApiResponse response = ProductApi.GetProduct(productId);
            if ("SUCCESS".equals(response.resultCode)) {
                // product is written on the worker thread and read in the posted UI code;
                // actionBuy can only read it after this click handler has been set.
                product = ProductApi.parseProduct(response.content.toString());
                runOnUiThread(() -> {
                    view_web.loadUrl(product.getH5Url());
                    tv_buy.setOnClickListener(v -> actionBuy());
                });
            } else {
                runOnUiThread(() -> handleError(response));
            }
        }).start();
    }

    private void actionBuy() {
        Intent intent = new Intent(context, GoodsBuyActivity.class);
        Bundle bundle = new Bundle();
        // The product is passed as a Parcelable under the key "product".
        bundle.putParcelable("product", product);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void actionRecords() {
        Intent intent = new Intent(context, GoodsBuyRecordsActivity.class);
        startActivity(intent);
    }
}
