/*
 * Walks the user through the first step of binding a smart device, in one of two modes chosen by
 * whether a "room" extra was passed. Without a room, the user picks a house and a device type from
 * lists passed in the intent, then continues to BindRoomsActivity. With a room, the house is
 * fixed, the merchant list is fetched on a worker thread and handed back through the handler, and
 * the chosen merchant's devices fill the device-type list; the next step then opens
 * SDCustomChangeActivity with a prepared SmartDevice. A registered receiver closes this screen
 * when the SDBindRooms broadcast arrives, which BindRoomsActivity sends after a successful bind.
 */
package brivario.project.rentalhouse.app.activity.quick.smartDevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.SmartDeviceApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.KeyValueInfo;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.entity.RoomDevice;
import brivario.project.rentalhouse.app.entity.SmartBindHouse;
import brivario.project.rentalhouse.app.entity.SmartDevice;
import brivario.project.rentalhouse.app.entity.SmartMerchant;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.layout.SingleSelectItem;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.activity_sd_bind_house)
public class BindHouseActivity extends BaseActivity {

    private Context mContext = this;
    @ViewInject(R.id.item_house)
    SingleSelectItem item_house;
    @ViewInject(R.id.item_device_type)
    SingleSelectItem item_device_type;
    @ViewInject(R.id.item_merchant_type)
    SingleSelectItem item_merchant_type;

    /**
     * The chosen house. In house mode it is set from the selection dialog; in room mode initView
     * builds it from the room, so checkValue only rejects it in house mode.
     */
    private KeyValueInfo selHouse;
    private List<KeyValueInfo> houseFilter = new ArrayList<>();
    private KeyValueInfo selMerchant;
    private List<KeyValueInfo> merchantFilter = new ArrayList<>();
    /**
     * Options for the device-type dialog, rebuilt by initDevices from the current devices list.
     */
    List<KeyValueInfo> deviceFilter = new ArrayList<>();
    List<SmartBindHouse> houses;
    List<SmartMerchant> merchants = new ArrayList<>();
    Room room;
    /**
     * customId stays 0 until a device type is picked and is reset to 0 when the merchant changes,
     * so checkValue treats 0 as "no device chosen".
     */
    int brandType, customId;
    List<SmartMerchant.CustomDevicesBean> devices;
    List<RoomDevice> roomDevices;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity.
     * Responses posted from worker threads are therefore handled there, and merchants and the
     * views are only touched on that thread. The progress dialog is closed for every response,
     * success or error.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            String resultCode = response.resultCode;
            if ("SUCCESS".equals(resultCode)) {
                switch (msg.what) {
                    // Code 4 is the only what-value sent, by loadDevices, and it carries the
                    // merchant list under the "list" key.
                    case 4: {
                        String json = AppUtils.getStrByJson(response.content, "list");
                        merchants.clear();
                        List<SmartMerchant> temps = new Gson().fromJson(json, new TypeToken<List<SmartMerchant>>() {
                        }.getType());
                        merchants.addAll(temps);
                        initMerchants();
                        break;
                    }
                }
            } else {
                handleError(response);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // houses and devices are only read in house mode; in room mode devices is replaced once a
        // merchant is selected.
        houses = (List<SmartBindHouse>) getIntent().getSerializableExtra("houses");
        devices = (List<SmartMerchant.CustomDevicesBean>) getIntent().getSerializableExtra("devices");
        room = (Room) getIntent().getSerializableExtra("room");
        roomDevices = (List<RoomDevice>) getIntent().getSerializableExtra("roomDevices");
        brandType = getIntent().getIntExtra("brandType", 0);
        initHead();
        initView();
        registerReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("请选择");
        btn_head_right.setText("下一步");
    }

    /**
     * The merchant row shows only in room mode and the house row only in house mode, matching
     * which lists get filled below.
     */
    private void initView() {
        item_merchant_type.setVisibility(room != null ? View.VISIBLE : View.GONE);
        item_house.setVisibility(room != null ? View.GONE : View.VISIBLE);
        if (room == null) {
            initHouses();
            initDevices();
        } else {
            // In room mode the house cannot be changed, so it is preset from the room's id and
            // name.
            selHouse = new KeyValueInfo(room.getHouseId(), room.getHouseName());
            loadDevices();
        }
    }

    private void initHouses() {
        deviceFilter.clear();
        for (SmartBindHouse house : houses) {
            houseFilter.add(new KeyValueInfo(house.getHouseId(), house.getHouseName()));
        }
    }


    private void initMerchants() {
        deviceFilter.clear();
        for (SmartMerchant merchant : merchants) {
            merchantFilter.add(new KeyValueInfo(merchant.getBrandType(), merchant.getBrandName()));
        }
        // With exactly one merchant, it is selected automatically and the row is disabled, so the
        // device-type list is ready without opening the merchant dialog.
        if (merchants.size() == 1) {
            selMerchant = merchantFilter.get(0);
            item_merchant_type.setRightString(selMerchant.value.toString());
            item_merchant_type.setEnable(false);
            devices = merchants.get(0).getCustomDevices();
            initDevices();
        }
    }

