/*
 * Shows the meters of one house, read from the server and grouped under one header per fee name,
 * and lets the user type a current reading for each meter and submit them all. Loading and saving
 * each run on a worker thread and post the response to handler, which refills the list (message 4)
 * or, after a save, starts data synchronisation (message 2). After a save the page waits for the
 * SYNCHRODATA broadcast, and the Receiver then closes it. The whole-number switch rounds readings
 * up when saving, and its state is kept in Config.
 */
package brivario.project.rentalhouse.app.activity.quick.meterReading;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.other.PermissionCallback;
import brivario.project.rentalhouse.app.adapter.MeterSmartReadingAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.MeterReadingApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.MeterSmartNew;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.common.Constants;
import brivario.project.rentalhouse.app.entity.EntityBase;

@ContentView(R.layout.activity_meter_smart_reading)
public class MeterSmartReadingActivity extends BaseKeyBoardActivity<MultiItemEntity> {
    /**
     * Both come from the launching intent: houseId scopes the load and save requests and houseName
     * becomes the title.
     */
    private String houseId;
    private String houseName;

    @ViewInject(R.id.ll_integer)
    LinearLayout ll_integer;
    @ViewInject(R.id.sw_integer)
    Switch sw_integer;

    MeterSmartReadingAdapter mAdapter;
    /**
     * The meter row last clicked, selected or edited; each click or value change overwrites it.
     */
    MeterSmartNew meterSmart;

    private Context mContext;
    /**
     * Filled by the worker threads from the "List" field of a successful response, and read on the
     * main thread only in the message-4 branch, after the message is sent.
     */
    List<MeterSmartNew> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        x.view().inject(this);

        houseId = getIntent().getStringExtra("houseId");
        houseName = getIntent().getStringExtra("houseName");

        // initView has to run before loadMeterSmarts because the handler's message-4 branch uses
        // datas and mAdapter, which initAdapter creates.
        initHead();
        initView();

