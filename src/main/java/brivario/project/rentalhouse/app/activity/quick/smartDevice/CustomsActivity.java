/*
 * Shows the custom smart devices passed in through the intent, lets the user open one for editing
 * or start a new one, and keeps the list current from broadcasts. onCreate reads the "devices" and
 * "brandDevices" extras, then builds the adapter over that same devices list, so every later add,
 * replace or remove on the list shows up after notifyDataSetChanged. A row tap or the add button
 * goes to actionDevice, which opens CustomUpdActivity. Results come back as SDCustomAdd or
 * SDCustomDel broadcasts, handled by Receiver, which is registered in onCreate and unregistered in
 * onDestroy.
 */
package brivario.project.rentalhouse.app.activity.quick.smartDevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.entity.SmartMerchant;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.activity_sd_customs)
public class CustomsActivity extends BaseActivity {
    List<SmartMerchant.CustomDevicesBean> devices;
    List<SmartMerchant.BrandDevicesBean> brandDevices;
    BaseQuickAdapter mAdapter;
    Context context = this;

    @ViewInject(R.id.rv_devices)
    RecyclerView rv_devices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Both extras are cast without checks, and initView and actionDevice call size() on them,
        // so the caller must supply both lists.
        devices = (List<SmartMerchant.CustomDevicesBean>) getIntent().getSerializableExtra("devices");
        brandDevices = (List<SmartMerchant.BrandDevicesBean>) getIntent().getSerializableExtra("brandDevices");
        // initView runs after the extras are read because removeDoorDevice and the adapter both
        // use devices.
        initHead();
        initView();
        registerReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("表和费用绑定");
    }

    private void initView() {
        // Runs before the adapter is built so that a door-type device does not become a row. The
        // loop breaks on the first door match, so only that one entry is removed.
        removeDoorDevice();
        mAdapter = new BaseQuickAdapter<SmartMerchant.CustomDevicesBean, BaseViewHolder>(R.layout.item_smart_device, devices) {
            @Override
            protected void convert(BaseViewHolder helper, SmartMerchant.CustomDevicesBean item) {
                helper.setText(R.id.tv_custom_name, item.getCustomName());
                helper.setText(R.id.tv_device_name, item.getDeviceName());
                // A null or empty fee list shows the unbound label. Otherwise only the first fee's
                // template name is shown, so fees [A, B] display A.
                if (item.getFees() == null || item.getFees().size() == 0) {
                    helper.setText(R.id.tv_fee_name, "未绑定费用");
                } else {
                    helper.setText(R.id.tv_fee_name, item.getFees().get(0).getFeeTempName());
                }
            }
        };
        rv_devices.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        rv_devices.addItemDecoration(new RecycleViewDivider(context));
        rv_devices.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // Position i indexes devices directly because the adapter wraps that same list.
        mAdapter.setOnItemClickListener((adapter, view, i) ->  actionDevice(devices.get(i)));
        initEmpty();
    }

    private void initEmpty() {
        EmptyStatusView emptyView = new EmptyStatusView(context);
        emptyView.setTvEmptyTop("暂无自定义设备");
        emptyView.setIvEmpty(R.drawable.empty_meter_reading);
        mAdapter.setEmptyView(emptyView);
    }

    private void removeDoorDevice(){
        int doorPos = -1;
        for (int i = 0; i < devices.size(); i++) {
            if(devices.get(i).getDeviceType() == SmartMerchant.DEVICE_TYPE_DOOR){doorPos = i;break;}
        }
        if(doorPos != -1){devices.remove(doorPos);}
    }

    @Event({R.id.csb_add, R.id.ll_head_left})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.csb_add:
                actionDevice(null);
                break;
        }
    }

    private void actionDevice(SmartMerchant.CustomDevicesBean device) {
        // Removes the first door-type entry from brandDevices before passing the list on. This
        // changes the list the activity holds, so later calls find no door in it.
        SmartMerchant.BrandDevicesBean door = null;
        for (int i = 0; i < brandDevices.size(); i++) {
            if(brandDevices.get(i).getDeviceType() == SmartMerchant.DEVICE_TYPE_DOOR){door = brandDevices.get(i);break;}
        }
        if(door != null){brandDevices.remove(door);}
        Bundle bundle = new Bundle();
        // With no "device" extra the next screen treats the call as a new device. A row tap passes
        // the tapped bean for editing.
        if(device != null){bundle.putSerializable("device",device);}
        bundle.putSerializable("brandDevices", (Serializable) brandDevices);
        startActivity(CustomUpdActivity.class, bundle);
    }

    Receiver receiver = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // receiver is only set by registerReceiver, so the null check covers an onDestroy that
        // happens with no registration.
        if(receiver != null){super.unregisterReceiver(receiver); }
    }

    private void changeDevices(SmartMerchant.CustomDevicesBean device, boolean isAdd) {
        // When isAdd is true the device is appended. When it is false, the entry with the same
        // customId is replaced. If nothing matches, the list is unchanged apart from the sort
        // below.
        if(isAdd){devices.add(device);} else { getCurrPos(device.getCustomId());if(currPos != -1){devices.set(currPos, device);} }
        // Sorts by device type ascending, then by custom name. For example, (2,"B"), (1,"Z"),
        // (2,"A") become (1,"Z"), (2,"A"), (2,"B").
        Collections.sort(devices,(d1,d2) -> d1.getDeviceType() != d2.getDeviceType() ? d1.getDeviceType() - d2.getDeviceType() : d1.getCustomName().compareTo(d2.getCustomName()));
        mAdapter.notifyDataSetChanged();
    }

    private int currPos = -1;

    /**
     * Stores the first matching index in currPos instead of returning it. When nothing matches,
     * currPos is set to -1.
     */
    private void getCurrPos(int customId){
        currPos = -1;
        for (int i = 0; i < devices.size(); i++) {if(devices.get(i).getCustomId() == customId){currPos = i;break;}}
    }

    /**
     * Finds the index through getCurrPos and reads currPos right after. An unknown id leaves the
     * list unchanged but still refreshes the adapter.
     */
    private void delDevice(int customId) {
        getCurrPos(customId);
        if(currPos != -1){devices.remove(currPos);}
        mAdapter.notifyDataSetChanged();
    }

    private void registerReceiver() {
        receiver = new Receiver();
        // A single receiver listens for both actions, and onReceive switches on the action.
        super.registerReceiver(receiver, Constants.SDCustomAdd, Constants.SDCustomDel);
    }

    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Constants.SDCustomAdd:
                    // A missing isAdd extra defaults to false, which means replace.
                    changeDevices((SmartMerchant.CustomDevicesBean) intent.getSerializableExtra("device"),intent.getBooleanExtra("isAdd", false));
                    break;
                case Constants.SDCustomDel:
                    // A missing customId extra defaults to 0.
                    delDevice(intent.getIntExtra("customId", 0));
                    break;
            }
        }
    }

}
