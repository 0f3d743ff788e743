// Stand-in for the DCloud web-app runtime (io.dcloud), which no registry serves: the
// system events (activity result, key up) the host activity hands to the runtime.
package io.dcloud.common.DHInterface;

public interface ISysEventListener {
    enum SysEventType {
        onActivityResult, onKeyUp
    }
}
