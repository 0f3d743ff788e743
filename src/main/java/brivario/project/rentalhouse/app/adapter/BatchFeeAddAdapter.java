package brivario.project.rentalhouse.app.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.RoomFee;
import brivario.project.rentalhouse.app.utils.CommonUtils;

/**
 * Rooms taking a fee in the batch fee screen: room and tenant, the start reading and the floor
 * price for fees by unit price (type 1), and the price or amount. The row being edited is checked
 * and drawn highlighted.
 */
public class BatchFeeAddAdapter extends BaseQuickAdapter<RoomFee, BaseViewHolder> {

    public BatchFeeAddAdapter(List<RoomFee> data) {
        super(R.layout.item_batch_fee_add, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RoomFee item) {
        String tenant = item.getTenantName() == null ? "" : item.getTenantName();
        helper.setText(R.id.tv_room_name, item.getRoomName());
        helper.setText(R.id.tv_tenant_name, tenant);
        boolean byUnit = item.getFeeType() == 1;
        helper.setText(R.id.tv_reading, AppUtils.doble2Str2(item.getBeginValue()));
        helper.getView(R.id.tv_reading).setVisibility(byUnit ? View.VISIBLE : View.GONE);
        helper.setText(R.id.tv_price, AppUtils.doble2Str2(item.getPrice()));
        helper.setText(R.id.tv_floor_price, AppUtils.doble2Str2(item.getFloorPrice()));
        helper.getView(R.id.tv_floor_price).setVisibility(byUnit && item.isOpenFloorPrice() ? View.VISIBLE : View.GONE);
        helper.setTextColor(R.id.tv_price, CommonUtils.getColor(item.isChecked() || item.isChange
                ? R.color.main_color : R.color.text_item_color));
        helper.setBackgroundColor(R.id.ll_item, CommonUtils.getColor(item.isChecked() ? R.color.BG : R.color.white_color));
    }

    /** Clears the check mark of every row; the caller then checks the row it edits. */
    public void checkAll() {
        for (RoomFee fee : getData()) {
            fee.setChecked(false);
        }
    }
}
