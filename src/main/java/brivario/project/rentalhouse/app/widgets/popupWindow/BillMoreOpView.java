/*
 * "More actions" panel for a bill. Its items are shown or hidden from the bill's state. initView
 * inflates the layout and sends every item's click to this view's click handling in
 * BillBasePopView. setData should be called for each bill before showing, since it sets the
 * visibility of four of the six items.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.orhanobut.logger.Logger;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.utils.AccountUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;

public class BillMoreOpView extends BillBasePopView {

    TextView tv_meter_change;//修正抄表
    TextView tv_bill_checkout;
    TextView tv_calc_late_fee;
    TextView tv_calc_rounded;

    public BillMoreOpView(Context context) {
        super(context);
    }

    public BillMoreOpView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void initView(Context context) {
        super.initView(context);
        LayoutInflater.from(context).inflate(R.layout.view_bill_more_op, this, true);

        TextView tv_look_customer = (TextView) findViewById(R.id.tv_bill_look_customer);
        tv_calc_late_fee = (TextView) findViewById(R.id.tv_calc_late_fee);
        tv_calc_rounded = (TextView) findViewById(R.id.tv_calc_rounded);
        tv_meter_change = (TextView) findViewById(R.id.tv_meter_change);
        TextView tv_delete = (TextView) findViewById(R.id.tv_bill_delete);
        tv_bill_checkout = (TextView) findViewById(R.id.tv_bill_checkout);

        tv_look_customer.setOnClickListener(this);
        tv_meter_change.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        tv_bill_checkout.setOnClickListener(this);
        tv_calc_late_fee.setOnClickListener(this);
        tv_calc_rounded.setOnClickListener(this);
    }

    /**
     * Checkout is hidden for the clean-bill type. Late fee is hidden for that type or when the
     * bill has no late days (zero or fewer). The rounding item depends on the total minus the
     * already rounded money, put through AccountUtils.strRemainder2Str with "1" and scale 2 and
     * parsed back; it hides when the bill is marked to-account or that value is 0.0. Meter
     * correction appears only when the bill is not to-account and at least one fee has the reading
     * type. An empty fee list hides it, and the loop stops at the first match.
     */
    public void setData(Bill bill) {
        tv_bill_checkout.setVisibility(bill.getBillType() == Bill.cleanBill_type ? View.GONE : View.VISIBLE);
        tv_calc_late_fee.setVisibility(bill.getBillType() == Bill.cleanBill_type || bill.getLateDays() <= 0 ? View.GONE : View.VISIBLE);
        double num = StringUtils.toDouble(AccountUtils.strRemainder2Str("" + (bill.getTotalMeoney() - bill.getRoundMoney()), "1", 2));
        Logger.e("" + num);
        tv_calc_rounded.setVisibility(bill.getToAccount() ? View.GONE : num == 0.0 ? View.GONE : View.VISIBLE);
        boolean isHasMeterChangeFee = false;
        for (BillFee billFee : bill.billFeeList) {
            if (billFee.getFeeTempType() == BillFee.type_reading && !bill.getToAccount()) {
                isHasMeterChangeFee = true;
                break;
            }
        }
        tv_meter_change.setVisibility(isHasMeterChangeFee?View.VISIBLE:View.GONE);
    }
}
