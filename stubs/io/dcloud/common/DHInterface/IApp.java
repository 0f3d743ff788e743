// Stand-in for the DCloud web-app runtime (io.dcloud), which no registry serves: a
// running web app, and the listener told when it starts, pauses and stops.
package io.dcloud.common.DHInterface;

public interface IApp {
    IWebAppRootView obtainWebAppRootView();

    void setIAppStatusListener(IAppStatusListener listener);

    interface IAppStatusListener {
        boolean onStop();

        void onStart();

        void onPause(IApp app, IApp next);

        String onStoped(boolean isReset, String extra);
    }
}
