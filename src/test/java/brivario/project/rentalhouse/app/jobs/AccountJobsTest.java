/*
 * Drives the app's start, session, login and account-security screens under Robolectric against
 * the shared replacement server, checking the screens, the app's local data and the server's rows.
 * Each test builds an account through the app's own UserApi (by phone, e-mail or QQ), then
 * launches every activity by hand with the intent the previous screen started, found by
 * waitStarted. It taps views and waits for toasts, dialogs or data through waitFor. Server rows
 * are read and changed directly through RentServer.store() SQL, and account() finds the logged-in
 * row by the token Config holds. The package-private static helpers at the top are open to the
 * other test classes of the package.
 */
package brivario.project.rentalhouse.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import brivario.project.rentalhouse.app.AppTestBase;
import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.DownLoadDataActivity;
import brivario.project.rentalhouse.app.activity.MainActivity;
import brivario.project.rentalhouse.app.activity.WebViewActivity;
import brivario.project.rentalhouse.app.activity.WelComeActivity;
import brivario.project.rentalhouse.app.activity.me.AboutFDActivity;
import brivario.project.rentalhouse.app.activity.me.AccountOffActivity;
import brivario.project.rentalhouse.app.activity.me.AccountSafeActivity;
import brivario.project.rentalhouse.app.activity.me.BindSelectActivity;
import brivario.project.rentalhouse.app.activity.me.GestureLockEditActivity;
import brivario.project.rentalhouse.app.activity.me.GestureLockVerifyActivity;
import brivario.project.rentalhouse.app.activity.me.IsSetPasswordActivity;
import brivario.project.rentalhouse.app.activity.me.NoSetPasswordActivity;
import brivario.project.rentalhouse.app.activity.me.PhoneBindActivity;
import brivario.project.rentalhouse.app.activity.me.SetActivity;
import brivario.project.rentalhouse.app.activity.quick.RemindDetailActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.SetApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.RemindDao;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.Remind;
import brivario.project.rentalhouse.app.entity.UserInfoEntity;
import brivario.project.rentalhouse.app.fragment.index.IndexMainFragment;
import brivario.project.rentalhouse.app.login.AppFastLoginActivity;
import brivario.project.rentalhouse.app.login.AppLoginActivity;
import brivario.project.rentalhouse.app.login.AppNumberForgetActivity;
import brivario.project.rentalhouse.app.login.AppPasswordReset;
import brivario.project.rentalhouse.app.login.NewGuideActivity;
import brivario.project.rentalhouse.app.service.RemindService;
import brivario.project.rentalhouse.app.utils.PictureUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import server.RentServer;

/** Start, session, login and account security jobs. */
public class AccountJobsTest extends AppTestBase {

    // ------------------------------------------------------------------ helpers (shared with AccountRulesTest)

