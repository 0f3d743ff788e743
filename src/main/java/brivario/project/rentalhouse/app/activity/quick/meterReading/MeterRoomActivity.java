/*
 * Lets the user pick which rooms of one house a meter is tied to, or bind the whole house, and
 * hands the edited MeterHouseRoom back to the caller. The object arrives as the "houseRoom" extra,
 * and its room list feeds the adapter. Its bind flag (0 for per-room, 1 for the whole house) gates
 * room clicks, select-all and the enabled state of the checkbox and rows. On confirm the room list
 * is replaced and the same object is returned with RESULT_OK.
 */
package brivario.project.rentalhouse.app.activity.quick.meterReading;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.adapter.MeterRoomAdapter;
import brivario.project.rentalhouse.app.entity.MeterHouseRoom;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.widgets.textView.ShapeTextView;

@ContentView(R.layout.activity_meter_room)
public class MeterRoomActivity extends BaseFragmentActivity {
    private Context context = this;
    /**
     * Edited in place: the whole-house toggle flips its bind flag and selectComplete overwrites
     * its rooms before it is returned.
     */
    private MeterHouseRoom houseRoom;
    @ViewInject(R.id.tv_house_name)
    TextView tv_house_name;
    @ViewInject(R.id.ck_all)
    AppCompatCheckBox ck_all;
    @ViewInject(R.id.tv_whole)
    ShapeTextView tv_whole;
    @ViewInject(R.id.rv_rooms)
    RecyclerView rv_rooms;
    MeterRoomAdapter adapter;
    /**
     * Taken from houseRoom.getRooms() in initView and handed to the adapter, so item clicks and
     * the adapter act on this one list.
     */
    List<MeterHouseRoom.Room> rooms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        houseRoom = (MeterHouseRoom) getIntent().getSerializableExtra("houseRoom");
        // initView must run before initAdapter because it fills rooms, and initAdapter must run
        // before setWholeStatus because setAdapterWhole uses the adapter. setCheckAllStatus runs
        // last so that, for a per-room binding, the adapter's answer replaces the enabled state
        // that setAdapterWhole gave ck_all.
        initHead();
        initView();
        initAdapter();
        setWholeStatus();
        setCheckAllStatus();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("关联房产");
        btn_head_right.setText("完成");
    }

    private void initView() {
        rooms = houseRoom.getRooms();
        tv_house_name.setText(houseRoom.getHouseName());
        rv_rooms.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        rv_rooms.addItemDecoration(new RecycleViewDivider(context, false));
    }

    /**
     * Returns true unless at least one room reports isBindOther, so an empty list yields true.
     */
    private boolean isShowWhole() {
        boolean bol = true;
        for (MeterHouseRoom.Room room : rooms) {
            if (room.isBindOther()) {
                bol = false;
                break;
            }
        }
        return bol;
    }

    private void initAdapter() {
        adapter = new MeterRoomAdapter(rooms);
        rv_rooms.setAdapter(adapter);
        // Clicks do nothing while the whole house is bound. Otherwise the tapped room's checked
        // flag flips and ck_all is re-synced with the adapter before the row redraws.
        adapter.setOnItemClickListener((quickAdapter, view, position) -> {
            if (houseRoom.getBind() == 1)
                return;
            MeterHouseRoom.Room room = rooms.get(position);
            room.setChecked(!room.isChecked());
            ck_all.setChecked(adapter.checkSelectAll());
            adapter.notifyItemChanged(position);
        });
        initEmpty();
    }

    private void initEmpty() {
        EmptyStatusView emptyStatusView = new EmptyStatusView(context);
        emptyStatusView.setTvEmptyTop("暂无可以绑定房号");
        emptyStatusView.setIvEmpty(R.drawable.empty_room);
        adapter.setEmptyView(emptyStatusView);
    }

    /**
     * Picks one of two labels and fill colours from bind and marks the view selected when bind is
     * 1. It then pushes the matching enabled state to ck_all and the adapter.
     */
    private void setWholeStatus() {
        if (houseRoom.getBind() == 0) {
            tv_whole.setText("选择整栋");
            tv_whole.setSolidColor(R.color.white_color);
        } else {
            tv_whole.setText("取消整栋");
            tv_whole.setSolidColor(R.color.main_color);
        }
        tv_whole.setSelected(houseRoom.getBind() == 1);
        setAdapterWhole();
    }

    private void setAdapterWhole() {
        ck_all.setEnabled(houseRoom.getBind() == 0);
        adapter.setAllRoomEnable(houseRoom.getBind() == 0);
    }

    /**
     * Skipped for a whole-house binding or an empty room list. Otherwise ck_all follows the
     * adapter's view of whether rooms are enabled and all selected.
     */
    private void setCheckAllStatus() {
        if(houseRoom.getBind() == 1 || houseRoom.getRooms().size() == 0)
            return;
        ck_all.setEnabled(adapter.isAllEnable());
        ck_all.setChecked(adapter.checkSelectAll());
    }

    @Event({R.id.ll_head_left, R.id.btn_head_right, R.id.tv_whole, R.id.ll_check_all})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:
                selectComplete();
                break;
            case R.id.tv_whole:
                // Flips bind between 0 and 1, then refreshes the label, colour and enabled state
                // to match.
                houseRoom.setBind(houseRoom.getBind() == 0 ? 1 : 0);
                setWholeStatus();
                setAdapterWhole();
                break;
            case R.id.ll_check_all:
                selectAll();
                break;
        }
    }

    /**
     * Same guard as setCheckAllStatus. The checkbox is toggled first and its new state is then
     * passed to adapter.setAllRoomSelect.
     */
    private void selectAll() {
        if(houseRoom.getBind() == 1 || houseRoom.getRooms().size() == 0)
            return;
        ck_all.setChecked(!ck_all.isChecked());
        adapter.setAllRoomSelect(ck_all.isChecked());
    }


    /**
     * A per-room binding needs at least one selected room, else a toast is shown and the screen
     * stays open. If getSelectRooms returns two rooms, houseRoom ends up holding just those two. A
     * whole-house binding sends back an empty room list instead.
     */
    private void selectComplete() {
        List<MeterHouseRoom.Room> selectRooms = adapter.getSelectRooms();
        if(houseRoom.getBind() == 0) {
            if (selectRooms.size() == 0) {
                Tools.Toast_S("请选择关联房间");
                return;
            }
            houseRoom.setRooms(selectRooms);
        }else
            houseRoom.setRooms(new ArrayList<>());

        // 设置回传值回去
        Intent intent = new Intent();
        // The same houseRoom object, now carrying the new bind flag and rooms, is returned under
        // the key it arrived with.
        Bundle bundle = new Bundle();
        bundle.putSerializable("houseRoom", houseRoom);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }
}
