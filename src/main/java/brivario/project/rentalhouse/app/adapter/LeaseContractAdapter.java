/*
 * Binds lease contract rows. Each row shows a title built from house, room and tenant, the
 * contract number, the operation time and a status label. The action buttons that appear depend on
 * the contract status and on flags in the item. Clicks on the row body and on every action button
 * are registered as child clicks, so the screen that owns the adapter handles them through its
 * item-child click listener.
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

public class LeaseContractAdapter extends BaseQuickAdapter<LeaseContractItem, BaseViewHolder> {

    public LeaseContractAdapter(List<LeaseContractItem> listDatas) {
        super(R.layout.item_customer_contract, listDatas);
    }


    @Override
    protected void convert(BaseViewHolder helper, LeaseContractItem item) {
        String name = item.getHouseName();
        // The room part is skipped when it is empty. For example, house "A", room "101" and tenant
        // "B" give "A-101-B", and the same house and tenant with an empty room give "A-B".
        if (!TextUtils.isEmpty(item.getRoomName())) {
            name += "-" + item.getRoomName();
        }
        name += "-" + item.getTenantName();
        helper.setText(R.id.tv_contract_code, "合同编号 " + item.getContractNO());
        helper.setText(R.id.tv_accept_name, name);
        helper.setText(R.id.tv_date, item.getOprationTime());
        helper.setText(R.id.tv_notice, item.getIsOwner() ? "通知业主" : "通知租客");

        ShapeTextView tv_status = helper.getView(R.id.tv_status);
        //视图控制
        helper.setGone(R.id.tv_cancel, item.getStatus() == 2);
        helper.setGone(R.id.tv_notice, item.isNoticeTenant());
        helper.setGone(R.id.tv_send, item.getStatus() == 3);
        helper.setGone(R.id.tv_del, item.getStatus() == 1);
        helper.setGone(R.id.tv_edit, item.getStatus() == 1 && item.getTenantAuthentication() == 0);
        helper.setGone(R.id.tv_sign, item.isLandLordSign());

        // Status codes are 0 voided, 1 draft, 2 signing and 3 completed. Each code sets both the
        // text and the colour.
        switch (item.getStatus()) {
            case 0:
                tv_status.setText("已作废");
                tv_status.setTextColor(CommonUtils.getColor(R.color.text_input_hint_color));
                break;
            case 1:  //草稿
                tv_status.setText("草稿");
                tv_status.setTextColor(CommonUtils.getColor(R.color.text_item_color));
                break;
            case 2: //签署中
                tv_status.setText("签署中");
                tv_status.setTextColor(CommonUtils.getColor(R.color.Red_light));
                break;
            case 3: //签署完成
                tv_status.setText("签署完成");
                tv_status.setTextColor(CommonUtils.getColor(R.color.text_item_color));
                break;
        }
        helper.addOnClickListener(R.id.cl_content);
        helper.addOnClickListener(R.id.tv_del);
        helper.addOnClickListener(R.id.tv_edit);
        helper.addOnClickListener(R.id.tv_sign);
        helper.addOnClickListener(R.id.tv_cancel);
        helper.addOnClickListener(R.id.tv_send);
        helper.addOnClickListener(R.id.tv_notice);
        helper.addOnClickListener(R.id.tv_download);
    }
}
