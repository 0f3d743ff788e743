/*
 * Binds late-fee bill rows, one layout per bill. Each row shows the rent day as the bill title, a
 * rent or utilities category tag, a line with house, room and tenant, the days late and the
 * late-fee amount.
 */
package brivario.project.rentalhouse.app.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.LateFeeBill;

public class LateFeeBillAdapter extends BaseQuickAdapter<LateFeeBill, BaseViewHolder> {
    public LateFeeBillAdapter(List data) {
        super(R.layout.item_late_fee_bill, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LateFeeBill item) {
        helper.setText(R.id.tv_bill_name,item.getRentDay() + " 账单");
        TextView tv_item_category = helper.getView(R.id.tv_item_category);
        //1租金，2水电
        if (item.getBillCategory() == 1){
            tv_item_category.setText("租金");
            tv_item_category.setBackgroundResource(R.drawable.wrap_round_bill_category_rent);
        }else if (item.getBillCategory() == 2){
            tv_item_category.setText("水电");
            tv_item_category.setBackgroundResource(R.drawable.wrap_round_bill_category_hydropower);
        }
        // text_contact_line is a format string that takes three arguments, in this order: house
        // name, room name, tenant name.
        helper.setText(
                R.id.tv_room_name, mContext.getString(R.string.text_contact_line
                        , item.getHouseName()
                        , item.getRoomName()
                        , item.getTenantName()));
        helper.setText(R.id.tv_late_days,"" + item.getDays());
        // The fee is turned into a double before doble2Str2 formats it.
        helper.setText(R.id.tv_item_money, AppUtils.doble2Str2(item.getLateFeeMoney().doubleValue()));
    }
}
