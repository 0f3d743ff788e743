// Stand-in for the DCloud web-app runtime (io.dcloud), which no registry serves: told
// of a web view's state (ready, progress, loaded) with a type code and an argument.
package io.dcloud.common.DHInterface;

public interface IWebviewStateListener {
    Object onCallBack(int type, Object args);
}
