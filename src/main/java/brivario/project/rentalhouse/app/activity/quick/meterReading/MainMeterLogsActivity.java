/*
 * Shows one main meter's details and its reading history grouped by year, and opens the screens
 * for editing the meter or adding and editing a reading. onCreate runs initView before loadData so
 * that the adapter and the shared mainMeterLogs list exist before groupList fills them.
 * loadMainMeter runs before loadData because it may replace mainMeterId with the id of a meter
 * passed in the intent. Both loads fetch on a background thread and apply their results on the UI
 * thread. A broadcast receiver reloads the header, the list or both when meter or log data changes
 * elsewhere, and closes the screen when the meter is deleted.
 */
package brivario.project.rentalhouse.app.activity.quick.meterReading;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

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
import brivario.project.rentalhouse.app.adapter.MainMeterLogAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.MeterReadingApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.MainMeter;
import brivario.project.rentalhouse.app.entity.MainMeterLog;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.activity_main_meter_logs)
public class MainMeterLogsActivity extends BaseActivity {
    private Context context = this;
    private MainMeter mainMeter;
    MainMeterLogAdapter adapter;
    /**
     * True once at least one reading log has been loaded; it is passed on to the meter edit
     * screen.
     */
    private boolean isReading;
    /**
     * Id used by both loads, taken from the intent extra, or from the passed meter when one is
     * given.
     */
    private int mainMeterId = 0;
    /**
     * Rows shown by the adapter: one GroupInfo header per year, followed by its logs after
     * expandAll. The click handler indexes into this same list.
     */
    List<MultiItemEntity> mainMeterLogs;
    /**
     * Flat log list as returned by the server. It is regrouped on every load and handed to the
     * reading screen for month lookups.
     */
    ArrayList<MainMeterLog> unGroupLogs = new ArrayList<>();
    @ViewInject(R.id.rv_meter_logs)
    RecyclerView rv_meter_logs;
    @ViewInject(R.id.tv_meter_name)
    TextView tv_meter_name;
    @ViewInject(R.id.tv_meter_house)
    TextView tv_meter_house;
    @ViewInject(R.id.tv_meter_branch)
    TextView tv_meter_branch;
    @ViewInject(R.id.swipe_refresh)
    private SwipeRefreshLayout swipe_refresh;
    Receiver receiver = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        mainMeter = (MainMeter) getIntent().getSerializableExtra("mainMeter");
        mainMeterId = getIntent().getIntExtra("mainMeterId", 0);
        initHead();
        initView();
        loadMainMeter();
        loadData();
        registerReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        btn_head_right.setVisibility(View.GONE);
    }

    private void initView() {
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // Pulling to refresh starts a data sync rather than calling loadData directly; the spinner
        // is turned off only in loadData's callback.
        swipe_refresh.setOnRefreshListener(() -> SynchroDataUtil.SynchroData());
        mainMeterLogs = new ArrayList<>();
        rv_meter_logs.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        initAdapter();
        initEmpty();
    }

    private void loadMainMeter() {
        // A meter passed in the intent is shown at once, and its id overrides the mainMeterId
        // extra; otherwise the meter is fetched by id.
        if (mainMeter != null) {
            mainMeterId = mainMeter.getMainMeterId();
            setMainMeterData();
        } else {
            new Thread(() -> {
                AppApi.AppApiResponse response = MeterReadingApi.getMainMeterInfo(mainMeterId);
                runOnUiThread(() -> {
                    if ("SUCCESS".equals(response.resultCode)) {
                        String json = AppUtils.getStrByJson(response.content, "MainMeter");
                        mainMeter = MainMeter.objectFromData(json);
                        setMainMeterData();
                    } else {
                        handleError(response);
                    }
                });
            }).start();
        }
    }

    private void setMainMeterData() {
        // Room and branch text come from the meter's own fields when they are set; otherwise they
        // are built from its house and branch arrays.
        tv_head_middle.setText(mainMeter.getMainMeterName());
        tv_meter_name.setText(mainMeter.getMainMeterName());
        tv_meter_house.setText(TextUtils.isEmpty(mainMeter.getRoomName()) ? getAboutHouse() : mainMeter.getRoomName());
        tv_meter_branch.setText(TextUtils.isEmpty(mainMeter.getBranchMeter()) ? getAboutBranch() : mainMeter.getBranchMeter());
    }

    private String getAboutHouse() {
        String houseName = mainMeter.getHouseName();
        int houseType = mainMeter.getHouseType();
        // houseType 0 shows only the house name plus a fixed suffix, with no room list.
        if (houseType == 0) {
            houseName = houseName + "整栋";
        } else {
            houseName = houseName + ":";
            List<MainMeter.House> houseArray = mainMeter.getHouseArray();
            int size = houseArray.size();
            // Lists only the first two rooms, each followed by the separator. For example, house H
            // with rooms A, B and C gives "H:A、B" after trimming, and the count suffix then makes
            // it "H:A、B等3个房号".
            for (int i = 0; i < size ; i++) {
                if (i>1) break;
                houseName = houseName + (houseArray.get(i)).getRoomName() + "、";
            }
            // Removes the last separator, or the colon when the room array is empty, which leaves
            // just the house name.
            houseName = houseName.substring(0, houseName.length() - 1);
            if (houseArray.size() > 2) {
                houseName = houseName + "等" + houseArray.size() + "个房号";
            }
        }
        // The built text can be empty only for a non-zero house type with an empty house name and
        // no rooms.
        if (TextUtils.isEmpty(houseName)) {
            houseName = "未关联房间";
        }
        return houseName;
    }

    private String getAboutBranch() {
        List<MainMeter.Branch> branchArray = mainMeter.getBranchArray();
        String branchName = "";
        int size = branchArray.size();
        // Uses the same two-name rule as rooms: branches X, Y and Z give "X、Y等3个分表", and an empty
        // array gives an empty string.
        for (int i = 0; i < size ; i++) {
            if (i>1) break;
            branchName = branchName + (branchArray.get(i)).getBranchName() + "、";
        }
        // Drop the trailing separator, if any branch was added
        if (branchName.length() > 0) {
            branchName = branchName.substring(0, branchName.length() - 1);
        }
        if (branchArray.size() > 2) {
            branchName = branchName + "等" + branchArray.size() + "个分表";
        }
        return branchName;
    }

    private void loadData() {
        // The progress dialog and the pull-to-refresh spinner are both cleared in the UI callback,
        // whichever path started the load.
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse response = MeterReadingApi.getMainMeterLogs(mainMeterId);
            runOnUiThread(() -> {
                closeProcessDialog();
                swipe_refresh.setRefreshing(false);
                if ("SUCCESS".equals(response.resultCode)) {
                    String json = AppUtils.getStrByJson(response.content, "MainMeterLogList");
                    Gson gson = new Gson();
                    // Replaces the previous list object, so the reading screen always receives the
                    // latest fetch.
                    unGroupLogs = gson.fromJson(json, new TypeToken<List<MainMeterLog>>() {
                    }.getType());
                    groupList();
                } else {
                    handleError(response);
                }
            });
        }).start();
    }

    private void groupList() {
        isReading = unGroupLogs.size() > 0;
        mainMeterLogs.clear();
        Map<String, GroupInfo> map = new HashMap<>();
        GroupInfo groupInfo = null;
        // Groups logs by the first four characters of readingDate, the year. Each log is added to
        // the most recently created group, so logs of one year must arrive next to each other to
        // land under their own header.
        for (MainMeterLog subItem : unGroupLogs) {
            String groupName = subItem.getReadingDate().substring(0, 4);
            if (map.get(groupName) == null) {
                groupInfo = new GroupInfo(groupName, groupName);
                map.put(groupName, groupInfo);
                mainMeterLogs.add(groupInfo);
            }
            groupInfo.addSubItem(subItem);
        }
        // Expands every group so that its logs appear as rows after their header.
        adapter.expandAll();
    }

    private void initAdapter() {
        adapter = new MainMeterLogAdapter(mainMeterLogs);
        rv_meter_logs.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter, view, position) -> {
            // Header rows are GroupInfo and are ignored; only log rows open the reading screen.
            MultiItemEntity multiItemEntity = mainMeterLogs.get(position);
            if (multiItemEntity instanceof MainMeterLog) {
                MainMeterLog mainMeterLog = (MainMeterLog) multiItemEntity;
                actionEditLog(mainMeterLog);
            }
        });
    }

    private void actionMainMeter() {
        Intent intent = new Intent(context, MainMeterEditActivity.class);
        intent.putExtra("mainMeterId", mainMeterId);
        intent.putExtra("isReading", isReading);
        startActivity(intent);
    }

    private void actionEditLog(MainMeterLog log) {
        Intent intent = new Intent(context, MainMeterReadingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("mainMeterLog", log);
        bundle.putSerializable("mainMeter", mainMeter);
        // The full log list lets the reading screen find the previous month's reading and detect a
        // month that already has one.
        bundle.putSerializable("unGroupLogs", unGroupLogs);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void initEmpty() {
        EmptyStatusView statusView = new EmptyStatusView(context);
        statusView.setTvEmptyBottom("暂无抄表记录");
        statusView.setIvEmpty(R.drawable.empty_meter_reading);
        adapter.setEmptyView(statusView);
    }

    @Event(value = {R.id.ll_head_left, R.id.csb_reading, R.id.ic_edit})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.ic_edit:
                actionMainMeter();
                break;
            case R.id.csb_reading:
                // A null log makes the reading screen start a new reading.
                actionEditLog(null);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // receiver is null only if onCreate did not reach registerReceiver.
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    private void registerReceiver() {
        receiver = new Receiver();
        // Listens for sync events and for meter and log changes; each action is handled in
        // Receiver.onReceive.
        super.registerReceiver(receiver,
                    Constants.SYNCHRODATA,
                    Constants.SYN_REFRESH,
                    Constants.MainMeterUpd,
                    Constants.MainMeterDel,
                    Constants.MainMeterReading,
                    Constants.MainMeterLogUpd,
                    Constants.MainMeterLogDel);
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case Constants.MainMeterDel:
                    MainMeterLogsActivity.this.finish();
                    break;
                case Constants.MainMeterUpd:
                    // Clearing mainMeter forces loadMainMeter to fetch the meter by mainMeterId
                    // instead of reusing the old object; the log list is left as it is.
                    mainMeter = null;
                    loadMainMeter();
                    break;
                case Constants.SYN_REFRESH:
                    // Only shows the spinner; loadData's callback hides it again.
                    swipe_refresh.setRefreshing(true);
                    break;
                default:
                    // SYNCHRODATA and the reading and log change actions reload both the header
                    // and the log list.
                    mainMeter = null;
                    loadMainMeter();
                    loadData();
                    break;
            }
        }
    }
}
