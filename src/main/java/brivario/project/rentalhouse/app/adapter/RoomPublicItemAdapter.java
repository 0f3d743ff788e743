/*
 * Lists amenity items, each with a name and a checkbox mirroring the item's checked flag, and
 * collects the checked ones on demand.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.RoomPublicItem;

/**
 * 房源配套项目
 */
public class RoomPublicItemAdapter extends CommonAdapter<RoomPublicItem>{
private Context mContext=null;
    public RoomPublicItemAdapter(Context context, List<RoomPublicItem> data){
        super(context, data, R.layout.item_house_room_public_item);
        mContext = context;
    }
    @Override
    public void conver(BaseViewHolder holder, RoomPublicItem roomPublicItem,int position) {
        holder.setText(R.id.tv_name,roomPublicItem.getItemName());
        CheckBox ck=(CheckBox)holder.getView(R.id.ck_ck);
        // The checkbox only reflects the model; the checked flag lives on the item, which is what
        // getCheckedItems reads.
        ck.setChecked(roomPublicItem.isChecked());
    }

    public List<RoomPublicItem> getCheckedItems(){
        // Gives null when no list is set, but an empty list when the list has no checked items.
        if(mList==null) return null;
        List<RoomPublicItem> res=new ArrayList<>();
        for(RoomPublicItem roomPublicItem : mList){
            if(roomPublicItem.isChecked()){
                res.add(roomPublicItem);
            }
        }
        return res;
    }

}
