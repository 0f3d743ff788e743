/*
 * Main tabbed screen of the app: four bottom-bar items are mapped by view id to frame containers
 * and fragments, and exactly one container is visible at a time. When the bar is first laid out, a
 * set of startup checks runs, including a chain on background threads: phone-binding prompt, then
 * version check, then server notice, then gold gift, then notification-permission prompt, where
 * each step runs only when the previous one had nothing to show. Each resume refreshes red marks
 * and the Fdh badge and visibility, with results passed back through Config, RedMark and local
 * broadcasts handled by ResetMainReceiver. The APK upgrade flow shares isDownLoad, dlg,
 * progressBar and fileName between getVersion, startLoadApk, the receiver and installApp. Activity
 * results, new intents and the back key are forwarded to the Fdh fragment's entry proxy once that
 * fragment exists.
 */
package brivario.project.rentalhouse.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.hjq.permissions.XXPermissions;
import com.nostra13.dcloudimageloader.core.ImageLoader;
import com.nostra13.dcloudimageloader.core.ImageLoaderConfiguration;
import com.tencent.tauth.Tencent;

import io.dcloud.common.DHInterface.ISysEventListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.FLJPlugin.FLJPlugin;
import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.house.HouseAddActivity;
import brivario.project.rentalhouse.app.activity.me.PhoneBindActivity;
import brivario.project.rentalhouse.app.activity.other.PermissionCallback;
import brivario.project.rentalhouse.app.activity.quick.forRent.ForRentsActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.GoldApi;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.appapi.OtherApi;
import brivario.project.rentalhouse.app.appapi.RomNoticeApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.appapi.XUtilsService;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.AuthorityUtil;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.DataBaseHelper_Find;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.entity.ListNoticeBean;
import brivario.project.rentalhouse.app.entity.NoticeBean;
import brivario.project.rentalhouse.app.entity.OnlinePayInfo;
import brivario.project.rentalhouse.app.entity.RedMark;
import brivario.project.rentalhouse.app.entity.UserInfoEntity;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.fragment.house.HouseMainFragment;
import brivario.project.rentalhouse.app.fragment.index.IndexMainFragment;
import brivario.project.rentalhouse.app.fragment.landlordCollection.LandlordCollectionFragment;
import brivario.project.rentalhouse.app.fragment.me.MeMainFragment;
import brivario.project.rentalhouse.app.manager.AMapLocationManager;
import brivario.project.rentalhouse.app.service.RemindService;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.FileUtil;
import brivario.project.rentalhouse.app.utils.NotificationUtils;
import brivario.project.rentalhouse.app.utils.PictureUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.popupWindow.ActivityPopView;
import brivario.project.rentalhouse.app.widgets.popupWindow.GoldGiftPopView;
import brivario.project.rentalhouse.app.widgets.popupWindow.GuideMainView;
import brivario.project.rentalhouse.app.widgets.popupWindow.NoticationSetPopView;
import brivario.project.rentalhouse.app.widgets.popupWindow.UpgradePopView;
import brivario.project.rentalhouse.app.common.Constants;
import brivario.project.rentalhouse.app.entity.AccountBook;

/**
 * Tab switching is keyed by the clicked bar view's id, which is the key into both bar_Fragment and
 * bar_FrameLayout.
 */
public class MainActivity extends BaseFragmentActivity implements BaseFragment.AddFragmentToContainer {

    /**
     * Request code for the unknown-sources settings screen; onActivityResult calls checkInstall
     * again when that screen returns RESULT_OK.
     */
    private static int REQUEST_CODE_INSTALL_PERMISSION = 1000;

    //主页
    LinearLayout ll_barhouse;
    RelativeLayout rl_index, rl_barfind, rl_barme;
    ImageView iv_quick_new_msg, iv_me_new_msg, iv_fdh_count;
    private TextView iv_barhouse, tv_fdh_count;

    /**
     * Bar view id to fragment. The rl_barfind key is absent until location permission is granted,
     * so showFragment sees null for it and calls requestLocation on every visit until then.
     */
    Map<Integer, Fragment> bar_Fragment = new HashMap<>();
    /**
     * Bar view id to container. initFrameLayout fills it for all four bar ids, and showFragment
     * dereferences the lookup without a null check.
     */
    Map<Integer, FrameLayout> bar_FrameLayout = new HashMap<>();

    private ProgressBar progressBar;

    /**
     * Local database handle used by checkMsg; it is assigned in onCreate before the layout
     * listener that leads to checkMsg can fire.
     */
    private DbManager mDbutils;
    /**
     * Set by getVersion only when a newer version is reported; startLoadApk downloads to fileName
     * and installApp reads it back, so the download flow depends on getVersion having run first.
     */
    public String filePath, fileName;
    /**
     * isDownLoad is true from startLoadApk until install, the unknown-sources refusal or the user
     * quitting, and it makes the back key open the cancel dialog. isFdh is true only while the Fdh
     * tab is shown and is read by the location callback and by onKeyUp.
     */
    private boolean isDownLoad, isFdh;

    private Context mContext;

    private OnlinePayInfo onlineInfo;

    public MainActivity() {
        mContext = this;
    }

