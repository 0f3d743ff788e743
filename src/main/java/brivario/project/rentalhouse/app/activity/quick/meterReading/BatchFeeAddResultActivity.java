/*
 * Shows the rooms whose fees failed in a batch add. The list comes as the "results" extra, and the
 * screen shows its count and a list built by BatchFeeResultAdapter. The back button and the right
 * "完成" button both just finish.
 */
package brivario.project.rentalhouse.app.activity.quick.meterReading;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.BatchFeeResultAdapter;
import brivario.project.rentalhouse.app.entity.RoomFee;

/**
 * describe 批量添加费用结果
 */
@ContentView(R.layout.activity_batch_fee_add_result)
public class BatchFeeAddResultActivity extends BaseActivity {

    private Context mContext = this;
    @ViewInject(R.id.rv_bills)
    RecyclerView rv_bills;
    @ViewInject(R.id.tv_num)
    TextView tv_num ;
    BatchFeeResultAdapter mAdapter;
    private List<RoomFee> results ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // results must be present; initView calls size() on it. BatchFeeAddActivity starts this
        // screen only with a non-empty list.
        results = (List<RoomFee>) getIntent().getSerializableExtra("results") ;
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("添加结果");
        btn_head_right.setText("完成");
        ll_head_left.setOnClickListener(v->finish());
        btn_head_right.setOnClickListener(v->finish());
    }

    private void initView() {
        // The count is joined straight to the label, so 3 failures read "3添加失败".
        tv_num.setText(results.size() + "添加失败");
        initAdapter();
    }

    private void initAdapter() {
        rv_bills.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new BatchFeeResultAdapter(results);
        rv_bills.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }


}
