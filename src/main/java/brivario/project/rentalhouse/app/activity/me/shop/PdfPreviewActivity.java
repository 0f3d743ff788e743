/*
 * Shows a PDF whose address arrives in the "webUrl" extra by opening a bundled viewer page from
 * the app's assets with that address appended as its query, and lets the user save the same file
 * to storage. onCreate stores the extra, then initHead and initView run; initView configures the
 * WebView, ties its load progress to the progress bar and limits which links it follows. The
 * download button goes through requestPermission, which calls downLoadInvoice only once storage
 * write permission is held. downLoadInvoice builds a timestamped .pdf path and hands it with
 * webUrl to the download service.
 */
package brivario.project.rentalhouse.app.activity.me.shop;

import android.app.Activity;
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

import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.other.PermissionCallback;
import brivario.project.rentalhouse.app.appapi.XUtilsService;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.FileUtil;
import brivario.project.rentalhouse.app.utils.Tools;

public class PdfPreviewActivity extends BaseActivity {
    private WebView mWebView;
    private ProgressBar mProgressBar;
    private TextView tv_download;

    private Context mContext;
    private String webUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_preview);
        mContext = this;
        // Shared by the viewer page load in initView and by downLoadInvoice, so both show and save
        // the same address; if the extra is missing this is null and string concatenation turns it
        // into the text "null".
        webUrl = getIntent().getStringExtra("webUrl");

        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("发票");
        btn_head_right.setVisibility(View.GONE);
        // Sets RESULT_OK before finishing, so a caller waiting for a result gets success whether
        // or not anything was downloaded.
        ll_head_left.setOnClickListener(v -> {
            setResult(Activity.RESULT_OK);
            finish();
        });
    }

    private void initView() {
        mWebView = findViewById(R.id.webview);
        mProgressBar = findViewById(R.id.progressBar);
        tv_download = findViewById(R.id.tv_download);
        tv_download.setOnClickListener(r -> requestPermission());

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setBuiltInZoomControls(false); // 不使用内置放大缩小控制按钮
        settings.setSupportZoom(true); // 是WebView支持放大
        settings.setDisplayZoomControls(true);
        // 支持http/https共存问题。Android5.0+ 之后Webview 出于安全考虑都不再加载混合内容，需要调用WebSettings类的setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW)方法设置 WebView的model。
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // At 100 the bar hides; any lower value makes it visible again and updates it, so it
        // reappears for every later navigation inside the WebView.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    if (View.VISIBLE != mProgressBar.getVisibility()) {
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
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (isLoadableUrl(url)) {
                    view.loadUrl(url);
                }
                return true;
            }

            private boolean isLoadableUrl(String url) {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    return true;
                }
                return url.startsWith("file:///android_asset/") && !url.contains("..");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {// 证书校验失败时不继续加载
                handler.cancel();
            }
        });

        // webUrl is appended without encoding, so any ? & or # inside it becomes part of the asset
        // URL's query or fragment exactly as written.
        mWebView.loadUrl("file:///android_asset/pdfPreview.html?" + webUrl);
    }

    /**
     * If permission is already granted the download starts at once; otherwise a confirm dialog
     * comes first, result 0 is the agree choice and leads to the system request, and onGranted
     * downloads only when all requested permissions, here the single one, were granted; any other
     * outcome does nothing.
     */
    public void requestPermission() {
        if (XXPermissions.isGranted(mContext, Permission.WRITE_EXTERNAL_STORAGE)) {
            downLoadInvoice();
        } else {
            DialogUtils.showSureOrCancelDialog(mContext, "权限提醒", "房东利器需要使用存储权限以便下载发票", (result) -> {
                if ((int) result == 0) {
                    //同意
                    XXPermissions.with(mContext)
                            .permission(Permission.WRITE_EXTERNAL_STORAGE)
                            .request(new PermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    if (all) {
                                        downLoadInvoice();
                                    }
                                }
                            });
                }
            });
        }
    }

    final void downLoadInvoice() {
        // The name comes from the current time in milliseconds, e.g. a clock value of 1234567
        // gives <dir>/1234567.pdf, so repeated downloads get separate files instead of overwriting
        // one.
        String path = FileUtil.createPath(mContext) + File.separator + System.currentTimeMillis() + ".pdf";
        XUtilsService.getInstance().downloadImagesByUrl(path, webUrl, (filePath) -> {
            // The toast reports the path built above, not the filePath given to the callback.
            Tools.Toast_S("文件已保存至:" + path);
        });
    }

}
