/*
 * Fills home-screen entries from IndexMainFragment.IndexItem with an icon, title, description and
 * a "new" badge. Divider lines are chosen by adapter position: the vertical line shows at
 * positions 1 and 3, the horizontal line at positions 0 and 1. Position 2 shows neither, and so
 * does any position past 3.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.fragment.index.IndexMainFragment;

public class IndexItemLeftAdapter extends brivario.project.rentalhouse.app.adapter.base.CommonAdapter {
    public IndexItemLeftAdapter(Context context, List list) {
        super(context, list, R.layout.item_index_left_lay);
    }

    @Override
    public void convert(brivario.project.rentalhouse.app.adapter.base.BaseViewHolder holder, Object item) {
        IndexMainFragment.IndexItem indexItem = (IndexMainFragment.IndexItem) item;
        holder.setBackgroundRes(R.id.iv_icon,indexItem.ImageId);
        holder.setText(R.id.tv_title,indexItem.title);
        holder.setText(R.id.tv_description,indexItem.description);
        holder.setVisible(R.id.iv_new,indexItem.isShowNew);
        holder.setVisible(R.id.tv_line_v,holder.getAdapterPosition()==1||holder.getAdapterPosition()==3);
        holder.setVisible(R.id.tv_line_h,holder.getAdapterPosition()==0||holder.getAdapterPosition()==1);

    }
}
