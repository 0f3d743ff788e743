/*
 * Builds a purchase summary and a payment-method picker. setData stores the unit price, gold
 * discount and an optional quantity, then showCalcView works out the amount to pay, fills the
 * total, discount and final labels, and passes the amount to a CalcMoneyListener. When nothing is
 * left to pay, it hides the method rows. Tapping a row sets payPath and leaves only the matching
 * checkbox ticked. getPayPath and getPayMoney expose the choice and the result. Add the listeners
 * before setData, or the first calculation reaches no one.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;

public class GoodsBuyPathView extends LinearLayout implements View.OnClickListener {

    private LinearLayoutCompat ll_pay_path;
    private LinearLayout ll_wx;
    private LinearLayout ll_alipay;
    private LinearLayout ll_bank;
    private LinearLayout ll_gold_discount;
    private LinearLayout ll_used_rule;
    private TextView tv_used_rule;
    private TextView tv_calc_money;
    private TextView tv_calc_gold;
    private TextView tv_pay_detail;

    private CheckBox ck_wx;
    private CheckBox ck_alipay;
    private CheckBox ck_bank;

    private TextView tv_calc_progress;

    /**
     * Index i holds the checkbox for payPath i + 1, so this order must follow the payPath codes.
     */
    private List<CheckBox> payPathChecks;

    private Context context;

    //支付方式默认微信
    private int payPath = 1;
    //购买价格
    private double price;
    //金币优惠 购买数量 结果
    private int goldDiscount;
    private int buyCount;
    /**
     * Result of the latest showCalcView. It is 0 until setData runs and can go negative if the
     * discount is larger than the total.
     */
    double payMoney;

    RuleClickListener ruleClickListener;

    CalcMoneyListener calcMoneyListener;

    public GoodsBuyPathView(@NonNull Context context) {
        super(context);
        this.context = context;
        initView(context);
        // Must follow initView, because it reads the checkboxes that initView looks up.
        initPayPath();
    }

    public GoodsBuyPathView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
        initPayPath();
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_goods_buy_path, this, true);
        ll_pay_path = findViewById(R.id.ll_pay_path);
        ll_wx = findViewById(R.id.ll_wx);
        ll_alipay = findViewById(R.id.ll_alipay);
        ll_bank = findViewById(R.id.ll_bank);
        ll_gold_discount = findViewById(R.id.ll_gold_discount);
        ll_used_rule = findViewById(R.id.ll_used_rule);
        tv_used_rule = findViewById(R.id.tv_used_rule);
        ck_wx = findViewById(R.id.ck_wx);
        ck_alipay = findViewById(R.id.ck_alipay);
        ck_bank = findViewById(R.id.ck_bank);
        tv_calc_money = findViewById(R.id.tv_calc_money);
        tv_calc_gold = findViewById(R.id.tv_calc_gold);
        tv_pay_detail = findViewById(R.id.tv_pay_detail);
        tv_calc_progress = findViewById(R.id.tv_calc_progress);
        ll_wx.setOnClickListener(this);
        ll_alipay.setOnClickListener(this);
        ll_bank.setOnClickListener(this);
    }

    private void initPayPath() {
        payPathChecks = new ArrayList<>();
        payPathChecks.add(ck_wx);
        payPathChecks.add(ck_alipay);
        payPathChecks.add(ck_bank);
    }


    public void setData(double price, int goldDiscount, int buyCount) {
        this.price = price;
        this.goldDiscount = goldDiscount;
        this.buyCount = buyCount;
        showCalcView();
    }

    public void setData(double price, int goldDiscount) {
        this.price = price;
        this.goldDiscount = goldDiscount;
        // -1 marks a single item with no quantity: the total is the plain price and the quantity
        // line is hidden.
        this.buyCount = -1;
        showCalcView();
    }

    public void showRule(boolean isVisiable) {
        ll_used_rule.setVisibility(isVisiable ? VISIBLE : GONE);
        tv_used_rule.setVisibility(isVisiable ? VISIBLE : GONE);
        if (isVisiable) {
            // The rule text's click listener is attached only here, so its clicks reach onClick
            // only after showRule(true).
            tv_used_rule.setOnClickListener(this);
        }
    }

    public void showPath(boolean isVisiable) {
        ll_pay_path.setVisibility(isVisiable ? VISIBLE : GONE);
    }

    public void setDiscountVisibility(boolean isVisiable) {
        ll_gold_discount.setVisibility(isVisiable ? VISIBLE : GONE);
    }

    public void setOffLine(boolean isOffLine) {
        // The bank row is shown only offline. Its checkbox stays in payPathChecks even when the
        // row is hidden.
        ll_bank.setVisibility(isOffLine ? VISIBLE : GONE);
    }

    private void showCalcView() {
        //如果购买数量不是-1则支付金额是单价*数量
        payMoney = (buyCount != -1) ? price * buyCount : price;
        //最终支付=总支付减优惠
        payMoney -= goldDiscount;
        //数量计算框是否显示
        tv_calc_progress.setVisibility(buyCount != -1 ? VISIBLE : View.INVISIBLE);
        // Text is set even when buyCount is -1. It is not seen then, because the view is
        // invisible.
        tv_calc_progress.setText((AppUtils.doble2Str2(price) + "元*" + buyCount));
        //总计
        tv_calc_money.setText(AppUtils.doble2Str2(buyCount == -1 ? price : price * buyCount) + "元");
        //优惠
        tv_calc_gold.setText("-" + goldDiscount + "元");
        //最终支付
        tv_pay_detail.setText(AppUtils.doble2Str2(payMoney) + "元");
        // The listener hears the amount before the method rows are shown or hidden below.
        if (calcMoneyListener != null) {
            calcMoneyListener.calcMoney(getPayMoney());
        }
        // A zero or negative amount, such as price 10 with a discount of 10, hides the method
        // picker.
        showPath(payMoney > 0);
    }

    /**
     * An unknown id leaves payPath unchanged but still re-ticks that method's checkbox.
     */
    private void checkPayPath(int ViewIdInt) {
        switch (ViewIdInt) {
            case R.id.ll_wx:
                payPath = 1;
                break;
            case R.id.ll_alipay:
                payPath = 2;
                break;
            case R.id.ll_bank:
                payPath = 3;
                break;
            default:
                break;
        }
        for (CheckBox box : payPathChecks) {
            box.setChecked(false);
        }
        // payPath - 1 turns codes 1 to 3 into list positions 0 to 2.
        payPathChecks.get(payPath - 1).setChecked(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_wx:
            case R.id.ll_alipay:
            case R.id.ll_bank:
                checkPayPath(view.getId());
                break;
            case R.id.tv_used_rule:
                if (ruleClickListener != null) {
                    ruleClickListener.ruleClick();
                }
                break;
            default:
                break;
        }
    }

    public int getPayPath() {
        return payPath;
    }

    public double getPayMoney() {
        return payMoney;
    }

    public void addRuleClickListener(RuleClickListener ruleClickListener) {
        this.ruleClickListener = ruleClickListener;
    }

    public interface RuleClickListener {
        void ruleClick();
    }

    public void addCalcMoneyListener(CalcMoneyListener calcMoneyListener) {
        this.calcMoneyListener = calcMoneyListener;
    }

    public interface CalcMoneyListener {
        void calcMoney(double payMoney);
    }

}
