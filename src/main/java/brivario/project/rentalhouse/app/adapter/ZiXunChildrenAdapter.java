/*
 * Renders each ZiXunBean as a child row with a title, a description and an image loaded through
 * xUtils. ZiXunAdapter1 uses it as the adapter for its nested lists.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.ZiXunBean;

public class ZiXunChildrenAdapter extends SuperBaseAdapterNoFirst<ZiXunBean> {
    private Context ctx;

    public ZiXunChildrenAdapter(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder1;
        // The row is inflated without a parent, and its holder is created once and stored as the
        // view's tag.
        if (convertView == null) {
            //创建对象
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.zixun_item_children_style, null);
            holder1 = new ViewHolder();
            holder1.chideren_content_Img = (ImageView) convertView.findViewById(R.id.zixun_item_children_content_img);
            holder1.chidren_Title_Tv = (TextView) convertView.findViewById(R.id.zixun_item_children_title_tv);
            holder1.chidren_content_Tv = (TextView) convertView.findViewById(R.id.zixun_item_children_content_tv);
            convertView.setTag(holder1);
        }

        // The holder is read from the tag on both paths, so new and recycled rows bind the same
        // way.
        holder1 = (ViewHolder) convertView.getTag();

        // All three views are set on every call because convertView may be a recycled row still
        // showing an earlier item.
        holder1.chidren_content_Tv.setText(getItem(position).getDescription());
        holder1.chidren_Title_Tv.setText(getItem(position).getTitle());
        x.image().bind(holder1.chideren_content_Img, getItem(position).getImageURL());

        return convertView;
    }

    /**
     * Cached child views for one row, kept in the row's tag.
     */
    class ViewHolder {
        TextView chidren_Title_Tv;
        ImageView chideren_content_Img;
        TextView chidren_content_Tv;

    }
}
