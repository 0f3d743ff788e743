/*
 * Lets the user pick a room from houses grouped under collapsible headers. Each room row shows how
 * many smart meters of one kind are bound to it. Tapping a header toggles expansion, and its arrow
 * shows the current state. smartType is fixed at construction and sets the label: 0 means water
 * meters (水表), any other value means electric meters (电表).
 */
package brivario.project.rentalhouse.app.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.EntityBase;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.CommonUtils;

public class MeterSmartSelSingleHrAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    private int smartType;

    public MeterSmartSelSingleHrAdapter(List<MultiItemEntity> data, int smartType) {
        super(data);
        addItemType(EntityBase.TYPE_GROUP, R.layout.index_tenants_list_group);
        addItemType(EntityBase.TYPE_ROOM, R.layout.index_select_hr_content);
        this.smartType = smartType;
    }

    @Override
    protected void convert(final BaseViewHolder helper, MultiItemEntity item) {

        int type = helper.getItemViewType();

        switch (type) {
            case EntityBase.TYPE_GROUP:
                final GroupInfo groupInfo = (GroupInfo) item;
                helper.setText(R.id.tv_group_name, groupInfo.getGroupName());
                // Hides the group count view entirely, so it takes no space in the header.
                helper.setGone(R.id.tv_group_num, false);
                // The arrow shows the group's expanded state as of this bind.
                helper.setBackgroundRes(R.id.iv_arrow, groupInfo.isExpanded() ? R.drawable.up_arrow : R.drawable.down_arrow);
                helper.itemView.setOnClickListener(v -> {
                    // The position is read when the tap happens, so it stays right after other
                    // groups expand or collapse above this one.
                    int pos = helper.getAdapterPosition();
                    if (groupInfo.isExpanded()) {
                        collapse(pos);
                    } else {
                        expand(pos);
                    }
                });
                break;
            case EntityBase.TYPE_ROOM:
                Room roomInfo = (Room) item;
                helper.setText(R.id.tv_room_name, roomInfo.getRoomName());//房间名称
                int bindCount = roomInfo.bindSmartMeterCount ;
                String txtLabel = "";
                TextView txtRoomState = (TextView) helper.getView(R.id.tv_room_state);
                String meterUnit  = smartType ==0?"水表":"电表";
                // With zero bound meters the text reads e.g. 无水表 in state_color2. Otherwise the
                // count prefixes the unit, so 2 meters with smartType 1 reads 2电表 in the date
                // color.
                if (bindCount == 0) {
                    txtLabel = "无"+meterUnit ;
                    txtRoomState.setText(txtLabel);
                    txtRoomState.setTextColor(CommonUtils.getColor(R.color.state_color2));

                } else {
                    txtLabel =bindCount+meterUnit ;
                    txtRoomState.setText(txtLabel);
                    txtRoomState.setTextColor(CommonUtils.getColor(R.color.text_item_date_color));
                }
                break;
        }
    }

}
