/*
 * Shows the stored reminders in two collapsible groups and deletes them. initData reads RemindDao
 * on a worker thread and rebuilds the group headers on the main thread, then sends message 4 so
 * the adapter expands every group. Row taps open RemindAddActivity to edit and the add row opens
 * it empty; a RESULT_OK coming back reloads the list. Deletion goes to the server first and to the
 * local store after SUCCESS, then reloads through handler message 3. Pull to refresh starts a data
 * sync, and a broadcast receiver either shows the spinner or reloads, depending on the action.
 */
package brivario.project.rentalhouse.app.activity.quick;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.RemindAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.RemindApi;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.RemindDao;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.Remind;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.widgets.RvSwipeItemLayout;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.common.Constants;

/**
 * 描述：通用提醒
 */
public class RemindListActivity extends BaseActivity {
    LinearLayout ll_add_new;
    /**
     * Flat adapter data: group headers, plus their Remind rows once expanded. It is handed to the
     * adapter once, never replaced, and cleared and refilled on each load.
     */
    private List<MultiItemEntity> reminds;
    private RecyclerView rv_reminds;
    private RemindAdapter adapter = null;
    private Context context = this;
    /**
     * Position of the last row whose child was clicked.
     */
    private int currPos;
    private SwipeRefreshLayout swipe_refresh;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_remind_list);

        initHead();
        initView();
        initData();

        registeResetListReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_index_item_remind);
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(onClickListener);
    }

    void initView() {
        ll_add_new = (LinearLayout) findViewById(R.id.ll_add_new);
        ll_add_new.setOnClickListener(onClickListener);

        rv_reminds = findViewById(R.id.rv_reminds);
        swipe_refresh = findViewById(R.id.swipe_refresh);
        rv_reminds.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        rv_reminds.addOnItemTouchListener(new RvSwipeItemLayout.OnSwipeItemTouchListener(context));

        initAdapter();
        initEmpty();

        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // Pulling only starts SynchroDataUtil.SynchroData; the spinner is cleared in
        // handleMessage, which every message reaches.
        swipe_refresh.setOnRefreshListener(() -> SynchroDataUtil.SynchroData());
    }

    private void initAdapter() {
        reminds = new ArrayList<>();
        adapter = new RemindAdapter(this, reminds);
        adapter.setOnItemChildClickListener(itemViewClick);
        rv_reminds.setAdapter(adapter);
    }

    private void initEmpty() {
        final EmptyStatusView emptyStatusView = new EmptyStatusView(context);
        emptyStatusView.setTvEmptyTop(getString(R.string.text_empty_remind_top));
        emptyStatusView.setIvEmpty(R.drawable.empty_reminder);
        adapter.setEmptyView(emptyStatusView);
    }

    void initData() {
        // The reminds are loaded on the worker, then the list is cleared and refilled on the main
        // thread. Message 4 carries a synthetic SUCCESS response so the handler reaches expandAll.
        new Thread(() -> {
            List<Remind> list = RemindDao.getReminds();
            handler.post(() -> {
                reminds.clear();
                groupList(list);
                adapter.notifyDataSetChanged();
            });

            // handler runs the posted refill and this message in the order they were queued, so
            // expandAll sees the rebuilt groups.
            Message message = handler.obtainMessage(4);
            message.obj = new AppApi.AppApiResponse("SUCCESS", null);
            handler.sendMessage(message);
        }).start();
    }

    /**
     * Sorts each remind into one of at most two groups keyed by isOutTime. The live group, titled
     * with an empty string, is inserted at index 0 and the expired group is appended, so live
     * always sits on top. E.g. expired A, live B, expired C: A creates the expired group, B
     * inserts the live group before it and C joins the expired group, giving live [B] then expired
     * [A, C].
     */
    private void groupList(List<Remind> remindList) {
        // An empty store leaves reminds empty, so the adapter falls back to the empty view set in
        // initEmpty.
        if (remindList.size() == 0) return;

        Map<Boolean, GroupInfo> groups = new HashMap<>();
        for (Remind remind : remindList) {
            // also updates remind.isOutTime
            remind.getNextRemindTime();
            // isOutTime is read after getNextRemindTime, so the grouping uses the refreshed value.
            GroupInfo groupInfo = groups.get(remind.isOutTime);
            if (groupInfo == null) {
                groupInfo = new GroupInfo(remind.isOutTime ? "已过期提醒" : "", "");
                if (!remind.isOutTime) {
                    reminds.add(0, groupInfo);
                } else {
                    reminds.add(groupInfo);
                }
                groups.put(remind.isOutTime, groupInfo);
            }
            groupInfo.addSubItem(remind);
        }
    }

    View.OnClickListener onClickListener = view -> {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.ll_add_new:
                Intent intent = new Intent(this, RemindAddActivity.class);
                startActivityForResult(intent, 1);
                break;
        }
    };

    /**
     * A remind with isOpen -1 is not opened for editing.
     */
    private void actionRemindDetail(Remind remind) {
        if (remind.getIsOpen() == -1) return;
        Intent intent = new Intent(this, RemindAddActivity.class);
        intent.putExtra("Remind", remind);
        startActivityForResult(intent, 1);
    }

    /**
     * The position is cast straight to Remind, relying on ll_content and btn_del existing only in
     * Remind rows of the flat list.
     */
    BaseQuickAdapter.OnItemChildClickListener itemViewClick = (BaseQuickAdapter adapter, View view, int currPos) -> {
        final Remind remind = (Remind) reminds.get(currPos);
        RemindListActivity.this.currPos = currPos;
        switch (view.getId()) {
            case R.id.ll_content:
                actionRemindDetail(remind);
                break;
            case R.id.btn_del:
                new CustomDialog.Builder(this)
                        .setTitle(R.string.dlg_title_cancel)
                        .setMessage(String.format(getString(R.string.dlg_del_common_remind_hint), remind.getTitle()))
                        .setNegativeButton(R.string.dlg_delete_right, null)
                        .setPositiveButton(R.string.dlg_delete_left, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                delete(remind);
                            }
                        }).create().show();
                break;
        }
    };

    /**
     * Same server-then-store order as in RemindAddActivity. A failed local delete reports
     * DbException, and the list is then not reloaded.
     */
    void delete(Remind remind1) {
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse appApiResponse = RemindApi.remindModify(remind1, "REMIND_DEL");
            if ("SUCCESS".equals(appApiResponse.resultCode)) {
                boolean result = RemindDao.delete(remind1);
                if (!result) {
                    appApiResponse.resultCode = "DbException";
                }
            }
            Message message = handler.obtainMessage(3);
            message.obj = appApiResponse;
            handler.sendMessage(message);
        }).start();
    }


    /**
     * Every message closes the progress dialog and stops the pull spinner. On SUCCESS, message 3
     * reloads after a delete and message 4 expands the groups after a load; other codes go to
     * handleError.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            swipe_refresh.setRefreshing(false);
            AppApi.AppApiResponse appApiResponse = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(appApiResponse.resultCode)) {
                switch (msg.what) {
                    case 3:
                        initData();
                        break;
                    case 4:
                        adapter.expandAll();
                        break;
                }
            } else {
                handleError(appApiResponse);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code counts: add and edit both launch with request 1, and both need a reload
        // after a save or delete.
        if (resultCode == Activity.RESULT_OK) {
            initData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Held so onDestroy can unregister it; null until onCreate registers it.
     */
    ResetRoomListReceiver restListReceiver = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (restListReceiver != null)
            super.unregisterReceiver(restListReceiver);
    }

    /**
     * 注册刷新数据执行删除和修改后的Receiver
     */
    private void registeResetListReceiver() {
        restListReceiver = new ResetRoomListReceiver();
        super.registerReceiver(restListReceiver,
                Constants.SYNCHRODATA,
                Constants.SYN_REFRESH);
    }

    /**
     * SYN_REFRESH means a sync is running, so only the spinner is shown; any other action
     * delivered here reloads the list from the store.
     */
    private class ResetRoomListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.SYN_REFRESH.equals(intent.getAction())) {
                swipe_refresh.setRefreshing(true);
            } else {
                initData();
            }
        }
    }
}
