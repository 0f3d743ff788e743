package brivario.project.rentalhouse.app.fragment.index.smartDevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import brivario.project.rentalhouse.app.adapter.SDBindHousesAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.SmartDeviceApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.SmartBindHouse;
import brivario.project.rentalhouse.app.entity.SmartDevice;
import brivario.project.rentalhouse.app.entity.SmartMerchant;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;
import brivario.project.rentalhouse.app.widgets.RvSwipeItemLayout;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.fragment_smart_device_house)
public class HouseFragment extends BaseFragment {

    private static final int QUERY_HOUSE = 0;

    Context context;
    private SDBindHousesAdapter mAdapter;
    @ViewInject(R.id.rv_house)
    private RecyclerView rv_house;

    List<SmartMerchant.CustomDevicesBean> devices;
    int customId;
    SmartMerchant.CustomDevicesBean customDevice;

    SmartBindHouse house;
    List<SmartBindHouse> houses;
    private List<SmartBindHouse> queryHouses;
    int brandType;

    /**
     * The tapped row is stored in the house field first, because showDelDialog and its worker
     * thread read that field rather than taking a parameter.
     */
    SDBindHousesAdapter.ItemViewClick itemViewClick = (view, pos) -> {
        house = houses.get(pos);
        switch (view.getId()) {
            case R.id.btn_del:
                showDelDialog();
                break;
            case R.id.main:
                actionSmartRoom(house);
                break;
        }
    };

