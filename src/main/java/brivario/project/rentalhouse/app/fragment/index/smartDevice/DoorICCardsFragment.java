/*
 * Lists the IC cards of the smart lock in one room, fetched from the server. newInstance packs
 * brandType and roomId into the arguments, and onActivityCreated reads them before it builds the
 * list, loads it and registers the broadcast receiver. loadData calls SmartDeviceApi on a worker
 * thread and posts message 4. The handler parses the "list" JSON with Gson and replaces the
 * adapter contents. Tapping a card opens CustomLockCardActivity with that card, its room id filled
 * in, and the lockInfo given through setLockInfo. Add, update and delete broadcasts trigger a
 * fresh load.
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
import brivario.project.rentalhouse.app.activity.quick.smartDevice.CustomLockCardActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.SmartDeviceApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.SmartLockICCard;
import brivario.project.rentalhouse.app.entity.SmartLockInfo;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.fragment_smart_device_door)
public class DoorICCardsFragment extends BaseFragment {
    int brandType;
    Context context;
    @ViewInject(R.id.swipe_refresh)
    SwipeRefreshLayout swipe_refresh;
    @ViewInject(R.id.rv_list)
    private RecyclerView rv_list;
    private BaseQuickAdapter mAdapter;
    private List<SmartLockICCard> cards;
    private SmartLockICCard icCard;
    /**
     * Provided from outside through setLockInfo. It is passed to the card screen as it stands,
     * which is null if it was never set.
     */
    SmartLockInfo lockInfo;
    String roomId;
    /**
     * Position of the card tapped last. addOrUpdPwdSuccess uses it to redraw that row on an
     * update.
     */
    private int curPos;

    /**
     * The arguments survive fragment re-creation and are read back in onActivityCreated.
     */
    public static DoorICCardsFragment newInstance(int brandType, String roomId) {
        DoorICCardsFragment lockFrament = new DoorICCardsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("brandType", brandType);
        bundle.putString("roomId", roomId);
        lockFrament.setArguments(bundle);
        return lockFrament;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read before loadData, which needs roomId for the server request.
        brandType = getArguments().getInt("brandType");
        roomId = getArguments().getString("roomId");
        initView();
        loadData();
        registerReceiver();
    }

    public void setLockInfo(SmartLockInfo lockInfo) {
        this.lockInfo = lockInfo;
    }

    private void initView() {
        cards = new ArrayList<>();
        mAdapter = new BaseQuickAdapter<SmartLockICCard, BaseViewHolder>(R.layout.item_smart_door, cards) {
            @Override
            protected void convert(BaseViewHolder helper, SmartLockICCard item) {
                helper.setText(R.id.tv_name, item.getCardName());
                // Cards that are not time-limited show a permanent label, and the others show
                // "begin~end". A status of 1 shows as in effect, and any other value as expired.
                helper.setText(R.id.tv_date, !item.isTime() ? "永久有效" : item.getBegin() + "~" + item.getEnd());
                helper.setText(R.id.tv_status, item.getStatus() == 1 ? "已生效" : "已失效");
            }
        };
        rv_list.setLayoutManager(new LinearLayoutManager(context));
        rv_list.addItemDecoration(new RecycleViewDivider(context, false));
        rv_list.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            curPos = position;
            icCard = cards.get(position);
            // Stamps the room id onto the card object in the list before it is serialized for the
            // edit screen.
            icCard.setRoomId(roomId);
            Bundle bundle;
            bundle = new Bundle();
            bundle.putSerializable("icCard", icCard);
            bundle.putSerializable("lockInfo", lockInfo);
            startActivity(CustomLockCardActivity.class, bundle);
        });

        initEmpty();

        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        swipe_refresh.setOnRefreshListener(() -> {
            // Here pull-to-refresh reloads from the server directly. The handler clears the
            // spinner.
            loadData();
        });
    }

    private void initEmpty() {
        EmptyStatusView emptyStatusView = new EmptyStatusView(getContext());
        emptyStatusView.setIvEmpty(R.drawable.empty_iccard);
        mAdapter.setEmptyView(emptyStatusView);
    }

    public void loadData() {
        showProcessDialog(null);
        new Thread(() -> {
            // The network call runs off the main thread. Only the handler touches the views.
            AppApi.AppApiResponse response = SmartDeviceApi.getLockICCards(roomId);
            Message message = handler.obtainMessage(4);
            message.obj = response;
            handler.sendMessage(message);
        }).start();
    }

    /**
     * Replaces the contents of the list instance the adapter holds, so the adapter sees the new
     * cards, then redraws every row.
     */
    private void loadComplete(List<SmartLockICCard> lockPwds) {
        cards.clear();
        cards.addAll(lockPwds);
        mAdapter.notifyDataSetChanged();
    }

    //region 处理回调
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The spinner and the dialog are reset for every message, on success and on error
            // alike.
            swipe_refresh.setRefreshing(false);
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    case 4:     //门卡列表请求
                        Gson gson = new Gson();
                        // Pulls the "list" field out of the response content as a JSON string and
                        // parses it into SmartLockICCard objects.
                        List<SmartLockICCard> lockPwds = gson.fromJson(AppUtils.getStrByJson(response.content, "list"), new TypeToken<List<SmartLockICCard>>() {
                        }.getType());
                        loadComplete(lockPwds);
                        break;
                }
            } else {
                handleError(response);
            }
        }
    };
    //endregion

    //region 广播
    Receiver receiver = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            super.unregisterReceiver(receiver);
    }

    /**
     * For an add, inserts the card at position 0. For an update, redraws the row at curPos, which
     * is the card the user opened last.
     */
    private void addOrUpdPwdSuccess(String action, SmartLockICCard icCard) {
        switch (action) {
            case Constants.RoomDoorCardAdd:
                cards.add(0, icCard);
                mAdapter.addData(0, icCard);
                break;
            case Constants.RoomDoorCardUpd:
                mAdapter.refreshNotifyItemChanged(curPos);
                break;
        }
    }

    private void registerReceiver() {
        // Listens for the card delete, add and update actions.
        receiver = new Receiver();
        super.registerReceiver(receiver,
                Constants.RoomDoorCardDel,
                Constants.RoomDoorCardAdd,
                Constants.RoomDoorCardUpd);
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // All three actions reload the full card list from the server instead of changing rows
            // locally.
            switch (action) {
                case Constants.RoomDoorCardAdd:
                    loadData();
                    break;
                case Constants.RoomDoorCardDel:
                case Constants.RoomDoorCardUpd:
                    loadData();
                    break;
            }
        }
    }

    //endregion
}