    static Intent launcher() {
        // The intent a home-screen launcher sends. Tests use it for a first cold start, while
        // gestureLockAtStart starts WelComeActivity later with an empty Intent.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** A new account registered with an e-mail address (so without phone), its data downloaded. */
    static String registerEmailAndDownload() {
        // The address embeds a fresh newPhone number, so every call yields a login no earlier test
        // registered.
        String email = "u" + newPhone() + "@mail.example";
        assertSuccess(UserApi.getYanzhenma(email, "2", "1").resultCode);
        // The code is read back from the server under the same login string, so registration must
        // follow getYanzhenma for that exact string.
        AppApi.AppApiResponse r = UserApi.register(email, StringUtils.Md5(PASSWORD), RentServer.lastCode(email));
        assertSuccess(r.resultCode);
        // Stores the session from the register answer, so the download that follows runs as this
        // account.
        UserApi.parseLogin(r.content.toString());
        download();
        return email;
    }

    /** A new account made by a QQ login (no phone, no password), its data downloaded. */
    static String qqAccountAndDownload() {
        // A random UUID without its dashes gives 32 hex characters, so each call creates a new QQ
        // account rather than logging into an old one.
        String openId = UUID.randomUUID().toString().replace("-", "");
        AppApi.AppApiResponse r = UserApi.qqLogin(openId, "房东小王", "");
        assertSuccess(r.resultCode);
        UserApi.parseLogin(r.content.toString());
        download();
        return openId;
    }

    /** The server's row of the logged-in account. */
    static Map<String, Object> account() {
        // Because the join is on Config's current token, the row always follows whichever session
        // the app holds at the moment, not the account a test created first.
        return RentServer.store().one("select u.* from users u join tokens t on t.UserId=u.Id where t.Token=?",
                Config.getAccessToken());
    }

    static String started(Activity a) {
        // nextStarted takes the intent off Robolectric's queue, so each started intent is seen
        // once. Null covers both an empty queue and an intent without a component, which lets
        // assertNull(started(a)) mean that no screen was opened.
        Intent i = nextStarted(a);
        return i == null || i.getComponent() == null ? null : i.getComponent().getClassName();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The dialog on screen that shows the text, once it shows. */
    static Dialog waitDialog(String text) {
        // A one-element array carries the found dialog out of the lambda, which may only capture
        // effectively final locals.
        Dialog[] d = new Dialog[1];
        waitFor("dialog " + text, () -> {
            for (Dialog g : ShadowDialog.getShownDialogs()) {
                // isShowing skips dialogs that ShadowDialog still lists after dismissal, and
                // contains matches a whole visible text, not part of one.
                if (g.isShowing() && texts(g.getWindow().getDecorView()).contains(text)) {
                    d[0] = g;
                    return true;
                }
            }
            return false;
        });
        return d[0];
    }

    /** Draws a pattern ("1235": points 1..9 row by row) on the screen's gesture pad. */
    static void draw(Activity a, String code) {
        // Runs pending main-looper work first so that the pad has been laid out and has a width.
        idle();
        FrameLayout container = a.findViewById(R.id.fl_gesture_container);
        // The pad is the first child of the container's first child, so this depends on the view
        // tree the gesture screen builds.
        View pad = ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        // The pad is treated as a 3 by 3 grid of square cells, with the width setting the row
        // height too. For a width of 900, cell is 300, and point '5' gives p = 4 and x = y = 300 +
        // 150 = 450.
        float cell = pad.getWidth() / 3f;
        assertTrue("gesture pad laid out", cell > 0);
        // One timestamp serves as both down time and event time for every event of the stroke.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < code.length(); i++) {
            int p = code.charAt(i) - '1';
            // Only the first point presses down; the later points arrive as moves through the cell
            // centres, which is how a finger drags across the pattern.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            float x = cell * (p % 3) + cell / 2, y = cell * (p / 3) + cell / 2;
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
            // The stroke ends with an up at the last point, so a one-point code gives a down and
            // an up at the same place.
            if (i == code.length() - 1) pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        }
        idle();
    }

    /** AccountSafeActivity once it has the user info from the server (its rows act on it). */
    static AccountSafeActivity accountSafe() throws Exception {
        AccountSafeActivity s = launch(AccountSafeActivity.class, new Intent()).get();
        // userInfo is private, so it is read by reflection; a non-null mobile number is taken as
        // the sign that the server's user info has arrived.
        Field info = AccountSafeActivity.class.getDeclaredField("userInfo");
        info.setAccessible(true);
        waitFor("user info", () -> {
            try {
                return ((UserInfoEntity) info.get(s)).getMobileNumber() != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        return s;
    }

    // ------------------------------------------------------------------ start, session, background

    /** The first start shows the guide; its last page ends at the login; About shows it again. */
    @Test
    public void guideFromTheStartAndFromAbout() {
        // The protocol flag is set before the start, as in gestureLockAtStart, and this run goes
        // on to the guide that the test waits for.
        Config.setProtocol(true);
        WelComeActivity w = launch(WelComeActivity.class, launcher()).get();
        // Launching with the intent WelComeActivity started keeps any extras it put in.
        NewGuideActivity g = launch(NewGuideActivity.class, waitStarted(w, NewGuideActivity.class)).get();
        View start = g.findViewById(R.id.tv_start);
        // The start button stays hidden until the last guide page.
        assertEquals(View.INVISIBLE, start.getVisibility());
        ViewPager pager = g.findViewById(R.id.vp_guide);
        // Jumps straight to the last page without animation; idle then runs the posted page-change
        // work that makes the button visible.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        idle();
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertEquals(AppLoginActivity.class.getName(), started(g));
        // Leaving the guide for the login also finishes the guide.
        assertTrue(g.isFinishing());

        AboutFDActivity about = launch(AboutFDActivity.class, new Intent()).get();
        about.findViewById(R.id.tv_item_Welcome).performClick();
        // The guide is reachable again from About, not only on the first start.
        Intent again = waitStarted(about, NewGuideActivity.class);
        NewGuideActivity g2 = launch(NewGuideActivity.class, again).get();
        g2.findViewById(R.id.tv_skip).performClick();
        // Skipping this guide opens no screen and only finishes it, unlike the first-start guide
        // that went on to the login.
        assertNull(started(g2));
        assertTrue(g2.isFinishing());
    }

    /** With a gesture password the start asks for it, and the right pattern opens the main screen. */
    @Test
    public void gestureLockAtStart() {
        Config.setProtocol(true);
        waitStarted(launch(WelComeActivity.class, launcher()).get(), NewGuideActivity.class);    // the first start
        registerAndDownload();
        // With points numbered row by row, 14789 runs down the left column (1, 4, 7) and then
        // along the bottom row (8, 9).
        Config.setLocalPwd("14789");
        WelComeActivity w = launch(WelComeActivity.class, new Intent()).get();     // a later cold start
        Intent lock = waitStarted(w, GestureLockVerifyActivity.class);
        // The lock screen is told its purpose by the type extra: 3 here at start, and 1 when
        // turning the lock off in setAndTurnOffGestureLock.
        assertEquals(3, lock.getIntExtra("type", -1));
        GestureLockVerifyActivity v = launch(GestureLockVerifyActivity.class, lock).get();
        draw(v, "14789");
        waitStarted(v, MainActivity.class);
        assertTrue(v.isFinishing());
        // After a good pattern at start, Config records the activity flag as set and the open-lock
        // flag as cleared.
        assertTrue(Config.getIsActivtiy());
        assertFalse(Config.getIsOpenLock());
    }

    /** A session the server no longer knows sends the user back to login, with the server's message. */
    @Test
    public void expiredSessionGoesBackToLogin() {
        registerAndDownload();
        // Removing the token row on the server makes it reject the app's session on the next
        // request, which SetActivity sends when it opens.
        RentServer.store().exec("delete from tokens where Token=?", Config.getAccessToken());
        SetActivity set = launch(SetActivity.class, new Intent()).get();
        Intent login = waitStarted(set, AppLoginActivity.class);
        // CLEAR_TASK is tested as a bit in the flags, so other flags may be set alongside it.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The local token is cleared to an empty string, not to null.
        assertEquals("", Config.getAccessToken());
        launch(AppLoginActivity.class, login);
        // The expiry message appears in a dialog on the login screen opened with that intent.
        assertNotNull(waitDialog("登录已过期，请重新登录"));
    }

    /** Pulling the index down brings what another device changed on the server: phone, collection account. */
    @Test
    public void pullToRefreshBringsChangesMadeElsewhere() throws Exception {
        String phone = registerAndDownload();
        String mine = Config.getAccessToken();
        // the same account on another device changes its phone number
        AppApi.AppApiResponse other = UserApi.userLogin("+86 " + phone, StringUtils.Md5(PASSWORD));
        UserApi.parseLogin(other.content.toString());
        String newPhone = newPhone();
        // The new number first gets a code, which changeMobile then uses through lastCode.
        assertSuccess(UserApi.getYanzhenma("+86 " + newPhone, "1", "5").resultCode);
        assertSuccess(SetApi.changeMobile(newPhone, RentServer.lastCode("+86 " + newPhone)).resultCode);
        // Changes the collection account from the other session: the switch value 1 and its
        // description are checked after the sync.
        assertSuccess(UserApi.updateBankInfo(1, "工行 6222").resultCode);
        Config.savedToken(mine);
        // The local user still has the old number here, so a matching number later can only come
        // from the refresh.
        assertEquals("+86 " + phone, UserDao.getUser().getPhoneNumber());

        MainActivity main = launch(MainActivity.class, new Intent()).get();
        Fragment index = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof IndexMainFragment).findFirst().get();
        SwipeRefreshLayout swipe = index.getView().findViewById(R.id.swipe_refresh);
        // SwipeRefreshLayout offers no public way to trigger its listener, so the private
        // mListener is read and called as a pull would. setRefreshing(true) shows the spinner
        // first, so the later wait proves the app turns it off.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The sync is waited for before the spinner, and both waits run the main looper while the
        // requests finish.
        waitFor("sync", () -> ("+86 " + newPhone).equals(UserDao.getUser().getPhoneNumber()));
        waitFor("spinner stops", () -> !swipe.isRefreshing());
        assertEquals("工行 6222", UserDao.getUser().getAccountDescription());
        assertEquals(1, UserDao.getUser().getSwitchOn());
    }

    /** At start an account without phone is asked to bind one. */
    @Test
    public void startAsksAnAccountWithoutPhoneToBindOne() {
        // An account registered by e-mail has no phone, which makes the main screen ask for one.
        registerEmailAndDownload();
        MainActivity main = launch(MainActivity.class, new Intent()).get();
        MaterialDialog d = (MaterialDialog) waitDialog("为防止帐号丢失，请绑定手机号");
        // Confirming the dialog opens PhoneBindActivity.
        d.getActionButton(DialogAction.POSITIVE).performClick();
        waitStarted(main, PhoneBindActivity.class);
    }

    /** A newer release on the server is offered at start, downloaded and handed to the installer. */
    @Test
    public void newReleaseIsDownloadedAndInstalled() throws Exception {
        registerAndDownload();
        File apk = File.createTempFile("release", ".apk");
        Files.write(apk.toPath(), "APK-10.4.0".getBytes("UTF-8"));
        RentServer.store().exec("insert into sys_version(VersionCode, NeedUpdate, Description, ApkPath) values (?,?,?,?)",
                "10.4.0", 0, "修复已知问题;新增手势密码", apk.getPath());
        // The finally block deletes the row so that later tests, which share the server, are not
        // offered this release.
        try {
            // The storage permission and the right to request installs are granted first, so the
            // app downloads and hands over to the installer without asking.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
            MainActivity main = launch(MainActivity.class, new Intent()).get();
            PopupWindow[] pop = new PopupWindow[1];
            waitFor("upgrade popup", () -> {
                // Only the latest popup is looked at, and the tv_upgrade button tells the upgrade
                // popup apart from any other.
                pop[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return pop[0] != null && pop[0].isShowing() && pop[0].getContentView().findViewById(R.id.tv_upgrade) != null;
            });
            assertTrue(texts(pop[0].getContentView()).contains("修复已知问题;\n新增手势密码;\n"));
            pop[0].getContentView().findViewById(R.id.tv_upgrade).performClick();
            Intent[] install = new Intent[1];
            waitFor("installer", () -> {
                // Drains every started intent and keeps the last ACTION_VIEW one, skipping any
                // other intent the main screen started.
                for (Intent i; (i = nextStarted(main)) != null; ) {
                    if (Intent.ACTION_VIEW.equals(i.getAction())) install[0] = i;
                }
                return install[0] != null;
            });
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            // The app saves the package as rentalhouse.apk in PictureUtils' temporary directory.
            File got = new File(PictureUtils.getTempDirectoryPath(main), "rentalhouse.apk");
            assertEquals("APK-10.4.0", new String(Files.readAllBytes(got.toPath()), "UTF-8"));
        } finally {
            RentServer.store().exec("delete from sys_version where ApkPath=?", apk.getPath());
        }
    }

    /** A memo due this minute is posted as a notification by the reminder service the main screen starts. */
    @Test
    public void dueMemoIsNotified() throws Exception {
        registerAndDownload();
        // Milliseconds into the current minute. Past 40 s, the sleep moves just past the next
        // minute, so 45000 sleeps 16000 and lands 1 s in, leaving room for the memo and the
        // service check within one minute.
        long second = System.currentTimeMillis() % 60000;
        if (second > 40000) Thread.sleep(61000 - second);          // stay inside one minute
        // The memo time uses this format in the JVM's default time zone.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        Remind memo = new Remind();
        memo.setId(UUID.randomUUID().toString());
        memo.setTitle("交物业费");
        memo.setContent("带上收据");
        memo.setRemindTime(now);
        memo.setCreateTime(now);
        // The memo goes straight into the app's local database, not through the server.
        assertTrue(RemindDao.save(memo));
        MainActivity main = launch(MainActivity.class, new Intent()).get();
        // Robolectric records a started service without running it, so the test builds
        // RemindService from that intent and starts it itself.
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(RemindService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(RemindService.class, service).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification[] n = new Notification[1];
        waitFor("notification", () -> {
            for (Notification x : shadowOf(nm).getAllNotifications()) {
                // The notification is found by its title; its text is the memo's title and content
                // joined by a space.
                if ("房东利器提醒".equals(x.extras.getString(Notification.EXTRA_TITLE))) n[0] = x;
            }
            return n[0] != null;
        });
        assertEquals("交物业费 带上收据", n[0].extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens RemindDetailActivity with the memo's id in the remindId
        // extra.
        Intent open = shadowOf(n[0].contentIntent).getSavedIntent();
        assertEquals(RemindDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(memo.getId(), open.getStringExtra("remindId"));
    }

    /** The eye on the index hides the amounts and counts, and the choice is kept. */
    @Test
    public void hideAndShowAmountsOnIndex() {
        registerAndDownload();
        MainActivity main = launch(MainActivity.class, new Intent()).get();
        View index = main.findViewById(R.id.fl_container_index);
        TextView tenants = index.findViewById(R.id.tv_index_tenants_hint);
        // A new account has zero tenants, so the count shows that text once the index has loaded.
        waitFor("counts", () -> "0 人".equals(tenants.getText().toString()));
        index.findViewById(R.id.btn_head_right).performClick();
        // The eye replaces the count with asterisks and stores the choice as false in Config.
        assertEquals("***", tenants.getText().toString());
        assertFalse(Config.isShowBalance());

        // A new main screen starts hidden because it reads the stored choice; a second tap shows
        // the count again and stores true.
        MainActivity again = launch(MainActivity.class, new Intent()).get();
        View index2 = again.findViewById(R.id.fl_container_index);
        TextView tenants2 = index2.findViewById(R.id.tv_index_tenants_hint);
        waitFor("hidden counts", () -> "***".equals(tenants2.getText().toString()));
        index2.findViewById(R.id.btn_head_right).performClick();
        assertEquals("0 人", tenants2.getText().toString());
        assertTrue(Config.isShowBalance());
    }

    // ------------------------------------------------------------------ login, password, account security

    /** An account registered through the app's UserApi, not logged in. */
    static String registered() {
        // Unlike registerAndDownload, this never calls parseLogin, so the app holds no session and
        // tests log in through the screens.
        String phone = newPhone();
        String login = "+86 " + phone;
        assertSuccess(UserApi.getYanzhenma(login, "1", "1").resultCode);
        assertSuccess(UserApi.register(login, StringUtils.Md5(PASSWORD), RentServer.lastCode(login)).resultCode);
        return phone;
    }

    static AppLoginActivity loginScreen() {
        AppLoginActivity a = launch(AppLoginActivity.class, new Intent()).get();
        ((CompoundButton) a.findViewById(R.id.cb_agree)).setChecked(true);
        return a;
    }

    /** Log in with an SMS code. */
    @Test
    public void fastLoginWithSmsCode() {
        String phone = registered();
        AppLoginActivity login = loginScreen();
        login.findViewById(R.id.activity_login_fastlogin_layout).performClick();
        AppFastLoginActivity a = launch(AppFastLoginActivity.class, waitStarted(login, AppFastLoginActivity.class)).get();
        type(a, R.id.activity_fastlogin_user_edt, phone);
        a.findViewById(R.id.btn_get_verifyCode).performClick();
        waitFor("code sent", () -> "验证码发送成功！".equals(toast()));
        // The code typed is the one the server just generated for this phone with the country
        // prefix.
        type(a, R.id.activity_faselogin_password_edt, RentServer.lastCode("+86 " + phone));
        a.findViewById(R.id.activity_fastlogin_center_layout).performClick();
        waitStarted(a, DownLoadDataActivity.class);
        assertEquals("快捷登录成功!", toast());
        // account() looks up the token the fast login stored, so this proves the session belongs
        // to this phone.
        assertEquals("+86 " + phone, account().get("LoginName"));
    }

    /** QQ sign-in goes as far as the QQ stand-in, which has no QQ: the wait closes, nobody is logged in. */
    @Test
    public void qqLoginStopsAtTheQQStandIn() {
        AppLoginActivity a = loginScreen();
        a.findViewById(R.id.activity_login_qq_layout).performClick();
        Dialog wait = waitDialog("QQ登录!");
        // Advances the looper by 3 s so that the delayed close of the waiting dialog runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(wait.isShowing());
        assertNull(started(a));
        // No session is stored when the sign-in does not complete.
        assertEquals("", Config.getAccessToken());
    }

    /** WeChat sign-in goes as far as the WeChat stand-in; a code can't be exchanged here, so it fails. */
    @Test
    public void weChatLoginStopsAtTheWeChatStandIn() {
        AppLoginActivity a = loginScreen();
        a.findViewById(R.id.activity_login_wechat_layout).performClick();
        Dialog wait = waitDialog("微信登录!");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(wait.isShowing());
        // what WXEntryActivity sends when the WeChat app answers with a code
        LocalBroadcastManager.getInstance(a).sendBroadcast(
                new Intent("brivario.project.rentalhouse.app.common.Constants.GetWxCode").putExtra("code", "wx-code"));
        // The app's answer to a code the server cannot exchange is a toast, with no screen opened
        // and no token stored.
        waitFor("refusal", () -> "登录失败".equals(toast()));
        assertNull(started(a));
        assertEquals("", Config.getAccessToken());
    }

    /** Reset a forgotten password with an SMS code, then log in with the new one. */
    @Test
    public void resetForgottenPassword() {
        String phone = registered();
        AppLoginActivity login = loginScreen();
        login.findViewById(R.id.activity_login_numberforget_tv).performClick();
        AppNumberForgetActivity f = launch(AppNumberForgetActivity.class, waitStarted(login, AppNumberForgetActivity.class)).get();
        type(f, R.id.activity_nemberforget_user_edt, phone);
        f.findViewById(R.id.btn_get_verifyCode).performClick();
        waitFor("code sent", () -> "验证码发送成功！".equals(toast()));
        type(f, R.id.activity_nemberforget_password_edt, RentServer.lastCode("+86 " + phone));
        f.findViewById(R.id.tv_find_pwd).performClick();
        AppPasswordReset r = launch(AppPasswordReset.class, waitStarted(f, AppPasswordReset.class)).get();
        type(r, R.id.activity_passwordreset_newfirst_edt, "newpw1");
        type(r, R.id.activity_passwordreset_newagin_edt, "newpw1");
        // Submits the new password, after which the app returns to the login screen.
        r.findViewById(R.id.activity_passwordreset_looknumber_rlayout).performClick();
        waitStarted(r, AppLoginActivity.class);
        assertEquals("密码修改成功!", toast());
        // A wrong password gives FAILURE, whereas an unknown login gives NOT_FOUND (see
        // changeBoundPhone).
        assertEquals("FAILURE", UserApi.userLogin("+86 " + phone, StringUtils.Md5(PASSWORD)).resultCode);
        assertSuccess(UserApi.userLogin("+86 " + phone, StringUtils.Md5("newpw1")).resultCode);
    }

    /** The login screen opens the user agreement and the privacy policy. */
    @Test
    public void readAgreementAndPolicy() {
        AppLoginActivity a = loginScreen();
        a.findViewById(R.id.tv_clause).performClick();
        WebViewActivity w = launch(WebViewActivity.class, waitStarted(a, WebViewActivity.class)).get();
        assertEquals("使用协议", text(w, R.id.tv_head_middle));
        // The Robolectric WebView shadow records the URL the screen loaded, which must be the
        // agreement address from AppApi.
        assertEquals(AppApi.URL_USER_REGISTER_AGREEMENT, shadowOf((android.webkit.WebView) w.findViewById(R.id.webview)).getLastLoadedUrl());
        a.findViewById(R.id.tv_user_policy).performClick();
        WebViewActivity p = launch(WebViewActivity.class, waitStarted(a, WebViewActivity.class)).get();
        assertEquals("隐私政策", text(p, R.id.tv_head_middle));
    }

    /** Log out from the settings. */
    @Test
    public void logOutFromSettings() {
        registerAndDownload();
        SetActivity s = launch(SetActivity.class, new Intent()).get();
        s.findViewById(R.id.tv_login_out).performClick();
        Intent login = waitStarted(s, AppLoginActivity.class);
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", Config.getAccessToken());
    }

    /** After a logout another account logs in, in the same run; its data is downloaded over the open database. */
    @Test
    public void logInAgainAfterLogout() {
        // The other account is only registered, and a different one is logged in, so after the
        // logout the second login reuses the database the first download opened.
        String other = registered();
        registerAndDownload();
        SetActivity s = launch(SetActivity.class, new Intent()).get();
        s.findViewById(R.id.tv_login_out).performClick();
        AppLoginActivity login = launch(AppLoginActivity.class, waitStarted(s, AppLoginActivity.class)).get();
        ((CompoundButton) login.findViewById(R.id.cb_agree)).setChecked(true);
        // The login field takes the bare number, with no "+86 " prefix.
        type(login, R.id.activity_login_user_edt, other);
        type(login, R.id.activity_login_password_edt, PASSWORD);
        login.findViewById(R.id.activity_login_center_btn).performClick();
        DownLoadDataActivity d = launch(DownLoadDataActivity.class, waitStarted(login, DownLoadDataActivity.class)).get();
        waitStarted(d, MainActivity.class);
        MainActivity main = launch(MainActivity.class, new Intent()).get();
        // For a phone account, the nickname on the me tab is the phone number; the tab lookup uses
        // GoldJobsTest's helpers.
        assertEquals(other, GoldJobsTest.text(GoldJobsTest.meTab(main), R.id.tv_nickname));
    }

    /** Gets a code on PhoneBindActivity and binds (or changes to) the phone. */
    static void bindOnScreen(PhoneBindActivity p, String phone) {
        // The number is typed bare, while the code is looked up under the "+86 " form the app
        // sends.
        type(p, R.id.et_phone, phone);
        p.findViewById(R.id.btn_get_verifyCode).performClick();
        waitFor("code sent", () -> "验证码发送成功！".equals(toast()));
        type(p, R.id.et_code, RentServer.lastCode("+86 " + phone));
        p.findViewById(R.id.tv_bind_phone).performClick();
        // Binding ends by finishing the screen, so the wait ends on isFinishing rather than on a
        // toast.
        waitFor("bound", p::isFinishing);
    }

    /** An account made by QQ binds a phone, is sent on to set its first password, then logs in with both. */
    @Test
    public void setFirstPasswordAfterBindingPhone() throws Exception {
        // A QQ account has no password, so after binding a phone it is sent on to set one.
        qqAccountAndDownload();
        AccountSafeActivity s = accountSafe();
        s.findViewById(R.id.acountsafeactivity_bind_layout).performClick();
        PhoneBindActivity p = launch(PhoneBindActivity.class, waitStarted(s, PhoneBindActivity.class)).get();
        String phone = newPhone();
        bindOnScreen(p, phone);
        assertEquals("绑定成功!", toast());
        NoSetPasswordActivity n = launch(NoSetPasswordActivity.class, waitStarted(p, NoSetPasswordActivity.class)).get();
        // Runs pending work so the screen is ready before typing.
        idle();
        type(n, R.id.nspactivity_password_edt, "abc1234");
        n.findViewById(R.id.nspactivity_password_layout).performClick();
        waitFor("password set", n::isFinishing);
        assertEquals("密码设置成功!", toast());
        assertEquals(0, UserDao.getUser().getPasswordIsNil());
        // The server stores the MD5 of the password, which is what the app sends.
        assertEquals(StringUtils.Md5("abc1234"), account().get("Password"));
        assertSuccess(UserApi.userLogin("+86 " + phone, StringUtils.Md5("abc1234")).resultCode);
    }

    /** Change the login password. */
    @Test
    public void changePassword() throws Exception {
        registerAndDownload();
        AccountSafeActivity s = accountSafe();
        // The password row's label here marks an account that already has a password.
        assertEquals("修改", text(s, R.id.tv_setPwd));
        s.findViewById(R.id.acountsafeactivity_password_layout).performClick();
        IsSetPasswordActivity a = launch(IsSetPasswordActivity.class, waitStarted(s, IsSetPasswordActivity.class)).get();
        type(a, R.id.ispactivity_oldpassword_edt, PASSWORD);
        type(a, R.id.ispactivity_newpassword_edt, "xyz7890");
        a.findViewById(R.id.isp_update_layout).performClick();
        waitFor("changed", a::isFinishing);
        assertEquals("密码修改成功！", toast());
        assertEquals(StringUtils.Md5("xyz7890"), account().get("Password"));
    }

    /** An account without phone binds one; it shows in the account and on the server. */
    @Test
    public void bindPhone() throws Exception {
        String email = registerEmailAndDownload();
        AccountSafeActivity s = accountSafe();
        s.findViewById(R.id.acountsafeactivity_bind_layout).performClick();
        Intent bind = waitStarted(s, PhoneBindActivity.class);
        // An account without a phone opens the bind screen directly with type 1; one with a phone
        // goes through BindSelectActivity, as changeBoundPhone shows.
        assertEquals(1, bind.getIntExtra("type", 0));
        PhoneBindActivity p = launch(PhoneBindActivity.class, bind).get();
        assertEquals("绑定手机后可用手机号登录", text(p, R.id.tv_tip));
        String phone = newPhone();
        bindOnScreen(p, phone);
        assertEquals("绑定成功!", toast());
        // The account already has a password, so no set-password screen follows, unlike
        // setFirstPasswordAfterBindingPhone.
        assertNull(started(p));                       // it has a password: no set-password screen
        assertEquals(phone, shadowOf(p).getResultIntent().getStringExtra("mobileNumber"));
        assertEquals(phone, UserDao.getUser().getPhoneNumber());
        // Binding a phone leaves the login name as the e-mail address.
        assertEquals(email, account().get("LoginName"));
        AccountSafeActivity again = accountSafe();
        waitFor("phone shown", () -> ("+86 " + phone).equals(text(again, R.id.bsaactivity_bind_phone_tv)));
    }

    /** Change the bound phone; the new number logs in. */
    @Test
    public void changeBoundPhone() throws Exception {
        String old = registerAndDownload();
        AccountSafeActivity s = accountSafe();
        s.findViewById(R.id.acountsafeactivity_bind_layout).performClick();
        BindSelectActivity b = launch(BindSelectActivity.class, waitStarted(s, BindSelectActivity.class)).get();
        assertEquals("+86 " + old, text(b, R.id.bsaactivity_bind_phone_tv));
        b.findViewById(R.id.bsaactivity_changephone_layout).performClick();
        Intent change = waitStarted(b, PhoneBindActivity.class);
        PhoneBindActivity p = launch(PhoneBindActivity.class, change).get();
        assertTrue(text(p, R.id.tv_tip).contains(old));
        String phone = newPhone();
        bindOnScreen(p, phone);
        assertEquals("更换成功!", toast());
        // Robolectric does not pass results between activities on its own, so the result of p is
        // handed to b, whose label then shows the new number.
        shadowOf(b).receiveResult(change, Activity.RESULT_OK, shadowOf(p).getResultIntent());
        assertEquals(phone, text(b, R.id.bsaactivity_bind_phone_tv));
        assertEquals("+86 " + phone, account().get("LoginName"));
        assertSuccess(UserApi.userLogin("+86 " + phone, StringUtils.Md5(PASSWORD)).resultCode);
        // The old number is gone entirely, so the server answers NOT_FOUND rather than FAILURE.
        assertEquals("NOT_FOUND", UserApi.userLogin("+86 " + old, StringUtils.Md5(PASSWORD)).resultCode);
    }

    /**
     * Unbind QQ from the account (refused while QQ is its only login); binding goes as far as
     * the QQ stand-in, which has no QQ.
     */
    @Test
    public void unbindAndBindQQ() throws Exception {
        qqAccountAndDownload();
        AccountSafeActivity s = accountSafe();
        CompoundButton qq = s.findViewById(R.id.sc_bind_qq);
        assertEquals("房东小王", text(s, R.id.tv_name_qq));
        // While QQ is the only way to log in, confirming the unbind is refused and the switch
        // stays on.
        s.findViewById(R.id.ll_bind_qq).performClick();
        ((MaterialDialog) waitDialog("确认解绑")).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("refusal", () -> "请先绑定手机号，否则解绑后将无法登录".equals(toast()));
        assertTrue(qq.isChecked());

        String phone = "+86 " + newPhone();
        assertSuccess(UserApi.getYanzhenma(phone, "1", "4").resultCode);
        // substring(4) drops the four characters "+86 ", so "+86 13900012345" is sent as
        // "13900012345".
        assertSuccess(SetApi.bindMobile(phone.substring(4), RentServer.lastCode(phone)).resultCode);
        s.findViewById(R.id.ll_bind_qq).performClick();
        ((MaterialDialog) waitDialog("解绑后无法用QQ登录本帐号")).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("unbound", () -> "解绑成功".equals(toast()));
        assertFalse(qq.isChecked());
        // On the server, the unbind leaves the account's QQOpenId setting empty.
        assertEquals("", RentServer.store().setting(((Number) account().get("Id")).intValue(), "QQOpenId", ""));

        s.findViewById(R.id.ll_bind_qq).performClick();      // QQ login: the stand-in answers "unavailable"
        idle();
        assertFalse(qq.isChecked());
    }

    /** Set a gesture password (drawn twice), then turn it off with the right pattern. */
    @Test
    public void setAndTurnOffGestureLock() throws Exception {
        registerAndDownload();
        AccountSafeActivity s = accountSafe();
        CompoundButton lock = s.findViewById(R.id.sc_open_gesture_lock);
        assertFalse(lock.isChecked());
        s.findViewById(R.id.ll_open_gesture_lock).performClick();
        GestureLockEditActivity e = launch(GestureLockEditActivity.class, waitStarted(s, GestureLockEditActivity.class)).get();
        // 1235 is the top row (1, 2, 3) and then the centre (5). The first drawing asks for a
        // second one, and the second must match.
        draw(e, "1235");
        assertEquals("请再次绘制解锁图案", text(e, R.id.tv_tip));
        draw(e, "1235");
        assertEquals("手势密码设置成功", toast());
        assertTrue(e.isFinishing());
        // The pattern is kept locally in Config as its string of point numbers.
        assertEquals("1235", Config.getLocalPwd());
        assertTrue(lock.isChecked());

        s.findViewById(R.id.ll_open_gesture_lock).performClick();
        Intent off = waitStarted(s, GestureLockVerifyActivity.class);
        // Turning the lock off goes through the verify screen with type 1, rather than 3 as at
        // start.
        assertEquals(1, off.getIntExtra("type", -1));
        GestureLockVerifyActivity v = launch(GestureLockVerifyActivity.class, off).get();
        draw(v, "1235");
        assertTrue(v.isFinishing());
        assertEquals("", Config.getLocalPwd());
        assertFalse(lock.isChecked());
    }

    /** Close the account after the 10 s wait and typing DELETE; it can no longer log in. */
    @Test
    public void closeAccount() throws Exception {
        String phone = registerAndDownload();
        AccountSafeActivity s = accountSafe();
        s.findViewById(R.id.tv_off).performClick();
        AccountOffActivity a = launch(AccountOffActivity.class, waitStarted(s, AccountOffActivity.class)).get();
        TextView off = a.findViewById(R.id.tv_off);
        assertFalse(off.isEnabled());
        // Advances the looper 11 s, just past the 10 s countdown that keeps the button disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(off.isEnabled());
        off.performClick();
        // The latest dialog is the confirmation dialog with the text input that the button opened.
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Lower-case text is refused, so the check is case-sensitive.
        d.getInputEditText().setText("delete");
        d.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("帐号注销失败，DELETE输入错误", toast());
        d.getInputEditText().setText("DELETE");
        d.getActionButton(DialogAction.POSITIVE).performClick();
        waitStarted(a, AppLoginActivity.class);
        assertEquals("注销成功", toast());
        assertEquals("", Config.getAccessToken());
        // The server deletes the user row, so a later login with the same phone finds no account.
        assertEquals(0, RentServer.store().query("select * from users where LoginName=?", "+86 " + phone).size());
        assertEquals("NOT_FOUND", UserApi.userLogin("+86 " + phone, StringUtils.Md5(PASSWORD)).resultCode);
    }
}
