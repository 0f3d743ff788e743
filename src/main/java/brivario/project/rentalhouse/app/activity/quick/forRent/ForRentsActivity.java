/*
 * Shows the rooms offered for rent as an expandable two-level list: a first group for listed rooms
 * (status 1) and, only when some exist, a second group for off-shelf rooms (status 0). loadData
 * reads both sets from ForRentDao on a worker thread, rebuilds forRents on the main thread, then
 * goes through handler message 4 to expand the first group and update the empty view. The
 * registered broadcasts either show the refresh spinner or trigger a reload. Taps on group
 * headers, rows and row buttons lead to the web detail page, the room editor, the room-selection
 * screen or an off-shelf request through RoomUtils.
 */
package brivario.project.rentalhouse.app.activity.quick.forRent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.WebViewActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomUpdateActivity;
import brivario.project.rentalhouse.app.adapter.ForRentAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.GoldApi;
import brivario.project.rentalhouse.app.common.RoomUtils;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.ForRentDao;
import brivario.project.rentalhouse.app.entity.EntityBase;
import brivario.project.rentalhouse.app.entity.ForRent;
import brivario.project.rentalhouse.app.entity.GetGoldInfo;
import brivario.project.rentalhouse.app.entity.GoldInfo;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.popupWindow.RoomAddPopView;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.activity_for_rents)
public class ForRentsActivity extends BaseActivity {
    private Context context;
    @ViewInject(R.id.swipe_refresh)
    private SwipeRefreshLayout swipe_refresh;
    @ViewInject(R.id.view_empty)
    private EmptyStatusView view_empty;
    @ViewInject(R.id.rv_rents)
    private RecyclerView rv_rents;
    /**
     * Index 0 is the listed group whenever this list is non-empty, because groupList always adds
     * that group first.
     */
    private List<MultiItemEntity> forRents;
    private ForRentAdapter adapter;
    // 滚动停止后是否需要再次滚动到目标位置
    private boolean mShouldScroll;
    // 要跳转的item位置
    private int mToPosition;
    /**
     * Set from ForRentDao.isHasRentRoom on each load; the send button uses it to choose between
     * the room-selection screen and the quota check.
     */
    private boolean isHasRentRoom;
    /**
     * Number of listed rooms from the last non-empty load; setEmpty treats zero as nothing to show
     * unless the off-shelf group is open.
     */
    private int rentSize = 0;
    /**
     * True only while the off-shelf group is expanded; reset to false on each non-empty load,
     * because only group 0 is expanded after a load.
     */
    private boolean unRentIsExpend = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        context = this;
        initHead();
        initView();
        loadData();
        registerReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_title_for_rent);
        btn_head_right.setText(R.string.text_for_rent_platform);
    }

    private void initView() {
        forRents = new ArrayList<>();
        rv_rents.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        adapter = new ForRentAdapter(context, forRents);
        rv_rents.setAdapter(adapter);
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // Pulling only starts a sync. The spinner is stopped in handleMessage case 4, which runs
        // after a later loadData, such as one triggered by a SYNCHRODATA or RoomUpdate broadcast.
        swipe_refresh.setOnRefreshListener(() ->{
            SynchroDataUtil.SynchroData();
        });
        adapter.addItemViewClick(itemViewClick);
        adapter.setOnItemClickListener((adapter, view, position) -> {
            if (position >= forRents.size()) return;
            MultiItemEntity item = forRents.get(position);
            if (item instanceof GroupInfo) {
                GroupInfo groupInfo = (GroupInfo) item;
                if (groupInfo.isExpanded()) {
                    this.adapter.collapse(position);
                }else {
                    this.adapter.expand(position);
                }
                // This records the off-shelf group's state after the toggle; the listed group is
                // always at 0. setEmpty reads it, so it must be set before setEmpty runs.
                if (position != 0) unRentIsExpend = groupInfo.isExpanded();
                smoothMoveToPosition(rv_rents, position);
                setEmpty();
            }else {
                // Any row that is not a group is a ForRent. Status 1 opens the web detail page for
                // its room id with sharing enabled; any other status opens the room editor.
                ForRent forRent = (ForRent) item;
                if(forRent.getStatus() == 1){
                    actionWeb("招租详情", AppApi.URL_WEB_FOR_RENT_DETAIL + forRent.getRoomId() + "&isCanShare=1#/houseInfo");
                }else {
                    actionRoomUpdate(forRent);
                }
            }
        });
        // Second half of the far-target case in smoothMoveToPosition: once the first scroll
        // settles, the call is repeated so the target can be pulled to the top.
        rv_rents.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (mShouldScroll && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mShouldScroll = false;
                    smoothMoveToPosition(rv_rents,mToPosition);
                }
            }
        });
    }

    private void loadData() {
        // DAO reads run off the main thread. Their results are held in locals and applied inside
        // handler.post, so forRents and the flags are only changed on the main thread.
        new Thread(() -> {
            List<EntityBase> rentList = ForRentDao.getRentsByStatus(1);
            List<EntityBase> unRentList = ForRentDao.getRentsByStatus(0);
            boolean hasRentRoom = ForRentDao.isHasRentRoom();
            handler.post(() -> {
                groupList(rentList, unRentList);
                isHasRentRoom = hasRentRoom;
                // dispatchMessage calls handleMessage synchronously with a locally built SUCCESS
                // response, so a load finishes through the same path as message 4.
                Message message = handler.obtainMessage(4);
                message.obj = new AppApi.AppApiResponse("SUCCESS", null);
                handler.dispatchMessage(message);
            });
        }).start();
    }

    private void groupList(List<EntityBase> rentList, List<EntityBase> unRentList) {
        forRents.clear();
        // When both lists are empty, no groups are added; setEmpty then shows the empty view
        // regardless of rentSize.
        if (rentList.size() == 0 && unRentList.size() == 0) return;
        // The listed group is added even when rentList is empty. With only off-shelf rooms, the
        // list is [empty listed group, off-shelf group].
        GroupInfo groupInfo = new GroupInfo("","");
        forRents.add(groupInfo);
        groupInfo.setSubItems(rentList);

        if (unRentList.size() > 0) {
            groupInfo = new GroupInfo("","下架");
            forRents.add(groupInfo);
            groupInfo.setSubItems(unRentList);
        }
        rentSize = rentList.size();
        unRentIsExpend = false;
    }

    /**
     * A response counts as successful when resultCode is SUCCESS or returnCode is 200. Only
     * message 4 has a success action, and any failure goes to handleError.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse ret = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(ret.resultCode) || ret.returnCode == 200) {
                switch (msg.what) {
                    case 4:
                        swipe_refresh.setRefreshing(false);
                        // Expanding group 0 without animation on every load pushes the off-shelf
                        // header to position 1 + rentSize.
                        adapter.expand(0, false);
                        setEmpty();
                        break;
                }
            } else handleError(ret);
        }
    };

    private void setEmpty() {
        // Example: with rentSize 0 and 3 off-shelf rooms, the empty view shows until the off-shelf
        // header is tapped, which sets unRentIsExpend to true and hides the empty view.
        view_empty.setVisibility((forRents.size() == 0 || rentSize == 0 && !unRentIsExpend) ? View.VISIBLE : View.GONE);
    }

    @Event({R.id.btn_head_right, R.id.ll_head_left, R.id.ll_send})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.ll_send:
                // When isHasRentRoom reported a room, the user picks one; otherwise the gold quota
                // is checked before a new room is created.
                if (isHasRentRoom) {
                    actionForRentSelect();
                }else {
                    checkResidualCount();
                }
                break;
            case R.id.btn_head_right:
                actionWeb("招租平台", "https://pay.rental-app.example/web/dist/index.html?headShow=0");
                break;
        }
    }

    private void actionWeb(String title, String webUrl) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("webUrl", webUrl);
        startActivity(intent);
    }

    private void actionForRentSelect() {
        startActivity(new Intent(context, RoomForRentSelectActivity.class));
    }

    /**
     * Fetches quota info from GoldApi on a worker thread and decides on the main thread. A room
     * can be added when isRoomMax is true or the residual count is positive; with neither, the
     * add-room popup shows the quota instead. A failed request still opens the room editor in add
     * mode.
     */
    private void checkResidualCount() {
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse ret = GoldApi.getGoldInfo();
            closeProcessDialog();
            runOnUiThread(() -> {
                if ("SUCCESS".equals(ret.resultCode)) {
                    goldInfo = GetGoldInfo.objectFromData(ret.content.toString()).getGoldInfo();
                    if (goldInfo.isRoomMax() || goldInfo.getResidualCount() > 0) {
                        actionRoomUpdate(null);
                    } else {
                        showRoomAddDialog();
                    }
                }else {
                    actionRoomUpdate(null);
                }
            });
        }).start();
    }

    /**
     * Written by checkResidualCount and read by showRoomAddDialog, which is only called right
     * after it is set.
     */
    GoldInfo goldInfo;
    private void showRoomAddDialog() {
        RoomAddPopView popView = new RoomAddPopView(this);
        popView.setData(goldInfo);
        popView.showAtLocation(this.ll_head, Gravity.CENTER, 0, 0);
    }

    /**
     * Row button handler: the cancel button goes through checkAndDo, and the edit button opens the
     * editor for that room.
     */
    ForRentAdapter.ItemViewClick itemViewClick = (view,forRent) -> {
        switch (view.getId()) {
            case R.id.tv_cancel:
                checkAndDo(forRent);
                break;
            case R.id.tv_edit:
                actionRoomUpdate(forRent);
                break;
        }
    };

    private void checkAndDo(ForRent forRent) {
        // An off-shelf room (status 0) goes straight to the editor. Otherwise a confirmation
        // dialog appears; only the button registered through setNegativeButton runs roomOff, and
        // the other has no listener.
        if (forRent.getStatus() == 0) {
            actionRoomUpdate(forRent);
        }else {
            new CustomDialog.Builder(context)
                    .setTitle(R.string.dlg_custom_title)
                    .setMessage("您确认下架该房源吗？")
                    .setNegativeButton("确定",(dialog, which) -> roomOff(forRent))
                    .setPositiveButton("取消", null)
                    .create().show();
        }
    }

    /**
     * Editor mode flag: 3 with house and room ids for an existing room, 2 with no ids for a new
     * room.
     */
    private void actionRoomUpdate(ForRent forRent) {
        Intent intent = new Intent(context, RoomUpdateActivity.class);
        if (forRent != null) {
            intent.putExtra("houseId", forRent.getHousetId());
            intent.putExtra("roomId", forRent.getRoomId());
            intent.putExtra("currRoomStatus", 3);
        }else {
            intent.putExtra("currRoomStatus", 2);
        }
        startActivity(intent);
    }

    private void roomOff(ForRent forRent){
        showProcessDialog(null);
        // RoomUtils reports back through a callback, and the UI work is moved to the main thread
        // with runOnUiThread. On success, the whole list is reloaded from the DAO.
        RoomUtils.roomOff(forRent, o -> {
            AppApi.AppApiResponse ret = (AppApi.AppApiResponse) o;
            closeProcessDialog();
            runOnUiThread(() -> {
                if ("SUCCESS".equals(ret.resultCode)) {
                    Tools.Toast_S("下架成功");
                    loadData();
                } else {
                    handleError(ret);
                }
            });
        });
    }

    /**
     * Scrolls so that position ends at the top of the list when possible. Example: with positions
     * 2 to 6 visible, a target of 4 gives movePosition 2 and scrolls by that child's top. A target
     * of 9 first scrolls into view at the bottom and sets mShouldScroll; the idle listener then
     * repeats the call, which now takes the middle branch.
     */
    private void smoothMoveToPosition(RecyclerView mRecyclerView, final int position) {
        // 第一个可见位置
        int firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
        // 最后一个可见位置
        int lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));
        if (position < firstItem) {
            // 如果跳转位置firstItem 之前(滑出屏幕的情况)，就smoothScrollToPosition可以直接跳转，
            mRecyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            // 如果要跳转的位置在第一个可见项之后，最后一个可见项之前
            // smoothScrollBy 来滑动到指定位置
            int movePosition = position - firstItem;
            // Child indices are offsets from firstItem; the bounds check skips the scroll if the
            // computed child is not attached.
            if (movePosition >= 0 && movePosition < mRecyclerView.getChildCount()) {
                int top = mRecyclerView.getChildAt(movePosition).getTop();
                mRecyclerView.smoothScrollBy(0, top);
            }
        } else {
            // 如果要跳转的位置在最后可见项之后，则先调用smoothScrollToPosition将要跳转的位置滚动到可见位置
            // 再通过onScrollStateChanged控制再次调用smoothMoveToPosition，执行上一个判断中的方法
            mRecyclerView.smoothScrollToPosition(position);
            mToPosition = position;
            mShouldScroll = true;
        }
    }


    Receiver receiver = null;
    @Override
    public void onDestroy() {
        // Unregisters only when registration happened, and does so before super tears down the
        // activity.
        if (receiver != null) super.unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void registerReceiver() {
        receiver = new Receiver();
        // Uses the BaseActivity overload with three actions; Receiver tells them apart by action
        // string.
        super.registerReceiver(receiver,
                Constants.SYNCHRODATA,
                Constants.SYN_REFRESH,
                Constants.RoomUpdate);
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // SYN_REFRESH only shows the spinner. SYNCHRODATA and RoomUpdate reload the list, and
            // that reload's message 4 hides the spinner again.
            if (Constants.SYN_REFRESH.equals(intent.getAction())) {
                swipe_refresh.setRefreshing(true);
            } else{
                loadData();
            }
        }
    }
}
