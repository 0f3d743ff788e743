/*
 * Lets the user pick which rooms of a house an owner record covers, either room by room or as the
 * whole building, and writes the choice back into lists shared with OwnerAddActivity. onCreate
 * reads the house ids, the name and the starting mode from the intent, and aliases
 * OwnerAddActivity's static ownerHouses and lastOwnerHouses. A worker thread then turns those
 * lists into comma-joined room id strings and loads the rooms. The handler sets each room's
 * checked and bound flags before drawing. roomType is the shared mode flag that gates item taps,
 * the select-all control and the finish check, and finishing replaces ownerHouses with the checked
 * rooms.
 */
package brivario.project.rentalhouse.app.activity.quick.owner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.OwnerRoomAdapter;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.entity.OwnerHouse;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.textView.ShapeTextView;

public class OwnerRoomActivity extends BaseActivity {
    private Context mContext;
    private ShapeTextView tv_whole;
    private ListView lv_about_room;
    private TextView tv_house_name;
    private LinearLayout ll_loading,ll_check_all;
    private AppCompatCheckBox ck_ck;
    private List<OwnerHouse> lists;
    private OwnerRoomAdapter adapter;
    private String houseId;
    /**
     * Comma-joined room ids of ownerHouses, built once by loadList; getRooms tests membership with
     * String.contains on it.
     */
    private String roomIds = "";//传进来的
    /**
     * Same comma-joined form, built from lastOwnerHouses, the rooms that earlier finishes on this
     * screen moved out of ownerHouses.
     */
    private String lastRoomIds = "";
    private String selectHid;
    private String houseName;
    /**
     * Same list object as OwnerAddActivity.ownerHouses, so clearing and refilling it on finish
     * changes what that activity reads.
     */
    private ArrayList<OwnerHouse> ownerHouses;
    /**
     * Starts from the roomType extra (default 0), is flipped by the whole-building toggle, and is
     * returned to the caller on finish.
     */
    private int roomType;
    private ArrayList<OwnerHouse> lastOwnerHouses;
    /**
     * Written by the loader thread and read by the handler only after message 4 arrives, so by
     * then it holds the rooms fetched for selectHid.
     */
    private List<OwnerHouse> tempList;
    //0 部分 1整租
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 4 is the only one loadList sends; lists must be filled before showCk and
            // showWhole read its flags.
            if (msg.what == 4) {
                lists.clear();
                if (tempList != null)
                    lists.addAll(getRooms(tempList));
                ll_loading.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                showCk();
                showWhole();//选择整租的账单不能有其他租客
            }
        }
    };

    /**
     * Hides the whole-building toggle as soon as one room is flagged as bound to another owner;
     * setWholeStatus runs either way to sync the toggle's look and the enabled state of the rows.
     */
    private void showWhole() {
        for (OwnerHouse ownerHouse : lists) {
            if (ownerHouse.isBindOther()) {
                tv_whole.setVisibility(View.GONE);
                tv_whole.setVisibility(View.GONE);
                break;
            }
        }
        setWholeStatus();
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_head_right:
                    List<OwnerHouse> selectList = new ArrayList<>();
                    for (OwnerHouse ownerHouse : lists) {
                        if (ownerHouse.isChecked()) {
                            selectList.add(ownerHouse);
                        }
                    }
                    // Room-by-room mode needs at least one checked room; whole-building mode may
                    // finish with none, because item taps are ignored there.
                    if (roomType==0 && selectList.size()==0){
                        Tools.Toast_S(mContext,getString(R.string.err_owner_house_noroom_hint));
                        return;
                    }

                    // Example: ownerHouses [A, B] with B and C checked leaves A and B appended to
                    // lastOwnerHouses and ownerHouses as [B, C]; the result intent carries only
                    // the mode, hid and name, so the caller reads the rooms from the shared lists.
                    lastOwnerHouses.addAll(ownerHouses);//保存原来账单

                    ownerHouses.clear();
                    ownerHouses.addAll(selectList);

                    Intent intent=new Intent();
                    intent.putExtra("roomType",roomType);
                    intent.putExtra("selectHid",selectHid);
                    intent.putExtra("houseName",houseName);
                    setResult(RESULT_OK,intent);
                    finish();
                    break;
                case R.id.ll_head_left:
                    finish();
                    break;
            }
        }
    };

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // In whole-building mode a tap changes no row.
            if (roomType == 1) {
                return;
            }

            CheckBox ck = (CheckBox) view.findViewById(R.id.cb_select);
            OwnerHouse ownerHouse = lists.get(position);
            ownerHouse.setIsChecked(!ownerHouse.isChecked());
            ck.setChecked(ownerHouse.isChecked());
            adapter.setChecked(ownerHouse.isChecked(), position);
            // The select-all box follows whether the adapter's checked count equals its count of
            // checkable rows.
            if (adapter.getCheckNum() == adapter.getCanCheckNum()) {
                ck_ck.setChecked(true);
            } else {
                ck_ck.setChecked(false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_room);
        mContext = OwnerRoomActivity.this;
        houseId = getIntent().getStringExtra("houseId");
        selectHid = getIntent().getStringExtra("selectHid");
        houseName = getIntent().getStringExtra("houseName");
        roomType = getIntent().getIntExtra("roomType", 0);
        ownerHouses = OwnerAddActivity.ownerHouses;
        lastOwnerHouses = OwnerAddActivity.lastOwnerHouses;
        // If either static list is missing, the screen closes without building its views, so the
        // later code can assume both are present.
        if (OwnerAddActivity.ownerHouses==null || OwnerAddActivity.lastOwnerHouses==null){
           finish();
        }
        else {
            initHead();

            initView();
            loadList();
        }

    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_owner_select_room_title);
        btn_head_right.setText(R.string.head_title_finish);

        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    private void initView() {
        tv_house_name = (TextView) findViewById(R.id.tv_house_name);
        tv_whole = (ShapeTextView) findViewById(R.id.tv_whole);
        lv_about_room = (ListView) findViewById(R.id.lv_about_room);
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        ll_check_all = (LinearLayout) findViewById(R.id.ll_check_all);
        ck_ck = (AppCompatCheckBox) findViewById(R.id.ck_ck);

        lists = new ArrayList();
        adapter = new OwnerRoomAdapter(OwnerRoomActivity.this, lists);
        lv_about_room.setAdapter(adapter);
        lv_about_room.setOnItemClickListener(onItemClickListener);
        // Toggles the box first, then applies its new state to every row through the adapter.
        ll_check_all.setOnClickListener(view -> {
            ck_ck.setChecked(!ck_ck.isChecked());
            adapter.setCheckedAll(ck_ck.isChecked());
            adapter.notifyDataSetChanged();
        });
        // Switches between 0 and 1 without touching any room's checked flag, so a room-by-room
        // choice reappears when the mode is switched back.
        tv_whole.setOnClickListener(view -> {
            if (roomType == 0) {
                roomType = 1;
            } else {
                roomType = 0;
            }
            setWholeStatus();
        });
        tv_house_name.setText(houseName);
    }

    private void loadList() {
        // Runs the id building and the DAO query off the main thread; results reach the views only
        // through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (ownerHouses != null && ownerHouses.size() > 0) {
                    for (OwnerHouse ownerHouse : ownerHouses) {
                        // Each id is followed by a comma, e.g. rooms 3 and 7 give "3,7,".
                        roomIds += ownerHouse.getRoomId() + ",";
                    }
                }
                if (lastOwnerHouses != null && lastOwnerHouses.size() > 0) {
                    for (OwnerHouse ownerHouse : lastOwnerHouses) {
                        lastRoomIds += ownerHouse.getRoomId() + ",";
                    }
                }
                tempList = OwnerDao.getOwnerRoom(selectHid);
                Message message = handler.obtainMessage(4);
                handler.sendMessage(message);
            }
        }).start();

    }

    private ArrayList<OwnerHouse> getRooms(List<OwnerHouse> ownerHouses) {
        ArrayList<OwnerHouse> newOwnerHouses = new ArrayList<>();
        // When whole-building mode is reopened for the same house, every room is returned with the
        // flags the DAO gave it.
        if (roomType == 1 && selectHid.equals(houseId)) {
            for (OwnerHouse ownerHouse : ownerHouses) {
                newOwnerHouses.add(ownerHouse);
            }
        } else {
            for (OwnerHouse ownerHouse : ownerHouses) {
                // Rooms already in the selection come back checked and free, whatever their owner
                // data says.
                if (roomIds.contains(ownerHouse.getRoomId())) {
                    ownerHouse.setIsChecked(true);
                    ownerHouse.setIsBindOther(false);
                } else if (ownerHouse.getOwnerId() == 0) {//没有业主
                    ownerHouse.setIsChecked(false);
                    ownerHouse.setIsBindOther(false);
                } else if (ownerHouse.getStatus() != 0) {//有业主，且业主未关租
                    ownerHouse.setIsBindOther(true);
                    ownerHouse.setIsChecked(false);
                    // A room in lastOwnerHouses, one an earlier finish on this screen moved out of
                    // the selection, is offered again unchecked instead of being shown as bound.
                    if (lastRoomIds.contains(ownerHouse.getRoomId())) {
                        ownerHouse.setIsBindOther(false);
                        ownerHouse.setIsChecked(false);
                    }

                }
                // Rooms with an owner and status 0 match no branch and keep the flags they were
                // loaded with.
                newOwnerHouses.add(ownerHouse);
            }
        }
        return newOwnerHouses;
    }

    /**
     * Checks the select-all box only if no row is unchecked and passes the checked count to the
     * adapter; both are written on each pass, so the last pass sets the final values and an empty
     * list leaves them unchanged.
     */
    private void showCk() {
        boolean isCheck = true;
        int checkNum = 0;
        for (OwnerHouse ownerHouse : lists) {
            if (!ownerHouse.isChecked()) {
                isCheck = false;
            } else {
                checkNum++;
            }
            ck_ck.setChecked(isCheck);
            adapter.setCheckNum(checkNum);
        }
    }

    /**
     * Sets the toggle's label and fill from roomType and enables the rows and the select-all
     * controls only in room-by-room mode (0).
     */
    private void setWholeStatus() {
        if (roomType == 0) { //选择整栋
            tv_whole.setText("选择整栋");
            tv_whole.setSolidColor(R.color.white_color);
        } else {//取消整栋
            tv_whole.setText("取消整栋");
            tv_whole.setSolidColor(R.color.main_color);
        }
        tv_whole.setSelected(roomType == 1);
        adapter.setEnableAll(roomType == 0);
        ll_check_all.setEnabled(roomType == 0);
        ck_ck.setEnabled(roomType == 0);
    }
}
