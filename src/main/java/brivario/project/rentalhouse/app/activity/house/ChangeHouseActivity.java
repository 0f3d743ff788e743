/*
 * Lets the user pick a room to move a customer into, listing rooms grouped under their house. The
 * current customer, room and house come from the intent. loadList queries HouseDao in the
 * background with the search text and a free-rooms-only flag, then groups and expands the rows.
 * Tapping a room other than the current one opens CustomerChangeHouseDetailActivity with the
 * source records and the target room and house ids. A receiver closes this screen when a
 * CustomerChangeHouse broadcast arrives.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.ChangeHouseAdapter;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.widgets.SearchView;
import brivario.project.rentalhouse.app.common.Constants;

public class ChangeHouseActivity extends BaseActivity implements View.OnClickListener{

    ChangeHouseAdapter mAdapter;

    private List<MultiItemEntity> rooms;
    private Context mContext;
    House house = null;
    Room room = null;
    Customer customer = null;
    LinearLayout ll_loading = null;
    RecyclerView rv_room = null;
    SearchView sh_search;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changehouse);
        mContext = this;
        customer = (Customer)getIntent().getSerializableExtra("customer");
        room = (Room)getIntent().getSerializableExtra("room");
        house = (House)getIntent().getSerializableExtra("house");
        initHead();
        initView();
        loadList();

        registeChangeHouseReceiver();
        registeRefreshReceiver();
        OperationLogApi.AddLog("换房-选择房号",null);
    }

    /**
     * Toggled by the header button and passed to the query on every load, so it also filters
     * search results.
     */
    boolean isOnlyFree = false;
    private void initView(){
        ll_loading = (LinearLayout)findViewById(R.id.ll_loading);
        sh_search = (SearchView)findViewById(R.id.sh_search);
        sh_search.setHint(getString(R.string.text_for_rent_query_hint));
        sh_search.setText(null);
        // Each search runs a full reload, clearing the list first.
        sh_search.addSearchListener(s -> {
            loadList();
        });

        rooms = new ArrayList<>();
        rv_room = (RecyclerView)findViewById(R.id.rv_room);
        // The adapter is given the current room's id, and the click handler below also compares
        // against it so the current room cannot be chosen as the target.
        mAdapter = new ChangeHouseAdapter(mContext, rooms,room.getId());
        rv_room.setLayoutManager(new LinearLayoutManager(mContext));
        rv_room.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((adapter,view,pos) -> {
            Room r = (Room)rooms.get(pos);
            // Choosing the room the customer already occupies does nothing.
            if(!room.getId().equals(r.getId())){
                Intent iDetail = new Intent(mContext, CustomerChangeHouseDetailActivity.class);
                iDetail.putExtra("house", house);
                iDetail.putExtra("room", room);
                iDetail.putExtra("customer",customer);// 到换房详细
                iDetail.putExtra("toRoomId", r.getId());
                iDetail.putExtra("toHouseId", r.getHouseId());

                startActivity(iDetail);
            }
        });
    }

    @Override
    public void initHead(){
        super.initHead();
        tv_head_left.setText(R.string.head_title_customerinfo);
        tv_head_middle.setText(R.string.head_title_select_room);
        btn_head_right.setText(R.string.text_show_free);

        ll_head_left.setOnClickListener(this);
        btn_head_right.setOnClickListener(this);
    }

    /**
     * The list is cleared and the adapter notified before the query starts, so old rows vanish
     * while the loading view shows. Grouping and expanding run on the UI thread because they
     * change the adapter's list.
     */
    void loadList(){
        showProcessDialog(null);
        rooms.clear();
        mAdapter.notifyDataSetChanged();
        ll_loading.setVisibility(View.VISIBLE);
        new Thread(() -> {
            // 按搜索词加载，可选只显示空房
            List<Room> allRooms = HouseDao.getChangeHouseList(sh_search.getText(), isOnlyFree);
            runOnUiThread(() -> {
                closeProcessDialog();
                groupRooms(allRooms);
                // 全部张开来显示
                mAdapter.expandAll();
                ll_loading.setVisibility(View.GONE);
            });
        }).start();
    }

    /**
     * Only the group headers go into rooms; each room becomes a sub-item that expandAll later
     * inserts. The LinkedHashMap keeps houses in first-seen order and merges rooms that are not
     * adjacent: for rooms A1 (H1), B1 (H2), A2 (H1), the headers are H1 then H2, and H1 holds A1
     * and A2.
     */
    private void groupRooms(List<Room> allRooms){
        rooms.clear();
        GroupInfo group;
        LinkedHashMap<String, GroupInfo> sortGroup = new LinkedHashMap<>();
        for(Room r:allRooms){
            group = sortGroup.get(r.getHouseId());
            if(group == null){
                group = new GroupInfo(r.getHouseName(),"");
                sortGroup.put(r.getHouseId(),group);
                rooms.add(group);
            }
            group.addSubItem(r);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:
                // The button label names the other mode, so the list reloads under the new filter.
                isOnlyFree = !isOnlyFree;
                btn_head_right.setText(isOnlyFree?R.string.text_show_all:R.string.text_show_free );
                loadList();
                break;
        }
    }




    /**
     * Unregisters the receiver registered in onCreate.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        if (receiver != null)
            super.unregisterReceiver(receiver);
    }

    CustomerChangeHouseReceiver receiver = null;
    private void registeChangeHouseReceiver(){
        receiver = new CustomerChangeHouseReceiver();
        super.registerReceiver(receiver, Constants.CustomerChangeHouse);
    }

    /**
     * Any matching broadcast finishes this picker, so it does not remain in the back stack.
     */
    private class CustomerChangeHouseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.CustomerChangeHouse.equals(intent.getAction())) {
                finish();
            }
        }
    }
}
