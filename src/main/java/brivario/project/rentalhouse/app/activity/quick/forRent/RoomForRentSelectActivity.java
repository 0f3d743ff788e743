/*
 * Lists rentable rooms grouped under their house and lets the user open one in RoomUpdateActivity
 * or start adding a new room. The search view's listener runs loadData, which queries ForRentDao
 * with the current search text on a background thread. It then regroups and expands the list on
 * the UI thread. The send button first asks GoldApi for the remaining room quota. It opens the add
 * flow when quota remains or the query fails, and otherwise shows a quota popup. Any RESULT_OK
 * from RoomUpdateActivity closes this screen.
 */
package brivario.project.rentalhouse.app.activity.quick.forRent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomUpdateActivity;
import brivario.project.rentalhouse.app.adapter.ChangeHouseAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.GoldApi;
import brivario.project.rentalhouse.app.dao.ForRentDao;
import brivario.project.rentalhouse.app.entity.GetGoldInfo;
import brivario.project.rentalhouse.app.entity.GoldInfo;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.widgets.SearchView;
import brivario.project.rentalhouse.app.widgets.popupWindow.RoomAddPopView;

/**
 * 选择未出租房屋
 */
@ContentView(R.layout.activity_room_for_rent_select)
public class RoomForRentSelectActivity extends BaseActivity {
    private Context context;
    @ViewInject(R.id.view_search)
    private SearchView view_search;
    @ViewInject(R.id.rv_rooms)
    private RecyclerView rv_rooms;
    /**
     * Top-level adapter data holds one GroupInfo per house, each carrying its rooms as sub items.
     * groupRooms rebuilds it in place because mAdapter keeps this same list.
     */
    private List<MultiItemEntity> rooms;
    ChangeHouseAdapter mAdapter;
    GoldInfo goldInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        context = this;
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
    }

    private void initView() {
        view_search.setHint(getString(R.string.text_for_rent_query_hint));
        view_search.addSearchListener(text -> loadData());
        view_search.setText(null);
        rooms = new ArrayList<>();
        rv_rooms.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        mAdapter = new ChangeHouseAdapter(context, rooms, "-1");
        rv_rooms.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((adapter, vv, position) -> {
            actionRoomUpdate((Room) rooms.get(position));
        });
    }

    /**
     * A null room means adding, and only currRoomStatus 2 is sent. An existing room sends its
     * house id, its own id and status 3.
     */
    private void actionRoomUpdate(Room room) {
        Intent intent = new Intent(context, RoomUpdateActivity.class);
        if (room != null) {
            intent.putExtra("houseId", room.getHouseId());
            intent.putExtra("roomId", room.getId());
            intent.putExtra("currRoomStatus", 3);
        } else {
            intent.putExtra("currRoomStatus", 2);
        }
        startActivityForResult(intent, 0);
    }

    @Event({R.id.ll_head_left, R.id.ll_send})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.ll_send:
                checkResidualCount();
                break;
        }
    }

    /**
     * 查询余量
     */
    private void checkResidualCount() {
        showProcessDialog(null);
        // The quota lookup runs off the main thread; the decision, and the screen or popup it
        // opens, happen back on the UI thread.
        new Thread(() -> {
            AppApi.AppApiResponse apiResponse = GoldApi.getGoldInfo();
            closeProcessDialog();
            runOnUiThread(() -> {
                if ("SUCCESS".equals(apiResponse.resultCode)) {
                    goldInfo = GetGoldInfo.objectFromData(apiResponse.content.toString()).getGoldInfo();
                    // Adding goes ahead when isRoomMax is true or residualCount is above zero. A
                    // count of 0 with isRoomMax false leads to the popup instead.
                    if (goldInfo.isRoomMax() || goldInfo.getResidualCount() > 0) {
                        actionRoomUpdate(null);
                    } else { // 余量不足
                        showRoomAddDialog();
                    }
                } else { // 查询失败时按正常流程
                    actionRoomUpdate(null);
                }
            });
        }).start();
    }

    /**
     * 中部弹出余量不足
     */
    private void showRoomAddDialog() {
        RoomAddPopView roomAddPopView = new RoomAddPopView(this);
        // The popup is filled from the goldInfo just fetched, so it is only shown after a
        // successful quota query.
        roomAddPopView.setData(goldInfo);
        roomAddPopView.showAtLocation(ll_head, Gravity.CENTER, 0, 0);
    }

    /**
     * 加载可出租房间数量
     */
    private void loadData() {
        new Thread(() -> {
            // The current search text is passed straight to the DAO as the filter.
            List<Room> list = ForRentDao.getRentRooms(view_search.getText());
            runOnUiThread(() -> {
                groupRooms(list);
                mAdapter.expandAll();
            });
        }).start();
    }

    /**
     * Groups rooms by house id in first-seen order. For example, rooms A1 (house h1), B1 (h2) and
     * A2 (h1) become group h1 holding A1 and A2, followed by group h2 holding B1. Each group's
     * title is the house name of the first room seen for that house.
     */
    private void groupRooms(List<Room> rs) {
        rooms.clear();
        Map<String, GroupInfo> map = new LinkedHashMap<>();
        for (Room r : rs) {
            GroupInfo info = map.get(r.getHouseId());
            if (info == null) {
                info = new GroupInfo(r.getHouseName(), "");
                map.put(r.getHouseId(), info);
                rooms.add(info);
            }
            info.addSubItem(r);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from the room editor ends this picker as well; other results keep it open.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }
}
