/*
 * Shows the user's gold balance, a switch that applies it as a discount, and an info icon that
 * opens a dialog of rules. changeGold must run first: it stores the price, balance and limit,
 * derives the usable discount and fills the description. Flipping the switch rewrites the
 * description and sends the discount, or 0, to the UseDiscountListener. getGoldDiscount gives the
 * same value on demand. setGoldDes(String) supplies the dialog's message.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

public class GoldDiscountView extends LinearLayout implements View.OnClickListener {

    private ImageView iv_gold_discount;
    private TextView tv_gold_des;
    private Switch sc_gold;


    private int goldTotal;

    /**
     * Usable discount: the smallest of goldTotal, goldLimit and price. Only setGoldDiscount
     * assigns it.
     */
    private int goldDiscount;

    private int price;

    private int goldLimit;

    private Context context;

    /**
     * Holds one listener; addUseDiscountListener replaces it and does not add to it.
     */
    UseDiscountListener useDiscountListener;

    /**
     * Message shown by showGoldDes; it stays null until setGoldDes(String) is called.
     */
    String msgId;

    public GoldDiscountView(@NonNull Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public GoldDiscountView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_gold_discount, this, true);
        sc_gold = findViewById(R.id.sc_gold);
        iv_gold_discount = findViewById(R.id.iv_gold_discount);
        tv_gold_des = findViewById(R.id.tv_gold_des);
        iv_gold_discount.setOnClickListener(this);
        // Fires on user taps and on programmatic setChecked alike, so the listener hears every
        // state change.
        sc_gold.setOnCheckedChangeListener((compoundButton, b) -> {
            setGoldDes(b);
            if (useDiscountListener != null) {
                useDiscountListener.useDiscount(b ? goldDiscount : 0);
            }
        });
    }

    /**
     * 初始化并加载数据
     */
    public void changeGold(double money, double brokerage, double goldLimit) {
        // The int casts drop fractions, so a price of 99.9 becomes 99 and the discount is capped
        // at 99.
        this.price = (int) money;
        // 当前用户所有可用金币
        this.goldTotal = (int) brokerage;
        this.goldLimit = (int) goldLimit;
        //当前用户无可用金币
        sc_gold.setVisibility(brokerage == 0 ? GONE : VISIBLE);
        //加载显示数据
        if (brokerage == 0) {
            tv_gold_des.setText("0金币，不可用");
        } else {
            setGoldDiscount();
            // Writes the "可" (available) wording. It does not reset the switch.
            setGoldDes(false);
        }
    }

    /**
     * Despite the shared name, this overload only stores the dialog message and changes no text.
     */
    public void setGoldDes(String msgId) {
        this.msgId = msgId;
    }

    //显示当前可用金币文本介绍
    private void setGoldDes(boolean isCheck) {
        // The format string gets the balance, a one-character wording for used or available, and
        // the discount twice.
        tv_gold_des.setText(isCheck ? context.getString(R.string.text_gold_des,
                goldTotal, "使", goldDiscount, goldDiscount) :
                context.getString(R.string.text_gold_des, goldTotal, "可", goldDiscount, goldDiscount));
        String des = tv_gold_des.getText().toString();
        String goldStr = goldDiscount + "元";
        // Only the first "<discount>元" match is colored, and only if the formatted string contains
        // it.
        int start = des.indexOf(goldStr);
        if (start == -1) {
            return;
        }
        SpannableString s = new SpannableString(des);
        s.setSpan(new ForegroundColorSpan(CommonUtils.getColor(R.color.text_money_color)),
                start, start + goldStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_gold_des.setText(s);
    }

    /**
     * Example: goldTotal 500, goldLimit 100, price 80 gives min(500, 100) = 100, then min(100, 80)
     * = 80.
     */
    private void setGoldDiscount() {
        //计算当前可用的优惠，不超过上限
        int goldDiscount = goldTotal > goldLimit ? goldLimit : goldTotal;
        //可用优惠不超过价格
        this.goldDiscount = goldDiscount > price ? price : goldDiscount;
    }

    /**
     * Returns 0 while the switch is off, even though goldDiscount still holds the computed amount.
     */
    public int getGoldDiscount() {
        return sc_gold.isChecked() ? goldDiscount : 0;
    }


    @Override
    public void onClick(View view) {
        showGoldDes();
    }

    private void showGoldDes() {
        CustomDialog.Builder builder = new CustomDialog.Builder(context).setTitle("金币说明")
                .setMessage(msgId)
                .setMessageGravity(Gravity.LEFT)
                .setNegativeButton(R.string.dlg_custom_btn, null)
                .setCanceledOnTouchOutside(true);
        builder.create().show();
    }

    public void addUseDiscountListener(UseDiscountListener useDiscountListener) {
        this.useDiscountListener = useDiscountListener;
    }

    public interface UseDiscountListener {
        void useDiscount(int useMoney);
    }
}
