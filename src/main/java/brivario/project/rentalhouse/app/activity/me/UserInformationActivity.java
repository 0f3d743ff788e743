/*
 * Shows the signed-in user's profile (avatar, nickname, signature, login type and area), loaded
 * from UserDao on a background thread, and lets the user edit it. Taps go through onClick.
 * Nickname and signature open an edit screen, area and avatar first check runtime permissions, and
 * logout clears the token and restarts at the login screen. A picked avatar goes to sendIcon,
 * which uploads it on a worker thread and posts the reply to handler; on success handler records
 * the path, broadcasts UserInfoUpdate and saves the user. The activity listens for that same
 * broadcast, so each one re-runs getInformationData.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.other.PermissionCallback;
import brivario.project.rentalhouse.app.activity.other.PicSelResultCallback;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.appapi.XUtilsService;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.UserInfo;
import brivario.project.rentalhouse.app.login.AppLoginActivity;
import brivario.project.rentalhouse.app.login.PatternUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.PictureUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.widgets.RoundImageView;
import brivario.project.rentalhouse.app.widgets.dialog.CustomAlertDialog;
import brivario.project.rentalhouse.app.common.Constants;

/**
 * @Package: brivario.project.rentalhouse.app.activity.me
 * @ClassName: UserInformationActivity
 * @Description: 个人信息
 */
