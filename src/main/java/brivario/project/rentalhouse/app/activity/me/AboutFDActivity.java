/*
 * Builds an about screen whose rows open the guides, the store listing, the invitation, agreement
 * and privacy pages, run two update checks and upload the local database for support. Both update
 * checks run on background threads and compare the server version with the built-in 10.3.2 through
 * getVerComp. For a suitable version they set fileName and go on to showDownloadDialog, which gets
 * storage permission before startLoadApk calls FileUtil.downloadApp. Download and upload results
 * come back as broadcasts to the inner Receiver, registered in onCreate and unregistered in
 * onDestroy. The receiver moves progressBar, dismisses dlg and calls installApp.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.MaterialDialog;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.AgreementActivity;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.RentalHouseApplication;
import brivario.project.rentalhouse.app.activity.WebViewActivity;
import brivario.project.rentalhouse.app.activity.other.PermissionCallback;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.appapi.OtherApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.login.NewGuideActivity;
import brivario.project.rentalhouse.app.login.OldGuideActivity;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.FileUtil;
import brivario.project.rentalhouse.app.utils.PictureUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.popupWindow.UpgradePopView;
import brivario.project.rentalhouse.app.widgets.wxyt.WanXiangUtils;
import brivario.project.rentalhouse.app.common.Constants;

public class AboutFDActivity extends BaseActivity {
    private TextView tv_item_Welcome;
    private TextView tv_item_Evaluation;
    private TextView tv_item_Share;
    private TextView tv_item_used;
    private TextView tv_item_privacy;
    private TextView tv_item_check_version;
    private TextView tv_item_getWx;
    private TextView tv_item_sendDb;
    private TextView version_tv;
    private Context context;
    /**
     * Built by startLoadApk; it stays null until the first download, and Receiver skips the
     * install step while it is null.
     */
    private CustomDialog.Builder dlg;
    /**
     * Set by getVersion and getWx2 before any download starts; fileName is both the file
     * downloadApp writes and the file installApp opens.
     */
    public String filePath;
    public String fileName;
    /**
     * Inflated by startLoadApk; progress broadcasts that arrive before that are dropped.
     */
    private ProgressBar progressBar;
    /**
     * True from startLoadApk until the user picks quit in the cancel dialog or installApp runs;
     * only while it is true does Back in the progress dialog lead to showCancelDialog.
     */
    private boolean isDownLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_about_fangdongliqi_message);
        context = this;
        initHead();
        initView();
        // Registered at creation so that broadcasts from a download or upload started later on
        // this screen reach Receiver.
        registeReceiver();
    }

    public void initHead() {
        super.initHead();
        tv_head_left.setText("返回");
        tv_head_middle.setText("关于房东利器");
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(onClickListener);
    }

    /**
     * One listener serves the header back button and every row, and tells them apart by view id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_head_left:
                    finish();
                    break;
                case R.id.tv_item_Welcome:
                    Intent intent;
                    // A stored guide flag of 0 opens the new guide and any other value opens the
                    // old one; both get type 1.
                    if (Config.getNewGuide() == 0)
                        intent = new Intent(AboutFDActivity.this, NewGuideActivity.class);
                    else
                        intent = new Intent(AboutFDActivity.this, OldGuideActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                    break;
                case R.id.tv_item_Evaluation:
                    // The evaluate status is saved before the store opens, so it stays set even
                    // when no store app is found.
                    Config.ApkEvaluate apkEvaluate = new Config.ApkEvaluate();
                    apkEvaluate.apkEvaluateStatus = true;
                    Config.setApkEvaluate(apkEvaluate);
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intentMarket = new Intent(Intent.ACTION_VIEW, uri);
                    intentMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // When no installed app handles market: links, startActivity throws
                    // ActivityNotFoundException; the catch turns this into a toast instead of a
                    // crash.
                    try {
                        startActivity(intentMarket);
                    } catch (Exception e) {
                        Tools.Toast_S(AboutFDActivity.this, "未找到应用商店,无法给我评价.");
                    }
                    break;
                case R.id.tv_item_Share:
                    createPopView(view);
                    break;

                case R.id.tv_item_used:
                    Intent disclaimer = new Intent(AboutFDActivity.this, AgreementActivity.class);
                    startActivity(disclaimer);
                    OperationLogApi.AddLog("免责声明", null);
                    break;
                case R.id.tv_item_check_version:
                    getVersion();
                    break;
                case R.id.tv_item_getWx:
                    getWx2();
                    break;
                case R.id.tv_item_sendDb:
                    sendDb();
                    break;
                case R.id.tv_item_privacy:
                    Intent privacy = new Intent(AboutFDActivity.this, WebViewActivity.class);
                    privacy.putExtra("title", "隐私政策");
                    privacy.putExtra("webUrl", "https://landlord-app.example/Policy.html");
                    startActivity(privacy);
                    break;
            }

        }
    };

    private void initView() {
        tv_item_Welcome = (TextView) findViewById(R.id.tv_item_Welcome);
        tv_item_Evaluation = (TextView) findViewById(R.id.tv_item_Evaluation);
        tv_item_Share = (TextView) findViewById(R.id.tv_item_Share);
        tv_item_used = (TextView) findViewById(R.id.tv_item_used);
        tv_item_privacy = (TextView) findViewById(R.id.tv_item_privacy);
        tv_item_check_version = (TextView) findViewById(R.id.tv_item_check_version);
        tv_item_getWx = (TextView) findViewById(R.id.tv_item_getWx);
        tv_item_sendDb = findViewById(R.id.tv_item_sendDb);
        version_tv = (TextView) findViewById(R.id.aboutactivity_version_tv);
        version_tv.setText("Version 10.3.2"+(Config.isDebug? "(内网)":""));
        tv_item_Welcome.setOnClickListener(onClickListener);
        tv_item_Evaluation.setOnClickListener(onClickListener);
        tv_item_Share.setOnClickListener(onClickListener);
        tv_item_used.setOnClickListener(onClickListener);
        tv_item_privacy.setOnClickListener(onClickListener);
        tv_item_check_version.setOnClickListener(onClickListener);
        tv_item_getWx.setOnClickListener(onClickListener);
        tv_item_sendDb.setOnClickListener(onClickListener);
        checkCanUp();
    }

    private void checkCanUp() {
        new Thread(() -> {
            AppApi.AppApiResponse response = OtherApi.getFdh();
            // A showFdh value of 0 makes the version-check and getWx rows visible, and any other
            // value hides them.
            boolean hiddenFdh = AppUtils.getIdByJson(response.content, "showFdh") == 0;
            // The rows change only when the server's version string equals this build's 10.3.2;
            // for any other version they keep their layout visibility.
            if (AppUtils.getStrByJson(response.content, "version").equals("10.3.2")) {
                // This code runs on a worker thread, so the view changes are posted to the UI
                // thread.
                runOnUiThread(() -> {
                    tv_item_check_version.setVisibility(hiddenFdh ? View.VISIBLE : View.GONE);
                    tv_item_getWx.setVisibility(hiddenFdh ? View.VISIBLE : View.GONE);});
            }
        }).start();
    }

    /**
     * A newer server version leads to the upgrade popup, and only its upgrade button continues to
     * showDownloadDialog; a failed request shows the same toast as being up to date.
     */
    private void getVersion() {
        new Thread(() -> {
            UserApi.GetVersion(response -> {
                if ("SUCCESS".equals(response.resultCode)) {
                    String newVerStr = AppUtils.getStrByJson(response.content, "VersionCode");
                    if (getVerComp(newVerStr) <= 0) {//服务器的版本不比当前新
                        runOnUiThread(() -> Tools.Toast_S("当前已是最新版本"));
                        return;
                    }
                    UserApi.parseVersion(response);
                    // The target path is set before the popup appears, so showDownloadDialog and
                    // installApp later use the same fileName.
                    filePath = PictureUtils.getTempDirectoryPath(AboutFDActivity.this);
                    fileName = filePath + "/rentalhouse.apk";
                    runOnUiThread(() -> {
                        UpgradePopView upgrade = new UpgradePopView(this);
                        upgrade.showPopupWindow();
                        upgrade.addViewClickListener(viewId -> {
                            upgrade.dismiss();
                            // Any other view clicked in the popup only closes it.
                            if (viewId == R.id.tv_upgrade)   showDownloadDialog();
                        });
                    });
                } else
                    runOnUiThread(() -> Tools.Toast_S("当前已是最新版本"));
            });
        }).start();
    }

    /**
     * Empty until getWx2 reads DownloadUrl. startLoadApk uses Config.getDownloadUrl() only while
     * this is empty, so once getWx2 has set it, later downloads from this screen also use it.
     */
    private String downLoadUrl = "";
    private void getWx2() {
        new Thread(() -> {
            UserApi.GetWx2Version(response -> {
                if ("SUCCESS".equals(response.resultCode)) {
                    String newVerStr = AppUtils.getStrByJson(response.content, "VersionCode");
                    int verComp = getVerComp(newVerStr);
                    downLoadUrl = AppUtils.getStrByJson(response.content, "DownloadUrl");
                    // An equal version still downloads here: server 10.3.2 gives verComp 0 and
                    // goes on, and only an older version or an empty URL stops.
                    if (TextUtils.isEmpty(downLoadUrl) || verComp < 0) {
                        runOnUiThread(() -> Tools.Toast_S("无最新版本"));
                        return;
                    }
                    filePath = PictureUtils.getTempDirectoryPath(AboutFDActivity.this);
                    fileName = filePath + "/rentalhouse.apk";
                    runOnUiThread(() -> {
                        // No upgrade popup here; the flow goes straight to the permission check
                        // and the download.
                        showDownloadDialog();
                    });
                } else
                    runOnUiThread(() -> Tools.Toast_S("请联系客服"));
            });
        }).start();
    }

    /**
     * Drops the dots and compares the remaining digits as numbers, giving the -1, 0 or 1 of
     * Double.compare. For example "10.4.0" becomes 1040 against 1032 and returns 1 (newer), and
     * "10.3.2" returns 0.
     */
    private int getVerComp(String newVerStr) {
        newVerStr = newVerStr.replace(".", "");
        String oldVerStr = "10.3.2".replace(".", "");
        double newVer = Double.parseDouble(newVerStr);
        double oldVer = Double.parseDouble(oldVerStr);
        return Double.compare(newVer, oldVer);
    }

    private void createPopView(View view) {
        Intent intent = new Intent(context,InvitationActivity.class);
        startActivity(intent);
    }


    /**
     * Downloads at once when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it explains why
     * in a confirm dialog and starts the download only after the user confirms and every requested
     * permission is granted.
     */
    public void showDownloadDialog() {
        if (XXPermissions.isGranted(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            startLoadApk();
        } else {
            DialogUtils.showSureOrCancelDialog(context, "权限提醒",
                    "房东利器需要使用存储权限以便安装最新版本",
                    (Object id) -> {
                        // Only choice 0 goes on to the permission request; any other choice ends
                        // here without a download.
                        if ((int) id == 0) {
                            XXPermissions.with(context)
                                    .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                                    .request(new PermissionCallback() {
                                        @Override
                                        public void onGranted(List<String> permissions, boolean all) {
                                            if (all)
                                                startLoadApk();
                                        }
                                    });
                        }
                    });
        }
    }


    /**
     * The result does not come back from downloadApp; progress and completion arrive later as
     * broadcasts to Receiver.
     */
    final void startLoadApk() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View progressView = inflater.inflate(R.layout.progressbar_load_apk, null);
        progressBar = (ProgressBar) progressView.findViewById(R.id.progressBar);
        dlg = new CustomDialog.Builder(this)
                .setTitle("软件版本更新")
                .setView(progressView)
                .setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
                    // Back does nothing unless a download is running; then it closes this dialog
                    // and asks whether to abandon the download.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (isDownLoad) {
                            dialogInterface.dismiss();
                            showCancelDialog();
                        }
                    }
                    // Returning true consumes every key, so Back never closes the dialog by
                    // itself.
                    return true;
                })
                .setNegativeButton(R.string.dlg_bt_cancel, (dialog, which) -> showCancelDialog());
        dlg.create().show();
        isDownLoad = true;
        // The cancel flag is cleared before each download, so an earlier abandon does not affect
        // the new download.
        FileUtil.isCancel = false;
        String loadUrl = TextUtils.isEmpty(downLoadUrl)? Config.getDownloadUrl():downLoadUrl;
        FileUtil.downloadApp(loadUrl, fileName);
    }

    private void showCancelDialog() {
        // The flag is set before the user answers. Choosing continue goes back through
        // showDownloadDialog and startLoadApk, which clear it and call downloadApp again.
        FileUtil.isCancel = true;
        new CustomDialog.Builder(this)
                .setTitle("确认退出")
                .setMessage("是否要放弃下载？")
                .setPositiveButton("继续", (dialog, which) -> showDownloadDialog())
                .setNegativeButton("退出", (dialog, which) -> isDownLoad = false)
                .create().show();
    }

    /**
     * Opens the downloaded APK in the package installer; it does nothing if fileName does not
     * exist.
     */
    private void installApp() {
        isDownLoad = false;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(fileName);
        if (!file.exists()) return;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri data;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            data = FileProvider.getUriForFile(context, "brivario.project.rentalhouse.app.provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            data = Uri.fromFile(file);
        }
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Asks for a code and, when it matches, uploads RentalHouse.db through WanXiangUtils on a
     * worker thread. The progress dialog shown here is closed only by the UploadSucceed or
     * UploadFailed broadcast.
     */
    private void sendDb() {
        // The verification code is today's date without dashes
        String password = CalendarUtils.getCurrentDate().replace("-", "");
        new MaterialDialog.Builder(this).title("提示").content("上传数据文件").inputType(InputType.TYPE_CLASS_TEXT)
                .input("请联系客服获取验证码",
                        null, (dialog, input) -> {
                            // With autoDismiss(false) a wrong code leaves the dialog open for
                            // another try; only a match dismisses it.
                            if (input.toString().equals(password)) {
                                dialog.dismiss();
                                showProcessDialog("数据上传中...");
                                new Thread(() -> {
                                    String databasePath = RentalHouseApplication.getInstance().getDatabasePath("RentalHouse.db").getPath();
                                    DataBaseHelper.cleanDb();
                                    WanXiangUtils wan = new WanXiangUtils(null, new Picture(), context);
                                    wan.uploadFile(databasePath);
                                }).start();
                            } else {
                                Tools.Toast_S("验证码错误");
                            }
                        })
                .onNegative((dialog, result) -> dialog.dismiss())
                .autoDismiss(false)
                .positiveText(R.string.btg_global_confirm)
                .negativeText(R.string.dlg_bt_cancel)
                .show();
    }

    /**
     * Stays null until registeReceiver runs, so onDestroy unregisters only when it was created.
     */
    Receiver receiver = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            unregisterReceiver(receiver);
    }

    private void registeReceiver() {
        receiver = new Receiver();
        // The BaseActivity helper takes several actions, which all go to one receiver for both the
        // download and upload flows.
        super.registerReceiver(receiver,
                Constants.UploadOK,
                Constants.UploadApkProgress,
                Constants.UploadSucceed,
                Constants.UploadFailed
        );
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Constants.UploadSucceed:// 当上传成功时触发
                    closeProcessDialog();
                    Tools.Toast_S("上传成功，请联系房东利器客服");
                    break;
                case Constants.UploadFailed:// 当上传失败时触发
                    closeProcessDialog();
                    String errorMsg = intent.getStringExtra("errorMsg");
                    Tools.Toast_S("上传失败，失败原因" + errorMsg + "请联系房东利器客服");
                    break;
                // A finished download is ignored if the progress dialog was never built; otherwise
                // the dialog is closed and the installer opens.
                case Constants.UploadOK:
                    if (dlg == null) return;
                    dlg.dismiss();
                    installApp();
                    break;
                case Constants.UploadApkProgress:
                    // A broadcast without the extra sets the progress to 0.
                    int progress = intent.getIntExtra("progress", 0);
                    if (progressBar == null) return;
                    progressBar.setProgress(progress);
                    break;
            }
        }
    }
}
