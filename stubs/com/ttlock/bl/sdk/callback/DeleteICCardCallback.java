// Stand-in for the TTLock Bluetooth lock SDK (com.ttlock.bl.sdk), which no registry serves:
// deleting an IC card from the lock.
package com.ttlock.bl.sdk.callback;

public interface DeleteICCardCallback extends LockCallback {
    void onDeleteICCardSuccess();
}
