/*
 * Lists notice groups by name. Taps on the name and on the delete button both go to one
 * ItemViewClick callback with the tapped view and its NoticeGroup. The listener tells the two
 * actions apart by the view's id. Taps do nothing until setItemViewClick supplies a listener.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.adapter.base.CommonAdapter;
import brivario.project.rentalhouse.app.entity.NoticeGroup;

/**
 * 通知组设置适配器
 */
public class NoticeGroupAdapter extends CommonAdapter {
    /**
     * Read at tap time, so it can be set or replaced after rows are already bound.
     */
    ItemViewClick itemViewClick;

    public NoticeGroupAdapter(Context context, List<NoticeGroup> mData) {
        super(context, mData, R.layout.item_quick_notice_groupset);
        this.mContext = context;
    }

    @Override
    public void convert(BaseViewHolder holder, final Object item) {
        NoticeGroup bean = (NoticeGroup) item;
        holder.setText(R.id.tv_group_name, bean.getGroupName());
        holder.setOnClickListener(R.id.tv_group_name, v -> {
            // The null check lets rows be bound before a listener exists.
            if (itemViewClick != null) itemViewClick.viewOnclick(v, bean);
        });
        holder.setOnClickListener(R.id.btn_del, v -> {
            if (itemViewClick != null) itemViewClick.viewOnclick(v, bean);
        });
    }

    public void setItemViewClick(ItemViewClick itemViewClick) {
        this.itemViewClick = itemViewClick;
    }

    public interface ItemViewClick {
        void viewOnclick(View v, NoticeGroup item);
    }
}
