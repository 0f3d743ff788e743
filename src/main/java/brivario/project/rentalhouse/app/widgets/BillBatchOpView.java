/*
 * Popup offering batch operations on bills, built on BasePopViewCustom. It sets its content
 * layout, looks up five action buttons and registers the popup itself as their click listener.
 * This class declares no onClick, so the handling of those clicks is inherited from the base
 * class.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.widgets.popupWindow.BasePopViewCustom;

/**
 * @description: 账单批量操作弹窗
 */
public class BillBatchOpView extends BasePopViewCustom {
    private Context mContext;

    private TextView tv_bill_batch_toaccount;
    private TextView tv_bill_batch_send;
    private TextView tv_bill_batch_print;
    private TextView tv_bill_batch_late_fee;
    private TextView tv_bill_batch_rounded;

    public BillBatchOpView(Context context) {
        super(context);
        mContext = context;
        // Must come before initView, because the lookups there search the content layout set here.
        setContentView(R.layout.view_bill_batch_operation);
        initView();
        setBackground(0);
    }

    private void initView() {
        tv_bill_batch_toaccount = (TextView) findViewById(R.id.tv_bill_batch_toaccount);
        tv_bill_batch_send = (TextView) findViewById(R.id.tv_bill_batch_send);
        tv_bill_batch_print = (TextView) findViewById(R.id.tv_bill_batch_print);
        tv_bill_batch_late_fee = (TextView) findViewById(R.id.tv_bill_batch_late_fee);
        tv_bill_batch_rounded = (TextView) findViewById(R.id.tv_bill_batch_rounded);

        // All five buttons share one listener, so the handler distinguishes them only by view id.
        tv_bill_batch_toaccount.setOnClickListener(this);
        tv_bill_batch_send.setOnClickListener(this);
        tv_bill_batch_print.setOnClickListener(this);
        tv_bill_batch_late_fee.setOnClickListener(this);
        tv_bill_batch_rounded.setOnClickListener(this);

    }
}
