/*
 * Drives the app's first screens under Robolectric against the in-process RentServer: the
 * agreement dialog of the welcome screen, registering and logging in through the real screens, and
 * the data download that ends on the main screen with its four tabs. Tests read results in three
 * places: the toast, the values stored in Config and the rows in RentServer.store(). The download
 * test starts from registerAndDownload in AppTestBase, so it runs with an account that is logged
 * in and downloaded. The last two tests call DataBaseHelper_OnlineBank.createBankDb directly on
 * prepared database folders, to check when the bank database is copied and when its version is
 * recorded.
 */
package brivario.project.rentalhouse.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import brivario.project.rentalhouse.app.AppTestBase;
import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.DownLoadDataActivity;
import brivario.project.rentalhouse.app.activity.MainActivity;
import brivario.project.rentalhouse.app.activity.RentalHouseApplication;
import brivario.project.rentalhouse.app.fragment.house.HouseMainFragment;
import brivario.project.rentalhouse.app.fragment.index.IndexMainFragment;
import brivario.project.rentalhouse.app.fragment.landlordCollection.LandlordCollectionFragment;
import brivario.project.rentalhouse.app.fragment.me.MeMainFragment;
import brivario.project.rentalhouse.app.activity.WelComeActivity;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.common.DataBaseHelper_OnlineBank;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.DataVersion;
import brivario.project.rentalhouse.app.login.AppLoginActivity;
import brivario.project.rentalhouse.app.login.AppRegisterActivity;
import brivario.project.rentalhouse.app.login.NewGuideActivity;
import brivario.project.rentalhouse.app.utils.StringUtils;
import server.RentServer;

/** The start jobs: protocol and routing, register, log in, data download. */
public class StartJobsTest extends AppTestBase {

    /**
     * The intent a home-screen launcher sends, so WelComeActivity is started as on a first start
     * from the launcher.
     */
    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** The first start asks for the agreement; agreeing stores it and goes on to the guide. */
    @Test
    public void firstStartAgreeingGoesToGuide() {
        WelComeActivity a = launch(WelComeActivity.class, launcher()).get();
        // The agreement is asked in a MaterialDialog, which ShadowDialog hands back as the latest
        // dialog shown.
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("欢迎使用房东利器", d.getTitleView().getText().toString());
        d.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(Config.getProtocol());
        assertNotNull(waitStarted(a, NewGuideActivity.class));
    }

    /** Refusing also continues, without storing the agreement. */
    @Test
    public void refusingTheAgreementStillStarts() {
        WelComeActivity a = launch(WelComeActivity.class, launcher()).get();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(Config.getProtocol());
        assertNotNull(waitStarted(a, NewGuideActivity.class));
    }

    /** Register on the register screen with the code the server issued. */
    @Test
    public void registerFromTheRegisterScreen() throws Exception {
        // newPhone gives a number for a new account; the server keys accounts on it with the "+86
        // " prefix, while the screen is typed the bare number.
        String phone = newPhone();
        AppRegisterActivity a = launch(AppRegisterActivity.class, new Intent()).get();
        ((EditText) a.findViewById(R.id.activity_register_user_edt)).setText(phone);
        a.findViewById(R.id.btn_get_verifyCode).performClick();
        // Waiting for the send toast makes sure the server has issued the code before
        // RentServer.lastCode reads it two lines below.
        waitFor("code sent", () -> "验证码发送成功!".equals(toast()));
        ((EditText) a.findViewById(R.id.activity_register_password_edt)).setText(PASSWORD);
        ((EditText) a.findViewById(R.id.activity_register_yanzhenma_edt)).setText(RentServer.lastCode("+86 " + phone));
        // The first tap leaves cb_agree unchecked, so it stops at the agreement toast; the second
        // tap, after checking it, is the one that registers.
        a.findViewById(R.id.actiivty_register_register_btn).performClick();
        assertEquals("请阅读并勾选协议!", toast());
        ((CheckBox) a.findViewById(R.id.cb_agree)).setChecked(true);
        a.findViewById(R.id.actiivty_register_register_btn).performClick();
        // Success shows in three places: the download screen started, a non-empty access token,
        // and exactly one server user row for the "+86 " login.
        waitStarted(a, DownLoadDataActivity.class);
        assertEquals("注册成功!", toast());
        assertFalse(StringUtils.isEmpty(Config.getAccessToken()));
        assertEquals(1, RentServer.store().query("select * from users where LoginName=?", "+86 " + phone).size());
    }

