/*
 * Shows a QR code that binds a customer and polls the server every 3000 ms until the QR status
 * reads 1. When bound, it broadcasts, marks the customer bound in the local database and closes.
 * The QR URL comes from the intent or, when absent, from CustomerApi.getQrCodeUrl, and polling
 * starts in whichever path supplies it. handler and runnable form the poll loop, and onDestroy
 * removes any pending run. The share button saves a snapshot of the QR image and shares it through
 * WeChat once storage permission is granted.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hjq.permissions.XXPermissions;

import org.xutils.image.ImageOptions;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.other.PermissionCallback;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.CustomerApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.share.WeixinShareManager;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.ImageUtils;
import brivario.project.rentalhouse.app.utils.PictureUtils;
import brivario.project.rentalhouse.app.utils.ScreenShot;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.common.Constants;

public class CustomerRequestBindActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    private ImageView iv_qr;
    private TextView share_code;
    private String customerId;
    private String qrCodeUrl;
    private WeixinShareManager wsm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_request_bind);
        mContext = this;
        // Both extras feed the later steps. An empty qrCodeUrl makes loadQr fetch one.
        customerId = getIntent().getStringExtra("customerId");
        qrCodeUrl = getIntent().getStringExtra("qrCodeUrl");

        initHead();
        initView();
        loadQr();
        // The share manager is needed only when the share button is tapped.
        wsm = WeixinShareManager.getInstance(this);
    }

    @Override
    public void initHead(){
        super.initHead();
        tv_head_left.setText(R.string.head_title_cancel);
        tv_head_middle.setText(R.string.text_customer_request_bind);
        btn_head_right.setVisibility(View.GONE);

        ll_head_left.setOnClickListener(this);
    }

    void initView(){
        iv_qr = findViewById(R.id.iv_qr);
        share_code = findViewById(R.id.share_code);
        share_code.setOnClickListener(this);
        // With a URL passed in, polling starts here, before the QR image is loaded. Otherwise
        // loadQr starts it once the QR code is fetched.
        if(!TextUtils.isEmpty(qrCodeUrl)) requestBind();
    }

    /**
     * The loading drawable also serves as the failure image, so a failed load looks the same as
     * one still loading.
     */
    private void loadQr(){
        ImageOptions options = new ImageOptions.Builder()
                .setLoadingDrawableId(R.drawable.icon_qr_loading)
                .setFailureDrawableId(R.drawable.icon_qr_loading)
                .build();

        // A URL from the intent is shown directly. Polling for it already started in initView.
        if(!TextUtils.isEmpty(qrCodeUrl)){
            ImageUtils.display(iv_qr, qrCodeUrl, options);
            return;
        }

        new Thread(() -> {
            AppApi.AppApiResponse response = CustomerApi.getQrCodeUrl(false, customerId, AppApi.URL_BIND_CUSTOMER);
            runOnUiThread(() -> {
                if("SUCCESS".equals(response.resultCode)){
                    qrCodeUrl = AppUtils.getStrByJson(response.content, "qrCodeUrl");
                    ImageUtils.display(iv_qr, qrCodeUrl, options);
                    // The first poll runs 3000 ms after the fetched code is shown, unless the
                    // screen is already destroyed.
                    if(!isDestroyed()) handler.postDelayed(runnable, 3000);
                }else{
                    handleError(response);
                }
            });

        }).start();
    }

    /**
     * Runs one status check on a worker thread. Rescheduling runnable on handler turns it into a
     * loop.
     */
    private void requestBind()
    {
        new Thread(() -> {
            AppApi.AppApiResponse response = CustomerApi.getQRStatus(customerId);
            runOnUiThread(() -> {
                if("SUCCESS".equals(response.resultCode)){
                    int qrstatus = AppUtils.getIdByJson(response.content, "QRStatus");
                    // Only status 1 counts as bound. Every other status, and every failed request,
                    // schedules another check in 3000 ms, unless the screen is gone meanwhile.
                    if(qrstatus == 1){
                        //绑定成功
                        sendBroadcast(Constants.CustomerBind);
                        // Marks the customer bound locally after the bind broadcast and before the
                        // screen closes.
                        CustomerDao.bindCustomer(customerId, true);
                        // The toast text depends on whether qrCodeUrl is non-empty at this moment.
                        Tools.Toast_S(mContext, !TextUtils.isEmpty(qrCodeUrl) ? "绑定并发送成功" : "绑定成功");
                        finish();
                    }else{
                        //绑定未成功
                        if(!isDestroyed()) handler.postDelayed(runnable, 3000);
                    }
                }else{
                    // A failed request also retries after 3000 ms.
                    if(!isDestroyed()) handler.postDelayed(runnable, 3000);
                }
            });
        }).start();
    }

    @Override
    protected void onDestroy() {
        // Removes a pending poll. A request already in flight is covered by the isDestroyed checks
        // before rescheduling.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.ll_head_left:{
                finish();
                break;
            }
            case R.id.share_code:{
                requestPermission();
                break;
            }
        }
    }

    /**
     * Sharing needs a QR URL. Without one, a toast is shown and nothing else happens.
     */
    private void requestPermission() {
        if(TextUtils.isEmpty(qrCodeUrl)){
            Tools.Toast_S("无法获取绑定二维码，请联系客服");
            return;
        }

        if(XXPermissions.isGranted(mContext, "android.permission.WRITE_EXTERNAL_STORAGE")){
            sendWxByImg();
        }else {
            DialogUtils.showSureOrCancelDialog(mContext, "权限提醒", "房东利器需要使用相册权限以便发送绑定码给租客",
                choice -> {
                    // Choice 0 requests the storage permission, and sharing runs only when every
                    // requested permission is granted.
                    if((int)choice == 0){
                        XXPermissions.with(mContext).permission("android.permission.WRITE_EXTERNAL_STORAGE")
                                .request(new PermissionCallback() {

                                    @Override
                                    public void onGranted(List<String> permissions, boolean all) {
                                        if(all){
                                            sendWxByImg();
                                        }
                                    }
                                });
                    }
                });
        }
    }

    final void sendWxByImg() {
        String path =PictureUtils.getDownloadPath(mContext);
        // The current time in milliseconds in the file name gives each share its own file.
        String filePath = path + "/fdlq_req" + System.currentTimeMillis() + ".jpg";
        Bitmap bitmap = ScreenShot.snapShotView(mContext, iv_qr, filePath);
        // The saved path and captured bitmap go to the WeChat share manager as picture content.
        wsm.shareByWeixin(wsm.new ShareContentPic(filePath, bitmap), 0);
    }

    /**
     * Created on the main thread, so each poll's rescheduling posts back there.
     */
    Handler handler = new Handler();
    Runnable runnable = () -> requestBind();
}
