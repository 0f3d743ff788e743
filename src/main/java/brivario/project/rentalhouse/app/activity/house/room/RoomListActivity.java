/*
 * Shows the rooms of one house that another screen passes in as the "house" extra, and lets the
 * user open, pin, delete, take off, add and reorder them. Rooms are read from the local DAOs on a
 * worker thread, and the result reaches the UI thread through the handler as a message code. Row
 * actions call the server API first and then update the local store, so a local failure is
 * reported as an error. Sort mode swaps the pull-to-refresh list for a drag-sort list that works
 * on its own copy of the rooms. A broadcast receiver reloads the rooms or reacts to house and
 * payment events, and initView must run before loadList because the handler uses the adapters and
 * views it creates.
 */
package brivario.project.rentalhouse.app.activity.house.room;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.HouseAddActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.CustomerListActivity;
import brivario.project.rentalhouse.app.adapter.RoomAdapter;
import brivario.project.rentalhouse.app.adapter.RoomSortAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.GoldApi;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.appapi.RoomApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.AuthorityUtil;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.RoomUtils;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.ForRentDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.entity.GetGoldInfo;
import brivario.project.rentalhouse.app.entity.GoldInfo;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.MyPullView;
import brivario.project.rentalhouse.app.widgets.SwipeListView;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.dragsort.DragSortListView;
import brivario.project.rentalhouse.app.widgets.popupWindow.RoomAddPopView;
import brivario.project.rentalhouse.app.common.Constants;

/**
 * 房间列表
 */
@SuppressLint("HandlerLeak")
public class RoomListActivity extends BaseActivity {
    private House houseCountInfo;
    /**
     * Set from the intent in onCreate, then replaced by each background load and by the
     * HouseUpdate broadcast. Its total fields are filled by HouseDao.setHouseCount before
     * initHouseView reads them.
     */
    House house = null;
    /**
     * Backing list of the RoomAdapter. It is changed on the UI thread, by the handler cases or by
     * runnables posted to the handler, and each change is followed by notifyDataSetChanged.
     */
    private List<Room> list;
    /**
     * Written by the loader thread and copied into list when message 4 is handled; the handler
     * checks it for null.
     */
    private List<Room> tempList;
    /**
     * Working copy for sort mode. It is filled from list when sorting starts, reordered by onDrop
     * and sent by sortRoom, and it replaces the contents of list only after the save succeeds.
     */
    private List<Room> sort_list;
    private Context mContext;

    private MyPullView pullView;
    private SwipeListView listView;
    private DragSortListView sort_listView;
    private RoomAdapter adapter = null;
    private RoomSortAdapter sortAdapter;

    LinearLayout ll_add;
    TextView tv_parent_name, tv_room_count, tv_rent, tv_deposit;
    ImageView iv_edit;
    View ll_loading, ll_content;
    EmptyStatusView esv_empty;

    /**
     * Pull-down only starts a data sync. The rows reload later, when the SYNCHRODATA broadcast
     * reaches the receiver, and a load message then closes the refresh indicator.
     */
    MyPullView.OnDownRefreshListener onDownRefreshListener = new MyPullView.OnDownRefreshListener() {
        @Override
        public void onRefresh() {
            SynchroDataUtil.SynchroData();
        }
    };

