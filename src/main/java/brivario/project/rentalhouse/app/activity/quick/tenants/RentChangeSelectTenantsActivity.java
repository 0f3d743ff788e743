/*
 * Lets the user pick tenants for a batch rent change. loadList reads tenants from CustomerDao on a
 * worker thread, and groupList then builds a tree on the UI thread: one header Customer per house,
 * holding that house's tenants as children marked node 1. The save button passes the selected
 * node-1 tenants to RentBatchChangeActivity as "customers". When a CustomerUpdate broadcast
 * arrives, which that screen sends after saving, this screen closes too.
 */
package brivario.project.rentalhouse.app.activity.quick.tenants;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.TenantsSelAdapter;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.common.Constants;

/**
 * 选择需要批量调整租金的租客
 */
public class RentChangeSelectTenantsActivity extends BaseActivity {

    private Context context;

    private RecyclerView rv_tenants;
    private TextView tv_save;

    public List<Customer> customers;
    /**
     * oldCustomers is the flat list from the database, while customers holds the house headers
     * that back the adapter.
     */
    public List<Customer> oldCustomers = new ArrayList<>();
    public TenantsSelAdapter mAdapter;

    /**
     * 点击事件
     */
    View.OnClickListener onClickListener = v -> {
        switch (v.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.tv_save:
                // Node 1 picks only tenants, never house headers; an empty selection shows a toast
                // and opens nothing.
                List selCustomer = mAdapter.getSelectsByNode(1);
                if (selCustomer.size() == 0) {
                    Tools.Toast_S("请选择租客");
                    return;
                }
                Bundle bundle = new Bundle();
                // Passed as Serializable to match the getSerializableExtra("customers") read in
                // RentBatchChangeActivity.
                bundle.putSerializable("customers", (Serializable) selCustomer);
                startActivity(RentBatchChangeActivity.class, bundle);
                break;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rent_change_select_tenants);
        this.context = this;
        initHead();
        initView();
        loadList();
        registeResetListReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("批量调整租金");
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setVisibility(View.GONE);
    }

    /**
     * 初始化布局
     */
    private void initView() {
        rv_tenants = findViewById(R.id.rv_tenants);
        tv_save = findViewById(R.id.tv_save);

        initAdapter();
        tv_save.setOnClickListener(onClickListener);
    }

    /**
     * 初始化适配器信息
     */
    private void initAdapter() {
        // The adapter is given this same list instance, so the clear and add calls in groupList
        // reach it without a new adapter.
        this.customers = new ArrayList<>();
        mAdapter = new TenantsSelAdapter(context, (ArrayList<Customer>) customers);
        rv_tenants.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        rv_tenants.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((v, viewHolder, position) -> {
            Customer customer = customers.get(position);
            // 节点 0 为房屋分组
            if (customer.getNodeId() == 0) {
                mAdapter.checkGroupOutEnable(customer);
            } else {
                mAdapter.checkContentOutEnable(position);
            }
        });
    }

    /**
     * 加载数据列表
     */
    private void loadList() {
        showProcessDialog(null);
        new Thread(() -> {
            oldCustomers = CustomerDao.getIndexTenantsByType(0);
            runOnUiThread(() -> {
                closeProcessDialog();
                // groupList changes the adapter's data, so it runs back on the UI thread after the
                // database read.
                groupList();
            });
        }).start();
    }

    /**
     * 将数据分组转换成树状效果
     */
    private void groupList() {
        customers.clear();
        // Keyed by house id, and LinkedHashMap keeps houses in first-seen order; tenants from
        // houses A, B, A give headers A then B, with A holding two children.
        Map<String, Customer> maps = new LinkedHashMap<>();
        for (Customer c : oldCustomers) {
            c.setNodeId(1);
            String hid = c.room.house.getId();
            Customer customer = maps.get(hid);
            if (customer == null) {
                // The header is a bare Customer carrying only the house name; its children list is
                // where that house's tenants are added.
                customer = new Customer();
                customer.setName(c.room.house.getHouseName());
                maps.put(hid, customer);
                customers.add(customer);
            }
            customer.getChildren().add(c);
        }
        // Called once every header has its children, so the adapter expands the finished tree.
        mAdapter.onExpandAll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (restListReceiver != null) {
            super.unregisterReceiver(restListReceiver);
        }
    }

    ResetListReceiver restListReceiver = null;

    private void registeResetListReceiver() {
        restListReceiver = new ResetListReceiver();
        // Of these actions, only CustomerUpdate is handled in onReceive.
        super.registerReceiver(restListReceiver,
                Constants.SYNCHRODATA,
                Constants.SYN_REFRESH,
                Constants.CustomerUpdate);
    }

    /**
     * 接收到广播的时候回调
     */
    private class ResetListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Constants.CustomerUpdate:
                    RentChangeSelectTenantsActivity.this.finish();
                    break;
            }
        }
    }
}
