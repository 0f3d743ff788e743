/*
 * Shared base for a bill list screen filtered by a selected date range. onCreateView inflates the
 * layout, reads dateInfo from the arguments and calls initView, which wires the recycler view to
 * its empty view, makes pull-to-refresh start a data sync, loads the list and creates the reset
 * receiver. loadList is the single reload hook used by initView and the receiver; here it only
 * shows the progress dialog. setData and setActivity let the host replace the filter values and
 * its own reference after creation.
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
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.quick.BillToAccountActivity;
import brivario.project.rentalhouse.app.activity.quick.ToAccountSelectDateActivity;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.EmptyRecyclerView;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.common.Constants;

public class BaseBillToAccountFragment extends BaseFragment {
    public EmptyRecyclerView rv_bills;
    private Context context;
    public SwipeRefreshLayout swipe_refresh;
    public EmptyStatusView view_empty;
    public ToAccountSelectDateActivity.SelectDateInfo dateInfo;
    public BillToAccountActivity activity;
    public List<String> paths = new ArrayList<>();
    public List<String> houseNames = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated with no parent and stored in the view field that initView reads.
        view = inflater.inflate(R.layout.fragment_bill_to_account, null);
        context = getActivity();
        // The arguments must carry "dateInfo"; a missing Bundle throws NullPointerException here.
        dateInfo = (ToAccountSelectDateActivity.SelectDateInfo) getArguments().getSerializable("dateInfo");
        initView();
        return view;
    }

    public void initView() {
        swipe_refresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        view_empty = (EmptyStatusView) view.findViewById(R.id.view_empty);
        rv_bills = (EmptyRecyclerView) view.findViewById(R.id.rv_bills);
        rv_bills.setEmptyView(view_empty);
        rv_bills.setLayoutManager(new LinearLayoutManager(context));
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // Pulling only starts the sync; nothing shown here turns the spinner off.
        swipe_refresh.setOnRefreshListener(() -> {
            //同步数据
            SynchroDataUtil.SynchroData();
        });
        loadList();
        registeResetListReceiver();
    }

    public void loadList() {
        showProcessDialog(null);
    }

    /**
     * Stores the given references as they are, without copying or reloading; the new values take
     * effect on the next loadList.
     */
    public void setData(ToAccountSelectDateActivity.SelectDateInfo dateInfo, List<String> paths, List<String> houseNames) {
        this.dateInfo = dateInfo;
        this.paths = paths;
        this.houseNames = houseNames;
    }

    public void setActivity(BillToAccountActivity activity) {
        this.activity = activity;
    }

    ResetListReceiver restListReceiver = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only when registeResetListReceiver has created a receiver.
        if (restListReceiver != null) {
            super.unregisterReceiver(restListReceiver);
        }
    }

    public void registeResetListReceiver() {
        restListReceiver = new ResetListReceiver();
    }

    /**
     * Any action other than SYN_REFRESH falls to the local-change branch, so whichever broadcasts
     * reach this receiver decide when loadList runs.
     */
    public class ResetListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.SYN_REFRESH.equals(intent.getAction())) {//云变更
                if (getUserVisibleHint()) {//当前界面处于可见状态-说明需要刷新
                    swipe_refresh.setRefreshing(true);
                }
            } else {//本地变更
                loadList();
            }
        }
    }
}
