/*
 * Shows sent quick notices with their title and send time, using one layout per row. The main area
 * and the delete button both forward to the same listener with the row's notice, so the receiver
 * tells them apart by the clicked view. Clicks do nothing until setItemViewClick supplies a
 * listener.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.adapter.base.CommonAdapter;
import brivario.project.rentalhouse.app.entity.NoticeSend;

/**
 * Description:快速通知发出
 */

public class NoticeSendAdapter extends CommonAdapter {

    public NoticeSendAdapter(Context context, List<NoticeSend> datas) {
        super(context, datas, R.layout.item_quick_notice_sends);
    }

    ItemViewClick itemViewClick;

    @Override
    public void convert(BaseViewHolder holder, Object item) {
        NoticeSend noticeSend = (NoticeSend) item;
        holder.setText(R.id.tv_title, noticeSend.getTitle());
        holder.setText(R.id.tv_time, noticeSend.getSendTime());

        // Listeners are set again on each bind, so a recycled row reports the notice it currently
        // shows.
        holder.setOnClickListener(R.id.main, view -> {
            if (itemViewClick != null)
                itemViewClick.viewOnclick(view, noticeSend);
        });
        holder.setOnClickListener(R.id.btn_del, view -> {
            if (itemViewClick != null)
                itemViewClick.viewOnclick(view, noticeSend);
        });
    }

    public interface ItemViewClick {
        void viewOnclick(View v, NoticeSend noticeSend);
    }

    public void setItemViewClick(ItemViewClick itemViewClick) {
        this.itemViewClick = itemViewClick;
    }
}