    private void initDevices() {
        deviceFilter.clear();
        for (SmartMerchant.CustomDevicesBean customDevicesBean : devices) {
            deviceFilter.add(new KeyValueInfo(customDevicesBean.getCustomId(), customDevicesBean.getCustomName()));
        }
    }


    /**
     * Despite its name, this fetches the merchant list; the devices come from the chosen merchant
     * once the handler has processed the response.
     */
    private void loadDevices() {
        showProcessDialog();
        new Thread(() -> {
            AppApi.AppApiResponse response = SmartDeviceApi.getSmartMerchants();
            Message msg = handler.obtainMessage(4);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();
    }


    @Event({R.id.ll_head_left, R.id.btn_head_right, R.id.item_house, R.id.item_merchant_type, R.id.item_device_type,
            R.id.item_device})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.item_house:
                // Before the lists are built there is nothing to choose, so the tap is ignored.
                if (houseFilter.size() == 0) {
                    return;
                }
                DialogUtils.showInfoListSelect(mContext, "选择房产", houseFilter, item_house.getTvRight(), ob -> {
                    selHouse = (KeyValueInfo) ob;
                });
                break;
            case R.id.item_merchant_type:
                if (merchantFilter.size() == 0) {
                    return;
                }
                DialogUtils.showInfoListSelect(mContext, "选择商户", merchantFilter, item_merchant_type.getTvRight(), ob -> {
                    selMerchant = (KeyValueInfo) ob;

                    // Finds the merchant by position. This relies on merchantFilter lining up by
                    // index with merchants, since initMerchants appends one entry per merchant in
                    // the same order.
                    for (int i = 0; i < merchantFilter.size(); i++) {
                        if (merchantFilter.get(i).value.toString().equals(selMerchant.value.toString())) {
                            devices = merchants.get(i).getCustomDevices();
                            initDevices();
                            break;
                        }
                    }
                    // A device type from the previous merchant may not exist for the new one, so
                    // the selection, customId and the shown text are all cleared.
                    selDevice = new KeyValueInfo();
                    customId = 0;
                    item_device_type.setRightString("");

                });
                break;
            case R.id.item_device_type:
                if (deviceFilter.size() == 0) {
                    Tools.Toast_S("请先选择商户类型");
                    return;
                }
                DialogUtils.showInfoListSelect(mContext, "设备类型", deviceFilter, item_device_type.getTvRight(), ob -> {
                    selDevice = (KeyValueInfo) ob;
                    // Device keys are built from getCustomId, and the cast expects that key to be
                    // an Integer.
                    customId = (int) selDevice.key;
                });
                break;
            case R.id.btn_head_right:
                if (!checkValue()) {
                    return;
                }
                Bundle bundle = new Bundle();
                // In house mode the next screen receives the house and device type and loads the
                // rooms itself.
                if (room == null) {
                    bundle.putSerializable("house", selHouse);
                    bundle.putInt("customId", customId);
                    startActivity(BindRoomsActivity.class, bundle);
                } else {
                    SmartDevice smartDevice = new SmartDevice();
                    smartDevice.setHouseId(selHouse.key.toString());
                    smartDevice.setHouseName(selHouse.value.toString());
                    smartDevice.setCustomId(customId);
                    smartDevice.setRoomId(room.getId());
                    smartDevice.setRoomName(room.getRoomName());
                    // Copies the device already bound to this room for the chosen type. If several
                    // match, the last one wins; if none match, the device id and name stay unset.
                    for (RoomDevice roomDevice : roomDevices) {
                        if (roomDevice.getCustomId() == customId) {
                            smartDevice.setSdDeviceId(roomDevice.getSdDeviceId());
                            smartDevice.setSdDeviceName(roomDevice.getSdDeviceName());
                        }
                    }
                    smartDevice.setBrandType(brandType);
                    bundle.putSerializable("smartDevice", smartDevice);
                    startActivity(SDCustomChangeActivity.class, bundle);
                }

                break;
        }
    }

    /**
     * Checks in order house, merchant (room mode only), then device type, and stops at the first
     * missing value with its own toast.
     */
    private boolean checkValue() {
        if (selHouse == null) {
            Tools.Toast_S("请选择房产");
            return false;
        }
        if (room != null) {
            if (selMerchant == null) {
                Tools.Toast_S("请选择商户");
                return false;
            }
        }
        if (customId == 0) {
            Tools.Toast_S("请选择设备");
            return false;
        }
        return true;
    }

    private KeyValueInfo selDevice;

    /**
     * Unregisters the receiver created in onCreate so it is not left registered after the activity
     * is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    BindHouseActivity.Receiver receiver = null;

    /**
     * Listens only for the SDBindRooms action, through the base activity's registerReceiver
     * helper.
     */
    private void registerReceiver() {
        receiver = new BindHouseActivity.Receiver();
        super.registerReceiver(receiver, Constants.SDBindRooms);
    }

    /**
     * Finishes this screen when a bind completes further along the flow, so the user returns past
     * it.
     */
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case Constants.SDBindRooms:
                    finish();
                    break;
            }

        }
    }

}
