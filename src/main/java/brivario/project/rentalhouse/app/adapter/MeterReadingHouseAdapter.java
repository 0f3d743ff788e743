/*
 * Lists houses for meter reading, showing each house name and an HTML description of its room
 * counts. The constructor reads two format strings and two colors from the Context once, and
 * convert reuses them for every row. A house with a roomCount of zero or less gets a fixed "no
 * rooms" string instead of a description.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Picture;

public class MeterReadingHouseAdapter extends BaseQuickAdapter<House, BaseViewHolder> {
    /**
     * depictFormat takes three arguments: the colored room count, the type name and the colored
     * free-room count. depictFormat1 takes only the first two.
     */
    String depictFormat = null;
    String depictFormat1 = null;
    int textColor;
    int textColor2;

    public MeterReadingHouseAdapter(Context context, List<House> data) {
        super(R.layout.item_quick_meterreadig_house, data);
        depictFormat = context.getResources().getString(R.string.text_house_depict);
        depictFormat1 = context.getResources().getString(R.string.text_house_depict1);
        textColor = context.getResources().getColor(R.color.state_color2);
        textColor2 = context.getResources().getColor(R.color.text_state_color1);
    }

    @Override
    protected void convert(BaseViewHolder helper, House data) {
        List<Picture> mPicture = data.pics;
        helper.setText(R.id.tv_house_name, data.getHouseName());
        TextView tvHouseDepict = ((TextView) helper.getView(R.id.tv_house_depict));
        // Html.fromHtml is needed because getdepict wraps the counts in font tags.
        if (data.roomCount > 0) {
            tvHouseDepict.setText(Html.fromHtml(getdepict(data)));
        } else {
            tvHouseDepict.setText(R.string.text_house_no);
        }
    }

    private String getdepict(House house) {

        // When no room is free, the shorter format drops the free count. Otherwise the free count
        // gets its own font color. For example, 5 rooms with 2 free fills depictFormat with 5 in
        // textColor, the type name, then 2 in textColor2.
        String htypename = Config.getHouseTypeNameFistItem(house.getHouseType());
        String tempRst = "";
        if (house.freeRoomCount == 0) {
            String tempnum = "<font color=" + textColor + ">" + house.roomCount + "</font>";
            tempRst = String.format(depictFormat1, tempnum, htypename);
        } else {
            String tempnum = "<font color=" + textColor + ">" + house.roomCount + "</font>";
            String tempnum2 = "<font color=" + textColor2 + ">" + house.freeRoomCount + "</font>";
            tempRst = String.format(depictFormat, tempnum, htypename, tempnum2);
        }
        return tempRst;
    }

}