    public static HouseFragment newInstance(int customId, int brandType,List<SmartMerchant.CustomDevicesBean> devices) {
        HouseFragment fragment = new HouseFragment();
        Bundle args = new Bundle();
        args.putSerializable("customDevicesBeans", (Serializable) devices);
        args.putInt("customId", customId);
        args.putInt("brandType", brandType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        devices = (List<SmartMerchant.CustomDevicesBean>) getArguments().getSerializable("customDevicesBeans");
        customId = getArguments().getInt("customId");
        brandType = getArguments().getInt("brandType");
        // If several devices share customId, the last match wins.
        for (SmartMerchant.CustomDevicesBean device : devices) {
            if (device.getCustomId() == customId) {
                customDevice = device;
            }
        }
        // Order matters: initView creates houses and mAdapter, which the QUERY_HOUSE reply writes
        // to. The receiver is registered last, so a refresh broadcast cannot start a load before
        // the adapter exists.
        initView();
        loadHouse();
        registerReceiver();
    }

    private void initView() {
        houses = new ArrayList<>();
        mAdapter = new SDBindHousesAdapter(context, houses);
        rv_house.setLayoutManager(new LinearLayoutManager(context));
        rv_house.addItemDecoration(new RecycleViewDivider(context, false));
        rv_house.addOnItemTouchListener(new RvSwipeItemLayout.OnSwipeItemTouchListener(context));
        rv_house.setAdapter(mAdapter);
        rv_house.setItemAnimator(null);
        mAdapter.setOnItemClickListener((view, holder, position) -> {
            SmartBindHouse house = houses.get(position);
            mAdapter.onExpandOrHide(house, position);
        });
        mAdapter.setItemViewClick(itemViewClick);
    }

    /**
     * The request runs off the main thread. Its result comes back through the handler as
     * QUERY_HOUSE.
     */
    private void loadHouse() {
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse res = SmartDeviceApi.getBindHouseByType(brandType, customDevice.getCustomId());
            Message msg = handler.obtainMessage(QUERY_HOUSE);
            msg.obj = res;
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * The no-argument Handler binds to the looper of the thread creating the fragment, so replies
     * from the worker threads are handled there and may touch the adapter. The progress dialog
     * closes for every reply, whether it succeeded or failed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            closeProcessDialog();
            AppApi.AppApiResponse res = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(res.resultCode)) {
                switch (msg.what) {
                    case QUERY_HOUSE:
                        // The content's "list" holds houses, each with rooms, each with devices.
                        String data = AppUtils.getStrByJson(res.content, "list");
                        Gson gson = new Gson();
                        queryHouses = gson.fromJson(data, new TypeToken<List<SmartBindHouse>>() {
                        }.getType());
                        groupHouses();
                        break;
                    // On success, the delete broadcasts RoomDoorPwdDel. This fragment's own
                    // receiver listens for it, so a delete ends in a reload.
                    case 3://删除房间设备
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.RoomDoorPwdDel");
                        break;
                }
            } else {
                handleError(res);
            }
        }
    };

    /**
     * Rebuilds houses as a two-level list: one new header per house, and as its children the rooms
     * holding a device whose type matches customDevice. A house with no matching room is still
     * added, with no children. Room objects from queryHouses are modified in place, so
     * queryHouses, which is later passed to BindHouseActivity, carries these fields too.
     */
    private void groupHouses() {
        houses.clear();
        SmartBindHouse newHouse;
        SmartBindHouse newRoom;
        for (SmartBindHouse house : queryHouses) {
            newHouse = new SmartBindHouse();
            newHouse.setHouseId(house.getHouseId());
            newHouse.setHouseName(house.getHouseName());
            for (SmartBindHouse room : house.getRooms()) {
                for (SmartBindHouse device : room.getDevices()) {
                    if (device.getDeviceType() == customDevice.getDeviceType()) {
                        newRoom = room;
                        // nodeId 1 marks a row as a room; header rows keep the default.
                        room.setNodeId(1);
                        newRoom.setHouseId(house.getHouseId());
                        newRoom.setHouseName(house.getHouseName());
                        newRoom.setSdDeviceName(device.getSdDeviceName());
                        newRoom.setSdDeviceId(device.getSdDeviceId());
                        newRoom.setDeviceType(device.getDeviceType());
                        newRoom.setRoomBindId(device.getRoomBindId());
                        Gson gson = new Gson();
                        newHouse.getChildren().add(gson.fromJson(gson.toJson(newRoom), SmartBindHouse.class));
                    }
                }
            }
            houses.add(newHouse);
        }
        mAdapter.notifyDataSetChanged();
    }

    //刷新设备
    public void updateDevices(List<SmartMerchant.CustomDevicesBean> devices) {
        if (this.devices != null) {
            this.devices.clear();
            this.devices.addAll(devices);
        }
    }

    private void actionSmartRoom(SmartBindHouse house) {
        Bundle bundle = new Bundle();

        SmartDevice smartDevice = new SmartDevice();
        smartDevice.setHouseId(house.getHouseId());
        smartDevice.setRoomId(house.getRoomId());
        smartDevice.setRoomName(house.getRoomName());
        smartDevice.setHouseName(house.getHouseName());
        smartDevice.setCustomId(customDevice.getCustomId());
        smartDevice.setBrandType(brandType);
        smartDevice.setSdDeviceId(house.getSdDeviceId());
        smartDevice.setSdDeviceName(house.getSdDeviceName());
        smartDevice.setDeviceType(house.getDeviceType());
        smartDevice.setRoomBindId(house.getRoomBindId());
        bundle.putSerializable("smartDevice", smartDevice);
        Class<?> cl;
        // Door devices open the lock screen. Every other type opens the meter screen.
        if (house.getDeviceType() == SmartMerchant.DEVICE_TYPE_DOOR) {
            cl = CustomLockDetailActivity.class;
        } else {
            cl = CustomMeterDetailActivity.class;
        }
        startActivity(cl, bundle);

    }

    public void showDelDialog() {
        DialogUtils.showDelDialog(context, "提示", "确定删除" + customDevice.getCustomName() + "?", o -> {
            showProcessDialog(null);
            new Thread(() -> {
                AppApi.AppApiResponse res = SmartDeviceApi.delRoomDevice(house.getRoomBindId());
                Message msg = handler.obtainMessage(3);
                msg.obj = res;
                handler.sendMessage(msg);
            }).start();
        });
    }

    @Event({R.id.csb_bind})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.csb_bind:
                actionBindHouse();
                break;
        }
    }

    private void actionBindHouse() {
        Bundle bundle = new Bundle();
        // queryHouses stays null until the first load succeeds.
        bundle.putSerializable("houses", (Serializable) queryHouses);
        bundle.putSerializable("devices", (Serializable) devices);
        bundle.putInt("brandType", brandType);
        startActivity(BindHouseActivity.class, bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only if registerReceiver ran, which happens in onViewCreated.
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    Receiver receiver = null;

    private void registerReceiver() {
        receiver = new Receiver();
        // Four actions are registered, but onReceive acts only on two of them; the rest are
        // ignored.
        super.registerReceiver(receiver, "brivario.project.rentalhouse.app.common.Constants.RoomDoorPwdDel",
                Constants.SDBindRooms,
                Constants.SYN_REFRESH,
                Constants.SYNCHRODATA);
    }

    //定义广播类Receiver
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "brivario.project.rentalhouse.app.common.Constants.RoomDoorPwdDel":
                case Constants.SDBindRooms:
                    loadHouse();//刷新
                    break;
            }
        }
    }
}
