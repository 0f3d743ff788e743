/*
 * Edits a room together with its house, and in rent mode its listing, then submits all three to
 * the server and stores the result locally. onCreate reads the ids and the mode from the intent.
 * initView decides which parts of the form are shown. initData loads the house, room, listing,
 * pictures, equipment, highlights and requirements from the local database on a worker thread, and
 * showData then fills the form on the UI thread. The release button runs checkData, which
 * validates the form and warns about pictures not yet uploaded, then save, which copies the form
 * into the shared house, room and forRent objects through getData and submits them on another
 * worker thread. Picture and equipment pickers report back through onActivityResult, and both back
 * paths go through checkChange.
 */
package brivario.project.rentalhouse.app.activity.house.room;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.flexbox.FlexboxLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.house.AddressAMapActivity;
import brivario.project.rentalhouse.app.activity.house.PictureListActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.RoomApi;
import brivario.project.rentalhouse.app.callBack.ActivityResultCallback;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.RoomUtils;
import brivario.project.rentalhouse.app.dao.ForRentDao;
import brivario.project.rentalhouse.app.dao.HighLightsDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.PictureDao;
import brivario.project.rentalhouse.app.dao.RequireDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.dao.RoomItemDao;
import brivario.project.rentalhouse.app.entity.ForRent;
import brivario.project.rentalhouse.app.entity.HighLights;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.entity.Require;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.entity.RoomHighLights;
import brivario.project.rentalhouse.app.entity.RoomItem;
import brivario.project.rentalhouse.app.entity.RoomPublicItem;
import brivario.project.rentalhouse.app.entity.RoomRequire;
import brivario.project.rentalhouse.app.login.PatternUtils;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.RentReleaseParmView;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.textView.CleanEditText;
import brivario.project.rentalhouse.app.common.Constants;

/**
 * 编辑房间并发布招租
 * <p>
 * currRoomStatus: 0 edits a room (room detail ▸ 修改); 1 publishes a room for rent (room list,
 * new room ▸ 保存并出租, bottom bar ▸ 发布); 2 starts a listing with a new house and room (招租 ▸
 * 发布, no ids); 3 edits a listing, or publishes it again when it is off the shelves (招租 list).
 * Every mode but 0 shows the listing part: rent type, contact, phone, gender, check-in date,
 * highlights and requirements. A live listing or a plain room edit is saved through
 * House/Room/UpdRoom, a new publication through House/Room/ForRent; on success the house, room and
 * listing are written to the local database and RoomUpdate is broadcast.
 */
public class RoomUpdateActivity extends RoomOpBaseActivity {

    /** Request code of the picture list. */
    public static final int photo = 1;
    /** Request code of the public item picker. */
    public static final int addPubItem = 2;

    /**
     * Indexed by rentType, whose value is stored unchanged in forRent: 0 is 整租, 1 is 合租.
     */
    private static final String[] RENT_TYPES = {"整租", "合租"};
    /**
     * Indexed by gender, whose value is stored unchanged in forRent.
     */
    private static final String[] GENDERS = {"不限", "男", "女"};

    /**
     * Taken from the "currRoomStatus" extra, defaulting to 0, so a caller that sends no mode gets
     * a plain room edit with the listing part hidden.
     */
    private int currRoomStatus;
    /** The request modifies (UpdRoom) rather than publishes (ForRent). */
    private boolean isModify;
    /** The listing part is shown and saved. */
    private boolean isRentMode;

    private CleanEditText et_house_name;
    private TextView tv_address;
    private LinearLayout ll_address, ll_building_num, ll_rent_info;
    private EditText et_building_num, et_room_name, et_contact, et_tel;
    private RentReleaseParmView rp_view;
    private ImageView iv_photo_img;
    private TextView tv_picNum, tv_rent_type, tv_gender, tv_checkin_date, tv_release;
    private LinearLayoutCompat ll_equipment;
    private FlexboxLayout fbl_high_lights, fbl_require;

    private List<RoomItem> equipments;
    private List<HighLights> highLightses;
    private List<Require> requires;

    /**
     * Zero-based indexes into RENT_TYPES and GENDERS. showData clamps them from forRent, the
     * dialogs change them, and getData writes them back only in rent mode.
     */
    private int rentType, gender;

