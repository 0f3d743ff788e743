// Stand-in for the TTLock Bluetooth lock SDK (com.ttlock.bl.sdk), which no registry serves:
// deleting a passcode.
package com.ttlock.bl.sdk.callback;

public interface DeletePasscodeCallback extends LockCallback {
    void onDeletePasscodeSuccess();
}
