/*
 * Feeds a ListView with sub-users shown as either title rows or name rows, chosen for each item by
 * its type field. getItemViewType drives both inflation and recycling. With two view types,
 * ListView passes back only a convertView of the same type, so its tag can be cast to the matching
 * holder. Item rows show the nickname; title rows show it as the title and hide the bill count.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.SubUsers;

public class SubUsersAdapter extends BaseAdapter {
    private Context mContext = null;
    private List<SubUsers> list = null;
    private static final int TYPE_ITEM = 0;//组元素
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_MAX_COUNT = 2;

    public SubUsersAdapter(Context mContext, List<SubUsers> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItemViewType and getView still need it set, since they
        // are called only for existing positions.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Items with type -1 are titles; any other value gives an ordinary row.
        return list.get(position).type == -1 ? TYPE_TITLE : TYPE_ITEM;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        TitleHolder titleHolder;

        int type = getItemViewType(pos);
        SubUsers item = list.get(pos);
        if (convertView == null) {
            switch (type) {
                case TYPE_ITEM:
                    holder = new ViewHolder();
                    // Inflated with a null parent, so the root layout params from the XML are
                    // ignored.
                    convertView = LayoutInflater.from(this.mContext).inflate(
                            R.layout.item_subuser, null);
                    holder.tv_item_name = (TextView) convertView
                            .findViewById(R.id.tv_item_name);

                    convertView.setTag(holder);

                    break;
                case TYPE_TITLE:
                    titleHolder = new TitleHolder();
                    convertView = LayoutInflater.from(this.mContext).inflate(
                            R.layout.item_customer_title, null);
                    titleHolder.tv_icon = (TextView) convertView
                            .findViewById(R.id.tv_icon);
                    titleHolder.tv_title = (TextView) convertView
                            .findViewById(R.id.tv_title);
                    titleHolder.tv_bill_count = (TextView) convertView
                            .findViewById(R.id.tv_bill_count);

                    convertView.setTag(titleHolder);
                    break;
            }
        } else {
            switch (type) {
                case TYPE_ITEM:
                    holder = (ViewHolder) convertView.getTag();
                    break;
                case TYPE_TITLE:
                    titleHolder = (TitleHolder) convertView.getTag();
                    break;
            }
        }

        // Binding runs after both creation and reuse; for titles the holder is read again from the
        // tag, which covers both paths.
        switch (type) {
            case TYPE_ITEM:
                holder.tv_item_name.setText(item.getNickName());
                break;
            case TYPE_TITLE:
                titleHolder = (TitleHolder) convertView.getTag();
                titleHolder.tv_title.setText(item.getNickName());
                // Title rows in this list never show a bill count.
                titleHolder.tv_bill_count.setVisibility(View.GONE);
                break;
        }

        return convertView;
    }


    class ViewHolder {
        TextView tv_item_name = null;
    }

    class TitleHolder {
        TextView tv_icon = null;
        TextView tv_title = null;
        TextView tv_bill_count = null;
    }
}
