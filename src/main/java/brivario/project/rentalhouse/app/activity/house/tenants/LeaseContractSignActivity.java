/*
 * Hosts the web signing page for a lease contract and reports a successful signature back to the
 * app. onCreate reads the customer id, owner id, contract id and sign URL from the intent,
 * configures the WebView, exposes a CallJs object to the page as "android" and loads the sign URL.
 * When the page calls signSuccess, a background thread records the signing through CustomerDao or
 * OwnerDao. The UI thread then shows a toast, broadcasts ContractLessorSign and closes. The
 * activity also listens for that broadcast itself, so a signing reported elsewhere closes it too.
 */
package brivario.project.rentalhouse.app.activity.house.tenants;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.ViewLeaseContractStep;
import brivario.project.rentalhouse.app.common.Constants;

/**
 * 签名合同页
 */
@ContentView(R.layout.activity_lease_contract_sign)
public class LeaseContractSignActivity extends BaseFragmentActivity {

    Context mContext = this;

    @ViewInject(R.id.view_step)
    ViewLeaseContractStep view_step;
    @ViewInject(R.id.wv_preview)
    WebView mWebView;
    @ViewInject(R.id.progressBar)
    ProgressBar mProgressBar;

    String customerId, signUrl;
    /**
     * An ownerId of 0 means the signer is a customer. Any other value selects the owner path in
     * initView and in signSuccess.
     */
    int ownerId, leaseContractId;
    Receiver receiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        customerId = getIntent().getStringExtra("customerId");
        ownerId = getIntent().getIntExtra("ownerId", 0);
        leaseContractId = getIntent().getIntExtra("leaseContractId", 0);
        signUrl = getIntent().getStringExtra("signUrl");

        initHead();

        initView();

        registerReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("签署合同");
    }

    private void initView() {
        // The step view is switched to owner wording whenever a non-zero ownerId was passed.
        view_step.changeValueByOwner(ownerId != 0);

        initWebView();
    }

    /**
     * 设置WebView
     */
    private void initWebView() {
        WebSettings settings = mWebView.getSettings();
        //设置支持JavaScript，Java和JS的交互必须设置为true
        settings.setJavaScriptEnabled(true);
        //调整适应屏幕
        settings.setLoadWithOverviewMode(true);
        //单列布局，内容宽度适应屏幕
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //不使用内置缩放控件
        settings.setBuiltInZoomControls(false);
        //不支持缩放
        settings.setSupportZoom(false);
        //隐藏webView缩放按钮
        settings.setDisplayZoomControls(false);
        //设置DOM存储开启
        settings.setDomStorageEnabled(true);
        //不使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //在调试WebView时打开的调试功能,设定为true只是不支持4.4以下的版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging follows the app's debuggable flag.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        //设置进度
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is set GONE at 100 and re-shown below 100 only if it is INVISIBLE, so
                // after the first full load it stays hidden.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    if (View.INVISIBLE == mProgressBar.getVisibility()) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    mProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // 设置WebViewClient类(处理各种通知和请求事件)
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            //在点击请求的是链接是才会调用，重写此方法返回true表明点击网页里面的链接还是在当前的webView里跳转，不跳到浏览器那边
            //智能识别电话号码
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links go to the dialer; if no app handles them, the failure is only logged
                // and the WebView still skips the URL.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                view.loadUrl(url);
                return true;
            }

            @Override
            //证书错误时取消加载
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }
        });
        //对应js签名成功回调
        mWebView.addJavascriptInterface(new CallJs(), "android");
        // Loading happens after addJavascriptInterface, so the page can reach android.signSuccess
        // from its first load.
        mWebView.loadUrl(signUrl);
    }

    @Event({R.id.ll_head_left})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left: {
                finish();
            }
            break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because receiver is set only in registerReceiver.
        if (receiver != null)
            super.unregisterReceiver(receiver);
    }

    /**
     * Latches on the first signSuccess so repeated JS callbacks never run the DAO call, toast and
     * broadcast twice; it is never reset.
     */
    private boolean isCall;

    /**
     * 签名成功回调
     */
    public class CallJs {
        /**
         * JavaScript calls this on a WebView background thread, which is why the UI work below is
         * posted through runOnUiThread.
         */
        @JavascriptInterface
        public void signSuccess(String url) {
            if (!isCall) {
                isCall = true;
                // The DAO call runs on its own thread. The toast, broadcast and finish happen only
                // after it returns.
                new Thread(() -> {
                    if (ownerId == 0)
                        CustomerDao.SingleEC(customerId);
                    else
                        OwnerDao.SingleEC(ownerId);
                    runOnUiThread(() -> {
                        Tools.Toast_S("签署成功");
                        // The preview and list activities listen for this action, and so does this
                        // activity's own receiver, which calls finish again.
                        sendBroadcast(Constants.ContractLessorSign);
                        finish();
                    });
                }).start();
            }
        }
    }

    /**
     * 注册广播
     */
    private void registerReceiver() {
        receiver = new Receiver();
        // Only ContractLessorSign is watched, so a signing completed by another instance also
        // closes this one.
        super.registerReceiver(receiver, Constants.ContractLessorSign);
    }

    //广播
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case Constants.ContractLessorSign: {
                    finish();
                }
                break;
            }
        }
    }
}
