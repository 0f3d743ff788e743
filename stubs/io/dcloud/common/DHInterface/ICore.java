// Stand-in for the DCloud web-app runtime (io.dcloud), which no registry serves: the
// runtime's core, and the listener told when it is ready, has finished starting or stops.
package io.dcloud.common.DHInterface;

public interface ICore {
    interface ICoreStatusListener {
        boolean onCoreStop();

        void onCoreReady(ICore core);

        void onCoreInitEnd(ICore core);
    }
}
