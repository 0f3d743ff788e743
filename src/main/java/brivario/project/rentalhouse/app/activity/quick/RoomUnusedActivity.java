/*
 * Lists unused rooms grouped under their house, or shows an empty-state view when there are none.
 * loadList reads the rooms and the total room count from RoomDao on a background thread, then
 * posts message 4 to the handler. On the main thread, the handler regroups tempRooms into the
 * rooms list shared with the adapter, expands the groups, and chooses between the list and the
 * empty views. Pull-to-refresh only starts SynchroDataUtil.SynchroData. The receiver registered in
 * initView reloads the list on sync and on room, customer and house changes, and onDestroy
 * unregisters it.
 */
package brivario.project.rentalhouse.app.activity.quick;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.CustomerListActivity;
import brivario.project.rentalhouse.app.adapter.RoomUnusedAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.common.Constants;

public class RoomUnusedActivity extends BaseActivity implements View.OnClickListener {
    EmptyStatusView esv_empty;
    Context context;
    RecyclerView rv_rooms;
    LinearLayout ll_empty;
    TextView tv_line;
    /**
     * The adapter holds this same list, so groupList must clear and refill it in place rather than
     * replace it.
     */
    private List<MultiItemEntity> rooms;
    private RoomUnusedAdapter adapter = null;
    private SwipeRefreshLayout swipe_refresh;
    /**
     * Written by the loadList worker thread and read by the handler after the message arrives.
     */
    private long totalRooms;
    private List<Room> tempRooms = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_unuse_room);
        context = this;
        // 加载顶部
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        btn_head_right.setVisibility(View.GONE);
        tv_head_middle.setText(R.string.text_unusedroom);
        ll_head_left.setOnClickListener(this);
    }

    /**
     * The handler is created while the activity is constructed, so its messages are handled on the
     * main thread, where views can be touched.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            closeProcessDialog();

            // In the shown code only loadList posts here, and it always sends "SUCCESS", so
            // handleError is reached only by other senders.
            AppApi.AppApiResponse apiResp = (AppApi.AppApiResponse) msg.obj;

            if ("SUCCESS".equals(apiResp.resultCode)) {
                switch (msg.what) {
                    case 4:
                        // Stops the spinner started by a swipe or by a SYN_REFRESH broadcast.
                        swipe_refresh.setRefreshing(false);
                        groupList(tempRooms);
                        adapter.expandAll();
                        // Each unused room adds its house header, so rooms is empty only when the
                        // DAO found no unused rooms.
                        if (rooms.size() > 0) {
                            rv_rooms.setVisibility(View.VISIBLE);
                            esv_empty.setVisibility(View.GONE);
                        } else {
                            rv_rooms.setVisibility(View.GONE);
                            esv_empty.setVisibility(View.VISIBLE);
                        }
                        // A total of 0 means the landlord has no rooms at all, so a different
                        // image, hint and extra block are shown; with rooms that are simply all in
                        // use, the empty view keeps its default content.
                        if (totalRooms == 0) {
                            esv_empty.setIvEmpty(R.drawable.empty_idle_room_null);
                            esv_empty.setTvEmptyBottom(getString(R.string.text_empty_idle_room_null_bottom));
                            ll_empty.setVisibility(View.VISIBLE);
                            tv_line.setVisibility(View.VISIBLE);
                        } else {
                            ll_empty.setVisibility(View.GONE);
                            tv_line.setVisibility(View.GONE);
                        }
                        break;
                }
            } else {
                handleError(apiResp);
            }
        }
    };

    private void initView() {
        rooms = new ArrayList<>();
        esv_empty = (EmptyStatusView) findViewById(R.id.esv_empty);
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        tv_line = (TextView) findViewById(R.id.tv_line);
        rv_rooms = (RecyclerView) findViewById(R.id.rv_rooms);
        rv_rooms.setLayoutManager(new LinearLayoutManager(context));
        initAdapter();

        swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // A swipe only starts a sync; the list reloads when the sync broadcast reaches
        // ResetRoomListReceiver.
        swipe_refresh.setOnRefreshListener(() -> SynchroDataUtil.SynchroData());
        loadList();
        // 注册房间广播更新监听器
        registeResetListReceiver();
    }

    private void initAdapter() {
        adapter = new RoomUnusedAdapter(context, rooms);
        rv_rooms.setAdapter(adapter);
        // Opens the customer list for the tapped room, using the room id as the "roomId" extra.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            Room room = (Room) rooms.get(position);
            actionRoomDetail(room);
        });
    }

    private void actionRoomDetail(Room room) {
        Intent intent = new Intent(context, CustomerListActivity.class);
        intent.putExtra("roomId", room.getId());
        startActivity(intent);
    }

    private void loadList() {
        // This avoids stacking a second progress dialog when a broadcast reload arrives while one
        // is already showing.
        if (!isShowProcess()) {
            showProcessDialog(null);
        }
        // The database is read off the main thread, and the results reach the UI through the
        // fields plus the handler message.
        new Thread(() -> {
            tempRooms = RoomDao.findUnusedRoomList();
            totalRooms = RoomDao.getHoRoomNumberCount();
            Message msg = handler.obtainMessage(4);
            msg.obj = new AppApi.AppApiResponse("SUCCESS", null);
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * 按房子分组分别显示数据
     */
    private void groupList(List<Room> rooms) {
        this.rooms.clear();
        // Groups are keyed by house id, and a house's header is added when its first room is seen;
        // rooms from houses A, B, A give headers A then B, with two rooms under A.
        Map<Object, GroupInfo> groups = new HashMap<>();
        for (Room room : rooms) {
            GroupInfo group = groups.get(room.getHouseId());
            if (group == null) {
                // The header label is the house name followed by the first house-type name in
                // parentheses.
                String houseName = room.house.getHouseName() + "(" + Config.getHouseTypeNameFistItem(room.house.getHouseType()) + ")";
                group = new GroupInfo(houseName, "");
                groups.put(room.getHouseId(), group);
                this.rooms.add(group);
            }
            // 给二级sublist添加数据
            group.addSubItem(room);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver so that broadcasts no longer call loadList or touch views after
        // the activity is gone.
        if (restListReceiver != null) {
            super.unregisterReceiver(restListReceiver);
        }
        super.onDestroy();
    }

    /**
     * Only the back area is wired to this listener, so any click here closes the screen.
     */
    @Override
    public void onClick(View v) {
        finish();
    }

    ResetRoomListReceiver restListReceiver = null;

    private void registeResetListReceiver() {
        restListReceiver = new ResetRoomListReceiver();
        // Uses BaseActivity's overload that takes a list of actions; a broadcast with any of these
        // actions reaches onReceive.
        super.registerReceiver(restListReceiver,
                Constants.SYNCHRODATA,
                Constants.SYN_REFRESH,
                Constants.RoomAdd,
                Constants.RoomUpdate,
                Constants.RoomDelete,
                Constants.CustomerAdd,
                Constants.CustomerDelete,
                Constants.CustomerChangeHouse,
                Constants.HouseDelete);
    }

    private class ResetRoomListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // SYN_REFRESH only shows the spinner; every other registered action, SYNCHRODATA
            // included, reloads the list from the database.
            if (Constants.SYN_REFRESH.equals(action)) {
                swipe_refresh.setRefreshing(true);
            } else if (Constants.SYNCHRODATA.equals(action)) {
                loadList();
            } else {
                loadList();
            }
        }
    }
}
