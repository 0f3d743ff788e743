/*
 * Lists repeat options from a string array and marks the one at selectIdx with a selected icon;
 * all other rows get the unselected icon. setSelectIdx moves the mark and redraws the list. A null
 * array gives an empty list.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;

public class RemindRepeatSelectAdapter extends BaseAdapter {

    private Context mContext = null;

    String[] repeats = null;

    /**
     * An index outside the array, for example -1, leaves every row unselected.
     */
    private int selectIdx = 0;

    public RemindRepeatSelectAdapter(Context mContext, String[] repeats, int selectIdx) {
        this.mContext = mContext;
        this.repeats = repeats;
        this.selectIdx = selectIdx;
    }

    @Override
    public int getCount() {
        return repeats == null ? 0 : repeats.length;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return repeats == null ? null : repeats[position];
    }

    @Override
    public View getView(final int positon, View contetView, ViewGroup parent) {
        ViewHolder holder = null;
        if (contetView == null) {
            holder = new ViewHolder();
            contetView = LayoutInflater.from(this.mContext).inflate(R.layout.item_quick_remind_repeate, null);
            holder.type_name = (TextView) contetView.findViewById(R.id.tv_type_name);
            holder.type_select = (ImageView) contetView.findViewById(R.id.iv_type_select);
            contetView.setTag(holder);
        } else {
            holder = (ViewHolder) contetView.getTag();
        }

        // Safe to index here because getCount is 0 when the array is null, so no row is requested.
        holder.type_name.setText(repeats[positon]);
        // Both branches set an icon, because recycled rows keep the icon of their previous
        // position.
        if (this.selectIdx == positon) {
            holder.type_select.setImageResource(R.drawable.item_select_icon);
        } else {
            holder.type_select.setImageResource(R.drawable.item_unselect_icon);
        }
        return contetView;
    }

    /**
     * Redraws immediately, so only one row shows the selected icon at a time.
     */
    public void setSelectIdx(int idx) {
        selectIdx = idx;
        this.notifyDataSetChanged();
    }

    class ViewHolder {
        public TextView type_name = null;
        public ImageView type_select = null;
    }

}
