/*
 * Connects the SDK core's lifecycle to starting the app at /apps/LandlordCollection inside a given
 * ViewGroup. The app starts only once the core has finished initialising and a root view is set,
 * and whichever of onCoreInitEnd and setRootView comes last calls startWeb. startWeb stops any
 * earlier app before it starts a new one. Its webview callback inserts the main view hidden when
 * the webview is ready and shows it when the page finishes, and the status listener removes the
 * view when the app stops. stopWeb stops the app and clears the reference.
 */
package brivario.project.rentalhouse.app.fragment.landlordCollection;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.feature.internal.sdk.SDK;

/**
 * 监听基础库初始化完成
 */
public class WebappModeListener implements
        ICore.ICoreStatusListener, IOnCreateSplashView {
    View splashView = null;
    IApp app = null;
    ProgressDialog pd = null;
    ViewGroup rootView = null;
    /**
     * Set by onCoreInitEnd; together with a non-null rootView it decides whether startWeb may run.
     */
    private boolean inited = false;
    Activity activity = null;

    public WebappModeListener(Activity activity, ViewGroup rootView) {
        this.activity = activity;
        this.rootView = rootView;
    }

    @Override
    public boolean onCoreStop() {
        return true;
    }

    @Override
    public void onCoreReady(ICore core) {
        // Hands the core to the SDK and requests all features before initialisation ends and the
        // app is started.
        SDK.initSDK(core);
        SDK.requestAllFeature();
    }

    @Override
    public void onCoreInitEnd(ICore core) {
        inited = true;
        if (rootView != null) {
            startWeb(null, "/apps/LandlordCollection");
        }
    }

    /**
     * Works whichever comes first: if the core is already initialised the app starts here,
     * otherwise onCoreInitEnd starts it later.
     */
    public void setRootView(ViewGroup rootView) {
        this.rootView = rootView;
        if (inited) {
            startWeb(null, "/apps/LandlordCollection");
        }
    }

    @Override
    public Object onCreateSplash(Context context) {
        // Returning null means no custom splash view is supplied.
        return null;
    }

    @Override
    public void onCloseSplash() {
    }

    public void startWeb(ViewGroup container, String web) {
        // Only one app runs at a time; a second start replaces the earlier one instead of stacking
        // on top of it.
        if (app != null) {
            SDK.stopWebApp(app);
        }
        String param = "{url:'http://www.baidu.com'}";
        app = SDK.startWebApp(activity, web, param, new IWebviewStateListener() {

            @Override
            public Object onCallBack(int pType, Object pArgs) {
                switch (pType) {
                    // WebView 就绪
                    case -1:
                        // Case -1 is the webview-ready callback; the app's main view is added at
                        // index 0, below the root's other children, and kept INVISIBLE until case
                        // 1.
                        IWebview webview = (IWebview) pArgs;
                        View mainView = webview.obtainApp().obtainWebAppRootView()
                                .obtainMainView();
                        //先在开始把mainView的可见性设置为INVISIBLE, 在初始化函数初始化，当初始化成功后，
                        //再在主线程将其设为VISIBLE， mainView才可以被点击
                        mainView.setVisibility(View.INVISIBLE);

                        rootView.addView(mainView, 0);
                        break;
                    // 加载进度
                    case 3:
                        if (pd != null) {
                            pd.setMessage(pArgs + "/100");
                        }
                        break;
                    // The page has finished loading, so the main view becomes visible and
                    // clickable; app is checked because stopWeb may already have cleared it.
                    case 1:
                        /*
                         * 页面加载完成
                         */
                        if (pd != null) {
                            pd.dismiss();
                            pd = null;
                        }
                        if (app != null) {
                            //初始化完成后再把mainView的Visible修改为VISIBLE.
                            app.obtainWebAppRootView().obtainMainView()
                                    .setVisibility(View.VISIBLE);
                        }
                        Log.i(">>>>", Integer.toString(rootView.getWidth()));
                        Log.i(">>>>", Integer.toString(rootView.getHeight()));
                        Log.i(">>>>", Integer.toString(rootView.getChildCount()));
                        break;
                }
                return null;
            }

        }, WebappModeListener.this);
        app.setIAppStatusListener(new IApp.IAppStatusListener() {

            @Override
            public boolean onStop() {
                // When the app stops, its main view is removed so the root does not keep stale
                // views.
                rootView.removeView(app.obtainWebAppRootView()
                        .obtainMainView());
                return false;
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onPause(IApp arg0, IApp arg1) {
            }

            @Override
            public String onStoped(boolean pIsReset, String pExtra) {
                return "";
            }
        });
    }

    /**
     * Clearing app lets later calls to startWeb or stopWeb skip stopping an app that has already
     * stopped.
     */
    public void stopWeb() {
        if (app != null) {
            SDK.stopWebApp(app);
            app = null;
        }
    }
}
