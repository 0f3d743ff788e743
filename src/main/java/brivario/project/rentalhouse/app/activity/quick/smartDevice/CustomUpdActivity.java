/*
 * Adds a new custom device or edits an existing one, choosing its device type from the brand
 * devices passed in and binding it to one fee template. A missing "device" extra puts the screen
 * in add mode. Background threads call SmartDeviceApi and post the results to the handler: message
 * 1 for save, 3 for delete and 4 for the fee list. After a successful save or delete, the handler
 * sets opType and finishes the activity, and onDestroy then broadcasts SDCustomAdd or SDCustomDel
 * carrying the final device data.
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
import brivario.project.rentalhouse.app.entity.SmartMerchant;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.layout.SingleSelectItem;
import brivario.project.rentalhouse.app.widgets.textView.CleanEditText;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.activity_sd_custom_upd)
public class CustomUpdActivity extends BaseActivity {

    private Context mContext = this;
    @ViewInject(R.id.item_device_type)
    SingleSelectItem item_device_type;
    @ViewInject(R.id.et_custom_name)
    CleanEditText et_custom_name;
    @ViewInject(R.id.item_fee)
    SingleSelectItem item_fee;
    @ViewInject(R.id.tv_del)
    TextView tv_del;

    /**
     * True only when no device was passed in; it chooses the header texts, hides the delete button
     * and decides whether the server's new customId is stored after saving.
     */
    boolean isAdd;
    List<SmartMerchant.BrandDevicesBean> brandDevices;
    SmartMerchant.CustomDevicesBean device;

    String[] deviceTypes;
    /**
     * Index into both brandDevices and deviceTypes; -1 means no type is chosen yet, and checkValue
     * refuses to save in that state.
     */
    int selDevice = -1;
    /**
     * Stays null until the fee list arrives as message 4, and is built in the same order as temps.
     */
    String[] feeNames;
    String feeName;
    /**
     * Filled on the loader thread and read by the handler only after message 4 is posted.
     */
    private List<SmartMerchant.CustomDevicesBean.FeesBean> temps = new ArrayList<>();

    /**
     * -1 means nothing to report, 0 means a save succeeded and 1 means a delete succeeded;
     * onDestroy reads this to choose which broadcast to send.
     */
    int opType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        device = (SmartMerchant.CustomDevicesBean) getIntent().getSerializableExtra("device");
        // initView calls size() on this list, so the caller must always supply it.
        brandDevices = (List<SmartMerchant.BrandDevicesBean>) getIntent().getSerializableExtra("brandDevices");
        if (device == null) {
            device = new SmartMerchant.CustomDevicesBean();
            isAdd = true;
        }
        initHead();
        initView();
        loadFees();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(isAdd ? "表和费用绑定" : device.getCustomName());
        btn_head_right.setText(isAdd ? "保存" : "修改");
    }

    private void initView() {
        deviceTypes = new String[brandDevices.size()];
        for (int i = 0; i < deviceTypes.length; i++) {
            SmartMerchant.BrandDevicesBean brandDevice = brandDevices.get(i);
            deviceTypes[i] = brandDevice.getDeviceName();
            // In edit mode, the entry whose deviceId equals the device's own id is preselected.
            // For a device with id 7 and brand ids [3, 7, 9], selDevice becomes 1. If no id
            // matches, it stays -1 and saving is blocked until a type is picked.
            if (!isAdd && brandDevice.getDeviceId() == device.getDeviceId())
                selDevice = i;
        }
        if (!isAdd) {
            et_custom_name.setText(device.getCustomName());
            item_device_type.setRightString(device.getDeviceName());
            // Only the first bound fee is shown and kept as feeName; a device with no fees shows
            // "未绑定费用", and feeName stays null.
            if (device.getFees() == null || device.getFees().size() == 0) {
                item_fee.setRightString("未绑定费用");
            } else {
                feeName = device.getFees().get(0).getFeeTempName();
                item_fee.setRightString(feeName);
            }
        }
        tv_del.setVisibility(isAdd ? View.GONE : View.VISIBLE);
    }

    private void loadFees() {
        showProcessDialog();
        new Thread(() -> {
            AppApi.AppApiResponse appApiResponse = SmartDeviceApi.getBindFees();
            String list = AppUtils.getStrByJson(appApiResponse.content, "list");
            // Parses the "list" field into temps on the loader thread, before the handler checks
            // resultCode.
            temps.addAll(new Gson().fromJson(list, new TypeToken<List<SmartMerchant.CustomDevicesBean.FeesBean>>() {
            }.getType()));
            Message message = handler.obtainMessage(4);
            message.obj = appApiResponse;
            handler.sendMessage(message);
        }).start();
    }

    @Event(value = {R.id.ll_head_left, R.id.btn_head_right, R.id.item_device_type, R.id.item_fee, R.id.tv_del})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:
                addDevice();
                break;
            case R.id.item_device_type:
                DialogUtils.showListSelect(mContext, "设备类型", deviceTypes, item_device_type.getTvRight(), new DialogUtils.SelectListener() {
                    @Override
                    public void onClickSure(Object selectValue) {
                        // The dialog returns the chosen position, which indexes brandDevices
                        // directly.
                        selDevice = (int) selectValue;
                    }
                });
                break;
            case R.id.item_fee:
                DialogUtils.showListSelect(mContext, "费用名称", feeNames, item_fee.getTvRight(), new DialogUtils.SelectListener() {
                    @Override
                    public void onClickSure(Object selectValue) {
                        // Stores the fee's name rather than its index, because getDevice builds
                        // the fee binding from the name alone.
                        feeName = feeNames[(int) selectValue];
                    }
                });
                break;
            case R.id.tv_del:
                delDevice();
                break;
        }
    }

    private void addDevice() {
        if (checkValue()) {
            showProcessDialog();
            // getDevice reads the EditText and selDevice on the main thread before the upload
            // starts, so the thread sends an already-filled device. checkValue has already
            // guaranteed that selDevice is valid.
            getDevice();
            new Thread(() -> {
                AppApi.AppApiResponse appApiResponse = SmartDeviceApi.addOrUpdDevice(device);
                Message message = handler.obtainMessage(1);
                message.obj = appApiResponse;
                handler.sendMessage(message);
            }).start();
        }
    }

    private boolean checkValue() {
        if (TextUtils.isEmpty(et_custom_name.getText().toString())) {
            Tools.Toast_S("请输入设备名称");
            et_custom_name.requestFocus();
            return false;
        }
        if (selDevice == -1) {
            Tools.Toast_S("请选择设备类型");
            return false;
        }
        if (TextUtils.isEmpty(feeName)) {
            Tools.Toast_S("请绑定费用");
            return false;
        }
        return true;
    }

    private void getDevice() {
        device.setCustomName(et_custom_name.getText().toString());
        device.setDeviceId(brandDevices.get(selDevice).getDeviceId());
        device.setDeviceType(brandDevices.get(selDevice).getDeviceType());
        device.setDeviceName(brandDevices.get(selDevice).getDeviceName());
        List<SmartMerchant.CustomDevicesBean.FeesBean> fees = new ArrayList<>();
        // Replaces any previous fee list with one entry built from feeName alone, so a save always
        // sends exactly one fee.
        fees.add(new SmartMerchant.CustomDevicesBean.FeesBean(feeName));
        device.setFees(fees);
    }

    private void delDevice() {
        DialogUtils.showDelDialog(this, "提示", "您确定要删除这个设备吗?删除设备后，房产关联设备也会自动解除绑定!", new DialogUtils.OnSureListener() {
            @Override
            public void onClickSure(Object selectValue) {
                showProcessDialog();
                new Thread(() -> {
                    // Runs only after the user confirms; the id comes from the device passed in,
                    // since delete is offered only in edit mode.
                    AppApi.AppApiResponse appApiResponse = SmartDeviceApi.delDevice(device.getCustomId());
                    Message message = handler.obtainMessage(3);
                    message.obj = appApiResponse;
                    handler.sendMessage(message);
                }).start();

            }
        });
    }

    /**
     * Created on the main thread, so the views and fields here are updated on the UI thread. On
     * failure it only calls handleError and keeps the screen open, so the user can retry.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    case 1:
                        if (isAdd)
                            device.setCustomId(AppUtils.getIdByJson(response.content, "customId"));
                        Tools.Toast_S(isAdd ? "添加成功" : "修改成功");
                        opType = 0;
                        finish();
                        break;
                    case 3:
                        opType = 1;
                        Tools.Toast_S("删除成功");
                        finish();
                        break;
                    case 4:
                        // Rebuilds the fee names in the same order as temps; the fee dialog shows
                        // nothing selectable until this has run.
                        feeNames = new String[temps.size()];
                        for (int i = 0; i < feeNames.length; i++) {
                            SmartMerchant.CustomDevicesBean.FeesBean feesBean = temps.get(i);
                            feeNames[i] = feesBean.getFeeTempName();
                        }
                        break;
                }
            } else {
                handleError(response);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The result is broadcast here rather than in the handler, so it is sent once the activity
        // is torn down after finish, with the fully updated device.
        if (opType != -1) {
            Intent intent;
            if (opType == 0) {
                intent = new Intent(Constants.SDCustomAdd);
                Bundle bundle = new Bundle();
                bundle.putSerializable("device", device);
                bundle.putBoolean("isAdd", isAdd);
                intent.putExtras(bundle);
            } else {
                intent = new Intent(Constants.SDCustomDel);
                intent.putExtra("customId", device.getCustomId());
            }
            // Reset before sending, so opType returns to -1, meaning nothing to report.
            opType = -1;
            sendBroadcast(intent);
        }
    }

}
