/*
 * Shows rooms grouped under expandable headers. Room rows show the room name and either an idle
 * state or the tenant count. Header rows show the group name and an arrow that reflects the
 * group's expansion. Tapping a header toggles it with the adapter's expand and collapse.
 */
package brivario.project.rentalhouse.app.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.EntityBase;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.CommonUtils;

public class IndexSelectHrAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, com.chad.library.adapter.base.BaseViewHolder> {
    public IndexSelectHrAdapter(List<MultiItemEntity> data) {
        super(data);

        addItemType(EntityBase.TYPE_GROUP, R.layout.index_tenants_list_group);
        addItemType(EntityBase.TYPE_ROOM, R.layout.index_select_hr_content);
    }

    @Override
    protected void convert(com.chad.library.adapter.base.BaseViewHolder helper, MultiItemEntity item) {
        int type = helper.getItemViewType();
        switch (type){
            case EntityBase.TYPE_ROOM:
                Room room = (Room) item;
                helper.setText(R.id.tv_room_name,room.getRoomName());
                int customCount = room.CustomerCount;
                TextView textView = helper.getView(R.id.tv_room_state);
                // CustomerCount 0 reads "闲置" (idle) in state_color2. Otherwise the count is
                // prefixed, so 2 reads "2租客" (2 tenants) in text_item_date_color.
                if (customCount==0){
                    textView.setText("闲置");
                    textView.setTextColor(CommonUtils.getColor(R.color.state_color2));
                }else{
                    textView.setText(customCount+"租客");
                    textView.setTextColor(CommonUtils.getColor(R.color.text_item_date_color));

                }
                break;
            case EntityBase.TYPE_GROUP:
                GroupInfo groupInfo = (GroupInfo) item;
                helper.setText(R.id.tv_group_name, groupInfo.getGroupName());
                // The header's count label is always gone here.
                helper.setGone(R.id.tv_group_num,false);
                // Up arrow for expanded groups, down arrow for collapsed ones.
                helper.setBackgroundRes(R.id.iv_arrow,groupInfo.isExpanded()?R.drawable.up_arrow:R.drawable.down_arrow);
                helper.itemView.setOnClickListener(v->{
                    // The position is read at tap time rather than bind time, because expanding or
                    // collapsing an earlier group shifts this header's index.
                    int pos = helper.getAdapterPosition();
                    if (groupInfo.isExpanded()){
                        collapse(pos);
                    }else{
                        expand(pos);
                    }
                });
                break;
            default:
                break;
        }
    }
}
