/*
 * Shows owners and tenants as signing parties and returns the one tapped to the calling screen.
 * loadData reads customers of type 0 and owners from the DAOs on a worker thread. On the main
 * thread, groupList then rebuilds contractItems with the owner group first and one group per house
 * after it. A tap ends the activity with RESULT_OK, carrying ownerId for an owner, or customerId
 * plus ownerId 0 for a customer.
 */
package brivario.project.rentalhouse.app.activity.me.shop.ElecContract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.adapter.ElecContractTenantsAdapter;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;

/**
 * 电子合同选取租客
 */
@ContentView(R.layout.activity_elec_contract_customer_add)
public class ElecContractCustomerAddActivity extends BaseFragmentActivity {

    private Context mContext=this;

    @ViewInject(R.id.rv_customers)
    private RecyclerView rv_tenants;

    /**
     * 租客列表
     */
    private List<MultiItemEntity> contractItems;
    private ElecContractTenantsAdapter adapter;

    /**
     * Replaced wholesale by loadData and read by groupList, so grouping only reflects data after a
     * load finishes.
     */
    public List<Customer> oldCustomers = new ArrayList<>();
    public List<Owner> oldOwners = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initHead();
        initView();
        loadData();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("选择签约对象");
    }

    private void initView(){
        initAdapter();
        initEmpty();
    }

    private void initAdapter(){
        contractItems = new ArrayList<>();
        adapter = new ElecContractTenantsAdapter(contractItems);
        rv_tenants.setLayoutManager(new RecyclerViewLinearLayoutManager(mContext));
        rv_tenants.setAdapter(adapter);

        adapter.setOnItemClickListener(((adapter, view, position) -> {
            // The item is taken from contractItems by adapter position. Anything that is not an
            // Owner is cast to Customer.
            MultiItemEntity item = contractItems.get(position);
            Intent intent = new Intent();
            if(item instanceof Owner){
              intent.putExtra("ownerId", ((Owner) item).getOwnerId());
            }else{
                intent.putExtra("customerId", ((Customer) item).getId());
                // ownerId is present in every result, set to 0 for a customer, so a 0 marks the
                // customer case.
                intent.putExtra("ownerId", 0);
            }
            setResult(RESULT_OK,intent);
            finish();
        }));
    }

    private void initEmpty(){
        EmptyStatusView statusView = new EmptyStatusView(mContext);
      statusView.setTvEmptyTop(CommonUtils.getString(R.string.text_empty_tenant_top));
      statusView.setIvEmpty(R.drawable.empty_tenant);
      // The adapter shows this view when it has no items.
      adapter.setEmptyView(statusView);
    }


    public void loadData(){
        showProcessDialog(null);
        new Thread(() -> {
            oldCustomers = CustomerDao.getIndexTenantsByType(0);
            oldOwners = OwnerDao.getOwners("", 0);

            // The lists and the adapter change only on the main thread.
            runOnUiThread(() -> {
                closeProcessDialog();
                setOwnerGroup();
                groupList();
            });
        }).start();
    }

    public void groupList() {
        // Clearing first means each run leaves exactly one owner group, which setOwnerGroup puts
        // at index 0 ahead of the house groups.
        contractItems.clear();
        setOwnerGroup();

        // LinkedHashMap keeps houses in first-seen order. For example, customers in houses A, B, A
        // give group A with two customers, then group B with one.
        LinkedHashMap<Object, GroupInfo> houseGrouped = new LinkedHashMap<>();
        for (Customer customer : oldCustomers) {
            // Keyed by house id, so a customer whose house already has a group joins that group.
            GroupInfo group = houseGrouped.get(customer.room.house.getId());
            if (group == null) {
                group = new GroupInfo(customer.room.house.getHouseName(), "");
                houseGrouped.put(customer.room.house.getId(), group);
                contractItems.add(group);
            }

            group.addSubItem(customer);
        }

        adapter.notifyDataSetChanged();
    }

    private void setOwnerGroup(){
        GroupInfo ownerGroup = new GroupInfo("业主", "");
        // groupType 1 sets this group apart from the house groups, which keep the default. The
        // group is added even when there are no owners.
        ownerGroup.groupType=1;
        for (Owner item : oldOwners) {
            ownerGroup.addSubItem(item);
        }

        contractItems.add(ownerGroup);
    }



    @Event({R.id.ll_head_left})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.ll_head_left:
                finish();
                break;

            default:
                break;
        }
    }
}
