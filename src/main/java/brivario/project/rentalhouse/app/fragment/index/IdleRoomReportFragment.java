/*
 * Shows overall idle-room totals and a per-room idle table for one house chosen from those totals.
 * loadRoomIdleTotal fetches the totals on a worker thread and sends message 1 only on success. The
 * handler then fills the summary, builds the house filter, selects the first house and calls
 * loadReport. loadReport fetches that house's rooms off the main thread, replaces roomIdles via
 * handler.post and sends message 4 to refresh the table. Picking a house in the filter replaces
 * the shared house field and repeats loadReport.
 */
package brivario.project.rentalhouse.app.fragment.index;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.quick.idleRoom.IdleReportDetailActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ReportApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.RoomIdle;
import brivario.project.rentalhouse.app.entity.RoomIdleTotal;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.utils.AnimatorUtils;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;
import brivario.project.rentalhouse.app.widgets.popupWindow.IdleRoomFilterView;

import razerdp.basepopup.BasePopupWindow;

@ContentView(R.layout.fragment_idle_room_report)
public class IdleRoomReportFragment extends BaseFragment {
    Context context;
    @ViewInject(R.id.idle_rooms)
    private RecyclerView idle_rooms;

    private List<RoomIdle> roomIdles = new ArrayList<>();
    private BaseQuickAdapter adapter;
    /**
     * Parsed totals response. It holds the house list that drives the filter and the default
     * selection, and it stays null until message 1 is handled.
     */
    private RoomIdleTotal roomIdleTotal;

    @ViewInject(R.id.tv_idle_count)
    private TextView tv_idle_count;
    @ViewInject(R.id.tv_percent)
    private TextView tv_percent;

    @ViewInject(R.id.tv_idle_count_house)
    private TextView tv_idle_count_house;
    @ViewInject(R.id.tv_percent_house)
    private TextView tv_percent_house;
    @ViewInject(R.id.tv_bg_filter)
    private TextView tv_bg_filter;
    @ViewInject(R.id.iv_arrow)
    private ImageView iv_arrow;
    @ViewInject(R.id.tv_house)
    public TextView tv_house;

    /**
     * Currently selected house. loadReport and the house header read it, and it is set from the
     * totals or the filter.
     */
    private RoomIdleTotal.House house;

