/*
 * Shows the house list with pull-to-refresh, a drag-to-reorder mode, and add, delete and
 * pin-to-top actions. The local list is read from HouseDao on a worker thread. Remote changes go
 * through HouseApi on worker threads and are written to HouseDao only after the server reports
 * SUCCESS. Each worker posts an AppApiResponse to handler with code 3 (delete), 4 (list loaded), 5
 * (pinned) or 6 (sorted), and the handler updates views on the UI thread. A receiver registered in
 * onActivityCreated reloads the list on data-change broadcasts and is unregistered in onDestroy.
 */
package brivario.project.rentalhouse.app.fragment.house;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.SearchActivity;
import brivario.project.rentalhouse.app.activity.house.HouseAddActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomListActivity;
import brivario.project.rentalhouse.app.adapter.HouseAdapter;
import brivario.project.rentalhouse.app.adapter.HouseSortAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.GoldApi;
import brivario.project.rentalhouse.app.appapi.HouseApi;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.AuthorityUtil;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.entity.GetGoldInfo;
import brivario.project.rentalhouse.app.entity.GoldInfo;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.MyPullView;
import brivario.project.rentalhouse.app.widgets.SwipeListView;
import brivario.project.rentalhouse.app.widgets.dragsort.DragSortListView;
import brivario.project.rentalhouse.app.widgets.popupWindow.RoomAddPopView;
import brivario.project.rentalhouse.app.common.Constants;

public class HouseMainFragment extends BaseFragment {

    /**
     * Backs the main list adapter and is replaced only inside handler, on the UI thread.
     */
    private List<House> houselist;
    /**
     * Working copy edited by dragging; it is copied into houselist only after a sort succeeds
     * (handler case 6).
     */
    private List<House> sort_houselist;
    /**
     * Written by the loading thread and read by handler case 4, which copies it into houselist.
     */
    private List<House> tempList;
    private SwipeListView listView;
    private MyPullView pullView;
    private DragSortListView sort_listView;
    private HouseAdapter adapter = null;
    private HouseSortAdapter sort_adapter = null;
    LinearLayout ll_add = null;
    LinearLayout ll_empty;
    LinearLayout ll_empty_add_house;
    ViewSwitcher vs_switcher;

    /**
     * Pulling down only starts a sync; the spinner stops in handler case 4, after a resulting
     * broadcast reloads the list.
     */
    MyPullView.OnDownRefreshListener onDownRefreshListener = new MyPullView.OnDownRefreshListener() {
        @Override
        public void onRefresh() {
            //刷新事件
            SynchroDataUtil.SynchroData();
        }
    };
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_head_left:
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    startActivity(intent);
                    break;
                case R.id.btn_head_right:
                    if (AppUtils.isFastDoubleClick())
                        return;

