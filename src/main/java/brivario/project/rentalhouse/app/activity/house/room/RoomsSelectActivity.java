/*
 * Shows rooms in a four-column grid under full-width floor headers and lets the user check rooms.
 * With a house extra it generates a grid of floors by rooms, all checked. Next then either shows a
 * quota popup or forwards the house to the room items screen. Without a house it regroups the
 * static selectRooms by floor and marks each room by comparing its configId with the one passed
 * in. Save then returns the names of the rooms assigned that configId. A HouseAdd broadcast clears
 * selectRooms, and a PayComplete broadcast refreshes the quota.
 */
package brivario.project.rentalhouse.app.activity.house.room;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.xutils.common.util.LogUtil;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.RoomSelectAdapter;
import brivario.project.rentalhouse.app.adapter.base.CommonAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.GoldApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.Facilities;
import brivario.project.rentalhouse.app.entity.GetGoldInfo;
import brivario.project.rentalhouse.app.entity.GoldInfo;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.widgets.popupWindow.RoomAddPopView;
import brivario.project.rentalhouse.app.common.Constants;

public class RoomsSelectActivity extends BaseActivity {
  private RecyclerView rv_rooms;
  /**
   * Static so other screens can see the chosen rooms; add mode rebuilds it from temps on each
   * save, and edit mode changes its Room objects in place.
   */
  public static List<Room> selectRooms;
  /**
   * Flat list of every generated room in add mode, in floor order and then room order; it is not
   * set in edit mode.
   */
  private List<Room> temps;
  private RoomSelectAdapter mAdapter;
  private List<Facilities> facilities;
  private House house;
  /**
   * configId defaults to 0, the same value that getRooms treats as an unassigned room.
   */
  private int floorCount,roomCount,configId;
  private List<Room> rooms;
  private List<String> configRooms;
  private GoldInfo goldInfo;
  private Context mContext;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_room_select);
    mContext = this;
    house = (House) getIntent().getSerializableExtra("house");
    goldInfo = (GoldInfo) getIntent().getSerializableExtra("goldInfo");
    floorCount = getIntent().getIntExtra("floorCount",0);
    roomCount = getIntent().getIntExtra("roomCount",0);
    accounts = getIntent().getExtras().getParcelableArrayList("accounts");
    facilities = (List<Facilities>) getIntent().getSerializableExtra("facilities");
    configId = getIntent().getIntExtra("configId",0);
    initHead();
    initView();
    loadData();
    registeReceiver();
  }

  @Override
  public void initHead() {
    super.initHead();
    tv_head_middle.setText(R.string.text_confirm_info);
    ll_head_left.setOnClickListener(onClickListener);
    tv_head_left.setText(R.string.head_title_previous);
    tv_head_left.setVisibility(View.VISIBLE);
    iv_head_left.setVisibility(View.GONE);
    btn_head_right.setOnClickListener(onClickListener);
    // The mode is fixed here by whether a house extra was passed, and it decides both the button
    // label and the path the click takes.
    isAddHouse = house!=null;
    btn_head_right.setText(isAddHouse ? R.string.head_title_next : R.string.head_title_save);
  }
  private boolean isAddHouse;
  private void initView() {
    rooms = new ArrayList<>();
    rv_rooms = (RecyclerView) findViewById(R.id.rv_rooms);
    GridLayoutManager manager = new GridLayoutManager(mContext, 4);
    manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        // 房间项占一格，楼层项占满一行
        return mAdapter.getItemViewType(position) == 1 ? 1
            : manager.getSpanCount();
      };
    });
    rv_rooms.setLayoutManager(manager);
    mAdapter = new RoomSelectAdapter(mContext, rooms);
    rv_rooms.setAdapter(mAdapter);
    mAdapter.setOnItemClickListener(onItemClickListener);
  }

  private List<BankAccount> accounts = null;

  CommonAdapter.OnItemClickListener onItemClickListener = (parent, holder, position) -> {
    Room room = rooms.get(position);
    // A header (nodeId 0) toggles its whole floor and a room toggles only itself; disabled headers
    // and rooms, such as those held by another config, ignore clicks.
    if (room.getNodeId()==0&&room.isEnable()){
      mAdapter.checkGroup(room);
    }else if (room.isEnable()){
      mAdapter.checkContent(position);
    }
  };

  View.OnClickListener onClickListener = v -> {
    Bundle bundle = new Bundle();
    switch (v.getId()) {
      // 返回上一级
      case R.id.ll_head_left:
        finish();
        break;
      // 保存并进入下一页
      case R.id.btn_head_right:
        if (AppUtils.isFastDoubleClick()) {
          return;
        }

        if (!getSaveRooms()){
          showMessgeDialog(0, R.string.not_house_room_num);
          return;
        }
        if (isAddHouse) {
          // Example: with 5 remaining and 8 checked, the popup shows and the screen stays. With 4
          // checked, a remaining count of 0, or isRoomMax true, the flow goes straight on.
          if (goldInfo!=null&&goldInfo.getResidualCount()>0&&getCheckCount()>goldInfo.getResidualCount()&&!goldInfo.isRoomMax()){
            RoomAddPopView popView = new RoomAddPopView(this);
            popView.setData(goldInfo);
            popView.showAtLocation(ll_head, Gravity.CENTER,0,0);
          }else{
            // The house, accounts and facilities are forwarded, while the selected rooms travel
            // through the static selectRooms.
            Intent intent = new Intent(mContext, RoomItemsActivity.class);
            bundle.putSerializable("house", house);
            bundle.putParcelableArrayList("accounts", (ArrayList) accounts);
            bundle.putSerializable("facilities", (Serializable) facilities);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
          }
        }else{
          // This intent is only handed back as result data through setResult; it is never started
          // here.
          Intent intent = new Intent(mContext, RoomItemAddActivity.class);
          // Only the names of rooms given this configId are returned; getSaveRooms already wrote
          // the configId onto the shared Room objects.
          bundle.putSerializable("configRooms",  (Serializable)configRooms);
          intent.putExtras(bundle);
          setResult(RESULT_OK,intent);
          finish();
        }
        break;
    }
  };

  private int getCheckCount() {
    List<Room> count = new ArrayList<>();
    // Counts the checked rooms in selectRooms; after an add-mode save that list holds only checked
    // rooms, so the count equals its size.
    for (Room room:selectRooms){
      if (room.isChecked()){
        count.add(room);
      }
    }
    return count.size();
  }

  private void loadData() {
    // house decides the source: a generated grid in add mode, or the static selectRooms otherwise.
    if (house != null) {
      getRoomsNull();
    } else {
      getRooms();
    }
    mAdapter.onExpandAll();
  }

  /**
   * In add mode each call copies the checked generated rooms. Otherwise, checked and enabled
   * rooms take configId and have their names listed, and unchecked rooms are released only if they
   * held this configId. Returns false when no rooms are selected.
   */
  private boolean getSaveRooms(){
    if (selectRooms==null||isAddHouse){
      selectRooms = new ArrayList<>();
      for (Room room:temps){
        if (room.isChecked()){
          selectRooms.add(room);
        }
      }
    }else{
      configRooms = new ArrayList<>();
      for (Room room:selectRooms){
        if (room.isChecked()){
          if (room.isEnable()) {
            room.setConfigId(configId);
            configRooms.add(room.getRoomName());
          }
        }else {
          if (room.getConfigId() == configId)
            room.setConfigId(0);
        }
      }
    }

    // The size test counts whatever selectRooms now holds: only the checked rooms in add mode, but
    // every room in edit mode.
    return selectRooms.size()>0;
  }
  private void getRoomsNull() {
    // Drops any selection left from an earlier visit so the save step rebuilds it from temps.
    selectRooms = null;
    temps = new ArrayList<>();
    for (int i=0;i<floorCount;i++) {
      Room addFloor = new Room();
      List<Room> roomItem = new ArrayList<>();
      // Floors and rooms are numbered from 1. Headers use nodeId 0 and are the only entries added
      // to rooms directly; their rooms are attached as children.
      addFloor.setRoomName("" + (i + 1));
      addFloor.setChecked(true);
      addFloor.setNodeId(0);
      rooms.add(addFloor);
      addFloor.setChildren(roomItem);
      for (int j = 0; j < roomCount; j++) {
        Room room = new Room();
        room.setChecked(true);
        // Room numbers below 10 get a zero pad: floor 3 room 5 becomes "305", floor 3 room 12
        // becomes "312", and floor 12 room 3 becomes "1203".
        if ((j + 1)<10) {
          room.setRoomName((i + 1) + "0" + (j + 1));
        }else{
          room.setRoomName((i+1) + String.valueOf(j + 1));
        }
        room.setFloor(i+1);
        // Each room copies the house's elevator and total floor values.
        room.setElevator(house.getElevator());
        room.setTotalFloor(house.getTotalFloor());
        room.setNodeId(1);
        roomItem.add(room);
        temps.add(room);
      }
    }
  }

  private void getRooms() {
    // Requires selectRooms to have been set beforehand; its rooms are regrouped here under one
    // header per floor.
    rooms.clear();
    // The LinkedHashMap keeps floors in the order they first appear in selectRooms, which is also
    // the order their headers enter rooms.
    LinkedHashMap<Integer,Room> group = new LinkedHashMap<>();
    for (Room room:selectRooms){
      Room g = group.get(room.getFloor());
      if (g==null){
        g = new Room();
        g.setFloor(room.getFloor());
        g.setRoomName(""+room.getFloor());
        group.put(room.getFloor(),g);
        rooms.add(g);
      }
      room.setNodeId(1);
      if (room.getConfigId()==0) { //没有添加过则可操作
        room.setEnable(true);
        room.setChecked(false);
      }else if(room.getConfigId()==configId) { //代表是当前添加的（选中即可）
        room.setEnable(true);
        room.setChecked(true);
      }else{//已经添加过了，则不可操作
        // Rooms held by another config keep whatever checked flag they had, but they cannot be
        // toggled.
        room.setEnable(false);
      }
      g.getChildren().add(room);
    }
    for (Room g:rooms){
      // Header state is derived from its children through the adapter, so this has to run after
      // every room is grouped.
      g.setChecked(mAdapter.isCheckGroup(g));
      LogUtil.e(g.getRoomName()+" isCheck "+mAdapter.isCheckGroup(g));
      g.setEnable(mAdapter.isEnableGroup(g));
      LogUtil.e(g.getRoomName()+" isEnable "+mAdapter.isEnableGroup(g));
    }
  }

  private void loadGoldInfo(){
    // goldInfo is replaced from the worker thread, and a failure is reported on the UI thread.
    new Thread(()->{
      AppApi.AppApiResponse response = GoldApi.getGoldInfo();
      if (response.resultCode.equals("SUCCESS")) {
        goldInfo = GetGoldInfo.objectFromData(response.content.toString()).getGoldInfo();
      }else{
        runOnUiThread(()->handleError(response));
      }
    }).start();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Unregisters once and clears the field, so a second call does nothing.
    if(mReceiver!=null)
    {
      unregisterReceiver(mReceiver);
      mReceiver = null;
    }
  }

  Receiver mReceiver = null;
  private void registeReceiver() {
    mReceiver  = new Receiver();
    // Listens for HouseAdd and for the PayComplete action string through BaseActivity's two-action
    // registerReceiver.
    super.registerReceiver(mReceiver, Constants.HouseAdd,
        "brivario.project.rentalhouse.app.common.Constants.PayComplete");
  }
  private class Receiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if(Constants.HouseAdd.equals(action))
      {
        // Once a house is added, the screen closes and the shared selection is dropped so a later
        // visit starts fresh.
        finish();
        selectRooms = null;
      } else if("brivario.project.rentalhouse.app.common.Constants.PayComplete".equals(action)) {
        // After a payment the quota is fetched again, so the next tap on Next checks the new
        // remaining count.
        loadGoldInfo();
      }
    }
  }
}
