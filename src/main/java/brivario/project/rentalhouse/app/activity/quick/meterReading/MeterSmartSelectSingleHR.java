/*
 * Shows the rooms that match the search keyword and smartType, grouped under their house, and
 * opens MeterSmartAddActivity for the room the user taps. loadList reads the rooms from RoomDao on
 * the calling thread and posts message 4 with a SUCCESS response to the handler. The handler
 * regroups them into GroupInfo headers with Room sub-items, stops the refresh spinner and expands
 * every group. Pull-to-refresh only starts SynchroDataUtil.SynchroData; the list is reloaded when
 * the SYNCHRODATA broadcast arrives, and a MeterSmartAdd broadcast closes the screen.
 */
package brivario.project.rentalhouse.app.activity.quick.meterReading;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.MeterSmartSelSingleHrAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.widgets.SearchView;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.activity_meter_smart_sel_single_hr)
public class MeterSmartSelectSingleHR extends BaseActivity {

    @ViewInject(R.id.rv_rooms)
    private RecyclerView rv_rooms;
    @ViewInject(R.id.sh_search)
    private SearchView sh_search;
    @ViewInject(R.id.swipe_refresh)
    SwipeRefreshLayout swipe_refresh;

    /**
     * The adapter's own backing list, so groupList clears and refills this same instance rather
     * than replacing it.
     */
    private List<MultiItemEntity> rooms;
    /**
     * Flat query result from the last loadList; groupList turns it into rooms when message 4 is
     * handled.
     */
    private List<Room> temps;
    private MeterSmartSelSingleHrAdapter adapter;
    private String keyword;

    /**
     * Read from the launching intent (0 when absent); it filters the room query, is given to the
     * adapter and is passed on to MeterSmartAddActivity.
     */
    private int smartType;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        smartType = getIntent().getIntExtra("smartType", 0);
        context = this;
        initHead();
        initView();
        loadList();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.head_title_select_room);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setVisibility(View.GONE);
    }

    private void initView() {
        sh_search.setHint("请输入房产/房号");
        // The listener ignores the key it is given; loadList reads the keyword again from
        // sh_search itself.
        sh_search.addSearchListener(key -> loadList());

        rv_rooms.setLayoutManager(new RecyclerViewLinearLayoutManager(context));

        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // The spinner is cleared by the handler after the reload that follows the SYNCHRODATA
        // broadcast.
        swipe_refresh.setOnRefreshListener(() -> SynchroDataUtil.SynchroData());

        // The empty and footer views need the adapter, so initAdapter must run first; the
        // broadcast receiver is registered right after.
        initAdapter();
        initEmpty();
        initFooter();

        // 注册广播
        registerReceiver();

    }

    private void initAdapter() {
        rooms = new ArrayList<>();
        adapter = new MeterSmartSelSingleHrAdapter(rooms, smartType);
        rv_rooms.setAdapter(adapter);

        // The entry at position is read from rooms, the list the adapter shows, and passed on as a
        // Room together with smartType.
        adapter.setOnItemClickListener((ba, view, position) -> {
            Room room = (Room) rooms.get(position);
            Intent intent = new Intent(context, MeterSmartAddActivity.class);
            intent.putExtra("room", room);
            intent.putExtra("smartType", smartType);
            startActivity(intent);
        });
    }

    private void initEmpty() {
        EmptyStatusView emptyView = new EmptyStatusView(context);
        emptyView.setTvEmptyBottom("暂无房间");
        emptyView.setIvEmpty(R.drawable.empty_room);
        adapter.setEmptyView(emptyView);
    }

    private void initFooter() {
        TextView textView = new TextView(context);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setText("未找到需要绑定的房号？您可能需要去'房产'添加一个");
        textView.setPadding(Tools.dip2px(context, 15), Tools.dip2px(context, 10), Tools.dip2px(context,
                15), Tools.dip2px(context, 10));// 利用setPadding改变间距
        textView.setLayoutParams(lp);
        textView.setBackgroundColor(CommonUtils.getColor(R.color.BG));
        adapter.addFooterView(textView);
    }

    /**
     * showProcessDialog here pairs with closeProcessDialog at the top of handleMessage.
     */
    private void loadList() {
        showProcessDialog(null);
        keyword = sh_search.getText();
        temps = RoomDao.getRoomsBykeyAndType(keyword, smartType);
        // The response is built locally with code SUCCESS, so the handler takes the query branch
        // for message 4.
        Message msg = handler.obtainMessage(4);
        msg.obj = new AppApi.AppApiResponse("SUCCESS", null);
        handler.sendMessage(msg);
    }

    /**
     * Keys groups by houseId but adds each header to rooms when its house first appears, so
     * headers keep query order. Example: A1(h1), B1(h2), A2(h1) gives [h1{A1, A2}, h2{B1}]. An
     * empty list leaves rooms empty, so the empty view shows. HashMap accepts a null key, so all
     * rooms with a null houseId share one group.
     */
    private void groupList(List<Room> tempRooms) {
        rooms.clear();
        Map<Object, GroupInfo> groupTemp = new HashMap<>();
        for (Room r : tempRooms) {
            GroupInfo g = groupTemp.get(r.getHouseId());
            if (g == null) {
                g = new GroupInfo(r.getHouseName(), "");
                rooms.add(g);
                groupTemp.put(r.getHouseId(), g);
            }
            g.addSubItem(r);
        }
    }

    Receiver receiver = null;

    @Override
    public void onDestroy() {
        //注销广播
        super.onDestroy();
        // receiver is set in registerReceiver during onCreate; the null check covers the case
        // where it never ran.
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    /**
     * 注册广播
     */
    private void registerReceiver() {
        receiver = new Receiver();

        // Uses BaseActivity's overload that takes the receiver followed by the actions it should
        // listen for.
        super.registerReceiver(receiver, Constants.MeterSmartAdd,
                Constants.SYN_REFRESH,
                Constants.SYNCHRODATA);
    }

    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case Constants.MeterSmartAdd:
                    finish();
                    break;
                case Constants.SYN_REFRESH:
                    // Only turns the spinner on; the data arrives later through SYNCHRODATA.
                    swipe_refresh.setRefreshing(true);
                    break;
                case Constants.SYNCHRODATA:
                    loadList();
                    break;
            }
        }
    }

    /**********************回调事件及监听定义**********************/

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if (!"SUCCESS".equals(response.resultCode)) {
                handleError(response);
                return;
            }
            // What 4 is the only case; other message codes only close the dialog.
            switch (msg.what) {
                case 4: {// 查询数据
                    // Rebuilds rooms from temps before expandAll, so the expansion works on the
                    // fresh groups.
                    groupList(temps);
                    swipe_refresh.setRefreshing(false);
                    adapter.expandAll();
                    break;
                }
            }
        }
    };

    View.OnClickListener onClickListener = view -> {
        switch (view.getId()) {
            case R.id.ll_head_left:// 后退
                finish();
                break;
        }
    };
}
