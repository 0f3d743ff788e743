/*
 * Shows a lease contract's PDF preview in a WebView and offers the actions that fit the contract's
 * status. onCreate reads the serialized LeaseContractItem from the intent and copies its ids and
 * URLs into fields inherited from LeaseContractOpView. It then builds the header, step indicator,
 * WebView and bottom bar, loads the preview URL and registers a broadcast receiver. Clicks are
 * passed to inherited operations such as actionNotice, actionDraft, getSignUrl and the dialogs.
 * Broadcasts from other screens either reload the preview with a new URL, close the page, or
 * refetch the contract by id, and onDestroy unregisters the receiver.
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
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.LeaseContractItem;
import brivario.project.rentalhouse.app.widgets.ViewLeaseContractStep;
import brivario.project.rentalhouse.app.common.Constants;

/**
 * 预览合同页
 */
@ContentView(R.layout.activity_lease_contract_preview)
public class LeaseContractPreviewActivity extends LeaseContractOpView {

    @ViewInject(R.id.ll_content)
    LinearLayout ll_content;
    //是否显示步骤控件
    boolean isShowStep;
    //步骤控件
    @ViewInject(R.id.view_step)
    ViewLeaseContractStep view_step;
    //预览页面
    @ViewInject(R.id.wv_preview)
    WebView mWebView;
    @ViewInject(R.id.progressBar)
    ProgressBar mProgressBar;

    @ViewInject(R.id.ll_bottom)
    LinearLayoutCompat ll_bottom;
    //编辑
    @ViewInject(R.id.tv_edit)
    TextView tv_edit;
    //通知租客,通知业主
    @ViewInject(R.id.tv_notice)
    TextView tv_notice;
    //取消
    @ViewInject(R.id.tv_cancel)
    TextView tv_cancel;
    //签名
    @ViewInject(R.id.tv_sign)
    TextView tv_sign;
    //发送
    @ViewInject(R.id.tv_send)
    TextView tv_send;
    //作废时间
    @ViewInject(R.id.tv_obsolete)
    TextView tv_obsolete;
    //下载合同
    @ViewInject(R.id.tv_download)
    TextView tv_download;
    //合同信息
    LeaseContractItem contract;
    //合同状态
    int status;
    //作废时间
    String cancelTime;
    /**
     * True when opened from the editing flow. In that case the bottom bar is hidden, and the
     * header button reads 下一步 and notifies and closes instead of deleting.
     */
    boolean isFromEdit;

    /**
     * Kept so onDestroy can unregister it; it stays null until registerReceiver runs.
     */
    Receiver receiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before initHead and initView, which use the injected views.
        x.view().inject(this);
        // Parameters are read first because the header, step view and bottom bar all depend on
        // status, isFromEdit and the contract.
        getParameters(getIntent());

        initHead();

        initView();

        // The preview is loaded only after initView has attached the WebView clients, so the first
        // load already uses them.
        loadWeb();

