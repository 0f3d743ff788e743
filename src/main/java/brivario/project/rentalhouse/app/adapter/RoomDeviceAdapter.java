/*
 * Binds each RoomDevice to one item_room_device row, showing its custom name, device name, fee
 * template and a brand label looked up from a string array loaded once. Buttons are shown or
 * hidden per device, and every tappable child is registered so the quick adapter forwards taps to
 * its item-child click listener.
 */
package brivario.project.rentalhouse.app.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.RoomDevice;
import brivario.project.rentalhouse.app.entity.SmartMerchant;
import brivario.project.rentalhouse.app.utils.CommonUtils;

public class RoomDeviceAdapter extends BaseQuickAdapter<RoomDevice, BaseViewHolder> {
    String[] brandNames;
    public RoomDeviceAdapter(List<RoomDevice> data) {
        super(R.layout.item_room_device,data);
        // Loaded once here so convert only indexes the array; getBrandType must return a valid
        // index into it, or binding throws.
        brandNames=CommonUtils.getStringArray(R.array.smartDeviceBrandNames);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, RoomDevice room) {
        baseViewHolder.setText(R.id.tv_custom_name,room.getCustomName());
        baseViewHolder.setText(R.id.tv_sd_name,room.getSdDeviceName());
        baseViewHolder.setText(R.id.tv_fee_name,room.getFeeTempName());
        baseViewHolder.setText(R.id.tv_brand_name,brandNames[room.getBrandType()]);

        baseViewHolder.setGone(R.id.tv_meter,false);

        // The cut and supply buttons share one rule: their visibility follows whether
        // canControlPower equals 1.
        baseViewHolder.setGone(R.id.tv_cut,room.getCanControlPower()==1);
        baseViewHolder.setGone(R.id.tv_supply,room.getCanControlPower()==1);
        // Electric devices get the power wording; any other device type gets the water wording.
        baseViewHolder.setText(R.id.tv_cut,room.getDeviceType()==SmartMerchant.DEVICE_TYPE_ELEC?"断电":"断水");
        baseViewHolder.setText(R.id.tv_supply,room.getDeviceType()==SmartMerchant.DEVICE_TYPE_ELEC?"通电":"通水");

        baseViewHolder.addOnClickListener(R.id.cl_content);
        baseViewHolder.addOnClickListener(R.id.tv_meter);
        baseViewHolder.addOnClickListener(R.id.tv_cut);
        baseViewHolder.addOnClickListener(R.id.tv_supply);
        baseViewHolder.addOnClickListener(R.id.tv_del);
    }
}
