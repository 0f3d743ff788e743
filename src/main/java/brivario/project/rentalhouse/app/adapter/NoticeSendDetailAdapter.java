/*
 * Lists each recipient of a sent notice as house-room-tenant, with a delivery status text picked
 * from sendStatus by the status number. Status 0 draws the status in red and shows a resend view.
 * A click on that view goes to the registered listener with the recipient.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.adapter.base.CommonAdapter;
import brivario.project.rentalhouse.app.entity.NoticeSendTenant;

/**
 * Description:快速通知发出
 */

public class NoticeSendDetailAdapter extends CommonAdapter {

    /**
     * Indexed directly by the status, so statuses must stay within 0 to 3; status 2, for example,
     * shows the third entry.
     */
    String[] sendStatus = {"发送失败", "已送达", "已阅读", "手机短信发送"};

    public NoticeSendDetailAdapter(Context context, List<NoticeSendTenant> datas) {
        super(context, datas, R.layout.item_notice_send_angin);
    }

    ItemViewClick itemViewClick;

    @Override
    public void convert(BaseViewHolder holder, Object item) {
        NoticeSendTenant noticeSend = (NoticeSendTenant) item;
        holder.setText(R.id.tv_name, noticeSend.getHouseName() + "-" + noticeSend.getRoomName() + "-" + noticeSend.getTenantName());
        holder.setText(R.id.tv_status, sendStatus[noticeSend.getStatus()]);
        holder.setTextColor(R.id.tv_status, noticeSend.getStatus() == 0 ? R.color.Red1 : R.color.text_state_color5);
        // Visibility is set both ways on every bind, so a recycled row that last showed a status 0
        // item does not keep the resend view.
        holder.setVisible(R.id.tv_send, noticeSend.getStatus() == 0);

        // The listener captures the recipient bound now, so a recycled row resends for its current
        // item.
        holder.setOnClickListener(R.id.tv_send, view -> {
            if (itemViewClick != null)
                itemViewClick.viewOnclick(view, noticeSend);
        });
    }

    public interface ItemViewClick {
        void viewOnclick(View v, NoticeSendTenant noticeSend);
    }

    public void setItemViewClick(ItemViewClick itemViewClick) {
        this.itemViewClick = itemViewClick;
    }
}
