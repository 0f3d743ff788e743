/*
 * Shows either tenants' leases or owners' rentals grouped by how soon they end, and edits the
 * expiry reminder settings that go to a remote API and are cached locally. onCreateView reads the
 * isTenants argument, builds the views and calls loadData, which reads the ExpireSet (first load
 * only) and the record list on a worker thread, then posts MSG_LOAD to the handler. The handler
 * rebuilds three group headers through initGroup and files each record with getKey. Switch, dialog
 * and header edits change the shared expireSet and call updExpireRemind, whose reply the handler
 * turns into a broadcast and a local save. A receiver registered in onActivityCreated reloads the
 * list on data-change broadcasts and is unregistered in onDestroy.
 */
package brivario.project.rentalhouse.app.fragment.index;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.example.supertextview.SuperTextView;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.house.BillListActivity;
import brivario.project.rentalhouse.app.activity.quick.owner.OwnerBillListActivity;
import brivario.project.rentalhouse.app.adapter.LeaseExpireAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.RemindApi;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.EntityBase;
import brivario.project.rentalhouse.app.entity.ExpireSet;
import brivario.project.rentalhouse.app.entity.LeaseExpireGroup;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.common.Constants;

public class LeaseExpireFragment extends BaseFragment {

    private static final int MSG_UPD_EXPIRE_RESULT = 2;
    private static final int MSG_LOAD = 4;

    /**
     * Defaults shown only until the first MSG_LOAD, which overwrites them from expireSet.
     */
    private int remindDay = 3;
    private int remindHour = 20;
    private int remindMinute = 10;

    private SuperTextView stv_expire;
    private SuperTextView stv_remind_time;

