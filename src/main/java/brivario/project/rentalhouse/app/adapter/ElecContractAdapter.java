/*
 * Binds electronic lease contracts into cards. Each card shows the contract number, a
 * house-room-tenant subtitle, the operation time, an owner icon and a coloured status label. The
 * action views of the card layout are hidden on every bind, and only the content area is
 * registered for the library's child-click callback.
 */
package brivario.project.rentalhouse.app.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.LeaseContractItem;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.textView.ShapeTextView;

public class ElecContractAdapter extends BaseQuickAdapter<LeaseContractItem, BaseViewHolder> {
    public ElecContractAdapter(List<LeaseContractItem> data) {
        super(R.layout.item_customer_contract, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, LeaseContractItem item) {
        String attribute = "";
        // The room part is left out when there is no room name, e.g. house A and tenant Tom give
        // "A-Tom", while room 101 gives "A-101-Tom".
        if (TextUtils.isEmpty(item.getRoomName())) {
            attribute = item.getHouseName();
        } else {
            attribute = item.getHouseName() + "-" + item.getRoomName();
        }
        final String subTitleName = attribute + "-" + item.getTenantName();
        holder.setText(R.id.tv_contract_code, "合同编号 " + item.getContractNO());
        holder.setText(R.id.tv_accept_name, subTitleName);
        holder.setText(R.id.tv_date, item.getOprationTime());
        holder.setVisible(R.id.icon_owner, item.getIsOwner());
        ShapeTextView tv_status = holder.getView(R.id.tv_status);
        // Hidden on every bind, so a recycled card never shows these actions.
        holder.setGone(R.id.tv_cancel, false);
        holder.setGone(R.id.tv_notice, false);
        holder.setGone(R.id.tv_send, false);
        holder.setGone(R.id.tv_del, false);
        holder.setGone(R.id.tv_edit, false);
        holder.setGone(R.id.tv_sign, false);
        // Codes 0 to 3 map to voided, draft, signing and signed; any other value keeps the text
        // and colour left from the item bound before.
        switch (item.getStatus()) {
            case 0:
                tv_status.setText("已作废");
                tv_status.setTextColor(CommonUtils.getColor(R.color.text_input_hint_color));
                break;
            case 1:
                tv_status.setText("草稿");
                tv_status.setTextColor(CommonUtils.getColor(R.color.text_item_color));
                break;
            case 2:
                tv_status.setText("签署中");
                tv_status.setTextColor(CommonUtils.getColor(R.color.Red_light));

                break;
            case 3:
                tv_status.setText("签署完成");
                tv_status.setTextColor(CommonUtils.getColor(R.color.text_item_color));
                break;
        }
        // Taps on the content area arrive through the adapter's item-child click listener, keyed
        // by this view id.
        holder.addOnClickListener(R.id.cl_content);
    }
}
