/*
 * Base screen for acting on one smart device: it asks for confirmation, then either deletes the
 * device binding or switches its power. The chosen request runs on a background thread, and its
 * response comes back through `handler`. The handler closes the progress dialog, shows a toast and
 * calls the subclass hooks. Subclasses share the public fields, and must fill `customName`,
 * `roomBindId`, `roomId` and `customId` before calling `showOpDialog`.
 */
package brivario.project.rentalhouse.app.activity.quick.smartDevice;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.SmartDeviceApi;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.entity.RoomDevice;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;

public abstract class OpBaseActivity extends BaseFragmentActivity {

    //删除设备
    public static final int DEVICE_DEL = 10;
    //设备通断电
    public static final int DEVICE_SUPPLY = 11;
    /**
     * Used as `msg.what`; `actionSupplyOrCut` picks `DEVICE_CUT` when `isCut` is true and
     * `DEVICE_SUPPLY` otherwise.
     */
    public static final int DEVICE_CUT = 12;
    public static final int DEVICE_DOOR = 13;

    public String houseName;
    public String roomName;
    public String customName;
    public String roomId;
    public int customId;
    public int position;
    public Room room;
    public House house;
    public RoomDevice roomDevice;
    public int roomBindId;
    public Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialogs need this activity as their context.
        mContext = this;
    }

    /**
     * 弹出操作对话框
     *
     * @param actionType 0 删除，1 断电，2 供电
     */
    public void showOpDialog(final int actionType) {
        // Any `actionType` other than 0, 1 or 2 leaves the message empty, and the callback then
        // does nothing.
        String message = "";
        switch (actionType) {
            case 0:
                message = "确定删除" + customName + "?";
                break;
            case 1:
            case 2:
                message = "确定执行该操作吗？";
                break;
        }
        // The callback ignores its argument and switches again on the same `actionType`.
        DialogUtils.showDelDialog(mContext, "提示", message, temp -> {
            switch (actionType) {
                case 0:
                    delDevice();
                    break;
                case 1:
                case 2:
                    actionSupplyOrCut(actionType);
                    break;
            }
        });
    }

    private void delDevice() {
        showProcessDialog();
        new Thread(() -> {
            // Network call off the main thread; the result goes to `handler` as `msg.obj`.
            AppApi.AppApiResponse apiResponse = SmartDeviceApi.delRoomDevice(roomBindId);
            Message msg = handler.obtainMessage(DEVICE_DEL);
            msg.obj = apiResponse;
            handler.sendMessage(msg);
        }).start();
    }

    private void actionMeter() {
    }

    boolean isCut;

    private void actionSupplyOrCut(final int actionType) {
        // `actionType` 1 sets `isCut` to true (cut power); 2 sets it to false (supply power).
        isCut = actionType == 1;
        showProcessDialog();
        new Thread(() -> {
            AppApi.AppApiResponse apiResponse = SmartDeviceApi.meterSupplyOrCut(roomId, customId, isCut);
            Message msg = handler.obtainMessage(isCut ? DEVICE_CUT : DEVICE_SUPPLY);
            msg.obj = apiResponse;
            handler.sendMessage(msg);
        }).start();
    }

    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // The progress dialog is closed for every message, whether it succeeded or failed.
            closeProcessDialog();
            final AppApi.AppApiResponse apiResponse = (AppApi.AppApiResponse) msg.obj;
            // Only an exact "SUCCESS" result code counts; any other code goes to `handleError`.
            if ("SUCCESS".equals(apiResponse.resultCode)) {
                switch (msg.what) {
                    case DEVICE_DEL:
                        Tools.Toast_S("删除成功");
                        delDeviceSuccess();
                        break;
                    case DEVICE_SUPPLY:
                    case DEVICE_CUT:
                        Tools.Toast_S("操作成功");
                        break;
                    case 4:
                        // `handler` is public, so messages with `what` 4 can be posted to it;
                        // their `content` is passed to `getRoomDevices` as a string.
                        getRoomDevices(apiResponse.content.toString());
                        break;
                }
            } else {
                handleError(apiResponse);
            }
        }
    };

    public abstract void getRoomDevices(String apiResponse);


    /**
     * Called only after a successful delete response.
     */
    public abstract void delDeviceSuccess();
}
