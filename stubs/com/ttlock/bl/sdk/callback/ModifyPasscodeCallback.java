// Stand-in for the TTLock Bluetooth lock SDK (com.ttlock.bl.sdk), which no registry serves:
// changing a passcode.
package com.ttlock.bl.sdk.callback;

public interface ModifyPasscodeCallback extends LockCallback {
    void onModifyPasscodeSuccess();
}