    /** Log in with phone and password; a wrong password gets the server's message. */
    @Test
    public void logInWithPassword() {
        String phone = newPhone();
        String login = "+86 " + phone;
        // The account is made through UserApi with the Md5 of PASSWORD, so only the login screen
        // is driven through the UI.
        UserApi.getYanzhenma(login, "1", "1");
        assertSuccess(UserApi.register(login, StringUtils.Md5(PASSWORD), RentServer.lastCode(login)).resultCode);

        AppLoginActivity a = launch(AppLoginActivity.class, new Intent()).get();
        ((EditText) a.findViewById(R.id.activity_login_user_edt)).setText(phone);
        ((EditText) a.findViewById(R.id.activity_login_password_edt)).setText("wrong1");
        ((CheckBox) a.findViewById(R.id.cb_agree)).setChecked(true);
        // The wrong password's message comes from the server, so the test waits for any non-empty
        // toast and then checks that no token was stored.
        a.findViewById(R.id.activity_login_center_btn).performClick();
        waitFor("refusal", () -> toast() != null && !toast().isEmpty());
        assertTrue(StringUtils.isEmpty(Config.getAccessToken()));

        ((EditText) a.findViewById(R.id.activity_login_password_edt)).setText(PASSWORD);
        a.findViewById(R.id.activity_login_center_btn).performClick();
        waitStarted(a, DownLoadDataActivity.class);
        assertEquals("登录成功！", toast());
        assertFalse(StringUtils.isEmpty(Config.getAccessToken()));
    }

    /** After login the download replaces the local database and opens the main screen. */
    @Test
    public void downloadFillsTheDatabaseAndOpensMain() throws Exception {
        // registerAndDownload from AppTestBase leaves a logged-in account whose data download has
        // run.
        registerAndDownload();
        assertTrue(Config.DataIsDownLoad());
        assertNotNull(UserDao.getUser());
        assertEquals(35L, DataBaseHelper.getDbUtils().selector(DataVersion.class).count());
        // The four tabs, as after an accepted agreement (SDKs initialised) and a granted location.
        Config.setProtocol(true);
        RentalHouseApplication.getInstance().sdkInit();
        shadowOf(RentalHouseApplication.getInstance()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = launch(MainActivity.class, new Intent()).get();
        // Each tab is clicked in turn, ending back on the index tab, and the looper is idled after
        // each click so that tab's fragment work runs before the next click.
        for (int id : new int[]{R.id.ll_barhouse, R.id.rl_barfind, R.id.rl_barme, R.id.rl_index}) {
            main.findViewById(id).performClick();
            idle();
        }
        for (Class<?> tab : new Class<?>[]{IndexMainFragment.class, HouseMainFragment.class, LandlordCollectionFragment.class, MeMainFragment.class}) {
            // A tab counts once an instance of its fragment class is added to the activity's
            // fragment manager; the class's simple name is the failure message.
            assertTrue(tab.getSimpleName(), main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> tab.isInstance(f) && f.isAdded()));
        }
    }

    /** A raised bank-data version replaces the bank database an earlier version left. */
    @Test
    public void raisedBankVersionReplacesTheOldBankData() {
        Application app = RuntimeEnvironment.getApplication();
        // An empty database file is made at the bank database's path, after creating its folder,
        // so a bank database with no tables is already on disk when createBankDb runs.
        File old = app.getDatabasePath(DataBaseHelper_OnlineBank.DB_NAME);
        old.getParentFile().mkdirs();
        SQLiteDatabase.openOrCreateDatabase(old, null).close();
        Config.setOnlineDbVersion(5);
        // Even with a file already there, getBankName returning a non-empty name shows that
        // createBankDb put the bank data in place.
        DataBaseHelper_OnlineBank.createBankDb(app);
        assertFalse(UserDao.getBankName().isEmpty());
    }

    /** A bank copy that fails (the databases folder is a file here) is not recorded, so the next start copies it. */
    @Test
    public void failedBankCopyIsTriedAgainAtTheNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = app.getDatabasePath(DataBaseHelper_OnlineBank.DB_NAME).getParentFile();
        // The databases folder is removed and a plain file is made under its name, so the copy
        // into that folder cannot succeed.
        dir.delete();
        assertTrue(dir.createNewFile());
        DataBaseHelper_OnlineBank.createBankDb(app);
        // The failed copy leaves the recorded version at 0, so the next start still sees the data
        // as missing.
        assertEquals(0, Config.getOnlineDbVersion());
        assertTrue(dir.delete());
        DataBaseHelper_OnlineBank.createBankDb(app);
        // Once the file is gone the folder can be made again, so the second call copies the data
        // and records a positive version.
        assertTrue(Config.getOnlineDbVersion() > 0);
        assertFalse(UserDao.getBankName().isEmpty());
    }
}
