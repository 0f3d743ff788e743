/*
 * Lists Area items by putting each area's name into tv_location of the row layout passed to the
 * constructor; CommonAdapter handles inflation and holders.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.Area;

public class AreaAdapter extends CommonAdapter<Area> {

    private List<Area> dataList;
    private Context context;

    public AreaAdapter(Context context, List dataList,int resId) {
        super(context,dataList,resId);
    }

    @Override
    public void conver(BaseViewHolder holder, Area area, int position) {
        holder.setText(R.id.tv_location, area.getAreaName());
    }
}
