/*
 * Lists online rent payment records, each row with the house, room and tenant names, a date, the
 * settled amount and a status label from a string array resource.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.BillSnap;
import brivario.project.rentalhouse.app.utils.StringUtils;

public class BillSnapAdapter extends CommonAdapter {
    private String[] status = null;

    public BillSnapAdapter(Context context, List data, int layoutid) {
        super(context, data, R.layout.item_oline_rents);
        this.status = context.getResources().getStringArray(R.array.snap_bill_stauts);
    }

    @Override
    public void conver(BaseViewHolder holder, Object itemData, int position) {
        BillSnap bill = (BillSnap) itemData;
        holder.setText(R.id.tv_item_name, bill.getHouseName() + "-" + bill.getRoomName() + "-" + bill.getTenantName());
        String settlementTime = bill.getSettlementTime();
        String payDate = bill.getPayDate();
        // Shows the settlement time when there is one and falls back to the pay date otherwise.
        if (StringUtils.isEmpty(settlementTime)) {
            holder.setText(R.id.tv_item_hint, payDate);
        } else {
            holder.setText(R.id.tv_item_hint, settlementTime);
        }
        holder.setText(R.id.tv_item_money, AppUtils.doble2StrByNewFlot(bill.getSettlementMoney()));
        // Status 1 maps to the first label; a status of 0 or less is also clamped to the first
        // label.
        int position1 = bill.getStatus() - 1 < 0 ? 0 : bill.getStatus() - 1;
        holder.setText(R.id.tv_status, status[position1]);
    }
}
