/*
 * Binds House entries to the house item layout for a sorting list. Each row shows a fixed sort
 * icon, the house name and the same occupancy summary used by the house list. Format strings and
 * the highlight color are read from resources once in the constructor. getdepict reuses them on
 * every bind.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Picture;

public class HouseSortAdapter  extends CommonAdapter<House> {
    private Context mContext = null;
    public HouseSortAdapter(Context context, List<House> list) {
        super(context, list, R.layout.item_house);
        mContext = context;

        //取得文字内容
        depictFormat = context.getResources().getString(R.string.text_house_depict);
        depictFormat1 = context.getResources().getString(R.string.text_house_depict1);

        //内容颜色
        textColor = context.getResources().getColor(
                R.color.state_color2);

    }
    /**
     * Three-argument summary format (total rooms, type name, free rooms), used when some room is
     * free.
     */
    String depictFormat = null;
    /**
     * Two-argument format (total rooms, type name), used when every room is rented.
     */
    String depictFormat1 = null;
    @Override
    public void conver(final BaseViewHolder holder,
                       House info,final int position) {
        ImageView ivHouse = holder.getView(R.id.iv_sort);
        // The image is reset to the sort icon on every bind, whatever pictures the house has.
        ivHouse.setImageResource(R.drawable.sort);
        List<Picture> pictureList = info.pics;
        if(pictureList != null && pictureList.size() >0){
            Picture pic = pictureList.get(0);
            pic.getWxutUrl();
        }

        holder.setText(R.id.tv_house_name,info.getHouseName());
        //汇总内容
        TextView tv_depict = holder.getView(R.id.tv_house_depict);

        // Houses with zero rooms show the fixed no-rooms text instead of a summary.
        if(info.roomCount > 0){
            tv_depict.setText(Html.fromHtml(getdepict(info)));
        }else{
            tv_depict.setText(R.string.text_house_no);
        }

    }

    //内容颜色
    int textColor;

    /**
     * 取得说明文字
     */
    private String getdepict(House info){

        String hType = Config.getHouseTypeNameFistItem(info.getHouseType());

        String depictStr = "";
        //房间满租时
        if(info.freeRoomCount == 0){
            String textColorStr = "<font color=" +
                    textColor + ">"+ info.roomCount +"</font>";
            //全部满租
            depictStr = String.format(depictFormat1, textColorStr,hType);

        }else{
            // Both counts use the same color here. For 5 rooms with 2 free, 5 and 2 are each
            // wrapped in a font tag carrying textColor and placed into depictFormat.
            String textColorStr1 = "<font color=" +
                    textColor + ">"+ info.roomCount+"</font>";
            String textColorStr2 = "<font color=" +
                    textColor + ">"+info.freeRoomCount+"</font>";
            depictStr = String.format(depictFormat, textColorStr1,
                    hType, textColorStr2);

        }

        return depictStr;

    }
}
