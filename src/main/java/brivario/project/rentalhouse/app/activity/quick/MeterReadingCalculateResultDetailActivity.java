/*
 * Shows how one room's meter-reading charge was split. The room item and fee template arrive as
 * intent extras, initView finds the views, and initData fills them. The reading difference is
 * divided evenly over the room's customer count. Then one row per customer item is inflated into
 * ll_add with its price, person count and billed money, and the billed money of all rows is summed
 * for the total.
 */
package brivario.project.rentalhouse.app.activity.quick;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.entity.FeeTemplate;

public class MeterReadingCalculateResultDetailActivity extends BaseActivity {

    BillFeeDao.MeterReadingRoomItem result;
    FeeTemplate feeTemplate;

    TextView tv_nowReadingValue, tv_aboveReadingValue, tv_readingDifferenceValue,  tv_readingDifferenceValue1, tv_junPeople, tv_junValue, tv_totalMoney;
    LinearLayout ll_add;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_meter_reading_calculate_result_detail);
        result=(BillFeeDao.MeterReadingRoomItem) getIntent().getSerializableExtra("result");
        feeTemplate=(FeeTemplate) getIntent().getSerializableExtra("feeTemplate");
        initHead();
        initView();
        // initData writes into the views that initView looks up, so this order is required.
        initData();
    }

    /**
     * Only the back area is wired to this listener, and it just closes the screen.
     */
    View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_head_left:
                    finish();
                    break;
            }
        }
    };

    @Override
    public void initHead() {
        super.initHead();
        tv_head_left.setText(R.string.head_title_back);
        btn_head_right.setVisibility(View.GONE);
        tv_head_middle.setText(R.string.text_bill_calculateCosts_reuslt_detail);
        ll_head_left.setOnClickListener(onClickListener);
    }


    public void initView() {
        tv_nowReadingValue=(TextView)findViewById(R.id.tv_nowReadingValue);
        tv_aboveReadingValue=(TextView)findViewById(R.id.tv_aboveReadingValue);
        tv_readingDifferenceValue=(TextView)findViewById(R.id.tv_readingDifferenceValue);
        tv_readingDifferenceValue1=(TextView)findViewById(R.id.tv_readingDifferenceValue1);
        tv_junPeople=(TextView)findViewById(R.id.tv_junPeople);
        tv_junValue=(TextView)findViewById(R.id.tv_junValue);
        tv_totalMoney=(TextView)findViewById(R.id.tv_totalMoney);
        ll_add=(LinearLayout)findViewById(R.id.ll_add);
    }

    public void initData() {
        // Example: a thisValue of 150 and a lastValue of 120 give a difference of 30; with a
        // totalCustomer of 4, each share is 7.5.
        double d_readingDifference = result.thisValue- result.lastValue;
        double d_junValue = 0;
        // With zero or negative customers the division is skipped and the share stays 0.
        if (result.totalCustomer> 0) {
            d_junValue =  d_readingDifference/ result.totalCustomer;
        }
        tv_nowReadingValue.setText(AppUtils.float2Str2(result.thisValue));
        tv_aboveReadingValue.setText(AppUtils.float2Str2(result.lastValue));
        tv_readingDifferenceValue.setText(AppUtils.float2Str2 (d_readingDifference));
        tv_readingDifferenceValue1.setText(AppUtils.float2Str2 (d_readingDifference));
        tv_junPeople.setText(result.totalCustomer+"");
        tv_junValue.setText(AppUtils.float2Str2(d_junValue));
        double d_totalMoneyValue =0;
        // With a null or empty item list, no rows are added and the total shows 0.
        if(result.customerItemList!=null &&result.customerItemList.size()>0)
        {
            for(BillFeeDao.MeterReadingCustomerItem item:result.customerItemList)
            {
                View calculateResultDetailView= LayoutInflater.from(this).inflate(R.layout.item_quick_meter_reading_calculate_result_detail,null);
                TextView tv_customer_name= (TextView) calculateResultDetailView.findViewById(R.id.tv_customer_name);
                TextView tv_customerValue= (TextView) calculateResultDetailView.findViewById(R.id.tv_customerValue);
                TextView tv_peoplePrice= (TextView) calculateResultDetailView.findViewById(R.id.tv_peoplePrice);
                TextView tv_calculatePeople= (TextView) calculateResultDetailView.findViewById(R.id.tv_calculatePeople);
                TextView tv_billValue= (TextView) calculateResultDetailView.findViewById(R.id.tv_billValue);
                tv_customer_name.setText(item.name);
                // Every row shows the same even share, not a reading of its own.
                tv_customerValue.setText(AppUtils.float2Str2(d_junValue));
                tv_peoplePrice.setText(AppUtils.float2Str2(item.FeeTempPrice));
                tv_calculatePeople.setText(item.totalCustomer+"");
                // The row amount and the total come straight from the stored FeeTempMoney; nothing
                // here multiplies price by share.
                double tempValue=item.FeeTempMoney;
                tv_billValue.setText(AppUtils.float2Str2(tempValue));
                d_totalMoneyValue+=tempValue;
                ll_add.addView(calculateResultDetailView);
            }
        }
        tv_totalMoney.setText(AppUtils.float2Str2(d_totalMoneyValue));
    }

}
