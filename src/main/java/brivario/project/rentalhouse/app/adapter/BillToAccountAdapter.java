/*
 * Binds bills into an expandable two-level list, with group header rows (view type 0) and bill
 * rows (view type 1). Every item goes through the base ExpendAdapter.convert first and is then
 * filled according to its view type. The isPrint flag is set through setPrint and shared by both
 * row types: it shows or hides their check boxes and forces a full rebind. Header rows reuse Bill
 * fields, showing status as the count, key as the date and pledge plus rent as the total.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.adapter.base.ExpendAdapter;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;

public class BillToAccountAdapter extends ExpendAdapter {
    /**
     * Starts false, so check boxes stay hidden until setPrint(true) is called; both row types read
     * it on every bind.
     */
    private boolean isPrint;
    public BillToAccountAdapter(Context context, List data) {
        super(context, data);
        // These numbers must match the cases in convert: 0 is the date header layout and 1 is the
        // bill row layout.
        addItemType(0, R.layout.item_bill_to_account_title);
        addItemType(1, R.layout.item_bill_to_account);
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, Object item) {
        super.convert(baseViewHolder, item);
        // The cast runs for both view types, so header entries must also be Bill instances.
        Bill bill = (Bill) item;
        switch (baseViewHolder.getItemViewType()){
            case 1: //子元素
                baseViewHolder.setText(R.id.tv_item_hint,"支付日期:"+bill.getToAccountDate());
                Customer customer = bill.customer;
                // bill.customer is dereferenced here and again for the name below, so bill rows
                // need a non-null customer.
                int bindIcon = customer.getTenantBindStatus() == Customer.bind?R.drawable.customer_bind_icon:R.drawable.customer_unbind_icon;
                String billName = bill.getHouseName() + " - "
                        + bill.getRoomName() + " - " + bill.customer.getName();
                // Clearing bills get a fixed title; every other type shows the rent day, a space,
                // then the bill title string.
                String billTimeName = bill.getBillType() == Bill.cleanBill_type
                        ? mContext.getString(R.string.title_activity_clear_bill)
                        : bill.getRentDay() + " " +
                        mContext.getString(R.string.head_title_bill);
                baseViewHolder.setImageDrawable(R.id.iv_customer_bind, CommonUtils.getDrawable(bindIcon));
                baseViewHolder.setText(R.id.tv_item_name,billName);
                baseViewHolder.setText(R.id.tv_item_time,billTimeName);
                baseViewHolder.setText(R.id.tv_item_money, AppUtils.doble2StrByFlot(bill.getPayAmount()));

                baseViewHolder.setVisible(R.id.iv_online_pay,bill.isPay == 1);//线上缴费
                baseViewHolder.setVisible(R.id.cb_content,isPrint);
                baseViewHolder.setChecked(R.id.cb_content,bill.isChecked());

                TextView tv_item_category = baseViewHolder.getView(R.id.tv_item_category);
                // Visibility is first chosen by bill type and the category branch below may hide
                // it again, so a category other than rent or hydropower hides the label even on
                // non-clearing bills.
                tv_item_category.setVisibility(bill.getBillType()==Bill.cleanBill_type?View.GONE:View.VISIBLE);
                if (bill.getBillCategory() == Bill.billCategory_rent) {
                    tv_item_category.setText("租金");
                    tv_item_category.setBackgroundResource(R.drawable.wrap_round_bill_category_rent);
                }else if(bill.getBillCategory() == Bill.billCategory_hydropower){
                    tv_item_category.setText("水电");
                    tv_item_category.setBackgroundResource(R.drawable.wrap_round_bill_category_hydropower);
                }else{
                    tv_item_category.setVisibility(View.GONE);
                }


                //是否已经发送
                baseViewHolder.setVisible(R.id.iv_status, bill.getBillSent());
                baseViewHolder.setVisible(R.id.iv_remark, !TextUtils.isEmpty(bill.getRemark()));
                baseViewHolder.setVisible(R.id.iv_reading, bill.getReadingStatus() == 1);
                baseViewHolder.setVisible(R.id.iv_print, bill.getPrintStatus() == 1);
                //账单状态，(1是发送成功，2 房客查看了，3房客标记已付款)
                if (bill.sendStatus != 0) {
                    // 0 acts as "no icon": a sendStatus outside 1 to 3 (for example 4) leaves it 0
                    // and hides iv_status.
                    int resImg = 0;
                    switch (bill.sendStatus) {
                        case 1:
                            resImg = R.drawable.ic_bill_status_send;
                            break;
                        case 2:
                            resImg = R.drawable.ic_bill_status_read;
                            break;
                        case 3:
                            resImg = R.drawable.ic_bill_status_pay;
                            break;
                    }
                    // When sendStatus is non-zero, this replaces the visibility that was set from
                    // getBillSent just above.
                    baseViewHolder.setVisible(R.id.iv_status, resImg != 0);
                    if (resImg != 0)
                        baseViewHolder.setBackgroundRes(R.id.iv_status, resImg);
                }

                // Runs after the sendStatus mapping, so this background wins over any icon chosen
                // there; it changes only the background, so an iv_status hidden earlier stays
                // hidden.
                if (bill.getTenantMarkPay() == 1){
                    //如果房客标记已付款，优先显示标记已付款
                    baseViewHolder.setBackgroundRes(R.id.iv_status,R.drawable.ic_bill_status_account);
                }
                ImageView iv_toAccount_big = baseViewHolder.getView(R.id.iv_toAccount_big);
                iv_toAccount_big.setImageResource(bill.getBillType()==Bill.cleanBill_type?R.drawable.bill_toclean1:R.drawable.bill_toaccount1);
                break;
            case 0://父元素
                TextView tv_bill_count = baseViewHolder.getView(R.id.tv_bill_count);

                // Counts of two or more digits get spacing_size_8 padding on both sides, for
                // example a status of 12, while 9 gets none; the else branch resets padding
                // because recycled views keep their old padding.
                if (bill.getStatus() >= 10) {
                    int spacing = CommonUtils.getResoure().getDimensionPixelOffset(R.dimen.spacing_size_8);
                    tv_bill_count.setPadding(spacing, 0, spacing, 0);
                } else {
                    tv_bill_count.setPadding(0, 0, 0, 0);
                }


                // The key is parsed with the yyyy-MM-dd pattern and shown as month and day only.
                baseViewHolder.setText(R.id.tv_title, CalendarUtils.format(bill.getKey(), "yyyy-MM-dd", "MM-dd"));
                baseViewHolder.setText(R.id.tv_bill_count,String.valueOf(bill.getStatus()));//可入账数量
                // The header total is the sum of the header entry's pledge and rent fields.
                baseViewHolder.setText(R.id.tv_total,"总金额:"+ AppUtils.doble2StrByFlot(bill.getPledge()+bill.getRent()));
                baseViewHolder.setVisible(R.id.cb_group,isPrint);
                baseViewHolder.setChecked(R.id.cb_group,bill.isChecked());
                break;
        }

    }

    /**
     * notifyDataSetChanged rebinds every row, so header and bill check boxes both take the new
     * state.
     */
    public void setPrint(boolean isPrint) {
        this.isPrint = isPrint;
        notifyDataSetChanged();
    }
}
