package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.widget.CheckBox;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.House;

/**
 * Houses a bank account can be tied to, each with a tick box that follows House.isChecked.
 */
public class BankHouseAdapter extends CommonAdapter<House> {

    public BankHouseAdapter(Context context, List<House> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    public void conver(BaseViewHolder holder, House house, int position) {
        holder.setText(R.id.tv_house_name, house.getHouseName());
        CheckBox ck_house = holder.getView(R.id.ck_house);
        ck_house.setChecked(house.isChecked());
    }

    /** Ticks or clears every house. */
    public void setCheckedAll(boolean checked) {
        for (House house : mList) {
            house.setChecked(checked);
        }
    }

    /** Ticks the house with this id. */
    public void setCheckedSingle(String houseId) {
        for (House house : mList) {
            if (house.getId() != null && house.getId().equals(houseId)) {
                house.setChecked(true);
            }
        }
    }

    /**
     * Shows the new state of the row at position and ticks the "all" box only while every house is
     * ticked.
     */
    public void setCheckedSingle(int position, boolean checked, CheckBox ckAll) {
        mList.get(position).setChecked(checked);
        boolean all = true;
        for (House house : mList) {
            if (!house.isChecked()) {
                all = false;
                break;
            }
        }
        ckAll.setChecked(all);
        notifyDataSetChanged();
    }
}
