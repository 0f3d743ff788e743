/*
 * Lists notice groups in two sections, split by groupType: groups below 4 are inflated as fixed
 * rows into ll_group_sys, and the rest fill a swipeable RecyclerView that offers delete. loadData
 * reads the groups on a worker thread into tempList and posts what 4 to handler, which splits them
 * on the main thread and redraws both sections. Tapping a group opens the custom editor for type 4
 * and the system editor otherwise. An OK result from either editor, or a sync or refresh
 * broadcast, triggers a reload. Deleting calls the server and then the local database, and reports
 * back through what 3.
 */
package brivario.project.rentalhouse.app.activity.quick.noticeGroup;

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

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.NoticeGroupAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.NoticeGroupApi;
import brivario.project.rentalhouse.app.dao.NoticeGroupDao;
import brivario.project.rentalhouse.app.entity.NoticeGroup;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;
import brivario.project.rentalhouse.app.widgets.RvSwipeItemLayout;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.common.Constants;

public class NoticeGroupListActivity extends BaseActivity {
    private TextView tv_add;
    private LinearLayoutCompat ll_group_sys;
    private RecyclerView rv_groups;
    private NoticeGroupAdapter adapter = null;

    /**
     * groupCus is the adapter's backing list and is changed only on the main thread; groupSys
     * feeds createGroupSys.
     */
    private List<NoticeGroup> groupSys, groupCus;
    /**
     * Written by the loading thread and read by handler when it processes what 4.
     */
    private List<NoticeGroup> tempList;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_notice_groupset_list);
        context = this;
        initHead();
        initView();
        loadData();
        registeResetListReceiver();
    }


    @Override
    public void initHead() {
        super.initHead();

        tv_head_middle.setText(R.string.text_notice_group_set);
        btn_head_right.setVisibility(View.GONE);

        ll_head_left.setOnClickListener(onClickListener);
    }

    void initView() {
        ll_group_sys = findViewById(R.id.ll_group_sys);
        tv_add = findViewById(R.id.tv_add);
        tv_add.setOnClickListener(onClickListener);

        groupSys = new ArrayList<>();
        groupCus = new ArrayList<>();
        rv_groups = findViewById(R.id.rv_groups);
        rv_groups.setLayoutManager(new LinearLayoutManager(context));
        rv_groups.addItemDecoration(new RecycleViewDivider(context));
        adapter = new NoticeGroupAdapter(this, groupCus);
        rv_groups.setAdapter(adapter);
        // Handles the swipe gesture that reveals each custom row's delete button.
        rv_groups.addOnItemTouchListener(new RvSwipeItemLayout.OnSwipeItemTouchListener(context));
        adapter.setItemViewClick(itemViewClick);
    }

    View.OnClickListener onClickListener = view -> {
        switch (view.getId()) {
            case R.id.tv_add:
                // onActivityResult ignores the request code and reloads on any RESULT_OK.
                startActivityForResult(new Intent(this, NoticeGroupUpdateCustomActivity.class), 1);
                break;
            // Used by the system rows built in createGroupSys, which carry their group in the
            // view's tag; custom rows arrive through itemViewClick.
            case R.id.tv_group_name:
                actionDetail((NoticeGroup) view.getTag());
                break;

            case R.id.ll_head_left:
                finish();
                break;
        }
    };

    NoticeGroupAdapter.ItemViewClick itemViewClick = (view, noticeGroup) -> {
        switch (view.getId()) {

            case R.id.tv_group_name:
                actionDetail(noticeGroup);
                break;
            case R.id.btn_del:
                // The button labelled by dlg_delete_left is the positive one and runs delete; the
                // other button only dismisses the dialog.
                new CustomDialog.Builder(this)
                        .setTitle(R.string.dlg_title_cancel)
                        .setMessage(String.format(getString(R.string.dlg_del_common_notice_group_hint), noticeGroup.getGroupName()))
                        .setNegativeButton(R.string.dlg_delete_right, null)
                        .setPositiveButton(R.string.dlg_delete_left, (dialog, which) -> {
                            delete(noticeGroup);
                        })
                        .create()
                        .show();
                break;

        }
    };

    private void actionDetail(NoticeGroup noticeGroup) {
        // Only groupType 4 opens the custom editor; every other type, including types above 4 that
        // are listed as custom rows, opens the system editor.
        Intent intent = noticeGroup.getGroupType() == 4
                ? new Intent(this, NoticeGroupUpdateCustomActivity.class) : new Intent(this, NoticeGroupUpdateSysActivity.class);
        intent.putExtra("NoticeGroup", noticeGroup);
        startActivityForResult(intent, 1);
    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                // what 3 follows a delete, which has already updated groupCus on the UI
                // thread. what 4 follows a load and splits tempList.
                switch (msg.what) {
                    case 3:
                        adapter.notifyDataSetChanged();
                        break;
                    case 4:
                        groupSys.clear();
                        groupCus.clear();
                        // A null tempList leaves both sections empty, and the system section is
                        // still cleared by createGroupSys.
                        if (tempList != null) {
                            for (NoticeGroup noticeGroup : tempList) {
                                // For example, a type 2 group becomes a fixed system row, while a
                                // type 4 or 5 group goes to the swipeable list.
                                if (noticeGroup.getGroupType() < 4)
                                    groupSys.add(noticeGroup);
                                else
                                    groupCus.add(noticeGroup);
                            }
                        }
                        createGroupSys();
                        adapter.notifyDataSetChanged();
                        break;
                }
            } else {
                handleError(response);
            }
        }

    };


    void loadData() {
        // No progress dialog is shown, and the message always carries SUCCESS with null content,
        // so handler goes straight to the split.
        new Thread(() -> {
            tempList = NoticeGroupDao.getList();

            Message message = handler.obtainMessage(4);
            message.obj = new AppApi.AppApiResponse("SUCCESS", null);
            handler.sendMessage(message);
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            loadData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void createGroupSys() {
        ll_group_sys.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Each system row is fixed at 45 dp, converted to pixels for the current screen.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Tools.dip2px(context, 45.0F));
        for (NoticeGroup noticeGroup : groupSys) {
            // Inflated without a parent, so the layout params are set explicitly on the next line.
            View v = inflater.inflate(R.layout.item_quick_notice_groupset, null);
            v.setLayoutParams(layoutParams);
            TextView tv_groupName = v.findViewById(R.id.tv_group_name);
            tv_groupName.setText(noticeGroup.getGroupName());
            tv_groupName.setTag(noticeGroup);
            tv_groupName.setOnClickListener(onClickListener);
            ll_group_sys.addView(v);
        }
    }

    void delete(final NoticeGroup noticeGroup) {
        showProcessDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The server delete runs first and the local one only after it succeeds. A local
                // failure is reported as DbException, even though the server has already removed
                // the group.
                AppApi.AppApiResponse response = NoticeGroupApi.noticeModify(noticeGroup, "NOTICE_GROUP_DEL");
                if ("SUCCESS".equals(response.resultCode)) {
                    if (!NoticeGroupDao.delete(noticeGroup))
                        response.resultCode = "DbException";
                    else
                        handler.post(() -> groupCus.remove(noticeGroup));
                }

                // The removal was posted to the same handler before this message, so it runs first
                // and notifyDataSetChanged sees the shortened list.
                Message message = handler.obtainMessage(3);
                message.obj = response;
                handler.sendMessage(message);
            }
        }).start();
    }

    ResetRoomListReceiver restListReceiver = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered only if registration created it in onCreate.
        if (restListReceiver != null)
            super.unregisterReceiver(restListReceiver);
    }

    private void registeResetListReceiver() {
        restListReceiver = new ResetRoomListReceiver();
        // Listens for both Constants.SYNCHRODATA and Constants.SYN_REFRESH; either one reloads the
        // list through loadData.
        super.registerReceiver(restListReceiver,
                Constants.SYNCHRODATA,
                Constants.SYN_REFRESH);
    }

    private class ResetRoomListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            loadData();
        }
    }
}
