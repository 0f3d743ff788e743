/*
 * Runs the web page where a user completes real-name authentication, using the "authInfo" intent
 * extra for the URL and for the personal (0) or company title. The WebView is set up for the
 * face-verification SDK and exposes a JavaScript bridge, and its file inputs can be answered from
 * the camera or gallery. A file request the SDK does not take is parked in one of two callback
 * fields until execScan or the picker's cancel listener answers it once and clears it. When the
 * page reports "authSuccess", or the user backs out, Constants.AuthWbBack is broadcast and the
 * screen closes. The header's cancel button deletes the authorization on the server instead and
 * broadcasts Constants.AuthDel.
 */
package brivario.project.rentalhouse.app.activity.me.shop.ElecContract;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.activity.other.PicSelResultCallback;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ElecContractApi;
import brivario.project.rentalhouse.app.entity.AuthInfo;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.utils.WBH5FaceVerifySDK;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.activity_ec_web_auth)
public class ECWebAuthActivity extends BaseFragmentActivity {

    private Context mContext = this;
    /**
     * Same object as mContext, typed as Activity for the face SDK's video-recording hooks.
     */
    private Activity activity = this;
    private String authUrl;
    private WebView mWebView;
    private ProgressBar pb;
    private AuthInfo authInfo;
    /**
     * 0 gives the personal title in the header; any other value gives the company title.
     */
    private int authType;
    /**
     * Pending file-input callback for WebView below API 21; set only when the face SDK declines
     * the request.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending file-input callback for API 21 and up; it must get exactly one value, possibly null,
     * or the page's file input stays waiting.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    // guards against handling the success callback more than once
    private boolean isCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        authInfo = (AuthInfo) getIntent().getSerializableExtra("authInfo");
        // Without AuthInfo there is no URL to load, so the screen closes before any view setup.
        if (authInfo == null) {finish();return;}
        authUrl = authInfo.getAuthUrl();
        authType = authInfo.getType();

        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText((authType == 0 ? "个人" : "企业") + "实名认证");
        // The back arrow reports id 0, which setBack treats as not authenticated: no toast and no
        // authId extra.
        ll_head_left.setOnClickListener(v -> setBack(0));
        btn_head_right.setText("取消实名");
        btn_head_right.setOnClickListener(v ->
                DialogUtils.showSureOrCancelDialog(mContext, R.string.text_dialog_title,
                        R.string.text_ec_info_cancel_tip, result -> {
                            // The dialog result is parsed as an integer, and only 0 goes on to
                            // delete the authorization.
                            if(Integer.parseInt(result.toString())==0) {
                                cleanAuth();
                            }
                        })
        );
    }

    private void cleanAuth() {
        showProcessDialog();
        // The server call runs on a worker thread, and all UI work (dialog, toast, finish) is
        // posted back with runOnUiThread.
        new Thread(() -> {
            AppApi.AppApiResponse appApiResponse =  ElecContractApi.delAuth(authInfo.getContractAuthenticationId());
            runOnUiThread(() -> {
                closeProcessDialog();
                // On "SUCCESS" the deletion is broadcast so listeners can react, and this screen
                // closes; any other code goes to handleError and the screen stays open.
                if (appApiResponse.resultCode.equals("SUCCESS")) {
                    Tools.Toast_S("取消成功");
                    sendBroadcast(Constants.AuthDel);
                    finish();
                } else {
                    handleError(appApiResponse);
                }
            });
        }).start();
    }

    private void initView() {
        mWebView = findViewById(R.id.webview);
        pb = findViewById(R.id.progressBar);

        // face verification SDK settings for the WebView
        WBH5FaceVerifySDK.getInstance().setWebViewSettings(mWebView, getApplicationContext());
        mWebView.loadUrl(authUrl);
        init();
    }

    private void init() {
        WebSettings webSettings = mWebView.getSettings();
        // 开启javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 默认缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 适配网页
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //允许访问文件
        webSettings.setAllowFileAccess(true);
        //加载img
        webSettings.setLoadsImagesAutomatically(true);
        //不使用内置缩放控件
        webSettings.setBuiltInZoomControls(false);
        //不支持缩放，也不显示控制按钮
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        // 启用DOM存储
        webSettings.setDomStorageEnabled(true);

        // 原生与js交互
        mWebView.addJavascriptInterface(new CallJs(), "android");
        //设置WebView
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //处理tel:
                if (url.startsWith("tel:")) {
                    // tel: links go to whatever app handles ACTION_VIEW; if none exists the
                    // exception is only logged and the page stays as it was.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    //Handle other schemes
                    view.loadUrl(url);
                }
                // Returning true means the app has handled the URL itself; any non-tel URL is
                // reloaded in this same WebView.
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load rather than proceeding with it.
                handler.cancel();
            }
        });
        mWebView.setWebChromeClient(new MyChromeWebClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value shows it at that value, e.g. 40 shows
                // the bar at 40.
                if (newProgress == 100) {
                    pb.setVisibility(View.GONE);
                } else {
                    pb.setVisibility(View.VISIBLE);
                    pb.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
    }

    /**
     * 处理上传图片
     */
    public class MyChromeWebClient extends WebChromeClient {

