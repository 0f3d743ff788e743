/*
 * Collects room configurations for a house being added, then submits the house, accounts,
 * facilities, selected rooms and configurations in one request. Configurations are created and
 * edited in RoomItemAddActivity, and results come back through onActivityResult into the configs
 * list the adapter shows. The selected rooms are the static list shared with RoomsSelectActivity;
 * deleting or abandoning configurations resets those rooms' configId to 0, and finishing clears
 * the static list. Saving runs the network call and local database save on a worker thread and
 * hands the outcome to a Handler for the UI steps.
 */
package brivario.project.rentalhouse.app.activity.house.room;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.adapter.base.CommonAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.HouseApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.RoomUtils;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.Facilities;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.common.Constants;

public class RoomItemsActivity extends BaseActivity {
    private CommonAdapter mAdapter;
    private RecyclerView rv_items;
    private Context mContext;
    private List<Room> configs;
    private int configId;
    /**
     * Request codes that let loadData tell a new configuration from an edited one.
     */
    private static final int addConfig = 1;
    private static final int editConfig = 2;
    /**
     * Index of the configuration being edited, used when its result comes back.
     */
    private int pos;
    private House house;
    private List<Facilities> facilities;
    private List<Room> selectRooms;
    private  List<BankAccount> accounts=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_items);
        mContext = this;
        house = (House) getIntent().getSerializableExtra("house");
        accounts=getIntent().getExtras().getParcelableArrayList("accounts");
        facilities = (List<Facilities>)getIntent().getSerializableExtra("facilities");
        // Shared with RoomsSelectActivity; rooms carry the configId of the configuration they
        // belong to.
        selectRooms = RoomsSelectActivity.selectRooms;
        initHead();
        initView();
    }
    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_room_config);
        btn_head_right.setText(R.string.save);

        ll_head_left.setOnClickListener(v -> back());
        btn_head_right.setOnClickListener(v -> addHouse());
    }

    private void initView() {
        configs = new ArrayList<>();
        rv_items = findViewById(R.id.rv_items);
        rv_items.setLayoutManager(new LinearLayoutManager(mContext));
        initAdapter();
        rv_items.setAdapter(mAdapter);

    }
    private void initAdapter() {
        mAdapter = new CommonAdapter(mContext, configs, R.layout.item_room_config) {
            @Override
            public void convert(BaseViewHolder holder, Object o) {
                Room item = (Room) o;
                // The position is captured when the row is bound, so the delete and edit callbacks
                // depend on rows being rebound after any removal.
                int position = holder.getAdapterPosition();
                // Labels are numbered from 1 by list position, so they renumber after a deletion.
                holder.setText(R.id.tv_item_name, "配置" + (position + 1));
                holder.setText(R.id.tv_type, RoomUtils.getRoomType(item.getBedroom(), item.getLivingroom(), item.getToilets()));
                holder.setText(R.id.tv_area, AppUtils.doble2Str2(item.getArea()));
                holder.setText(R.id.tv_rent, AppUtils.doble2Str2(item.getRent()));
                holder.setText(R.id.tv_payment, RoomUtils.getRentCycle(item.getRentNum(), item.getDepositNum()));
                holder.setOnClickListener(R.id.tv_delete, (View.OnClickListener) view -> new CustomDialog.Builder(mContext).setTitle(R.string.dlg_title_cancel).setMessage(R.string.dlg_del_config_desricti)
                        .setNegativeButton(R.string.dlg_delete_right, null).setPositiveButton(R.string.dlg_delete_left,
                                (dialog, which) -> deleteItem(position)).create().show());
                holder.setOnClickListener(R.id.tv_edit, (View.OnClickListener) view -> editItem(position));
            }
        };
        // Configuration ids start at 1; 0 means a room belongs to no configuration.
        configId = 1;
    }
    private void back() {
        // With no configurations there is nothing to lose; otherwise the user must confirm, and
        // every selected room is untagged before the static selection is dropped.
        if(configs.size() == 0){
            RoomsSelectActivity.selectRooms = null;
            finish();
        }else {
            new CustomDialog.Builder(mContext).setTitle(R.string.dlg_custom_title).setMessage("返回操作当前配置信息将不保存")
                    .setNegativeButton(R.string.dlg_bt_cancel, null)
                    .setPositiveButton(R.string.dlg_bt_confirm, (dialog, which) -> {
                        for (Room ro : selectRooms) {
                            ro.setConfigId(0);
                        }
                        RoomsSelectActivity.selectRooms = null;
                        finish();
                    }).create().show();
        }
    }
    @Override
    public void onBackPressed() {
        back();
    }
    private void getSortRooms(){
        // Numbers rooms in reverse: with 3 rooms, index 2 gets 1, index 1 gets 2 and index 0 gets
        // 3.
        int length = selectRooms.size();
        for(int i = length - 1; i >= 0; i--){
            Room ro = selectRooms.get(i);
            ro.setOrderNum(length - i);
        }
    }

    private void addHouse() {
        showProcessDialog(null);
        // Without a room selection there is nothing to submit.
        if(selectRooms == null){
            return;
        }
        new Thread(() -> {
            getSortRooms();
            // The call blocks, so it runs off the UI thread.
            AppApi.AppApiResponse appApiResponse = HouseApi.addHouse(house, accounts,facilities, selectRooms, configs,"");
            if ("SUCCESS".equals(appApiResponse.resultCode)) {
                // On success the response is parsed into the same house, room and configuration
                // objects, which are then stored locally.
                HouseApi.parseHoseAdd(appApiResponse.content.toString(),house,selectRooms,configs);
                boolean save = HouseDao.save(house,selectRooms, accounts,facilities);
                if(!save){
                    // A failed local save is reported as an error even though the server accepted
                    // the house.
                    appApiResponse.resultCode = "DbException";
                }
            }
            // The result is posted to the handler so dialog and navigation changes happen on the
            // thread that created it.
            Message message = handler.obtainMessage(1);
            message.obj = appApiResponse;
            handler.sendMessage(message);
        }).start();
    }
    /**
     * Built during activity construction, so it handles messages on the main thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            closeProcessDialog();
            AppApi.AppApiResponse responseResult = (AppApi.AppApiResponse) msg.obj;
            // On success it opens the room list for the house, broadcasts HouseAdd and clears the
            // shared selection before finishing.
            if ("SUCCESS".equals(responseResult.resultCode)) {
                Intent intent = new Intent(mContext,RoomListActivity.class);
                intent.putExtra("house",house);
                startActivity(intent);
                sendBroadcast(Constants.HouseAdd);
                RoomsSelectActivity.selectRooms = null;
                finish();
            }else {
                handleError(responseResult);
            }
        }
    };
    /**
     * Removes the configuration and untags every room that carried its id, freeing those rooms for
     * other configurations.
     */
    private void deleteItem(int position){
        Room room = configs.get(position);
        configs.remove(room);
        for (Room ro : selectRooms) {
            if(ro.getConfigId() == room.getConfigId()){
                ro.setConfigId(0);
            }
        }
        mAdapter.notifyItemRemoved(position);
        // A full refresh rebinds every row so the numbering and the positions captured in click
        // callbacks match the shortened list.
        mAdapter.notifyDataSetChanged();
    }

    private void editItem(int position){
        this.pos = position;
        // The Room itself is sent, so RoomItemAddActivity preloads it and uses its own configId.
        Room room = configs.get(position);
        Intent intent = new Intent(mContext,RoomItemAddActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("config",room);
        intent.putExtras(bundle);
        startActivityForResult(intent,editConfig);
    }

    @Override
    public void onBaseClick(View v) {
        super.onBaseClick(v);
        switch (v.getId()){
            case R.id.ll_add:
                Intent intent = new Intent(mContext,RoomItemAddActivity.class);
                Bundle bundle = new Bundle();
                // A new configuration gets the next unused id; it is only consumed when the add
                // comes back with RESULT_OK.
                bundle.putInt("configId",configId);
                intent.putExtras(bundle);
                startActivityForResult(intent,addConfig);
                break;
        }
    }
    private void loadData(int requestCode, Intent data){
        Room config = (Room) data.getSerializableExtra("config");
        //房屋配置
        if(requestCode == addConfig){
            // Incrementing only on a confirmed add means a cancelled add's id is reused next time.
            configId++;
            configs.add(config);
        }else {
            // Edits replace the entry at the remembered index.
            configs.set(pos,config);
        }
        mAdapter.notifyDataSetChanged();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode){
            // Only RESULT_OK results are applied; cancelled screens leave the list unchanged.
            case Activity.RESULT_OK:
                loadData(requestCode, data);
                break;
            default:
                break;
        }
    }
}