    boolean showNext = true;
    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs on
     * the UI thread. Every sender must put an AppApiResponse in obj, because the cast is
     * unconditional, and the progress dialog is closed for every code.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            // A response counts as success only if resultCode is "SUCCESS".
            // Message codes: 3 is room deleted, 4 is list loaded, 5 is room pinned, 6 is sort
            // order saved.
            boolean isSuccess = "SUCCESS".equals(response.resultCode);
            if (isSuccess) {
                switch (msg.what) {
                    case 3:
                        // The RoomDelete broadcast also reaches this activity's own receiver. It
                        // has no branch there, so it falls through to loadList(true) and the rooms
                        // are reloaded from the DAO.
                        adapter.notifyDataSetChanged();
                        sendBroadcast(Constants.RoomDelete);
                        Tools.Toast_S("房间删除成功");
                        break;
                    case 4:
                        // The list is replaced as a whole, not merged. ViewAuthority then resets
                        // the sort button and hides the sort view, so a reload that arrives during
                        // sort mode also leaves that mode.
                        setLoading(false);
                        list.clear();
                        if (tempList != null) {
                            list.addAll(tempList);
                        }
                        initHouseView();
                        adapter.notifyDataSetChanged();
                        ViewAuthority();
                        break;
                    case 5:
                        // Reloads with the loading overlay so the pinned room reappears at the
                        // position given by its new order number.
                        loadList(true);
                        break;
                    case 6:
                        // After a successful save, list takes the sort_list order directly,
                        // without reading the DAO again.
                        pullView.setVisibility(View.VISIBLE);
                        sort_listView.setVisibility(View.GONE);
                        btn_head_right.setText(R.string.head_title_sort);
                        list.clear();
                        list.addAll(sort_list);
                        adapter.notifyDataSetChanged();
                        break;
                }
            } else {
                // On a failed save the normal list comes back with its old order, and the
                // reordered sort_list is dropped when the next sort starts.
                if (msg.what == 6) {
                    pullView.setVisibility(View.VISIBLE);
                    sort_listView.setVisibility(View.GONE);
                    btn_head_right.setText(R.string.head_title_sort);
                }
                handleError(response);
            }
            // Checked whether or not the response succeeded, so a refresh indicator started by
            // pull-down is always closed once a load message arrives.
            if (msg.what == 4 && pullView.getDown_refreshing()) {
                pullView.setRefreshingResult(true, 0);
            }
        }
    };

    /**
     * 按钮事件
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_head_left:// 左上角
                    finish();
                    break;
                case R.id.btn_head_right:// 右上角
                    // Ignores quick repeat taps, which would otherwise toggle the mode twice or
                    // send the sort request twice.
                    if (AppUtils.isFastDoubleClick()) {
                        return;
                    }
                    // The button label acts as the mode flag: the "finish" label means sort mode
                    // is active and the tap saves the order.
                    if (btn_head_right.getText().equals(getResources().getString(R.string.head_title_finish))) {
                        // 完成排序
                        sortRoom();
                    } else {
                        // 进行排序
                        pullView.setVisibility(View.GONE);
                        sort_listView.setVisibility(View.VISIBLE);
                        btn_head_right.setText(R.string.head_title_finish);

                        // Sort mode copies the rooms, so dragging never touches the adapter's list
                        // before the server accepts the new order.
                        sort_list.clear();
                        sort_list.addAll(list);
                        sortAdapter.notifyDataSetChanged();
                        OperationLogApi.AddLog("点击房号管理", null);
                    }
                    break;
                case R.id.ll_add:
                    // The room quota is checked before the add screen opens.
                    checkResidualCount();
                    break;
                case R.id.iv_edit:
                    // The house editor gets the current house; its changes return here through the
                    // HouseUpdate broadcast.
                    Intent intent_edit = new Intent(RoomListActivity.this,
                            HouseAddActivity.class);
                    intent_edit.putExtra("house", house);
                    startActivity(intent_edit);
                    break;
            }
        }
    };

    GoldInfo goldInfo;

    /**
     * ListView事件
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The position indexes list directly, and only the room id goes to the tenant screen.
            Room clickedRoom = list.get(position);
            Intent intent = new Intent(RoomListActivity.this, CustomerListActivity.class);
            intent.putExtra("roomId", clickedRoom.getId());
            startActivity(intent);
        }
    };

    Room room;

    RoomAdapter.ItemViewClick itemViewClick = new RoomAdapter.ItemViewClick() {
        @Override
        public void viweOnclick(View v, int position) {
            // The room is resolved when the click happens and kept final, so the delete
            // confirmation lambda still deletes that same room.
            final Room croom = list.get(position);
            switch (v.getId()) {
                case R.id.btn_top:
                    setTopRoom(croom);
                    break;
                case R.id.btn_del:
                    // The room is deleted only after the user confirms in the dialog.
                    DialogUtils.showDelRoomTips(mContext, house.getHouseName(), croom.getRoomName(), v1 -> deleteRoom(croom));
                    break;
                case R.id.btn_edit:
                    // Kept in a field because releaseOrOff and roomOff read it later, including
                    // after the dialog is confirmed.
                    room = croom;
                    releaseOrOff();
                    break;
            }
        }
    };

    /**
     * 拖动事件
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {

        @Override
        public void drop(int from, int to) {
            // The moved room is removed by object, then inserted at the target index. For
            // [A,B,C,D], drop(0,2) removes A to give [B,C,D] and then inserts it to give
            // [B,C,A,D].
            Room movedRoom = sort_list.get(from);
            sort_list.remove(movedRoom);
            sort_list.add(to, movedRoom);
            sortAdapter.notifyDataSetChanged();
        }
    };

    private DragSortListView.DragScrollProfile ssProfile = new DragSortListView.DragScrollProfile() {
        @Override
        public float getSpeed(float w, long t) {
            // Above 0.8 of the drag zone the speed is the main adapter's count divided by 0.001;
            // for example, 20 rooms gives 20000. Below that it is linear, so w of 0.5 gives 5.
            // Both lists hold the same number of rooms in sort mode, because sort_list is copied
            // from list.
            if (w > 0.8f) {
                // Traverse all views in a millisecond
                return ((float) adapter.getCount()) / 0.001f;
            } else {
                return 10.0f * w;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_house_room_list);
        mContext = this;
        // 获取传递过来的房源
        house = (House) getIntent().getSerializableExtra("house");
        // Without a house the screen closes before initHead, initView or loadList can use a null
        // house.
        if (house == null) {
            finish();
            return;
        }
        OperationLogApi.AddLog("查看房号", house.getHouseName() + "房产");
        initHead();
        initView();
        // 获取房间列表
        loadList(true);
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.head_title_room);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);

        // Stays hidden until ViewAuthority shows it after a load that finds rooms.
        btn_head_right.setVisibility(View.GONE);
    }

    /**
     * 初始化控件
     */
    void initView() {
        ll_add = (LinearLayout) findViewById(R.id.ll_add);
        tv_parent_name = (TextView) findViewById(R.id.tv_parent_name);
        tv_room_count = (TextView) findViewById(R.id.tv_room_count);
        tv_rent = (TextView) findViewById(R.id.tv_rent);
        tv_deposit = (TextView) findViewById(R.id.tv_deposit);
        iv_edit = (ImageView) findViewById(R.id.iv_edit);

        ll_loading = findViewById(R.id.ll_loading);
        ll_content = findViewById(R.id.ll_content);

        esv_empty = (EmptyStatusView) findViewById(R.id.esv_empty);

        listView = (SwipeListView) findViewById(R.id.list_house);
        listView.setOnItemClickListener(itemClickListener);

        ll_add.setOnClickListener(onClickListener);
        iv_edit.setOnClickListener(onClickListener);

        // Created here and shared with the adapter and the handler, which is why loadList is
        // called only after initView.
        list = new ArrayList<Room>();
        adapter = new RoomAdapter(this, list, ll_content);
        adapter.setItemViewClick(itemViewClick);
        listView.setAdapter(adapter);


        sort_listView = (DragSortListView) findViewById(R.id.list_sort);
        sort_list = new ArrayList<Room>();
        sortAdapter = new RoomSortAdapter(this, sort_list, null);
        sort_listView.setAdapter(sortAdapter);

        sort_listView.setDropListener(onDrop);
        sort_listView.setDragScrollProfile(ssProfile);

        pullView = (MyPullView) findViewById(R.id.pullView);
        pullView.setRefreshing(false);
        pullView.setRefreshListener(onDownRefreshListener);

        sort_listView.setVisibility(View.GONE);
        // The add and edit controls stay hidden until ViewAuthority checks permissions after the
        // first load.
        ll_add.setVisibility(View.GONE);
        iv_edit.setVisibility(View.GONE);
        // Registered once per activity and unregistered in onDestroy.
        registeResetListReceiver();
    }

    void setLoading(boolean flag) {
        ll_loading.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    void initHouseView() {
        tv_parent_name.setText(house.getHouseName());
        // Shown as total rooms over free rooms; for example, 10 rooms with 3 free reads "10/3".
        tv_room_count.setText(house.roomCount + "/" + house.freeRoomCount);
        tv_rent.setText(AppUtils.doble2Str2(house.rentTotal));
        tv_deposit.setText(AppUtils.doble2Str2(house.depositTotal));
    }

    /**
     * 查询房间列表
     */
    void loadList(final boolean loading) {
        // Reloads started by a sync pass false so the overlay does not flash, and message 4 hides
        // the overlay in either case.
        if (loading) {
            setLoading(true);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The house is read again on each load so its name and totals are current; if it
                // no longer exists, the screen closes.
                House loadedHouse = HouseDao.getById(house.getId());
                if (loadedHouse == null) {
                    finish();
                    return;
                }
                house = loadedHouse;
                // Read by the UI thread only when the message sent below is handled.
                tempList = RoomDao.getList(house);
                // Fills the room counts and the rent and deposit totals that initHouseView shows.
                HouseDao.setHouseCount(house);
                Message msg = handler.obtainMessage(4);
                // A local load always reports SUCCESS, so message 4 takes the success branch.
                msg.obj = new AppApi.AppApiResponse("SUCCESS", null);
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 添加房间前判断房间额度
     */
    private void checkResidualCount() {
        // The worker thread closes this dialog once the quota request returns.
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse response = GoldApi.getGoldInfo();
            closeProcessDialog();
            runOnUiThread(() -> {
                if ("SUCCESS".equals(response.resultCode)) {
                    goldInfo = GetGoldInfo.objectFromData(response.content.toString()).getGoldInfo();
                    // A room can be added when the quota is unlimited or has rooms left. For
                    // example, with a residual count of 0 and no unlimited flag, the purchase
                    // popup opens instead. A failed quota request does not block adding.
                    if (goldInfo.isRoomMax() || goldInfo.getResidualCount() > 0) {
                        actionAddRoom();
                        return;
                    } else {
                        showRoomAddDialog();
                    }
                } else {
                    actionAddRoom();
                }
            });
        }).start();
    }

    private void actionAddRoom() {
        Intent intent = new Intent(this, RoomAddActivity.class);
        intent.putExtra("house", house);
        startActivity(intent);
    }

    private void showRoomAddDialog() {
        RoomAddPopView popView = new RoomAddPopView(this);
        popView.setData(goldInfo);
        // The popup is shown centred over the header view with the latest quota data.
        popView.showAtLocation(ll_head, Gravity.CENTER, 0, 0);
    }

    void deleteRoom(final Room currentRoom) {
        showProcessDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppApi.AppApiResponse response = RoomApi.deleteRoom(currentRoom);
                // The local row is deleted only after the server accepts. A local failure rewrites
                // resultCode to "DbException", so the handler treats it as an error.
                if ("SUCCESS".equals(response.resultCode)) {
                    if (!RoomDao.delete(currentRoom)) {
                        response.resultCode = "DbException";
                    } else {
                        // The removal is posted to the UI thread before the message is sent, so the
                        // notifyDataSetChanged in case 3 already reflects the removal.
                        handler.post(() -> list.remove(currentRoom));
                    }
                }
                Message msg = handler.obtainMessage(3);
                msg.obj = response;
                handler.sendMessage(msg);
            }
        }).start();

    }

    void setTopRoom(final Room currentRoom) {
        showProcessDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppApi.AppApiResponse response = RoomApi.setTopRoom(currentRoom);
                if ("SUCCESS".equals(response.resultCode)) {
                    // The server returns the room's new SortNo, which is stored on the room before
                    // the local update so the DAO saves it.
                    currentRoom.setOrderNum(AppUtils.getIdByJson(response.content, "SortNo"));
                    if (!RoomDao.SetTopRoom(currentRoom)) {
                        response.resultCode = "DbException";
                    } else {
                        // The pinned room leaves the list at once, and message 5 then reloads it
                        // at its new position.
                        handler.post(() -> { list.remove(currentRoom); adapter.notifyDataSetChanged(); });
                    }
                }
                Message msg = handler.obtainMessage(5);
                msg.obj = response;
                handler.sendMessage(msg);
            }
        }).start();

    }

    void sortRoom() {
        showProcessDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The server and the local store both get the same sort_list order; the local
                // store is updated only after the server accepts.
                AppApi.AppApiResponse response = RoomApi.sort(sort_list);
                if ("SUCCESS".equals(response.resultCode)) {
                    boolean sqliteResult = RoomDao.sort(sort_list);
                    if (!sqliteResult) {
                        response.resultCode = "DbException";
                    }
                }

                Message msg = handler.obtainMessage(6);
                msg.obj = response;
                handler.sendMessage(msg);
            }
        }).start();

    }

    private void releaseOrOff() {
        // A released room is taken off after confirmation, and that action is attached to the
        // dialog's negative button. Any other room opens the update screen with currRoomStatus 1.
        if (room.isRelease()) {
            new CustomDialog.Builder(mContext).setTitle(R.string.dlg_custom_title)
                    .setMessage("您确认下架该房源吗？").setNegativeButton("确定", (dialog, which) -> roomOff())
                    .setPositiveButton("取消", null).create().show();
        } else {
            Intent intent = new Intent(mContext, RoomUpdateActivity.class);
            intent.putExtra("houseId", house.getId());
            intent.putExtra("roomId", room.getId());
            intent.putExtra("currRoomStatus", 1);
            startActivity(intent);
        }
    }

    private void roomOff() {
        showProcessDialog(null);
        // The rental record is looked up by the room id. The callback's UI work is wrapped in
        // runOnUiThread, and the RoomUpdate broadcast on success is turned into loadList(true) by
        // this activity's receiver.
        RoomUtils.roomOff(ForRentDao.getById(room.getId()), result -> {
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) result;
            closeProcessDialog();
            runOnUiThread(() -> {
                if ("SUCCESS".equals(response.resultCode)) {
                    sendBroadcast(Constants.RoomUpdate);
                    Tools.Toast_S(mContext, "下架成功!");
                } else {
                    handleError(response);
                }
            });
        });
    }

    /**
     * Refreshes the cached quota after a payment; on failure the previous goldInfo is kept.
     */
    private void loadGoldInfo() {
        new Thread(() -> {
            AppApi.AppApiResponse response = GoldApi.getGoldInfo();
            if (response.resultCode.equals("SUCCESS")) {
                goldInfo = GetGoldInfo.objectFromData(response.content.toString()).getGoldInfo();
            }
        }).start();
    }

    /******************************** 广播 ***********************************/

    ResetRoomListReceiver restListReceiver = null;

    /**
     * 广播监听接收
     */
    private class ResetRoomListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // HouseDelete closes the screen, SYN_REFRESH only shows the refresh indicator, and
            // SYNCHRODATA reloads without the overlay. HouseUpdate refreshes the name, PayComplete
            // refreshes the quota, and every other registered room, tenant or bill action reloads
            // with the overlay.
            String action = intent.getAction();
            if (Constants.HouseDelete.equals(action)) {
                finish();
            } else if (Constants.SYN_REFRESH.equals(action)) {
                pullView.setRefreshing(true);

            } else if (Constants.SYNCHRODATA.equals(action)) {
                loadList(false);
            } else if (Constants.HouseUpdate.equals(action)) {
                // Only the house name is refreshed here; the counts and totals change on the next
                // load.
                house = HouseDao.getById(house.getId());
                tv_parent_name.setText(house.getHouseName());
                setLoading(false);
            } else if ("brivario.project.rentalhouse.app.common.Constants.PayComplete".equals(action)) {
                loadGoldInfo();
            } else {
                loadList(true);
            }

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null only if onCreate returned early before initView registered the receiver.
        if (restListReceiver != null) {
            super.unregisterReceiver(restListReceiver);
        }
    }

    private void registeResetListReceiver() {
        restListReceiver = new ResetRoomListReceiver();
        // Any action added to this list without its own branch in onReceive falls into the full
        // reload.
        super.registerReceiver(restListReceiver,
                Constants.SYNCHRODATA,
                Constants.SYN_REFRESH,
                Constants.HouseDelete,
                Constants.HouseUpdate,
                Constants.RoomAdd,
                Constants.RoomUpdate,
                Constants.RoomDelete,
                Constants.CustomerAdd,
                Constants.CustomerUpdate,
                Constants.CustomerDelete,
                Constants.CustomerChangeHouse,
                Constants.CustomerRelet,
                Constants.BillAdd,
                "brivario.project.rentalhouse.app.common.Constants.PayComplete");
    }

    /************************* 广播结束 *****************************/

    // 界面权限控制
    void ViewAuthority() {
        // The edit icon needs House permission "E" and the add row needs Room permission "A".
        if (AuthorityUtil.haveAuthority("House", "E")) {
            iv_edit.setVisibility(View.VISIBLE);
        } else {
            iv_edit.setVisibility(View.GONE);
        }
        if (AuthorityUtil.haveAuthority("Room", "A")) {
            ll_add.setVisibility(View.VISIBLE);
        } else {
            ll_add.setVisibility(View.GONE);
        }
        // Follows the list size: with 0 rooms the empty view shows and the sort button is hidden.
        esv_empty.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
        // Resets the label so the click handler starts sort mode on the next tap, and the normal
        // list is shown again below.
        btn_head_right.setText(R.string.head_title_sort);
        btn_head_right.setVisibility(list.size() == 0 ? View.GONE : View.VISIBLE);
        // Access type 1 always hides the sort button, whatever the list size.
        if (Config.getAccessType() == 1) {
            btn_head_right.setVisibility(View.GONE);
        }
        pullView.setVisibility(View.VISIBLE);
        sort_listView.setVisibility(View.GONE);
    }
}
