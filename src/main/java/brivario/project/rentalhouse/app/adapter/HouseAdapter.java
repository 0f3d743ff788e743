/*
 * Binds House entries to rows that show a name, a room-occupancy summary and slide-out buttons,
 * leaving layout handling to CommonAdapter. getdepict builds the summary as HTML from string
 * resources and two colors, all loaded once in the constructor. Both slide buttons report through
 * one ItemViewClick set with setItemViewClick. Delete is shown only to users with the House "D"
 * authority.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AuthorityUtil;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.entity.House;

/**
 * House rows carry a slide_operation layout whose 置顶 and delete buttons report the bound row position.
 */
public class HouseAdapter  extends CommonAdapter<House> {

    public HouseAdapter(Context context, List<House> list) {
        super(context, list, R.layout.item_house,R.layout.slide_operation);

        //取得文字内容
        depictFormat = context.getResources().getString(R.string.text_house_depict);
        depictFormat1 = context.getResources().getString(R.string.text_house_depict1);

        //内容颜色
        textColor = context.getResources().getColor(
                R.color.state_color2);
        textColor2 = context.getResources().getColor(
                R.color.text_state_color1);
    }
    /**
     * Three-argument format: total rooms, house type name, free rooms; used when some room is
     * free.
     */
    String depictFormat = null;
    /**
     * Two-argument format: total rooms, house type name; used when no room is free.
     */
    String depictFormat1 = null;
    @Override
    public void conver(final BaseViewHolder holder,
                       House info,final int position) {
        holder.setText(R.id.tv_house_name,info.getHouseName());
        //汇总内容
        TextView tv_depict = holder.getView(R.id.tv_house_depict);

        // Houses with no rooms skip the summary and show the fixed no-rooms text.
        if(info.roomCount > 0){
        tv_depict.setText(Html.fromHtml(getdepict(info)));
            //房间满租时
            if(info.freeRoomCount == 0){
            }else{

            }
        }else{
            tv_depict.setText(R.string.text_house_no);
        }
        TextView btn_del = holder.getView(R.id.btn_del);
        btn_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemViewClick != null){
                    // The position is the one captured at bind time, so the callback receives the
                    // row's index as last bound.
                    itemViewClick.viweOnclick(v,position);
                }
            }
        });
        // 置顶 goes to the same callback, which tells the two apart by view id.
        TextView btn_top = holder.getView(R.id.btn_top);
        btn_top.setVisibility(View.VISIBLE);
        btn_top.setOnClickListener(v -> {
            if (itemViewClick != null) itemViewClick.viweOnclick(v, position);
        });
        // Delete is hidden unless the current user holds the House "D" authority. Both branches
        // set visibility explicitly, so a reused row never keeps an older state.
        if(!AuthorityUtil.haveAuthority("House","D")){
            btn_del.setVisibility(View.GONE);
        }else{
            btn_del.setVisibility(View.VISIBLE);
        }

    }

    //内容颜色
    int textColor;
    int textColor2;
    public void setItemViewClick(ItemViewClick itemViewClick){
        this.itemViewClick = itemViewClick;
    }
    ItemViewClick itemViewClick;
    public interface ItemViewClick{
        public void viweOnclick(View view,int position);
    }

    /**
     * 取得说明文字
     */
    private String getdepict(House info){

        String hType = Config.getHouseTypeNameFistItem(info.getHouseType());

        String depictStr = "";
        //房间满租时
        if(info.freeRoomCount == 0){
            // Color ints are written as-is into the font tag. With roomCount 5 and freeRoomCount
            // 2, the total 5 is wrapped in textColor and the free count 2 in textColor2, filling
            // the three-argument format. With 0 free rooms, only the total is colored and the
            // two-argument format is used.
            String textColorStr = "<font color=" +
                    textColor + ">"+ info.roomCount+"</font>";
            //全部满租
            depictStr = String.format(depictFormat1, textColorStr,hType);

        }else{
            String textColorStr1 = "<font color=" +
                    textColor + ">"+ info.roomCount+"</font>";
            String textColorStr2 = "<font color=" +
                    textColor2 + ">"+info.freeRoomCount+"</font>";
            depictStr = String.format(depictFormat,textColorStr1,
                    hType,textColorStr2);

        }

        return depictStr;

    }
}
