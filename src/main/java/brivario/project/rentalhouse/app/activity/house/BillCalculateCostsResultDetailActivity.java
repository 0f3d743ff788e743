/*
 * Shows the step-by-step breakdown of one calculated cost received as "detail": the reading
 * difference, the room total at the unit price, the per-person share and this customer's billed
 * amount. The formula matches the one the results screen uses to set costValue, and several
 * intermediate values are shown in two views each.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.common.AppUtils;

public class BillCalculateCostsResultDetailActivity extends BaseActivity {

    TextView tv_nowReadingValue,tv_aboveReadingValue,tv_readingDifferenceValue,tv_univalent,tv_allValue,tv_junPeople,tv_customerValue,tv_calculatePeople,tv_billValue;
    TextView tv_readingDifferenceValue1,tv_allValue1,tv_customerValue1;
    BillReadingActivity.BillCalculateCostsResult detail = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_bill_calculatecosts_result_detail );
        detail = (BillReadingActivity.BillCalculateCostsResult) getIntent().getSerializableExtra( "detail" );
        initHead();
        initView();
        initData();
    }

    public void initHead() {
        super.initHead();
        tv_head_left.setText(R.string.head_title_back);
        btn_head_right.setVisibility(View.GONE);
        tv_head_middle.setText(R.string.text_bill_calculateCosts_reuslt_detail);
        ll_head_left.setOnClickListener(onClickListener);
    }

    public void initView(){
        tv_nowReadingValue = (TextView) findViewById( R.id.tv_nowReadingValue );
        tv_aboveReadingValue = (TextView) findViewById( R.id.tv_aboveReadingValue );
        tv_readingDifferenceValue = (TextView) findViewById( R.id.tv_readingDifferenceValue );
        tv_readingDifferenceValue1 = (TextView) findViewById( R.id.tv_readingDifferenceValue1 );
        tv_univalent = (TextView) findViewById( R.id.tv_univalent );
        tv_allValue = (TextView) findViewById( R.id.tv_allValue );
        tv_allValue1 = (TextView) findViewById( R.id.tv_allValue1 );
        tv_junPeople = (TextView) findViewById( R.id.tv_junPeople );
        tv_customerValue = (TextView) findViewById( R.id.tv_customerValue );
        tv_customerValue1 = (TextView) findViewById( R.id.tv_customerValue1 );
        tv_calculatePeople = (TextView) findViewById( R.id.tv_calculatePeople );
        tv_billValue = (TextView) findViewById( R.id.tv_billValue );
    }

    public void initData(){
        // Example: now 130, above 100 gives a difference of 30; at unit price 1.5 the room total
        // is 45.
        double detailDifferenceValue = (detail.nowReadingValue - detail.aboveReadingValue);
        tv_nowReadingValue.setText(AppUtils.float2Str2(detail.nowReadingValue));
        tv_aboveReadingValue.setText(AppUtils.float2Str2(detail.aboveReadingValue));
        tv_readingDifferenceValue.setText(AppUtils.float2Str2(detailDifferenceValue));

        double detailAllValue = detail.univalent * detailDifferenceValue;
        tv_readingDifferenceValue1.setText(AppUtils.float2Str2(detailDifferenceValue));
        tv_univalent.setText(AppUtils.float2Str2(detail.univalent));
        tv_allValue.setText(AppUtils.float2Str2(detailAllValue));

        // Continuing the example, 45 over 3 room occupants is 15 per person; if roomTotalPeople is
        // 0 the double division yields Infinity or NaN instead of throwing.
        double customerValue = detailAllValue / detail.roomTotalPeople;
        tv_allValue1.setText(AppUtils.float2Str2(detailAllValue));
        tv_junPeople.setText(detail.roomTotalPeople + "");
        tv_customerValue.setText(AppUtils.float2Str2(customerValue));

        // 15 times 2 of the customer's occupants gives 30, the same amount the results screen
        // stored as costValue.
        double billValue = customerValue * detail.customerTotalPeople;
        tv_customerValue1.setText(AppUtils.float2Str2(customerValue));
        tv_calculatePeople.setText(detail.customerTotalPeople + "");
        tv_billValue.setText(AppUtils.float2Str2(billValue));

    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_head_left :
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
