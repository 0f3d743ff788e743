/*
 * Application entry that, in onCreate, sets up xUtils networking, installs a StrictMode VM policy,
 * sets runtime flags by reflection, and records the latest created or resumed activity in a static
 * field for getCurrentActivity. Logging, Bugly and AMap privacy setup sit in sdkInit, which
 * onCreate does not call, so they run only when sdkInit is invoked. MultiDex is installed in
 * attachBaseContext, which runs before onCreate.
 */
package brivario.project.rentalhouse.app.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;

import androidx.multidex.MultiDex;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.ServiceSettings;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.xutils.x;

import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.utils.LogUtils;

public class RentalHouseApplication extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null before the application has been created.
     */
    private static RentalHouseApplication instance;

    public static RentalHouseApplication getInstance() {
        return instance;
    }

    private static String TAG = "FLJ";
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        initXutils();

        StrictMode.VmPolicy.Builder builder =
                new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= 18) {
            builder.detectFileUriExposure();
        }
        closeAndroidPDialog();


        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mCurrentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                mCurrentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

    }


    /**
     * Static and set on both create and resume, so it holds whichever activity passed through
     * either callback last; null until the first activity is created.
     */
    private static Activity mCurrentActivity = null;

    public static Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /**
     * 各种 SDK 初始化
     */
    public void sdkInit() {
        LogUtils.init(Config.isPrintLog);
        initBuyly();
        initMap();
    }

    /**
     * xUtils初始化
     */
    private void initXutils() {
        x.Ext.init(this);
        x.Ext.setDebug(Config.isDebug);

        x.Ext.setDefaultHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // Delegates each check to the default verifier fetched at call time, so a later
                // change to HttpsURLConnection's default is picked up.
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        });
    }

    /**
     * buyly 进行升级
     */
    private void initBuyly() {
        // Hotfix options are set before Bugly.init so they are in place when it starts.
        Beta.enableHotfix = true;
        Beta.canAutoDownloadPatch = true;
        Beta.canAutoPatch = true;
        Bugly.init(this, "YOUR_BUGLY_APP_ID", Config.isDebug);
    }


    private void initMap() {
        // The AMap location and search SDKs require these privacy calls before any location
        // client or search is created.
        AMapLocationClient.updatePrivacyShow(this, true, true);
        AMapLocationClient.updatePrivacyAgree(this, true);
        ServiceSettings.updatePrivacyShow(this, true, true);
        ServiceSettings.updatePrivacyAgree(this, true);
    }


    @Override
    public void onTrimMemory(int level) {

        super.onTrimMemory(level);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Called right after super so classes in secondary dex files can load before onCreate
        // runs.
        MultiDex.install(base);
    }



    /**
     * Each reflective step has its own try, so a missing class, method or field only prints the
     * stack trace and the other block still runs; the second block sets mHiddenApiWarningShown to
     * true on the current ActivityThread object.
     */
    private void closeAndroidPDialog() {
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
