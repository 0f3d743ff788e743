package brivario.project.rentalhouse.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import brivario.project.rentalhouse.app.activity.DownLoadDataActivity;
import brivario.project.rentalhouse.app.activity.MainActivity;
import brivario.project.rentalhouse.app.activity.me.shop.ElecContract.ECAuthStatusActivity;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.utils.StringUtils;
import server.RentServer;

/**
 * Runs the app under Robolectric against the replacement server, started once per JVM on
 * 127.0.0.1; Config.server points the app's base URLs at it. The app keeps state in statics
 * (its DbManagers, xUtils' application), which a new test's application must replace.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {

    protected static RentServer server;
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.currentTimeMillis() % 100000));
    protected static final String PASSWORD = "abc123";
    /** The JVM's handler of uncaught exceptions: the app's SDK init (Bugly, AMap) replaces it JVM-wide. */
    private static final Thread.UncaughtExceptionHandler JVM_HANDLER = Thread.getDefaultUncaughtExceptionHandler();

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            // one server per JVM: a test in another sandbox (another graphics mode) has its own copy
            // of this class and takes the server already running
            server = RentServer.last() != null ? RentServer.last() : RentServer.start(0);
            System.setProperty(Config.SERVER_PROPERTY, server.baseUrl());
        }
    }

    @Before
    public void resetAppStatics() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        setStatic(Class.forName("org.xutils.x$Ext"), "app", app);
        Field map = Class.forName("org.xutils.db.DbManagerImpl").getDeclaredField("DAO_MAP");
        map.setAccessible(true);
        ((Map<?, ?>) map.get(null)).clear();
        for (String c : new String[]{"DataBaseHelper", "DataBaseHelper_Find", "DataBaseHelper_OnlineBank"}) {
            setStatic(Class.forName("brivario.project.rentalhouse.app.common." + c), "db", null);
        }
        setStatic(DownLoadDataActivity.class, "sqlFilePath", app.getExternalFilesDir("/sql").getAbsolutePath());
        resetClickGuards();
        Config.init(); // as the welcome screen does on every start
        Config.verifyTime.clear();
        ECAuthStatusActivity.contractCount = 0;
        ECAuthStatusActivity.authCount = 0;
        setStatic(LocalBroadcastManager.class, "mInstance", null);
        for (String c : new String[]{"WeixinShareManager", "QQShareManager", "AlipayShareManager"}) {
            setStatic(Class.forName("brivario.project.rentalhouse.app.share." + c), "instance", null);
        }
        // Robolectric starts no content providers; the manifest's BasePopup initialiser is one.
        Robolectric.setupContentProvider(razerdp.basepopup.BasePopupInitializer.class);
    }

    /**
     * Lets the app's worker threads of this test end before the next test opens its own database
     * and resets the statics they write.
     */
    @After
    public void afterTest() {
        settleAppThreads();
        // an uncaught exception of a later test must not reach Bugly's handler, which ended the test JVM
        Thread.setDefaultUncaughtExceptionHandler(JVM_HANDLER);
    }

    protected static void settleAppThreads() {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && appThreadsRunning()) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static boolean appThreadsRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (t.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement e : t.getValue()) {
                if (e.getClassName().startsWith("brivario.project.rentalhouse.app.")) return true;
            }
        }
        return false;
    }

    /**
     * The app ignores a tap within a second of the last one, and xUtils an @Event click within
     * 300 ms (both by the wall clock): a test's next tap is a new one.
     */
    protected static void resetClickGuards() {
        AppUtils.lastClickTime = 0;
        try {
            setStatic(Class.forName("org.xutils.view.EventListenerManager$DynamicHandler"), "lastClickTime", 0L);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** A phone number no other test has used. */
    protected static String newPhone() {
        return "139" + String.format("%08d", PHONES.incrementAndGet());
    }

    /** Runs the main looper (and its clock) until the condition holds, while worker threads run. */
    protected static void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the given one started, or null. */
    protected static Intent nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Waits until the activity starts another one, and returns its intent. */
    protected static Intent waitStarted(Activity a, Class<?> target) {
        Intent[] got = new Intent[1];
        waitFor(target.getSimpleName(), () -> {
            Intent i;
            while ((i = nextStarted(a)) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(target.getName())) {
                    got[0] = i;
                    return true;
                }
            }
            return false;
        });
        return got[0];
    }

    /** The phone's contacts hold one number under raw contact {@code rawId}; the resolver returned records what the app deletes. */
    protected static ShadowContentResolver contactsWith(long rawId) {
        RoboCursor contact = new RoboCursor();
        contact.setColumnNames(List.of("raw_contact_id"));
        contact.setResults(new Object[][]{{rawId}});
        ShadowContentResolver contacts = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        contacts.setCursor(ContactsContract.Data.CONTENT_URI, contact);
        return contacts;
    }

    /** The user grants the permissions the activity asked for last. */
    protected static void grantAsked(Activity a) {
        ShadowActivity.PermissionsRequest ask = shadowOf(a).getLastRequestedPermission();
        shadowOf(a.getApplication()).grantPermissions(ask.requestedPermissions);
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[ask.requestedPermissions.length]);
    }

    protected static <T extends Activity> ActivityController<T> launch(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Every visible text under the view, in order. */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /**
     * A new account, registered and logged in through the app's own UserApi (the code read from
     * the server, which has no SMS), then the data download run by DownLoadDataActivity up to the
     * main screen. Returns the phone number.
     */
    protected String registerAndDownload() {
        String phone = newPhone();
        String login = "+86 " + phone;
        assertSuccess(UserApi.getYanzhenma(login, "1", "1").resultCode);
        brivario.project.rentalhouse.app.appapi.AppApi.AppApiResponse r =
                UserApi.register(login, StringUtils.Md5(PASSWORD), RentServer.lastCode(login));
        assertSuccess(r.resultCode);
        UserApi.parseLogin(r.content.toString());
        download();
        return phone;
    }

    /** Runs DownLoadDataActivity until it opens MainActivity. */
    protected static void download() {
        DownLoadDataActivity d = launch(DownLoadDataActivity.class, new Intent()).get();
        waitStarted(d, MainActivity.class);
    }

    protected static void assertSuccess(String resultCode) {
        if (!"SUCCESS".equals(resultCode)) throw new AssertionError("expected SUCCESS, got " + resultCode);
    }
}
