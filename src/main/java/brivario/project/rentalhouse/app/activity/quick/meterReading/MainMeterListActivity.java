/*
 * Shows all main meters grouped by house in an expandable list. The list is fetched on a
 * background thread, parsed with Gson into tempMainMeters, and turned into house header rows plus
 * meter rows in mainMeters, which the adapter displays. Tapping a meter opens its reading logs,
 * and the add button opens the editor only if at least one house exists. A broadcast receiver
 * reloads the list after a data sync or after a meter is added, changed or deleted.
 */
package brivario.project.rentalhouse.app.activity.quick.meterReading;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.MainMeterAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.MeterReadingApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.MainMeter;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.activity_main_meter_list)
public class MainMeterListActivity extends BaseActivity {
    private Context context = this;

    @ViewInject(R.id.rv_meters)
    RecyclerView rv_meters;
    @ViewInject(R.id.swipe_refresh)
    private SwipeRefreshLayout swipe_refresh;

    /**
     * Shared with the adapter. groupList clears and refills this same list instead of replacing
     * it, so the adapter sees the new rows.
     */
    List<MultiItemEntity> mainMeters;
    /**
     * The flat list as parsed from the server, before grouping.
     */
    private ArrayList<MainMeter> tempMainMeters;
    MainMeterAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initHead();
        initView();
        loadMeters();
        registerReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("总表");
        btn_head_right.setVisibility(View.GONE);
    }

    private void initView() {
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // Pulling down starts a data sync rather than a direct reload. The list reloads when the
        // sync broadcast arrives, and loadMeters stops the spinner.
        swipe_refresh.setOnRefreshListener(SynchroDataUtil::SynchroData);
        mainMeters = new ArrayList<>();
        rv_meters.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        initAdapter();
        initEmpty();
    }

    private void groupList() {
        mainMeters.clear();
        GroupInfo group = null;
        Map<String, GroupInfo> hashMap = new HashMap<>();
        for (MainMeter meter : tempMainMeters) {
            // The first time a house id appears, a header is created and added. Each meter is
            // added as a sub item of the most recently created header.
            if (hashMap.get(meter.getHouseId()) == null) {
                group = new GroupInfo(meter.getHouseName(), "");
                hashMap.put(meter.getHouseId(), group);
                mainMeters.add(group);
            }
            group.addSubItem(meter);
        }
        // Expanding puts the meter rows into the adapter's list after their headers, so positions
        // count both kinds of row.
        adapter.expandAll();
    }

    private void initAdapter() {
        adapter = new MainMeterAdapter(mainMeters);
        rv_meters.setAdapter(adapter);
        /**
         * 点击子项
         */
        adapter.setOnItemClickListener((ada, v, position) -> {
            // Header rows are GroupInfo and are ignored; only meter rows open a screen.
            if ((mainMeters.get(position) instanceof MainMeter)) {
                actionEdit((MainMeter) mainMeters.get(position));
            }
        });
    }

    private void actionAdd() {
        new Thread(() -> {
            // The house count is read off the main thread, and the decision is made back on the UI
            // thread.
            long houseCount = HouseDao.getHouseCount();
            runOnUiThread(() -> {
                // With no house a meter cannot be linked, so a dialog is shown instead of the
                // editor.
                if (houseCount == 0) {
                    showMessgeDialog(R.string.text_empty_house_title3, R.string.text_empty_house_content3);
                } else {
                    startActivity(new Intent(context, MainMeterEditActivity.class));
                }
            });
        }).start();
    }

    private void actionEdit(MainMeter meter) {
        // Opens the meter's log screen and passes the whole meter as a serializable extra.
        Intent intent = new Intent(context, MainMeterLogsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("mainMeter", meter);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void initEmpty() {
        EmptyStatusView emptyStatusView = new EmptyStatusView(context);
        emptyStatusView.setTvEmptyBottom("暂无总表");
        emptyStatusView.setIvEmpty(R.drawable.empty_meter_reading);
        adapter.setEmptyView(emptyStatusView);
    }

    @Event({R.id.ll_head_left, R.id.csb_add})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                this.finish();
                break;
            case R.id.csb_add:
                actionAdd();
                break;
        }
    }

    //region 数据加载
    private void loadMeters() {
        new Thread(() -> {
            AppApi.AppApiResponse response = MeterReadingApi.getMainMeterList();
            runOnUiThread(() -> {
                // The spinner is stopped on both success and failure.
                swipe_refresh.setRefreshing(false);
                if ("SUCCESS".equals(response.resultCode)) {
                    String list = AppUtils.getStrByJson(response.content, "list");
                    // The meter array is under the "list" key of the reply content.
                    tempMainMeters = new Gson().fromJson(list, new TypeToken<List<MainMeter>>() {
                    }.getType());
                    groupList();
                } else {
                    handleError(response);
                }
            });
        }).start();

    }
    //endregion

    //region 广播
    Receiver receiver = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only if registerReceiver ran, which onCreate always does.
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    private void registerReceiver() {
        receiver = new Receiver();
        String[] actions = new String[]{
                Constants.SYNCHRODATA,
                Constants.SYN_REFRESH,
                Constants.MainMeterAdd,
                Constants.MainMeterUpd,
                Constants.MainMeterDel
        };
        super.registerReceiver(receiver, actions);
    }

    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // SYN_REFRESH only shows the spinner. Every other registered action, including the
            // sync result and the add, update and delete broadcasts from the editor, reloads the
            // list.
            switch (intent.getAction()) {
                case Constants.SYN_REFRESH:
                    swipe_refresh.setRefreshing(true);
                    break;
                default:
                    loadMeters();
                    break;
            }
        }
    }
    //endregion
}
