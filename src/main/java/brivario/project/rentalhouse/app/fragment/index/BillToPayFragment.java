/*
 * Lists owner bills due for payment, grouped by pay date, and writes the grand total to the host
 * activity's owner total. loadList queries OwnerDao on a worker thread and builds one header
 * OwnerBill per date. It then posts a runnable that stores the groups and sum and sends message 4.
 * Handling that message copies the groups into the adapter's list, toggles the empty view, expands
 * every group and shows the total. The first load starts from initView, and clicking a child row
 * opens the owner bill detail.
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

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.quick.BillToAccountActivity;
import brivario.project.rentalhouse.app.activity.quick.owner.OwnerBillDetailActivity;
import brivario.project.rentalhouse.app.adapter.BillToPayAdapter;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.adapter.base.CommonAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.entity.OwnerBill;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.common.Constants;

public class BillToPayFragment extends BaseBillToAccountFragment {
    private BillToPayAdapter adapter;

    /**
     * Replaced on the handler thread by the worker's group list and read when message 4 is
     * handled.
     */
    private List<OwnerBill> temps = new ArrayList<>();
    private List<OwnerBill> bills = new ArrayList<>();
    private double totalMoney;

    @Override
    public void initView() {
        super.initView();

        // bills is refilled in place by the handler, so the adapter is notified after each change.
        adapter = new BillToPayAdapter(getActivity(), bills);
        rv_bills.setAdapter(adapter);
        adapter.setOnItemClickListener(onItemClickListener);

        view_empty.setTvEmptyTop(getString(R.string.text_empty_bill_topay_top));
        view_empty.setIvEmpty(R.drawable.empty_abook_expend);


        // This fragment loads its list during initView. super.initView has already registered
        // its reload receivers.
        loadList();
    }

    @Override
    public void loadList() {

        new Thread(() -> {
            List<OwnerBill> queryBills = OwnerDao.getToAccountList(dateInfo, paths, houseNames);
            // The total is summed in the worker and handed over on the main thread.
            double sum = 0;

            List<OwnerBill> groupList = new ArrayList<>();
            Map<String, OwnerBill> groups = new HashMap<>();
            //按日期分组
            for (OwnerBill bill : queryBills) {
                // Groups follow the order in which each pay date first appears, kept by groupList;
                // the map only serves lookup.
                String key = bill.getPayDate();
                OwnerBill group = groups.get(key);
                if (group == null) {
                    group = new OwnerBill();
                    group.setKey(key);
                    groups.put(key, group);
                    groupList.add(group);
                }
                // Header fields are reused: billType counts children and pledge sums totalMeoney.
                // Example: bills of 300 and 200 on one date give billType 2, pledge 500 and a
                // total of 500.
                group.setBillType(group.getBillType() + 1);
                group.setPledge(group.getPledge() + bill.totalMeoney);
                sum += bill.totalMeoney;

                //绑定子节点
                bill.setNodeId(1);
                group.getChildren().add(bill);
            }

            final double total = sum;
            // The message is sent from inside the posted runnable, so temps and totalMoney are set
            // before message 4 is handled.
            handler.post(() -> {
                // temps now refers to the worker's own list; the worker has finished with it once
                // it posts.
                temps = groupList;
                totalMoney = total;
                Message msg = handler.obtainMessage(4);
                msg.obj = new AppApi.AppApiResponse("SUCCESS", null);
                handler.sendMessage(msg);
            });

        }).start();

    }

    /**
     * The no-argument constructor binds it to the looper of the thread that constructs the
     * fragment.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse apiResponse = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(apiResponse.resultCode)) {
                switch (msg.what) {
                    case 4:
                        //加载主列表
                        closeProcessDialog();

                        bills.clear();
                        // The empty view shows only when the load found no bills, and the total is
                        // then forced to 0.
                        if (temps != null && temps.size() > 0) {
                            bills.addAll(temps);
                            view_empty.setVisibility(View.GONE);
                        } else {
                            view_empty.setVisibility(View.VISIBLE);
                            totalMoney = 0;
                        }
                        adapter.notifyDataSetChanged();

                        adapter.onExpandAll();

                        if (getActivity() != null) {
                            // The host must be BillToAccountActivity, or the cast throws.
                            BillToAccountActivity billToAccountActivity = (BillToAccountActivity) getActivity();
                            billToAccountActivity.tv_total_owner.setText(AppUtils.doble2StrByFlot(totalMoney));
                        }
                        break;
                }
            } else {
                handleError(apiResponse);
            }
            // The refresh spinner stops after message 4, success or not.
            if (msg.what == 4 && swipe_refresh != null && swipe_refresh.isRefreshing()) {
                swipe_refresh.setRefreshing(false);
            }
        }
    };

    CommonAdapter.OnItemClickListener onItemClickListener = new CommonAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, BaseViewHolder holder, int position) {
            Intent intent = new Intent(getActivity(), OwnerBillDetailActivity.class);

            OwnerBill bill = bills.get(position);
            if (bill == null) {
                return;
            }

            // Headers carry the pay date as key, so only rows whose key is empty open the detail;
            // clicks on other rows do nothing.
            if (StringUtils.isEmpty(bill.getKey())) {
                intent.putExtra("billId", bill.getOwnerBillId());
                startActivity(intent);
            }
        }
    };

    @Override
    public void registeResetListReceiver() {
        super.registeResetListReceiver();
        // Adds sync, room delete, owner and owner bill broadcasts to the base registration, all
        // delivered to restListReceiver.
        super.registerReceiver(restListReceiver, Constants.SYNCHRODATA,
                Constants.SYN_REFRESH,
                //房间
                Constants.RoomDelete,
                //房东
                Constants.OwnerAdd,
                Constants.OwnerDelete,
                Constants.OwnerUpdate,
                Constants.OwnerRelet,
                //房东账单
                Constants.OwnerBillPay,
                Constants.OwnerBillUpdate,
                Constants.OwnerBillAdd,
                Constants.OwnerBillDelete);
    }
}
