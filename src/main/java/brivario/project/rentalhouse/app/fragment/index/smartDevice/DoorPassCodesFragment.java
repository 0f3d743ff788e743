/*
 * Shows one room's lock data as a refreshable list in one of two modes chosen by the isPassword
 * argument: the lock's passwords, fetched whole, or its open/close log, fetched page by page.
 * loadData runs the SmartDeviceApi call on a worker thread and posts the response to handler. The
 * handler parses the "list" field on the main thread and passes it to loadComplete, which replaces
 * or extends the rows. pageIndex and isLoadMore are shared across these steps and decide whether a
 * response replaces or appends. Tapping a row records its position and opens a detail screen, and
 * broadcasts sent after a password is added, changed or deleted patch the list at that recorded
 * position.
 */
package brivario.project.rentalhouse.app.fragment.index.smartDevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.quick.smartDevice.CustomLockLogDetailActivity;
import brivario.project.rentalhouse.app.activity.quick.smartDevice.CustomLockPwdActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.SmartDeviceApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.SmartDoor;
import brivario.project.rentalhouse.app.entity.SmartLockInfo;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;
import brivario.project.rentalhouse.app.common.Constants;

/**
 * 门锁密码、开关锁纪录复用界面
 */
@ContentView(R.layout.fragment_smart_device_door)
public class DoorPassCodesFragment extends BaseFragment {
    @ViewInject(R.id.swipe_refresh)
    SwipeRefreshLayout swipe_refresh;
    @ViewInject(R.id.rv_list)
    private RecyclerView rv_list;
    /**
     * Created in initView; doors is kept in step with its rows because item clicks and broadcasts
     * look up rows in doors by adapter position.
     */
    private BaseQuickAdapter mAdapter;
    private List<SmartDoor> doors;
    private SmartDoor smartDoor;
    /**
     * Next log page to request. loadData resets it to 1 for any request that is not a load-more,
     * and loadComplete advances it after every successful response.
     */
    private int pageIndex = 1;
    /**
     * Position of the last tapped row; the delete and update broadcasts act on this row, so it has
     * to still point at the same item when they arrive.
     */
    private int curPos;
    /**
     * Set to true when the adapter asks for more rows, and set back to false only by a pull
     * refresh. It tells loadData, loadComplete and the error branch which kind of request is in
     * flight.
     */
    private boolean isLoadMore;
    int brandType;
    String roomId;
    Context context;
    boolean isPassword;
    SmartLockInfo lockInfo;
    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that creates the fragment; 4 is the only message code loadData sends.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The refresh spinner and progress dialog are both stopped before the result is
            // checked, so they end on success and failure alike.
            swipe_refresh.setRefreshing(false);
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                if (msg.what == 4) {
                    // The rows sit under "list" in the response content; the TypeToken lets Gson
                    // build a List of SmartDoor rather than generic maps.
                    List<SmartDoor> newItems = new Gson().fromJson(AppUtils.getStrByJson(response.content, "list"), new TypeToken<List<SmartDoor>>() {
                    }.getType());
                    loadComplete(newItems);
                }
            } else {
                // Only a failed load-more marks the adapter's loading footer as failed; a failed
                // refresh just goes to handleError.
                if (isLoadMore) {
                    mAdapter.loadMoreFail();
                }
                handleError(response);
            }
        }
    };

    /**
     * The three arguments are stored under the same keys that onActivityCreated reads back.
     */
    public static DoorPassCodesFragment newInstance(int brandType, String roomId, boolean isPassword) {
        DoorPassCodesFragment fragment = new DoorPassCodesFragment();
        Bundle args = new Bundle();
        args.putInt("brandType", brandType);
        args.putString("roomId", roomId);
        args.putBoolean("isPassword", isPassword);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are read before initView and loadData because the row binding and both API
        // calls depend on isPassword, brandType and roomId.
        brandType = getArguments().getInt("brandType");
        roomId = getArguments().getString("roomId");
        isPassword = getArguments().getBoolean("isPassword");
        initView();
        loadData();
        registerReceiver();
    }

    /**
     * 注入门锁信息
     *
     * @param lockInfo
     */
    public void setLockInfo(SmartLockInfo lockInfo) {
        // Kept only so it can be bundled with a tapped row for the detail screen; it stays null
        // until this is called.
        this.lockInfo = lockInfo;
    }

    private void initView() {
        doors = new ArrayList<>();
        mAdapter = new BaseQuickAdapter<SmartDoor, BaseViewHolder>(R.layout.item_smart_door, doors) {
            @Override
            protected void convert(BaseViewHolder helper, SmartDoor item) {
                // Password rows show the password name, a validity text and the state; log rows
                // show the user name, the time and the source description.
                helper.setText(R.id.tv_name, isPassword ? item.getName() : item.getUserName());
                // A password of type "永久密码" shows that label instead of a range, any other
                // password shows begin~end, and a log row shows its time.
                String dateStr = isPassword ? item.getType().equals("永久密码") ? "永久密码" : item.getBegin() + "~" + item.getEnd() : item.getTime();
                helper.setText(R.id.tv_date, dateStr);
                String state = isPassword ? item.getState() : item.getSourceDesc();
                helper.setText(R.id.tv_status, state);
                // Colors are changed only for password rows that have a state: "已过期" dims both
                // name and status to the subtitle color, and any other state uses the normal item
                // color.
                if (isPassword && !TextUtils.isEmpty(item.getState())) {
                    int name_color = "已过期".equals(item.getState()) ? R.color.text_item_subtitle_color : R.color.text_item_color;
                    helper.setTextColor(R.id.tv_name, CommonUtils.getColor(name_color));
                    int status_color = "已过期".equals(item.getState()) ? R.color.text_item_subtitle_color : R.color.text_item_color;
                    helper.setTextColor(R.id.tv_status, CommonUtils.getColor(status_color));
                }
            }
        };
        rv_list.setLayoutManager(new LinearLayoutManager(context));
        rv_list.addItemDecoration(new RecycleViewDivider(context, false));
        rv_list.setAdapter(mAdapter);

        // Setting isLoadMore before loadData keeps the advanced pageIndex, so the next page is
        // fetched and appended instead of replacing the list.
        mAdapter.setOnLoadMoreListener(() -> {
            isLoadMore = true;
            loadData();
        }, rv_list);

        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Position and row are remembered for the later delete and update broadcasts. roomId
            // and brandType are written onto the row because the detail screen receives only this
            // bundle.
            curPos = position;
            smartDoor = doors.get(position);
            smartDoor.setRoomId(roomId);
            smartDoor.setBrandType(brandType);
            Bundle bundle = new Bundle();
            bundle.putSerializable("smartDoor", smartDoor);
            bundle.putSerializable("lockInfo", lockInfo);
            // Password mode opens the password screen and log mode opens the log detail screen,
            // each with the same bundle.
            startActivity(isPassword ? CustomLockPwdActivity.class : CustomLockLogDetailActivity.class, bundle);
        });

        initEmpty();

        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        swipe_refresh.setOnRefreshListener(() -> {
            // A pull refresh resets to page 1 and drops the current rows once the first page arrives.
            isLoadMore = false;
            loadData();
        });
    }

    private void initEmpty() {
        EmptyStatusView emptyStatusView = new EmptyStatusView(getContext());
        emptyStatusView.setIvEmpty(R.drawable.empty_passcode);
        mAdapter.setEmptyView(emptyStatusView);
    }

    public void loadData() {
        // doors is created in initView, so a call made before the view is set up does nothing.
        if (doors == null) return;
        // Only a load-more keeps the current pageIndex; every other call starts again at page 1.
        if (!isLoadMore) {
            pageIndex = 1;
        }
        showProcessDialog(null);
        // The API call runs off the main thread, and its response comes back through handler,
        // which touches the views.
        new Thread(() -> {
            // The password call takes no page number, so password mode always fetches the whole
            // list.
            AppApi.AppApiResponse response = isPassword ? SmartDeviceApi.getLockPwds(brandType, roomId) :
                    SmartDeviceApi.getLockLogs(brandType, roomId, pageIndex);
            Message msg = handler.obtainMessage(4);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();
    }

    private void loadComplete(List<SmartDoor> newItems) {
        // Incremented in both modes, although password mode never sends it. For example, a first
        // log page moves it to 2, so the next load-more asks for page 2.
        pageIndex++;
        int size = newItems == null ? 0 : newItems.size();
        // On a refresh the new rows replace the adapter data, and doors is emptied so it can be
        // refilled below. On a load-more, only non-empty results are appended. A null list counts
        // as size 0.
        if (!isLoadMore) {
            mAdapter.setNewData(newItems);
            doors.clear();
        } else if (size > 0) {
            mAdapter.addData(newItems);
        }
        if (newItems != null) {
            doors.addAll(newItems);
        }
        // A page shorter than 20 rows is taken as the last, and the unpaged password list always
        // is. On a refresh the argument is true, so the end footer is hidden when the first page
        // is already the last.
        if (size < 20 || isPassword) {
            mAdapter.loadMoreEnd(!isLoadMore);
        } else {
            mAdapter.loadMoreComplete();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the broadcasts when the fragment is destroyed; receiver is still null if
        // onActivityCreated never ran.
        if (receiver != null)
            super.unregisterReceiver(receiver);
    }

    /**
     * 新增/修改密码后返回刷新列表
     *
     * @param door
     */
    private void addOrUpdPwdSuccess(String action, SmartDoor door) {
        // Log mode ignores these broadcasts. Add puts the new password at the top of both lists.
        // Update copies name, type, begin and end onto the tapped row object and redraws position
        // curPos, so that row keeps its roomId and brandType.
        if (!isPassword) return;
        switch (action) {
            case Constants.RoomDoorPwdAdd:
                mAdapter.addData(0, door);
                doors.add(0, door);
                break;
            case Constants.RoomDoorPwdUpd:
                smartDoor.setName(door.getName());
                smartDoor.setType(door.getType());
                smartDoor.setBegin(door.getBegin());
                smartDoor.setEnd(door.getEnd());
                mAdapter.refreshNotifyItemChanged(curPos);
                break;
        }
    }

    Receiver receiver = null;

    private void registerReceiver() {
        // Listens for the literal delete action plus the add and update actions taken from
        // Constants.
        receiver = new Receiver();
        super.registerReceiver(receiver, "brivario.project.rentalhouse.app.common.Constants.RoomDoorPwdDel",
                Constants.RoomDoorPwdAdd,
                Constants.RoomDoorPwdUpd);
    }

    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                // Delete removes the row at curPos from both doors and the adapter; log mode
                // ignores it.
                case "brivario.project.rentalhouse.app.common.Constants.RoomDoorPwdDel": // 密码删除成功返回
                    if (!isPassword) return;
                    doors.remove(curPos);
                    mAdapter.remove(curPos);
                    break;
                case Constants.RoomDoorPwdAdd: // 密码添加成功返回
                case Constants.RoomDoorPwdUpd: // 密码修改成功返回
                    // Add and update carry the saved row as a Serializable under "smartDoor".
                    SmartDoor door = (SmartDoor) intent.getSerializableExtra("smartDoor");
                    addOrUpdPwdSuccess(action, door);
                    break;
            }
        }
    }
}
