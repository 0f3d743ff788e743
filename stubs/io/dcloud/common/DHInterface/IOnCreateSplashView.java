// Stand-in for the DCloud web-app runtime (io.dcloud), which no registry serves: makes
// and closes the splash view shown while a web app starts.
package io.dcloud.common.DHInterface;

import android.content.Context;

public interface IOnCreateSplashView {
    Object onCreateSplash(Context context);

    void onCloseSplash();
}
