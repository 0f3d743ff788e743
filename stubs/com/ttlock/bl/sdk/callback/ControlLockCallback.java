// Stand-in for the TTLock Bluetooth lock SDK (com.ttlock.bl.sdk), which no registry serves:
// unlocking or locking.
package com.ttlock.bl.sdk.callback;

import com.ttlock.bl.sdk.entity.ControlLockResult;

public interface ControlLockCallback extends LockCallback {
    void onControlLockSuccess(ControlLockResult controlLockResult);
}
