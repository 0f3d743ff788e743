/*
 * Robolectric tests for the account rules behind the account jobs: an expired session, the gesture
 * lock on return, the SMS-code countdown, the password rules and a house deleted on another
 * device. Each test prepares an account through AppTestBase or the helpers from AccountJobsTest,
 * launches real screens, and types or clicks into them. It then asserts on toasts, started
 * intents, dialogs and the static Config state. The in-process RentServer store is read and
 * changed directly, so the server's view can differ from the token Config still holds. Config is
 * shared across screens, so each test relies on its own order of launch, waiting and state
 * changes.
 */
package brivario.project.rentalhouse.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import static brivario.project.rentalhouse.app.jobs.AccountJobsTest.draw;
import static brivario.project.rentalhouse.app.jobs.AccountJobsTest.loginScreen;
import static brivario.project.rentalhouse.app.jobs.AccountJobsTest.registered;
import static brivario.project.rentalhouse.app.jobs.AccountJobsTest.started;
import static brivario.project.rentalhouse.app.jobs.AccountJobsTest.text;
import static brivario.project.rentalhouse.app.jobs.AccountJobsTest.type;
import static brivario.project.rentalhouse.app.jobs.AccountJobsTest.waitDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.AppTestBase;
import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.MainActivity;
import brivario.project.rentalhouse.app.activity.house.HouseAddActivity;
import brivario.project.rentalhouse.app.activity.me.GestureLockVerifyActivity;
import brivario.project.rentalhouse.app.activity.me.IsSetPasswordActivity;
import brivario.project.rentalhouse.app.activity.me.NoSetPasswordActivity;
import brivario.project.rentalhouse.app.activity.me.SetActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.HouseApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.login.AppFastLoginActivity;
import brivario.project.rentalhouse.app.login.AppLoginActivity;
import brivario.project.rentalhouse.app.login.AppPasswordReset;
import brivario.project.rentalhouse.app.utils.StringUtils;
import server.RentServer;

/**
 * The rules the account jobs rest on: session expiry, the gesture lock on return, the SMS-code
 * countdown, password rules and sync conflicts.
 */
public class AccountRulesTest extends AppTestBase {

    /**
     * The server's message for an expired login, which the login intent is expected to carry under
     * the "msg" extra.
     */
    private static final String EXPIRED = "登录已过期，请重新登录";

    /**
     * Deleting the token row on the server only: Config keeps the token, so the client still
     * believes it is logged in until a request comes back refused.
     */
    private static void expireSession() {
        RentServer.store().exec("delete from tokens where Token=?", Config.getAccessToken());
    }

