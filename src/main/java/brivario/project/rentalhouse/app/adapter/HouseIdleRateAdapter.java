/*
 * Displays idle-rate details as group headers with a name, plus room rows showing the room name,
 * idle days and rented days. Layouts are chosen by item type, so each item must report TYPE_GROUP
 * or TYPE_HOUSE_IDLE_RATE. The cast in convert depends on that type matching the item's class:
 * GroupInfo for headers and HouseIdleDetail.Room for rooms.
 */
package brivario.project.rentalhouse.app.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.EntityBase;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.HouseIdleDetail;

public class HouseIdleRateAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, com.chad.library.adapter.base.BaseViewHolder> {

    public HouseIdleRateAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(EntityBase.TYPE_GROUP, R.layout.item_simple_group);
        addItemType(EntityBase.TYPE_HOUSE_IDLE_RATE, R.layout.item_idle_rate);
    }

    @Override
    protected void convert(com.chad.library.adapter.base.BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()){
            case EntityBase.TYPE_GROUP:
                GroupInfo groupInfo = (GroupInfo) item;
                helper.setText(R.id.tv_group_name,groupInfo.getGroupName());
                break;
            case EntityBase.TYPE_HOUSE_IDLE_RATE:

                HouseIdleDetail.Room room = (HouseIdleDetail.Room) item;
                helper.setText(R.id.tv_room_name,room.getRoom_name());
                // Day counts get the "天" (days) suffix, so 12 idle days reads "12天". Rented days
                // are formatted the same way.
                helper.setText(R.id.tv_idle_days,room.getIdle_days()+"天");
                helper.setText(R.id.tv_rent_days,room.getRent_days()+"天");
                break;

            default:
                break;
        }
    }

}