    /** Set while the delete button of an equipment row slides in (see RoomUpdateAnimationListener). */
    boolean isshowdelanim = false;
    /**
     * Row that is currently slid open, paired with sideTextView, its delete button. At most one
     * row is open at a time; both fields are cleared by resetSideDel or when a row is deleted.
     */
    private LinearLayout sideLayout = null;
    private TextView sideTextView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_room_update);
        mContext = this;
        houseId = getIntent().getStringExtra("houseId");
        roomId = getIntent().getStringExtra("roomId");
        currRoomStatus = getIntent().getIntExtra("currRoomStatus", 0);
        isRentMode = currRoomStatus != 0;
        // The flag is static and shared with the picture list, so it is reset here; otherwise
        // checkChange would react to picture changes made on an earlier screen.
        PictureListActivity.isChange = false;
        initHead();
        initView();
        initData();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(isRentMode ? "发布招租" : "编辑房间");
        btn_head_right.setVisibility(View.GONE);
        // The back arrow takes the same path as the back key, so changed pictures are confirmed
        // either way.
        ll_head_left.setOnClickListener(v -> checkChange());
    }

    private void initView() {
        et_house_name = findViewById(R.id.et_house_name);
        ll_address = findViewById(R.id.ll_address);
        tv_address = findViewById(R.id.tv_address);
        ll_building_num = findViewById(R.id.ll_building_num);
        et_building_num = findViewById(R.id.et_building_num);
        et_room_name = findViewById(R.id.et_room_name);
        rp_view = findViewById(R.id.rp_view);
        iv_photo_img = findViewById(R.id.iv_photo_img);
        tv_picNum = findViewById(R.id.tv_picNum);
        ll_equipment = findViewById(R.id.ll_equipment);
        ll_rent_info = findViewById(R.id.ll_rent_info);
        tv_rent_type = findViewById(R.id.tv_rent_type);
        et_contact = findViewById(R.id.et_contact);
        et_tel = findViewById(R.id.et_tel);
        tv_gender = findViewById(R.id.tv_gender);
        tv_checkin_date = findViewById(R.id.tv_checkin_date);
        fbl_high_lights = findViewById(R.id.fbl_high_lights);
        fbl_require = findViewById(R.id.fbl_require);
        tv_release = findViewById(R.id.tv_release);

        ll_rent_info.setVisibility(isRentMode ? View.VISIBLE : View.GONE);
        tv_release.setText(isRentMode ? "发布" : "保存");
    }

    private void initData() {
        // Closed again in the UI callback once loading ends.
        showProcessDialog(null);
        new Thread(() -> {
            // Without a roomId, as in mode 2, nothing is loaded. Empty objects are used instead,
            // and equipments stays null, so the form starts with no equipment rows.
            if (!StringUtils.isEmpty(roomId)) {
                house = HouseDao.getById(houseId);
                room = RoomDao.getById(roomId);
                forRent = ForRentDao.getById(roomId);
                pictureList = PictureDao.getListById(roomId);
                equipments = RoomItemDao.getListById(roomId);
            }
            if (house == null) house = new House();
            if (room == null) room = new Room();
            if (forRent == null) forRent = new ForRent();
            if (pictureList == null) pictureList = new ArrayList<>();
            // Every known highlight is listed; those whose name matches one stored for this room
            // come back checked. With no roomId, null is passed, so none are checked. Requirements
            // are handled the same way below.
            highLightses = markHighLights(HighLightsDao.getList(),
                    StringUtils.isEmpty(roomId) ? null : HighLightsDao.getListById(roomId));
            requires = markRequires(RequireDao.getList(),
                    StringUtils.isEmpty(roomId) ? null : RequireDao.getListById(roomId));
            // Status 1 marks a live listing. For example, mode 3 with status 1 gives isModify true
            // and the request goes through UpdRoom; mode 3 with any other status gives false, and
            // the listing is published again through ForRent.
            isRelease = forRent.getStatus() == 1;
            // A live listing is changed in place; anything else is published anew.
            isModify = currRoomStatus == 0 || isRelease;
            // View work has to run on the main thread, so the form is filled there after the
            // database reads finish.
            runOnUiThread(() -> {
                closeProcessDialog();
                showData();
            });
        }).start();
    }

    /**
     * Resets every flag before matching, because the items come straight from the DAO and may
     * carry a checked state. A highlight is checked when any chosen entry has the same name; null
     * names never match. The list it was given is returned and modified in place, or an empty list
     * if it was given null.
     */
    private List<HighLights> markHighLights(List<HighLights> all, List<RoomHighLights> chosen) {
        List<HighLights> list = all == null ? new ArrayList<>() : all;
        for (HighLights item : list) {
            item.setChecked(false);
            if (chosen != null) {
                for (RoomHighLights c : chosen) {
                    if (c.getLightName() != null && c.getLightName().equals(item.getHighLightName())) {
                        item.setChecked(true);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Same name-matching as markHighLights, applied to requirements.
     */
    private List<Require> markRequires(List<Require> all, List<RoomRequire> chosen) {
        List<Require> list = all == null ? new ArrayList<>() : all;
        for (Require item : list) {
            item.setChecked(false);
            if (chosen != null) {
                for (RoomRequire c : chosen) {
                    if (c.getRequireName() != null && c.getRequireName().equals(item.getRequireName())) {
                        item.setChecked(true);
                    }
                }
            }
        }
        return list;
    }

    private void showData() {
        et_house_name.setText(house.getHouseName());
        tv_address.setText(house.getAddress());
        // A house of its own (new listing, or one without address yet) takes a name and address
        // here; an existing house keeps them.
        boolean editHouse = StringUtils.isEmpty(house.getId()) || StringUtils.isEmpty(house.getAddress());
        et_house_name.setEnabled(editHouse);
        ll_address.setVisibility(editHouse ? View.VISIBLE : View.GONE);
        // The building number is hidden only for an existing house whose manageType is 0; every
        // other house shows it.
        ll_building_num.setVisibility(house.getManageType() == 0 && !StringUtils.isEmpty(house.getId())
                ? View.GONE : View.VISIBLE);
        et_building_num.setText(room.getBuildingNo());
        et_room_name.setText(room.getRoomName());

        // For an existing house of manageType 0 with a positive total floor, the house's total
        // floor is passed instead of the room's. The last flag is true for that same kind of house
        // as the hidden building number.
        rp_view.setFloor(room.getElevator(), room.getFloor(), room.getTotalFloor(),
                house.getManageType() == 0 && house.getTotalFloor() > 0 ? house.getTotalFloor() : room.getTotalFloor(),
                house.getManageType() == 0 && !StringUtils.isEmpty(house.getId()));
        rp_view.setHouseType(room.getBedroom(), room.getLivingroom(), room.getToilets());
        rp_view.setPaymentNum(room.getRentNum(), room.getDepositNum());
        rp_view.setRent(room.getRent());
        rp_view.setArea(room.getArea());

        RoomUtils.createImages(iv_photo_img, tv_picNum, pictureList);
        ll_equipment.removeAllViews();
        if (equipments != null) {
            for (RoomItem item : equipments) {
                createItem(item, null);
            }
        }

        // Any rentType other than 1 becomes 0. A gender outside 0..2 becomes 0, so a stored 5
        // shows 不限 and the array indexes below can never go out of range.
        rentType = forRent.getRentType() == 1 ? 1 : 0;
        gender = forRent.getGender() >= 0 && forRent.getGender() <= 2 ? forRent.getGender() : 0;
        tv_rent_type.setText(RENT_TYPES[rentType]);
        tv_gender.setText(GENDERS[gender]);
        et_contact.setText(forRent.getContact());
        et_tel.setText(forRent.getTel());
        String checkInDate = forRent.getCheckInDate();
        // A stored value longer than ten characters is cut to its first ten, dropping any time
        // part. An empty value shows the current date.
        if (checkInDate != null && checkInDate.length() > 10) checkInDate = checkInDate.substring(0, 10);
        tv_checkin_date.setText(StringUtils.isEmpty(checkInDate) ? CalendarUtils.getCurrentDate() : checkInDate);
        RoomUtils.createHighLights(mContext, fbl_high_lights, highLightses, true);
        RoomUtils.createRequires(mContext, fbl_require, requires, true);
    }

    @Override
    public void onBaseClick(View v) {
        super.onBaseClick(v);
        switch (v.getId()) {
            case R.id.ll_address:
                selAddress();
                break;
            // The current list goes to the picture screen, capped at 9 pictures; the edited list
            // comes back under request code photo.
            case R.id.ll_image: {
                Intent intent = new Intent(mContext, PictureListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("pictureList", (Serializable) pictureList);
                bundle.putInt("maxNum", 9);
                intent.putExtras(bundle);
                startActivityForResult(intent, photo);
                break;
            }
            case R.id.ll_add_item:
                startActivityForResult(new Intent(mContext, RoomPublicItemSelectActivity.class), addPubItem);
                break;
            case R.id.ll_rent_type:
                // The dialog is given a position one above the index, and its answer is lowered by
                // one, so rentType stays a zero-based index into RENT_TYPES. The gender dialog
                // below works the same way.
                DialogUtils.showSingleDialog(mContext, "出租方式", rentType + 1, RENT_TYPES, tv_rent_type,
                        pos -> rentType = (Integer) pos - 1);
                break;
            case R.id.ll_gender:
                DialogUtils.showSingleDialog(mContext, "性别要求", gender + 1, GENDERS, tv_gender,
                        pos -> gender = (Integer) pos - 1);
                break;
            case R.id.ll_checkin_date:
                // The chosen date is written straight into tv_checkin_date; getData later reads it
                // from that text.
                DialogUtils.showDataDialog(mContext, tv_checkin_date, "可入住日期", 0, null, null, null);
                break;
            case R.id.tv_release:
                checkData();
                break;
        }
    }

    private void selAddress() {
        Bundle bundle = new Bundle();
        // The current address is passed so the map can open on it; an empty address sends nothing.
        if (!StringUtils.isEmpty(house.getAddress())) bundle.putSerializable("address", house.getAddress());
        startActivityForResult(AddressAMapActivity.class, bundle, 0, new ActivityResultCallback() {
            @Override
            public void onSuccess(Intent data) {
                // The result may carry a whole House, with region and coordinates, or only an
                // address string. When the House is present, its address replaces the string.
                House addressInfo = (House) data.getSerializableExtra("addressInfo");
                String address = data.getStringExtra("address");
                if (addressInfo != null) {
                    address = addressInfo.getAddress();
                    house.setProvince(addressInfo.getProvince());
                    house.setCity(addressInfo.getCity());
                    house.setDistrict(addressInfo.getDistrict());
                    house.setLatitude(addressInfo.getLatitude());
                    house.setLongitude(addressInfo.getLongitude());
                }
                house.setAddress(address);
                tv_address.setText(address);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * One equipment row: name (fixed) and value. A tap on the row's icon slides in its delete
     * button, a second tap (or a tap on another row) slides it back.
     */
    void createItem(RoomItem item, RoomPublicItem pubItem) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_house_room_item, null);
        ImageView iv_item_delete = inflate.findViewById(R.id.iv_item_delete);
        TextView tv_delete_releay = inflate.findViewById(R.id.tv_delete_releay);
        EditText itemKey = inflate.findViewById(R.id.tv_item_key);
        EditText itemValue = inflate.findViewById(R.id.tv_item_value);

        // Taps are ignored while a slide runs. When any row is already open, the tap only closes
        // it and returns, so a second tap, or a tap on another row, never opens a new one in the
        // same step.
        iv_item_delete.setOnClickListener(v -> {
            if (isshowdelanim) return;
            if (sideLayout != null) {
                resetSideDel();
                return;
            }
            isshowdelanim = true;
            // The icon's parent is the sliding row; the delete button is found through the row's
            // own parent.
            LinearLayout parent = (LinearLayout) v.getParent();
            TextView delete = ((View) parent.getParent()).findViewById(R.id.tv_delete_releay);
            sideLayout = parent;
            sideTextView = delete;
            // Row and button slide left by the button's width over 400 ms, using the same
            // animation. The listener gets the activity, the row, that width and the button.
            int width = delete.getWidth();
            TranslateAnimation moveAnim = new TranslateAnimation(0, -width, 0, 0);
            moveAnim.setDuration(400);
            moveAnim.setAnimationListener(new RoomUpdateAnimationListener(this, parent, width, delete));
            parent.startAnimation(moveAnim);
            delete.startAnimation(moveAnim);
        });
        // Deleting removes the whole row and clears the open-row state, so the next icon tap can
        // open another row.
        tv_delete_releay.setOnClickListener(view -> {
            sideLayout = null;
            sideTextView = null;
            ll_equipment.removeView(inflate);
        });

        // A stored item fills both name and value. A newly picked public item fills only the name
        // and moves focus to the value; pubItem is read only when item is null.
        if (item != null) {
            itemKey.setText(item.getItemName());
            itemValue.setText(item.getItemValue());
        } else {
            itemKey.setText(pubItem.getItemName());
            itemValue.requestFocus();
        }
        // The name is fixed; only the value can be edited.
        itemKey.setEnabled(false);
        ll_equipment.addView(inflate);
    }

    /** Slides the open delete button back out of sight. */
    private void resetSideDel() {
        // The fields are cleared first, so the next icon tap opens a row even if the views are
        // gone. layout() moves the row back to 0 and the button just past its right edge, with no
        // animation.
        LinearLayout parent = sideLayout;
        TextView delete = sideTextView;
        sideLayout = null;
        sideTextView = null;
        if (parent == null || delete == null) return;
        parent.layout(0, 0, parent.getWidth(), parent.getHeight());
        delete.layout(parent.getWidth(), 0, parent.getWidth() + delete.getWidth(), delete.getHeight());
    }

    private void checkData() {
        // A second tap in quick succession is ignored, so the form is not submitted twice.
        if (AppUtils.isFastDoubleClick()) return;
        if (StringUtils.isEmpty(et_house_name.getText().toString())) {
            Tools.Toast_S(mContext, "请输入房源名称");
            return;
        }
        if (StringUtils.isEmpty(et_room_name.getText().toString())) {
            Tools.Toast_S(mContext, R.string.not_room_name);
            return;
        }
        // Address, contact and a valid mobile number are required only in rent mode; a plain room
        // edit needs just the house and room names.
        if (isRentMode) {
            if (StringUtils.isEmpty(tv_address.getText().toString())) {
                showMessgeDialog(0, R.string.not_house_address);
                return;
            }
            if (StringUtils.isEmpty(et_contact.getText().toString().trim())) {
                Tools.Toast_S(mContext, "请输入联系人");
                return;
            }
            if (!PatternUtils.isMobileNO(et_tel.getText().toString().trim())) {
                Tools.Toast_S(mContext, "请输入正确的联系电话");
                return;
            }
        }
        // A picture counts as not uploaded when its upLoadStatus is anything but 0. Only the
        // button given dlg_bt_confirm goes on to save, and getData leaves those pictures out.
        boolean unUploaded = false;
        for (Picture pic : pictureList) {
            if (pic.upLoadStatus != 0) {
                unUploaded = true;
                break;
            }
        }
        if (unUploaded) {
            new CustomDialog.Builder(this)
                    .setTitle(R.string.dlg_custom_title)
                    .setMessage(R.string.dlg_otherPhoto_desrict)
                    .setPositiveButton(R.string.dlg_bt_cancel, null)
                    .setNegativeButton(R.string.dlg_bt_confirm, (dialog, which) -> save()).create().show();
        } else {
            save();
        }
    }

    /** Reads the form into house, room and forRent. */
    private void getData() {
        house.setHouseName(et_house_name.getText().toString().trim());
        // For a new house this id is still empty; save sets it again once the server returns the
        // new ids.
        room.setHouseId(house.getId());
        room.setRoomName(et_room_name.getText().toString().trim());
        room.setBuildingNo(et_building_num.getText().toString().trim());
        room.setFloor(rp_view.getCurFloorIndex());
        room.setTotalFloor(rp_view.getTotalFloorIndex());
        room.setElevator(rp_view.getElvIndex());
        room.setBedroom(rp_view.getRoomNum());
        room.setLivingroom(rp_view.getHallNum());
        room.setToilets(rp_view.getToiletNum());
        room.setArea(rp_view.getArea());
        room.setRent(rp_view.getRent());
        room.setDepositNum(rp_view.getDepositNum());
        room.setRentNum(rp_view.getRentNum());
        // Only pictures with upLoadStatus 0 are sent with the room.
        List<Picture> uploaded = new ArrayList<>();
        for (Picture pic : pictureList) {
            if (pic.upLoadStatus == 0) uploaded.add(pic);
        }
        room.pics = uploaded;
        room.itemList = RoomUtils.getEquipments(ll_equipment);
        room.highLightses = RoomUtils.getHighLightses(fbl_high_lights);
        room.requires = RoomUtils.getRequires(fbl_require);
        // Outside rent mode, forRent keeps the values loaded in initData.
        if (isRentMode) {
            forRent.setRentType(rentType);
            forRent.setGender(gender);
            forRent.setContact(et_contact.getText().toString().trim());
            forRent.setTel(et_tel.getText().toString().trim());
            forRent.setCheckInDate(tv_checkin_date.getText().toString());
        }
    }

    private void save() {
        // getData reads views, so it runs here on the UI thread before the worker starts.
        getData();
        showProcessDialog(null);
        new Thread(() -> {
            // Captured before the request, because a successful response fills in the new room id.
            boolean isNewRoom = StringUtils.isEmpty(room.getId());
            // isModify chooses between modifying the room (UpdRoom) and publishing it (ForRent).
            AppApi.AppApiResponse response = RoomApi.updateOrRentRoom(house, room, forRent, isModify);
            if ("SUCCESS".equals(response.resultCode)) {
                // The ids are read from the response JSON; an empty value keeps the id already
                // held.
                String newHouseId = AppUtils.getStrByJson(response.content, "HouseId");
                String newRoomId = AppUtils.getStrByJson(response.content, "RoomId");
                if (!StringUtils.isEmpty(newHouseId)) house.setId(newHouseId);
                if (!StringUtils.isEmpty(newRoomId)) room.setId(newRoomId);
                room.setHouseId(house.getId());
                // The final ids are copied into every equipment item and into the listing before
                // anything is written to the database.
                if (room.itemList != null) {
                    for (RoomItem item : room.itemList) {
                        item.setRoomId(room.getId());
                    }
                }
                forRent.setRoomId(room.getId());
                forRent.setHousetId(house.getId());
                // A fresh publication is marked as live (status 1) with the current time, so the
                // next open in mode 3 sets isRelease and modifies the listing in place.
                if (isRentMode && !isModify) {
                    forRent.setStatus(1);
                    forRent.setPublishTime(CalendarUtils.getCurrentTime());
                }
                // If the local write fails, the success is turned into "DbException", so
                // handleError runs even though the server accepted the change.
                if (!RoomDao.update(house, room, forRent)) {
                    response.resultCode = "DbException";
                }
            }
            runOnUiThread(() -> {
                closeProcessDialog();
                if ("SUCCESS".equals(response.resultCode)) {
                    // RoomAdd is sent only for a room that had no id before the request;
                    // RoomUpdate is sent on every success.
                    if (isNewRoom) {
                        sendBroadcast(Constants.RoomAdd);
                    }
                    sendBroadcast(Constants.RoomUpdate);
                    Tools.Toast_S(mContext, isRentMode && !isModify ? "发布成功" : "保存成功");
                    finish();
                } else {
                    handleError(response);
                }
            });
        }).start();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and results without data are ignored here; super is called for every
        // request code.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case photo:
                    // A null list becomes empty, so the loops in checkData and getData stay safe.
                    pictureList = (List<Picture>) data.getSerializableExtra("pictureList");
                    if (pictureList == null) pictureList = new ArrayList<>();
                    RoomUtils.createImages(iv_photo_img, tv_picNum, pictureList);
                    break;
                case addPubItem:
                    ArrayList<RoomPublicItem> items = (ArrayList<RoomPublicItem>) data.getSerializableExtra("RoomPublicItems");
                    if (items != null) {
                        // Each picked item is added as a new row; items already present are not
                        // checked for duplicates.
                        for (RoomPublicItem item : items) {
                            createItem(null, item);
                        }
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        checkChange();
    }

    /** Changed pictures are confirmed before leaving. */
    private void checkChange() {
        // Only picture changes trigger the prompt; other edits to the form are dropped without
        // asking.
        if (PictureListActivity.isChange) {
            new CustomDialog.Builder(mContext)
                    .setTitle(R.string.dlg_custom_title)
                    .setMessage(R.string.text_hint_info_change)
                    .setNegativeButton(R.string.dlg_bt_cancel, null)
                    .setPositiveButton(R.string.dlg_bt_confirm, (DialogInterface dialog, int which) -> finish())
                    .create().show();
        } else {
            finish();
        }
    }
}
