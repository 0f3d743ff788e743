// Stand-in for the DCloud web-app runtime (io.dcloud), which no registry serves: starts
// and stops web apps. As the runtime's core never starts here (see EntryProxy), there is no web
// app to start: startWebApp reports the runtime as unavailable.
package io.dcloud.feature.internal.sdk;

import android.app.Activity;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.IWebviewStateListener;

public final class SDK {
    public enum IntegratedMode {
        WEBAPP
    }

    private SDK() {
    }

    public static void initSDK(ICore core) {
    }

    public static void requestAllFeature() {
    }

    public static IApp startWebApp(Activity activity, String appBasePath, String args,
                                   IWebviewStateListener listener, IOnCreateSplashView splashView) {
        throw new IllegalStateException("DCloud web-app runtime is not available");
    }

    public static void stopWebApp(IApp app) {
    }
}
