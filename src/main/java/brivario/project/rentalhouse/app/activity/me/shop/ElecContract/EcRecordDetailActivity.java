/*
 * Shows one contract usage record from the "elecContractRecord" extra as read-only rows: name,
 * amount, pay time, description and trade number. The screen closes at once if the extra is
 * missing, and the header's back button just finishes it.
 */
package brivario.project.rentalhouse.app.activity.me.shop.ElecContract;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.example.supertextview.SuperTextView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.entity.ElecContractRecord;

@ContentView(R.layout.activity_ec_record_detail)
public class EcRecordDetailActivity extends BaseFragmentActivity {

    private Context mContext = this;
    private ElecContractRecord elecContractRecord;
    @ViewInject(R.id.stv_type)
    SuperTextView stv_type;
    @ViewInject(R.id.stv_count)
    SuperTextView stv_count;
    @ViewInject(R.id.stv_date)
    SuperTextView stv_date;
    @ViewInject(R.id.stv_customer)
    SuperTextView stv_customer;
    @ViewInject(R.id.stv_number)
    SuperTextView stv_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The @ViewInject fields and the @Event handler are bound only by this call, so initView
        // must run after it.
        x.view().inject(this);
        elecContractRecord = (ElecContractRecord) getIntent().getSerializableExtra("elecContractRecord");

        if (null == elecContractRecord) {
            finish();
            return;
        }

        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("使用详情");
    }

    private void initView() {
       stv_type.setRightString(elecContractRecord.getName());
       // The amount is turned into text by string concatenation because setRightString takes a
       // string.
       stv_count.setRightString(elecContractRecord.getAmount()+"");
       stv_date.setRightString(elecContractRecord.getPayDateTime());
       // An empty description hides both the customer row and the trade-number row.
       if (TextUtils.isEmpty(elecContractRecord.getDescription())) {
           stv_customer.setVisibility(TextUtils.isEmpty(elecContractRecord.getDescription()) ? View.GONE : View.VISIBLE);
           stv_number.setVisibility(!TextUtils.isEmpty(elecContractRecord.getDescription()) ? View.VISIBLE : View.GONE);
       }
        stv_customer.setRightString(elecContractRecord.getDescription());
        stv_number.setRightString(elecContractRecord.getTradeNO());
    }

    /**
     * Bound through the injection in onCreate, so a tap on the header's left area closes the
     * screen.
     */
    @Event({R.id.ll_head_left})
    private void onClick(View v) {
        finish();
    }

}
