/*
 * Shows the fee rules: the discount names for the one-, two- and three-year offers, taken from a
 * durations list in the launching intent, plus a tappable service phone number. initView reads
 * that list directly, so the caller must supply it before this screen starts.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.entity.PurchaseInfo;
import brivario.project.rentalhouse.app.utils.DialogUtils;

public class FeeRuleActivity extends BaseActivity {
    private Context context;
    private TextView tv_phone;
    private TextView offer_one_year;
    private TextView offer_two_year;
    private TextView offer_three_year;
    private List<PurchaseInfo.Duration> durations;
    private int roomCount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_rule);
        context = this;
        // The launching screen has to put a List of PurchaseInfo.Duration under this key; the cast
        // is unchecked.
        this.durations = (List<PurchaseInfo.Duration>)getIntent().getSerializableExtra("durations");
        // Defaults to 0 when the caller omits it.
        this.roomCount = getIntent().getIntExtra("roomCount", 0);
        initHead();
       initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("收费标准");
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener((v)->{finish();});
    }
    private void initView() {
        tv_phone =(TextView) findViewById(R.id.tv_phone);
        offer_one_year =(TextView) findViewById(R.id.offer_one_year);
        offer_two_year =(TextView) findViewById(R.id.offer_two_year);
        offer_three_year =(TextView) findViewById(R.id.offer_three_year);
        tv_phone.setOnClickListener((v)->{DialogUtils.CallServerPhone(context);});
        // Indices 1 to 3 feed the three offers, so the list needs at least four entries; entry 0
        // is not shown on this screen.
        offer_one_year.setText(durations.get(1).getDiscountName());
        offer_two_year.setText(durations.get(2).getDiscountName());
        offer_three_year.setText(durations.get(3).getDiscountName());
    }
}
