/*
 * Shows one room's custom meter device and lets the user open editing, delete it or send the
 * supply/cut commands. onCreate reads the SmartDevice passed in the intent, copies its house, room
 * and id values into inherited fields, and draws the header and the house line. It then starts a
 * background fetch of the full record, whose result reaches setInfo through the handler as message
 * 4. A receiver registered for Constants.SDBindRooms patches the binding fields while the screen
 * is open, and onDestroy unregisters it.
 */
package brivario.project.rentalhouse.app.activity.quick.smartDevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.SmartDeviceApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.SmartDevice;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.activity_sd_custom_meter_detail)
public class CustomMeterDetailActivity extends OpBaseActivity {

    /**
     * Single copy of the device for this screen: setInfo and the receiver write into this object
     * instead of replacing it, and actionUpdate passes it on to the edit screen.
     */
    SmartDevice smartDevice;
    @ViewInject(R.id.tv_house_name)
    TextView tv_house_name;
    @ViewInject(R.id.tv_device_name)
    TextView tv_device_name;
    @ViewInject(R.id.tv_custom_name)
    TextView tv_custom_name;
    @ViewInject(R.id.tv_about_fee)
    TextView tv_about_fee;
    @ViewInject(R.id.tv_house_tenants)
    TextView tv_house_tenants;
    @ViewInject(R.id.tv_cut)
    TextView tv_cut;
    @ViewInject(R.id.tv_meter)
    TextView tv_meter;
    @ViewInject(R.id.tv_supply)
    TextView tv_supply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // The "smartDevice" extra must be present, because the next lines dereference it; the
        // inherited fields set here supply the arguments that loadDetail and initView use.
        smartDevice = (SmartDevice) getIntent().getSerializableExtra("smartDevice");
        houseName = smartDevice.getHouseName();
        roomName = smartDevice.getRoomName();
        customId = smartDevice.getCustomId();
        roomId = smartDevice.getRoomId();
        initHead();
        initView();
        // initView needs houseName and roomName, and loadDetail needs customId and roomId, so both
        // must run after the assignments above.
        loadDetail();
        registerReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("设备详情");
        btn_head_right.setText("删除");
    }

    private void initView() {
        tv_house_name.setText(getResources().getString(R.string.text_customer_data, houseName, roomName));
    }

    /**
     * Copies only the listed fields from the freshly fetched record into the existing object, so
     * values not listed (house, room, custom id) keep what the intent supplied. It then refreshes
     * the inherited customName and roomBindId and redraws every detail view. The call to
     * getTenants().size() assumes the server always returns a tenant list.
     */
    private void setInfo(SmartDevice smartDevice) {
        this.smartDevice.setRoomBindId(smartDevice.getRoomBindId());
        this.smartDevice.setCustomName(smartDevice.getCustomName());
        this.smartDevice.setSdDeviceId(smartDevice.getSdDeviceId());
        this.smartDevice.setSdDeviceName(smartDevice.getSdDeviceName());
        this.smartDevice.setFeeTempName(smartDevice.getFeeTempName());
        this.smartDevice.setBrandType(smartDevice.getBrandType());
        this.smartDevice.setDeviceType(smartDevice.getDeviceType());
        this.smartDevice.setCanMeter(smartDevice.getCanMeter());
        this.smartDevice.setCanControlPower(smartDevice.getCanControlPower());
        this.smartDevice.setCloseName(smartDevice.getCloseName());
        this.smartDevice.setOpenName(smartDevice.getOpenName());
        this.smartDevice.setTenants(smartDevice.getTenants());

        customName = this.smartDevice.getCustomName();
        roomBindId = this.smartDevice.getRoomBindId();
        tv_device_name.setText(this.smartDevice.getSdDeviceName());
        tv_custom_name.setText(customName);
        tv_about_fee.setText(this.smartDevice.getFeeTempName());

        if (this.smartDevice.getTenants().size() == 0){
            tv_house_tenants.setText("暂无租客费用关联");
        }else{
            // Builds "租客：" followed by one "name-fee、" entry per tenant. For tenants A/Water and
            // B/Power this gives "租客：A-Water、B-Power、", and the substring below drops the final
            // "、".
            String addStr = "租客：";
            for (SmartDevice.Tenant tenant : this.smartDevice.getTenants()){
                addStr += tenant.getTenantName() + "-" + tenant.getFeeTempName() + "、";
            }
            addStr = addStr.substring(0,addStr.length() -1);
            tv_house_tenants.setText(addStr);
        }

        // The supply and cut buttons appear only when getCanControlPower() is exactly 1; any other
        // value hides both.
        tv_supply.setVisibility(this.smartDevice.getCanControlPower() == 1 ? View.VISIBLE : View.GONE);
        tv_cut.setVisibility(this.smartDevice.getCanControlPower() == 1 ? View.VISIBLE : View.GONE);
        tv_meter.setVisibility(this.smartDevice.getCanMeter() == 1 ? View.VISIBLE : View.GONE);
        tv_meter.setVisibility(View.GONE);  //隐藏抄表

        tv_supply.setText(this.smartDevice.getOpenName());
        tv_cut.setText(this.smartDevice.getCloseName());
    }

    @Event(value = {R.id.ll_head_left, R.id.btn_head_right, R.id.tv_update, R.id.tv_meter, R.id.tv_supply, R.id.tv_cut})
    private void onClick(View view) {
        // The delete button passes 0 to showOpDialog, cut passes 1 and supply passes 2. tv_meter
        // is registered but has no case, so tapping it does nothing.
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:
                showOpDialog(0);
                break;
            case R.id.tv_update:
                actionUpdate();
                break;
            case R.id.tv_supply:
                showOpDialog(2);
                break;
            case R.id.tv_cut:
                showOpDialog(1);
                break;
        }
    }

    private void actionUpdate() {
        Bundle bundle = new Bundle();
        // Hands the whole current object to SDCustomChangeActivity, including any fields the
        // receiver has already patched.
        bundle.putSerializable("smartDevice", smartDevice);
        startActivity(SDCustomChangeActivity.class, bundle);
    }

    private void loadDetail() {
        showProcessDialog();
        // The network call runs off the UI thread, and the response is posted back to the handler
        // so that the views are touched only on the main thread.
        new Thread(() -> {
            AppApi.AppApiResponse appApiResponse = SmartDeviceApi.getRoomDevice(customId, roomId);
            Message message = handler.obtainMessage(4);
            message.obj = appApiResponse;
            handler.sendMessage(message);
        }).start();
    }

    @Override
    public void getRoomDevices(String houseId) {

    }

    @Override
    public void delDeviceSuccess() {
        // Broadcasts this action string so other screens can react to the deletion, then closes
        // this screen.
        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.RoomDoorPwdDel");
        finish();
    }

    /**
     * Created on the main thread, so every message runs there. The progress dialog is closed
     * before the result is checked. Any non-"SUCCESS" result calls handleError and closes the
     * screen; on success, message 4 parses the "detail" JSON into setInfo.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                if (msg.what == 4) {
                    setInfo(SmartDevice.objectFromData(AppUtils.getStrByJson(response.content, "detail")));
                }
            } else {
                handleError(response);
                finish();
            }
        }
    };

    /**
     * Stays null until registerReceiver runs at the end of onCreate, which is why onDestroy checks
     * it before unregistering.
     */
    Receiver receiver = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            super.unregisterReceiver(receiver);
    }

    //注册功能
    private void registerReceiver() {
        receiver = new CustomMeterDetailActivity.Receiver();
        super.registerReceiver(receiver, Constants.SDBindRooms);
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case Constants.SDBindRooms:
                    // Only the room binding id and the device id and name are taken from the
                    // broadcast device. The visible device name and the inherited roomBindId are
                    // refreshed so that later operations use the new binding.
                    SmartDevice smartDevice = (SmartDevice) intent.getSerializableExtra("smartDevice");
                    CustomMeterDetailActivity.this.smartDevice.setRoomBindId(smartDevice.getRoomBindId());
                    CustomMeterDetailActivity.this.smartDevice.setSdDeviceId(smartDevice.getSdDeviceId());
                    CustomMeterDetailActivity.this.smartDevice.setSdDeviceName(smartDevice.getSdDeviceName());
                    tv_device_name.setText(CustomMeterDetailActivity.this.smartDevice.getSdDeviceName());
                    roomBindId = CustomMeterDetailActivity.this.smartDevice.getRoomBindId();
                    break;
            }
        }
    }

}
