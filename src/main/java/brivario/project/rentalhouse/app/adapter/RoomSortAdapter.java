/*
 * Binds rooms into the item_room layout for the sorting screen, with the sort handle shown and the
 * image hidden. Each row shows the room name, a customer hint, a description filled by RoomUtils
 * and a release badge whose color depends on isRelease.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.RoomUtils;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.widgets.textView.ShapeTextView;

/**
 * 房间排序
 */
public class RoomSortAdapter extends CommonAdapter<Room> {
    private Context mContext=null;
    private List<Room> list=null;
    String nameFormat=null;
    View view;
    public RoomSortAdapter(Context context, List<Room> data,View view) {
        super(context, data, R.layout.item_room);
        mContext=context;
        list=data;
        // Format string read once here and reused for every row that has customers.
        nameFormat = mContext.getResources().getString(R.string.text_room_havecustomer);
        this.view=view;
    }
    @Override
    public void conver(BaseViewHolder holder, Room room, int position) {
        LinearLayout tv_sort=(LinearLayout)holder.getView(R.id.ll_sort);
        // Set on every bind so a recycled row always shows the handle and hides the image.
        tv_sort.setVisibility(View.VISIBLE);
        ImageView iv_img=(ImageView) holder.getView(R.id.iv_img);
        iv_img.setVisibility(View.GONE);
        int customerCount= room.CustomerCount;//room客户数量
        holder.setText(R.id.tv_item_name, room.getRoomName());
        TextView tv_hint=(TextView)holder.getView(R.id.tv_item_hint);
        // Zero customers show the fixed no-customer text in state_color2; any other count, say 3,
        // goes through String.format(nameFormat, 3) in the subtitle color.
        if(customerCount==0){ //room客户为空
            tv_hint.setText(R.string.text_room_nocustomer);
            tv_hint.setTextColor(mContext.getResources().getColor(R.color.state_color2));
        }else {
            tv_hint.setText(String.format(nameFormat,customerCount));
            tv_hint.setTextColor(mContext.getResources().getColor(R.color.text_item_subtitle_color));
        }
        ShapeTextView tv_sign=(ShapeTextView)holder.getView(R.id.tv_release_status);
        TextView tv_room_depict=(TextView)holder.getView(R.id.tv_room_depict);

        //room描述设置
        RoomUtils.setDepict(room,tv_room_depict);

        // Both branches set a color, so a recycled row never keeps the previous badge color.
        if(room.isRelease()) {
            tv_sign.setSolidColor(R.color.state_color2);
        }else {
            tv_sign.setSolidColor(R.color.state_color9);
        }
    }

}
