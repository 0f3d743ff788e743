// Stand-in for the TTLock Bluetooth lock SDK (com.ttlock.bl.sdk), which no registry serves:
// adding an IC card: the lock waits for the card, then reports its number.
package com.ttlock.bl.sdk.callback;

public interface AddICCardCallback extends LockCallback {
    void onEnterAddMode();

    void onAddICCardSuccess(long cardNum);
}
