/*
 * Shows the meter readings of a bill, each row with its last and current values and the fee
 * computed from their difference. calculation writes the displayed amount back into the reading,
 * so binding a row also updates the data. Checked rows get a blinking marker placed right after
 * the current value text. isInteger switches the current values to whole numbers rounded up and
 * redraws every row.
 */
package brivario.project.rentalhouse.app.adapter;

import android.text.Layout;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.utils.CommonUtils;

public class BillReadingAdapter extends BaseQuickAdapter<BillFee, com.chad.library.adapter.base.BaseViewHolder> {
    List<BillFee> readings;
    Customer customer;
    private boolean isInteger;

    public BillReadingAdapter(List<BillFee> datas, Customer customer) {
        super(R.layout.item_bill_reading, datas);
        this.readings = datas;
        this.customer = customer;
    }

    @Override
    protected void convert(com.chad.library.adapter.base.BaseViewHolder helper, BillFee item) {
        helper.setText(R.id.tv_name, item.getFeeTempName());
        helper.setText(R.id.tv_last_value, AppUtils.doble2Str2(item.getFeeTempLastValue()));
        // Whole-number mode rounds up; for example, 12.3 becomes 13.0.
        double currValue = isInteger ? Math.ceil(item.getFeeTempThisValue()) : item.getFeeTempThisValue();
        helper.setText(R.id.tv_this_value, AppUtils.doble2Str2(currValue));
        calculation(item, currValue, helper.getView(R.id.tv_money));
        helper.addOnClickListener(R.id.tv_look);
        // The value is gray when the row is checked but not changed, and in the main color
        // otherwise.
        helper.setTextColor(R.id.tv_this_value, CommonUtils.getColor(item.isChecked() && !item.isChange ? R.color.GrayLight2 : R.color.main_color));


        View right_line = helper.getView(R.id.right_line);
        TextView tv_this_value = helper.getView(R.id.tv_this_value);
        helper.setVisible(R.id.right_line, item.isChecked());

        // Fades from 10% to full opacity over one second and restarts forever; -1 equals
        // Animation.INFINITE.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        alphaAnimation.setDuration(1000);//设置动画持续时间
        alphaAnimation.setRepeatCount(-1);//设置动画重复次数
        alphaAnimation.setRepeatMode(Animation.RESTART);//设置从头重新执行
        helper.getView(R.id.right_line).setAnimation(alphaAnimation);
        if (item.isChecked()) {
            alphaAnimation.start();

            // The marker's left margin is set to the drawn width of the value text, so it sits
            // just after the text.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) right_line.getLayoutParams();
            params.leftMargin = (int) Layout.getDesiredWidth(tv_this_value.getText().toString(), 0,
                    tv_this_value.getText().length(), tv_this_value.getPaint());
            right_line.setLayoutParams(params);

        } else {
            alphaAnimation.cancel();
        }
    }

    public void calculation(BillFee item, double toDouble, TextView tv_money) {
        // Fee = (this − last) × price ÷ share count × total customers. For example, last 100, this
        // 110, price 1.5, share 2 and 1 customer give 15 ÷ 2 × 1 = 7.5. A share count of zero or
        // less gives 0.
        double readAmount = toDouble - item.getFeeTempLastValue();
        double readMoney = (item.getFeeTempPrice() * readAmount);
        double money = item.RoomCustomerShareequally > 0 ? readMoney / (double) item.RoomCustomerShareequally : 0;
        // A zero or falling reading shows 0.00.
        if (readAmount <= 0) {
            tv_money.setText("0.00");
        } else {
            tv_money.setText(AppUtils.doble2Str2(money * (double) customer.getTotalCustomer()));
        }
        // Stores the value parsed back from the shown text, so the reading keeps the same amount
        // that is displayed.
        item.setFeeTempValue(AppUtils.str2Float2(tv_money.getText().toString()));
    }

    public void checkAll() {
        // Clears the checked and changed flags on every reading; nothing is notified here, so
        // visible rows keep their old look until they are redrawn.
        for (BillFee readings : readings) {
            readings.setChecked(false);
            readings.isChange = false;
        }
    }

    public void isInteger(boolean aBoolean) {
        this.isInteger = aBoolean;
        notifyDataSetChanged();
    }
}
