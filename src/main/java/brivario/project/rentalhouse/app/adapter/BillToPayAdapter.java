/*
 * Binds owner payment bills into an expandable list with date header rows (view type 0) and
 * payment rows (view type 1). Each item passes through the base convert before being cast to
 * OwnerBill and filled by its view type. Header rows reuse OwnerBill fields, showing billType as
 * the count, key as the date and pledge plus rent as the total.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.widget.TextView;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.adapter.base.ExpendAdapter;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.OwnerBill;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;

public class BillToPayAdapter extends ExpendAdapter {
    private Context mContext = null;
    private List<OwnerBill> list = null;


    public BillToPayAdapter(Context context, List data) {
        super(context, data);
        addItemType(0, R.layout.item_bill_to_account_title);
        // Header rows share the title layout with the to-account list; only the child layout
        // differs.
        addItemType(1, R.layout.item_bill_to_pay);
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, Object item) {
        super.convert(baseViewHolder, item);
        // A null item survives the cast, but only the header branch tests for null, and there it
        // returns before touching any view.
        OwnerBill bill = (OwnerBill) item;

        switch (baseViewHolder.getItemViewType()){
            case 1: //子元素
                baseViewHolder.setText(R.id.tv_item_hint,"交租日期:"+ bill.getPayDate());

                // Bill type 2 shows the clearing title; any other type shows the bill date, two
                // spaces, then the bill title string.
                String billTimeName = (bill.getBillType() == 2) ? CommonUtils.getString(R.string.title_activity_clear_bill)
                        : bill.getBillDate() + "  " +
                        CommonUtils.getString(R.string.head_title_bill);
                // Only positive totals get a "+" prefix; zero and negative totals are shown
                // exactly as formatted.
                baseViewHolder.setText(R.id.tv_item_money,bill.totalMeoney>0?
                        "+"+ AppUtils.doble2StrByFlot(bill.totalMeoney)
                        : AppUtils.doble2StrByFlot(bill.totalMeoney));
                baseViewHolder.setText(R.id.tv_item_name,billTimeName);
                // bill.owner is dereferenced, so payment rows need a non-null owner.
                baseViewHolder.setText(R.id.tv_owner_name,bill.owner.getOwnerName());

                break;

            case 0: //父元素
                if (bill == null) {
                    return;
                }
                TextView tv_bill_count = baseViewHolder.getView(R.id.tv_bill_count);

                // On header rows the billType field holds the count, so two-digit counts such as
                // 10 get extra horizontal padding, and the else branch clears padding left over on
                // a recycled view.
                if (bill.getBillType() >= 10) {
                    int spacing = CommonUtils.getResoure().getDimensionPixelOffset(R.dimen.spacing_size_8);
                    tv_bill_count.setPadding(spacing, 0, spacing, 0);
                } else {
                    tv_bill_count.setPadding(0, 0, 0, 0);
                }

                baseViewHolder.setText(R.id.tv_title,CalendarUtils.format(bill.getKey(), "yyyy-MM-dd", "MM-dd"));
                // The displayed count is taken from getBillType, the same field the padding check
                // reads.
                baseViewHolder.setText(R.id.tv_bill_count,String.valueOf(bill.getBillType()));//可入账数量
                baseViewHolder.setText(R.id.tv_total,"总金额:"+ AppUtils.doble2StrByFlot(bill.getPledge() +bill.getRent()));

                break;
            default:
                break;
        }

    }



}
