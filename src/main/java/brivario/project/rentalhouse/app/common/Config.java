/*
 * Holds app-wide settings as static members: build switches, device facts filled in by init, and
 * many typed getter/setter pairs. Each pair reads or writes one key of the private "config"
 * SharedPreferences file, and every write goes through commit, so it reaches disk before the
 * setter returns. Values stored as JSON (string lists, activities, ApkEvaluate) read back as an
 * empty or default object when the text is absent or cannot be parsed; serialized beans read back
 * as null instead. The context is the application instance, falling back to the xUtils
 * application.
 */
package brivario.project.rentalhouse.app.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.RentalHouseApplication;
import brivario.project.rentalhouse.app.appapi.OtherApi;
import brivario.project.rentalhouse.app.login.AppLoginActivity;
import brivario.project.rentalhouse.app.utils.BeanUtils;
import brivario.project.rentalhouse.app.utils.CalendarUtils;

/**
 * 应用配置：编译开关、设备信息，以及保存在 SharedPreferences 中的登录状态、服务器下发的设置和界面偏好。
 */
public class Config {
    /**
     * 编译开关：正式版连接正式服务器，不打印日志。
     */
    public static final boolean isDebug = false;
    /**
     * These are compile-time constants, so any branch on them is decided when the app is built.
     */
    public static final boolean isDevelop = false;
    public static final boolean isPrintLog = false;

    /**
     * 设置此系统属性（如 "http://127.0.0.1:8099/"）后，服务器地址改指向这里，见 server(String)。
     */
    public static final String SERVER_PROPERTY = "rentalhouse.server";

    private static final String PREFS_NAME = "config";
    /**
     * 86,400,000 ms, the 24-hour window used by the online rent verification check.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    // 设备信息，由 init() 填写
    public static String DeviceID = "";
    public static String SystemName = "";
    public static String SystemVersion = "";
    /**
     * The defaults hold until init runs: density 1, screenWidth 0 and imagePath null.
     */
    public static float density = 1;
    public static int screenWidth;
    public static String imagePath;

    /**
     * 房产类型名称，房产的 houseType 从1开始，对应下标 houseType-1。
     */
    public static String[] houseTypeNames = new String[]{"住宅", "公寓", "商铺", "写字楼", "厂房"};

    /**
     * 各页面获取验证码的剩余倒计时（毫秒），键为 LoginConst.VERIFY_TIME_*。
     */
    public static Map<Integer, Integer> verifyTime = new HashMap<>();

    /**
     * 邀请评价的状态：是否已评价、到账次数和使用天数。
     */
    public static class ApkEvaluate {
        /**
         * Gson fills these fields by name. A new instance has false and zeros.
         */
        public boolean apkEvaluateStatus;
        public int apkToaccountNum;
        public int apkDayNum;
    }

    /**
     * 服务器地址：设置了系统属性 rentalhouse.server 时，返回该地址加上 url 中主机之后的路径，
     * 如 "https://sync.rentsvc.example/User/SyncData" 变为 "http://127.0.0.1:8099/User/SyncData"；
     * 否则原样返回 url。
     */
    public static String server(String url) {
        // Reads the property on every call, so it can be set or cleared at run time. A blank or
        // unset property, or a null url, returns url unchanged.
        String base = System.getProperty(SERVER_PROPERTY);
        if (base == null || base.trim().isEmpty() || url == null) {
            return url;
        }
        base = base.trim();
        int hostStart = url.indexOf("://");
        hostStart = hostStart < 0 ? 0 : hostStart + 3;
        int pathStart = url.indexOf('/', hostStart);
        String path = pathStart < 0 ? "" : url.substring(pathStart + 1);
        return (base.endsWith("/") ? base : base + "/") + path;
    }

    private static Context context() {
        Context context = RentalHouseApplication.getInstance();
        // Falls back to the xUtils application while the app instance is not yet set.
        return context != null ? context : x.app();
    }

