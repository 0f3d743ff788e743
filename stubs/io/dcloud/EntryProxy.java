// Stand-in for the DCloud web-app runtime (io.dcloud), which no registry serves: the entry
// of the runtime that hosts the FDH tab's web app. The runtime (its native core and app package)
// can't be had here, so its core never starts: the status listener never hears onCoreReady or
// onCoreInitEnd, no web app is started, and the tab runs into its own load-failure path. System
// events are not handled by it (false).
package io.dcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.feature.internal.sdk.SDK;

public class EntryProxy {
    private static EntryProxy instance;

    private EntryProxy() {
    }

    public static synchronized EntryProxy init(Activity activity, ICore.ICoreStatusListener listener) {
        if (instance == null) {
            instance = new EntryProxy();
        }
        return instance;
    }

    /** The proxy made by init, or null after destroy. */
    public static synchronized EntryProxy getInstnace() {
        return instance;
    }

    /** Would start the core; without the runtime it stays stopped. */
    public void onCreate(Activity activity, Bundle savedInstanceState, SDK.IntegratedMode mode,
                         IOnCreateSplashView splashView) {
    }

    public boolean onActivityExecute(Activity activity, ISysEventListener.SysEventType type, Object[] args) {
        return false;
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void destroy(Activity activity) {
        synchronized (EntryProxy.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
