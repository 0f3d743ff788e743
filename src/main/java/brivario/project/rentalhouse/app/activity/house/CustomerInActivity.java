/*
 * Confirms that a tenant has moved into a room. It shows the house and room, the tenant's name,
 * the lease period, the rent and the tenant's QR code. Three seconds after the view is built, it
 * starts polling the server for the QR binding status through the shared handler and runnable. It
 * keeps polling until the status is 1, then broadcasts the binding, marks the customer as bound
 * locally and hides the share button. onDestroy cancels any pending poll. In the background it
 * loads the room's for-rent record to decide whether to offer unlisting, and it may import the
 * tenant into phone contacts. The remaining actions share the QR image over WeChat, unlist the
 * room, open the first bill or start a lease contract draft; the last two also close this screen.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hjq.permissions.XXPermissions;

import java.util.List;

import org.xutils.image.ImageOptions;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.LeaseContractDraftActivity;
import brivario.project.rentalhouse.app.activity.other.PermissionCallback;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.CustomerApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.PhoneAddressUtils;
import brivario.project.rentalhouse.app.common.RoomUtils;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.ForRentDao;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.ForRent;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.share.WeixinShareManager;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.ImageUtils;
import brivario.project.rentalhouse.app.utils.PictureUtils;
import brivario.project.rentalhouse.app.utils.ScreenShot;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.textView.ShapeTextView;
import brivario.project.rentalhouse.app.common.Constants;

public class CustomerInActivity extends BaseActivity implements View.OnClickListener {
    TextView tv_finish, tv_to_collect_rent; //完成
    TextView to_open, share_code;
    private ImageView iv_qr;//二维码
    RelativeLayout rl_not_open;
    LinearLayout ll_open;
    TextView tv_customer_data,
            tv_customer_room_lable,
            tv_customer_room,
            tv_customer_name,//租户名字
            tv_customer_leaseTime,//租约时间
            tv_customer_rent;//租金
    private ShapeTextView tv_out;
    private TextView tv_out_success;

    private WeixinShareManager wsm;

    private LinearLayout ll_for_rent;

    House house;
    Room room;
    Customer customer;
    ForRent forRent;
    int from = 0;
    private Context mContext;
    private int importPhoneType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_in);
        mContext = this;
        // The house, room and customer extras must be present, because initView reads their fields
        // right away.
        house = (House) getIntent().getSerializableExtra("house");
        room = (Room) getIntent().getSerializableExtra("room");
        customer = (Customer) getIntent().getSerializableExtra("customer");
        from = getIntent().getIntExtra("from", 0);
        ymd = getResources().getStringArray(R.array.ymd);

        initHead();
        initView();
        wsm = WeixinShareManager.getInstance(this);
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_left.setText(R.string.head_title_cancel);
        tv_head_middle.setText(R.string.text_customer_in);
        // The right header button is labelled as "done" and just finishes. The left header is
        // INVISIBLE rather than GONE, so it keeps its space in the header layout.
        btn_head_right.setText("完成");
        ll_head_left.setVisibility(View.INVISIBLE);
        btn_head_right.setOnClickListener(this);
    }

    void initView() {
        ll_open = findViewById(R.id.ll_open);
        rl_not_open = findViewById(R.id.rl_not_open);
        to_open = findViewById(R.id.to_open);
        iv_qr = findViewById(R.id.iv_qr);
        share_code = findViewById(R.id.share_code);
        tv_customer_data = findViewById(R.id.tv_customer_data);
        tv_customer_room_lable = findViewById(R.id.tv_customer_room_lable);
        tv_customer_room = findViewById(R.id.tv_customer_room);
        tv_customer_name = findViewById(R.id.tv_customer_name);
        tv_customer_leaseTime = findViewById(R.id.tv_customer_leaseTime);
        tv_customer_rent = findViewById(R.id.tv_customer_rent);
        tv_to_collect_rent = findViewById(R.id.tv_to_collect_rent);
        tv_finish = findViewById(R.id.tv_finish);
        ll_for_rent = findViewById(R.id.ll_for_rent);
        tv_out = findViewById(R.id.tv_out);
        tv_out_success = findViewById(R.id.tv_out_success);

        to_open.setOnClickListener(this);
        share_code.setOnClickListener(this);
        tv_to_collect_rent.setOnClickListener(this);
        tv_finish.setOnClickListener(this);
        tv_out.setOnClickListener(this);

        tv_customer_room.setText(house.getHouseName() + "-" + room.getRoomName());
        tv_customer_name.setText(customer.getName());
        // The lease is shown as the start date and the lease end joined by "至". The rent is
        // formatted by AppUtils.
        tv_customer_leaseTime.setText(customer.getRentalStartDate() + "  至  " + customer.getLeaseTime());
        tv_customer_rent.setText(AppUtils.doble2Str2(customer.getRent()));
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setLoadingDrawableId(R.drawable.icon_qr_loading)
                .setFailureDrawableId(R.drawable.icon_qr_loading)
                .build();
        // The same placeholder drawable is used both while the QR image loads and if it fails to
        // load.
        ImageUtils.display(iv_qr, customer.getQrCodeUrl(), imageOptions);
        // The first binding check runs 3 seconds after the view is built. Every later check is
        // scheduled by requestBind itself.
        handler.postDelayed(runnable, 3000);
        showForRent();
        checkPhoneAddress();
    }

    private void showForRent() {
        new Thread(() -> {
            // The record is looked up by room id off the main thread. The unlist section is shown
            // only when its status is 1, and the visibility is set back on the UI thread. roomOff
            // later receives this same forRent.
            forRent = ForRentDao.getById(room.getId());
            runOnUiThread(() -> ll_for_rent.setVisibility(forRent.getStatus() == 1 ? View.VISIBLE : View.GONE));
        }).start();
    }


    String[] ymd = null; // 时间数组

    /**
     * Created on the main thread, so the posted runnable runs there and each poll starts from the
     * UI thread.
     */
    Handler handler = new Handler();

    /**
     * A single runnable instance lets onDestroy's removeCallbacks cancel exactly the pending
     * check.
     */
    Runnable runnable = () -> requestBind();

    private void checkPhoneAddress() {
        // The dialog reports the chosen import type. 0 means nothing to import, -1 means update
        // every contact, and 1 means add this tenant.
        DialogUtils.showImportPhoneFormInfo(mContext, (o) -> {
            importPhoneType = (int) o;
            // 没有导入选择的就不处理
            if (importPhoneType == 0) return;

            XXPermissions.with(mContext).permission("android.permission.READ_CONTACTS")
                    .permission("android.permission.WRITE_CONTACTS").
                    request(new PermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            // all is true only when both the read and write contacts permissions
                            // were granted, so a partial grant imports nothing.
                            if (all) {
                                importPhoneFromInfo();
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            super.onDenied(permissions, never);
                            // A refusal stores 0 through Config.setImportPhone, the same setting
                            // that a completed import sets to 1.
                            Config.setImportPhone(0);
                        }
                    });
        });
    }

    /**
     * A type of -1 syncs every contact, and 1 adds or updates this tenant's contact, labelled with
     * the house and room and given the customer's phone for both number arguments. Any other value
     * imports nothing, but the import is still recorded as 1.
     */
    final void importPhoneFromInfo() {
        if (importPhoneType == -1) {
            PhoneAddressUtils.updateAllToAddress(mContext);
        } else if (importPhoneType == 1) {
            PhoneAddressUtils.andOrUpdPhoneAddress(mContext, customer.getName(), house.getHouseName(), room.getRoomName(), customer.getPhone(), customer.getPhone());
        }
        Config.setImportPhone(1);
    }

    // Polls the QR binding status every 3 seconds until the tenant has bound
    private void requestBind() {
        new Thread(() -> {
            // The network call runs on a worker thread, and its response is handled on the UI
            // thread.
            AppApi.AppApiResponse response = CustomerApi.getQRStatus(customer.getId());
            runOnUiThread(() -> {
                // A response other than SUCCESS, or a QRStatus other than 1, schedules another
                // check in 3 seconds. Polling stops on status 1 or with the screen.
                if ("SUCCESS".equals(response.resultCode)) {
                    // QRStatus is read out of the JSON content, and 1 counts as bound.
                    if (AppUtils.getIdByJson(response.content, "QRStatus") == 1) {
                        // The CustomerBind broadcast goes out before the local record is marked as
                        // bound.
                        sendBroadcast(Constants.CustomerBind);
                        CustomerDao.bindCustomer(customer, true);
                        runOnUiThread(() -> {
                            Tools.Toast_S(mContext, "绑定成功");
                            share_code.setVisibility(View.GONE);
                        });
                    } else {
                        // The isDestroyed check matters because a response can arrive after
                        // onDestroy has already removed the callbacks; posting again then would
                        // restart polling for a closed screen.
                        if (!isDestroyed()) handler.postDelayed(runnable, 3000);
                    }
                } else {
                    if (!isDestroyed()) handler.postDelayed(runnable, 3000);
                }
            });
        }).start();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending check so polling stops with the screen.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_head_right:
                finish();
                break;
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.share_code:
                // Sharing needs both storage permissions, because the QR snapshot is written to a
                // file before it is sent.
                XXPermissions.with(mContext).permission("android.permission.READ_EXTERNAL_STORAGE")
                        .permission("android.permission.WRITE_EXTERNAL_STORAGE").request(new PermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all)
                            sendwxByImg();
                    }
                });
                break;
            case R.id.tv_finish:
                actionElecContract();
                break;
            case R.id.tv_out:
                // The confirming label sits on the negative-button slot and the cancel label on
                // the positive slot, so roomOff runs from the negative button, using the forRent
                // loaded by showForRent.
                new CustomDialog.Builder(mContext).setTitle(R.string.dlg_custom_title)
                        .setMessage("您确认下架该房源吗？")
                        .setNegativeButton("确定", (dialog, which) -> roomOff(forRent))
                        .setPositiveButton("取消", null)
                        .create().show();
                break;
            case R.id.tv_to_collect_rent: {
                // Opens the bill list for this customer with its first bill opened, then closes
                // this screen.
                Intent intent = new Intent(this, BillListActivity.class);
                intent.putExtra("customerId", customer.getId());
                intent.putExtra("isOpenFirstBill", true);
                startActivity(intent);
                finish();
                break;
            }
            default:
                break;
        }
    }


    private void roomOff(ForRent forRent) {
        // The progress dialog is closed inside the callback before switching to the UI thread. On
        // SUCCESS the unlist button is swapped for the success text and RoomUpdate is broadcast;
        // any other result goes to handleError.
        showProcessDialog(null);
        RoomUtils.roomOff(forRent, (o) -> {
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) o;
            closeProcessDialog();
            runOnUiThread(() -> {
                if ("SUCCESS".equals(response.resultCode)) {
                    Tools.Toast_S("下架成功");
                    tv_out.setVisibility(View.GONE);
                    tv_out_success.setVisibility(View.VISIBLE);
                    sendBroadcast(Constants.RoomUpdate);
                } else {
                    handleError(response);
                }
            });
        });
    }

    private void actionElecContract() {//完成
        Intent intent = new Intent(mContext, LeaseContractDraftActivity.class);
        intent.putExtra("customerId", customer.getId());
        // Opens the contract draft screen for this customer with leaseContractId 0, then finishes
        // this screen.
        intent.putExtra("leaseContractId", 0);
        startActivity(intent);
        finish();
        // 进入电子合同页
    }

    private void sendwxByImg(){
        // The current time in milliseconds is added to the file name, so each share writes a new
        // file in the download folder instead of overwriting the last one.
        String path = PictureUtils.getDownloadPath(mContext) + "/fdlq_qr" +System.currentTimeMillis()+ ".jpg";
        Bitmap bitmap = ScreenShot.snapShotView(mContext,iv_qr,path);
        // The snapshot of the QR view is both saved at path and kept as a bitmap. The path and
        // bitmap together form the picture content passed to the WeChat share.
        wsm.shareByWeixin(wsm.new ShareContentPic(path,bitmap), 0);
    }

}
