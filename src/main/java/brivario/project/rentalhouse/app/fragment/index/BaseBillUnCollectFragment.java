/*
 * Lists bills that have not yet gone to account in a pull-to-refresh list and lets the user browse
 * them or select them in an edit mode. loadBills queries BillDao on a background thread, adds
 * AbookDao entries when the type filters allow, then on the UI thread stores the result in
 * oldBills and calls groupBills, which here only empties the bills list the adapter renders.
 * setEditType resets and recomputes the checked and enabled flags on groupBills and contentBills.
 * Row clicks then report the checked, enabled content bills through billSelectListenter. A
 * receiver registered in onActivityCreated reloads the list when data-change broadcasts arrive.
 */
package brivario.project.rentalhouse.app.fragment.index;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.house.BillDetailActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookDetailActivity;
import brivario.project.rentalhouse.app.adapter.BillUnCollectAdapter;
import brivario.project.rentalhouse.app.adapter.base.CommonAdapter;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.FilterInfo;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.utils.AccountUtils;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.EmptyRecyclerView;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RvSwipeItemLayout;
import brivario.project.rentalhouse.app.common.Constants;
import brivario.project.rentalhouse.app.entity.Customer;

public class BaseBillUnCollectFragment extends BaseFragment {

    public View mainView;
    private Context context;
    private SwipeRefreshLayout swipe_refresh;
    private EmptyRecyclerView rv_bills;
    private EmptyStatusView view_empty;
    public BillUnCollectAdapter adapter;
    /**
     * Passed to BillDao.getNotToAccountList; when it is 0 the merged bill and abook list is also
     * sorted by rent day.
     */
    public int groupType = 0;
    /**
     * 0 means browse mode, where rows expand, collapse or open details; any positive value turns
     * on selection, and 1 also limits selection to bills of bound tenants.
     */
    private int editType;
    public BillSelectListenter billSelectListenter;
    /**
     * The adapter was built on this exact list instance, so it has to be changed in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    public List<Bill> bills = new ArrayList<>();
    public List<Bill> oldBills;
    /**
     * Rows with node id 0 are group rows. A disabled row ignores the click.
     */
    CommonAdapter.OnItemClickListener onItemClickListener = (view, holder, position) ->
    {
        if (position < 0)
            return;
        Bill bill = bills.get(position);
        if (!bill.isEnable()) {
            return;
        }
        if (bill.getNodeId() == 0) {
            if (editType == 0) {
                adapter.onExpandOrHide(bill, position);
            } else if ((editType == 1 && adapter.isEnableGroup(bill)) || editType != 1) {
                adapter.checkGroupOutEnable(bill);
            } else
                return;
        }
        // Each selection change in edit mode pushes a freshly built selection list to the
        // listener.
        if (editType > 0) {
            if (billSelectListenter != null)
                billSelectListenter.billSelects(getSelectAll());
        }
    };
    /**
     * Handles clicks on views inside a row: the main area opens details or toggles the check, and
     * the to-account button broadcasts BillToAccountOp carrying the bill as a serializable extra.
     */
    BillUnCollectAdapter.ItemViewClick itemViewClick = (view, position) ->
    {
        if (position < 0) {
            return;
        }
        Bill bill = bills.get(position);
        switch (view.getId()) {
            case R.id.main:
                if (editType == 0) {
                    actionBillDetail(bill);
                } else {
                    adapter.checkContentOutEnable(position);
                }
                if (editType > 0) {
                    if (billSelectListenter != null)
                        billSelectListenter.billSelects(getSelectAll());
                }
                break;
            case R.id.btn_to_account:
                Intent intent = new Intent(Constants.BillToAccountOp);
                Bundle bundle = new Bundle();
                bundle.putSerializable("bill", bill);
                intent.putExtras(bundle);
                sendBroadcast(intent);
                break;
        }
    };
    private List<FilterInfo> billTypes = new ArrayList<>();
    private List<FilterInfo> status = new ArrayList<>();
    /**
     * The edit-mode methods read these two lists, but nothing in this class adds to them.
     */
    public List<Bill> groupBills = new ArrayList<>();
    public List<Bill> contentBills = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_bill_uncollect, container, false);
        context = getActivity();
        initView();
        // The dialog stays up until the UI-thread callback in loadBills closes it.
        showProcessDialog(null);
        loadBills();
        return mainView;
    }

    private void initView() {
        swipe_refresh = mainView.findViewById(R.id.swipe_refresh);
        rv_bills = mainView.findViewById(R.id.rv_bills);
        view_empty = mainView.findViewById(R.id.view_empty);
        rv_bills.setEmptyView(view_empty);
        rv_bills.setLayoutManager(new LinearLayoutManager(context));
        adapter = new BillUnCollectAdapter(context, bills);
        rv_bills.setAdapter(adapter);
        rv_bills.addOnItemTouchListener(new RvSwipeItemLayout.OnSwipeItemTouchListener(getActivity()));
        adapter.setOnItemClickListener(onItemClickListener);
        adapter.setItemViewClick(itemViewClick);
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // Pulling only starts a data sync; the list itself is reloaded when the receiver gets one
        // of its reload actions.
        swipe_refresh.setOnRefreshListener(() -> {
            showProcessDialog(null);
            swipe_refresh.setRefreshing(true);
            SynchroDataUtil.SynchroData();
        });
    }

    private void actionBillDetail(Bill bill) {
        // Bills without a customer cannot be opened, because the detail screen needs the
        // customer's room and house.
        if (bill.customer == null)
            return;
        Intent intent = new Intent();
        if (bill.isAccountAbook) {
            intent = new Intent(context, AbookDetailActivity.class);
            intent.putExtra("abookId", bill.getId());
        } else {
            intent = new Intent(context, BillDetailActivity.class);
            intent.putExtra("house", bill.customer.room.house);
            intent.putExtra("room", bill.customer.room);
            intent.putExtra("customer", bill.customer);
            intent.putExtra("billId", bill.getId());
        }
        startActivity(intent);
    }

    /**
     * Only the references are stored; the filters apply from the next loadBills call, and neither
     * list may be null because isGetAbooks calls size() on the type list.
     */
    public void setFilters(List<FilterInfo> billTypes, List<FilterInfo> status) {
        this.billTypes = billTypes;
        this.status = status;
    }

    public void loadBills() {
        // Resetting oldBills here means it stays empty until the background query finishes.
        oldBills = new ArrayList<>();
        if (swipe_refresh != null)
            swipe_refresh.setRefreshing(false);
        new Thread(() -> {
            List<Bill> loaded = BillDao.getNotToAccountList(groupType, billTypes, status);
            // The sort only runs when abooks were merged, since that is when two sources can
            // interleave out of date order.
            if (isGetAbooks(billTypes)) {
                loaded.addAll(AbookDao.getUnToAccountAbook(status));
                if (groupType == 0)
                    Collections.sort(loaded, (o1, o2) -> CalendarUtils.compare(o1.getRentDay(), o2.getRentDay()));
            }
            // If the fragment has been detached, the loaded result is dropped and no UI update is
            // attempted.
            if (getActivity() == null)
                return;
            getActivity().runOnUiThread(() -> {
                oldBills = loaded;
                closeProcessDialog();
                groupBills();
            });
        }).start();
    }

    /**
     * Abooks are included when no type filter is chosen or any chosen filter has id 4. For
     * example, [] gives true, [2, 4] returns true at the second entry, and [1, 2] gives false.
     */
    private boolean isGetAbooks(List<FilterInfo> billTypes) {
        boolean isAbooks = billTypes.size() == 0;
        if (!isAbooks) {
            for (int i = 0; i < billTypes.size(); i++) {
                int billTypeId = billTypes.get(i).getFilterId();
                if (billTypeId == 4) {
                    isAbooks = true;
                    return isAbooks;
                }
            }
        }
        return isAbooks;
    }

    public void groupBills() {
        bills.clear();
    }

    /**
     * For each group row, sums its children's totals with AccountUtils.add and stores the result
     * on the group. Children of 100.5 and 200 give 300.5, and no children give 0. getChildren must
     * not return null.
     */
    public void calcTotalMoney() {
        for (Bill bill : bills) {
            if (bill.getNodeId() != 0)
                continue;
            double totalMoney = 0;
            List<Bill> subItems = bill.getChildren();
            for (Bill subBill : subItems) {
                totalMoney = AccountUtils.add(totalMoney, subBill.getTotalMeoney());
            }
            bill.setTotalMeoney(totalMoney);
        }
    }

    public void adapterChange() {
        adapter.onExpandAll();
    }

    public void setEditType(int editType) {
        // Calls made before onCreateView has found the views are ignored, and editType is not
        // stored either.
        if (swipe_refresh == null)
            return;
        this.editType = editType;
        // The order matters: the flags are reset first, then content rows are disabled, then each
        // group's enabled state is derived from its children.
        initBillsStatus();
        if (editType > 0) {
            setBillsEnable();
            setGroupBillsEnable();
            // Pull-to-refresh is off during editing so that a reload cannot replace rows while
            // they are selected.
            swipe_refresh.setEnabled(false);
        } else {
            swipe_refresh.setEnabled(true);
        }
        adapter.setEditType(editType);
    }

    /**
     * 重置账单所有选择为默认
     */
    private void initBillsStatus() {
        for (Bill bill : groupBills) {
            bill.setChecked(false);
            bill.setEnable(true);
        }
        for (Bill bill : contentBills) {
            bill.setChecked(false);
            bill.setEnable(true);
        }
    }

    /**
     * 租客绑定状态不为1的账单设为不可选中
     */
    private void setBillsEnable() {
        if (editType != 1)
            return;
        for (Bill bill : contentBills) {
            // Every content bill must have a customer here, or this line throws.
            if (bill.customer.getTenantBindStatus() != Customer.bind)
                bill.setEnable(false);
        }
    }

    /**
     * A group is enabled only if at least one child is enabled. Children [disabled, enabled] give
     * an enabled group, and a group with no children ends up disabled.
     */
    private void setGroupBillsEnable() {
        for (Bill group : groupBills) {
            group.setEnable(false);
            List<Bill> subBills = group.getChildren();
            for (Bill bill : subBills) {
                if (bill.isEnable()) {
                    group.setEnable(true);
                    break;
                }
            }
        }
    }

    /**
     * 编辑操作中获取选择的账单
     */
    private List<Bill> getSelectAll() {
        List<Bill> selectBills = new ArrayList<>();
        for (Bill bill : contentBills) {
            // A bill that was checked and later disabled is left out.
            if (bill.isChecked() && bill.isEnable()) {
                selectBills.add(bill);
            }
        }
        return selectBills;
    }

    public void addBillSelectListenter(BillSelectListenter billSelectListenter) {
        this.billSelectListenter = billSelectListenter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registeResetListReceiver();
    }

    /**
     * Stays null until registration, so the guard in registeResetListReceiver stops a second
     * receiver from being registered, and onDestroy skips unregistering when none was registered.
     */
    ResetBillListReceiver restListReceiver = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (restListReceiver != null)
            super.unregisterReceiver(restListReceiver);
    }

    private void registeResetListReceiver() {
        if (restListReceiver != null)
            return;
        restListReceiver = new ResetBillListReceiver();
        super.registerReceiver(restListReceiver,
                Constants.SYNCHRODATA,
                Constants.SYN_REFRESH,
                Constants.BillAdd,
                Constants.BillUpdate,
                Constants.BillSend,
                Constants.BillDelete,
                Constants.BillToAccount,
                Constants.BillToHold,
                Constants.BillPrint,
                Constants.AbookCreditUpdate,
                Constants.AbookCreditDelete,
                Constants.CustomerDelete,
                Constants.RoomDelete,
                Constants.HouseDelete,
                Constants.CustomerRelet,
                Constants.OnlineRentsOpen,
                Constants.BillLateFeeSet);
    }

    private class ResetBillListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // SYN_REFRESH only shows the spinner; every other registered action triggers a full
            // loadBills.
            if (Constants.SYN_REFRESH.equals(intent.getAction())) {
                swipe_refresh.setRefreshing(true);
            } else {
                loadBills();
            }
        }
    }

    /**
     * Receives a new list on every selection change, not a live view of the selection.
     */
    public interface BillSelectListenter {
        void billSelects(List<Bill> billList);
    }
}
