/*
 * Lists bills with a rounding adjustment that turns each total into a whole amount. calcRounded
 * works out the adjustment from the mode set through setRoundedIndex. convert shows the adjustment
 * signed and colored, shows the adjusted total, and stores the adjustment on the bill with
 * setRoundMoney. Due-date hints use the day-difference rules of the batch to-account list, with
 * format strings loaded once in the constructor.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.utils.AccountUtils;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;

public class BillRoundedAdapter extends BaseQuickAdapter<Bill, com.chad.library.adapter.base.BaseViewHolder> {
    private Context mContext;
    /**
     * Mode 0 rounds up, 1 rounds to nearest and 2 rounds down; any other value gives no
     * adjustment. The field starts at 0.
     */
    private int roundedIndex;

    public BillRoundedAdapter(Context context, List bills) {
        super(R.layout.item_bill_rounded, bills);
        this.mContext = context;
        text_bill_date_Format = mContext.getResources().getString(R.string.text_bill_hint_before);
        text_bill_date_Format_hy = mContext.getResources().getString(R.string.text_bill_hint_before_hy);
        text_bill_date_Format1 = mContext.getResources().getString(R.string.text_bill_hint_after);
        text_bill_select = mContext.getResources().getString(R.string.text_bill_select);
    }

    @Override
    protected void convert(com.chad.library.adapter.base.BaseViewHolder helper, Bill bill) {
        helper.setText(R.id.tv_item_name, bill.getHouseName());
        // Clear bills show the clear-bill title instead of a rent date, and the category badge is
        // hidden for them.
        helper.setText(R.id.tv_item_time, bill.getBillType() == Bill.cleanBill_type ? mContext.getString(R.string.title_activity_clear_bill) : bill.getRentDay() + " " + mContext.getString(R.string.head_title_bill));
        TextView tv_item_category = helper.getView(R.id.tv_item_category);
        helper.setVisible(R.id.tv_item_category, bill.getBillType() != Bill.cleanBill_type);
        if (bill.getBillCategory() == Bill.billCategory_rent) {
            tv_item_category.setText("租金");
            tv_item_category.setBackgroundResource(R.drawable.wrap_round_bill_category_rent);
        } else if (bill.getBillCategory() == Bill.billCategory_hydropower) {
            tv_item_category.setText("水电");
            tv_item_category.setBackgroundResource(R.drawable.wrap_round_bill_category_hydropower);
        } else {
            tv_item_category.setVisibility(View.GONE);
        }
        // The adjusted total written below replaces this text.
        helper.setText(R.id.tv_item_money, AppUtils.doble2StrByFlot(bill.getTotalMeoney()));
        //设置日期提醒
        setBillDateHint(bill, helper.getView(R.id.tv_item_hint));
        helper.setText(R.id.tv_item_name, bill.getHouseName());
        // For example, a total of 123.45 in mode 0 gives an adjustment of +0.55, shown in red, and
        // a total of 124.00.
        double calcRounded = calcRounded(bill.getTotalMeoney());
        helper.setText(R.id.tv_item_rounded, (calcRounded > 0 ? "+" : "") + AppUtils.doble2Str2(calcRounded));
        // A positive adjustment is red and gets a "+" prefix; zero or a negative adjustment is
        // dark green with no added sign.
        helper.setTextColor(R.id.tv_item_rounded, CommonUtils.getColor(calcRounded > 0 ? R.color.Red_light : R.color.GreenDark));
        helper.setText(R.id.tv_item_money, AppUtils.doble2Str2(bill.getTotalMeoney() + calcRounded));
        // Binding writes the adjustment into the bill, so the stored value follows the mode in use
        // when the row was last drawn.
        bill.setRoundMoney(calcRounded);
    }

    /**
     * 提示文字
     */
    String text_bill_select = null;
    String text_bill_date_Format = null;
    String text_bill_date_Format_hy = null;
    String text_bill_date_Format1 = null;

    String hintStr = null;
    int hintColor = 0;

    /**
     * 设置日期提示
     */
    void setBillDateHint(Bill bill, TextView tv) {
        tv.setVisibility(View.VISIBLE);
        String date = bill.getRentDay();
        //相差天数
        long daysDiffer = (CalendarUtils.formatDate(date) - CalendarUtils.formatDate(CalendarUtils.getCurrentDate())) / (1000 * 60 * 60 * 24);
        if (daysDiffer < 0) {
            hintStr = String.format(text_bill_date_Format1, 0 - daysDiffer);
            hintColor = CommonUtils.getColor(R.color.text_state_color1);
        } else if (daysDiffer == 0) {
            hintStr = CommonUtils.getString(R.string.text_bill_today);
            hintColor = CommonUtils.getColor(R.color.Orange);
        } else if (daysDiffer <= 7) {
            if (bill.getBillCategory() == Bill.billCategory_hydropower) {
                hintStr = String.format(text_bill_date_Format_hy, daysDiffer);
            } else {
                hintStr = String.format(text_bill_date_Format, daysDiffer);
            }
            hintColor = CommonUtils.getColor(R.color.bill_state_7);
        } else {
            if (bill.getBillCategory() == Bill.billCategory_hydropower) {
                hintStr = String.format(text_bill_date_Format_hy, daysDiffer);
            } else {
                hintStr = String.format(text_bill_date_Format, daysDiffer);
            }
            hintColor = CommonUtils.getColor(R.color.bill_state_7_more);
        }
        tv.setText(hintStr);
        tv.setTextColor(hintColor);
    }

    /**
     * 计算抹零
     */
    private double calcRounded(double money) {
        // The adjustment is the target minus the money, computed with AccountUtils.sub. For
        // 123.45, rounding up gives 0.55, rounding to nearest gives -0.45 and rounding down gives
        // -0.45. For 123.5, rounding to nearest gives 0.5, because Math.round rounds halves up.
        switch (roundedIndex) {
            case 0:
                //整元 y = c-z
                money = AccountUtils.sub(Math.ceil(money), money, 2);
                break;
            case 1:
                //四舍五入 y = h -z
                money = AccountUtils.sub(Math.round(money), money, 2);
                break;
            case 2:
                //抹零 y = D -z
                money = AccountUtils.sub(Math.floor(money), money, 2);
                break;
            default:
                money = 0;
        }
        return money;
    }

    public void setRoundedIndex(int index) {
        // Redraws every row so that each total and stored adjustment is recomputed with the new
        // mode.
        this.roundedIndex = index;
        notifyDataSetChanged();
    }
}
