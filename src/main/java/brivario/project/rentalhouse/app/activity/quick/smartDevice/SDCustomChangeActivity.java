/*
 * Rebinds a smart device to another vendor-side device entry. It loads the smart houses for the
 * device's house and custom id, marking those whose bind flag is 1, then loads the devices of the
 * checked houses. The user picks one device, and saving sends the bind request. On success, the
 * updated `SmartDevice` is broadcast and the screen closes. Every request runs on a background
 * thread and reports back to `handler` with `QUERY_HOUSE`, `QUERY_ROOM` or `BIND`. The handler
 * chains the next step, so house loading must finish before the rooms can be queried. `temps`,
 * `smartHouses`, `devices` and `resDevice` are shared between the request threads, the handler and
 * the click code.
 */
package brivario.project.rentalhouse.app.activity.quick.smartDevice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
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
import brivario.project.rentalhouse.app.adapter.base.BaseCheckAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.SmartDeviceApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.KeyValueInfo;
import brivario.project.rentalhouse.app.entity.SmartDevice;
import brivario.project.rentalhouse.app.entity.SmartHouse;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;
import brivario.project.rentalhouse.app.widgets.layout.SingleSelectItem;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.activity_sd_bind_room)
public class SDCustomChangeActivity extends BaseActivity {

    @ViewInject(R.id.tv_house_name)
    TextView tv_house_name;
    @ViewInject(R.id.item_smart_house)
    SingleSelectItem item_smart_house;
    @ViewInject(R.id.rv_rooms)
    RecyclerView rv_rooms;
    private Context mContext = this;
    BaseCheckAdapter mAdapter;
    List<SmartHouse> devices = new ArrayList<>();
    SmartDevice smartDevice;
    String houseId;
    int customId;
    /**
     * Set by `bindRoom` and read again when the `BIND` response arrives, to copy its id and name
     * into `smartDevice`.
     */
    SmartHouse resDevice;//操作对象

