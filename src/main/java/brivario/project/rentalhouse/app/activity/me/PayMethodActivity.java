/*
 * Shows and edits a landlord's ways of receiving rent: the online-payment account from AlipayInfo,
 * a phone-verification switch, an uploaded payment QR code and a swipe-to-delete list of bank
 * accounts. Network and database work runs on plain threads. Results come back through
 * runOnUiThread or through the Handler, keyed by message codes 2, 3, 4 and 7, which also closes
 * any progress dialog. Other screens report changes through broadcasts caught by Receiver, which
 * reloads the matching data. onCreate sets up views and the adapter before starting the loads,
 * because the Handler's list refresh writes into the adapter's backing list.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.WebViewActivity;
import brivario.project.rentalhouse.app.activity.me.onlineRent.BindAlipayActivity;
import brivario.project.rentalhouse.app.activity.other.PermissionCallback;
import brivario.project.rentalhouse.app.adapter.BankAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.callBack.ActivityResultCallback;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.AlipayInfo;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.entity.UserInfo;
import brivario.project.rentalhouse.app.entity.UserInfoEntity;
import brivario.project.rentalhouse.app.login.PatternUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.utils.glide.ShowImageUtils;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.widgets.RvSwipeItemLayout;
import brivario.project.rentalhouse.app.widgets.dialog.CustomAlertDialog;
import brivario.project.rentalhouse.app.widgets.wxyt.WanXiangUtils;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.activity_qr_code)
public class PayMethodActivity extends BaseActivity {

    /**
     * Set in onCreate before initView, which passes it to the layout manager, the swipe listener
     * and the adapter.
     */
    private Context context;
    @ViewInject(R.id.esv_empty)
    EmptyStatusView esv_empty;

    @ViewInject(R.id.iv_alipay)
    ImageView iv_alipay;
    @ViewInject(R.id.tv_online_account)
    TextView tv_online_account;
    @ViewInject(R.id.rv_accounts)
    RecyclerView rv_accounts;
    @ViewInject(R.id.iv_code)
    ImageView iv_code;
    /**
     * Account type sent to BankAccountAddActivity; it is the picked menu position plus one, with 4
     * mapped to 0.
     */
    private int bankType;
    private UserInfo userInfo;
    /**
     * Replaced by the server copy in loadAliPay; its status 0 means no account is bound and 1
     * means bound, as setAlipayInfo and the tv_open_ol_rents click read it.
     */
    private AlipayInfo alipayInfo = new AlipayInfo();
    Picture pic;
    /**
     * Local or uploaded image path for the QR code; an empty string asks the server to delete the
     * code, and Handler case 2 picks its toast from this.
     */
    private String picPath;
    /**
     * temps is filled on a worker thread by loadAccounts and copied into bankAccounts only on the
     * main thread in Handler case 4, so the adapter's list never changes off the UI thread.
     */
    private List<BankAccount> bankAccounts,temps= new ArrayList<>();
    private BankAdapter bankAdapter;
    /**
     * Mirrors the server's IsVerifyAccount flag; updateIsVerifyAccount sends its negation and
     * flips it only after the server answers SUCCESS.
     */
    private boolean isVerifyAccount;
    @ViewInject(R.id.sw_verify)
    Switch sw_verify;
    private String mobileNumber;
    @ViewInject(R.id.tv_open_ol_rents)
    TextView tv_open_ol_rents;
    @ViewInject(R.id.tv_verify_label)
    TextView tv_verify_label;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be injected first, because initHead and initView use the annotated fields
        // straight away.
        x.view().inject(this);
        context = this;
        initHead();
        // initView creates bankAccounts and the adapter, which Handler case 4 needs once
        // loadAccounts posts its message.
        initView();
        loadAliPay(false);
        loadUserInfo();
        loadAccounts();
        registReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("收款方式");
        btn_head_right.setText("说明");
    }

    private void initView() {
        rv_accounts.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        rv_accounts.addOnItemTouchListener(new RvSwipeItemLayout.OnSwipeItemTouchListener(context));//滑删
        tv_verify_label.setOnClickListener(view -> {
            // Turning verification on needs a bound phone, so it goes through getBindPone; turning
            // it off first asks for confirmation.
            if (!isVerifyAccount)
                getBindPone();
            else {
                showExitAlertDialog();
            }
        });
        initAdapter();
    }

    private void getBindPone() {
        new Thread(() -> {
            AppApi.AppApiResponse appApiResponse = UserApi.getUserInfo();
            runOnUiThread(() -> {
                if (appApiResponse.resultCode.equals("SUCCESS")) {
                    UserInfoEntity userInfo = UserInfoEntity.objectFromData(AppUtils.getStrByJson(appApiResponse.content, "UserInfo"));
                    // Drops the +86 prefix and trims, so a number that holds only that prefix
                    // counts as empty and leads to the bind-phone dialog instead of the toggle.
                    mobileNumber = userInfo.getMobileNumber().replace("+86", "").trim();
                    if (TextUtils.isEmpty(mobileNumber)) {
                        showBindPhone();
                    } else
                        updateIsVerifyAccount();
                } else {
                    handleError(appApiResponse);
                }
            });

        }).start();
    }

    private void showBindPhone() {
        new MaterialDialog.Builder(context)
                .title("绑定手机号")
                .content("先绑定手机号才能打开手机验证")
                .positiveText(R.string.text_bind_phone_now)
                .onPositive((dialog, which) -> {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("turnSetPass", false);
                    startActivity(PhoneBindActivity.class, bundle);
                }).negativeText(R.string.dlg_bt_cancel)
                .onNegative((dialog, which) -> finish())
                .cancelable(false)
                .show();
    }

    private void setAlipayInfo() {
        if (alipayInfo == null) return;
        if (alipayInfo.getStatus() == 1) {
            // A bound account shows its avatar, and the 70dp left padding moves the nickname clear
            // of it; the unbound branch hides the image and uses 16dp.
            ShowImageUtils.showImageViewToCircle(context, alipayInfo.getAvatar(), iv_alipay, R.drawable.ic_buy_alipay, 10);
            iv_alipay.setVisibility(View.VISIBLE);
            tv_online_account.setText(alipayInfo.getNickName());
            tv_online_account.setPadding(Tools.dip2px(context, 70), 0, 0, 0);
        } else {
            iv_alipay.setVisibility(View.GONE);
            tv_online_account.setText("通过支付宝收款、账单自动到账");
            tv_online_account.setPadding(Tools.dip2px(context, 16), 0, 0, 0);
        }
        // Status 0 offers to open the service; any other status offers to close it.
        tv_open_ol_rents.setText(alipayInfo.getStatus() == 0 ? "开通" : "关闭");
    }

    private void initAdapter() {
        bankAccounts = new ArrayList<>();
        //构造adapter
        bankAdapter = new BankAdapter(context, bankAccounts, null, true);
        rv_accounts.setAdapter(bankAdapter);
        bankAdapter.setOnItemChildClickListener(itemViewClick);
        rv_accounts.setNestedScrollingEnabled(false);
    }

    private void loadAliPay(boolean check) {
        // Without a network the screen closes at once, since every section here depends on the
        // server.
        if (!PatternUtils.NetWork(PayMethodActivity.this)) {
            Tools.Toast_S("网络异常！请稍后再试");
            finish();
            return;
        }
        new Thread(() -> {
            AppApi.AppApiResponse response = UserApi.getOnlinePayInfo();
            runOnUiThread(() -> {
                if (response.resultCode.equals("SUCCESS")) {
                    // The flag is on only when the JSON value is exactly 1.
                    isVerifyAccount = AppUtils.getIdByJson(response.content, "IsVerifyAccount") == 1;
                    alipayInfo = AlipayInfo.objectFromData(AppUtils.getStrByJson(response.content, "AlipayInfo"));
                    sw_verify.setChecked(isVerifyAccount);

                    // With verification on, an initial load (check false) opens
                    // OlRentsPhoneActivity when Config.olRentVerifyTimeLessThan24() is true;
                    // cancelling there closes this screen. Reloads after a BindAlipay broadcast
                    // pass check true and skip this.
                    if (isVerifyAccount && !check && Config.olRentVerifyTimeLessThan24())
                        startActivityForResult(OlRentsPhoneActivity.class, null, 0, new ActivityResultCallback() {
                            @Override
                            public void onCancel() {
                                PayMethodActivity.this.finish();
                            }

                            @Override
                            public void onSuccess(Intent data) {
                            }
                        });

                    setAlipayInfo();
                } else {
                    handleError(response);
                    // A failed load closes the screen, because the toggle and account views would
                    // hold no server data.
                    finish();
                }
            });
        }).start();
    }

    private void updateIsVerifyAccount() {
        showProcessDialog(null);
        new Thread(() -> {
            // Sends the opposite of the current flag; the local flag, the switch and the toast
            // change only after SUCCESS, so a failed call leaves them as they were.
            AppApi.AppApiResponse response = UserApi.updateIsVerifyAccount(!isVerifyAccount);
            runOnUiThread(() -> {
                closeProcessDialog();
                if (response.resultCode.equals("SUCCESS")) {
                    isVerifyAccount = !isVerifyAccount;
                    sw_verify.setChecked(isVerifyAccount);
                    if (isVerifyAccount == false) {
                        // Switching off also clears the time kept by Config, so turning it back on
                        // starts without a stored verification time.
                        Config.cleanOlRentVerifyTime();
                        Tools.Toast_S("已关闭手机验证");
                    } else
                        Tools.Toast_S("已开启手机验证");
                } else {
                    handleError(response);
                }
            });
        }).start();
    }

    private void loadUserInfo() {
        new Thread(() -> {
            userInfo = UserDao.getUser();
            runOnUiThread(() -> {
                // userInfo comes from the local database; without a stored user the screen closes
                // instead of drawing the QR code.
                if (userInfo == null) {
                    finish();
                    return;
                }
                setQrImage();
            });
        }).start();
    }

    private void setQrImage() {
        // An empty stored QR path hides the image; otherwise it is loaded with rounded corners and
        // a default placeholder.
        if (TextUtils.isEmpty(userInfo.getWXPayQRCode())) {
            iv_code.setVisibility(View.GONE);
        } else {
            iv_code.setVisibility(View.VISIBLE);
            ShowImageUtils.showImageViewToCircle(context, userInfo.getWXPayQRCode(), iv_code, R.drawable.ic_pic_add_def, 8);
        }
    }

    private void loadAccounts() {
        new Thread(() -> {
            temps = UserDao.getBanks();
            // Posts a made-up SUCCESS response with code 4, so the Handler refreshes the list on
            // the main thread from temps.
            Message message = handler.obtainMessage(4);
            message.obj = new AppApi.AppApiResponse("SUCCESS", null);
            handler.sendMessage(message);
        }).start();
    }

    @Event(value = {R.id.btn_head_right, R.id.iv_add_account, R.id.ll_head_left, R.id.v_qr_bg, R.id.tv_open_ol_rents})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_qr_bg://上传二维码
                // With a code already set, a menu offers replace or delete; without one the
                // gallery opens straight away if storage permission is granted, else after a
                // request.
                if (!TextUtils.isEmpty(userInfo.getWXPayQRCode()))
                    showUpLoadDialog();
                else {
                    if (XXPermissions.isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        execPic();
                    else
                        checkPermission();
                }
                break;
            case R.id.tv_open_ol_rents:
                // Status 0 opens the binding screen; otherwise unbinding happens only when the
                // confirm dialog's callback passes 0.
                if (alipayInfo.getStatus() == 0)
                    startActivity(BindAlipayActivity.class);
                else
                    DialogUtils.showSureOrCancelDialog(this, "关闭在线支付", "关闭之后租客将无法在线支付房租\n关闭后支持再次打开", R.string.text_mark_sure_close, new DialogUtils.CallBack() {
                        @Override
                        public void callBack(Object t) {
                            if (Integer.parseInt(t.toString()) == 0)
                                unbindAlipay();
                        }
                    });
                break;
            case R.id.iv_add_account:
                selectBankType();
                break;
            case R.id.btn_head_right:
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("title", "说明");
                intent.putExtra("webUrl", "https://interface57.rentalapp.example/pay-online.html");
                startActivity(intent);
                break;
            case R.id.ll_head_left:
                finish();
                break;
        }
    }

    private void unbindAlipay() {
        new Thread(() -> {
            AppApi.AppApiResponse response = UserApi.UnBindAlipay();
            // Code 7 makes the Handler set status to 0 and redraw the section, but only on a
            // SUCCESS reply.
            Message message = handler.obtainMessage(7);
            message.obj = response;
            handler.sendMessage(message);
        }).start();
    }

    /**
     * 编辑上传收款二维码
     */
    private CustomAlertDialog dialog;

    private void showUpLoadDialog() {
        dialog = new CustomAlertDialog.Builder(context).addMenus(R.array.upload_code, (v) -> {
            // The menu item tag says which entry was tapped: tag 0 picks a new image, any other
            // tag clears picPath and calls setQrCode, which the server and Handler case 2 treat as
            // a delete.
            if (Integer.valueOf(v.getTag().toString()) == 0)
                checkPermission();
            else {
                picPath = "";
                setQrCode();
            }
            // Dismissed after either choice, so the menu never stays open behind the gallery or
            // the progress dialog.
            dialog.dismiss();
        }).create();
        dialog.show();
    }

    private void checkPermission() {
        if (XXPermissions.isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            execPic();
        else {
            DialogUtils.showSureOrCancelDialog(context, "权限提醒", "房东利器需要使用相册权限以便上传收款码", (t) -> {
                // Value 0 from the dialog callback means the user agreed; only then is the
                // permission requested, and the gallery opens only if all requested permissions
                // were granted.
                if ((int) t == 0)
                    XXPermissions.with(context)
                            .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .request(new PermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    if (all) {
                                        execPic();
                                    }
                                }
                            });
            });
        }
    }

    final void execPic() {
        PictureSelector.create(context)
                .openSystemGallery(SelectMimeType.ofImage())
                .forSystemResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // Only the first selected item is used, and its real file path goes into
                        // picPath before uploading.
                        picPath = result.get(0).getRealPath();
                        upLoadWxyt();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    public void upLoadWxyt() {
        showProcessDialog("正在上传...");
        // Kept in a field because Receiver's UploadSucceed branch reads the uploaded URL from this
        // same object.
        pic = new Picture();
        // Random id and the current time in milliseconds as order number give each upload its own
        // identity.
        pic.setId(UUID.randomUUID().toString());
        pic.setPath(picPath);
        pic.setOrderNum(System.currentTimeMillis());
        new Thread(() -> {
            // The upload runs off the main thread; the progress dialog opened above stays until
            // Handler case 2 or the UploadFailed branch closes it.
            new WanXiangUtils(null, pic, PayMethodActivity.this).upLoad();
        }).start();
    }

    private void setQrCode() {
        // The image view is updated right away, before the server call finishes.
        iv_code.setImageBitmap(BitmapFactory.decodeFile(picPath));
        new Thread(() -> {
            AppApi.AppApiResponse response = UserApi.setPayQRCode(picPath);
            // Code 2 makes the Handler choose a toast, store picPath in userInfo, save it with
            // UserDao and redraw the QR image.
            Message message = handler.obtainMessage(2);
            message.obj = response;
            handler.sendMessage(message);
        }).start();
    }

    /**
     * 添加银行卡
     */
    private void selectBankType() {
        DialogUtils.showItemSelect(context, R.string.text_receipt_path, getResources().getStringArray(R.array.bank_account_type), (position) -> {
            // Menu positions start at 0, so position 0 gives type 1 and position 3 gives 4, which
            // is then mapped to 0.
            bankType = (int) position + 1;
            if (bankType == 4)
                bankType = 0;//特殊处理
            Intent intent = new Intent(context, BankAccountAddActivity.class);
            Bundle bundle = new Bundle();
            // A null account tells BankAccountAddActivity to create a new entry, while
            // actionDetail passes the tapped one.
            bundle.putParcelable("bankAccount", null);
            intent.putExtras(bundle);
            intent.putExtra("bankType", bankType);
            intent.putExtra("isEdit", true);
            startActivity(intent);
        });
    }

    /**
     * Set by itemViewClick on each tap so that actionDetail and the delete dialog work on the
     * tapped account.
     */
    BankAccount bankAccount = null;

    private void actionDetail() {
        Intent intent = new Intent(context, BankAccountAddActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("bankAccount", bankAccount);
        intent.putExtras(bundle);
        intent.putExtra("isEdit", true);
        startActivity(intent);
    }

    BaseQuickAdapter.OnItemChildClickListener itemViewClick = (adapter, view, position) -> {
        bankAccount = bankAccounts.get(position);
        switch (view.getId()) {
            case R.id.btn_del://删除
                // Deletion is not forced and passes empty strings for the last two arguments.
                DialogUtils.showDelDialog(context, getString(R.string.dlg_title_cancel), getString(R.string.dlg_delte_bank_account_desrict), o -> deleteBankAccount(bankAccount, false));
                break;
            case R.id.fl_content://详情
                actionDetail();
                break;
        }
    };

    private void deleteBankAccount(BankAccount bankAccount, boolean force) {
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse appApiResponse = UserApi.deleteBankAccount(bankAccount, force, "", "");
            // The local copy is deleted only after the server agreed; if the local delete fails,
            // the result code becomes DbException so the Handler shows an error instead of
            // reloading.
            if ("SUCCESS".equals(appApiResponse.resultCode)) {
                if (!UserDao.delete(bankAccount)) {
                    appApiResponse.resultCode = "DbException";
                }
            }

            // On success code 3 reloads the list from the database, which drops the removed row.
            Message message = handler.obtainMessage(3);
            message.obj = appApiResponse;
            handler.sendMessage(message);
        }).start();
    }

    Receiver receiver = null;

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any action not listed, including the bank account add, update and delete broadcasts,
            // falls to default and reloads the list from the database.
            switch (action) {
                case Constants.AliPayVerifyPhone://支付宝验证手机号
                    // Set only locally after another screen's phone check; the server is not asked
                    // here.
                    isVerifyAccount = true;
                    sw_verify.setChecked(isVerifyAccount);
                    break;
                case Constants.BindAlipay://支付宝绑定成功
                    // Passing true reloads the online-payment data without opening the phone check
                    // again.
                    loadAliPay(true);
                    break;
                case Constants.UploadSucceed://上传收款码成功
                    // Replaces the local file path with the uploaded URL, so the server and
                    // userInfo store the remote address.
                    picPath = pic.getWxutUrl();
                    setQrCode();
                    break;
                case Constants.UploadFailed:
                    // Closes the progress dialog left open by upLoadWxyt.
                    closeProcessDialog();
                    Tools.Toast_S("上传失败");
                    break;
                default:
                    loadAccounts();
            }
        }
    };

    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Runs for every code, so each background task that opened a progress dialog has it
            // closed here whatever the result.
            closeProcessDialog();
            AppApi.AppApiResponse appApiResponse = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(appApiResponse.resultCode)) {
                switch (msg.what) {
                    case 4://刷新列表数据
                        // Clear and addAll keep the list object the adapter holds, so
                        // notifyDataSetChanged sees the new rows.
                        bankAccounts.clear();
                        bankAccounts.addAll(temps);
                        bankAdapter.notifyDataSetChanged();
                        esv_empty.setVisibility(temps.size() == 0 ? View.VISIBLE : View.GONE);
                        break;
                    case 3://账号删除
                        loadAccounts();
                        break;
                    case 2:
                        // The toast is chosen before userInfo is overwritten, so comparing with
                        // the old stored code can tell replace from add; an empty picPath means
                        // delete.
                        if (TextUtils.isEmpty(picPath))
                            Tools.Toast_S("收款码删除成功");
                        else if (!TextUtils.isEmpty(userInfo.getWXPayQRCode()))
                            Tools.Toast_S("收款码更换成功");
                        else
                            Tools.Toast_S("收款码添加成功");
                        userInfo.setWXPayQRCode(picPath);
                        UserDao.update(userInfo);
                        setQrImage();
                        break;
                    case 7:
                        // Sets the status locally instead of reloading, so the button switches
                        // back to the open label.
                        alipayInfo.setStatus(0);
                        setAlipayInfo();
                        break;
                }
            } else {
                handleError(appApiResponse);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered only if registReceiver ran, which avoids unregistering one
        // never registered.
        if (receiver != null)
            super.unregisterReceiver(receiver);
    }

    private void registReceiver() {
        receiver = new Receiver();
        // Registers one receiver for all listed actions; Receiver's switch decides what each one
        // reloads.
        super.registerReceiver(receiver,
                Constants.WRITE_EXTERNAL_STORAGE,
                Constants.UploadSucceed,
                Constants.UploadFailed,
                Constants.BankAccountUpdate,
                Constants.BankaccountAdd,
                Constants.BankaccountDelete,
                Constants.AliPayVerifyPhone,
                Constants.BindAlipay);
    }

    private void showExitAlertDialog() {
        new MaterialDialog.Builder(context)
                .title("关闭在线支付")
                .content("关闭之后租客将无法在线支付房租\n关闭后支持再次打开")
                .positiveText(R.string.close)
                .onPositive((dialog, which) -> updateIsVerifyAccount())
                .negativeText(R.string.dlg_bt_cancel)
                .show();
    }
}
