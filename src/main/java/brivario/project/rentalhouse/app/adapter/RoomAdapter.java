/*
 * Binds rooms to rows that also carry a slide-out operation layout. Each row shows the room name,
 * a description from RoomUtils, a release-status colour and a tenant-count hint. The edit, delete
 * and top buttons all forward to one ItemViewClick callback with the row position. The delete
 * button is shown only when the user has delete authority on rooms.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AuthorityUtil;
import brivario.project.rentalhouse.app.common.RoomUtils;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.textView.ShapeTextView;

public class RoomAdapter extends CommonAdapter<Room> {

    private Context mContext = null;

    private List<Room> list = null;

    String nameFormat = null;

    View view;

    ItemViewClick itemViewClick;

    public RoomAdapter(Context context, List<Room> list, View view) {
        super(context, list, R.layout.item_room, R.layout.slide_operation);
        this.mContext = context;
        this.list = list;
        // Loaded once here and filled with the customer count on each bind.
        this.nameFormat = mContext.getResources().getString(R.string.text_room_havecustomer);
        this.view = view;
    }

    @Override
    public void conver(BaseViewHolder viewHolder, Room data, int position) {
        int count = data.CustomerCount;
        ShapeTextView status = (ShapeTextView) viewHolder.getView(R.id.tv_release_status);
        TextView tv_room_depict = (TextView) viewHolder.getView(R.id.tv_room_depict);
        RoomUtils.setDepict(data, tv_room_depict);
        // Released rooms get state_color2 and unreleased rooms get state_color9. The release flag
        // also picks the edit button's label.
        status.setSolidColor(data.isRelease() ? R.color.state_color2 : R.color.state_color9);
        viewHolder.setText(R.id.tv_item_name, data.getRoomName());
        TextView tv_item_hint = (TextView) viewHolder.getView(R.id.tv_item_hint);
        // Zero tenants shows the no-customer text in state_color2. For example, 3 tenants fills
        // nameFormat with 3 and uses the subtitle colour.
        if (count == 0) {
            tv_item_hint.setText(R.string.text_room_nocustomer);
            tv_item_hint.setTextColor(CommonUtils.getColor(R.color.state_color2));
        } else {
            tv_item_hint.setText(String.format(nameFormat, count));
            tv_item_hint.setTextColor(CommonUtils.getColor(R.color.text_item_subtitle_color));
        }
        TextView btn_del = (TextView) viewHolder.getView(R.id.btn_del);
        TextView btn_edit = (TextView) viewHolder.getView(R.id.btn_edit);
        btn_edit.setVisibility(View.VISIBLE);
        btn_edit.setText(data.isRelease() ? "下架" : "招租");
        // The three buttons share one callback, which must tell them apart by view id. Listeners
        // are replaced on every bind, so the captured position always matches the current row.
        btn_edit.setOnClickListener(v ->{
            if(null != itemViewClick) {
                itemViewClick.viweOnclick(v, position);
            }
        });
        btn_del.setOnClickListener(v ->{
            if(null != itemViewClick) {
                itemViewClick.viweOnclick(v, position);
            }
        });
        TextView btn_top = (TextView) viewHolder.getView(R.id.btn_top);
        btn_top.setVisibility(View.VISIBLE);
        btn_top.setOnClickListener(v -> {
            if (null != itemViewClick) itemViewClick.viweOnclick(v, position);
        });
        //根据权限设置隐藏
        if (!AuthorityUtil.haveAuthority("Room", "D")) {
            btn_del.setVisibility(View.GONE);
        }else{
            btn_del.setVisibility(View.VISIBLE);
        }
    }

    public void setItemViewClick(ItemViewClick itemViewClick) {
        this.itemViewClick = itemViewClick;
    }

    /**
     * Receives the tapped button and the row position for edit, delete and top actions.
     */
    public interface ItemViewClick{
        void viweOnclick(View view, int position);
    }
}