    /**
     * Holds the last parsed notice list from requestRomMessage; only whether its list is null is
     * used.
     */
    private ListNoticeBean bean;
    /**
     * Builder of the download progress dialog; the receiver dismisses it on UploadOK, and
     * onKeyDown dismisses it before asking to cancel.
     */
    private CustomDialog.Builder dlg;
    /**
     * Written on a worker thread in showBindPhone and read inside its runOnUiThread block.
     */
    UserInfoEntity userInfo;

    /**
     * Its callbacks and messages are removed, and the field is nulled, in onDestroy.
     */
    Handler noticeHandler = new Handler();

    /**
     * current_FrameLayout is the container currently visible; showFragment hides it before showing
     * the next one.
     */
    public FrameLayout fl_container_house, fl_container_index, fl_container_find, fl_container_me,
            current_FrameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        fl_container_house = findViewById(R.id.fl_container_house);
        fl_container_index = findViewById(R.id.fl_container_index);
        fl_container_find = findViewById(R.id.fl_container_fdh);
        fl_container_me = findViewById(R.id.fl_container_me);

        ll_barhouse = findViewById(R.id.ll_barhouse);
        rl_index = findViewById(R.id.rl_index);
        rl_barfind = findViewById(R.id.rl_barfind);
        rl_barme = findViewById(R.id.rl_barme);

        iv_quick_new_msg = findViewById(R.id.iv_quick_new_msg);
        iv_fdh_count = findViewById(R.id.iv_fdh_count);
        tv_fdh_count = findViewById(R.id.tv_fdh_count);

        iv_barhouse = findViewById(R.id.iv_barhouse);
        iv_me_new_msg = findViewById(R.id.iv_me_new_msg);
        ll_barhouse.setOnClickListener(onclickListener);
        rl_index.setOnClickListener(onclickListener);
        rl_barfind.setOnClickListener(onclickListener);
        rl_barme.setOnClickListener(onclickListener);

        // Must run before the performClick below, because showFragment looks the clicked id up in
        // bar_FrameLayout, which initFrameLayout fills.
        initFrameLayout();

        // Goes through onclickListener, so the index item becomes the selected view and its
        // container becomes visible, exactly as a user tap would.
        rl_index.performClick();

        NotificationUtils.init().createNotificationChannel(this);
        // The reminder service is started with the activity and stopped in onDestroy.
        startService(new Intent(this, RemindService.class));

        mDbutils = DataBaseHelper_Find.getDbUtils();

