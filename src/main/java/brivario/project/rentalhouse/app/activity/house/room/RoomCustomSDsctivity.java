/*
 * Lists the smart devices bound to one room and runs per-device actions through the operation
 * logic inherited from OpBaseActivity. The room comes from the intent's "room" extra. loadSmarts
 * fetches the room's devices on a worker thread and posts the response to the inherited handler,
 * and the getRoomDevices override refills the list from the JSON. Tapping a row stores that device
 * and its custom and bind ids in inherited fields before opening an operation dialog or a detail
 * screen, and delDeviceSuccess drops the stored device. A broadcast receiver reloads the list when
 * either of two actions arrives.
 */
package brivario.project.rentalhouse.app.activity.house.room;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.quick.smartDevice.BindHouseActivity;
import brivario.project.rentalhouse.app.activity.quick.smartDevice.CustomLockDetailActivity;
import brivario.project.rentalhouse.app.activity.quick.smartDevice.CustomMeterDetailActivity;
import brivario.project.rentalhouse.app.activity.quick.smartDevice.OpBaseActivity;
import brivario.project.rentalhouse.app.adapter.RoomDeviceAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.SmartDeviceApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.entity.RoomDevice;
import brivario.project.rentalhouse.app.entity.SmartDevice;
import brivario.project.rentalhouse.app.entity.SmartMerchant;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.activity_room_smart_devices)
public class RoomCustomSDsctivity extends OpBaseActivity {
    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place rather
     * than replaced.
     */
    private List<RoomDevice> roomDevices;
    private RoomDeviceAdapter mAdapter;
    @ViewInject(R.id.rv_devices)
    RecyclerView rv_devices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        room = (Room) getIntent().getSerializableExtra("room");
        // The room must be passed in the intent; its id is what loadSmarts queries devices by.
        roomId = room.getId();
        initHead();
        initView();
        loadSmarts();
        registerReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("智能设备");
    }

    private Context context = this;

    private void initView() {
        roomDevices = new ArrayList<>();
        RecyclerViewLinearLayoutManager manager = new RecyclerViewLinearLayoutManager(context);
        rv_devices.setLayoutManager(manager);
        mAdapter = new RoomDeviceAdapter(roomDevices);
        rv_devices.setAdapter(mAdapter);
        mAdapter.setOnItemChildClickListener((adapter, view, positionIdx) -> {
            // The tapped device and its ids are recorded before the switch so that showOpDialog,
            // actionSmartRoom and delDeviceSuccess all act on this row; the dialog gets code 2 for
            // tv_supply, 1 for tv_cut and 0 for tv_del.
            roomDevice = roomDevices.get(positionIdx);
            customId = roomDevice.getCustomId();
            customName = roomDevice.getCustomName();
            roomBindId = roomDevice.getRoomBindId();
            switch (view.getId()) {
                case R.id.tv_supply:
                    showOpDialog(2);
                    break;
                case R.id.tv_cut:
                    showOpDialog(1);
                    break;
                case R.id.tv_del:
                    showOpDialog(0);
                    break;
                case R.id.cl_content:
                    actionSmartRoom();
                    break;
            }
        });
    }

    private void loadSmarts() {
        // Shows a progress dialog, then sends the API response as message 4 through the inherited
        // handler.
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse response = SmartDeviceApi.getRoomDevices(roomId);
            Message msg = handler.obtainMessage(4);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();
    }

    @Override
    public void getRoomDevices(String json) {
        // Clears the old rows first so a reload does not duplicate them, then parses only the
        // "list" field of the response.
        roomDevices.clear();
        String data = AppUtils.getStrByJson(json, "list");
        Gson gson = new Gson();
        List<RoomDevice> deviceList = gson.fromJson(data, new TypeToken<List<RoomDevice>>() {
        }.getType());
        roomDevices.addAll(deviceList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void delDeviceSuccess() {
        // Removes the device last selected through a row tap.
        roomDevices.remove(roomDevice);
        mAdapter.notifyDataSetChanged();
    }

    private void actionBindHouse() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("room", room);
        // The bind screen receives the room together with the devices currently listed.
        bundle.putSerializable("roomDevices", (Serializable) roomDevices);
        startActivity(BindHouseActivity.class, bundle);
    }

    private void actionSmartRoom() {
        Bundle bundle = new Bundle();
        SmartDevice sd = new SmartDevice();
        sd.setHouseId(room.getHouseId());
        sd.setRoomId(room.getId());
        sd.setRoomName(room.getRoomName());
        sd.setHouseName(room.getHouseName());
        sd.setCustomId(customId);
        sd.setBrandType(roomDevice.getBrandType());
        sd.setSdDeviceId(roomDevice.getSdDeviceId());
        sd.setSdDeviceName(roomDevice.getSdDeviceName());
        int deviceType = roomDevice.getDeviceType();
        sd.setDeviceType(deviceType);
        sd.setRoomBindId(roomDevice.getRoomBindId());
        bundle.putSerializable("smartDevice", sd);
        // A door-type device opens the lock detail screen; any other type opens the meter detail
        // screen.
        Class clss = deviceType != SmartMerchant.DEVICE_TYPE_DOOR ? CustomMeterDetailActivity.class : CustomLockDetailActivity.class;
        startActivity(clss, bundle);
    }

    @Event({R.id.ll_head_left, R.id.csb_add})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.csb_add:
                actionBindHouse();
                break;
        }
    }

    /**
     * Stays null until registerReceiver runs, and onDestroy checks for that before unregistering.
     */
    Receiver receiver = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    private void registerReceiver() {
        receiver = new Receiver();
        // Registers for two actions; either one triggers a full reload through loadSmarts.
        super.registerReceiver(receiver, Constants.SDBindRooms,
                "brivario.project.rentalhouse.app.common.Constants.RoomDoorPwdDel");
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Constants.SDBindRooms:
                case "brivario.project.rentalhouse.app.common.Constants.RoomDoorPwdDel":
                    loadSmarts();
                    break;
            }
        }
    }
}
