// Stand-in for the TTLock Bluetooth lock SDK (com.ttlock.bl.sdk), which no registry serves:
// adding a passcode of the user's choice.
package com.ttlock.bl.sdk.callback;

public interface CreateCustomPasscodeCallback extends LockCallback {
    void onCreateCustomPasscodeSuccess(String passcode);
}
