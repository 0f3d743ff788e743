/*
 * Lists bills waiting to be settled, grouped by settlement date, and writes the grand total to the
 * host activity. loadList queries BillDao on a worker thread and folds each bill into one header
 * Bill per date. The groups and sums then go back through handler, where message 4 copies them
 * into the adapter's list, expands every group and shows the total. A click either toggles
 * selection in print mode, which setPrint switches, or opens a detail screen chosen from the
 * bill's payment state and customer. restListReceiver is registered for sync, room, customer and
 * bill broadcasts.
 */
package brivario.project.rentalhouse.app.fragment.index;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.activity.house.BillDetailActivity;
import brivario.project.rentalhouse.app.activity.house.BillDetailHistoryActivity;
import brivario.project.rentalhouse.app.activity.me.OlRentsDetialActivity;
import brivario.project.rentalhouse.app.activity.quick.BillToAccountActivity;
import brivario.project.rentalhouse.app.adapter.BillToAccountAdapter;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.adapter.base.CommonAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.CustomerHistory;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.common.Constants;

public class BillToAccountFragment extends BaseBillToAccountFragment {

    /**
     * Results of the last load: totalMoney is the only one displayed; _online sums bills with
     * isPay 1 and _online_not sums all the others.
     */
    private double totalMoney, totalMoney_online, totalMoney_online_not;
    private BillToAccountAdapter adapter;
    private boolean isPrint;

    /**
     * Hand-off list, filled on the handler thread from the worker's groups and copied into bills
     * when message 4 is handled.
     */
    private List<Bill> temps = new ArrayList<>();
    /**
     * The list given to the adapter; it is only cleared and refilled in place, and the adapter is
     * notified after each refill.
     */
    private List<Bill> bills = new ArrayList<>();

