// Stand-in for the DCloud web-app runtime (io.dcloud), which no registry serves: a web
// view of a web app.
package io.dcloud.common.DHInterface;

public interface IWebview {
    IApp obtainApp();
}