        // Startup checks wait until the bar has been laid out because the popups they open are
        // anchored to ll_barhouse and to its first child.
        ll_barhouse.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
//监听控件加载成功
            @Override
            public void onGlobalLayout() {
                //判断版本
                if (Build.VERSION.SDK_INT >= 16) {
                    // Global layout fires on every layout pass; removing the listener keeps
                    // checkAppStatus to a single run. The removal method exists only from API 16,
                    // hence the check.
                    ll_barhouse.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                checkAppStatus();
            }
        });

        // Registered in onCreate so that download progress, red-mark and Fdh-count broadcasts sent
        // by the checks started later have a receiver.
        registeResetListReceiver();

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * Only fdhFragment is created lazily, in requestLocation; the other three are created in
     * initFrameLayout.
     */
    Fragment houseFragment, indexFragment, meFragment, fdhFragment;

    /**
     * Creates and adds the index, house and me fragments up front, each in its own transaction
     * with an empty tag. No fragment is created for the Fdh tab here.
     */
    void initFrameLayout() {
        indexFragment = new IndexMainFragment();
        bar_Fragment.put(R.id.rl_index, indexFragment);
        getSupportFragmentManager().beginTransaction().
                add(R.id.fl_container_index, indexFragment, "").commit();

        houseFragment = new HouseMainFragment();
        bar_Fragment.put(R.id.ll_barhouse, houseFragment);
        getSupportFragmentManager().beginTransaction().
                add(R.id.fl_container_house, houseFragment, "").commit();

        meFragment = new MeMainFragment();
        bar_Fragment.put(R.id.rl_barme, houseFragment);
        getSupportFragmentManager().beginTransaction().
                add(R.id.fl_container_me, meFragment, "").commit();

        // All four containers are registered, including the Fdh container, which stays empty until
        // requestLocation adds its fragment.
        bar_FrameLayout.put(R.id.ll_barhouse, fl_container_house);
        bar_FrameLayout.put(R.id.rl_index, fl_container_index);
        bar_FrameLayout.put(R.id.rl_barfind, fl_container_find);
        bar_FrameLayout.put(R.id.rl_barme, fl_container_me);
    }

    //显示当前屏幕
    View current_bar;
    /**
     * Moves the selected state from the previously clicked bar item to the new one, then switches
     * containers. A repeated tap on the same item re-runs showFragment.
     */
    View.OnClickListener onclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (current_bar != null) {
                current_bar.setSelected(false);
            }
            current_bar = v;
            current_bar.setSelected(true);
            showFragment(v.getId());
        }
    };

    @Override
    public void addToContainer(Fragment newFragment, int requestCode) {

    }

    @Override
    public void backFragment(Fragment targetFragment, int requestCode) {

    }

    /**
     * Each return to this screen refreshes the red marks, the Fdh badge and the Fdh tab
     * visibility. All three work on background threads, so super.onResume is not delayed by them.
     */
    @Override
    protected void onResume() {
        checkRedMark();
        checkFdhCount();
        checkFdh();
        super.onResume();
    }

    /**
     * checkFdh returns early when this is false; nothing in this class assigns it.
     */
    private boolean isHw = true;

    public void OpenOnlineRents() {
    }

    /**
     * Container visibility is switched before the fragment lookup, so the Fdh container becomes
     * visible while still empty on a first visit. For example, on the first tap of rl_barfind the
     * lookup returns null and requestLocation is called; the fragment appears only if the
     * permission callback later adds it.
     */
    public void showFragment(int fragmentId) {
        FrameLayout current_layout = bar_FrameLayout.get(fragmentId);

        if (current_FrameLayout != null) {
            current_FrameLayout.setVisibility(View.GONE);
        }
        current_layout.setVisibility(View.VISIBLE);
        current_FrameLayout = current_layout;

        // Set before the permission request so that the asynchronous callback can tell whether the
        // user is still on the Fdh tab.
        isFdh = fragmentId == R.id.rl_barfind;
        Fragment fragment = bar_Fragment.get(fragmentId);

        if (fragment == null) {
            if (fragmentId == R.id.ll_barhouse) {
                houseFragment = new HouseMainFragment();
                bar_Fragment.put(fragmentId, houseFragment);
                getSupportFragmentManager().beginTransaction().
                        add(R.id.fl_container_house, houseFragment, "").commit();
            } else if (fragmentId == R.id.rl_barfind) {
                requestLocation();
            } else if (fragmentId == R.id.rl_barme) {
                meFragment = new MeMainFragment();
                bar_Fragment.put(fragmentId, meFragment);
                getSupportFragmentManager().beginTransaction().
                        add(R.id.fl_container_me, meFragment, "").commit();
            }
        }
    }

    /**
     * Requests coarse location. Only a full grant while still on the Fdh tab adds the fragment; a
     * denial or leaving the tab adds nothing and leaves the map key missing, so the next visit
     * asks again.
     */
    private void requestLocation() {
        XXPermissions.with(MainActivity.this).permission("android.permission.ACCESS_COARSE_LOCATION")
                .request(new PermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all && isFdh) {
                            //定位
                            if (StringUtils.isEmpty(Config.getCity())) {
                                AMapLocationManager mAMapLocationManager = new AMapLocationManager();
                                try {
                                    mAMapLocationManager.init(mContext);
                                } catch (Exception e) {
                                    // Any failure from the location manager's init is rethrown
                                    // unchecked from inside the permission callback.
                                    throw new RuntimeException(e);
                                }
                            }
                            fdhFragment = new LandlordCollectionFragment();
                            bar_Fragment.put(R.id.rl_barfind, fdhFragment);
                            // commitAllowingStateLoss is used because the grant arrives after a
                            // system dialog, when the activity state may already have been saved
                            // and a plain commit would throw.
                            getSupportFragmentManager().beginTransaction().
                                    add(R.id.fl_container_fdh, fdhFragment, "").commitAllowingStateLoss();
                        }
                    }
                });
    }

    //可后退上一个页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // During a download the back key is consumed even when dlg is null. In that case the
        // cancel dialog is not shown, so the key simply does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isDownLoad) {
                if (dlg != null) {
                    dlg.dismiss();
                    showCancelDialog();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * checkMsg queries the database synchronously on the UI thread. The other three calls return
     * at once and do their network work on their own threads.
     */
    private void checkAppStatus() {
        checkNeedAddHouse();
        checkMsg();
        checkActivity();
        showBindPhone();
    }


    /**
     * The remote call runs on a new thread. On success, parseVersion stores the result in Config.
     * If the stored new version code differs from the literal "10.3.2" in this class, the APK path
     * is set to the temp directory plus "/rentalhouse.apk" and the upgrade popup is shown;
     * otherwise the startup chain moves on to getNotice.
     */
    private void getVersion() {

        Thread thread = new Thread(() -> {
            UserApi.GetVersion((msg) -> {
                if ("SUCCESS".equals(msg.resultCode)) {
                    UserApi.parseVersion(msg);
                    if (!"10.3.2".equals(Config.getNewVersionCode())) {
                        filePath = PictureUtils.getTempDirectoryPath(MainActivity.this);
                        fileName = filePath + "/rentalhouse.apk";

                        // The popup touches views, so it is built on the UI thread. Only a tap on
                        // tv_upgrade starts the download; any other view just dismisses the popup.
                        runOnUiThread(() -> {
                            UpgradePopView upgradePopView = new UpgradePopView(MainActivity.this);
                            upgradePopView.showPopupWindow();
                            upgradePopView.addViewClickListener(viewId -> {
                                upgradePopView.dismiss();
                                if (viewId == R.id.tv_upgrade) {
                                    //开始更新
                                    showDownloadDialog();
                                }
                            });
                        });
                    } else {
                        //判断是否有通知
                        getNotice();
                    }
                }
            });
        });
        thread.start();
    }

    /**
     * When the notice Content is non-empty, each ';'-separated piece is rendered on its own line.
     * For example, "A;B" becomes "A;\nB;\n". Notices with a Url use the dialog overload that takes
     * it. An empty Content continues the chain to showGoldGift, and a failed request ends the
     * chain.
     */
    private void getNotice() {
        new Thread(() -> {
            AppApi.AppApiResponse ret = RomNoticeApi.getNoticeNow();

            if ("SUCCESS".equals(ret.resultCode)) {
                Object content = ret.content;

                String notice = AppUtils.getStrByJson(content, "Content");
                if (!StringUtils.isEmpty(notice)) {
                    String Url = AppUtils.getStrByJson(content, "Url");
                    int id = AppUtils.getIdByJson(content, "Id");
                    int Type = AppUtils.getIdByJson(content, "Type");
                    // For Type 2 the key is "NoticeNow" plus the id, for example "NoticeNow7". The
                    // method returns without showing anything when Config.getNoticeNowId gives
                    // false for that key; otherwise it stores the key first and then shows the
                    // notice.
                    if (Type == 2) {
                        //每个用户只显示一次
                        if (!Config.getNoticeNowId("NoticeNow" + id)) {
                            return;
                        }
                        Config.setNoticeNowId("NoticeNow" + id);
                    }
                    runOnUiThread(() -> {
                        String[] notices = notice.split(";");
                        String text = "";
                        for (String note : notices) {
                            text = text + note + ";\n";
                        }
                        if (StringUtils.isEmpty(Url)) {
                            showMessgeDialog("提示", text, 3);
                        } else {
                            showMessgeDialog("提示", text, Url, 3);
                        }
                    });
                } else {
                    //显示金币提醒
                    showGoldGift();
                }
            }
        }).start();
    }

    /**
     * Shows the gold popup centered over the bar when Alerted is 0; any other value passes on to
     * showNotication. A failed request ends the chain silently.
     */
    private void showGoldGift() {
        new Thread(() -> {
            AppApi.AppApiResponse ret = GoldApi.GetGoldAlert();

            if ("SUCCESS".equals(ret.resultCode)) {
                Object content = ret.content;
                int Alerted = AppUtils.getIdByJson(content, "Alerted");
                int Gold = AppUtils.getIdByJson(content, "Gold");

                //判断已经弹过一次
                if (Alerted == 0) {
                    runOnUiThread(() -> {
                        GoldGiftPopView goldGiftPopView = new GoldGiftPopView(MainActivity.this);
                        goldGiftPopView.setGoldNum(Gold);
                        goldGiftPopView.showAtLocation(ll_barhouse, Gravity.CENTER, 0, 0);
                    });
                } else {
                    showNotication();
                }
            }
        }).start();
    }

    /**
     * The UI step runs even when the request fails, in which case userInfo stays null or keeps its
     * value from an earlier run, and the chain goes on to getVersion. Only a user with an empty
     * mobile number gets the bind prompt, and that path never reaches the version check.
     */
    private void showBindPhone() {
        new Thread(() -> {
            AppApi.AppApiResponse ret = UserApi.getUserInfo();

            if (ret.resultCode.equals("SUCCESS")) {
                userInfo = UserInfoEntity.objectFromData(AppUtils.getStrByJson(ret.content, "UserInfo"));
            }

            runOnUiThread(() -> {
                //手机号未绑定
                if (userInfo != null && StringUtils.isEmpty(userInfo.getMobileNumber())) {
                    DialogUtils.showSureOrCancelDialog(MainActivity.this, "提示", "为防止帐号丢失，请绑定手机号", "一键绑定",
                            new DialogUtils.CallBack() {
                                @Override
                                public void callBack(Object obj) {
                                    // The dialog callback passes the chosen button as an object
                                    // whose string form must parse as an int; 0 opens
                                    // PhoneBindActivity.
                                    int value = Integer.parseInt(obj.toString());
                                    if (value == 0) {
                                        startActivity(PhoneBindActivity.class);
                                    }
                                }
                            });
                } else {
                    getVersion();
                }
            });
        }).start();
    }

    /**
     * Runs at most once per install: Config's flag is set before the popup is posted, so a
     * dismissed prompt never comes back. The popup appears only when notifications are found
     * disabled.
     */
    private void showNotication() {
        new Thread(() -> {
            //只提醒一次
            if (!Config.getNoticationOpen()) {
                boolean isEnable = NotificationUtils.isNotificationEnabled(mContext);
                Config.setNoticationOpen(true);
                runOnUiThread(() -> {
                    //权限是否开启
                    if (!isEnable) {
                        runOnUiThread(() -> {
                            NoticationSetPopView noticationSetPopView = new NoticationSetPopView(MainActivity.this);
                            noticationSetPopView.showAtLocation(ll_barhouse, Gravity.CENTER, 0, 0);
                        });
                    }
                });
            }
        }).start();
    }

    //判断福东惠功能是否开启
    private void checkFdh() {
        if (!isHw) {
            return;
        }

        new Thread(() -> {
            AppApi.AppApiResponse data = OtherApi.getFdh();
            int showFdh = AppUtils.getIdByJson(data.content, "showFdh");
            String version = AppUtils.getStrByJson(data.content, "version");
            boolean showFlag = showFdh == 0;

            if (version.equals("10.3.2")) {
                runOnUiThread(() -> {
                    rl_barfind.setVisibility(showFlag ? View.VISIBLE : View.GONE);
                });
            }
        }).start();
    }

    //福东惠未读消息
    private void checkFdhCount() {

        // The count is read off the UI thread and applied to the badge views on it.
        new Thread(() -> {
            AppApi.AppApiResponse data = RomNoticeApi.getFdhCount();
            int count = AppUtils.getIdByJson(data.content, "count");

            runOnUiThread(() -> {
                setFdhCount(count);
            });
        }).start();
    }

    /**
     * Both badges are hidden first, so any path that shows neither leaves the bar clear. Counts of
     * -1 and above are saved. 0 shows the dot, a positive count shows the number, -1 shows
     * nothing, and -2 shows the saved count only when it is positive. For example, with 5 saved,
     * -2 displays "5".
     */
    private void setFdhCount(int count) {
        iv_fdh_count.setVisibility(View.GONE);
        tv_fdh_count.setVisibility(View.GONE);

        // With Fdh notices turned off in Config, the count is neither saved nor shown.
        if (!Config.getFdhNotice()) {
            return;
        }
        if (count >= -1) {
            Config.setLastFdhCount(count);
        }
        if (count == 0) {
            iv_fdh_count.setVisibility(View.VISIBLE);
        } else if (count > 0) {
            tv_fdh_count.setVisibility(View.VISIBLE);
            tv_fdh_count.setText(count + "");
        } else if (count == -2) {
            int lastCount = Config.getLastFdhCount();
            if (lastCount > 0) {
                tv_fdh_count.setVisibility(View.VISIBLE);
                tv_fdh_count.setText(lastCount + "");
            }
        }
    }

    /**
     * Orders by publishDate descending, so the first row is the newest notice, and its newsId is
     * sent so the server can return only newer entries. An empty table or a failed query sends
     * "0".
     */
    private void checkMsg() {

        List<NoticeBean> allnotice = null;
        try {
            allnotice = mDbutils.selector(NoticeBean.class).orderBy("publishDate", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }

        if (allnotice != null && allnotice.size() > 0) {
            requestRomMessage("" + allnotice.get(0).newsId);
        } else {
            requestRomMessage("0");
        }
    }

    /**
     * Only a successful response updates the new-message flag and the badges. A non-null list
     * counts as new messages, even if it is empty.
     */
    private void requestRomMessage(String NoticeId) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                AppApi.AppApiResponse appApiResponse = RomNoticeApi.getRomNoticeList(NoticeId);

                if ("SUCCESS".equals(appApiResponse.resultCode)) {
                    bean = RomNoticeApi.parseRomNotice(appApiResponse.content.toString());
                    if (bean.list != null) {
                        Config.setNewMsg(true);

                    } else {
                        Config.setNewMsg(false);
                    }
                    // The badge refresh must run on the UI thread because showBarNew changes view
                    // visibility.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showBarNew();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Recomputes each red-mark flag stored in RedMark on a worker thread. When a stored date's day
     * is not today, the date is cleared to "" before the DAO query, so stale dates are not carried
     * across days. The six mark broadcasts at the end are received by ResetMainReceiver, which
     * calls showBarNew on them.
     */
    private void checkRedMark() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String date = CalendarUtils.getCurrentDate();
                //财务监控
                if (AuthorityUtil.haveAuthority("AccountBookIn", "V")) {
                    // Account-in and account-out flags are recomputed only while currently false
                    // and only for users with view ("V") authority, so a raised flag stays raised
                    // here.
                    if (!RedMark.getAccountIn()) {
                        //判断是否是当天数据。不是当天数据，设置为空
                        if (!CalendarUtils.getStrDate(RedMark.getAccountInDate()).equals(date)) {
                            RedMark.setAccountInDate("");
                        }

                        RedMark.setAccountIn(AbookDao.getRedMark(AccountBook.ABOOK_RECEIVABLE, RedMark.getAccountInDate()));
                    }
                }
                if (AuthorityUtil.haveAuthority("AccountBookOut", "V")) {
                    if (!RedMark.getAccountOut()) {
                        if (!CalendarUtils.getStrDate(RedMark.getAccountOutDate()).equals(date)) {
                            RedMark.setAccountOutDate("");
                        }

                        RedMark.setAccountOut(AbookDao.getRedMark(AccountBook.ABOOK_HANDLE, RedMark.getAccountOutDate()));
                    }
                }

                //租客合同
                if (!CalendarUtils.getStrDate(RedMark.getLeaseExpireTenantDate()).equals(date)) {
                    RedMark.setExpireTenants(CustomerDao.getTenantsRedMark());
                }

                //业主合同
                if (!CalendarUtils.getStrDate(RedMark.getLeaseExpireOwnerDate()).equals(date)) {
                    RedMark.setExpireOwner(OwnerDao.getOwnerRedMark());
                }

                //收款订单
                if (!CalendarUtils.getStrDate(RedMark.getUnCollectBillDate()).equals(date)) {
                    RedMark.setUnCollectBillDate("");
                }
                // Unlike the other marks, the uncollected-bill flag is recomputed on every run.
                RedMark.setUnCollectBill(BillDao.getRedMark(RedMark.getUnCollectBillDate()));

                //业主款订单
                if (AuthorityUtil.haveAuthority("OwnerBill", "V")) {
                    if (!CalendarUtils.getStrDate(RedMark.getUnPayBillDate()).equals(date)) {
                        RedMark.setUnPayBillDate("");
                    }
                    RedMark.setUnPayBill(OwnerDao.getRedMark(RedMark.getUnPayBillDate()));
                } else {
                    // Without OwnerBill view authority the mark is forced off rather than left at
                    // its previous value.
                    RedMark.setUnPayBill(false);
                }

                sendBroadcast(Constants.ABookInMark,
                        Constants.ABookOutMark,
                        Constants.UnCollectBillMark,
                        Constants.UnPayBillMark,
                        Constants.LeaseExpireOwnerMark,
                        Constants.LeaseExpireTenantMark);
            }
        }).start();
    }

    /**
     * Entry point of the download, also used by the cancel dialog's continue button. The download
     * starts only when every requested storage permission is granted.
     */
    public void showDownloadDialog() {
        XXPermissions.with(mContext).permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .request(new PermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            startLoadApk();
                        }
                    }
                });
    }

    /**
     * Keeps progressBar for the UploadApkProgress handler and dlg for UploadOK, then marks the
     * download as running and clears FileUtil's cancel flag before starting the download to
     * fileName. The receiver later closes the dialog on UploadOK and calls checkInstall.
     */
    private void startLoadApk() {

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.progressbar_load_apk, null);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        dlg = new CustomDialog.Builder(this)
                .setTitle("软件版本更新")
                .setView(view)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Returning true consumes every key, so the dialog can be left only
                        // through its cancel button or, while downloading, through the back key,
                        // which opens the confirmation.
                        if (keyCode == KeyEvent.KEYCODE_BACK && isDownLoad) {
                            dialog.dismiss();
                            showCancelDialog();
                        }
                        return true;
                    }
                })
                .setNegativeButton(R.string.dlg_bt_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showCancelDialog();
                    }

                });

        dlg.create().show();

        isDownLoad = true;
        FileUtil.isCancel = false;
        FileUtil.downloadApp(Config.getDownloadUrl(), fileName);
    }

    /**
     * The cancel flag is raised as soon as the question appears, so the running download is asked
     * to stop whatever the answer. Continue starts the permission check and download over again,
     * and startLoadApk clears the flag. Quit clears isDownLoad and, when Config.getNeedUpdate()
     * returns 1, calls getVersion, which shows the upgrade popup again.
     */
    private void showCancelDialog() {
        FileUtil.isCancel = true;
        new CustomDialog.Builder(MainActivity.this)
                .setTitle("确认退出")
                .setMessage("是否要放弃下载？")
                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showDownloadDialog();
                    }
                })
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isDownLoad = false;
                        if (Config.getNeedUpdate() == 1) {
                            getVersion();
                        }
                    }
                })
                .create().show();
    }

    /**
     * From Android O, installing an APK needs the per-app unknown-sources grant. Without it a
     * dialog offers the settings screen and the download state is cleared; returning from settings
     * with RESULT_OK runs this check again. Lower API levels install directly.
     */
    private void checkInstall() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
            if (!haveInstallPermission) {

                new MaterialDialog.Builder(mContext).
                        title("请开启未知来源权限").
                        content("应用需要打开安装未知来源应用权限，请去设置中开启权限").
                        negativeText("取消").
                        positiveText("去设置").
                        onPositive((dialog, which) -> toInStallPermissionSettingActivity()).
                        show();
                isDownLoad = false;
                return;
            }
        }
        installApp();
    }

    private void toInStallPermissionSettingActivity() {
        // The "package:" URI opens the settings entry of this app rather than the global list.
        Uri packageUri = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
        startActivityForResult(intent, REQUEST_CODE_INSTALL_PERMISSION);
    }

    /**
     * Clears the download state first, so a missing file ends the flow silently with no message
     * shown.
     */
    private void installApp() {

        isDownLoad = false;

        File apkfile = new File(fileName);
        if (!apkfile.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri contentUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentUri = FileProvider.getUriForFile(mContext, "brivario.project.rentalhouse.app.provider", apkfile);

            // Without the read grant the installer could not open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            contentUri = Uri.fromFile(apkfile);
        }
        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * The house count is read off the UI thread. The "NodeHouseAdd" node is set the first time
     * this check reaches the UI step, whatever the count, so the guide can appear at most once and
     * only when there are no houses.
     */
    private void checkNeedAddHouse() {
        new Thread(() -> {
            long houseNum = HouseDao.getHouseCount();

            runOnUiThread(() -> {
                if (Config.getNodeArr("NodeHouseAdd"))
                    return;
                //判断是否新增过房源
                Config.setNodeArr("NodeHouseAdd");

                if (houseNum == 0) {
//初始弹出新增引导
                    GuideMainView index_pop = new GuideMainView(mContext);

                    index_pop.setHouseImgPoint(ll_barhouse.getChildAt(0));
                    // The cast assumes indexFragment is the IndexMainFragment created in
                    // initFrameLayout.
                    index_pop.setRentImgPoint(((IndexMainFragment) indexFragment).getForRentView());
                    index_pop.addViewClickListener(viewId -> {
                        switch (viewId) {
                            case R.id.ic_home_house_guide:
                                //去增加房屋

                                ll_barhouse.performClick();
                                startActivity(new Intent(MainActivity.this, HouseAddActivity.class));
                                break;
                            case R.id.ic_home_rent_guide:
                                //查看招租列表
                                Intent intent = new Intent(MainActivity.this, ForRentsActivity.class);
                                OperationLogApi.AddLog("查看招租列表", null);
                                startActivity(intent);
                                break;
                            default:
                                break;
                        }
                        // Any click on the guide dismisses it, including ids that match neither
                        // case.
                        if (index_pop != null) {
                            index_pop.dismiss();
                        }
                    });
                    index_pop.showPopupWindow();
                }
            });
        }).start();
    }

    /**
     * Opens the general system Settings screen and returns.
     */
    public void requestPermission() {
        if (Build.VERSION.SDK_INT >= 1) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            startActivity(intent);
            return;
        } else if (Build.VERSION.SDK_INT >= 21) {
            startActivity(new Intent(
                    Settings.ACTION_SETTINGS));
        }
    }

    private void showBarNew() {
        // The me-tab dot is hidden only when there is no new message and the e-contract click flag
        // is set; either condition alone keeps it visible.
        if (!Config.getNewMsg() && Config.getEcContractClick()) {
            iv_me_new_msg.setVisibility(View.GONE);
        } else {
            iv_me_new_msg.setVisibility(View.VISIBLE);
        }

        ((MeMainFragment) meFragment).showNewImg();

        if (RedMark.isShowQuick()) {
            iv_quick_new_msg.setVisibility(View.VISIBLE);
        } else {
            iv_quick_new_msg.setVisibility(View.GONE);
        }
    }

    //判断当前活动是否显示
    private void checkActivity() {
        new Thread(() -> {

            AppApi.AppApiResponse ret = OtherApi.GetActivity();

            if ("SUCCESS".equals(ret.resultCode)) {
                Config.saveActivity(OtherApi.parseActivity(ret.content.toString()));
            }
            runOnUiThread(() -> {
                OtherApi.ActivityDetailInfo activityInfo = Config.getActivity(1);
                //屋主邀约活动
                if (!StringUtils.isEmpty(activityInfo.Id)) {

                    if (!activityInfo.download) {
                        String fileName =
                                PictureUtils.getPicFileDirectoryPath(MainActivity.this)
                                        + "/activity1.png";

                        XUtilsService.getInstance().downloadImagesByUrl(fileName, activityInfo.ImagePhone, result -> {
                            Config.updateActivityDownload(1);

                            if (!activityInfo.download_back) {
                                String fileBackName =
                                        PictureUtils.getPicFileDirectoryPath(MainActivity.this)
                                                + "/activity1back.png";

                                XUtilsService.getInstance().downloadImagesByUrl(fileBackName, activityInfo.Image, backResult -> {
                                    Config.updateActivityDownload(3);

                                    sendBroadcast(Constants.ActivityImageLoadSuccess);
                                });
                            } else {
                                sendBroadcast(Constants.ActivityImageLoadSuccess);
                            }
                        });
                    } else {
                        sendBroadcast(Constants.ActivityImageLoadSuccess);
                    }
                }

                OtherApi.ActivityDetailInfo activityInfo2 = Config.getActivity(2);

                // The shown-id set is read before the possible download, and showActivity checks
                // the new id against this set.
                Set<String> haveShowActivityId = Config.getHaveShowActivity();

                //推广活动
                if (StringUtils.isEmpty(activityInfo2.Id))
                    return;

                if (!activityInfo2.download) {
                    String fileName =
                            PictureUtils.getPicFileDirectoryPath(MainActivity.this)
                                    + "/activity2.png";

                    XUtilsService.getInstance().downloadImagesByUrl(fileName, activityInfo2.Image, result -> {
                        Config.updateActivityDownload(2);

                        showActivity(haveShowActivityId, activityInfo2);
                    });
                } else {
                    showActivity(haveShowActivityId, activityInfo2);
                }


            });
        }).start();
    }

    /**
     * The popup appears only for an id not yet recorded, with a non-empty EndDate for which
     * CalendarUtils.compare against the current time, in "yyyy-MM-dd HH:mm:ss" format, returns 1.
     * The id is recorded in every case, so each promotion is considered only once and an expired
     * one is never shown later.
     */
    private void showActivity(Set<String> haveShowActivityId, OtherApi.ActivityDetailInfo activityInfo2) {
        String nowTime = CalendarUtils.getCurrentTime();
        String rightTime = activityInfo2.EndDate;

        if (!haveShowActivityId.contains(activityInfo2.Id)) {
            if (!StringUtils.isEmpty(rightTime) && CalendarUtils.compare(rightTime, nowTime, "yyyy-MM-dd HH:mm:ss") == 1) {
                //在有效时间内
                ActivityPopView activityPopView = new ActivityPopView(MainActivity.this);
                activityPopView.showAtLocation(ll_barhouse, Gravity.CENTER, 0, 0);
            }
        }
        Config.saveHaveShowActivity(activityInfo2.Id);
    }

    /**
     * Undoes the work of onCreate: it unregisters the receiver, clears handler callbacks and stops
     * RemindService.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (restMainReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(restMainReceiver);
        }

        if (noticeHandler != null) {
            noticeHandler.removeCallbacksAndMessages(null);
            noticeHandler = null;
        }

        stopService(new Intent(this, RemindService.class));
    }

    ResetMainReceiver restMainReceiver = null;

    /**
     * Runs two separate checks per intent. The first if-chain handles the download actions and the
     * badge refresh, and the second handles sync errors, red-mark recompute and the Fdh count, so
     * an action can match in both chains.
     */
    private class ResetMainReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(Constants.UploadOK)) {
                // A null dlg means no download dialog was built in this activity, so the
                // completion is ignored and no install is attempted.
                if (dlg == null) {
                    return;
                }
                dlg.dismiss();
                checkInstall();
            } else if (action.equals(Constants.UploadApkProgress)) {
                if (progressBar == null) {
                    return;
                }
                // A missing progress extra moves the bar to 0.
                int progressValue = intent.getIntExtra("progress", 0);
                progressBar.setProgress(progressValue);
            } else if (action.equals(Constants.ABookInMark)
                    || action.equals(Constants.ABookOutMark)
                    || action.equals(Constants.UnCollectBillMark)
                    || action.equals(Constants.LeaseExpireTenantMark)
                    || action.equals(Constants.LeaseExpireOwnerMark)
                    || action.equals(Constants.UnPayBillMark)
                    || action.equals(Constants.CheckRomMsg)
                    || action.equals(Constants.CheckNewsMsg)
                    || action.equals(Constants.OnlineRentsOpen)) {
                showBarNew();
            }
            if (action.equals(Constants.SYNCHRODATA)) {
                // The sync result arrives as a serialized response; only non-success results go to
                // handleError.
                AppApi.AppApiResponse result = (AppApi.AppApiResponse) intent.getSerializableExtra("response");
                if (!"SUCCESS".equals(result.resultCode)) {
                    handleError(result);
                }
            } else if (action.equals(Constants.AcceptBroadcast)) {
                // Starts a full recompute on a new thread; its six mark broadcasts come back to
                // this receiver and trigger showBarNew.
                checkRedMark();
            } else if (action.equals(Constants.FdhCount)) {
                // A missing count defaults to -1, which setFdhCount saves but shows no badge for.
                int count = intent.getIntExtra("count", -1);
                setFdhCount(count);
            }
        }
    }

    /**
     * Registers all 14 actions the receiver handles; an action handled in onReceive but missing
     * here would never arrive.
     */
    private void registeResetListReceiver() {
        restMainReceiver = new ResetMainReceiver();

        super.registerReceiver(restMainReceiver,
                Constants.SYNCHRODATA,
                Constants.CheckRomMsg,
                Constants.CheckNewsMsg,
                Constants.UploadOK,
                Constants.UploadApkProgress,
                Constants.ABookInMark,
                Constants.ABookOutMark,
                Constants.UnCollectBillMark,
                Constants.LeaseExpireTenantMark,
                Constants.LeaseExpireOwnerMark,
                Constants.UnPayBillMark,
                Constants.AcceptBroadcast,
                Constants.OnlineRentsOpen,
                Constants.FdhCount
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are routed by request code: 10103 goes to the SDK listener held
        // by FLJPlugin.qsm, and the install-permission return re-runs checkInstall.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            // 10103: QQ login request code
            if (requestCode == 10103) {
                Tencent.onActivityResultData(requestCode, resultCode, data, FLJPlugin.qsm.iUiListener);
            } else if (requestCode == REQUEST_CODE_INSTALL_PERMISSION) {
                checkInstall();
            }

        }
        // This forwarding happens for every result code, but only after the Fdh fragment and its
        // entry proxy exist.
        if (fdhFragment != null && ((LandlordCollectionFragment) fdhFragment).mEntryProxy != null) {//用于接收点击福东惠页面返回
            ((LandlordCollectionFragment) fdhFragment).mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onActivityResult, new Object[]{requestCode, resultCode, data});
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Intents whose flag word equals exactly this constant are not passed to the Fdh entry
        // proxy; all others are, once the proxy exists.
        if (intent.getFlags() != 274726912) {
            if (fdhFragment != null && ((LandlordCollectionFragment) fdhFragment).mEntryProxy != null) {
                ((LandlordCollectionFragment) fdhFragment).mEntryProxy.onNewIntent(this, intent);
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back on any tab but Fdh sends the whole task to the background instead of finishing, so
        // this activity survives. On the Fdh tab the entry proxy decides, falling back to the
        // default handling until the proxy exists. All other keys report false.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (!isFdh) {
                    return moveTaskToBack(true);
                } else {
                    if (fdhFragment == null || ((LandlordCollectionFragment) fdhFragment).mEntryProxy == null) {
                        return super.onKeyUp(keyCode, event);
                    }
                    return ((LandlordCollectionFragment) fdhFragment).mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyUp, new Object[]{keyCode, event});
                }
            default:
                return false;
        }
    }
}
