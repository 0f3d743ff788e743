/*
 * Lists plain strings in a ListView, one item_reading_type row each, with a check icon on the row
 * whose text equals the type name given at construction. Rows are recycled through a ViewHolder
 * kept in the view's tag.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import brivario.project.rentalhouse.app.R;

public class SelectReadingAdapter extends BaseAdapter {
    private List<String> list;
    private Context mContext;
    private String typeName;

    public SelectReadingAdapter(Context context, List<String> list, String type) {
        mContext = context;
        this.list = list;
        this.typeName = type;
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
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the root layout params from the XML are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_reading_type, null);
            holder.tv_type_name = (TextView) convertView.findViewById(R.id.tv_type_name);
            holder.iv_type_select = (ImageView) convertView.findViewById(R.id.iv_type_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_type_name.setText(list.get(position));
        // The match compares the displayed text with typeName, so every row holding that exact
        // string is checked and a null typeName checks none.
        if (holder.tv_type_name.getText().toString().equals(typeName)) {
            holder.iv_type_select.setVisibility(View.VISIBLE);
        } else {
            holder.iv_type_select.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv_type_name;
        ImageView iv_type_select;
    }
}
