/*
 * Binds owner bills and settlement bills into one list layout. It picks the title, hint text, hint
 * color and a status stamp from the bill type and pay status. The format strings are read once in
 * the constructor, and convert fills them either with the pay date or with the number of days
 * between the bill date and today. A from value of 1 replaces the countdown hint on unpaid owner
 * bills with a plain unpaid text. Content and delete clicks are registered as child clicks for the
 * caller.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.entity.OwnerBill;
import brivario.project.rentalhouse.app.utils.CalendarUtils;

/**
 * 房东账单和提层账单共用
 */

public class OwnerBillAdapter extends BaseQuickAdapter<OwnerBill, BaseViewHolder> {
    String text_bill_hint_before = null;
    String text_bill_hint_after = null;
    String text_owner_bill_pay_date = null;
    String text_owner_bill_over_date_before = null;
    String text_owner_bill_over_date_after = null;
    Owner owner;
    /**
     * Only the value 1 changes behaviour, and only for unpaid owner bills.
     */
    int from;

    public OwnerBillAdapter(Context mContext, List<OwnerBill> list, int from) {
        super(R.layout.item_quick_owner_bill, list);
        // The base class context field is set here because convert reads resources and colors
        // through it.
        this.mContext = mContext;
        this.from = from;
        text_bill_hint_before = mContext.getResources().getString(R.string.text_owner_bill_pay_before);
        text_bill_hint_after = mContext.getResources().getString(R.string.text_bill_hint_after);
        text_owner_bill_pay_date = mContext.getResources().getString(R.string.text_owner_bill_paydate_fmt);
        text_owner_bill_over_date_before = mContext.getResources().getString(R.string.text_owner_bill_over_date_before);
        text_owner_bill_over_date_after = mContext.getResources().getString(R.string.text_owner_bill_over_date_after);
    }

    @Override
    protected void convert(BaseViewHolder holder, OwnerBill ownerBill) {
        if (ownerBill == null)
            return;
        // Positive totals get a leading plus sign, while zero and negative totals are shown as
        // formatted. A total of 100, for example, shows "+" before its formatted value.
        holder.setText(R.id.tv_item_money, ownerBill.totalMeoney > 0 ? "+" + AppUtils.doble2StrByFlot(ownerBill.totalMeoney) : AppUtils.doble2StrByFlot(ownerBill.totalMeoney));
        ImageView iv_toAccount = (ImageView) holder.getView(R.id.iv_toAccount);
        TextView tv_item_name = (TextView) holder.getView(R.id.tv_item_name);
        TextView tv_item_over = (TextView) holder.getView(R.id.tv_item_over);
        TextView tv_item_hint = (TextView) holder.getView(R.id.tv_item_hint);
        // The stamp is hidden first and only the paid branches show it, so a recycled row never
        // keeps an old stamp.
        iv_toAccount.setVisibility(View.GONE);
        //billType 账单类型（1=房东账单,2=结算账单,3=结算完成账单）
        if (ownerBill.getBillType() == 2) {// billType 账单类型（1=房东账单,2=结算账单,3=结算完成账单）
            tv_item_name.setText(mContext.getResources().getString(R.string.title_activity_clear_bill));
            if (ownerBill.getPayStatus() == 0) {// 可结算
                tv_item_over.setVisibility(View.GONE);
                tv_item_hint.setTextColor(mContext.getResources().getColor(R.color.Red_light));
                tv_item_hint.setText(R.string.text_over_no_clean);
            } else {// 已结算
                iv_toAccount.setVisibility(View.VISIBLE);
                iv_toAccount.setBackgroundResource(R.drawable.bill_toclean1);
                tv_item_over.setText(R.string.text_over_clean);
                tv_item_over.setVisibility(View.GONE);
                tv_item_hint.setTextColor(mContext.getResources().getColor(R.color.GrayLight2));
                // Settled bills show the pay date in grey, using the format read in the
                // constructor.
                tv_item_hint.setText(String.format(text_owner_bill_pay_date, ownerBill.getPayDate()));
            }
        } else {// 房东账单

            tv_item_name.setText(ownerBill.getBillDate() + "  " + mContext.getResources().getString(R.string.head_title_bill));

            if (ownerBill.getPayStatus() == 1) {// 已付清
                tv_item_over.setText(R.string.text_overpay);
                tv_item_over.setVisibility(View.GONE);
                iv_toAccount.setVisibility(View.VISIBLE);
                iv_toAccount.setBackgroundResource(R.drawable.bill_topay1);
                tv_item_hint.setTextColor(mContext.getResources().getColor(R.color.GrayLight2));
                tv_item_hint.setText(String.format(text_owner_bill_pay_date, ownerBill.getPayDate()));
            } else {// 未付清
                tv_item_over.setVisibility(View.GONE);
                // The day count is the bill date minus today in milliseconds, divided by one day
                // and truncated toward zero. A bill date three days ahead gives 3, and one three
                // days ago gives -3.
                long num = (CalendarUtils.formatDate(ownerBill.getBillDate()) - CalendarUtils.formatDate(CalendarUtils.getCurrentDate())) / (24 * 60 * 60 * 1000);
                // More than 7 days and 1 to 7 days share the countdown text but use different
                // colors.
                if (num > 7) {// 账单日期距离当前日期超过7天：
                    tv_item_hint.setText(String.format(text_bill_hint_before, num));
                    tv_item_hint.setTextColor(mContext.getResources().getColor(R.color.bill_state_7_more));
                } else if (num > 0) {// num天后截止支付
                    tv_item_hint.setTextColor(mContext.getResources().getColor(R.color.bill_state_7));
                    tv_item_hint.setText(String.format(text_bill_hint_before, num));
                } else if (num == 0) {

                    tv_item_hint.setText(R.string.text_bill_hint_today);
                    tv_item_hint.setTextColor(mContext.getResources().getColor(R.color.Orange));
                } else {
                    // Past dates negate the count for the overdue format, so num -4 shows 4 days.
                    tv_item_hint.setText(String.format(text_bill_hint_after, 0 - num));
                    tv_item_hint.setTextColor(mContext.getResources().getColor(R.color.Red_light));
                }

                // Applied after the countdown, so it overrides both the text and the color set
                // above.
                if (from == 1) {// 从房东管理页详情进入不显示时间
                    tv_item_hint.setText(R.string.text_bill_money_no_pay);
                    tv_item_hint.setTextColor(mContext.getResources().getColor(R.color.GrayLight2));
                }
            }
        }
        // Registered as child clicks, so the caller's child-click listener handles opening and
        // deleting the bill.
        holder.addOnClickListener(R.id.cv_content);
        holder.addOnClickListener(R.id.btn_del);
    }
}