    public static SharedPreferences getSharedPreferences() {
        // Uses a MODE_PRIVATE file named "config". A handle is fetched on each call, and Android
        // caches it per name.
        return context().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String getString(String key, String def) {
        return getSharedPreferences().getString(key, def);
    }

    private static void putString(String key, String value) {
        // commit writes synchronously, and its result is ignored. Each helper makes its own
        // one-key edit, so a group of setters is not one atomic update.
        getSharedPreferences().edit().putString(key, value).commit();
    }

    private static int getInt(String key, int def) {
        return getSharedPreferences().getInt(key, def);
    }

    private static void putInt(String key, int value) {
        getSharedPreferences().edit().putInt(key, value).commit();
    }

    private static long getLong(String key, long def) {
        return getSharedPreferences().getLong(key, def);
    }

    private static void putLong(String key, long value) {
        getSharedPreferences().edit().putLong(key, value).commit();
    }

    private static boolean getBoolean(String key, boolean def) {
        return getSharedPreferences().getBoolean(key, def);
    }

    private static void putBoolean(String key, boolean value) {
        getSharedPreferences().edit().putBoolean(key, value).commit();
    }

    private static void remove(String key) {
        // After a removal, the getters return their defaults, such as "" for the access token.
        getSharedPreferences().edit().remove(key).commit();
    }

    //region 设备信息

    /**
     * 填写设备信息：设备 id、系统名称与版本、屏幕密度和宽度、账单图片保存目录。
     */
    public static void init() {
        // The device id is made once and then kept. It is taken from the stored value first, then
        // from ANDROID_ID, then from a random UUID, so later launches reuse it until app data is
        // cleared.
        Context context = context();
        String deviceId = getString("deviceId", "");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString();
            }
            putString("deviceId", deviceId);
        }
        DeviceID = deviceId;
        SystemName = Build.MODEL;
        SystemVersion = "Android " + Build.VERSION.RELEASE;

        // density and screenWidth are captured once here. getScreenWidth reads live metrics
        // instead, which can differ after a rotation.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        screenWidth = metrics.widthPixels;

