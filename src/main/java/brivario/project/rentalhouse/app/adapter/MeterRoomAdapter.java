/*
 * Shows rooms with one checkbox each and offers bulk selection helpers over the list passed in.
 * Each checkbox mirrors its room's enabled and checked flags. Only enabled rooms take part in
 * selection: bulk selecting skips disabled rooms, the all-selected test ignores them, and the
 * selected list leaves them out.
 */
package brivario.project.rentalhouse.app.adapter;

import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.MeterHouseRoom;

public class MeterRoomAdapter extends BaseQuickAdapter<MeterHouseRoom.Room, BaseViewHolder> {
    List<MeterHouseRoom.Room> rooms;

    public MeterRoomAdapter(List<MeterHouseRoom.Room> datas) {
        super(R.layout.item_meter_room, datas);
        this.rooms = datas;
    }

    @Override
    protected void convert(BaseViewHolder helper, MeterHouseRoom.Room data) {
        helper.setText(R.id.tv_room_name, data.getRoomName());
        CheckBox checkBox = (CheckBox) helper.getView(R.id.cb_select);
        checkBox.setEnabled(data.isEnable());
        checkBox.setChecked(data.isChecked());
    }


    /**
     * Disabled rooms keep their previous checked state. The list is redrawn afterward.
     */
    public void setAllRoomSelect(boolean checked) {
        for (MeterHouseRoom.Room temp : rooms) {
            if (!temp.isEnable()) continue;
            temp.setChecked(checked);
        }
        notifyDataSetChanged();
    }


    public void setAllRoomEnable(boolean enable) {
        for (MeterHouseRoom.Room temp : rooms) {
            temp.setEnable(enable);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns true when no enabled room is unchecked. An empty list, or one with no enabled rooms,
     * also yields true.
     */
    public boolean checkSelectAll() {
        for (MeterHouseRoom.Room temp : rooms) {
            if (temp.isEnable() && !temp.isChecked()) return false;
        }
        return true;
    }

    /**
     * Returns true as soon as any room is enabled, and false for an empty list.
     */
    public boolean isAllEnable() {
        for (MeterHouseRoom.Room temp : rooms) {
            if (temp.isEnable()) return true;

        }
        return false;
    }

    /**
     * Returns a new list in data order. Changing it does not change the adapter's rows.
     */
    public List<MeterHouseRoom.Room> getSelectRooms() {
        List<MeterHouseRoom.Room> result = new ArrayList<>();
        for (MeterHouseRoom.Room temp : rooms) {
            if (temp.isEnable() && temp.isChecked()) result.add(temp);
        }
        return result;
    }
}
