/*
 * Lists rooms with a checkbox each and keeps a running count of checked rooms in checkNum. A room
 * whose model is bound to another owner is disabled in isEnabled and shows a hint instead of a
 * selectable checkbox. Checked and enabled state live on the OwnerHouse models. setCheckedAll and
 * setEnableAll change all models at once, and getView reads them back. setChecked changes only the
 * counter, so callers must update the model's checked flag themselves to keep the two in step.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.OwnerHouse;

public class OwnerRoomAdapter extends BaseAdapter {

    private Context mContext;
    private List<OwnerHouse> list;
    /**
     * Only setCheckedAll, setChecked and setCheckNum change this value; nothing recounts it from
     * the models.
     */
    private int checkNum;

    public OwnerRoomAdapter(Context context, List<OwnerHouse> list) {
        super();
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public boolean isEnabled(int position) {
        OwnerHouse model = list.get(position);
        if (model.isBindOther()) {
            return false;
        }
        return true;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler viewHodler = null;
        if (convertView == null) {
            viewHodler = new ViewHodler();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_owner_room, null);
            viewHodler.tv_room_name = convertView.findViewById(R.id.tv_room_name);
            viewHodler.tv_about_room = convertView.findViewById(R.id.tv_about_room);
            viewHodler.cb_select = convertView.findViewById(R.id.cb_select);
            convertView.setTag(viewHodler);
        } else {
            viewHodler = (ViewHodler) convertView.getTag();
        }
        viewHodler.cb_select.setVisibility(View.VISIBLE);
        OwnerHouse model = list.get(position);
        viewHodler.tv_room_name.setText(model.getRoomName());
        // Defaults come from the model. If the room is not enabled, these are final and the hint
        // stays invisible.
        viewHodler.cb_select.setEnabled(model.isEnable());
        viewHodler.cb_select.setChecked(model.isChecked());
        viewHodler.tv_about_room.setVisibility(View.INVISIBLE);
        if (model.isEnable()) {
            viewHodler.cb_select.setEnabled(true);
            // A room bound to another owner shows the hint and a disabled checkbox, even when the
            // room is enabled.
            if (model.isBindOther()) {
                viewHodler.tv_about_room.setText(R.string.text_owner_house_hint);
                viewHodler.tv_about_room.setVisibility(View.VISIBLE);
                viewHodler.cb_select.setEnabled(false);
            } else {
                if (model.isChecked()) {
                    viewHodler.cb_select.setChecked(true);
                } else {
                    viewHodler.cb_select.setChecked(false);
                }
                viewHodler.cb_select.setVisibility(View.VISIBLE);
                viewHodler.tv_about_room.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Returns early on a null or empty list. This method does not refresh the view, so callers
     * must notify the adapter afterwards.
     */
    public void setCheckedAll(boolean isCheck) {
        if (list == null || list.size() == 0) {
            return;
        }

        for (OwnerHouse model : list) {
            // Rooms bound to other owners keep their checked flag.
            if (!model.isBindOther()) {
                model.setIsChecked(isCheck);
            }
        }

        if (isCheck) {
            // The count becomes the number of checkable rooms. For example, 5 rooms with 2 bound
            // elsewhere gives 3.
            checkNum = getCanCheckNum();
        } else {
            checkNum = 0;
        }
    }

    /**
     * Adds or subtracts one with no bounds check, so repeated or unmatched calls can push the
     * count past the selectable total or below zero.
     */
    public void setChecked(boolean isCheck, int position) {
        if (isCheck) {
            checkNum++;
        } else {
            checkNum--;
        }
    }

    /**
     * Sets every model's enabled flag, including rooms bound elsewhere, then refreshes the list.
     */
    public void setEnableAll(boolean isEnable) {
        if (list == null || list.size() == 0) {
            return;
        }

        for (OwnerHouse model : list) {
            model.setEnable(isEnable);
        }

        notifyDataSetChanged();
    }

    public int getCheckNum() {
        return checkNum;
    }

    public void setCheckNum(int checkNum) {
        this.checkNum = checkNum;
    }

    /**
     * Counts rooms not bound to another owner; this is the maximum checkNum that setCheckedAll
     * sets.
     */
    public int getCanCheckNum() {
        int count = 0;
        for (OwnerHouse model : list) {
            if (!model.isBindOther()) {
                count++;
            }
        }
        return count;
    }

    class ViewHodler {
        private TextView tv_room_name;
        private TextView tv_about_room;
        private CheckBox cb_select;
    }
}