    @Override
    public void initView() {
        super.initView();

        adapter = new BillToAccountAdapter(getActivity(), bills);
        rv_bills.setAdapter(adapter);
        adapter.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void loadList() {
        super.loadList();

        // Totals are cleared here on the calling thread before the worker starts. The worker sums
        // into locals and sets the totals on the handler thread.
        totalMoney = 0d;
        totalMoney_online = 0d;
        totalMoney_online_not = 0d;

        new Thread(() -> {
            List<Bill> queryBills = BillDao.getToAccountList(dateInfo, paths, houseNames);
            List<Bill> groupList = new ArrayList<>();
            double online = 0d, onlineNot = 0d;

            // The map is only for lookup. Group order comes from groupList, which follows the order in
            // which each date first appears in the query result.
            Map<String, Bill> groups = new HashMap<>();
            //按日期分组
            for (Bill bill : queryBills) {
                // Bills with the same settlement date share one header; a null date is a valid
                // HashMap key, so such bills form one group too.
                String key = bill.getToAccountDate();
                Bill group = groups.get(key);
                if (group == null) {
                    // A header is a bare Bill keyed by the date; its nodeId is never set here, and
                    // the click handler treats nodeId 0 as a header.
                    group = new Bill();
                    group.setKey(key);
                    groups.put(key, group);
                    groupList.add(group);
                }
                // Header fields are reused as tallies: pledge sums isPay 1 amounts, rent sums the
                // rest and status counts children. Example: one online-paid 100 and one unpaid 50
                // on a date give pledge 100, rent 50, status 2 and totalMoney 150.
                if (bill.isPay == 1) {
                    group.setPledge(group.getPledge() + bill.getPayAmount());
                    online += bill.getPayAmount();
                } else {
                    group.setRent(group.getRent() + bill.getPayAmount());
                    onlineNot += bill.getPayAmount();
                }
                group.setStatus(group.getStatus() + 1);

                //绑定子节点
                bill.setNodeId(1);
                group.getChildren().add(bill);
            }

            final double sumOnline = online, sumOnlineNot = onlineNot;
            // This runnable is posted before message 4 is sent on the same handler, so it runs
            // first and temps and the totals are ready when the message is handled.
            handler.post(() -> {
                temps.clear();
                temps.addAll(groupList);
                totalMoney_online = sumOnline;
                totalMoney_online_not = sumOnlineNot;
                totalMoney = sumOnline + sumOnlineNot;
            });
            Message msg = handler.obtainMessage(4);
            msg.obj = new AppApi.AppApiResponse("SUCCESS", null);
            handler.sendMessage(msg);

        }).start();
    }

    /**
     * The no-argument constructor binds it to the looper of the thread that constructs the
     * fragment, so the posted runnable and message 4 both run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message closes the progress dialog; a response other than SUCCESS goes to
            // handleError instead.
            closeProcessDialog();
            AppApi.AppApiResponse apiResponse = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(apiResponse.resultCode)) {
                switch (msg.what) {
                    case 4:
                        //加载主列表
                        closeProcessDialog();

                        bills.clear();
                        if (temps != null && temps.size() > 0) {
                            bills.addAll(temps);
                        } else {
                            totalMoney = 0;
                        }
                        adapter.notifyDataSetChanged();
                        adapter.onExpandAll();

                        if (getActivity() != null) {
                            // The cast requires the host to be BillToAccountActivity; any other
                            // host throws ClassCastException.
                            BillToAccountActivity billToAccountActivity = (BillToAccountActivity) getActivity();
                            billToAccountActivity.tv_total_customer.setText(AppUtils.doble2StrByFlot(totalMoney));
                        }
                        break;
                }
            } else {
                handleError(apiResponse);
            }
            // The refresh spinner stops after message 4 whether or not the load succeeded.
            if (msg.what == 4 && swipe_refresh != null && swipe_refresh.isRefreshing()) {
                swipe_refresh.setRefreshing(false);
            }
        }
    };

    CommonAdapter.OnItemClickListener onItemClickListener = new CommonAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, BaseViewHolder holder, int position) {
            // Default target, kept for bills whose customer has an id.
            Intent intent = new Intent(getActivity(), BillDetailActivity.class);

            Bill bill = bills.get(position);
            if (bill == null) {
                return;
            }
            if (isPrint) {
                // In print mode a header click toggles its whole group and a child click toggles
                // that row; the activity is then told how many children (nodeId 1) are selected,
                // headers not counted.
                if (bill.getNodeId() == 0) {
                    adapter.checkGroup(bill);
                } else {
                    adapter.checkContent(position);
                }
                int selectNum = adapter.getSelectsByNode(1).size();
                activity.setSelectBillCount(selectNum);
                return;
            } else {
                if (bill.getNodeId() == 0) {
                    return;
                }
                //调转到子账单
                if (bill.billSnapId != 0 && bill.isPay == 1) {
                    intent = new Intent(getActivity(), OlRentsDetialActivity.class);
                    intent.putExtra("billSnapId", bill.billSnapId);
                } else {
                    Customer customer = bill.customer;
                    // An empty customer id opens the history detail, built from the customer's
                    // house, room, name, phone and lease time; customer, room and house are
                    // dereferenced without null checks.
                    if (StringUtils.isEmpty(customer.getId())) {
                        //调转到历史账单
                        CustomerHistory cHistory = new CustomerHistory();
                        cHistory.setHouseName(bill.customer.room.house.getHouseName());
                        cHistory.setRoomName(bill.customer.room.getRoomName());
                        cHistory.setCustomerName(customer.getName());
                        cHistory.setPhone(customer.getPhone());
                        cHistory.setLeaseTime(customer.getLeaseTime());

                        intent = new Intent(getActivity(), BillDetailHistoryActivity.class);
                        intent.putExtra("customerHistory", cHistory);
                        intent.putExtra("billId", bill.getId());

                    } else {
                        intent.putExtra("house", bill.customer.room.house);
                        intent.putExtra("room", bill.customer.room);
                        intent.putExtra("customer", bill.customer);

                        intent.putExtra("billId", bill.getId());
                    }
                }
            }
            startActivity(intent);
        }
    };

    /**
     * Print mode disables pull-to-refresh; leaving it re-enables refresh and clears every
     * selection.
     */
    public void setPrint(boolean isPrint) {
        adapter.setPrint(isPrint);
        this.isPrint = isPrint;
        swipe_refresh.setEnabled(!isPrint);
        if (!isPrint) {
            adapter.checkAll(false);
        }
    }

    public List<Bill> getCheckItems() {
        return adapter.getSelectsByNode(1);
    }

    @Override
    public void registeResetListReceiver() {
        super.registeResetListReceiver();
        super.registerReceiver(restListReceiver, Constants.SYNCHRODATA,
                Constants.SYN_REFRESH,
                Constants.RoomUpdate,
                Constants.RoomDelete,
                //客户
                Constants.CustomerAdd,
                Constants.CustomerDelete,
                Constants.CustomerUpdate,
                Constants.CustomerChangeHouse,
                Constants.CustomerRelet,
                //账单
                Constants.BillToAccount,
                Constants.BillDelete,
                Constants.BillAdd,
                Constants.BillUpdate);
    }
}
