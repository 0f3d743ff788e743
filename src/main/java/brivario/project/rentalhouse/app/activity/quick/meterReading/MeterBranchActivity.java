/*
 * Lets the user pick which branch-meter fee names to link to a house-room entry, and returns the
 * picked names to the caller. onCreate reads a MeterHouseRoom and the names picked earlier from
 * the intent, builds the list, then loads fee names on a background thread. The results are posted
 * back to the UI thread, where names picked earlier are pre-checked. Tapping a row toggles its
 * flag. The head-right button returns the checked names under "branchNames" with RESULT_OK, and
 * the head-left view finishes without setting a result.
 */
package brivario.project.rentalhouse.app.activity.quick.meterReading;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.entity.KeyValueInfo;
import brivario.project.rentalhouse.app.entity.MeterHouseRoom;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;

@ContentView(R.layout.activity_meter_branch)
public class MeterBranchActivity extends BaseFragmentActivity {
    private Context context = this;

    @ViewInject(R.id.rv_meters)
    RecyclerView rv_meters;

    /**
     * The adapter is built over this exact list, so loadData must change it in place; replacing
     * the reference would leave the adapter on the old list.
     */
    List<KeyValueInfo> fees;
    BaseQuickAdapter adapter;

    /**
     * Holds the incoming pre-selection until complete() clears it and refills it with the current
     * checks, which become the returned extra.
     */
    ArrayList<String> branchNames = new ArrayList<>();
    private MeterHouseRoom houseRoom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        houseRoom = (MeterHouseRoom) getIntent().getSerializableExtra("houseRoom");
        branchNames = getIntent().getStringArrayListExtra("branchNames");
        initHead();
        initView();
        initAdapter();
        loadData();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("关联分表");
        btn_head_right.setText("完成");
    }

    private void initView() {
        rv_meters.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        rv_meters.addItemDecoration(new RecycleViewDivider(context, false));
    }

    private void initAdapter() {
        fees = new ArrayList<>();
        adapter = new BaseQuickAdapter<KeyValueInfo, BaseViewHolder>(R.layout.item_meter_room, fees) {
            @Override
            protected void convert(BaseViewHolder holder, KeyValueInfo item) {
                holder.setText(R.id.tv_room_name, item.value.toString());
                holder.setChecked(R.id.cb_select, item.isChecked());
                holder.itemView.setOnClickListener(v -> {
                    item.setChecked(!item.isChecked());
                    // The whole list is redrawn so the toggled checkbox shows the flag that was
                    // just flipped.
                    notifyDataSetChanged();
                });
            }
        };
        rv_meters.setAdapter(adapter);
        initEmpty();
    }

    private void initEmpty() {
        EmptyStatusView emptyStatusView = new EmptyStatusView(context);
        emptyStatusView.setTvEmptyBottom("暂无可关联的分表");
        emptyStatusView.setIvEmpty(R.drawable.empty_orders);
        adapter.setEmptyView(emptyStatusView);
    }

    private void loadData() {
        showProcessDialog(null);
        fees.clear();
        new Thread(() -> {
            // When bind is 1, the entry's own room list is replaced by every room of its house
            // before fee names are queried.
            if (houseRoom.getBind() == 1) {
                List<Room> roomListById = RoomDao.getRoomListById(houseRoom.getHouseId());
                List<MeterHouseRoom.Room> rooms = new ArrayList<>();
                for (Room room : roomListById) {
                    MeterHouseRoom.Room r = new MeterHouseRoom.Room();
                    r.setRoomId(room.getId());
                    rooms.add(r);
                }
                houseRoom.setRooms(rooms);
            }
            // The query runs off the main thread, but its rows are only added to fees inside
            // runOnUiThread, so the adapter's list is changed on the main thread only.
            final List<KeyValueInfo> loaded = new ArrayList<>(BillFeeDao.getBranchFeeNameByRooms(houseRoom.getRooms()));
            runOnUiThread(() -> {
                closeProcessDialog();
                fees.addAll(loaded);
                // Checks are applied before the notify, so pre-selected rows appear checked on the
                // first draw.
                setFeeStatus();
                adapter.notifyDataSetChanged();
            });
        }).start();
    }

    private void setFeeStatus() {
        // Matching is by exact string; if two fees share a name that was picked earlier, both get
        // checked.
        for (String s : branchNames) {
            for (KeyValueInfo fee : fees) {
                if (s.equals(fee.value.toString())) {
                    fee.setChecked(true);
                }
            }
        }
    }

    @Event({R.id.ll_head_left, R.id.btn_head_right})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:
                complete();
                break;
        }
    }

    private void complete() {
        // Clearing first makes the result hold only the current selection, in list order, not the
        // earlier pre-selection.
        branchNames.clear();
        getSelectBranch();
        // With nothing checked, the screen stays open and nothing is returned.
        if (branchNames.size() == 0) {
            Tools.Toast_S("请选择分表");
            return;
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("branchNames", branchNames);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void getSelectBranch() {
        for (KeyValueInfo fee : fees) {
            if (fee.isChecked()) {
                branchNames.add(fee.value.toString());
            }
        }
    }
}
