// Stand-in for the TTLock Bluetooth lock SDK (com.ttlock.bl.sdk), which no registry serves:
// why a lock operation failed. The lock (a Bluetooth device) can't be had here, so the only error
// is that the lock can't be reached.
package com.ttlock.bl.sdk.entity;

public enum LockError {
    LOCK_UNAVAILABLE("蓝牙门锁不可用", "：无法连接蓝牙门锁");

    private final String errorMsg;
    private final String description;

    LockError(String errorMsg, String description) {
        this.errorMsg = errorMsg;
        this.description = description;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getDescription() {
        return description;
    }
}
