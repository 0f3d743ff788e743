/*
 * Binds smart meters to the rooms of one house, for a device type chosen on the previous screen.
 * On start, a worker thread loads the provider's houses; the handler turns them into checkable
 * entries, shows the checked names and loads rooms and devices for them. The user then picks a
 * device per room, either one by one through a dialog or by automatic name matching. Saving sends
 * the rooms that have a device to the server. On success it broadcasts SDBindRooms so
 * BindHouseActivity also closes. All network calls run on new threads and report back through one
 * handler keyed by QUERY_HOUSE, QUERY_ROOM and BIND.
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

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.supertextview.SuperTextView;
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
import brivario.project.rentalhouse.app.entity.SmartHouse;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;
import brivario.project.rentalhouse.app.widgets.layout.SingleSelectItem;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.activity_sd_bind_rooms)
public class BindRoomsActivity extends BaseActivity {
    private Context mContext = this;

    @ViewInject(R.id.item_smart_house)
    SingleSelectItem item_smart_house;
    @ViewInject(R.id.rv_rooms)
    RecyclerView rv_rooms;
    @ViewInject(R.id.stv_house_name)
    SuperTextView stv_house_name;
    /**
     * After a room query, index 0 always holds the "不绑定" placeholder with an empty key, followed
     * by the real devices.
     */
    List<KeyValueInfo> devices = new ArrayList<>();
    List<SmartHouse> rooms = new ArrayList<>();
    /**
     * Filled on the worker thread before the QUERY_HOUSE message is sent, then read by the
     * handler.
     */
    private List<SmartHouse> temps = new ArrayList<>();
    /**
     * Provider houses as checkable entries; the checked flag decides which are queried for rooms
     * and which names are shown.
     */
    private List<KeyValueInfo> smartHouses = new ArrayList<>();
    BaseQuickAdapter mAdapter;
    KeyValueInfo house;
    private static final int QUERY_HOUSE = 0;
    private static final int QUERY_ROOM = 1;
    private static final int BIND = 2;
    int customId;
    int brandType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        house = (KeyValueInfo) getIntent().getSerializableExtra("house");
        // 0 is the default when the extra is missing, and it is passed unchanged to every API
        // call.
        customId = getIntent().getIntExtra("customId", 0);
        brandType = getIntent().getIntExtra("brandType", 0);
        initHead();
        initView();
        loadSmartHouses();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("绑定智能表");
        btn_head_right.setText("保存");
    }

    private void initView() {
        // house must be present in the intent; this and every API call dereference it.
        stv_house_name.setLeftString(house.value.toString());
        stv_house_name.setRightTvClickListener(() -> {
            showMatchDialog();
        });
        mAdapter = new BaseQuickAdapter<SmartHouse, BaseViewHolder>(R.layout.item_left_right, rooms) {
            @Override
            protected void convert(BaseViewHolder helper, SmartHouse item) {
                helper.setText(R.id.tv_left, item.getRoomName());
                TextView tvRight = helper.getView(R.id.tv_right);
                tvRight.setHint("请选择");
                tvRight.setText(item.getSdDeviceName());
            }
        };
        rv_rooms.setLayoutManager(new LinearLayoutManager(mContext));
        rv_rooms.addItemDecoration(new RecycleViewDivider(mContext));
        rv_rooms.setAdapter(mAdapter);
        // A size of 1 means only the placeholder is there, so there is no real device to offer.
        mAdapter.setOnItemClickListener((adapter, view, i) -> {
            if (devices.size() == 1) {
                Tools.Toast_S("没有可以绑定的设备！");
            } else {
                DialogUtils.showInfoListSelect(mContext, "选择设备", devices, null, ob -> {
                    KeyValueInfo smartHouse = (KeyValueInfo) ob;
                    SmartHouse room = rooms.get(i);
                    room.setSdDeviceId((String) smartHouse.key);
                    // Choosing the placeholder stores an empty id and name, and bindRooms then
                    // skips the room as unbound.
                    room.setSdDeviceName(smartHouse.value.toString().equals("不绑定") ? "" : (String) smartHouse.value);
                    mAdapter.notifyItemChanged(i);
                });
            }
        });
    }


    /**
     * The JSON is parsed on the worker thread. A null result adds nothing, and the handler then
     * builds no house entries.
     */
    private void loadSmartHouses() {
        showProcessDialog();
        new Thread(() -> {
            AppApi.AppApiResponse response = SmartDeviceApi.getSmartHouses(house.key.toString(), customId);
            String json = AppUtils.getStrByJson(response.content, "list");
            List<SmartHouse> parsed = new Gson().fromJson(json, new TypeToken<List<SmartHouse>>() {
            }.getType());
            if (parsed != null) {
                temps.addAll(parsed);
            }
            Message msg = handler.obtainMessage(QUERY_HOUSE);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * Only checked houses are queried. With none checked it returns early, leaving the previous
     * rooms and devices on screen.
     */
    private void loadRooms() {
        List<KeyValueInfo> temps = new ArrayList<>();
        for (KeyValueInfo info : smartHouses) {
            if (info.isChecked()) {
                temps.add(info);
            }
        }
        if (temps.size() == 0) {
            return;
        }
        showProcessDialog();
        new Thread(() -> {
            AppApi.AppApiResponse response = SmartDeviceApi.getSmartRooms(house.key.toString(), customId, temps);
            Message msg = handler.obtainMessage(QUERY_ROOM);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();
    }


    /**
     * Only rooms with a non-empty device id are sent. For example, three rooms of which one has a
     * device send a list of one, and zero send nothing and show a toast.
     */
    private void bindRooms() {
        List<SmartHouse> selDevices = new ArrayList<>();
        for (SmartHouse room : rooms) {
            if (!TextUtils.isEmpty(room.getSdDeviceId())) {
                selDevices.add(room);
            }
        }
        if (selDevices.size() == 0) {
            Tools.Toast_S("请绑定智能表");
            return;
        }
        showProcessDialog();
        new Thread(() -> {
            // The whole smartHouses list is sent, checked or not, together with the chosen rooms.
            AppApi.AppApiResponse response = SmartDeviceApi.bindSmartRooms(house.key.toString(), customId, smartHouses, selDevices);
            Message msg = handler.obtainMessage(BIND);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * Assigns a device to a room when the device name contains the room name. If the dialog
     * reports 1, nothing is changed.
     */
    private void showMatchDialog() {
        DialogUtils.showSureOrCancelDialog(mContext, "操作确认", "自动匹配为模糊匹配，请在匹配完成后核对绑定情况", ob -> {
            if ((int) ob == 1) {
                return;
            }
            // Every device is checked for every room and later matches overwrite earlier ones. For
            // room "101" with devices "A101" then "B1012", the room ends up with "B1012".
            for (SmartHouse room : rooms) {
                for (KeyValueInfo device : devices) {
                    if (device.value.toString().contains(room.getRoomName())) {
                        room.setSdDeviceId(device.key.toString());
                        room.setSdDeviceName(device.value.toString());
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
        });
    }

    @Event({R.id.ll_head_left, R.id.btn_head_right, R.id.item_smart_house})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.item_smart_house:
                // After the selection dialog closes, the label is refreshed and rooms are queried
                // again for the new set of checked houses.
                DialogUtils.showKeyValueSelect(mContext, "绑定设备房源", "", smartHouses, true, "请选择绑定设备房源", ob -> {
                    showHouseNames();
                    loadRooms();
                });
                break;
            case R.id.btn_head_right:
                bindRooms();
                break;
        }
    }

    /**
     * Messages come from the worker threads started above. The progress dialog is closed first,
     * and any result code other than SUCCESS goes to handleError, whichever request it was.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            String resultCode = response.resultCode;
            if ("SUCCESS".equals(resultCode)) {
                switch (msg.what) {
                    case QUERY_HOUSE: {
                        // A house the server marks with bind == 1 starts out checked, so its rooms
                        // load at once.
                        for (SmartHouse temp : temps) {
                            KeyValueInfo info = new KeyValueInfo(temp.getSdHouseId(), temp.getSdHouseName());
                            info.setChecked(temp.getBind() == 1);
                            smartHouses.add(info);
                        }
                        showHouseNames();
                        loadRooms();
                        break;
                    }
                    case QUERY_ROOM: {
                        String devicesStr = AppUtils.getStrByJson(response.content, "list");
                        String roomsStr = AppUtils.getStrByJson(response.content, "rooms");
                        devices.clear();
                        rooms.clear();

                        List<SmartHouse> devicesTmps = new Gson().fromJson(devicesStr, new TypeToken<List<SmartHouse>>() {
                        }.getType());
                        // The placeholder is added first on every reload, because clear() removed
                        // it, and the item-click check counts on it being present.
                        devices.add(new KeyValueInfo("", "不绑定"));
                        for (SmartHouse devicesTmp : devicesTmps) {
                            devices.add(new KeyValueInfo(devicesTmp.getSdDeviceId(), devicesTmp.getSdDeviceName()));
                        }
                        List<SmartHouse> roomsTmp = new Gson().fromJson(roomsStr, new TypeToken<List<SmartHouse>>() {
                        }.getType());
                        rooms.addAll(roomsTmp);
                        // The "自动匹配" action is only offered when there are rooms to match.
                        stv_house_name.setRightString(rooms.size() > 0 ? "自动匹配" : "");
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                    // Tells BindHouseActivity the bind finished, then closes this screen.
                    case BIND:
                        Tools.Toast_S("绑定成功");
                        Intent intent = new Intent(Constants.SDBindRooms);
                        intent.putExtra("brandType", brandType);
                        sendBroadcast(intent);
                        finish();
                        break;

                }
            } else {
                handleError(response);
            }
        }
    };

    /**
     * Joins the checked names with "、" and removes the trailing separator, so A and B checked give
     * "A、B". With nothing checked the label is set empty.
     */
    private void showHouseNames() {
        String temps = "";
        for (KeyValueInfo temp : smartHouses) {
            if (temp.isChecked()) {
                temps += temp.value.toString() + "、";
            }
        }
        if (!TextUtils.isEmpty(temps)) {
            temps = temps.substring(0, temps.length() - 1);
        }
        item_smart_house.setRightString(temps);
    }

}