        registerReceiver();
    }

    private void getParameters(Intent intent) {
        //合同信息
        contract = (LeaseContractItem) intent.getSerializableExtra("leaseContractItem");
        isFromEdit = intent.getBooleanExtra("isFromEdit", false);

        // When the contract belongs to an owner, getTenantId holds the owner id and is parsed as
        // an int; a non-numeric value throws NumberFormatException here. A missing contract extra
        // throws NullPointerException.
        isOwner = contract.getIsOwner();
        if (isOwner)
            ownerId = Integer.parseInt(contract.getTenantId());
        else
            customerId = contract.getTenantId();
        leaseContractId = contract.getLeaseContractId();
        viewPDDUrl = contract.getViewPDFUrl();
        downloadPdfUrl = contract.getDownloadPDFUrl();
        //合同状态
        status = contract.getStatus();
        //作废时间
        cancelTime = contract.getCancelTime();
        //是否显示步骤控件
        isShowStep = status == 1 || status == 2;
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("预览合同");
        // The right header button only exists for status 1. Its label depends on isFromEdit, and
        // onClick branches on the same flag.
        btn_head_right.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
        btn_head_right.setText(isFromEdit ? "下一步" : "删除");
    }

    private void initView() {
        view_step.setVisibility(isShowStep ? View.VISIBLE : View.GONE);
        view_step.changeValueByOwner(contract.getIsOwner());

        //状态为2时根据租客是否已签名显示当前步骤
        if (status == 2) {
            // Example: status 2 with an empty tenantSignTime shows step 3, and once the tenant
            // sign time is filled in it shows step 4.
            view_step.setStep(TextUtils.isEmpty(contract.getTenantSignTime()) ? 3 : 4);
        }
        initWebView();

        initBottom();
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
        // setMixedContentMode only exists from Lollipop. Compatibility mode lets an HTTPS page
        // load some HTTP subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //在调试WebView时打开的调试功能,设定为true只是不支持4.4以下的版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging follows the app's debuggable flag, so it is on only in debuggable
            // builds.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        //设置进度
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is set GONE. Below 100 it is made visible only if it is
                // INVISIBLE, so once GONE it stays hidden on later page loads.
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
                // tel: links open through ACTION_VIEW. If no app handles them, the exception is
                // only logged, and returning true still keeps the WebView from loading the scheme.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // Every other URL loads in this same WebView rather than an external browser.
                view.loadUrl(url);
                return true;
            }

            @Override
            //证书错误时取消加载
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling the handler aborts the load on any certificate error; there is no
                // option to proceed.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }
        });
    }

    //加载合同
    private void loadWeb() {
        // viewPDDUrl comes from the contract extra and can later be replaced by the
        // ModifyLeaseContract broadcast.
        mWebView.loadUrl(viewPDDUrl);
    }

    /**
     * 底部控件
     */
    private void initBottom() {
        //是否显示底部控件
        ll_bottom.setVisibility(isFromEdit ? View.GONE : View.VISIBLE);
        //编辑
        tv_edit.setVisibility(status == 1 && contract.getTenantAuthentication() == 0 ? View.VISIBLE : View.GONE);
        //通知租客,通知业主
        tv_notice.setVisibility(contract.isNoticeTenant() ? View.VISIBLE : View.GONE);
        // The label follows getIsOwner, while the visibility above follows isNoticeTenant.
        tv_notice.setText(contract.getIsOwner() ? "通知业主" : "通知租客");
        //取消
        tv_cancel.setVisibility(status == 2 ? View.VISIBLE : View.GONE);
        //签名
        tv_sign.setVisibility(contract.isLandLordSign() ? View.VISIBLE : View.GONE);
        //发送
        tv_send.setVisibility(status == 3 ? View.VISIBLE : View.GONE);
        //作废时间
        tv_obsolete.setVisibility(status == 0 ? View.VISIBLE : View.GONE);
        // The text is always set, but the view is visible only for status 0.
        tv_obsolete.setText("作废时间：" + cancelTime);
    }

    @Event({R.id.ll_head_left, R.id.btn_head_right,
            R.id.tv_edit, R.id.tv_sign, R.id.tv_cancel, R.id.tv_notice, R.id.tv_send,
            R.id.tv_sign, R.id.tv_download})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left: {
                finish();
            }
            break;
            case R.id.btn_head_right: {
                // In the edit flow the button notifies, closes this page and broadcasts
                // ContractPreNext; otherwise it opens the delete dialog.
                if (isFromEdit) {
                    actionNotice();
                    finish();
                    sendBroadcast(Constants.ContractPreNext);
                } else
                    showDialogDel();
            }
            break;
            //编辑
            case R.id.tv_edit: {
                actionDraft();
            }
            break;
            case R.id.tv_notice: {
                actionNotice();
            }
            break;
            //取消
            case R.id.tv_cancel: {
                showDialogCancel();
            }
            break;
            //签名
            case R.id.tv_sign: {
                // The inherited path field is set to 0 before the sign URL is requested.
                path = 0;
                getSignUrl();
            }
            break;
            //发送
            case R.id.tv_send: {
                showPopSend(view);
            }
            break;
            //下载合同
            case R.id.tv_download: {
                downloadPdfUrl();
            }
            break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because receiver is assigned only inside registerReceiver.
        if (receiver != null)
            super.unregisterReceiver(receiver);
    }

    /**
     * 注册广播
     */
    private void registerReceiver() {
        receiver = new Receiver();
        // Registers the receiver through the base class helper for each listed action; each action
        // is handled in Receiver.onReceive.
        super.registerReceiver(receiver,
                Constants.CancelLeaseContract,//取消合同
                Constants.ContractCustomerSign,//租客签名
                Constants.ContractLessorSign,//业主签名
                Constants.DelLeaseContract,//删除合同
                Constants.ModifyLeaseContract,//修改合同
                Constants.ContractChangeSyn,
                Constants.ContractChangeAgain
        );
    }

    //广播
    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case Constants.ModifyLeaseContract: {
                    // The new URL replaces the stored one, so the field and the WebView stay in
                    // step.
                    viewPDDUrl = intent.getStringExtra("viewPDDUrl");
                    mWebView.loadUrl(viewPDDUrl);
                }
                break;
                // Any of these signing, deletion, re-change or cancellation events closes the
                // preview.
                case Constants.ContractLessorSign:
                case Constants.ContractCustomerSign:
                case Constants.DelLeaseContract:
                case Constants.ContractChangeAgain:
                case Constants.CancelLeaseContract: {
                    finish();
                }
                break;
                case Constants.ContractChangeSyn: {
                    // A missing id arrives as -1 and closes the page. Otherwise the id is stored
                    // before getContractById, so the refetch uses it.
                    leaseContractId = intent.getIntExtra("leaseContractId", -1);
                    if (leaseContractId == -1)
                        finish();
                    else
                        getContractById();
                }
                break;
            }
        }
    }
}