        loadMeterSmarts();
        // The receiver stays registered until onDestroy so that the sync broadcast after a save
        // can close the page.
        registerReceiver();
    }

    /**
     * Puts a typed value into the row at the inherited position, which the item click listener
     * sets. Header rows are ignored and only that one row is redrawn. The row is flagged as
     * changed, but save sends every meter row either way.
     */
    @Override
    public void changeThisValue(double val) {
        MultiItemEntity mi = datas.get(position);
        if (mi instanceof GroupInfo) {
            return;
        }

        meterSmart = (MeterSmartNew) datas.get(position);
        meterSmart.setFeeTempThisValue(val);
        meterSmart.setChange(true);
        mAdapter.notifyItemChanged(position);
    }

    /**
     * Makes the row at the given index the selected meter: the adapter's checkAll runs first, then
     * this meter is set checked and the whole list is redrawn. Rows that are not meters return
     * early.
     */
    @Override
    public void changeStatus(int position) {
        MultiItemEntity mi = datas.get(position);
        if (!(mi instanceof MeterSmartNew)) {
            return;
        }

        meterSmart = (MeterSmartNew) mi;
        mAdapter.checkAll();
        meterSmart.setChecked(true);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void opComplete() {
        save();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(houseName);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
        // first set to its minimum size.
        Drawable drawable = CommonUtils.getDrawable(R.drawable.ic_flash_turn_off);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        btn_head_right.setCompoundDrawables(null, null, drawable, null);
    }

    private void initView() {
        initKeyBoardView();
        keyboardView.setKBCompleteStr("保存");
        initAdapter();
        initReadingInteger();
    }

    private void initAdapter() {
        datas = new ArrayList<>();
        rv_datas.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new MeterSmartReadingAdapter(datas);
        rv_datas.setAdapter(mAdapter);
        mAdapter.setEmptyView(getEmptyView());
        // A click on a meter row stores its index in the inherited position field before
        // changeStatus runs, so later changeThisValue calls edit that row, and then opens the
        // keyboard. Clicks on header rows do nothing.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            MultiItemEntity mi = datas.get(position);
            if (mi instanceof GroupInfo) {
                return;
            }

            meterSmart = (MeterSmartNew) mi;
            MeterSmartReadingActivity.this.position = position;
            changeStatus(MeterSmartReadingActivity.this.position);

            if (meterSmart != null) {
                meterSmart.setChecked(true);
                showKeyBoard();
            }
        });

    }

    @NonNull
    private EmptyStatusView getEmptyView() {
        EmptyStatusView view = new EmptyStatusView(mContext);
        view.setTvEmptyTop("暂无智能设备");
        view.setIvEmpty(0);
        return view;
    }

    private void initReadingInteger() {
        // The switch starts from the saved preference. Toggling it only passes the new state to
        // the adapter, and the preference is written back only by a save that passes validation.
        sw_integer.setChecked(Config.getReadingInteger());
        mAdapter.isInteger(sw_integer.isChecked());
        sw_integer.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mAdapter.isInteger(isChecked);
        });
    }

    private void loadMeterSmarts() {
        showProcessDialog(null);
        new Thread(() -> {
            // Runs off the main thread. list is replaced only on SUCCESS, while the response is
            // always posted with what=4 so the handler can close the progress dialog or report the
            // error.
            AppApi.AppApiResponse response = MeterReadingApi.meterSmartReading(houseId);

            if (response.resultCode.equals("SUCCESS")) {
                String jsonStr = AppUtils.getStrByJson(response.content, "List");
                list = new Gson().fromJson(jsonStr, new TypeToken<List<MeterSmartNew>>() {
                }.getType());
            }

            Message msg = handler.obtainMessage(4);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * Fills datas with headers only: one GroupInfo per distinct fee name, appended in first-seen
     * order, with each meter added as its sub item. For example, fee names A, B, A give headers A
     * then B, with A holding two meters. expandAll in the handler then opens every header.
     */
    private void groupList(List<MeterSmartNew> list) {
        Map<String, GroupInfo> map = new HashMap<>();
        for (MeterSmartNew smart : list) {
            GroupInfo groupInfo = map.get(smart.getFeeTempName());
            if (groupInfo == null) {
                groupInfo = new GroupInfo(smart.getFeeTempName(),"");
                map.put(smart.getFeeTempName(), groupInfo);
                datas.add(groupInfo);
            }

            groupInfo.addSubItem(smart);
        }

    }

    @Event(value = {R.id.btn_head_right, R.id.ll_head_left})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_left:
                // 关闭页面
                finish();
                break;
            case R.id.btn_head_right:
                requestPermission();
                break;
        }
    }

    /**
     * The flash button needs camera permission. If it is already granted the light turns on at
     * once. Otherwise a dialog explains why, only a callback value of 0 starts the request, and
     * the light turns on only when every requested permission is granted.
     */
    private void requestPermission() {
        if (XXPermissions.isGranted(mContext, Manifest.permission.CAMERA)) {
            lightSet(true);

        } else {
            DialogUtils.showSureOrCancelDialog(mContext, "权限提醒", "房东利器需要使用相机权限以便开启照明功能", (param) -> {
                if ((int) param == 0) {
                    XXPermissions.with(mContext)
                            .permission(Manifest.permission.CAMERA)
                            .request(new PermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    if (all) {
                                        lightSet(true);
                                    }
                                }
                            });
                }
            });
        }
    }

    List<MeterSmartNew> resultSmarts = new ArrayList<>();
    /**
     * Collects the meter rows, checks each one against its last reading, and uploads only if none
     * is lower. With the switch on, values are compared after rounding up: last 120 and typed
     * 119.3 compares as 120 and passes, then 120 is stored. With the switch off the same input
     * fails. The first failing meter stops the check with a toast naming it.
     */
    private void save() {
        resultSmarts.clear();
        // Only meter rows (TYPE_METER_SMART) are cast to MeterSmartNew, so headers are skipped. Every meter
        // row is sent, edited or not.
        for (MultiItemEntity mi : mAdapter.getData()) {
            if (mi.getItemType() == EntityBase.TYPE_METER_SMART) {
                resultSmarts.add((MeterSmartNew) mi);
            }
        }
        // With no meter rows there is nothing to send, so neither a request nor the progress
        // dialog starts.
        if (resultSmarts.size() == 0) {
            return;
        }

        boolean value = true;
        for (MeterSmartNew smart : resultSmarts) {
            double thisValue = sw_integer.isChecked() ? Math.ceil(smart.getFeeTempThisValue()) : smart.getFeeTempThisValue();
            if (smart.getFeeTempLastValue() > thisValue){
                Tools.Toast_S(smart.getRoomName() + "-" + smart.getTenantName() + smart.getFeeTempName() + "的本期表读数不能小于上期表读数");
                value = false;
                break;
            }
        }

        if (value) {
            // Rounding is written into the objects only after every meter has passed, so a failed
            // check leaves the typed values untouched.
            if (sw_integer.isChecked()) {
                for (MeterSmartNew smart : resultSmarts) {
                    smart.setFeeTempThisValue(Math.ceil(smart.getFeeTempThisValue()));
                }
            }
            Config.setReadingInteger(sw_integer.isChecked());
            doMeterReading();
        }
    }


    private void doMeterReading() {
        showProcessDialog(null);
        new Thread(() -> {
            // Sends the same resultSmarts objects that save filled on the main thread, and posts
            // the reply with what=2.
            AppApi.AppApiResponse response = MeterReadingApi.meterSmartReadingSave(houseId, resultSmarts);

            if (response.resultCode.equals("SUCCESS")) {
                String jsonStr = AppUtils.getStrByJson(response.content, "List");
                list = new Gson().fromJson(jsonStr, new TypeToken<List<MeterSmartNew>>() {
                }.getType());
            }

            Message msg = handler.obtainMessage(2);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * Built on the main thread with the no-argument constructor, so it runs on the main looper and
     * may touch views. Every message first closes the progress dialog, and a failure from either
     * request goes to handleError.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            closeProcessDialog();

            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what){
                    case 2:
                        // The dialog is reopened to cover the sync, and the Receiver closes it
                        // when SYNCHRODATA arrives.
                        showProcessDialog(null);
                        SynchroDataUtil.SynchroData();// 启动同步数据操作
                        break;
                    case 4:
                        datas.clear();
                        groupList(list);
                        mAdapter.expandAll();
                        // When no meters came back, the whole-number row and the save button are
                        // hidden, which leaves the empty view showing.
                        ll_integer.setVisibility(datas.size() > 0 ? View.VISIBLE : View.GONE);
                        tv_save.setVisibility(datas.size() == 0 ? View.GONE : View.VISIBLE);
                        break;
                }
            } else {
                handleError(response);
            }
        }
    };

    Receiver receiver = null;
    private void registerReceiver() {
        receiver = new Receiver();
        super.registerReceiver(receiver, Constants.SYNCHRODATA);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // receiver is null only if onCreate never reached registerReceiver, and the check keeps an
        // unregistered receiver from being unregistered.
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    /**
     * Ends the save flow. It handles only SYNCHRODATA: it closes the dialog, confirms success and
     * finishes the page.
     */
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case Constants.SYNCHRODATA:
                    // 同步完成后，关闭页面返回
                    closeProcessDialog();
                    Tools.Toast_S("抄表成功");
                    finish();
                    break;
            }
        }
    }
}