        // getExternalFilesDir returns null when external storage is not available, and the
        // internal files dir is used then.
        File dir = context.getExternalFilesDir("image");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "image");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        imagePath = dir.getAbsolutePath();
    }

    public static int getScreenWidth() {
        return context().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return context().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 屏幕分辨率，如 "1080*1920"。
     */
    public static String getScreenDispalyByStr(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width comes first, then height, as the current orientation reports them.
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    /**
     * 房间、租客详情中图片缩略图的宽高（屏幕宽度的三分之一）。
     */
    public static int getCustomer_detail_pic_width() {
        // A screen 1080 pixels wide gives 360 for both width and height, so the thumbnails are
        // square.
        return getScreenWidth() / 3;
    }

    public static int getCustomer_detail_pic_height() {
        return getScreenWidth() / 3;
    }

    public static String getCpuType() {
        // The first ABI is the one the device prefers most. The result is empty when no ABI is
        // listed.
        return Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    /**
     * 安装渠道：清单中 meta-data APP_CHANNEL 的值，没有时为 "official"。
     */
    public static String getApkChannel(Context context) {
        try {
            // A missing package or a missing meta-data entry falls back to "official". Numeric
            // meta-data is turned into text by toString.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object channel = info.metaData.get("APP_CHANNEL");
                if (channel != null) {
                    return channel.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "official";
    }

    /**
     * 定位得到的城市（由定位写入 "city"）。
     */
    public static String getCity() {
        return getString("city", "");
    }
    //endregion

    //region 登录状态

    public static String getAccessToken() {
        return getString("accessToken", "");
    }

    public static void savedToken(String token) {
        putString("accessToken", token);
    }

    public static void cleanAccessToken() {
        remove("accessToken");
    }

    /**
     * 0 主账号，1 子账号。
     */
    public static int getAccessType() {
        return getInt("accessType", 0);
    }

    public static void setAccessType(int accessType) {
        putInt("accessType", accessType);
    }

    /**
     * 退出登录：清除登录凭证，下次登录重新下载数据，并回到登录页。
     */
    public static void loginOut() {
        cleanAccessToken();
        setDataDownLoad(false);
        Context context = context();
        Intent intent = new Intent(context, AppLoginActivity.class);
        // NEW_TASK lets a non-activity context start an activity. CLEAR_TASK drops every screen of
        // the old task, so Back cannot return into the signed-out session.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * 上次的登录方式：0 手机，1 邮箱，2 QQ，3 微信。
     */
    public static int getLoginType() {
        return getInt("loginType", 0);
    }

    public static void setLoginType(int loginType) {
        putInt("loginType", loginType);
    }

    public static String getUserName() {
        return getString("userName", "");
    }

    public static void setUserName(String userName) {
        putString("userName", userName);
    }

    public static boolean DataIsDownLoad() {
        // Defaults to false, so a fresh install, or a logout, counts as not downloaded.
        return getBoolean("dataDownLoad", false);
    }

    public static void setDataDownLoad(boolean downLoad) {
        putBoolean("dataDownLoad", downLoad);
    }

    public static int getDbVersion() {
        // The local and online database versions are kept under separate keys, and both are 0 by
        // default.
        return getInt("dbVersion", 0);
    }

    public static void setDbVersion(int version) {
        putInt("dbVersion", version);
    }

    public static int getOnlineDbVersion() {
        return getInt("onlineDbVersion", 0);
    }

    public static void setOnlineDbVersion(int version) {
        putInt("onlineDbVersion", version);
    }

    /**
     * 手势密码，空表示未设置。
     */
    public static String getLocalPwd() {
        return getString("localPwd", "");
    }

    public static void setLocalPwd(String pwd) {
        putString("localPwd", pwd);
    }

    public static void cleanLocalPwd() {
        remove("localPwd");
    }

    public static boolean getIsOpenLock() {
        // The lock flag is stored apart from the password, so each must be cleared on its own.
        return getBoolean("isOpenLock", false);
    }

    public static void setIsOpenLock(boolean isOpenLock) {
        putBoolean("isOpenLock", isOpenLock);
    }

    public static boolean getIsActivtiy() {
        return getBoolean("isActivity", false);
    }

    public static void setIsActivtiy(boolean isActivity) {
        putBoolean("isActivity", isActivity);
    }

    /**
     * 应用转入后台的时间（毫秒）。
     */
    public static long GetDestoryTime() {
        return getLong("destoryTime", 0);
    }

    public static void setDestoryTime(long time) {
        putLong("destoryTime", time);
    }

    public static String getAppInTime() {
        return getString("appInTime", "");
    }

    public static void setAppInTime() {
        // Stores the time text from CalendarUtils as it is at the moment of the call.
        putString("appInTime", CalendarUtils.getCurrentTime());
    }

    public static String getBillExpireOp() {
        return getString("billExpireOp", "");
    }

    public static void setBillExpireOp(String op) {
        putString("billExpireOp", op);
    }
    //endregion

    //region 服务器下发的设置

    private static List<String> getStringList(String key) {
        // Never returns null: an absent key, empty text or malformed JSON gives an empty list.
        // Each call parses the text again, so changing the returned list does not change what is
        // stored.
        List<String> list = null;
        String json = getString(key, "");
        if (!TextUtils.isEmpty(json)) {
            try {
                list = new Gson().fromJson(json, new TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list != null ? list : new ArrayList<>();
    }

    /**
     * 账单中隐藏单价、隐藏读数、不结清的费用名称（JSON 数组文本）。
     */
    public static List<String> getHidePrices() {
        return getStringList("hidePrices");
    }

    /**
     * The setters take raw JSON array text, which is stored as it is and parsed only on read, so
     * invalid text shows up later as an empty list.
     */
    public static void setHidePrices(String json) {
        putString("hidePrices", json);
    }

    public static List<String> getHideNum() {
        return getStringList("hideNum");
    }

    public static void setHideNum(String json) {
        putString("hideNum", json);
    }

    public static List<String> getNoClearMoney() {
        return getStringList("noClearMoney");
    }

    public static void setNoClearMoney(String json) {
        putString("noClearMoney", json);
    }

    public static long getLastLoadHideMeterTime() {
        return getLong("lastLoadHideMeterTime", 0);
    }

    public static void setLastLoadHideMeterTime(long time) {
        putLong("lastLoadHideMeterTime", time);
    }

    public static long getHideMeterDiffTime() {
        return getLong("hideMeterDiffTime", 0);
    }

    public static void setHideMeterDiffTime(long time) {
        putLong("hideMeterDiffTime", time);
    }

    public static String getNewVersionCode() {
        // Empty until a server version has been stored.
        return getString("newVersionCode", "");
    }

    public static void setNewVersionCode(String versionCode) {
        putString("newVersionCode", versionCode);
    }

    /**
     * 1 为强制更新。
     */
    public static int getNeedUpdate() {
        // Any value other than 1, the default 0 included, means the update is not forced.
        return getInt("needUpdate", 0);
    }

    public static void setNeedUpdate(int needUpdate) {
        putInt("needUpdate", needUpdate);
    }

    public static String getUpgradeDescription() {
        return getString("upgradeDescription", "");
    }

    public static void setUpgradeDescription(String description) {
        putString("upgradeDescription", description);
    }

    public static String getDownloadUrl() {
        return getString("downloadUrl", "");
    }

    public static void setDownloadUrl(String url) {
        putString("downloadUrl", url);
    }

    /**
     * 保存活动列表，按 ImageLocation 分位置存放；同一活动已下载的图片标记保留。
     */
    public static void saveActivity(List<OtherApi.ActivityDetailInfo> activitys) {
        // A null list does nothing, and null entries are skipped.
        if (activitys == null) {
            return;
        }
        Gson gson = new Gson();
        for (OtherApi.ActivityDetailInfo info : activitys) {
            if (info == null) {
                continue;
            }
            // Download flags are carried over only when the activity already stored at the same
            // location has the same Id. With a new Id, the incoming object's own flags are saved.
            OtherApi.ActivityDetailInfo old = getActivity(info.ImageLocation);
            if (old.Id != null && old.Id.equals(info.Id)) {
                info.download = old.download;
                info.download_back = old.download_back;
            }
            // There is one key per location, such as "activity1". A later entry with the same
            // location in the list replaces an earlier one.
            putString("activity" + info.ImageLocation, gson.toJson(info));
        }
    }

    /**
     * 取某个位置的活动，没有时返回一个空的活动（Id 为空）。
     */
    public static OtherApi.ActivityDetailInfo getActivity(int location) {
        OtherApi.ActivityDetailInfo info = null;
        String json = getString("activity" + location, "");
        if (!TextUtils.isEmpty(json)) {
            try {
                info = new Gson().fromJson(json, OtherApi.ActivityDetailInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Absent or unreadable JSON yields a new object, so callers test Id rather than null.
        return info != null ? info : new OtherApi.ActivityDetailInfo();
    }

    /**
     * 记录活动图片已下载：1、2 为对应位置活动的图片，3 为位置1活动的背景图。
     */
    public static void updateActivityDownload(int type) {
        // Type 3 maps to location 1 and sets download_back. Types 1 and 2 set download at their
        // own location, so type 2 marks the image of location 2. When no activity Id is stored at
        // that location, nothing is written.
        int location = type == 3 ? 1 : type;
        OtherApi.ActivityDetailInfo info = getActivity(location);
        if (TextUtils.isEmpty(info.Id)) {
            return;
        }
        if (type == 3) {
            info.download_back = true;
        } else {
            info.download = true;
        }
        putString("activity" + location, new Gson().toJson(info));
    }

    public static Set<String> getHaveShowActivity() {
        // The set is copied because Android forbids changing the set that SharedPreferences
        // returns. The copy can be edited and saved back, as saveHaveShowActivity does.
        return new HashSet<>(getSharedPreferences().getStringSet("haveShowActivity", new HashSet<>()));
    }

    public static void saveHaveShowActivity(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        Set<String> ids = getHaveShowActivity();
        ids.add(id);
        // A new set object is written each time. An empty id is ignored, and a repeated id leaves
        // the set unchanged.
        getSharedPreferences().edit().putStringSet("haveShowActivity", ids).commit();
    }

    /**
     * 该公告是否还没显示过。
     */
    public static boolean getNoticeNowId(String key) {
        // A key never marked reads as false, so an unseen notice returns true. setNoticeNowId
        // marks it as seen, and nothing here sets it back to false.
        return !getBoolean(key, false);
    }

    public static void setNoticeNowId(String key) {
        putBoolean(key, true);
    }

    public static boolean getNewMsg() {
        return getBoolean("newMsg", false);
    }

    public static void setNewMsg(boolean newMsg) {
        putBoolean("newMsg", newMsg);
    }

    public static int getLastFdhCount() {
        return getInt("lastFdhCount", 0);
    }

    public static void setLastFdhCount(int count) {
        putInt("lastFdhCount", count);
    }

    public static boolean getFdhNotice() {
        // Defaults to true, so notices stay on until they are turned off.
        return getBoolean("fdhNotice", true);
    }

    public static void setFdhNotice(boolean notice) {
        putBoolean("fdhNotice", notice);
    }

    /**
     * 上次新增租客时的提前收租天数、提前收费天数。
     */
    public static int getAdvanceDays() {
        // Both advance day counts read 0 until they are set.
        return getInt("advanceDays", 0);
    }

    public static void setAdvanceDays(int days) {
        putInt("advanceDays", days);
    }

    public static int getCostAdvanceDays() {
        return getInt("costAdvanceDays", 0);
    }

    public static void setCostAdvanceDays(int days) {
        putInt("costAdvanceDays", days);
    }

    /**
     * 以序列化文本保存的对象，如到期提醒设置、收货地址、抄表列表；没有时为 null。
     */
    public static Object getBeanInfo(String key) {
        try {
            // Keys get a "bean_" prefix to keep them apart from plain settings. Any failure while
            // rebuilding the object is logged and gives null.
            return BeanUtils.deSerialization(getString("bean_" + key, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 保存对象（须可序列化），传 null 时删除。
     */
    public static void setBeanInfo(String key, Object bean) {
        if (bean == null) {
            remove("bean_" + key);
            return;
        }
        // If serializing fails, nothing is written, so the bean already stored stays in place.
        try {
            putString("bean_" + key, BeanUtils.serialize(bean));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 账户剩余7天、1天的到期提醒是否还可以弹出。
     */
    public static boolean getExpireDialogByDay7() {
        // Both reminders may show until they are set to false.
        return getBoolean("expireDialogDay7", true);
    }

    public static void setExpireDialogDay7(boolean canShow) {
        putBoolean("expireDialogDay7", canShow);
    }

    public static boolean getExpireDialogByDay1() {
        return getBoolean("expireDialogDay1", true);
    }

    public static void setExpireDialogDay1(boolean canShow) {
        putBoolean("expireDialogDay1", canShow);
    }

    /**
     * 在线收租的手机验证时间是否早于24小时之前（从未验证也算），是则需要重新验证。
     */
    public static boolean olRentVerifyTimeLessThan24() {
        // True when the stored time is more than 24 hours old, or was never stored (0). For a time
        // stored at 10:00, a check at 10:01 the next day gives true, and one at 09:59 gives false.
        return getLong("olRentVerifyTime", 0) < System.currentTimeMillis() - DAY_MILLIS;
    }

    public static void setOlRentVerifyTime() {
        // Records the current wall-clock time, so changing the device clock shifts the 24-hour
        // check.
        putLong("olRentVerifyTime", System.currentTimeMillis());
    }

    public static void cleanOlRentVerifyTime() {
        // After clearing, the next check asks for verification again.
        remove("olRentVerifyTime");
    }
    //endregion

    //region 界面偏好

    /**
     * 是否已同意隐私政策和用户协议。
     */
    public static boolean getProtocol() {
        return getBoolean("protocol", false);
    }

    public static void setProtocol(boolean agree) {
        putBoolean("protocol", agree);
    }

    public static int getGuideVs() {
        return getInt("guideVs", 0);
    }

    public static void setGuideVs(int guideVs) {
        putInt("guideVs", guideVs);
    }

    public static int getNewGuide() {
        return getInt("newGuide", 0);
    }

    public static void setNewGuide(int newGuide) {
        putInt("newGuide", newGuide);
    }

    /**
     * 该引导节点是否已经显示过。
     */
    public static boolean getNodeArr(String node) {
        // Each guide node gets its own "node_" key. Once set, it stays true, since no method here
        // clears it.
        return getBoolean("node_" + node, false);
    }

    public static void setNodeArr(String node) {
        putBoolean("node_" + node, true);
    }

    public static void setOnlineGuide(boolean shown) {
        putBoolean("onlineGuide", shown);
    }

    /**
     * 是否已提示过开启通知权限。
     */
    public static boolean getNoticationOpen() {
        return getBoolean("noticationOpen", false);
    }

    public static void setNoticationOpen(boolean open) {
        putBoolean("noticationOpen", open);
    }

    public static boolean getEcContractClick() {
        return getBoolean("ecContractClick", false);
    }

    public static void setEcContractClick(boolean click) {
        putBoolean("ecContractClick", click);
    }

    public static boolean isShowBalance() {
        // Balance and smart-merchant display both default to shown.
        return getBoolean("showBalance", true);
    }

    public static void showBalance(boolean show) {
        putBoolean("showBalance", show);
    }

    public static boolean isShowSmartMerchant() {
        return getBoolean("showSmartMerchant", true);
    }

    public static void showSmartMerchant(boolean show) {
        putBoolean("showSmartMerchant", show);
    }

    public static boolean getWxSendType1() {
        return getBoolean("wxSendType1", false);
    }

    public static void setWxSendType1(boolean type) {
        putBoolean("wxSendType1", type);
    }

    public static boolean isWifiOp() {
        return getBoolean("wifiOp", false);
    }

    public static void setWifiOp(boolean wifiOp) {
        putBoolean("wifiOp", wifiOp);
    }

    /**
     * 是否把租客、业主号码同步到手机通讯录：1 是，0 否。
     */
    public static int getImportPhone() {
        // Stored as an int, with 0 by default, so syncing is off.
        return getInt("importPhone", 0);
    }

    public static void setImportPhone(int importPhone) {
        putInt("importPhone", importPhone);
    }

    /**
     * 删除租客、业主及账单时是否同时删除记账。
     */
    public static boolean getCheckDelABook() {
        return getBoolean("checkDelABook", false);
    }

    public static void checkDelAbook(boolean check) {
        putBoolean("checkDelABook", check);
    }

    /**
     * 账单以文字发送（否则以图片发送）。
     */
    public static boolean getBillTxtSend() {
        return getBoolean("billTxtSend", false);
    }

    public static void setBillITxtSend(boolean txtSend) {
        putBoolean("billTxtSend", txtSend);
    }

    public static boolean getBillIsFiristSend() {
        // First-send and vibrate default to true, unlike the text-send flag.
        return getBoolean("billIsFirstSend", true);
    }

    public static void setBillIsFiristSend(boolean first) {
        putBoolean("billIsFirstSend", first);
    }

    public static boolean getBillIsVibrate() {
        return getBoolean("billIsVibrate", true);
    }

    public static void setBillIsVibrate(boolean vibrate) {
        putBoolean("billIsVibrate", vibrate);
    }

    /**
     * 抄表读数是否取整。
     */
    public static boolean getReadingInteger() {
        return getBoolean("readingInteger", false);
    }

    public static void setReadingInteger(boolean integer) {
        putBoolean("readingInteger", integer);
    }

    /**
     * 账单取整方式，R.array.roundedSelects 的下标。
     */
    public static int getRoundedIndex() {
        return getInt("roundedIndex", 0);
    }

    public static void setRoundedIndex(int index) {
        putInt("roundedIndex", index);
    }

    /**
     * 批量打印每张账单的份数。
     */
    public static int getPrintNo() {
        // Defaults to one copy per bill.
        return getInt("printNo", 1);
    }

    public static void setPrintNo(int printNo) {
        putInt("printNo", printNo);
    }

    /**
     * 上次使用的收款/付款方式，type 为 "income"、"expend" 或 "temp"。
     */
    public static String getLastReceiptPathName(String type) {
        // Each type keeps its own key, such as "receiptPath_income". An unknown type just reads
        // "".
        return getString("receiptPath_" + type, "");
    }

    public static void setLastReceiptPathName(String name, String type) {
        putString("receiptPath_" + type, name);
    }

    public static ApkEvaluate getApkEvaluate() {
        ApkEvaluate apkEvaluate = null;
        String json = getString("apkEvaluate", "");
        if (!TextUtils.isEmpty(json)) {
            try {
                apkEvaluate = new Gson().fromJson(json, ApkEvaluate.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Absent or malformed JSON gives a new ApkEvaluate with false and zeros.
        return apkEvaluate != null ? apkEvaluate : new ApkEvaluate();
    }

    public static void setApkEvaluate(ApkEvaluate apkEvaluate) {
        // Gson writes null as the text "null", which reads back as a new ApkEvaluate.
        putString("apkEvaluate", new Gson().toJson(apkEvaluate));
    }
    //endregion

    //region 名称对照

    /**
     * 计费单位名称（R.array.fee_temp_unit），单位超出范围时为空串。
     */
    public static String getFeeTempUnit(int unit) {
        String[] units = getFeeTempUnits();
        // Resources are read on each call. A unit outside the array, negative units included,
        // gives "".
        return unit >= 0 && unit < units.length ? units[unit] : "";
    }

    public static String[] getFeeTempUnits() {
        return context().getResources().getStringArray(R.array.fee_temp_unit);
    }

    public static String[] getHouseTypeNames() {
        return houseTypeNames;
    }

    /**
     * 房产类型名称；类型不在范围内时取第一项。
     */
    public static String getHouseTypeNameFistItem(int houseType) {
        // houseType 3 gives index 2. A houseType of 0, or one above the array length, gives the
        // first name.
        return houseType >= 1 && houseType <= houseTypeNames.length ? houseTypeNames[houseType - 1] : houseTypeNames[0];
    }

    /**
     * 上楼方式名称（R.array.elevator），下标即房屋的 elevator。
     */
    public static String[] getElevatorTypeNames() {
        return context().getResources().getStringArray(R.array.elevator);
    }

    /**
     * 在线收租账单状态名称（R.array.snap_bill_stauts，状态从1开始，0及以下取第一项）。
     */
    public static String getSnapBillStatus(int status) {
        String[] names = context().getResources().getStringArray(R.array.snap_bill_stauts);
        // Status 1 gives index 0, and a status of 0 or less is clamped to that index. A status
        // past the end of the array gives "".
        int index = status - 1 < 0 ? 0 : status - 1;
        return index < names.length ? names[index] : "";
    }
    //endregion
}
