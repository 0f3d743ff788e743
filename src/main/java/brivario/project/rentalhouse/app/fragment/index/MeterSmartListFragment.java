/*
 * Shows the smart water or electric meters of one type, chosen by the "smartType" argument, as an
 * expandable list grouped by house. loadData reads the meters from the local DAO on a worker
 * thread, keeps them in temps, and posts message 4. On the main thread the handler then rebuilds
 * the grouped rows in meterSmarts, which is the list the adapter shows. Deleting a meter calls the
 * server and then the local DAO, then posts message 3, which shows a toast and reloads. Add,
 * update, delete and sync broadcasts reload the list, while SYN_REFRESH only shows the refresh
 * spinner.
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterSmartDetailActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterSmartSelectSingleHR;
import brivario.project.rentalhouse.app.adapter.MeterSmartAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.MeterReadingApi;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.MeterReadingDao;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.MeterSmart;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.widgets.RvSwipeItemLayout;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.fragment_meter_smart_list)
public class MeterSmartListFragment extends BaseFragment {
    Context context;
    @ViewInject(R.id.swipe_refresh)
    SwipeRefreshLayout swipe_refresh;
    @ViewInject(R.id.rv_smarts)
    RecyclerView rv_smarts;
    @ViewInject(R.id.tv_smart_add)
    TextView tv_smart_add;
    private MeterSmartAdapter mAdapter;
    private List<MultiItemEntity> meterSmarts;
    private int smartType;  //0水  1电
    /**
     * The meter row clicked last. The delete dialog, the delete thread and the detail screen all
     * read this field, so the click listener must set it before any of them runs.
     */
    private MeterSmart meterSmart;
    /**
     * Written by the loader thread and read later by the handler in case 4, which runs only after
     * the thread has assigned it.
     */
    private List<MeterSmart> temps = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to 0 when the argument is missing. The value is compared with
        // MeterSmart.SMART_WATER to pick the button text and is passed on to the add screen.
        smartType = getArguments().getInt("smartType", 0);
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        loadData();
        registerReceiver();
    }

    private void initView() {
        tv_smart_add.setText(smartType == MeterSmart.SMART_WATER ? "添加智能水表" : "添加智能电表");
        meterSmarts = new ArrayList<>();
        rv_smarts.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        // The adapter keeps this same list instance, so groupList and the clear() in the handler
        // change what is displayed. Reassigning meterSmarts elsewhere would detach it from the
        // adapter.
        mAdapter = new MeterSmartAdapter(meterSmarts);
        rv_smarts.setAdapter(mAdapter);

        rv_smarts.addOnItemTouchListener(new RvSwipeItemLayout.OnSwipeItemTouchListener(context));
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // The cast assumes the clicked position holds a meter row and not a GroupInfo header.
            meterSmart = (MeterSmart) meterSmarts.get(position);
            switch (view.getId()) {
                case R.id.btn_del:
                    showDelDialog();
                    break;
                case R.id.ll_content:
                    actionMeterDetail();
                    break;
            }
        });

        initEmpty();

        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // Pull-to-refresh starts a data sync instead of reloading directly. The spinner stops only
        // when a case-4 message reaches the handler.
        swipe_refresh.setOnRefreshListener(() -> {
            SynchroDataUtil.SynchroData();
        });
    }

    private void initEmpty() {
        EmptyStatusView emptyStatusView = new EmptyStatusView(context);
        emptyStatusView.setTvEmptyTop(getString(R.string.text_empty_meter_smart));
        emptyStatusView.setIvEmpty(R.drawable.empty_meter_reading);
        mAdapter.setEmptyView(emptyStatusView);
    }

    private void loadData() {
        // The handler closes this dialog whatever the result.
        showProcessDialog(null);
        new Thread(() -> {
            temps = MeterReadingDao.getListByType(smartType);

            Message message = handler.obtainMessage(4);
            // The local read always reports "SUCCESS", so the case-4 branch always runs after a
            // load.
            message.obj = new AppApi.AppApiResponse("SUCCESS", null);
            handler.sendMessage(message);
        }).start();
    }

    /**
     * Builds one GroupInfo header per distinct house id, in the order each house is first seen,
     * and attaches each meter under its house. For example, meters A(h1), B(h2), C(h1) give
     * [h1{A,C}, h2{B}]. The header label takes the meter type of the first meter found for that
     * house.
     */
    private void groupList(List<MeterSmart> temps) {
        Map<String, GroupInfo> houseMap = new HashMap<>();
        for (MeterSmart data : temps) {
            GroupInfo houseInfo = houseMap.get(data.getHouseId());
            if (houseInfo == null) {
                houseInfo = new GroupInfo(data.getHouseName(), data.getMeterType() == MeterSmart.SMART_WATER ? "水表" : "电表");
                houseMap.put(data.getHouseId(), houseInfo);
                meterSmarts.add(houseInfo);
            }
            houseInfo.addSubItem(data);
        }
    }

    private void showDelDialog() {
        // Confirming the dialog runs delMeterSmart, which acts on the meterSmart field as it
        // stands at that moment.
        DialogUtils.showDelDialog(context, "删除提醒", "确定删除" + meterSmart.getFeeName() + "?", view -> delMeterSmart());
    }

    private void delMeterSmart() {
        new Thread(() -> {
            AppApi.AppApiResponse response = MeterReadingApi.meterSmartDel(meterSmart);
            if ("SUCCESS".equals(response.resultCode)) {
                // The local row is deleted only after the server confirms. A local failure turns
                // the result into "DbException", so the handler goes to handleError instead of
                // showing success.
                boolean success = MeterReadingDao.meterSmartDel(meterSmart);
                if (!success)
                    response.resultCode = "DbException";
            }
            Message message = handler.obtainMessage(3);
            message.obj = response;
            handler.sendMessage(message);
        }).start();
    }

    //region 处理回调
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog is closed before the result is checked, for every message type.
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    case 4:
                        swipe_refresh.setRefreshing(false);
                        // Clearing first stops groupList from adding duplicate headers on each
                        // reload.
                        meterSmarts.clear();
                        groupList(temps);
                        // Expands every group so the meters are visible without tapping their
                        // headers.
                        mAdapter.expandAll();
                        break;
                    case 3:
                        Tools.Toast_S("删除成功");
                        // After a delete the whole list is read again from the DAO instead of
                        // removing a single row.
                        loadData();
                        break;
                    default:
                        break;
                }
            } else {
                handleError(response);
            }
        }
    };

    /**
     * xUtils binds this method to clicks on ll_smart_add.
     */
    @Event(R.id.ll_smart_add)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_smart_add:
                actionAdd();
                break;
        }
    }

    private void actionAdd() {
        Intent intent = new Intent(context, MeterSmartSelectSingleHR.class);
        intent.putExtra("smartType", smartType);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 查看智能表详情
     */
    private void actionMeterDetail() {
        Intent intent = new Intent(context, MeterSmartDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("meterSmart", meterSmart);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    //endregion

    //<editor-fold desc="注册广播">
    Receiver receiver = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            super.unregisterReceiver(receiver);
    }

    private void registerReceiver() {
        // Unregisters any earlier receiver so the broadcasts are not received twice.
        if (receiver != null)
            super.unregisterReceiver(receiver);
        receiver = new Receiver();
        super.registerReceiver(receiver,
                Constants.MeterSmartAdd,
                Constants.MeterSmartUpd,
                Constants.MeterSmartDel,
                Constants.SYN_REFRESH,
                Constants.SYNCHRODATA);
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The first four actions reload from the local DAO. SYN_REFRESH only turns the spinner
            // on, and the spinner stays on until the next case-4 message.
            switch (action) {
                case Constants.MeterSmartAdd:
                case Constants.MeterSmartUpd:
                case Constants.MeterSmartDel:
                case Constants.SYNCHRODATA:
                    loadData();
                    break;
                case Constants.SYN_REFRESH:
                    swipe_refresh.setRefreshing(true);
                    break;
            }
        }
    }
    //</editor-fold>
}