    private RecyclerView rv_leases;
    private SwipeRefreshLayout swipe_refresh;
    /**
     * Shared with the adapter as its backing list; the handler clears and refills it on each load,
     * and the click listeners index into it by adapter position.
     */
    private List<MultiItemEntity> itemEntities;
    /**
     * Written by the loadData worker thread and read by the handler on MSG_LOAD, so a load's
     * result is handed over through these two fields.
     */
    private List<Customer> tempCustomers = new ArrayList<>();
    private List<Owner> tempOwners = new ArrayList<>();
    /**
     * Read from the local cache only on the first load; later reloads keep this in-memory object,
     * which the switch, the time dialog and the group headers change in place before sending it.
     */
    private ExpireSet expireSet;
    private LeaseExpireAdapter adapter;
    /**
     * Guards loadData so that only the first load reads the cached ExpireSet; without it a reload
     * would discard unsent edits.
     */
    boolean isFirst;
    boolean isTenants;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = inflater.inflate(R.layout.fragment_lease_expire, null);
        isTenants = getArguments().getBoolean("isTenants", true);
        this.isFirst = true;
        initView();
        loadData();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registeResetListReceiver();
    }

    private void initView() {
        rv_leases = view.findViewById(R.id.rv_leases);
        swipe_refresh = view.findViewById(R.id.swipe_refresh);
        stv_expire = view.findViewById(R.id.stv_expire);
        stv_remind_time = view.findViewById(R.id.stv_remind_time);
        initAdapter();

        initEmpty();

        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // Pull-to-refresh starts a data sync; the list is rebuilt when one of the broadcasts
        // registered in registeResetListReceiver arrives.
        swipe_refresh.setOnRefreshListener(() -> {
            showProcessDialog(null);
            SynchroDataUtil.SynchroData();
        });

        stv_expire.setSwitchCheckedChangeListener((buttonView, isChecked) -> {
            stv_remind_time.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            if (expireSet.getIsRemind() != isChecked) {
                expireSet.setIsRemind(isChecked ? 1 : 0);
                updExpireRemind();
            }
        });

        stv_remind_time.setOnClickListener(v -> {
            showRemindTimeDialog();
        });
    }

    /**
     * Builds the reminder label. The day part is the prefix plus the count, or the
     * single-character form when remindDay is 0; hour and minute are zero-padded, e.g. 20 and 5
     * become "20" and "05".
     */
    private void setRemindTime() {
        String day = "前" + remindDay;
        if (remindDay == 0) {
            day = "当";
        }
        String hour = remindHour + "";
        if (remindHour < 10) {
            hour = "0" + remindHour;
        }
        String minute = remindMinute + "";
        if (remindMinute < 10) {
            minute = "0" + remindMinute;
        }
        stv_remind_time.setRightString(getString(R.string.format_lease_expire_remind_day, day, hour, minute));
    }

    private void initAdapter() {
        itemEntities = new ArrayList<>();
        adapter = new LeaseExpireAdapter(itemEntities);
        rv_leases.setLayoutManager(new RecyclerViewLinearLayoutManager(getActivity()));
        rv_leases.setAdapter(adapter);


        // Only group headers react to child clicks; record rows are handled by the item click
        // listener below.
        adapter.setOnItemChildClickListener((adapter1, view, position) -> {
            if (position == -1) {
                return;
            }
            MultiItemEntity entity = itemEntities.get(position);
            if (entity.getItemType() == EntityBase.TYPE_GROUP) {
                // group header: pick the month bound of this group
                LeaseExpireGroup group = (LeaseExpireGroup) entity;
                // The two header bounds cannot cross. Group id 1 may pick 1 to groupMonths[1]-1,
                // and any other id picks groupMonths[0]+1 to 12. With {1,3}, id 1 picks 1..2 and
                // the other picks 2..12.
                int min = 1;
                if (group.groupId != 1) {
                    min = expireSet.getGroupMonths()[0] + 1;
                }
                int max = 12;
                if (group.groupId == 1) {
                    max = expireSet.getGroupMonths()[1] - 1;
                }
                int finalMin = min;
                // The picker starts at the offset of the current month from min, and the picked
                // value is added back to min. With min 2, a pick of 1 stores 3 into
                // groupMonths[groupId-1], then the setting is sent and the list regrouped.
                DialogUtils.showLeaseGroupDateDialog(getContext(), group.getGroupMonth() - min, min, max, month -> {
                    int m = Integer.parseInt(month.toString());
                    expireSet.getGroupMonths()[group.groupId - 1] = finalMin + m;
                    updExpireRemind();
                    loadData();
                });
            }
        });

        adapter.setOnItemClickListener((adapter1, view, position) -> {
            if (position == -1) {
                return;
            }
            MultiItemEntity entity = itemEntities.get(position);
            if (entity.getItemType() == EntityBase.TYPE_CUSTOMER) {
                Intent intent = new Intent(getActivity(), BillListActivity.class);
                intent.putExtra("customerId", ((Customer) entity).getId());
                startActivity(intent);
            } else if (entity.getItemType() == EntityBase.TYPE_OWNER) {
                Intent intent = new Intent(getActivity(), OwnerBillListActivity.class);
                intent.putExtra("ownerId", ((Owner) entity).getOwnerId());
                startActivity(intent);
            }

        });
    }

    /**
     * Must run after initAdapter, because the empty view is attached to the adapter; the text
     * depends on the tenant or owner mode.
     */
    private void initEmpty() {
        EmptyStatusView statusView = new EmptyStatusView(getActivity());
        statusView.setTvEmptyTop(CommonUtils.getString(isTenants ? R.string.text_empty_lease_expire_tenants_top : R.string.text_empty_lease_expire_owners_top));
        statusView.setIvEmpty(R.drawable.empty_lease_expires);
        adapter.setEmptyView(statusView);
    }

    /**
     * The network call runs off the main thread, and its response object reaches the handler as
     * msg.obj.
     */
    private void updExpireRemind() {
        new Thread(() -> {
            AppApi.AppApiResponse appApiResponse = RemindApi.updExpireRemind(expireSet, isTenants);

            Message msg = handler.obtainMessage(MSG_UPD_EXPIRE_RESULT);
            msg.obj = appApiResponse;
            handler.sendMessage(msg);
        }).start();
    }

    private void showRemindTimeDialog() {
        DialogUtils.showRemindTimeDialog(getContext(), remindDay, remindHour, remindMinute, date -> {
            String[] ds = date.toString().split(":");
            remindDay = Integer.parseInt(ds[0]);
            remindHour = Integer.parseInt(ds[1]);
            remindMinute = Integer.parseInt(ds[2]);
            setRemindTime();
            expireSet.setRemindDay(remindDay);
            expireSet.setRemindHour(remindHour);
            expireSet.setRemindMinute(remindMinute);
            updExpireRemind();
        });
    }

    private void loadData() {
        // Avoids stacking a second progress dialog when a refresh already shows one; the handler
        // closes it on any message.
        if (!isShowProcess()) {
            showProcessDialog(null);
        }
        new Thread(() -> {
            if (LeaseExpireFragment.this.isFirst) {
                expireSet = getExpireSet();
                LeaseExpireFragment.this.isFirst = false;
            }

            if (this.isTenants) {
                tempCustomers = CustomerDao.getCustomerListByType();
            } else {
                tempOwners = OwnerDao.getOwners(null, 0);
            }

            Message msg = handler.obtainMessage(MSG_LOAD);
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * Tenant and owner settings live under separate cache keys, the same keys the handler saves to
     * after a successful update.
     */
    private ExpireSet getExpireSet() {
        if (isTenants) {
            expireSet = (ExpireSet) Config.getBeanInfo("TenantsExpire");
        } else {
            expireSet = (ExpireSet) Config.getBeanInfo("OwnerExpire");
        }
        return expireSet;
    }

    /**
     * Customers are filed in list order, unlike owners, which are sorted first. getKey must run
     * before day and titleColor are read, because it sets them as side effects for the current
     * record.
     */
    private void assembleCustomer(List<Customer> list, int[] expires) {
        initGroup(expires);
        for (Customer customer : list) {
            int key = getKey(customer.getLeaseTime(), expires);
            switch (key) {
                case 0:
                    // A key of -1 (ending beyond the upper bound) matches no case, so that record
                    // is left out of every group.
                    group1.addSubItem(customer);
                    break;
                case 1:
                    group2.addSubItem(customer);
                    break;
                case 2:
                    group3.addSubItem(customer);
                    break;
            }
            customer.setDayDiff(day);
            customer.setTitleColor(titleColor);
        }
    }

    /**
     * Each load appends three fresh headers after the handler has cleared itemEntities, so headers
     * never accumulate. The first header gets -1 and the others the two group month bounds.
     */
    private void initGroup(int[] expires) {
        group1 = new LeaseExpireGroup(0, -1, R.drawable.wrap_round_bill_num_bg_red);
        group2 = new LeaseExpireGroup(1, expires[0], R.drawable.wrap_round_bill_num_bg_green);
        group3 = new LeaseExpireGroup(2, expires[1], R.drawable.wrap_round_bill_num_bg_default);
        itemEntities.add(group1);
        itemEntities.add(group2);
        itemEntities.add(group3);
    }

    LeaseExpireGroup group1;
    LeaseExpireGroup group2;
    LeaseExpireGroup group3;

    private void assembleOwner(List<Owner> list, int[] expires) {
        Collections.sort(list, comparator);
        initGroup(expires);
        for (Owner owner : list) {
            int key = getKey(owner.getEndRental(), expires);
            switch (key) {
                case 0:
                    group1.addSubItem(owner);
                    break;
                case 1:
                    group2.addSubItem(owner);
                    break;
                case 2:
                    group3.addSubItem(owner);
                    break;
            }
            owner.setDayDiff(day);
            owner.setTitleColor(titleColor);
        }
    }

    /**
     * Scratch outputs of getKey, read straight after each call by the assemble loops.
     */
    int titleColor = 0;
    private long day;
    private long diff;

    // 0: already expired, 1: due within the first group months, 2: within the second, -1: later
    private int getKey(String leaseTime, int[] expires) {
        // Returns 0 for an end date already past, 1 if it falls on or before today plus the lower
        // group months, 2 if on or before today plus the upper months, and -1 otherwise. With
        // {1,3}, an end 20 days ahead gives 1, about 60 days gives 2, and about 120 days gives -1.
        int result = 0;

        int lowerGroupMonth = expires[0];
        int upperGroupMonth = expires[1];

        long diff = CalendarUtils.daysBetween(CalendarUtils.getCurrentDate(), leaseTime);
        this.day = diff;

        Logger.e("------------" + this.day);

        String lowerDate = CalendarUtils.addMonth(CalendarUtils.getCurrentDate(), lowerGroupMonth);
        String upperDate = CalendarUtils.addMonth(CalendarUtils.getCurrentDate(), upperGroupMonth);

        if (diff < 0) {
            titleColor = R.color.text_state_color1;
        } else if (diff == 0 || CalendarUtils.compare(lowerDate, leaseTime) >= 0) {
            titleColor = R.color.text_state_color2;
            result = 1;
        } else if (CalendarUtils.compare(upperDate, leaseTime) >= 0) {
            titleColor = R.color.text_state_color3;
            result = 2;
        } else {
            result = -1;
        }
        return result;
    }

    /**
     * Sorts owners by end date so assembleOwner files them in date order.
     */
    Comparator<Owner> comparator = (o1, o2) -> {
        return CalendarUtils.compare(o1.getEndRental(), o2.getEndRental());
    };

    /**
     * Created without an explicit Looper, so it runs on the thread that builds the fragment; every
     * message closes the progress dialog first.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            closeProcessDialog();
            switch (msg.what) {
                case MSG_LOAD:
                    closeProcessDialog();
                    // A load that ends after the fragment has left its activity is dropped.
                    if (getActivity() == null) break;
                    itemEntities.clear();
                    if (isTenants) {
                        assembleCustomer(tempCustomers, expireSet.getGroupMonths());
                    } else {
                        assembleOwner(tempOwners, expireSet.getGroupMonths());
                    }
                    // The switch and reminder fields are refreshed from expireSet after each load,
                    // so the UI shows the cached or last edited values.
                    stv_expire.setSwitchIsChecked(expireSet.getIsRemind());
                    remindDay = expireSet.getRemindDay();
                    remindHour = expireSet.getRemindHour();
                    remindMinute = expireSet.getRemindMinute();
                    setRemindTime();
                    swipe_refresh.setRefreshing(false);
                    // Expands every group so its records are visible rather than only the headers.
                    adapter.expandAll();
                    break;
                case MSG_UPD_EXPIRE_RESULT:
                    AppApi.AppApiResponse appApiResponse = (AppApi.AppApiResponse) msg.obj;
                    // Other screens are notified before the settings are saved locally; once the
                    // fragment has left its activity, only the save happens. On failure neither
                    // happens.
                    if ("SUCCESS".equals(appApiResponse.resultCode)) {
                        if (getActivity() != null) sendBroadcast(Constants.ExpireGroupChange);
                        Config.setBeanInfo(isTenants ? "TenantsExpire" : "OwnerExpire", expireSet);
                    } else if (getActivity() != null) {
                        handleError(appApiResponse);
                    }
                    break;
            }
        }
    };


    /**
     * Stays null until onActivityCreated, which is why onDestroy checks it before unregistering.
     */
    ResetListReceiver restListReceiver = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (restListReceiver != null) {
            super.unregisterReceiver(restListReceiver);
        }
    }

    private class ResetListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // SYN_REFRESH only turns on the refresh spinner; every other registered action reloads
            // the list.
            if (Constants.SYN_REFRESH.equals(intent.getAction())) {
                swipe_refresh.setRefreshing(true);
                return;
            }
            loadData();
        }
    }

    /**
     * Registers for sync, room, customer, bill, credit and owner change actions, since any of them
     * can change lease end dates or the listed records.
     */
    private void registeResetListReceiver() {
        restListReceiver = new ResetListReceiver();
        super.registerReceiver(restListReceiver,
                Constants.SYNCHRODATA
                , Constants.SYN_REFRESH
                , Constants.RoomUpdate
                , Constants.RoomDelete
                , Constants.CustomerAdd
                , Constants.CustomerDelete
                , Constants.CustomerUpdate
                , Constants.CustomerChangeHouse
                , Constants.CustomerRelet
                , Constants.BillToAccount
                , Constants.BillAdd
                , Constants.BillDelete
                , Constants.AbookCreditAdd
                , Constants.AbookCreditDelete
                , Constants.AbookCreditUpdate
                , Constants.OwnerAdd
                , Constants.OwnerDelete
                , Constants.OwnerUpdate
                , Constants.OwnerRelet
        );
    }
}
