/*
 * Lists houses with their bound smart devices in an expandable list: type 0 rows are house headers
 * and type 1 rows are room and device pairs, both read as SmartBindHouse. Taps on a child row's
 * body or its delete button are passed, with the view and the current adapter position, to an
 * optional callback.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.adapter.base.ExpendAdapter;
import brivario.project.rentalhouse.app.entity.SmartBindHouse;

/**
 * 智能设备绑定房源
 */
public class SDBindHousesAdapter extends ExpendAdapter<SmartBindHouse> {
    public interface ItemViewClick {
        void viewOnclick(View view, int position);
    }
    /**
     * Optional; set through setItemViewClick.
     */
    ItemViewClick itemViewClick;

    public SDBindHousesAdapter(Context mContext, List data) {
        super(mContext, data);
        addItemType(0, R.layout.index_tenants_list_group);
        addItemType(1, R.layout.item_smart_room);
    }

    @Override
    public void convert(BaseViewHolder holder, Object item) {
        SmartBindHouse group = (SmartBindHouse) item;
        int viewType = holder.getItemViewType();
        switch (viewType) {
            case 0:
                holder.setText(R.id.tv_group_name, group.getHouseName());
                holder.setText(R.id.tv_group_num,"设备："+ group.getChildren().size());
                // A house with devices shows its count in the main color and its header can be
                // tapped; an empty house uses the group title color and its header is disabled.
                holder.setTextColor(R.id.tv_group_num,group.getChildren().size()>0?R.color.main_color:R.color.text_group_title_color);
                holder.setBackgroundRes(R.id.iv_arrow,group.isExpend()?R.drawable.up_arrow:R.drawable.down_arrow);
                holder.setEnable(R.id.ll_group,group.getChildren().size()==0?false:true);
                break;
            case 1:
                holder.setText(R.id.tv_left, group.getRoomName());
                holder.setText(R.id.tv_right,group.getSdDeviceName());
                // The position is read when tapped, not when bound, so it stays right after rows
                // above change.
                holder.setOnClickListener(R.id.main,v -> itemViewClickOp(v,holder.getAdapterPosition()));
                holder.setOnClickListener(R.id.btn_del,v -> itemViewClickOp(v,holder.getAdapterPosition()));
                break;
        }
    }

    private void itemViewClickOp(View view,int position){
        // With no callback set, taps are ignored.
        if(itemViewClick!=null){
            itemViewClick.viewOnclick(view,position);
        }
    }

    public void setItemViewClick(ItemViewClick itemViewClick){
        this.itemViewClick=itemViewClick;
    }
}
