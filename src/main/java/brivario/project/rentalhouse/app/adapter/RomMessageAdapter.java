/*
 * Shows each notice's title and publish date in a list backed by SuperBaseAdapter, whose getItem
 * supplies the NoticeBean for a position. Rows are recycled through a ViewHolder tag.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.NoticeBean;

/**
 * Function:通知公告列表展示
 */
public class RomMessageAdapter extends SuperBaseAdapter<NoticeBean> {
    private Context ctx;

    public RomMessageAdapter(Context context) {
        this.ctx = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            // Inflates with the parent's context rather than the stored ctx.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notice_item_style, null);
            holder.title_tv = (TextView) convertView.findViewById(R.id.activity_notice_title_tv);
            holder.content_tv = (TextView) convertView.findViewById(R.id.activity_notice_content_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Title and publish date are trimmed, so both must be non-null or binding throws
        // NullPointerException.
        holder.title_tv.setText(getItem(position).getTitle().trim());
        // The second text view shows the publish date, not notice content.
        holder.content_tv.setText(getItem(position).getPublishDate().trim());
        return convertView;
    }

    class ViewHolder {
        TextView title_tv, content_tv;
    }
}
