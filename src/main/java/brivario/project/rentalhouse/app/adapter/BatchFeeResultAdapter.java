/*
 * Binds each RoomFee into item_batch_fee_result, joining the house and room names in one text
 * view.
 */
package brivario.project.rentalhouse.app.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.RoomFee;

/**
 * Rooms whose fee the server did not add: house, room and tenant.
 */
public class BatchFeeResultAdapter extends BaseQuickAdapter<RoomFee, BaseViewHolder> {

    public BatchFeeResultAdapter(List<RoomFee> data) {
        super(R.layout.item_batch_fee_result, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RoomFee item) {
        // A house name is followed by one space, and null parts become empty. House "A" and room
        // "101" show "A 101", and a null house shows just "101".
        String house = item.getHouseName() == null ? "" : item.getHouseName() + " ";
        helper.setText(R.id.tv_room_name, house + (item.getRoomName() == null ? "" : item.getRoomName()));
        helper.setText(R.id.tv_tenant_name, item.getTenantName() == null ? "" : item.getTenantName());
    }
}
