/*
 * Fills home-screen entries from IndexMainFragment.IndexItem and forces every row's content block
 * to a single fixed height given at construction.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.fragment.index.IndexMainFragment;
import brivario.project.rentalhouse.app.utils.Tools;

public class IndexItemMidAdapter extends brivario.project.rentalhouse.app.adapter.base.CommonAdapter {
    /**
     * Row height in dp, converted to pixels with Tools.dip2px on each bind; the same value applies
     * to every row.
     */
    int height;
    private Context context;
    public IndexItemMidAdapter(Context context, List list,int height) {
        super(context, list, R.layout.item_index_mid_lay);
        this.height=height;
        this.context = context;
    }

    @Override
    public void convert(brivario.project.rentalhouse.app.adapter.base.BaseViewHolder holder, Object item) {
        IndexMainFragment.IndexItem indexItem = (IndexMainFragment.IndexItem) item;
        holder.setBackgroundRes(R.id.iv_icon,indexItem.ImageId);
        holder.setText(R.id.tv_title,indexItem.title);
        holder.setText(R.id.tv_description,indexItem.description);
        holder.setVisible(R.id.iv_new,indexItem.isShowNew);
        // New RelativeLayout params replace the existing ones, so margins set on rl_content in the
        // layout file are dropped. The width always matches the parent.
        RelativeLayout.LayoutParams layoutParams  = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,Tools.dip2px(context,height));
        RelativeLayout relativeLayout = holder.getView(R.id.rl_content);
        relativeLayout.setLayoutParams(layoutParams);
    }
}