public class UserInformationActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext = this; //上下文
    private LinearLayout llUserPic;
    private RoundImageView ivUserHead;
    private LinearLayout llUserName;
    private TextView tvNickname;
    private LinearLayout llSignature;
    private TextView tvSignature;
    private LinearLayout llUserType;
    private TextView tvUserType;
    private TextView tvUserTypeContent;
    private LinearLayout llArea;
    private TextView tvArea;
    private TextView tvLoginOut;
    private List<String> images = new ArrayList<>();
    private CustomAlertDialog dialog;
    /**
     * Local file path of the most recently chosen avatar; it is copied into userInfo only after
     * the server reports SUCCESS.
     */
    private String picPath;
    /**
     * Assigned on a background thread by getInformationData, so it stays null until the first load
     * finishes; onClick treats null as signed out.
     */
    private UserInfo userInfo;

    /**
     * Created on the main thread, so handleMessage runs on the UI thread and may touch views and
     * dialogs.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message message) {
            // Hides the progress dialog shown by sendIcon, whatever the outcome.
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) message.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                // what == 1 marks the avatar upload posted by sendIcon; a SUCCESS reply with any
                // other what changes nothing.
                if (message.what == 1) {
                    userInfo.setIconURL(picPath);
                    sendBroadcast(Constants.UserInfoUpdate);//发送广播通知
                    UserDao.update(userInfo);
                }
            } else {
                handleError(response);
            }
        }
    };
    /**
     * Decoded bitmap of the chosen picture, kept so it can be Base64-encoded for the upload.
     */
    Bitmap tempBmp = null;

    @SuppressLint({"UseCompatLoadingForDrawables", "NonConstantResourceId"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_persional_layout);
        Init();
        // The receiver is registered here and unregistered in onDestroy, so it lives exactly as
        // long as the activity.
        registeResetListReceiver();
    }

    @SuppressLint("NonConstantResourceId")
    public void Init() {
        initHead();
        tv_head_left.setText("返回");
        btn_head_right.setVisibility(View.GONE);
        tv_head_middle.setText("个人信息");
        ll_head_left.setOnClickListener(v -> finish());
        llUserPic = findViewById(R.id.ll_user_pic);
        ivUserHead = findViewById(R.id.iv_user_head);
        llUserName = findViewById(R.id.ll_user_name);
        tvNickname = findViewById(R.id.tv_nickname);
        llSignature = findViewById(R.id.ll_signature);
        tvSignature = findViewById(R.id.tv_signature);
        llUserType = findViewById(R.id.ll_user_type);
        tvUserType = findViewById(R.id.tv_user_type);
        tvUserTypeContent = findViewById(R.id.tv_user_type_content);
        llArea = findViewById(R.id.ll_area);
        tvArea = findViewById(R.id.tv_area);
        tvLoginOut = findViewById(R.id.tv_login_out);
        // The load is asynchronous and the listeners below are set at once, so a tap can arrive
        // before userInfo is filled in.
        getInformationData();

        llUserPic.setOnClickListener(this);
        llUserName.setOnClickListener(this);
        llSignature.setOnClickListener(this);
        llArea.setOnClickListener(this);
        tvLoginOut.setOnClickListener(this);
    }

    public void getInformationData() {
        // The DAO read runs off the main thread, and every view update is posted back through
        // runOnUiThread.
        new Thread(() -> {
            userInfo = UserDao.getUser();
            runOnUiThread(() -> {
                if (null == userInfo) {
                    // With no stored user there is nothing to show, so the screen closes itself.
                    UserInformationActivity.this.finish();
                    return;
                }

                if (userInfo != null) {
                    // Login type codes 0 to 3 map to phone, email, QQ and WeChat; any other value
                    // infers the type from the stored fields.
                    switch (Config.getLoginType()) {
                        case 0:
                            // Only numbers longer than 10 characters are shown, with the "+86 "
                            // prefix removed; for example "+86 13900000000" (15 chars) shows
                            // "13900000000". A shorter number leaves the type row unset.
                            if (!StringUtils.isEmpty(userInfo.getPhoneNumber()) && userInfo.getPhoneNumber().length() > 10) {
                                setUserType("手机用户", userInfo.getPhoneNumber().replace("+86 ", ""));
                            }
                            break;
                        case 1:
                            setUserType("邮箱用户", userInfo.getEmailAddress());
                            break;
                        case 2:
                            setUserType("QQ用户", "已获得QQ授权");
                            break;
                        case 3:
                            setUserType("微信用户", "已获得微信授权");
                            break;
                        default:
                            // No email and no phone is taken to mean a QQ login. Unlike case 0, a
                            // phone number here is shown with any prefix kept.
                            if (StringUtils.isEmpty(userInfo.getEmailAddress()) && StringUtils.isEmpty(userInfo.getPhoneNumber())) {
                                setUserType("QQ用户", "已获得QQ授权");
                            } else if (!StringUtils.isEmpty(userInfo.getPhoneNumber()) && userInfo.getPhoneNumber().length() > 10) {
                                setUserType("手机用户", userInfo.getPhoneNumber());
                            } else if (!StringUtils.isEmpty(userInfo.getEmailAddress())) {
                                setUserType("邮箱用户", userInfo.getEmailAddress());
                            }
                            break;
                    }

                    if (userInfo.getArea() != null) {
                        tvArea.setText(userInfo.getArea().toString());
                    }
                    if (userInfo.getSignature() != null) {
                        tvSignature.setText(userInfo.getSignature());
                    }
                    if (userInfo.getNickName() != null) {
                        tvNickname.setText(userInfo.getNickName());
                    }
                    if (userInfo != null) {
                        // With no icon stored, the method returns early and the avatar view keeps
                        // its current image.
                        if (TextUtils.isEmpty(userInfo.getIconURL())) {
                            return;
                        }
                        // Every remote avatar is downloaded to the same head.png path and then
                        // decoded from that file inside the download callback.
                        String headPath = PictureUtils.getPicFileDirectoryPath(mContext) + "/head.png";
                        // A value containing "http" is treated as a remote URL. Anything else is
                        // read as a local file path, such as the picPath stored after an upload.
                        if (userInfo.getIconURL().contains("http")) {
                            XUtilsService.getInstance().downloadImagesByUrl(headPath, userInfo.getIconURL(),
                                    result -> ivUserHead.setImageBitmap(BitmapFactory.decodeFile(headPath)));
                        } else {
                            ivUserHead.setImageBitmap(BitmapFactory.decodeFile(userInfo.getIconURL()));
                        }
                    }
                }
            });
        }).start();
    }

    /**
     * The second argument holds any detail line (phone, email or an authorization note), not only
     * a phone number.
     */
    private void setUserType(String user, String phoneNumber) {
        tvUserType.setText(user);
        tvUserTypeContent.setText(phoneNumber);
    }

    /**
     * Entry point used by the broadcast receiver; it reloads the whole profile from UserDao.
     */
    public void updataUserInfo() {
        getInformationData();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // A tap before the profile has loaded, or when no user was found, sends the user to login
        // instead.
        if (null == userInfo) {
            loginOut();
            return;
        }
        Intent intent = null;
        switch (v.getId()) {
            case R.id.ll_user_pic://修改头像
                checkExternalPermission();
                break;
            case R.id.ll_user_name: //修改昵称
                // The edit screen receives the field key in TYPE and the field's current value in
                // VALUE.
                intent = new Intent(this, UpdateUserInfoActivty.class);
                intent.putExtra("TYPE", "NICKNAME");
                intent.putExtra("VALUE", userInfo.getNickName());
                startActivity(intent);
                break;
            case R.id.ll_signature: //修改个性签名
                intent = new Intent(this, UpdateUserInfoActivty.class);
                intent.putExtra("TYPE", "SIGNATURE");
                intent.putExtra("VALUE", userInfo.getSignature());
                startActivity(intent);
                break;
            case R.id.tv_login_out: //退出
                loginOut();
                break;
            case R.id.ll_area://所在区域
                checkAreaPermission();
                break;
            default:
                break;
        }
    }

    private void checkAreaPermission() {
        // If coarse location is already granted, it goes straight to province selection; otherwise
        // it first shows an explanation dialog.
        if (XXPermissions.isGranted(mContext, "android.permission.ACCESS_COARSE_LOCATION")) {
            startActivity(LocationProvinceAcitivty.class);
        } else {
            DialogUtils.showSureOrCancelDialog(mContext, "权限提醒",
                    "房东利器需要使用地理位置快速设置房产位置信息", result -> {
                        // Only a dialog result of 0 triggers the system request; if the permission
                        // is then denied, nothing happens.
                        if ((int) result == 0) {
                            XXPermissions.with(mContext).permission("android.permission.ACCESS_COARSE_LOCATION")
                                    .request((permissions, allGranted) -> {
                                        if (allGranted) {
                                            startActivity(LocationProvinceAcitivty.class);
                                        }
                                    });
                        }
                    });
        }
    }

    private void checkExternalPermission() {
        // Both camera and storage must be granted; the picker opens only when allGranted is true.
        if (XXPermissions.isGranted(mContext, "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")) {
            showCustomAlertDialog();
        } else {
            DialogUtils.showSureOrCancelDialog(mContext, "权限提醒",
                    "房东利器需要使用相机和相册权限进行个性化头像设置", result -> {
                        if ((int) result == 0) {
                            XXPermissions.with(mContext).permission("android.permission.CAMERA")
                                    .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                                    .request(new PermissionCallback() {
                                        @Override
                                        public void onGranted(List<String> permissions, boolean allGranted) {
                                            if (allGranted) {
                                                showCustomAlertDialog();
                                            }
                                        }
                                    });
                        }
                    });
        }
    }

    private void loginOut() {
        Config.cleanAccessToken();
        Intent intent = new Intent(this, AppLoginActivity.class);
        // CLEAR_TASK together with NEW_TASK clears the existing task, this activity included, so
        // Back cannot return to the profile after logout.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void sendIcon(String path) {
        picPath = path;
        // The file is decoded twice: once for the upload bitmap and once for the instant preview,
        // which shows before the server replies.
        tempBmp = BitmapFactory.decodeFile(path);
        ivUserHead.setImageBitmap(BitmapFactory.decodeFile(picPath));
        showProcessDialog("正在上传头像！");
        // Base64 encoding runs on the calling thread; only the network call moves to the worker
        // thread.
        String pic = PatternUtils.bitmapToBase64(tempBmp);
        new Thread(() -> {
            AppApi.AppApiResponse response = UserApi.updateUserIcon(pic);
            // what = 1 routes the reply to the avatar branch of handleMessage.
            Message message = handler.obtainMessage(1);
            message.obj = response;
            handler.sendMessage(message);
        }).start();
    }

    /**
     * 展示底部提示框
     */
    final void showCustomAlertDialog() {
        dialog = new CustomAlertDialog.Builder(mContext)
                .addMenus(R.array.add_pic, btn -> {
                    // Each menu button's tag is its index in R.array.add_pic: 0 opens the camera,
                    // and any other index opens the gallery.
                    if (Integer.valueOf(btn.getTag().toString()) == 0) {
                        /**
                         * 拍摄
                         */
                        openCamera();
                    } else {
                        /**
                         * 相册
                         */
                        openGallery();
                    }
                    // The menu is dismissed after either choice, so it never stays open behind the
                    // picker.
                    dialog.dismiss();
                })
                .create();
        dialog.show();
    }

    /**
     * 打开相册
     */
    private void openGallery() {
        PictureSelector.create(this)
                .openSystemGallery(SelectMimeType.ofImage())
                .forSystemResult(new PicSelResultCallback() {
                    @Override
                    public void onResult(ArrayList result) {
                        // Only the first returned item is used, and its real path goes to sendIcon
                        // for preview and upload.
                        sendIcon(((LocalMedia) result.get(0)).getRealPath());
                    }
                });
    }

    /**
     * 打开相机
     */
    public void openCamera() { //相机
        PictureSelector.create(this)
                .openCamera(SelectMimeType.ofImage())
                .forResult(new PicSelResultCallback() {
                    @Override
                    public void onResult(ArrayList result) {
                        // As with the gallery, only the first captured item is uploaded.
                        sendIcon(((LocalMedia) result.get(0)).getRealPath());
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers the case where registration in onCreate never happened.
        if (restListReceiver != null) {
            super.unregisterReceiver(restListReceiver);
        }
    }

    ResetBillListReceiver restListReceiver = null;

    private void registeResetListReceiver() {
        restListReceiver = new ResetBillListReceiver();
        super.registerReceiver(restListReceiver, Constants.UserInfoUpdate);
    }

    /**
     * Whatever the name says, it only triggers a profile reload on the UserInfoUpdate broadcast,
     * including the one this activity sends itself after an avatar upload.
     */
    private class ResetBillListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updataUserInfo();
        }
    }
}
