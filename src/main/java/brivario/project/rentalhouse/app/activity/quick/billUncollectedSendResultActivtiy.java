/*
 * Shows the bills in BillUnCollectActivity.sendErrorBills grouped under one header Bill per group
 * key, in a RecyclerView whose adapter is set to edit type 3. initView must run before groupBills,
 * because groupBills fills this.bills, which is the list given to the adapter, and then calls
 * adapter.onExpandAll(). Both header controls close the screen.
 */
package brivario.project.rentalhouse.app.activity.quick;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.BillUnCollectAdapter;
import brivario.project.rentalhouse.app.entity.Bill;

public class billUncollectedSendResultActivtiy extends BaseActivity  implements View.OnClickListener {

    RecyclerView rv_bills;
    BillUnCollectAdapter adapter;

    private List<Bill> bills;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_uncollected_send_result);
        this.context = this;
        this.bills = new ArrayList<>();
        // Read straight from a static field of the other activity; groupBills iterates it
        // directly, so it must be non-null here.
        List<Bill> data = BillUnCollectActivity.sendErrorBills;
        this.initHead();
        this.initView();
        groupBills(data);
    }
    @Override
    public void initHead() {
        super.initHead();
        // Only the left text is hidden; ll_head_left still gets the click listener, so tapping
        // that area still finishes.
        tv_head_left.setVisibility(View.GONE);
        btn_head_right.setText(R.string.head_title_finish);
        tv_head_middle.setText(R.string.text_bill_send_result);

        ll_head_left.setOnClickListener(this);
        btn_head_right.setOnClickListener(this);
    }
    private void initView() {
        rv_bills = findViewById(R.id.rv_bills);
        adapter = new BillUnCollectAdapter(this, this.bills);
        rv_bills.setLayoutManager(new LinearLayoutManager(context));
        rv_bills.setAdapter(adapter);
        adapter.setEditType(3);
    }


    /**
     * Builds headers in order of first appearance. For example, bills A(k1), B(k2), C(k1) give
     * [header k1 with children A and C, header k2 with B]. Each header copies its key, house name
     * and status from the child's group object, not from the child itself.
     */
    private void groupBills(List<Bill> bills) {
        Map<String, Bill> hashMap = new HashMap<>();
        for (Bill bill : bills) {
            // Children are tagged with node id 1; headers are built with new Bill() and never get
            // this call.
            bill.setNodeId(1);
            Bill group = hashMap.get(bill.group.getKey());
            if (group == null) {
                group = new Bill();
                group.setKey(bill.group.getKey());
                group.setHouseName(bill.group.getHouseName());
                group.setStatus(bill.group.getStatus());
                this.bills.add(group);
                hashMap.put(bill.group.getKey(), group);
            }
            group.getChildren().add(bill);
        }
        adapter.onExpandAll();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ll_head_left:
            case R.id.btn_head_right:
                finish();
                break;
        }
    }
}