                    // The button text marks the mode: "finish" means sort mode is active, so the
                    // click commits the new order; otherwise it enters sort mode.
                    if (btn_head_right.getText().equals(getResources().getString(R.string.head_title_finish))) {
                        sortHouse();
                    } else {
                        pullView.setVisibility(View.GONE);
                        sort_listView.setVisibility(View.VISIBLE);
                        btn_head_right.setText(R.string.head_title_finish);
                        // Dragging edits a copy, so the main list keeps its order unless the
                        // server and database both accept the new one.
                        sort_houselist.clear();
                        sort_houselist.addAll(houselist);
                        sort_adapter.notifyDataSetChanged();
                        OperationLogApi.AddLog("点击房产管理", null);
                    }
                    break;
                case R.id.ll_add:
                case R.id.ll_empty_add_house:
                    addHouse();
                    break;
                default:
                    break;
            }
        }
    };
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            House house = houselist.get(i);
            Intent intent = new Intent(getActivity(), RoomListActivity.class);
            intent.putExtra("house", house);
            startActivity(intent);
        }
    };

    String picUrl = null;
    String picPath = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        //初始化布局
        view = inflater.inflate(R.layout.fragment_house, null);
        initHead();
        vs_switcher = (ViewSwitcher) view.findViewById(R.id.vs_switcher);
        ll_add = (LinearLayout) view.findViewById(R.id.ll_add);
        ll_empty = (LinearLayout) view.findViewById(R.id.ll_empty);
        ll_empty_add_house = (LinearLayout) view.findViewById(R.id.ll_empty_add_house);
        this.iv_head_left.setImageResource(R.drawable.icon_index_search);
        this.btn_head_right.setOnClickListener(onClickListener);
        listView = (SwipeListView) view.findViewById(R.id.list_house);
        listView.setOnItemClickListener(itemClickListener);
        houselist = new ArrayList<House>();
        adapter = new HouseAdapter(getActivity(), houselist);
        adapter.setItemViewClick(itemViewClick);
        listView.setAdapter(adapter);
        sort_listView = (DragSortListView) view.findViewById(R.id.list_sort);
        sort_houselist = new ArrayList<House>();
        sort_adapter = new HouseSortAdapter(getActivity(), sort_houselist);
        sort_listView.setAdapter(sort_adapter);
        sort_listView.setDropListener(onDrop);
        sort_listView.setDragScrollProfile(ssProfile);

        ll_add.setOnClickListener(onClickListener);
        ll_empty_add_house.setOnClickListener(onClickListener);

        this.ll_head_left.setOnClickListener(onClickListener);
        pullView = (MyPullView) view.findViewById(R.id.pullView);
        // At start the sort list and add bar are hidden; ViewAuthority sets the real visibility
        // once the first load arrives.
        pullView.setRefreshing(false);
        pullView.setRefreshListener(onDownRefreshListener);
        ll_add.setVisibility(View.GONE);
        sort_listView.setVisibility(View.GONE);
        loadHouseList();
        return view;
    }

    private DragSortListView.DropListener onDrop =
            new DragSortListView.DropListener() {
                public void drop(int from, int to) {
                    // Removes the item and reinserts it at the target index; e.g. [A,B,C] with
                    // from=0, to=2 becomes [B,C] and then [B,C,A].
                    House item = sort_houselist.get(from);
                    sort_houselist.remove(item);
                    sort_houselist.add(to, item);
                    sort_adapter.notifyDataSetChanged();
                }
            };
    //设置MoveSpeed控制移动速度
    private DragSortListView.DragScrollProfile ssProfile =
            new DragSortListView.DragScrollProfile() {
                @Override
                public float getSpeed(float w, long t) {
                    // Near the edge the speed jumps to the main adapter's count times 1000, e.g.
                    // 20 houses gives 20000; below 0.8 it scales linearly, e.g. w=0.5 gives 5.
                    if (w > 0.8f) {
                        // Traverse all views in a millisecond
                        return ((float) adapter.getCount()) / 0.001f;
                    } else {
                        return 10.0f * w;
                    }
                }
            };

    /**
     * Always posts code 4 with a SUCCESS response, so the list is redrawn even when the DAO
     * returns nothing.
     */
    void loadHouseList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                tempList = HouseDao.getList();
                Message msg = handler.obtainMessage(4);
                AppApi.AppApiResponse apiResult = new AppApi.AppApiResponse("SUCCESS", null);
                msg.obj = apiResult;
                handler.sendMessage(msg);

            }
        }).start();
    }

    GoldInfo goldInfo;

    /**
     * Asks the server for gold info first, to decide between the purchase popup and the add
     * screen.
     */
    private void addHouse() {
        //先查询数量是否已满，是否需要提示购买
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse result = GoldApi.getGoldInfo();
            closeProcessDialog();
            getActivity().runOnUiThread(() -> {
                if ("SUCCESS".equals(result.resultCode)) {
                    GetGoldInfo getGoldInfo = GetGoldInfo.objectFromData(result.content.toString());
                    goldInfo = getGoldInfo.getGoldInfo();
                    // Shows the purchase popup only when isRoomMax is false and no count remains,
                    // e.g. residual 0 opens the popup and residual 3 goes straight to adding; a
                    // failed lookup also goes straight to adding.
                    if (!goldInfo.isRoomMax() && goldInfo.getResidualCount() <= 0) {
                        showRoomAddDialog();
                    } else {
                        actionAddHouse();
                    }
                } else {
                    actionAddHouse();
                }
            });
        }).start();
    }

    private void actionAddHouse() {
        Intent intent = new Intent(getActivity(), HouseAddActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("accounts", null);
        // Passes whatever goldInfo was last stored, which may be null if no lookup has succeeded.
        bundle.putSerializable("goldInfo", goldInfo);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void showRoomAddDialog() {
        RoomAddPopView popView = new RoomAddPopView(getActivity());
        popView.setData(goldInfo);
        popView.showAtLocation(ll_head, Gravity.CENTER, 0, 0);
    }

    /**
     * With the "House"/"A" authority, the bottom add bar appears only when the list is non-empty,
     * because the empty panel has its own add button; without it, both are hidden. Also resets the
     * screen to normal, non-sort mode.
     */
    void ViewAuthority() {
        //设置页面视图上的权限控制
        if (AuthorityUtil.haveAuthority("House", "A")) {
            if (houselist.size() == 0) {
                ll_add.setVisibility(View.GONE);
            } else
                ll_add.setVisibility(View.VISIBLE);
            ll_empty_add_house.setVisibility(View.VISIBLE);

        } else {
            ll_add.setVisibility(View.GONE);
            ll_empty_add_house.setVisibility(View.GONE);
        }
        pullView.setVisibility(View.VISIBLE);
        sort_listView.setVisibility(View.GONE);
        btn_head_right.setText(R.string.head_title_sort);
        // The sort button is hidden for an empty list and always hidden when the access type is 1.
        btn_head_right.setVisibility(houselist.size() == 0 ? View.GONE : View.VISIBLE);

        if (Config.getAccessType() == 1) {
            btn_head_right.setVisibility(View.GONE);
        }
    }

    HouseAdapter.ItemViewClick itemViewClick = new HouseAdapter.ItemViewClick() {
        @Override
        public void viweOnclick(View v, int position) {
            // Selection is kept in fields because the delete confirmation runs later.
            currentView = v;
            currentPosition = position;
            currentHouse = houselist.get(position);
            switch (v.getId()) {
                case R.id.btn_del:
                    // The lambda reads the currentHouse field when the dialog confirms, not when
                    // it is shown.
                    DialogUtils.showDelHouseTips(getContext(), (view) -> deleteHouse(currentHouse));
                    break;
                case R.id.btn_top:
                    SetTop(currentHouse);
                    break;
            }
        }
    };

    int currentPosition;
    View currentView = null;
    House currentHouse = null;

    /**
     * Updates the server first, then stores the returned SortNo as the order number and updates
     * the local database; a database failure turns the result into DbException, so the handler
     * reports an error.
     */
    void SetTop(House house) {
        //进行置顶操作，并刷新列表
        //先提交中心库，返回成功后操作本地库，并刷新展示
        showProcessDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AppApi.AppApiResponse result = HouseApi.SetTop(house);
                if ("SUCCESS".equals(result.resultCode)) {
                    house.setOrderNum(AppUtils.getIdByJson(result.content, "SortNo"));
                    if (!HouseDao.SetTop(house)) {
                        result.resultCode = "DbException";
                    }
                }
                Message msg = handler.obtainMessage(5);
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Deletes on the server, then locally; on success, handler case 3 broadcasts HouseDelete,
     * which this fragment's own receiver answers by reloading the list.
     */
    void deleteHouse(House house) {
        //删除房源，并回掉刷新列表
        showProcessDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AppApi.AppApiResponse result = HouseApi.deleteHouse(house);
                if ("SUCCESS".equals(result.resultCode)) {
                    if (!HouseDao.delete(house)) {
                        result.resultCode = "DbException";
                    }
                }
                Message msg = handler.obtainMessage(3);
                msg.obj = result;
                handler.sendMessage(msg);

            }
        }).start();
    }

    /**
     * Ensures the ViewSwitcher flips only on the first successful list load.
     */
    boolean showNext = true;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            // Every code posted to this handler carries an AppApiResponse.
            AppApi.AppApiResponse apiResult = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(apiResult.resultCode)) {
                switch (msg.what) {
                    case 3: {
                        //房源删除成功
                        sendBroadcast(Constants.HouseDelete);
                        Tools.Toast_S("房产删除成功");
                        break;
                    }
                    case 4: {
                        //获取房源列表成功
                        if (showNext) {
                            vs_switcher.showNext();
                            showNext = false;
                        }
                        houselist.clear();
                        // A null or empty result leaves houselist empty and shows the empty panel.
                        if (tempList != null && tempList.size() > 0) {
                            houselist.addAll(tempList);
                            ll_empty.setVisibility(View.GONE);
                        } else {
                            ll_empty.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                        ViewAuthority();
                        break;
                    }
                    case 5: {
                        //置顶成功
                        loadHouseList();
                        break;
                    }
                    case 6: {
                        //排序成功
                        pullView.setVisibility(View.VISIBLE);
                        sort_listView.setVisibility(View.GONE);
                        btn_head_right.setText(R.string.head_title_sort);
                        houselist.clear();
                        houselist.addAll(sort_houselist);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            } else {
                // A failed sort leaves sort mode, but houselist keeps its previous order and the
                // dragged order is discarded.
                if (msg.what == 6) {
                    pullView.setVisibility(View.VISIBLE);
                    sort_listView.setVisibility(View.GONE);
                    btn_head_right.setText(R.string.head_title_sort);
                }
                handleError(apiResult);
            }
            //停止下拉刷新
            if (msg.what == 4 && pullView.getDown_refreshing()) {
                pullView.setRefreshingResult(true, 0);
            }
            // The progress dialog is closed for every message, success or failure.
            closeProcessDialog();
        }
    };

    /**
     * Sends sort_houselist in its dragged order; HouseDao is updated only if the server accepts
     * it.
     */
    void sortHouse() {
        //进行排序操作，并刷新列表
        showProcessDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AppApi.AppApiResponse result = HouseApi.sort(sort_houselist);
                if ("SUCCESS".equals(result.resultCode)) {
                    if (!HouseDao.sort(sort_houselist)) {
                        result.resultCode = "DbException";
                    }
                }
                Message msg = handler.obtainMessage(6);
                msg.obj = result;
                handler.sendMessage(msg);

            }
        }).start();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDestroy.
        registeResetListReceiver();
    }

    ResetHouseListReceiver restListReceiver = null;

    /**
     * Refreshes goldInfo in the background without touching the UI; on failure the previous value
     * is kept.
     */
    private void loadGoldInfo() {
        new Thread(() -> {
            AppApi.AppApiResponse result = GoldApi.getGoldInfo();
            if (result.resultCode.equals("SUCCESS"))
                goldInfo = GetGoldInfo.objectFromData(result.content.toString()).getGoldInfo();
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (restListReceiver != null) {
            super.unregisterReceiver(restListReceiver);
        }
    }

    private class ResetHouseListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // SYN_REFRESH only shows the refresh state, PayComplete refreshes gold info, and every
            // other registered action reloads the list.
            if (Constants.SYN_REFRESH.equals(action)) {
                pullView.setRefreshing(true);
            } else if ("brivario.project.rentalhouse.app.common.Constants.PayComplete".equals(action)) {
                loadGoldInfo();
            } else
                loadHouseList();
        }
    }

    private void registeResetListReceiver() {
        restListReceiver = new ResetHouseListReceiver();
        // Besides SYN_REFRESH and PayComplete, the actions here (sync, house, room and customer
        // changes) all lead to loadHouseList.
        super.registerReceiver(restListReceiver,
                Constants.SYNCHRODATA,
                Constants.SYN_REFRESH,
                Constants.HouseDelete,
                Constants.HouseAdd,
                Constants.HouseUpdate,
                Constants.RoomAdd,
                Constants.RoomUpdate,
                Constants.RoomDelete,
                Constants.CustomerAdd,
                Constants.CustomerDelete,
                Constants.CustomerChangeHouse,
                "brivario.project.rentalhouse.app.common.Constants.PayComplete");
    }
}
