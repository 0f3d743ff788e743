/*
 * Shows one gold-coin transaction passed in as a serialized GoldLog under the "goldLog" extra. It
 * displays a signed, colour-coded amount, the log's description, and one row for each entry of its
 * detail map. For path values 2 and 4, a link opens the related trade screen using the log's
 * source id. All views are filled once in onCreate, so the extra must be present before initView
 * runs.
 */
package brivario.project.rentalhouse.app.activity.me.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.common.BillUtils;
import brivario.project.rentalhouse.app.entity.GoldLog;
import brivario.project.rentalhouse.app.utils.CommonUtils;

public class GoldLogDetailActivity extends BaseActivity {

    private Context context;
    private GoldLog goldLog;
    private TextView tv_amount;
    private TextView tv_reason;
    private TextView tv_detail;
    private LinearLayout ll_detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold_log_detail);
        context = this;
        // Read before initHead and initView, because initView dereferences goldLog at once.
        goldLog = (GoldLog) getIntent().getSerializableExtra("goldLog");
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("交易详情");
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(v -> finish());
    }

    private void initView() {
        tv_amount = findViewById(R.id.tv_amount);
        tv_reason = findViewById(R.id.tv_reason);
        ll_detail = findViewById(R.id.ll_detail);
        tv_detail = findViewById(R.id.tv_detail);
        setAmount();
        tv_reason.setText(goldLog.getDescription());
        createDetail();
        // The link is visible only for paths 2 and 4 (see below), so in practice the else branch
        // handles path 2 and opens the account trade screen.
        tv_detail.setOnClickListener(v -> {
            if(goldLog.getPath() == 4){
                actionProductTrade();
            }else{
                actionAccountTrade();
            }
        });
        tv_detail.setVisibility(goldLog.getPath()==2 || goldLog.getPath()==4 ?  View.VISIBLE : View.GONE);
    }

    private void actionAccountTrade() {
        Intent intent = new Intent(context,TradeDetailActivity.class);
        intent.putExtra("tradeId",goldLog.getSourceId());
        startActivity(intent);
    }

    private void actionProductTrade() {
        Intent intent = new Intent(context,ProductTradeDetailActivity.class);
        intent.putExtra("productTradeId",goldLog.getSourceId());
        startActivity(intent);
    }

    private void setAmount() {
        // The (int) cast drops the fraction toward zero, so 12.7 shows as "+12" and -3.9 as "-3".
        // Zero counts as a gain and shows as "+0".
        String productPrice = goldLog.getAmount() >= 0 ? "+" + (int) goldLog.getAmount() : "" + (int) goldLog.getAmount();
        tv_amount.setText(productPrice);
        // Gains, including zero, use the red colour and losses the dark green, the same rule the
        // list rows in GoldLogsActivity use.
        int price_color = CommonUtils.getColor(goldLog.getAmount() >= 0 ? R.color.Red_light : R.color.GreenDark);
        tv_amount.setTextColor(price_color);
    }

    /**
     * 样式设置
     */
    private void createDetail() {
        Map<String, String> goldDetail = goldLog.getDetail();
        // Clearing first keeps rows from doubling if this method runs again; rows follow the map's
        // iteration order.
        ll_detail.removeAllViews();
        for (Map.Entry<String, String> itemValue : goldDetail.entrySet()) {
            ll_detail.addView(BillUtils.createSingleItem(context, itemValue.getKey(),itemValue.getValue(),R.color.text_state_color5, R.color.text_state_color5,12, 32));
        }
    }
}
