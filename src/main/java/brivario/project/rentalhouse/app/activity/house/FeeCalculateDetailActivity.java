/*
 * Shows how a metered fee on a bill is worked out, from readings in a BillFee passed in the
 * launching Intent. onCreate reads the customer count and the BillFee. initHead then sets up the
 * header, initView binds the text views, and initData computes and fills every value once; nothing
 * is recalculated later. The chain runs: usage is the current reading minus the last one, the
 * per-share value is usage over the bill's share count, per-person cost is that times the unit
 * price, and the total is per-person cost times the customer count.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.BillFee;

public class FeeCalculateDetailActivity extends BaseActivity {
    TextView tv_this_value,    //本次数值
            tv_last_value,     //上次数值
            tv_readingDifferenceValue,  //用量
            tv_price,     //价格
            tv_junValue,    //均摊后
            tv_RoomCustomer, //均摊人数
            tv_oneValue,   //人均消费
            tv_customer_people,   //承租方人数
            tv_readingDifferenceValue1,  //用量1
            tv_junValue1,    //均摊后1
            tv_oneValue1,     //人均消费1
            tv_billmoney;    //合计

    /**
     * The share count comes from the BillFee, and the customer count from an Intent extra that
     * defaults to 0 when absent, which makes the total 0.
     */
    int RoomCustomerShareequally=0,CustomerTotal = 0;
    BillFee billFee = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_calculate_detail);
        CustomerTotal = getIntent().getIntExtra("CustomerTotal", 0);
        // The BillFee extra must be present, because its share count is read right away, before
        // any view is bound.
        billFee = (BillFee) getIntent().getSerializableExtra("billFee");
        RoomCustomerShareequally = billFee.RoomCustomerShareequally;
        initHead();
        initView();
        initData();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_left.setText(R.string.head_title_back);
        btn_head_right.setVisibility(View.GONE);
        tv_head_middle.setText(R.string.text_calculation_detail);
        ll_head_left.setOnClickListener(onClickListener);
    }

    public void initView() {
        tv_this_value = findViewById(R.id.tv_this_value);
        tv_last_value = findViewById(R.id.tv_last_value);
        tv_readingDifferenceValue = findViewById(R.id.tv_readingDifferenceValue);
        tv_readingDifferenceValue1 = findViewById(R.id.tv_readingDifferenceValue1);
        tv_price = findViewById(R.id.tv_price);
        tv_junValue = findViewById(R.id.tv_junValue);
        tv_junValue1 = findViewById(R.id.tv_junValue1);
        tv_RoomCustomer = findViewById(R.id.tv_RoomCustomer);
        tv_oneValue = findViewById(R.id.tv_oneValue);
        tv_oneValue1 = findViewById(R.id.tv_oneValue1);
        tv_customer_people = findViewById(R.id.tv_customer_people);
        tv_billmoney = findViewById(R.id.tv_billmoney);
    }

    public void initData() {
        // Worked example: readings 120 and 100 give a usage of 20. With 4 shares that is 5 each,
        // at price 2 it is 10 per person, and with 3 customers the total is 30.
        double readingDifferenceValue = billFee.getFeeTempThisValue() - billFee.getFeeTempLastValue();  //用量
        tv_this_value.setText(AppUtils.float2Str2(billFee.getFeeTempThisValue()));
        tv_last_value.setText(AppUtils.float2Str2(billFee.getFeeTempLastValue()));
        tv_readingDifferenceValue.setText(AppUtils.float2Str2(readingDifferenceValue));
        double junValue = 0;
        // A share count of zero or less leaves the per-share value at 0 instead of dividing by
        // zero, so per-person cost and total also show 0.
        if (RoomCustomerShareequally > 0){
            junValue = readingDifferenceValue / RoomCustomerShareequally;         //均摊后数值
        }
        // Several values appear twice in the layout, once in the usage row and again in the
        // formula rows, so the same number is set on both views.
        tv_readingDifferenceValue1.setText(AppUtils.float2Str2(readingDifferenceValue));
        tv_RoomCustomer.setText(RoomCustomerShareequally+"");
        tv_junValue.setText(AppUtils.float2Str2(junValue));
        double oneValue = junValue * billFee.getFeeTempPrice();   //人均消费
        tv_junValue1.setText(AppUtils.float2Str2(junValue));
        tv_price.setText(AppUtils.float2Str2(billFee.getFeeTempPrice()));
        tv_oneValue.setText(AppUtils.float2Str2(oneValue));
        tv_oneValue1.setText(AppUtils.float2Str2(oneValue));
        tv_customer_people.setText(CustomerTotal + "");
        tv_billmoney.setText(AppUtils.float2Str2(oneValue * CustomerTotal));
    }

    /**
     * Only the header back area is wired to this listener, and it closes the screen.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_head_left:
                    finish();
                    break;
            }
        }
    };

}
