// Stand-in for the DCloud web-app runtime (io.dcloud), which no registry serves: the
// root view of a running web app.
package io.dcloud.common.DHInterface;

import android.view.View;

public interface IWebAppRootView {
    View obtainMainView();
}
