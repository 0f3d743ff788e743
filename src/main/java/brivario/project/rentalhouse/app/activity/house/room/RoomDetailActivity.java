/*
 * Shows read-only details of one room: house and room names, listing contact, pictures, equipment,
 * highlights, requirements and rent parameters. houseId and roomId come from the intent. initData
 * loads every part from the DAOs on a worker thread into fields shared with RoomOpBaseActivity,
 * then fills the views and the bottom bar on the UI thread. A RoomUpdate broadcast reruns
 * initData, so the screen reflects edits made elsewhere.
 */
package brivario.project.rentalhouse.app.activity.house.room;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.house.CustomerDetailPhotoListActivity;
import brivario.project.rentalhouse.app.activity.house.PictureListActivity;
import brivario.project.rentalhouse.app.common.RoomUtils;
import brivario.project.rentalhouse.app.dao.ForRentDao;
import brivario.project.rentalhouse.app.dao.HighLightsDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.PictureDao;
import brivario.project.rentalhouse.app.dao.RequireDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.dao.RoomItemDao;
import brivario.project.rentalhouse.app.entity.RoomHighLights;
import brivario.project.rentalhouse.app.entity.RoomItem;
import brivario.project.rentalhouse.app.entity.RoomRequire;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.widgets.RentReleaseParmView;
import brivario.project.rentalhouse.app.widgets.RoomBottomView;
import brivario.project.rentalhouse.app.common.Constants;

public class RoomDetailActivity extends RoomOpBaseActivity {

    private ImageView iv_photo_img;
    private FlexboxLayout fbl_equipment, fbl_high_lights, fbl_require;
    private TextView tv_house_name, tv_room_name, tv_room_contact, tv_picNum;
    private RentReleaseParmView rp_view;
    private List<RoomItem> equipments;//设备
    private List<RoomHighLights> highLightses;//亮点
    private List<RoomRequire> requires;//要求

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_room_detail);
        mContext = this;
        houseId = getIntent().getStringExtra("houseId");
        roomId = getIntent().getStringExtra("roomId");
        // Clears the picture screen's static change flag each time this screen opens.
        PictureListActivity.isChange = false;
        initHead();
        initView();
        initData();
        registeRefreshReceiver();
        registeReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.head_title_room_detail);
        ll_head_left.setOnClickListener(v -> {
            finish();
        });
        btn_head_right.setVisibility(View.GONE);
    }

    void initView() {
        tv_house_name = findViewById(R.id.tv_house_name);
        tv_room_name = findViewById(R.id.tv_room_name);
        rp_view = findViewById(R.id.rp_view);
        fbl_equipment = findViewById(R.id.fbl_equipment);
        fbl_high_lights = findViewById(R.id.fbl_high_lights);
        fbl_require = findViewById(R.id.fbl_require);
        iv_photo_img = findViewById(R.id.iv_photo_img);
        tv_picNum = findViewById(R.id.tv_picNum);
        tv_room_contact = findViewById(R.id.tv_room_contact);
        view_bottom = findViewById(R.id.view_bottom);
        // Disabled so the parameter view only displays the room's values.
        rp_view.setEnabled(false);
    }

    private void initData() {
        new Thread(() -> {
            house = HouseDao.getById(houseId);
            room = RoomDao.getById(roomId);
            forRent = ForRentDao.getById(roomId);
            pictureList = PictureDao.getListById(roomId);
            equipments = RoomItemDao.getListById(roomId);
            highLightses = HighLightsDao.getListById(roomId);
            requires = RequireDao.getListById(roomId);

            // If the room or its house is not found, the screen closes from the worker thread and
            // no view is filled.
            if (room == null || house == null) {
                finish();
                return;
            }
            // Called on the worker thread, before the UI update is posted.
            loadOwner();
            runOnUiThread(() -> {
                tv_house_name.setText(house.getHouseName());
                String roomName = room.getRoomName();
                String buildingNo = room.getBuildingNo();
                if (!StringUtils.isEmpty(buildingNo)) {
                    // A building number is put in front of the room name, so building "3" and room
                    // "101" give "3栋101".
                    roomName = buildingNo + "栋" + roomName;
                }
                tv_room_name.setText(roomName);
                // Contact is shown only for a listing with a non-empty contact. Otherwise the
                // contact is cleared and isRelease is false; it is true only for status 1.
                if (forRent != null && !StringUtils.isEmpty(forRent.getContact())) {
                    tv_room_contact.setText(forRent.getContact() + " " + forRent.getTel());
                    isRelease = forRent.getStatus() == 1;
                } else {
                    tv_room_contact.setText("");
                    isRelease = false;
                }
                // A null result becomes an empty list, so the image helper and the photo click
                // always get a list.
                if (pictureList == null) {
                    pictureList = new ArrayList<>();
                }
                RoomUtils.createImages(iv_photo_img, tv_picNum, pictureList);
                RoomUtils.createEquipments(mContext, fbl_equipment, equipments, false);
                RoomUtils.createRoomHighLights(mContext, fbl_high_lights, highLightses, false);
                RoomUtils.createRoomRequires(mContext, fbl_require, requires, false);
                // These run last, once every field above has been assigned.
                initRpView();
                initBottomView();
            });
        }).start();
    }

    private void initRpView() {
        // The total floor count fills both middle arguments, and the last flag is true only when
        // the house manage type is 0.
        rp_view.setFloor(room.getElevator(), room.getFloor(), room.getTotalFloor(),
                room.getTotalFloor(), house.getManageType() == 0);
        rp_view.setHouseType(room.getBedroom(), room.getLivingroom(), room.getToilets());
        rp_view.setPaymentNum(room.getRentNum(), room.getDepositNum());
        rp_view.setRent(room.getRent());
        rp_view.setArea(room.getArea());
    }

    @Override
    public void onBaseClick(View v) {
        super.onBaseClick(v);
        switch (v.getId()) {
            case R.id.iv_photo_img:
                // The photo list opens only when there is at least one picture, and the list is
                // passed as an ArrayList extra.
                if (pictureList != null && pictureList.size() > 0) {
                    Intent intent = new Intent(this, CustomerDetailPhotoListActivity.class);
                    intent.putExtra("pictureList", (ArrayList) pictureList);
                    startActivity(intent);
                }
                break;
        }
    }

    Receiver receiver = null;

    private void registeReceiver() {
        receiver = new Receiver();
        // Registers only for RoomUpdate.
        super.registerReceiver(receiver, Constants.RoomUpdate);
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Constants.RoomUpdate:
                    // Reloads everything, including the house, listing and pictures, not just the
                    // room.
                    initData();
                    break;
            }
        }
    }
}
