/*
 * Shows rooms in an expandable list with two row types, 0 for a group header and 1 for a room
 * cell, and both are read as Room objects. A row is drawn as selected only when it is both enabled
 * and checked, so a disabled room never looks selected.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.adapter.base.ExpendAdapter;
import brivario.project.rentalhouse.app.entity.Room;

/**
 * 房间选择
 */
public class RoomSelectAdapter<T> extends ExpendAdapter {
    public RoomSelectAdapter(Context mContext, List data) {
        super(mContext, data);
        this.mContext = mContext;
        addItemType(0, R.layout.index_tenants_list_group);
        addItemType(1, R.layout.item_house_floor);
    }

    @Override
    public void convert(BaseViewHolder holder, Object item) {
        // Runs the base binding first, then fills the fields for this row's type.
        super.convert(holder,item);
        int viewType = holder.getItemViewType();
        Room group = (Room) item;
        switch (viewType) {
            case 0:
                holder.setText(R.id.tv_group_name, group.getRoomName());
                // The header count is hidden and the whole header row follows the group's enabled
                // flag.
                holder.setVisible(R.id.tv_group_num,false);
                holder.setEnable(R.id.ll_group,group.isEnable());
                holder.setBackgroundRes(R.id.iv_arrow,group.isChecked() && group.isEnable()?R.drawable.item_select_icon:R.drawable.item_unselect_icon);
                break;
            case 1:
                holder.setText(R.id.tv_name, group.getRoomName());
                holder.setEnable(R.id.tv_name,group.isEnable());
                holder.setSelect(R.id.tv_name,group.isEnable() && group.isChecked());
                break;
        }
    }
    /**
     * Clears the click listener on li; tv_text and position are not read.
     */
    private void setEnabled(TextView tv_text,LinearLayout li,int position){
        li.setOnClickListener(null);

    }
}
