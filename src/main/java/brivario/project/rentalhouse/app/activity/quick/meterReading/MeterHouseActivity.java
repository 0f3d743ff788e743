/*
 * Lets the user pick a house for a meter and returns the chosen house to its caller. It takes the
 * current selection ("houseRoom") and an optional meter ("mainMeter") from the intent, then
 * fetches the house list on a worker thread. The handler parses that list, clears the bindings of
 * rooms already attached to the meter, marks the selected house and redraws. Tapping a house
 * pre-checks its matching rooms and opens MeterRoomActivity. When that returns RESULT_OK, the
 * returned house is passed straight back as this activity's result and the screen closes.
 */
package brivario.project.rentalhouse.app.activity.quick.meterReading;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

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
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.MeterReadingApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.MainMeter;
import brivario.project.rentalhouse.app.entity.MeterHouseRoom;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;

@ContentView(R.layout.activity_meter_house)
public class MeterHouseActivity extends BaseFragmentActivity {

    private Context context = this;
    @ViewInject(R.id.rv_houses)
    RecyclerView rv_houses;

    /**
     * Backing list for the adapter, emptied by the worker thread in loadData and filled by the
     * handler; the adapter only shows changes after notifyDataSetChanged.
     */
    List<MeterHouseRoom> allHouseRooms = new ArrayList<>();
    BaseQuickAdapter adapter;
    /**
     * Current selection from the caller. It must be present, because checkRoomStatus and
     * setCheckHouseStatus call its getters without a null check. onActivityResult replaces it with
     * the house returned by MeterRoomActivity.
     */
    private MeterHouseRoom houseRoom;
    /**
     * Optional; when it is null, setRoomBind leaves every room binding as loaded.
     */
    private MainMeter mainMeter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        houseRoom = (MeterHouseRoom) getIntent().getSerializableExtra("houseRoom");
        mainMeter = (MainMeter) getIntent().getSerializableExtra("mainMeter");
        initHead();
        initView();
        // Runs after initView, so the adapter already wraps allHouseRooms when the handler
        // refreshes it.
        loadData();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("关联房产");
        btn_head_right.setVisibility(View.GONE);
    }

    private void initView() {
        rv_houses.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        rv_houses.addItemDecoration(new RecycleViewDivider(context));
        adapter = new BaseQuickAdapter<MeterHouseRoom, BaseViewHolder>(R.layout.item_meter_house, allHouseRooms) {
            @Override
            protected void convert(BaseViewHolder helper, MeterHouseRoom item) {
                helper.setText(R.id.tv_house_name, item.getHouseName());
                // Houses checked by setCheckHouseStatus are drawn in the main color, the rest in
                // the date color.
                helper.setTextColor(R.id.tv_house_name, CommonUtils.getColor(item.isChecked() ? R.color.main_color : R.color.text_item_date_color));
            }
        };
        rv_houses.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter, view, position) -> {
            // The list entry itself is passed on, so flags set on its rooms stay on that entry for
            // later taps.
            MeterHouseRoom room = allHouseRooms.get(position);
            actionRoom(room);
        });

    }

    private void actionRoom(MeterHouseRoom houseRoom) {
        // Rooms are marked before the intent is built, so the serialized house carries the checked
        // flags.
        checkRoomStatus(houseRoom);
        Intent intent = new Intent(context, MeterRoomActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("houseRoom", houseRoom);
        intent.putExtras(bundle);
        // Request code 0 is the one onActivityResult waits for.
        startActivityForResult(intent, 0);
    }

    private void checkRoomStatus(MeterHouseRoom houseRoom) {
        // When the current selection's bind value is 1, no rooms are pre-checked.
        if (this.houseRoom.getBind() == 1) return;
        List<MeterHouseRoom.Room> currentRooms = this.houseRoom.getRooms();
        List<MeterHouseRoom.Room> rooms = houseRoom.getRooms();
        // Rooms are matched by roomId. For example, if the selection holds rooms A and B and the
        // tapped house has rooms A and C, only A is checked. A null room list on the selection
        // marks nothing.
        if (currentRooms != null) {
            for (MeterHouseRoom.Room currentRoom : currentRooms) {
                for (MeterHouseRoom.Room room : rooms) {
                    if (currentRoom.getRoomId().equals(room.getRoomId())) {
                        room.setChecked(true);
                    }
                }
            }
        }
    }

    //载入房产数据
    private void loadData() {
        showProcessDialog(null);
        new Thread(() -> {
            // Emptied before the request, so parsed houses are not appended to an earlier load.
            allHouseRooms.clear();
            AppApi.AppApiResponse response = MeterReadingApi.getMeterHouseList();
            // What-code 4 tells the handler this is the house-list reply.
            Message message = handler.obtainMessage(4);
            message.obj = response;
            handler.sendMessage(message);
        }).start();
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // The dialog opened in loadData is closed on success and on failure.
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                if (msg.what == 4) {
                    // Only the "House" field of the response content is parsed, as a JSON array of
                    // MeterHouseRoom.
                    String strByJson = AppUtils.getStrByJson(response.content, "House");
                    allHouseRooms.addAll(new Gson().fromJson(strByJson, new TypeToken<List<MeterHouseRoom>>() {
                    }.getType()));
                    // setRoomBind changes room-level bind values and setCheckHouseStatus changes
                    // house-level bind and checked flags, so running one after the other does not
                    // undo either.
                    setRoomBind();
                    setCheckHouseStatus();
                    adapter.notifyDataSetChanged();
                }
            } else {
                handleError(response);
            }
        }
    };

    private void setCheckHouseStatus() {
        // An empty house id on the selection means no house is chosen yet, so every loaded house's
        // bind is reset to 0. Otherwise only the house with the same id is checked and takes the
        // selection's bind value.
        if (TextUtils.isEmpty(houseRoom.getHouseId())) {
            for (MeterHouseRoom room : allHouseRooms) {
                room.setBind(0);
            }
        } else {
            for (MeterHouseRoom houseRoom : allHouseRooms) {
                if (houseRoom.getHouseId().equals(this.houseRoom.getHouseId())) {
                    houseRoom.setChecked(true);
                    houseRoom.setBind(this.houseRoom.getBind());
                }
            }
        }
    }

    //把电表已关联的房间设为未绑定
    private void setRoomBind() {
        // Example: the meter's house H1 lists room ids r1 and r2, and loaded house H1 has rooms
        // r1, r2 and r3. Rooms r1 and r2 get bind 0, while r3 keeps its loaded value. Other houses
        // are untouched.
        if (mainMeter != null) {
            for (MeterHouseRoom houseRoom : allHouseRooms) {
                if (houseRoom.getHouseId().equals(mainMeter.getHouseId())) {
                    List<MainMeter.House> houseArray = mainMeter.getHouseArray();
                    List<MeterHouseRoom.Room> rooms = houseRoom.getRooms();
                    for (MainMeter.House house : houseArray) {
                        for (MeterHouseRoom.Room room : rooms) {
                            if (house.getRoomId().equals(room.getRoomId())) {
                                room.setBind(0);
                            }
                        }
                    }
                }
            }
        }
    }

    @Event(value = {R.id.ll_head_left})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                this.finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request 0 is forwarded; a cancel leaves this screen open on
        // the same list.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                // data is read without a null check, so MeterRoomActivity must return an intent
                // carrying "houseRoom" when it reports success.
                houseRoom = (MeterHouseRoom) data.getSerializableExtra("houseRoom");
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("houseRoom", houseRoom);
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

}
