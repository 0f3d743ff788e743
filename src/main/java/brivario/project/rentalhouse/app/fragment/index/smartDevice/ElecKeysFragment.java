/*
 * Lists the electronic keys for one room's door, fetching the whole list from SmartDeviceApi on a
 * worker thread and handing it to handler. The handler parses the "list" field on the main thread,
 * and loadComplete replaces the rows with the result. keys mirrors the adapter rows, so a tap can
 * find its key, remember the position and open ElecKeyAddActivity with it. A receiver registered
 * after the first load listens for key delete, add and update broadcasts. Delete removes the
 * remembered row, while add and update reload the whole list.
 */
package brivario.project.rentalhouse.app.fragment.index.smartDevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import brivario.project.rentalhouse.app.activity.quick.smartDevice.ElecKeyAddActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.SmartDeviceApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.ElecKey;
import brivario.project.rentalhouse.app.entity.SmartLockInfo;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;
import brivario.project.rentalhouse.app.common.Constants;

/**
 * 房间门电子钥匙列表界面
 */
@ContentView(R.layout.fragment_smart_device_door)
public class ElecKeysFragment extends BaseFragment {
    @ViewInject(R.id.swipe_refresh)
    SwipeRefreshLayout swipe_refresh;
    @ViewInject(R.id.rv_list)
    private RecyclerView rv_list;
    private BaseQuickAdapter mAdapter;
    private List<ElecKey> keys;
    private ElecKey elecKey;
    /**
     * Position of the last tapped key; the delete broadcast removes the row at this position.
     */
    private int curPos;
    int brandType;
    String roomId;
    Context context;
    SmartLockInfo lockInfo;
    /**
     * Message code 4 carries the response, and the spinner and dialog stop before success is
     * checked; with no paging, any failure goes straight to handleError.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            swipe_refresh.setRefreshing(false);
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                if (msg.what == 4) {
                    // Rows come from the "list" field; the TypeToken lets Gson build ElecKey
                    // objects.
                    List<ElecKey> newItems = new Gson().fromJson(AppUtils.getStrByJson(response.content, "list"), new TypeToken<List<ElecKey>>() {
                    }.getType());
                    loadComplete(newItems);
                }
            } else {
                handleError(response);
            }
        }
    };

    /**
     * Stores the two arguments under the keys that onActivityCreated reads back.
     */
    public static ElecKeysFragment newInstance(int brandType, String roomId) {
        ElecKeysFragment fragment = new ElecKeysFragment();
        Bundle args = new Bundle();
        args.putInt("brandType", brandType);
        args.putString("roomId", roomId);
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
        // Arguments are read before the first load because getElecKeys needs brandType and roomId.
        brandType = getArguments().getInt("brandType");
        roomId = getArguments().getString("roomId");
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
        this.lockInfo = lockInfo;
    }

    private void initView() {
        keys = new ArrayList<>();
        mAdapter = new BaseQuickAdapter<ElecKey, BaseViewHolder>(R.layout.item_smart_door, keys) {
            @Override
            protected void convert(BaseViewHolder helper, ElecKey item) {
                String name = item.getKeyName();
                // A key whose keyRight is 1 gets "(管理员)" appended to its name. When isTime is
                // false the date column shows "永久有效" instead of a begin~end range.
                helper.setText(R.id.tv_name, item.getKeyRight() == 1 ? name + "(管理员)" : name);
                String dateStr = !item.isTime() ? "永久有效" : item.getBegin() + "~" + item.getEnd();
                helper.setText(R.id.tv_date, dateStr);
                String state = item.getState();
                helper.setText(R.id.tv_status, state);
                // Only the state "已生效" uses the normal name color and state_color5; every other
                // state dims the name and uses text_state_color1.
                int name_color = item.getState().equals("已生效") ? R.color.text_item_color : R.color.text_item_subtitle_color;
                helper.setTextColor(R.id.tv_name, CommonUtils.getColor(name_color));
                int status_color = item.getState().equals("已生效") ? R.color.state_color5 : R.color.text_state_color1;
                helper.setTextColor(R.id.tv_status, CommonUtils.getColor(status_color));
            }
        };
        rv_list.setLayoutManager(new LinearLayoutManager(context));
        rv_list.addItemDecoration(new RecycleViewDivider(context, false));
        rv_list.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Row and position are kept for the delete broadcast. roomId and brandType are set on
            // the key because ElecKeyAddActivity gets only this bundle.
            curPos = position;
            elecKey = keys.get(position);
            elecKey.setRoomId(roomId);
            elecKey.setBrandType(brandType);
            Bundle bundle = new Bundle();
            bundle.putSerializable("elecKey", elecKey);
            startActivity(ElecKeyAddActivity.class, bundle);
        });

        initEmpty();

        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // A pull refresh simply reloads the full list, since there is no page state to reset.
        swipe_refresh.setOnRefreshListener(() -> loadData());
    }

    private void initEmpty() {
        EmptyStatusView emptyStatusView = new EmptyStatusView(getContext());
        emptyStatusView.setIvEmpty(R.drawable.empty_passcode);
        mAdapter.setEmptyView(emptyStatusView);
    }

    public void loadData() {
        // keys is created in initView, so a call made before the view exists returns at once.
        if (keys == null) return;
        showProcessDialog(null);
        new Thread(() -> {
            // The request takes no page, so every load returns the whole key list.
            AppApi.AppApiResponse response = SmartDeviceApi.getElecKeys(brandType, roomId);
            Message msg = handler.obtainMessage(4);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();
    }

    private void loadComplete(List<ElecKey> newItems) {
        // Each response replaces all rows. keys is cleared and refilled so that position lookups
        // match the adapter.
        keys.clear();
        mAdapter.setNewData(newItems);
        keys.addAll(newItems);
        mAdapter.loadMoreComplete();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            super.unregisterReceiver(receiver);
    }

    /**
     * 新增/修改钥匙后返回刷新列表
     *
     * @param key
     */
    private void addOrUpdPwdSuccess(String action, ElecKey key) {
        // Add inserts the key at the top of both lists; update replaces the entry at curPos in
        // keys and redraws that adapter row.
        switch (action) {
            case Constants.RoomDoorKeyAdd:
                mAdapter.addData(0, key);
                keys.add(0, key);
                break;
            case Constants.RoomDoorKeyUpd:
                keys.set(curPos, key);
                mAdapter.refreshNotifyItemChanged(curPos);
                break;
        }
    }

    Receiver receiver = null;

    private void registerReceiver() {
        // Any earlier receiver is unregistered first, so calling this again replaces the receiver
        // rather than stacking a second one.
        if (receiver != null)
            super.unregisterReceiver(receiver);
        receiver = new Receiver();
        super.registerReceiver(receiver, Constants.RoomDoorKeyDel,
                Constants.RoomDoorKeyAdd,
                Constants.RoomDoorKeyUpd);
    }

    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                // Removes the tapped row at curPos from keys and from the adapter.
                case Constants.RoomDoorKeyDel: // 钥匙移除成功返回
                    keys.remove(curPos);
                    mAdapter.remove(curPos);
                    break;
                // Add and update do not patch rows here; they trigger a full reload, which shows
                // the progress dialog again.
                case Constants.RoomDoorKeyAdd:
                case Constants.RoomDoorKeyUpd:
                    loadData();
                    break;
            }
        }
    }
}