    private IdleRoomFilterView view_filter;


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
        initView();
        loadRoomIdleTotal();
    }

    private void initView() {
        roomIdles = new ArrayList<>();

        adapter = new BaseQuickAdapter<RoomIdle, BaseViewHolder>(R.layout.item_idle_room_percent, roomIdles) {


            @Override
            protected void convert(BaseViewHolder holder, RoomIdle roomIdle) {
                holder.setText(R.id.tv_room_name, roomIdle.getRoom_name());
                holder.setText(R.id.tv_idle_day, roomIdle.getIdle_days() + "");
                holder.setText(R.id.tv_idle_total_day, roomIdle.getTotal_idle_days() + "");
                holder.setText(R.id.tv_idle_record_day, roomIdle.getCt_days() + "");
                // Unlike the month report, this row fills the percent column with the room's idle
                // rate.
                holder.setText(R.id.tv_idle_percent, roomIdle.getIdle_rt());
            }
        };
        idle_rooms.setLayoutManager(new LinearLayoutManager(context));
        idle_rooms.addItemDecoration(new RecycleViewDivider(context));
        adapter.setOnItemClickListener((adapter, view, position) -> {
            Bundle bundle = new Bundle();
            bundle.putParcelable("idleRoom", roomIdles.get(position));
            startActivity(IdleReportDetailActivity.class, bundle);
        });
        idle_rooms.setAdapter(adapter);
        // BaseQuickAdapter shows this view while roomIdles is empty, including before the first
        // report arrives.
        adapter.setEmptyView(getEmptyView());
    }

    private EmptyStatusView getEmptyView() {
        EmptyStatusView emptyStatusView = new EmptyStatusView(context);
        emptyStatusView.setTvEmptyTop("暂无数据");
        emptyStatusView.setIvEmpty(R.drawable.empty_room_idle);
        return emptyStatusView;
    }

    private void loadReport() {
        showProcessDialog(null);
        new Thread(() -> {

            // house must already be set; setTotalView and the filter callback are the only places
            // that assign it before calling here.
            AppApi.AppApiResponse result = ReportApi.getRoomIdleByHouse(house.getHouse_id());

            if ("SUCCESS".equals(result.resultCode)) {
                String jsonStr = AppUtils.getStrByJson(result.content, "rooms");
                Gson gson = new Gson();
                List<RoomIdle> list = gson.fromJson(jsonStr, new TypeToken<List<RoomIdle>>() {
                }.getType());
                // The list is replaced on the main thread, and this runnable is queued ahead of
                // message 4, so the notify in the handler sees the new data.
                handler.post(() -> {
                    roomIdles.clear();
                    roomIdles.addAll(list);
                });
            }
            // Message 4 is sent whether or not the request succeeded, so the dialog is always
            // closed and failures reach handleError.
            Message msg = handler.obtainMessage(4);
            msg.obj = result;
            handler.sendMessage(msg);
        }).start();

        // Runs on the main thread right after the worker starts, so the header shows the selected
        // house's counts from the cached totals without waiting for the room list.
        setRoomIdleHouse();
    }

    private void loadRoomIdleTotal() {
        new Thread(() -> {
            AppApi.AppApiResponse result = ReportApi.getRoomIdleTotal();

            // On failure no message is sent, so the summary stays empty and no error is shown for
            // this request.
            if ("SUCCESS".equals(result.resultCode)) {
                roomIdleTotal = RoomIdleTotal.objectFromData(AppUtils.getStrByJson(result.content, "totalIdle"));
                Message msg = handler.obtainMessage(1);
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }).start();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Called for message 1 too, although loadRoomIdleTotal shows no dialog.
            closeProcessDialog();
            AppApi.AppApiResponse result = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(result.resultCode)) {
                switch (msg.what) {
                    case 1:
                        setTotalView();
                        break;

                    case 4:
                        adapter.notifyDataSetChanged();
                        break;
                }
            } else {
                handleError(result);
            }
        }
    };

    private void setTotalView() {
        if (roomIdleTotal == null) return;
        // The summary reads idle count over total count: 3 idle rooms out of 10 gives "3/10".
        tv_idle_count.setText(roomIdleTotal.getRoom_idle_cnt() + "/" + roomIdleTotal.getRoom_cnt());
        tv_percent.setText(roomIdleTotal.getRoom_idle_rt());
        // With no houses, the filter is not built and no room report is requested; the click
        // handler checks the same condition before opening the filter.
        if (roomIdleTotal.getHouses().size() == 0) return;
        setFilterData();
        // The first house in the totals becomes the default selection for the header and the room
        // report.
        house = roomIdleTotal.getHouses().get(0);
        if (house == null) return;
        setRoomIdleHouse();
        loadReport();
    }

    private void setFilterData() {
        // The filter trigger is made visible only once there is house data to choose from.
        tv_bg_filter.setVisibility(View.VISIBLE);
        List<RoomIdleTotal.House> houses = roomIdleTotal.getHouses();
        view_filter = new IdleRoomFilterView(context, houses);
    }


    private void setRoomIdleHouse() {

        setHouseName();
        // Same format as the summary with the 间 unit appended: 2 idle of 5 rooms gives "2/5间".
        tv_idle_count_house.setText(house.getRoom_idle_cnt() + "/" + house.getRoom_cnt() + "间");
        tv_percent_house.setText(house.getRoom_idle_rt());
    }

    private void setHouseName() {
        tv_house.setText(house.getHouse_name());
    }

    @Event(value = {R.id.tv_bg_filter})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_bg_filter:
                if (roomIdleTotal.getHouses().size() == 0) return;
                showFilterView();
                break;
        }
    }

    private void showFilterView() {
        showByView(true);
        view_filter.setOnDismissListener(new BasePopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showByView(false);
            }
        });
        view_filter.addItemClickListener(house -> {
            // The outer field is named explicitly because the lambda parameter has the same name.
            IdleRoomReportFragment.this.house = house;
            setHouseName();
            loadReport();
            if (view_filter != null)
                view_filter.dismiss();
        });
    }

    private void showByView(boolean isShow) {
        // The arrow points up while the popup is open; the popup is anchored to the filter
        // trigger.
        AnimatorUtils.rotateArrow(iv_arrow, isShow ? AnimatorUtils.AnimationUp : AnimatorUtils.AnimationDown);
        if (isShow)
            view_filter.showPopupWindow(tv_bg_filter);
    }
}
