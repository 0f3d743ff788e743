/*
 * Lists house groups and their rooms so a tenant can be moved to another room, using
 * BaseMultiItemQuickAdapter item types. Tapping a group row expands or collapses it. Each room row
 * shows a hint based on its occupancy and on whether it is the current roomId.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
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

/**
 * 房客换房
 */

public class ChangeHouseAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * Id of the tenant's current room; it is compared with each occupied room's id, so it must be
     * non-null.
     */
    private String roomId;

    public ChangeHouseAdapter(Context context, List data, String roomId) {
        super(data);
        this.roomId = roomId;
        // Item types come from EntityBase; group items must be GroupInfo and room items must be
        // Room for the casts in convert.
        addItemType(EntityBase.TYPE_GROUP, R.layout.item_changehouse_house);
        addItemType(EntityBase.TYPE_ROOM, R.layout.item_changehouse_room);

    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, MultiItemEntity item) {
        //分组
        switch (baseViewHolder.getItemViewType()) {

            case EntityBase.TYPE_ROOM: //子
                Room room = (Room) item;
                TextView tv_room = (TextView) baseViewHolder.getView(R.id.tv_room);
                TextView tv_hint = (TextView) baseViewHolder.getView(R.id.tv_hint);
                ImageView iv_arrow = (ImageView) baseViewHolder.getView(R.id.iv_arrow);

                // The arrow and hint colour are reset on each bind because the branches below
                // change them and views are recycled.
                iv_arrow.setVisibility(View.VISIBLE);
                baseViewHolder.setTextColor(R.id.tv_hint, CommonUtils.getColor(R.color.text_input_hint_color));
                //房间没有房客
                if (room.CustomerCount == 0) {
                    // The empty-room test comes first, so a current room with no tenants shows the
                    // unused hint rather than the current label.
                    tv_room.setText(room.getRoomName());
                    tv_hint.setText(mContext.getResources().getString(R.string.text_customer_changehouse_unused));
                    tv_hint.setTextColor(mContext.getResources().getColor(R.color.state_color11));

                } else if (roomId.equals(room.getId())) {
                    tv_room.setText(room.getRoomName());
                    tv_hint.setText(R.string.text_customer_changehouse_current);
                    iv_arrow.setVisibility(View.GONE);
                } else {
                    tv_room.setText(room.getRoomName());
                    // Occupied rooms other than the current one show the tenant count through the
                    // format string.
                    tv_hint.setText(String.format(mContext.getResources().getString(R.string.text_room_havecustomer), room.CustomerCount));

                }
                break;
            case EntityBase.TYPE_GROUP: //父
                GroupInfo groupInfo = (GroupInfo) item;
                baseViewHolder.setText(R.id.tv_group_name, groupInfo.getGroupName());
                // The group count view is always hidden in this list.
                baseViewHolder.setVisible(R.id.tv_group_num, false);

                // Reads the expanded state from groupInfo and the position at click time, so the
                // toggle acts on the row where it currently sits.
                baseViewHolder.itemView.setOnClickListener(v -> {
                    if (groupInfo.isExpanded()) {
                        collapse(baseViewHolder.getAdapterPosition());
                    } else {
                        expand(baseViewHolder.getAdapterPosition());
                    }
                });
                break;

        }
    }
}
