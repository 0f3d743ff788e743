/*
 * Shows a web preview of a room's published listing in a WebView, for the room id passed in the
 * launching Intent. initView applies the page settings and adds a progress listener that drives
 * the progress bar. It also adds a client that sends tel: links to the phone app and keeps other
 * links in the same WebView, then loads the preview page with the room id appended as a query
 * value. The back key steps back through the WebView's history before it closes the screen.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;

//发布预览
public class ForRentPerActivity extends BaseActivity {
    private Context mContext;

    private WebView mWebView;
    private ProgressBar mProgressBar;

    private String roomId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        mContext = this;
        roomId = getIntent().getStringExtra("roomId");
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        ll_head_left.setOnClickListener(view -> finish());
        tv_head_middle.setText("发布预览");
    }

    private void initView() {
        mWebView = findViewById(R.id.webview);
        mProgressBar = findViewById(R.id.progressBar);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        //设置自适应屏幕，两者合用
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //缩放操作
        //不显示webview缩放按钮
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);

        // setMixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        //监听加载的进度；
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int i) {
                // At 100 the bar is hidden, and any lower value shows it again if hidden, so a
                // later page load brings it back.
                if (i == 100) {
                    mProgressBar.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == mProgressBar.getVisibility()) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    mProgressBar.setProgress(i);
                }
                super.onProgressChanged(webView, i);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // tel: links open in a phone app through ACTION_VIEW, and if none is installed the
                // error is only logged. Either way the WebView does not load the link itself.
                if (s.startsWith("tel:")) {
                    //使用隐式意图，启动电话应用程序。
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                //使用WebView加载显示url
                webView.loadUrl(s);
                // Returning true after loading it here keeps every other link inside this WebView
                // instead of handing it to an outside browser.
                return true;
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // On any certificate error the load is cancelled, so that page is not shown.
                sslErrorHandler.cancel();
            }
        });

        mWebView.loadUrl("https://pay.rental.example/web/dist/index.html#/houseInfo?roomId=" + roomId);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //如果按下的是回退键且历史记录里确实还有页面
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        // With no page left in the web history, the key falls through to the activity's default
        // handling.
        return super.onKeyDown(keyCode, event);
    }

}
