/*
 * Shows tenants grouped under expandable headers, loading them from CustomerDao by groupType on a
 * background thread and then calling groupList, which here only empties the customers list the
 * adapter holds. Tapping a header expands or collapses it, and tapping a tenant opens that
 * tenant's bill list and remembers the id in currCustomerId. A broadcast receiver then uses that
 * id to refresh only that tenant's row from the database, to remove it from the list and from its
 * group, or to reload everything, depending on the action. A full reload or a header tap clears
 * the id so that later targeted updates do nothing.
 */
package brivario.project.rentalhouse.app.fragment.index;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.house.BillListActivity;
import brivario.project.rentalhouse.app.adapter.IndexTenantsAdapter;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.EntityBase;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.common.Constants;

public class BaseIndexTenantsFragment extends BaseFragment {

    private Context context;
    public SwipeRefreshLayout swipe_refresh;
    private RecyclerView rv_tenants;
    /**
     * Passed straight to CustomerDao.getIndexTenantsByType on every load.
     */
    public int groupType;
    public IndexTenantsAdapter adapter;
    /**
     * Replaced from the background thread in loadData with the raw query result.
     */
    public List<Customer> oldCustomers = new ArrayList<>();
    /**
     * The adapter was built on this list instance, so positions from the adapter index into it and
     * it has to be changed in place.
     */
    public List<MultiItemEntity> customers;
    /**
     * Written on a worker thread and read in the UI-thread callback that follows.
     */
    private Customer updateCus;
    /**
     * An empty value means no tenant is targeted, so getIndexCustomerByCustomerId and removeCus
     * return immediately.
     */
    String currCustomerId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = inflater.inflate(R.layout.fragment_index_tenants, null);
        context = getActivity();
        initView();
        showProcessDialog(null);
        loadData();
        return view;
    }

    // 界面控件init
    private void initView() {
        swipe_refresh = view.findViewById(R.id.swipe_refresh);
        rv_tenants = view.findViewById(R.id.rv_tenants);
        initAdapter();
        initEmpty();
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        swipe_refresh.setOnRefreshListener(() -> {
            showProcessDialog(null);
            swipe_refresh.setRefreshing(true);
            SynchroDataUtil.SynchroData();
        });
    }

    private void initAdapter() {
        customers = new ArrayList<>();
        adapter = new IndexTenantsAdapter(customers);
        rv_tenants.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        rv_tenants.setAdapter(adapter);
        // position counts every visible row in customers, including the children of expanded
        // groups.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            MultiItemEntity item = customers.get(position);
            if (item instanceof GroupInfo) {
                GroupInfo group = (GroupInfo) item;
                if (group.isExpanded()) {
                    //合并
                    adapter.collapse(position);
                } else {
                    //展开
                    adapter.expand(position);
                }
                // Clearing the id stops later broadcasts from updating a tenant that was opened
                // earlier.
                currCustomerId = "";
            } else {
                Customer cus = (Customer) item;
                Intent intent = new Intent(context, BillListActivity.class);
                intent.putExtra("customerId", cus.getId());
                startActivity(intent);
                // The id is kept while the bill list is open, so broadcasts sent from there update
                // or remove this tenant.
                currCustomerId = cus.getId();
            }
        });
    }

    /**
     * The adapter shows this view in place of rows when customers is empty.
     */
    private void initEmpty() {
        EmptyStatusView view = new EmptyStatusView(getActivity());
        view.setTvEmptyTop(CommonUtils.getString(R.string.text_empty_tenant_top));
        view.setTvEmptyBottom(CommonUtils.getString(R.string.text_empty_tenant_bottom));
        view.setIvEmpty(R.drawable.empty_tenant);
        adapter.setEmptyView(view);
    }

    public void loadData() {
        new Thread(() -> {
            oldCustomers = CustomerDao.getIndexTenantsByType(groupType);
            if (getActivity() == null)
                return;
            getActivity().runOnUiThread(() -> {
                closeProcessDialog();
                swipe_refresh.setRefreshing(false);
                // A full reload makes the remembered tenant stale, so targeted updates are
                // switched off.
                currCustomerId = "";
                groupList();
            });
        }).start();
    }

    public void groupList() {
        customers.clear();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registeResetListReceiver();
    }

    ResetReceiver restReceiver = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (restReceiver != null)
            super.unregisterReceiver(restReceiver);
    }

    //根据CustomerId查询出数据库中最新的租客信息,并刷新
    private void getIndexCustomerByCustomerId() {
        // Only the tenant last opened from the list is refreshed; with no such tenant, nothing
        // happens.
        if (TextUtils.isEmpty(currCustomerId))
            return;
        new Thread(() -> {
            updateCus = CustomerDao.getIndexCustomerByCustomerId(currCustomerId);
            if (getActivity() == null)
                return;
            getActivity().runOnUiThread(() -> {
                // Copies the fresh fields onto the first Customer row with the same id and redraws
                // only that row. If no row matches, nothing changes, and the query result must not
                // be null.
                for (int i = 0; i < customers.size(); i++) {
                    MultiItemEntity item = customers.get(i);
                    if (item instanceof Customer) {
                        Customer customer = (Customer) item;
                        if (customer.getId().equals(updateCus.getId())) {
                            customer.setOverDubBillDay(updateCus.getOverDubBillDay());
                            customer.setUnpaidCount(updateCus.getUnpaidCount());
                            customer.setName(updateCus.getName());
                            customer.setRentalStartDate(updateCus.getRentalStartDate());
                            customer.setLeaseTime(updateCus.getLeaseTime());
                            customer.setTenantBindStatus(updateCus.getTenantBindStatus());
                            customer.seteCAmount(updateCus.geteCAmount());
                            customer.room.house.setHouseName(updateCus.room.house.getHouseName());
                            customer.room.setRoomName(updateCus.room.getRoomName());
                            adapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            });
        }).start();

    }

    //从列表中移除租客
    private void removeCus() {
        // Searches the visible rows for the remembered tenant; when it is not there, nothing is
        // removed.
        if (TextUtils.isEmpty(currCustomerId))
            return;
        int position = -1;
        for (int i = 0; i < customers.size(); i++) {
            MultiItemEntity item = customers.get(i);
            if (item instanceof Customer) {
                Customer customer = (Customer) item;
                if (customer.getId().equals(this.currCustomerId)) {
                    position = i;
                    break;
                }
            }
        }
        if (position == -1) {
            return;
        }
        customers.remove(position);
        adapter.notifyItemRemoved(position);
        // Rebinds the rows after the removed one so that their stored positions match the
        // shortened list.
        adapter.notifyItemRangeChanged(position, customers.size());
        // Also removes the tenant from its group's children, so the group's own list no longer
        // holds it either.
        getGroup();
        Logger.e("数组长度 " + customers.size());
    }

    //从各分组的子项中删除对应租客
    private void getGroup() {
        // Every sub-item is cast to Customer. The break after the removal stops the for-each loop,
        // which would otherwise throw ConcurrentModificationException on its next step.
        for (int i = 0; i < customers.size(); i++) {
            MultiItemEntity item = customers.get(i);
            if (item instanceof GroupInfo) {
                GroupInfo groupInfo = (GroupInfo) item;
                List<EntityBase> subCustomers = groupInfo.getSubItems();
                for (EntityBase content : subCustomers) {
                    Customer cus = (Customer) content;
                    if (cus.getId().equals(currCustomerId)) {
                        subCustomers.remove(content);
                        break;
                    }
                }
            }
        }
    }

    private void registeResetListReceiver() {
        // There is no existing-receiver check here, so each call creates and registers a new
        // receiver and overwrites the field that onDestroy unregisters.
        restReceiver = new ResetReceiver();
        super.registerReceiver(restReceiver,
                Constants.SYNCHRODATA,
                Constants.CustomerBindStatusChange,
                Constants.RoomUpdate,
                Constants.RoomDelete,
                Constants.CustomerAdd,
                Constants.CustomerDelete,
                Constants.CustomerUpdate,
                Constants.CustomerRelet,
                Constants.CustomerBind,
                Constants.CustomerChangeHouse,
                Constants.BillToHold,
                Constants.BillAdd,
                Constants.BillUpdate,
                Constants.BillToAccount,
                Constants.BillDelete,
                Constants.AbookCreditAdd,
                Constants.AbookCreditDelete,
                Constants.AbookCreditUpdate);
    }

    private class ResetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Tenant and bill changes refresh one row, deletion or hold removes the row, and the
            // remaining actions (SYNCHRODATA, RoomUpdate, RoomDelete, CustomerAdd) reload the
            // whole list.
            switch (action) {
                case Constants.CustomerBindStatusChange:
                case Constants.CustomerUpdate:
                case Constants.CustomerRelet:
                case Constants.CustomerBind:
                case Constants.CustomerChangeHouse:
                case Constants.BillAdd:
                case Constants.BillUpdate:
                case Constants.BillToAccount:
                case Constants.BillDelete:
                case Constants.AbookCreditAdd:
                case Constants.AbookCreditDelete:
                case Constants.AbookCreditUpdate:
                    getIndexCustomerByCustomerId();
                    break;
                case Constants.CustomerDelete:
                case Constants.BillToHold:
                    removeCus();
                    break;
                default:
                    loadData();
                    break;
            }
        }
    }
}
