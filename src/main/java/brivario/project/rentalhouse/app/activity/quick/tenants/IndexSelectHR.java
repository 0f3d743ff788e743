/*
 * Lets the user pick a room, grouped under its house, to start adding a tenant; tapping a room
 * opens CustomerAddActivity with that room's id. loadList queries RoomDao directly and posts
 * message 4. handler then groups the rooms under house headers, expands them and switches between
 * the list and an empty-house panel. A search event or a SYNCHRODATA broadcast reloads, a
 * SYN_REFRESH broadcast only shows the spinner, and a CustomerAdd broadcast closes the screen.
 */
package brivario.project.rentalhouse.app.activity.quick.tenants;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.CustomerAddActivity;
import brivario.project.rentalhouse.app.adapter.IndexSelectHrAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.widgets.SearchView;
import brivario.project.rentalhouse.app.common.Constants;

public class IndexSelectHR extends BaseActivity {
    private Context context;
    private SearchView sh_search;
    private RecyclerView rv_rooms;
    private SwipeRefreshLayout swipe_refresh;
    private IndexSelectHrAdapter adapter;
    /**
     * Receives one GroupInfo header per house from groupList; rooms are attached to those headers
     * as sub items instead of being added here directly.
     */
    private List<MultiItemEntity> rooms;
    private LinearLayout ll_empty_house;
    /**
     * Rooms matching the last keyword, read in loadList and consumed by groupList.
     */
    private List<Room> temps;
    private String keyword;
    /**
     * Comes from getHoRoomNumberCount, which takes no keyword, so it does not change with the
     * search text; only zero rooms overall brings up the empty-house panel.
     */
    private long totalRooms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index_select_hr);
        context = this;
        initHead();
        initView();
        loadList();
        registeResetListReceiver();
    }

    @Override
    public void initHead(){
        super.initHead();
        tv_head_middle.setText(R.string.text_index_tenant_house_room);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setVisibility(View.GONE);
    }

    private void initView(){
        sh_search = (SearchView)findViewById(R.id.sh_search);
        // The argument s is unused; loadList reads the box text itself.
        sh_search.addSearchListener(s -> {
            loadList();
        });
        sh_search.setHint("请输入房产/房号");
        ll_empty_house = (LinearLayout) findViewById(R.id.ll_empty_house);
        rv_rooms = (RecyclerView)findViewById(R.id.rv_rooms);
        rv_rooms.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        initAdapter();
        initFooter();
        swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // Nothing is reloaded here; the SYNCHRODATA broadcast triggers loadList, and handler turns
        // the spinner off afterwards.
        swipe_refresh.setOnRefreshListener(()->{
            SynchroDataUtil.SynchroData();
        });
    }

    private void initAdapter(){
        rooms = new ArrayList<>();
        adapter = new IndexSelectHrAdapter(rooms);
        rv_rooms.setAdapter(adapter);
        // The cast assumes the clicked position holds a Room, not a GroupInfo header.
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            Room room = (Room) rooms.get(position);
            Intent intent = new Intent(context, CustomerAddActivity.class);
            intent.putExtra("roomId", room.getId());
            startActivity(intent);
        });
    }

    /**
     * Adds a fixed hint row below the list, telling the user to add a room under the property
     * section if the one needed is missing; the padding of 15 dp horizontal and 10 dp vertical is
     * converted to pixels.
     */
    private void initFooter(){
        TextView emptyView = new TextView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        emptyView.setText("未找到需要入住的房号？您可能需要去'房产'添加一个");
        emptyView.setPadding(Tools.dip2px(context, 15), Tools.dip2px(context, 10), Tools.dip2px(context, 15), Tools.dip2px(context, 10));
        emptyView.setLayoutParams(params);
        emptyView.setBackgroundColor(CommonUtils.getColor(R.color.BG));
        adapter.addFooterView(emptyView);
    }

    /**
     * Runs both queries directly, without a worker thread, then hands off through handler so that
     * grouping and view updates happen in handleMessage; the response is always SUCCESS.
     */
    private void  loadList(){
        showProcessDialog(null);
        keyword = sh_search.getText().toString();
        temps= RoomDao.getRoomsBykey(keyword);
        totalRooms = RoomDao.getHoRoomNumberCount();
        Message message = handler.obtainMessage(4);
        message.obj = new AppApi.AppApiResponse("SUCCESS", null);
        handler.sendMessage(message);
    }

    /**
     * Groups temps by house id in first-seen order, with one GroupInfo named after each house.
     * Example: r1 and r3 in house A and r2 in house B, read as r1, r2, r3, give [A{r1, r3},
     * B{r2}].
     */
    private void groupList(){
        rooms.clear();
        Map<String, GroupInfo> map = new HashMap<String, GroupInfo>();
        for(Room room:temps){
            GroupInfo groupInfo = map.get(room.house.getId());
            if(groupInfo == null){
                groupInfo = new GroupInfo(room.house.getHouseName(),"");
                rooms.add(groupInfo);
                map.put(room.house.getId(), groupInfo);
            }
            groupInfo.addSubItem(room);
        }
    }

    View.OnClickListener onClickListener = view -> {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
        }
    };

    /**
     * Every message closes the progress dialog opened by loadList before its result is checked.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse resp = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(resp.resultCode)) {
                switch (msg.what) {
                    case 4:
                        groupList();
                        swipe_refresh.setRefreshing(false);
                        // All groups are expanded after each reload.
                        adapter.expandAll();
                        // With no rooms at all there is nothing to filter, so the search box is
                        // hidden and the empty-house panel shown.
                        if(totalRooms == 0){
                            ll_empty_house.setVisibility(View.VISIBLE);
                            sh_search.setVisibility(View.GONE);
                        }else{
                            ll_empty_house.setVisibility(View.GONE);
                            sh_search.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            } else {
                handleError(resp);
            }
        }
    };

    ResetListReceiver restListReceiver = null;
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(restListReceiver != null) {
            super.unregisterReceiver(restListReceiver);// 注销广播
        }
    }

    private void registeResetListReceiver() {
        restListReceiver = new ResetListReceiver();
        super.registerReceiver(restListReceiver,
                Constants.SYNCHRODATA,
                Constants.SYN_REFRESH,
                Constants.CustomerAdd);
    }

    /**
     * Acts on the action: SYN_REFRESH only shows the spinner, CustomerAdd closes this picker, and
     * any other registered action (here SYNCHRODATA) reloads the list.
     */
    private class ResetListReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(Constants.SYN_REFRESH.equals(action)){
                swipe_refresh.setRefreshing(true);
            }else if(Constants.CustomerAdd.equals(action)){
                finish();
            }else{
                loadList();
            }
        }
    }
}
