/*
 * Shows idle rooms grouped under collapsible headers using the quick adapter's multi-item support.
 * Group rows show the group name, the number of rooms formatted from a string resource and an up
 * or down arrow; tapping a header expands or collapses it. Room rows show the name, a description
 * from RoomUtils and a release badge, with the hint hidden.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.RoomUtils;
import brivario.project.rentalhouse.app.entity.EntityBase;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.widgets.textView.ShapeTextView;

/**
 * 快捷菜单-闲置
 */
public class RoomUnusedAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    String format=null;
    public RoomUnusedAdapter(Context context, List<MultiItemEntity> data) {
        super(data);
        addItemType(EntityBase.TYPE_GROUP,R.layout.index_tenants_list_group);
        addItemType(EntityBase.TYPE_ROOM,R.layout.item_quick_room_unused);
        // Read once; a group with 4 sub items gets the header text String.format(format, 4).
        format=context.getResources().getString(R.string.text_unusedroom_num);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, MultiItemEntity multiItemEntity) {
        int viewtype=baseViewHolder.getItemViewType();
        switch (viewtype){
            case EntityBase.TYPE_GROUP:
                GroupInfo groupInfo=(GroupInfo)multiItemEntity;
                baseViewHolder.setText(R.id.tv_group_name,groupInfo.getGroupName());
                baseViewHolder.setText(R.id.tv_group_num,String.format(format,groupInfo.getSubItems().size()));
                baseViewHolder.setBackgroundRes(R.id.iv_arrow,groupInfo.isExpanded()?R.drawable.up_arrow:R.drawable.down_arrow);
                // The listener is reattached on each bind, and the position is read at tap time
                // through getAdapterPosition because expanding or collapsing an earlier group
                // shifts later rows.
                baseViewHolder.itemView.setOnClickListener(v -> {
                    int pos=baseViewHolder.getAdapterPosition();
                    // The group's isExpanded flag decides the action, so the click matches the
                    // arrow drawn above.
                    if (groupInfo.isExpanded()) {
                        collapse(pos);
                    } else {
                        expand(pos);
                    }
                });

                break;
            case EntityBase.TYPE_ROOM:
                Room room=(Room) multiItemEntity;
                ShapeTextView tv_sign=(ShapeTextView)baseViewHolder.getView(R.id.tv_release_status);
                // Both branches set a color so a recycled row never keeps the old badge color.
                if(room.isRelease()) {
                    tv_sign.setSolidColor(R.color.state_color2 );
                }else {
                    tv_sign.setSolidColor(R.color.state_color9 );
                }

                baseViewHolder.setText(R.id.tv_item_name,room.getRoomName());
                TextView tv_room_depict = (TextView) baseViewHolder.getView(R.id.tv_room_depict);

                //room描述设置
                RoomUtils.setDepict(room,tv_room_depict);

                baseViewHolder.setVisible(R.id.tv_item_hint,false);
                break;
        }
    }
}