    /** Every AppLoginActivity the screen starts while the condition is awaited. */
    private static List<Intent> logins(android.app.Activity a, int atLeast) {
        // Intents are gathered across polls because each nextStarted call consumes one; a list
        // built inside a single poll would lose those taken in earlier ones.
        List<Intent> got = new ArrayList<>();
        waitFor("login screen", () -> {
            // Drains nextStarted until it returns null, keeping only intents aimed at
            // AppLoginActivity and skipping any without a component.
            for (Intent i; (i = nextStarted(a)) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(AppLoginActivity.class.getName())) {
                    got.add(i);
                }
            }
            return got.size() >= atLeast;
        });
        return got;
    }

    // ------------------------------------------------------------------ session expiry

    /** Every request of the main screen that meets the expired session sends to login with the server's message. */
    @Test
    public void expiredSessionOnTheMainScreen() {
        registerAndDownload();
        expireSession();
        MainActivity main = launch(MainActivity.class, new Intent()).get();
        // the screen's login check, and a tab's own request (BaseFragment) when it is sent before
        // the first answer has cleared the token
        List<Intent> got = logins(main, 1);
        for (Intent i : got) {
            assertEquals(EXPIRED, i.getStringExtra("msg"));
            assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        }
        // Once the expiry answer arrives, the stored token is cleared to an empty string.
        assertEquals("", Config.getAccessToken());
    }

    /** A write that meets the expired session says so and goes to login; no token at all is not an expired session. */
    @Test
    public void expiredSessionWhileChangingPasswordAndNoSessionAtAll() {
        registerAndDownload();
        IsSetPasswordActivity a = launch(IsSetPasswordActivity.class, new Intent()).get();
        // Expiring only after the screen's login check has finished lets that check pass, so the
        // password-change request is the one that meets the dead token.
        waitFor("login check", Config::getIsActivtiy);
        expireSession();
        type(a, R.id.ispactivity_oldpassword_edt, PASSWORD);
        type(a, R.id.ispactivity_newpassword_edt, "other123");
        a.findViewById(R.id.isp_update_layout).performClick();
        // This write path shows its own timeout toast, then also starts the login screen.
        waitFor("toast", () -> "登录超时，请重新登录！".equals(toast()));
        logins(a, 1);

        // With no token at all, SetActivity's check must start nothing: an absent session is not
        // treated as an expired one.
        Config.cleanAccessToken();
        SetActivity s = launch(SetActivity.class, new Intent()).get();
        waitFor("login check", Config::getIsActivtiy);
        assertNull(started(s));
    }

    // ------------------------------------------------------------------ gesture lock on return

    /** The app goes to the background (screen off), stays away for a while, and comes back. */
    private static void awayAndBack(ActivityController<?> c, long awayMillis) {
        // Turning the screen off before pause and stop makes the stop count as the app going to
        // the background, which the later assertFalse checks through getIsActivtiy.
        PowerManager pm = (PowerManager) c.get().getSystemService(Context.POWER_SERVICE);
        shadowOf(pm).setIsScreenOn(false);
        c.pause().stop();
        shadowOf(pm).setIsScreenOn(true);
        assertFalse(Config.getIsActivtiy());
        // Moves the recorded leave time back by awayMillis, so a minute away is simulated without
        // waiting; with 61_000 the app sees 61 s elapsed on return.
        Config.setDestoryTime(Config.GetDestoryTime() - awayMillis);
        c.restart().start().resume();
        // The lock decision is made during the return's login check, so callers inspect started
        // intents only after this wait.
        waitFor("login check", Config::getIsActivtiy);
    }

    /** Under a minute away nothing asks; a minute asks; a wrong pattern keeps the lock, the right one lifts it. */
    @Test
    public void gestureLockAfterAMinuteAway() {
        registerAndDownload();
        ActivityController<SetActivity> c = launch(SetActivity.class, new Intent());
        waitFor("login check", Config::getIsActivtiy);
        // Setting a local gesture password directly is what turns the lock on.
        Config.setLocalPwd("1235");

        // 50 s is under the one-minute threshold, so no screen is started.
        awayAndBack(c, 50_000);
        assertNull(started(c.get()));

        // 61 s crosses the threshold, so the gesture lock is started with type 2, the
        // verify-on-return mode.
        awayAndBack(c, 61_000);
        Intent lock = nextStarted(c.get());
        assertEquals(GestureLockVerifyActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(2, lock.getIntExtra("type", -1));
        GestureLockVerifyActivity v = launch(GestureLockVerifyActivity.class, lock).get();
        // In this mode the header's left control is invisible, and the lock flag stays set until a
        // correct pattern is drawn.
        assertEquals(View.INVISIBLE, v.findViewById(R.id.ll_head_left).getVisibility());
        assertTrue(Config.getIsOpenLock());

        draw(v, "1478");
        assertEquals("密码错误，请重新绘制", text(v, R.id.tv_tip));
        assertFalse(v.isFinishing());
        assertTrue(Config.getIsOpenLock());
        // Advances the main looper 1.3 s so whatever the wrong draw scheduled runs before the next
        // attempt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        draw(v, "1235");
        assertTrue(v.isFinishing());
        assertFalse(Config.getIsOpenLock());
        // A correct pattern resets the leave time to about now, so the next minute away is counted
        // from here.
        assertTrue(System.currentTimeMillis() - Config.GetDestoryTime() < 5_000);
    }

    /** Turned off, a minute away asks nothing; "forgot" ends the session and the gesture password. */
    @Test
    public void gestureLockTurnedOffAndForgotten() {
        registerAndDownload();
        ActivityController<SetActivity> c = launch(SetActivity.class, new Intent());
        waitFor("login check", Config::getIsActivtiy);
        Config.setLocalPwd("1235");
        // Type 1 opens the lock screen in its turn-off mode; drawing the right pattern there
        // clears the local password.
        GestureLockVerifyActivity off = launch(GestureLockVerifyActivity.class,
                new Intent().putExtra("type", 1)).get();
        draw(off, "1235");
        assertEquals("", Config.getLocalPwd());
        // With the password cleared, even 120 s away starts nothing.
        awayAndBack(c, 120_000);
        assertNull(started(c.get()));

        Config.setLocalPwd("1235");
        awayAndBack(c, 61_000);
        // Re-enabled and 61 s away, the started intent is launched as the real lock screen.
        GestureLockVerifyActivity v = launch(GestureLockVerifyActivity.class, nextStarted(c.get())).get();
        v.findViewById(R.id.tv_forget).performClick();
        Dialog d = waitDialog("忘记手势密码？需要重新登录");
        // In this dialog the negativeButton view is the one that proceeds to login; it must clear
        // the token, the gesture password and the lock flag.
        d.findViewById(R.id.negativeButton).performClick();
        Intent login = nextStarted(v);
        assertEquals(AppLoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", Config.getAccessToken());
        assertEquals("", Config.getLocalPwd());
        assertFalse(Config.getIsOpenLock());
    }

    // ------------------------------------------------------------------ SMS-code countdown

    /** A sent code locks the button for 60 s, also on the screen opened again; a refused send starts nothing. */
    @Test
    public void smsCodeCountdown() {
        String phone = registered();
        AppFastLoginActivity a = launch(AppFastLoginActivity.class, new Intent()).get();
        TextView button = a.findViewById(R.id.btn_get_verifyCode);
        button.performClick();
        // Validation runs before any request: empty input first, then a malformed number
        // ("1390000" has seven digits).
        assertEquals("用户名不能为空!", toast());
        type(a, R.id.activity_fastlogin_user_edt, "1390000");
        button.performClick();
        assertEquals("请输入正确的手机号或者邮箱号!", toast());
        // An unregistered number is refused by the server, and the button keeps its idle label, so
        // no countdown starts.
        type(a, R.id.activity_fastlogin_user_edt, "13100000000");            // not registered: no code
        button.performClick();
        waitFor("refusal", () -> "连接服务器失败,请稍后尝试！".equals(toast()));
        assertEquals("获取验证码", button.getText().toString());

        type(a, R.id.activity_fastlogin_user_edt, phone);
        button.performClick();
        waitFor("code sent", () -> "验证码发送成功！".equals(toast()));
        // Right after sending, the remaining seconds are in the fifties, and the button is not
        // clickable.
        assertTrue(button.getText().toString(), button.getText().toString().startsWith("重新获取(5"));
        assertFalse(button.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        String left = button.getText().toString();
        // After 30 s the label shows 29 or 30, allowing for where the one-second ticks fall.
        assertTrue(left, left.matches("重新获取\\((2\\d|30)\\)"));

        // A fresh instance of the screen shows the same running countdown, so the countdown
        // outlives a single activity.
        AppFastLoginActivity again = launch(AppFastLoginActivity.class, new Intent()).get();
        TextView button2 = again.findViewById(R.id.btn_get_verifyCode);
        assertTrue(button2.getText().toString().startsWith("重新获取("));
        assertFalse(button2.isClickable());
        // 31 more seconds brings the total past 60, and both instances return to the idle label
        // and become clickable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        for (TextView b : new TextView[]{button, button2}) {
            assertEquals("获取验证码", b.getText().toString());
            assertTrue(b.isClickable());
        }
        // an old code stays good for the login after the countdown
        type(a, R.id.activity_faselogin_password_edt, RentServer.lastCode("+86 " + phone));
        a.findViewById(R.id.activity_fastlogin_center_layout).performClick();
        waitFor("logged in", () -> "快捷登录成功!".equals(toast()));
    }

    // ------------------------------------------------------------------ password rules

    /** 6 to 16 characters, entered twice alike, checked before anything is sent. */
    @Test
    public void passwordLengthAndRepeatRules() {
        String phone = registered();
        AppLoginActivity l = loginScreen();
        type(l, R.id.activity_login_user_edt, phone);
        // Five and seventeen characters fall on either side of the 6 to 16 range and are rejected
        // before sending.
        for (String pw : new String[]{"abc12", "abcdefghij1234567"}) {
            type(l, R.id.activity_login_password_edt, pw);
            l.findViewById(R.id.activity_login_center_btn).performClick();
            assertEquals("密码的长度必须是6到16之间!", toast());
        }
        type(l, R.id.activity_login_password_edt, "");
        l.findViewById(R.id.activity_login_center_btn).performClick();
        assertEquals("用户名和密码不能为空!", toast());
        // Sixteen characters pass the client check, so the request reaches the server, whose
        // refusal starts no screen.
        type(l, R.id.activity_login_password_edt, "abcdefghij123456");          // 16: sent, and refused by the server
        l.findViewById(R.id.activity_login_center_btn).performClick();
        waitFor("server refusal", () -> "用户名或密码错误".equals(toast()));
        assertNull(started(l));

        AppPasswordReset r = launch(AppPasswordReset.class, new Intent().putExtra("LoginName", phone)).get();
        type(r, R.id.activity_passwordreset_newfirst_edt, "abc123");
        type(r, R.id.activity_passwordreset_newagin_edt, "abc124");
        // Mismatch is checked before length here: "abc123" against "abc124" gives the mismatch
        // toast first.
        r.findViewById(R.id.activity_passwordreset_looknumber_rlayout).performClick();
        assertEquals("两次输入的密码不一致!", toast());
        type(r, R.id.activity_passwordreset_newfirst_edt, "abc12");
        r.findViewById(R.id.activity_passwordreset_looknumber_rlayout).performClick();
        assertEquals("密录的长度必须是6到16之间!", toast());
        // After the length error the repeat field is emptied.
        assertEquals("", text(r, R.id.activity_passwordreset_newagin_edt));

        IsSetPasswordActivity c = launch(IsSetPasswordActivity.class, new Intent()).get();
        c.findViewById(R.id.isp_update_layout).performClick();
        assertEquals("当前密码不能为空！", toast());
        type(c, R.id.ispactivity_oldpassword_edt, PASSWORD);
        c.findViewById(R.id.isp_update_layout).performClick();
        assertEquals("新密码不能为空！", toast());
        type(c, R.id.ispactivity_newpassword_edt, "abcdefghij1234567");
        c.findViewById(R.id.isp_update_layout).performClick();
        assertEquals("密码的长度必须是6到16之间！", toast());
        // Every attempt above was stopped on the client, so the stored hash is still the MD5 of
        // the original password.
        assertEquals(StringUtils.Md5(PASSWORD),
                RentServer.store().one("select Password from users where LoginName=?", "+86 " + phone).get("Password"));
    }

    /** The server refuses a wrong current password, and a first password for an account that already has one. */
    @Test
    public void wrongOldPasswordAndSecondFirstPasswordAreRefused() {
        registerAndDownload();
        IsSetPasswordActivity c = launch(IsSetPasswordActivity.class, new Intent()).get();
        type(c, R.id.ispactivity_oldpassword_edt, "wrong1");
        type(c, R.id.ispactivity_newpassword_edt, "other123");
        c.findViewById(R.id.isp_update_layout).performClick();
        waitFor("refusal", () -> "旧密码错误！".equals(toast()));
        // A server refusal keeps the screen open for another try.
        assertFalse(c.isFinishing());

        NoSetPasswordActivity n = launch(NoSetPasswordActivity.class, new Intent()).get();
        // Lets the screen finish loading before input.
        idle();
        type(n, R.id.nspactivity_password_edt, "abc12");
        n.findViewById(R.id.nspactivity_password_layout).performClick();
        assertEquals("密码的长度必须是6到16之间!", toast());
        type(n, R.id.nspactivity_password_edt, "other123");
        n.findViewById(R.id.nspactivity_password_layout).performClick();
        // An account that already has a password cannot set a first one; the server refuses it
        // even though the client check passes.
        waitFor("refusal", () -> "密码已设置，请使用修改密码".equals(toast()));
        assertFalse(n.isFinishing());
        // Logging in with the original password still succeeds, confirming neither refused request
        // changed it.
        assertSuccess(UserApi.userLogin(RentServer.store().one("select LoginName from users u join tokens t"
                + " on t.UserId=u.Id where t.Token=?", Config.getAccessToken()).get("LoginName").toString(),
                StringUtils.Md5(PASSWORD)).resultCode);
    }

    // ------------------------------------------------------------------ sync conflicts

    /**
     * Another device deleted the house this one edits: the server answers HOUSEDELETED, the app
     * says so, and its OK syncs the house away locally.
     */
    @Test
    public void editingAHouseDeletedElsewhereSyncsItAway() {
        String phone = registerAndDownload();
        House house = new House();
        house.setHouseName("阳光公寓");
        house.setHouseType(1);
        house.setPrefix("");
        house.setManageType(0);
        house.setTotalFloor(1);
        Room room = new Room();
        room.setRoomName("101");
        room.setFloor(1);
        room.setOrderNum(1);
        List<Room> rooms = new ArrayList<>();
        rooms.add(room);
        // The house is created on the server first; parseHoseAdd copies the server's answer into
        // the house and rooms before they are saved locally.
        AppApi.AppApiResponse added = HouseApi.addHouse(house, new ArrayList<>(), new ArrayList<>(), rooms, new ArrayList<>(), "");
        assertSuccess(added.resultCode);
        HouseApi.parseHoseAdd(added.content.toString(), house, rooms, new ArrayList<>());
        assertTrue(HouseDao.save(house, rooms, new ArrayList<>(), new ArrayList<>()));

        // A second login issues another token that plays the other device; the delete is sent with
        // it, then the first token is restored.
        String mine = Config.getAccessToken();
        UserApi.parseLogin(UserApi.userLogin("+86 " + phone, StringUtils.Md5(PASSWORD)).content.toString());
        assertSuccess(HouseApi.deleteHouse(house).resultCode);                 // on the other device
        Config.savedToken(mine);

        // The edit starts from the local copy, which still exists, so the save reaches the
        // server's deleted-house answer.
        HouseAddActivity edit = launch(HouseAddActivity.class, new Intent().putExtra("house", HouseDao.getById(house.getId()))).get();
        type(edit, R.id.et_house_name, "阳光公寓二期");
        edit.findViewById(R.id.btn_head_right).performClick();
        MaterialDialog d = (MaterialDialog) waitDialog("当前房产已被删除,将同步数据！");
        d.getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the dialog removes the house from the local database, checked until getById
        // returns null.
        waitFor("house synced away", () -> HouseDao.getById(house.getId()) == null);
    }
}