        // Called by WebView below API 21
        public void openFileChooser(ValueCallback<Uri> uploadMessage, String acceptType) {

            // let the face-verify SDK handle video recording first
            if (WBH5FaceVerifySDK.getInstance().recordVideoForApiBelow21(uploadMessage, acceptType, activity)) {
                return;
            }

            // The callback is saved before the picker opens; execScan or the dialog's cancel
            // listener answers it later.
            mUploadMessage = uploadMessage;
            takePhoto();
        }

        // Called by WebView below API 21
        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {

            // let the face-verify SDK handle video recording first
            if (WBH5FaceVerifySDK.getInstance().recordVideoForApiBelow21(uploadFile, acceptType, activity)) {
                return;
            }


            mUploadMessage = uploadFile;
            takePhoto();
        }

        // For Android API >= 21 (5.0 OS)
        @Override
        public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

            // let the face-verify SDK handle video recording first
            if (WBH5FaceVerifySDK.getInstance().recordVideoForApi21(webView, filePathCallback, activity, fileChooserParams)) {
                return true;
            }

            mUploadCallbackAboveL = filePathCallback;
            takePhoto();
            // Returning true commits to calling filePathCallback later, which execScan or the
            // picker's cancel listener does.
            return true;
        }
    }

    //调⽤相机和照⽚库
    private void takePhoto() {
        // Touching outside does not close the dialog, so it ends only by picking an item or
        // cancelling. Cancelling sends null to each pending callback so the page's file input is
        // released.
        com.afollestad.materialdialogs.MaterialDialog dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(this)
                .items(R.array.add_pic)
                .canceledOnTouchOutside(false)
                .cancelListener(d -> {
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    }
                    if (mUploadCallbackAboveL != null) {
                        mUploadCallbackAboveL.onReceiveValue(null);
                        mUploadCallbackAboveL = null;
                    }
                })
                .itemsCallback((materialDialog, view, which, text) -> {
                    // which is the row position in R.array.add_pic: 0 opens the camera and 1 opens
                    // the system gallery.
                    switch (which) {
                        case 0:
                            openCamera();
                            break;
                        case 1:
                            openGallery();
                            break;
                    }
                }).build();
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // let the face-verify SDK parse its own result
        WBH5FaceVerifySDK.getInstance().receiveH5FaceVerifyResult(requestCode, resultCode, data);
    }

    private void openCamera() {
        PictureSelector.create(this)
                .openCamera(SelectMimeType.ofImage())
                .forResult(new PicSelResultCallback() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // Only the first returned media item is passed on.
                        execScan(result.get(0));
                    }
                });
    }

    private void openGallery() {
        PictureSelector.create(this)
                .openSystemGallery(SelectMimeType.ofImage())
                .forSystemResult(new PicSelResultCallback() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        execScan(result.get(0));
                    }
                });
    }

    private void execScan(LocalMedia localMedia) {
        // The pre-21 callback gets one Uri parsed from the media path, or null when there is no
        // path.
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(localMedia.getPath() == null ? null : Uri.parse(localMedia.getPath()));
            mUploadMessage = null;
        }
        if (mUploadCallbackAboveL == null) {
            return;
        }
        // The API 21 callback gets a one-element array, or null when the path is null, which
        // WebView treats as a cancelled choice.
        Uri[] results = null;
        String sPath = localMedia.getPath();

        if (sPath != null) {
            results = new Uri[]{Uri.parse(sPath)};
        }
        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;
    }


    @Override
    public void onBackPressed() {
        // Back moves through the WebView's history first; only on its first page does it report id
        // 0 and close.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            setBack(0);
        }
    }


    /**
     * H5调用⽅式
     */
    public class CallJs {
        /**
         * Called from page JavaScript on a WebView thread rather than the UI thread.
         */
        @JavascriptInterface
        public void signSuccess(String param) {
            if (isCall) return;
            // Only the exact string "authSuccess" counts; other values are ignored and leave later
            // calls free to succeed.
            if (param.equals("authSuccess")) {
                isCall = true;
                setBack(authInfo.getContractAuthenticationId());
            }
        }
    }

    private void setBack(int contractAuthenticationId) {
        Intent intent = new Intent(Constants.AuthWbBack);
        // A nonzero id means success: a toast plus an "authId" extra, e.g. id 57 sends authId 57.
        // Id 0 sends the bare intent. Both paths broadcast and then finish.
        if (contractAuthenticationId != 0) {
            Tools.Toast_S("认证成功");
            intent.putExtra("authId", contractAuthenticationId);
        }
        sendBroadcast(intent);
        finish();
    }
}
