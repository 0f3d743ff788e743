/*
 * Shows the web page named by the launching Intent's "webUrl" extra under the header text from its
 * "title" extra. It can also share a rental listing to Weixin. When a page whose URL contains
 * "isCanShare" finishes loading, the header's right text becomes a share button. Tapping it runs
 * the page's beginShare2() script, parses the result into a ForRentShare, builds the share title,
 * description and image URL, and opens a bottom panel. Picking a target starts a thread that
 * fetches the thumbnail, then posts to handler, which shares on the main thread and logs the
 * action.
 */
package brivario.project.rentalhouse.app.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.RoomUtils;
import brivario.project.rentalhouse.app.entity.ForRentShare;
import brivario.project.rentalhouse.app.share.WeixinShareManager;
import brivario.project.rentalhouse.app.utils.ImageUtils;
import brivario.project.rentalhouse.app.widgets.BottomShareView;

public class WebViewActivity extends BaseActivity {
    private WebView mWebView;
    private ProgressBar mProgressBar;

    private Context mContext;
    private LinearLayout ll_content;
    private String webUrl;
    private String title;

    private String shareTitle,description,imageUrl,shareUrl;
    BottomShareView shareView;
    private Bitmap thumb;
    ForRentShare rentShare;
    private WeixinShareManager wsm;
    /**
     * Created with the no-argument constructor while the activity is built, so it runs on the main
     * thread's Looper. msg.arg1 is the share target: 0 from the tv_share_wx option, 1 from
     * tv_share_wxf. It is passed straight to shareByWeixin and picks the log text; msg.what (2) is
     * not checked.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // With no image URL the launcher icon resource id is sent as the thumbnail; otherwise
            // the thumb that sendWx's worker thread stored before posting is sent.
            if(TextUtils.isEmpty(imageUrl)){
                thumb= BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                wsm.shareByWeixin(wsm.new ShareContentWebpage(shareTitle, description,
                        shareUrl, R.drawable.ic_launcher), msg.arg1);
            }else{
                wsm.shareByWeixin(wsm.new ShareContentWebpage(shareTitle, description,
                        shareUrl, thumb), msg.arg1);
            }
            if(msg.arg1==0){
                OperationLogApi.AddLog("微信分享资讯",null);
            }else{
                OperationLogApi.AddLog("微信朋友圈分享资讯",null);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        webUrl = getIntent().getStringExtra("webUrl");
        title = getIntent().getStringExtra("title");
        mContext = this;
        initHead();
        initView();
    }

    public void initHead() {
        super.initHead();
        btn_head_right.setVisibility(View.GONE);
        // Same rule as onKeyDown: step back through WebView history first, and close only when
        // there is none.
        ll_head_left.setOnClickListener(v -> {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
        });
        tv_head_middle.setText(title);
    }


    /**
     * 展示WebView视图
     */
    private void initView() {
        mWebView = (WebView) findViewById(R.id.webview);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);

        // JavaScript must stay enabled, because callJs depends on evaluateJavascript returning the
        // page's share data.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Overview mode plus a wide viewport fit the page to the screen width; all zooming is
        // turned off below.
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setDomStorageEnabled(true);
        // setMixedContentMode exists only from API 21, so older devices keep their default
        // mixed-content handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Remote debugging of page contents is switched on only for debuggable builds on API 19+.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden. A later load reporting less than 100 makes it visible
                // again before its progress is set.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == mProgressBar.getVisibility()) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    mProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // tel: links go to whatever app handles ACTION_VIEW. If none exists, the exception
                // is printed and the current page stays. Every other URL loads in this same
                // WebView, and returning true stops the WebView from also handling it.
                if (url.startsWith("tel:")) {

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    view.loadUrl(url);
                }

                return true;
            }


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();//证书无效时停止加载
            }

            /**
             * 在页面加载结束时调用
             */
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The share button appears only for URLs containing "isCanShare" and on API 19+,
                // because callJs needs evaluateJavascript. shareUrl takes the URL that actually
                // finished loading. Each matching page load builds a fresh BottomShareView.
                if(!url.contains("isCanShare")||Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
                    tv_head_right.setVisibility(View.GONE);
                }else {
                    shareUrl=url;
                    tv_head_right.setVisibility(View.VISIBLE);
                    tv_head_right.setText("分享");
                    tv_head_right.setOnClickListener(view1 -> callJs());
                    initShareView();
                }
            }

        });
        mWebView.loadUrl(webUrl);
    }

    private void initShareView() {
        shareView = new BottomShareView(mContext);
        // type is the id of the clicked option. The panel is dismissed after any click, including
        // ids matching neither case.
        shareView.addViewClickListener(type -> {
            switch (type) {
                case R.id.tv_share_wx:
                    sendWx(0);
                    break;
                case R.id.tv_share_wxf:
                    sendWx(1);
                    break;
            }
            shareView.dismiss();
        });
    }

    private void callJs() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // value is the script result as a JSON-encoded string. Parsing and opening the panel
            // happen inside this callback, so the panel shows only after the page has answered.
            mWebView.evaluateJavascript("javascript:beginShare2()", value -> {
                rentShare = ForRentShare.objectFromData(value);
                createPopView();
            });
        }
    }

    /**
     * 设置回退
     * 覆盖Activity类的onKeyDown(int keyCode, KeyEvent event)方法
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    private void createPopView() {
        // wsm is first assigned here, and handler uses it. This is only reached through the share
        // options of the panel shown here, so createPopView always runs before sendWx.
        wsm = WeixinShareManager.getInstance(mContext);
        shareView.showPopupWindow();
        // Pieces are joined with single spaces. For example, city "A", district "B" and house "C"
        // give "AB C <room type> <area>㎡ <rent>元/月 招租".
        shareTitle = rentShare.getCity() + rentShare.getDistrict() + " " + rentShare.getHouseName() + " "
                + RoomUtils.getRoomType(rentShare.getBedroom(),
                rentShare.getLivingroom(), rentShare.getToilets())
                + " " + AppUtils.doble2Str2(rentShare.getArea()) + "㎡ "
                +  AppUtils.doble2Str2(rentShare.getRent())
                + "元/月 招租";
        description = rentShare.getCity() + rentShare.getDistrict()
                + rentShare.getHouseName();
        List<String> pictrues=(List<String>) rentShare.getPictrues();
        // The first picture becomes the thumbnail URL. An empty list gives "", which makes handler
        // fall back to the launcher icon.
        imageUrl=pictrues.size()==0?"":pictrues.get(0);
    }

    private void sendWx(int type) {
        showProcessDialog("正在分享...");
        // The image fetch runs off the main thread. The message is sent only after thumb is
        // assigned, so handler reads the fetched bitmap. The progress dialog is closed right after
        // posting, possibly before the share call runs.
        new Thread(() -> {
            if(!TextUtils.isEmpty(imageUrl)){
                thumb = ImageUtils.shareWxImage(imageUrl);
            }
            Message message = handler.obtainMessage(2);
            message.arg1 = type;
            handler.sendMessage(message);
            closeProcessDialog();
        }).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