    private final static int QUERY_HOUSE = 0;
    private final static int QUERY_ROOM = 1;
    private final static int BIND = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // The intent must carry a "smartDevice" extra. Its house id and custom id are sent with
        // every request on this screen.
        smartDevice = (SmartDevice) getIntent().getSerializableExtra("smartDevice");
        houseId = smartDevice.getHouseId();
        customId = smartDevice.getCustomId();
        initHead();
        initView();
        // `initView` runs first, so `mAdapter` exists before any `QUERY_ROOM` response can refresh
        // it.
        loadSmartHouses();
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            closeProcessDialog();
            final AppApi.AppApiResponse apiResponse = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(apiResponse.resultCode)) {
                switch (msg.what) {
                    case QUERY_HOUSE:
                        // `temps` was filled on the worker thread before this message was sent.
                        // Each house becomes a key/value item, pre-checked when its bind flag is 1
                        // (bind 1 is checked, bind 0 is unchecked).
                        for (SmartHouse temp : temps) {
                            KeyValueInfo keyValueInfo = new KeyValueInfo(temp.getSdHouseId(),temp.getSdHouseName());
                            keyValueInfo.setChecked(temp.getBind() == 1);
                            smartHouses.add(keyValueInfo);
                        }
                        showHouseNames();
                        // Queries rooms only if at least one house ended up checked.
                        loadRooms();
                        break;
                    case QUERY_ROOM:
                        String rooms = AppUtils.getStrByJson(apiResponse.content, "list");
                        // `devices` is the list handed to the adapter, so it is cleared and
                        // refilled in place rather than replaced.
                        devices.clear();
                        for (SmartHouse device : (List<SmartHouse>) new Gson().fromJson(rooms, new TypeToken<List<SmartHouse>>() {
                        }.getType())) {

                            // Pre-checks the entry whose device id matches the device being
                            // edited, so the current binding shows as selected.
                            if (device.getSdDeviceId().equals(smartDevice.getSdDeviceId())) {
                                device.setChecked(true);
                            }
                            devices.add(device);
                        }
                        mAdapter.notifyDataSetChanged();
                        break;
                    case BIND:
                        Tools.Toast_S("修改成功");
                        Intent intent = new Intent(Constants.SDBindRooms);
                        Bundle bundle = new Bundle();
                        // The new bind id comes from the response. The device id and name come
                        // from the entry that was sent.
                        smartDevice.setRoomBindId(AppUtils.getIdByJson(apiResponse.content,"roomBindId"));
                        smartDevice.setSdDeviceId(resDevice.getSdDeviceId());
                        smartDevice.setSdDeviceName(resDevice.getSdDeviceName());
                        bundle.putSerializable("smartDevice", smartDevice);
                        intent.putExtra("brandType", smartDevice.getBrandType());
                        intent.putExtras(bundle);
                        // Listeners for `Constants.SDBindRooms` receive the updated device and its
                        // brand type.
                        sendBroadcast(intent);
                        finish();
                        break;
                }
            } else {
                handleError(apiResponse);
                // A failed house query closes the screen. A failed room or bind request leaves it
                // open so the user can retry.
                if (msg.what == QUERY_HOUSE) {
                    finish();
                }
            }
        }
    };

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("绑定设备");
        btn_head_right.setText("保存");
    }

    private void initView() {
        // Header shows "house-room", for example "A-101".
        tv_house_name.setText(smartDevice.getHouseName() + "-" + smartDevice.getRoomName());
        mAdapter = new BaseCheckAdapter(R.layout.item_single_check, devices) {
            @Override
            protected void convert(BaseViewHolder helper, Object item) {
                SmartHouse smartHouse = (SmartHouse) item;
                helper.setText(R.id.cb_check, smartHouse.getSdDeviceName());
                helper.setChecked(R.id.cb_check, smartHouse.isChecked());
            }
        };
        rv_rooms.setLayoutManager(new LinearLayoutManager(mContext));
        rv_rooms.addItemDecoration(new RecycleViewDivider(mContext));
        rv_rooms.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Selection is handled by the adapter's `checkSingle`; `bindRoom` later reads each
            // item's `isChecked`.
            mAdapter.checkSingle(position);
        });
    }

    /**
     * Filled by the `loadSmartHouses` thread and read by the `QUERY_HOUSE` case.
     */
    private List<SmartHouse> temps = new ArrayList<>();

    private void loadSmartHouses() {
        showProcessDialog();
        new Thread(() -> {
            AppApi.AppApiResponse response = SmartDeviceApi.getSmartHouses(houseId, customId);
            if ("SUCCESS".equals(response.resultCode)) {
                String list = AppUtils.getStrByJson(response.content, "list");
                temps.addAll((List<SmartHouse>) new Gson().fromJson(list, new TypeToken<List<SmartHouse>>() {
                }.getType()));
            }
            Message msg = handler.obtainMessage(QUERY_HOUSE);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();
    }

    private void loadRooms() {
        // Only houses checked in `smartHouses` are sent to the room query.
        List<KeyValueInfo> selectedHouses = new ArrayList<>();
        for (KeyValueInfo info : smartHouses) {
            if (info.isChecked()) {
                selectedHouses.add(info);
            }
        }
        // With nothing checked, no request is made and the device list keeps its previous
        // contents.
        if (selectedHouses.size() == 0) {
            return;
        }
        showProcessDialog();
        new Thread(() -> {
            AppApi.AppApiResponse response = SmartDeviceApi.getSmartRooms(houseId, customId, selectedHouses);
            Message msg = handler.obtainMessage(QUERY_ROOM);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();
    }

    @Event({R.id.ll_head_left, R.id.btn_head_right, R.id.item_smart_house})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:
                bindRoom();
                break;
            case R.id.item_smart_house:
                // The dialog edits the checked state of the `smartHouses` items. The callback then
                // refreshes the label and reloads rooms for the new selection.
                DialogUtils.showKeyValueSelect(mContext, "设备房源", "", smartHouses, true, "请选择绑定设备房源", temp -> {
                            showHouseNames();
                            loadRooms();
                        }
                );
                break;
        }
    }

    private void bindRoom() {
        // Cleared first so a stale choice from an earlier save is not reused. The first checked
        // device is taken and given the current room id.
        resDevice = null;
        for (SmartHouse smartHouse : devices) {
            if (smartHouse.isChecked()) {
                resDevice = smartHouse;
                smartHouse.setRoomId(smartDevice.getRoomId());
                break;
            }
        }
        if (resDevice == null) {
            Tools.Toast_S("请选择绑定设备");
            return;
        }
        showProcessDialog();
        new Thread(() -> {
            // The whole `smartHouses` list is sent, checked and unchecked, together with the
            // chosen device.
            AppApi.AppApiResponse response = SmartDeviceApi.bindSmartRoom(houseId, customId, smartHouses, resDevice);
            Message msg = handler.obtainMessage(BIND);
            msg.obj = response;
            handler.sendMessage(msg);

        }).start();
    }

    /**
     * Filled from `temps` when the house query succeeds; its checked flags drive both `loadRooms`
     * and the label.
     */
    private List<KeyValueInfo> smartHouses = new ArrayList<>();

    private void showHouseNames() {
        // Joins the checked names with "、", then drops the trailing separator: "A" and "B" give
        // "A、B、", trimmed to "A、B".
        String houseNames = "";
        for (KeyValueInfo smartHouse : smartHouses) {
            if (smartHouse.isChecked()) {
                houseNames += smartHouse.value.toString() + "、";
            }
        }
        // With no house checked, the label keeps its previous text.
        if (TextUtils.isEmpty(houseNames)) {
            return;
        }
        houseNames = houseNames.substring(0, houseNames.length() - 1);
        item_smart_house.setRightString(houseNames);
    }
}
