/*
 * Bottom action bar for a bill detail page. It inflates six text buttons and sends every click, as
 * the view id, to one BottomClickListener. showOperation sets visibility, label and styling from
 * the bill and from AuthorityUtil permissions. setBtnEnabled then enables buttons from the bill's
 * to-account state and the customer's status. Both methods dereference their arguments, so the
 * bill and customer must be non-null.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AuthorityUtil;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.utils.CommonUtils;

/**
 * @description: 账单详情页底部view
 */
public class BillBottomView extends LinearLayout implements View.OnClickListener {
    private Context mContext;

    public BillBottomView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public BillBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private TextView tv_bill_more;
    private TextView tv_bill_calculate;
    private TextView tv_bill_print;
    private TextView tv_bill_send;
    private TextView tv_bill_clear;
    private TextView tv_bill_toaccount;

    /**
     * Inflates into this LinearLayout with attachToRoot true, so the lookups below find the bar's
     * buttons.
     */
    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.view_bill_bottom, this, true);
        tv_bill_more = (TextView) findViewById(R.id.tv_bill_more);
        tv_bill_calculate = (TextView) findViewById(R.id.tv_bill_calculate);
        tv_bill_print = (TextView) findViewById(R.id.tv_bill_print);
        tv_bill_send = (TextView) findViewById(R.id.tv_bill_send);
        tv_bill_clear = (TextView) findViewById(R.id.tv_bill_clear);
        tv_bill_toaccount = (TextView) findViewById(R.id.tv_bill_toaccount);

        tv_bill_more.setOnClickListener(this);
        tv_bill_calculate.setOnClickListener(this);
        tv_bill_print.setOnClickListener(this);
        tv_bill_send.setOnClickListener(this);
        tv_bill_clear.setOnClickListener(this);
        tv_bill_toaccount.setOnClickListener(this);
    }

    /**
     * Clear and to-account are first hidden. So without the Bill "T" authority neither is shown.
     * With it, exactly one appears: clear for Bill.cleanBill_type, to-account for every other
     * type.
     */
    public void showOperation(Bill bill) {
        tv_bill_clear.setVisibility(View.GONE);
        tv_bill_toaccount.setVisibility(View.GONE);
        //判断权限
        if (AuthorityUtil.haveAuthority("Bill", "T")) {
            //账单类型为2时显示清除按钮，否则显示到账按钮
            tv_bill_clear.setVisibility(bill.getBillType() == Bill.cleanBill_type ? View.VISIBLE : View.GONE);
            tv_bill_toaccount.setVisibility(bill.getBillType() != Bill.cleanBill_type ? View.VISIBLE : View.GONE);
        }
        // The label, background and text color all follow getToAccount(). A received bill gets the
        // revoke label and the generic operation background. An unreceived bill gets the
        // to-account label and the to-account background.
        tv_bill_toaccount.setText(bill.getToAccount() ? "撤销到账" : "到账");
        tv_bill_toaccount.setBackground(bill.getToAccount() ? CommonUtils.getDrawable(R.drawable.bg_btn_operation_selector) : getResources().getDrawable(R.drawable.bill_operation_bg_toacount_selector));
        tv_bill_toaccount.setTextColor(CommonUtils.getColor(bill.getToAccount() ? R.drawable.bill_operation_text_selector : R.drawable.bill_operation_text_toaccount_selector));
        //判断权限
        if (AuthorityUtil.haveAuthority("Bill", "E")) {//根据权限判断按钮是否隐藏
            tv_bill_calculate.setVisibility(View.VISIBLE);
        } else {
            tv_bill_calculate.setVisibility(View.GONE);
        }
    }

    /**
     * Traces: if the bill is received, clear and calculate are both disabled. If it is unreceived
     * and db_status is 1, clear is enabled and calculate is disabled. Otherwise both are enabled.
     * The customer is read only when the bill is unreceived.
     */
    public void setBtnEnabled(Bill bill, Customer customer) {
        //清除按钮在账单到账后不可操作
        tv_bill_clear.setEnabled(!bill.getToAccount());
        //计算按钮在账单到账后或租客状态为1时不可操作
        if (!bill.getToAccount()) {
            tv_bill_calculate.setEnabled(customer.getDb_status() != 1);
        } else {
            tv_bill_calculate.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before addBottomClickListener are dropped.
        if (bottomClickLisenter != null) {
            bottomClickLisenter.bottomClick(v.getId());
        }
    }

    BottomClickListener bottomClickLisenter;


    /**
     * Hands callers the view itself rather than an id.
     */
    public TextView getMoreView() {
        return tv_bill_more;
    }

    /**
     * Keeps a single listener; a later call replaces the earlier one.
     */
    public void addBottomClickListener(BottomClickListener bottomClickLisenter) {
        this.bottomClickLisenter = bottomClickLisenter;
    }

    public interface BottomClickListener {
        /**
         * 底部按钮点击
         *
         * @param editOrSend 被点击按钮的id
         */
        void bottomClick(int editOrSend);
    }


}
