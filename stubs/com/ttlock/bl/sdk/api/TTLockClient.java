// Stand-in for the TTLock Bluetooth lock SDK (com.ttlock.bl.sdk), which no registry serves:
// the client that talks to a lock over Bluetooth. No TTLock lock can be reached here: every lock
// operation answers onFail(LockError.LOCK_UNAVAILABLE) and changes nothing. The Bluetooth switch
// itself is the device's (BluetoothAdapter).
package com.ttlock.bl.sdk.api;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import com.ttlock.bl.sdk.callback.AddICCardCallback;
import com.ttlock.bl.sdk.callback.ControlLockCallback;
import com.ttlock.bl.sdk.callback.CreateCustomPasscodeCallback;
import com.ttlock.bl.sdk.callback.DeleteICCardCallback;
import com.ttlock.bl.sdk.callback.DeletePasscodeCallback;
import com.ttlock.bl.sdk.callback.GetOperationLogCallback;
import com.ttlock.bl.sdk.callback.LockCallback;
import com.ttlock.bl.sdk.callback.ModifyICCardPeriodCallback;
import com.ttlock.bl.sdk.callback.ModifyPasscodeCallback;
import com.ttlock.bl.sdk.callback.SetLockTimeCallback;
import com.ttlock.bl.sdk.entity.LockError;

public final class TTLockClient {
    public static final int REQUEST_ENABLE_BT = 1;
    private static final TTLockClient INSTANCE = new TTLockClient();

    private TTLockClient() {
    }

    public static TTLockClient getDefault() {
        return INSTANCE;
    }

    /** Whether the device's Bluetooth is on. */
    public boolean isBLEEnabled(Context context) {
        try {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
            return adapter != null && adapter.isEnabled();
        } catch (SecurityException e) {
            return false;
        }
    }

    /** Asks the user (system dialog) to turn Bluetooth on. */
    public void requestBleEnable(Activity activity) {
        try {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        } catch (RuntimeException e) {
            // No Bluetooth settings screen or no permission: Bluetooth stays as it is.
        }
    }

    /** Would start the lock's Bluetooth service; there is none to start here. */
    public void prepareBTService(Context context) {
    }

    /** Would stop the lock's Bluetooth service; none was started. */
    public void stopBTService() {
    }

    private static void unavailable(LockCallback callback) {
        if (callback != null) {
            callback.onFail(LockError.LOCK_UNAVAILABLE);
        }
    }

    public void controlLock(int controlAction, String lockData, String lockMac, ControlLockCallback callback) {
        unavailable(callback);
    }

    public void getOperationLog(int logType, String lockData, String lockMac, GetOperationLogCallback callback) {
        unavailable(callback);
    }

    public void setLockTime(long timestamp, String lockData, String lockMac, SetLockTimeCallback callback) {
        unavailable(callback);
    }

    public void addICCard(long startDate, long endDate, String lockData, String lockMac, AddICCardCallback callback) {
        unavailable(callback);
    }

    public void modifyICCardValidityPeriod(long startDate, long endDate, String cardNum, String lockData, String lockMac,
                                           ModifyICCardPeriodCallback callback) {
        unavailable(callback);
    }

    public void deleteICCard(String cardNum, String lockData, String lockMac, DeleteICCardCallback callback) {
        unavailable(callback);
    }

    public void createCustomPasscode(String passcode, long startDate, long endDate, String lockData, String lockMac,
                                     CreateCustomPasscodeCallback callback) {
        unavailable(callback);
    }

    public void modifyPasscode(String oldPasscode, String newPasscode, long startDate, long endDate, String lockData,
                               String lockMac, ModifyPasscodeCallback callback) {
        unavailable(callback);
    }

    public void deletePasscode(String passcode, String lockData, String lockMac, DeletePasscodeCallback callback) {
        unavailable(callback);
    }
}
