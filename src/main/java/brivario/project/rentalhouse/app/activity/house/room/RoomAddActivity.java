/*
 * Screen that creates a room, either in an existing house or together with a new house, collecting
 * name, address, floor and layout, rent, pictures and equipment rows. onCreate reads the house, an
 * optional room, bank accounts and an isAddHouse flag from the intent. initData then fills the
 * form straight from that house, or from a fresh database copy loaded on a worker thread. Both
 * save buttons go through checkData, then getHouse and getRoom copy the form into the shared house
 * and room objects. addHouse or addRoom calls the server and the local DAO off the main thread and
 * reports back through handler, which broadcasts, may open the room update screen, and finishes.
 */
package brivario.project.rentalhouse.app.activity.house.room;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.RegeocodeAddress;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.AddressAMapActivity;
import brivario.project.rentalhouse.app.activity.house.PictureListActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.HouseApi;
import brivario.project.rentalhouse.app.appapi.RoomApi;
import brivario.project.rentalhouse.app.callBack.ActivityResultCallback;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.RoomUtils;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.entity.RoomItem;
import brivario.project.rentalhouse.app.entity.RoomPublicItem;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.RentReleaseParmView;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.textView.CleanEditText;
import brivario.project.rentalhouse.app.widgets.textView.ShapeTextView;
import brivario.project.rentalhouse.app.common.Constants;

/**
 * 新建房间
 */
public class RoomAddActivity extends BaseActivity {

    private CleanEditText et_house_name;
    private TextView tv_address;
    private EditText et_building_num;

    private ShapeTextView tv_release;
    private LinearLayout ll_address, ll_image, ll_building_num;

    private RentReleaseParmView rp_view;
    private LinearLayoutCompat ll_equipment;

    private ImageView iv_photo_img;
    private TextView tv_picNum;
    private EditText et_room_name;

    // 设备
    private List<RoomItem> equipments;
    // 初始房间索引
    private int curFloor, toiletNum, hallNum, roomNum;

    // 图片
    private List<Picture> pictureList;

    // 初始配置
    private int rentNum, depositNum, maxFloor,
            totalFloor, elv;
    private double rent, area;

    // 地址数据
    private String province, city, district, houseName, address;
    /**
     * Request code for the picture list screen; onActivityResult matches it against the returned
     * pictureList.
     */
    public final int photo = 1;

    /**
     * Coordinates of the chosen address; they are copied into the house by getHouse and are 0 when
     * the map screen returns no address object.
     */
    private double latitude, longitude;
    private PoiItem item;
    private RegeocodeAddress regeocodeAddress;

    /**
     * Built by getHouse as a one-element list holding the same room object, and sent to the server
     * when a new house is added.
     */
    private List<Room> roomList;
    /**
     * Read from the intent's parcelable extras; passed unchanged to HouseApi.addHouse and
     * HouseDao.save when a new house is created.
     */
    private List<BankAccount> accounts = null;
    private List<Room> configs;

    /**
     * Set by the clicked button before checkData runs; handler reads it after a successful save to
     * decide whether to open RoomUpdateActivity.
     */
    private boolean saveAndRelease;
    private Context mContext;
    /**
     * True when the house has no address yet; only then can the house name be edited and the
     * address row be shown.
     */
    private boolean isUpdateHouse;

    private House house;
    private Room room;
    /**
     * Last address object returned by the map screen; it is passed back to that screen on the next
     * pick so the previous choice can be shown.
     */
    private House addressInfo;
    /**
     * Chooses between creating a house plus its first room (addHouse) and adding a room to an
     * existing house (addRoom).
     */
    private boolean isAddHouse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent must carry a "house" extra: both initData paths and getRoom's houseId step
        // read it, and getExtras() must be non-null for the accounts lookup.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_room_add);
        mContext = RoomAddActivity.this;
        house = (House) getIntent().getSerializableExtra("house");
        room = (Room) getIntent().getSerializableExtra("room");
        accounts = getIntent().getExtras().getParcelableArrayList("accounts");
        isAddHouse = getIntent().getBooleanExtra("isAddHouse", false);
        // Clears the static change flag so checkChange only reacts to picture edits made after
        // this screen opened.
        PictureListActivity.isChange = false;
        // initView must run before initData, because initHouse and initRpView write into the views
        // it looks up.
        initHead();
        initView();
        initData();
        registeRefreshReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.head_title_addnewRoom);
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(onClickListener);
    }

    void initView() {

        ll_address = (LinearLayout) findViewById(R.id.ll_address);
        ll_image = (LinearLayout) findViewById(R.id.ll_image);
        et_house_name = (CleanEditText) findViewById(R.id.et_house_name);
        tv_address = (TextView) findViewById(R.id.tv_address);
        ll_building_num = (LinearLayout) findViewById(R.id.ll_building_num);
        tv_release = (ShapeTextView) findViewById(R.id.tv_release);
        et_room_name = (EditText) findViewById(R.id.et_room_name);
        et_building_num = (EditText) findViewById(R.id.et_building_num);
        rp_view = (RentReleaseParmView) findViewById(R.id.rp_view);
        ll_equipment = (LinearLayoutCompat) findViewById(R.id.ll_equipment);
        iv_photo_img = (ImageView) findViewById(R.id.iv_photo_img);
        tv_picNum = (TextView) findViewById(R.id.tv_picNum);

        // Attaches the watcher that caps the room name at 20 characters.
        et_room_name.addTextChangedListener(textWatcher);
    }

    void initData() {
        // Starts with an empty list so checkData and getImages can loop over it before any picture
        // result arrives.
        pictureList = new ArrayList<>();
        // A new house is shown as passed in, and the floor/rent view keeps its own defaults; an
        // existing house is reloaded first so its floor data is current.
        if (isAddHouse) {
            initHouse();
        } else {
            initAddRoom();
        }
    }

    private void initAddRoom() {
        // The database read runs off the main thread; all view updates are posted back with
        // runOnUiThread.
        new Thread(() -> {
            house = HouseDao.getById(house.getId());
            // Only for manage type 0 are elevator and floor counts taken from the house; the
            // room's maximum floor equals the house's total floor, so a 12-floor house gives
            // totalFloor 12 and maxFloor 12.
            if (house.getManageType() == 0) {
                elv = house.getElevator();
                totalFloor = house.getTotalFloor();
                maxFloor = house.getTotalFloor();
            }
            RoomAddActivity.this.runOnUiThread(() -> {
                initHouse();
                showBuildingNum();
                initRpView();
            });
        }).start();
    }

    private void initHouse() {
        houseName = house.getHouseName();
        province = house.getProvince();
        city = house.getCity();
        district = house.getDistrict();

        longitude = house.getLongitude();
        address = house.getAddress();
        latitude = house.getLatitude();

        et_house_name.setText(houseName);

        // An empty stored address means the house still needs one, so the name stays editable in
        // the main colour and the address picker row appears; otherwise both are locked or hidden.
        isUpdateHouse = StringUtils.isEmpty(address);
        et_house_name.setEnabled(isUpdateHouse);
        et_house_name.setTextColor(CommonUtils.getColor(isUpdateHouse ? R.color.main_color
                : R.color.text_item_date_color));

        ll_address.setVisibility(isUpdateHouse ? View.VISIBLE : View.GONE);
        tv_address.setText(house.getAddress());
    }

    private void showBuildingNum() {
        // Building number applies only to houses whose manage type is not 0.
        ll_building_num.setVisibility(house.getManageType() == 0 ? View.GONE : View.VISIBLE);
    }

    private void initRpView() {
        // The last argument tells the view whether the house is manage type 0, whose floor limits
        // come from the house; values never loaded here are passed as their default 0.
        rp_view.setFloor(elv, curFloor, totalFloor, maxFloor, house.getManageType() == 0);
        rp_view.setHouseType(roomNum, hallNum, toiletNum);
        rp_view.setPaymentNum(rentNum, depositNum);
        rp_view.setRent(rent);
        rp_view.setArea(area);
    }

    @Override
    public void onBaseClick(View v) {
        super.onBaseClick(v);
        switch (v.getId()) {
            case R.id.ll_address:
                selAddress();
                break;
            case R.id.ll_image:
                Intent intent = new Intent(mContext, PictureListActivity.class);
                Bundle bundle = new Bundle();
                // The current pictures are sent along so the picker opens with them; the result
                // replaces the whole list in onActivityResult.
                bundle.putSerializable("pictureList", (Serializable) pictureList);
                // Caps the picker at nine pictures.
                bundle.putInt("maxNum", 9);
                intent.putExtras(bundle);
                startActivityForResult(intent, photo);
                break;
            case R.id.tv_release:
                // 保存并出租
                saveAndRelease = true;
                // Both save buttons share checkData; the only difference is the saveAndRelease
                // flag, which makes the address mandatory and later opens the update screen.
                checkData();
                break;
            case R.id.tv_save:
                // 仅保存
                saveAndRelease = false;
                checkData();
                break;
            case R.id.ll_add_item:
                startActivityForResult(new Intent(RoomAddActivity.this,
                        RoomPublicItemSelectActivity.class)
                        , addPubItem);
                break;
        }
    }

    private void selAddress() {
        Bundle bundle = new Bundle();
        // Passes the previous choice back to the map screen so it can start from it; the plain
        // address string is sent only when non-empty.
        if (addressInfo != null) {
            bundle.putSerializable("addressInfo", addressInfo);
        }
        if (!TextUtils.isEmpty(address)) bundle.putSerializable("address", address);
        startActivityForResult(AddressAMapActivity.class, bundle, 0, new ActivityResultCallback() {
            @Override
            public void onSuccess(Intent data) {
                addressInfo = (House) data.getSerializableExtra("addressInfo");
                address = data.getStringExtra("address");
                // With an address object, the address, region and coordinates all come from it;
                // otherwise only the returned string is kept and region and coordinates are reset
                // to empty strings and 0.
                if (addressInfo != null) {
                    address = addressInfo.getAddress();
                    setAddAddress(addressInfo.getProvince(), addressInfo.getCity(), addressInfo.getDistrict(), addressInfo.getLatitude(), addressInfo.getLongitude());
                } else {
                    setAddAddress("", "", "", 0, 0);
                }
                tv_address.setText(address);
            }

            @Override
            public void onCancel() {

            }
        });

    }

    /**
     * 添加公共设备
     */
    public static final int addPubItem = 2;

    /**
     * Inflates one equipment row and appends it to ll_equipment; when items is null the row is
     * built from pubItems, which must then be non-null, and gets focus on its value field.
     */
    void createItem(RoomItem items, RoomPublicItem pubItems) {

        View inflate = LayoutInflater.from(RoomAddActivity.this).inflate(R.layout.item_house_room_item, null);
        ImageView imageloca = (ImageView) inflate.findViewById(R.id.iv_item_delete);
        TextView btn_delete = (TextView) inflate.findViewById(R.id.tv_delete_releay);

        // Tapping a row's icon either closes an already opened row or slides this row left to
        // reveal its delete button.
        imageloca.setOnClickListener(v -> {
            // getX stays non-zero after a row has been re-laid out at a negative left, so a row
            // still open sends the tap to resetSideDel instead.
            if (sideLayout != null && sideLayout.getX() != 0) {
                resetSideDel();
            } else {

                // Blocks resetSideDel until this slide has finished.
                isshowdelanim = true;
                LinearLayout parent = (LinearLayout) v.getParent();
                sideLayout = parent;
                TextView view = (TextView) ((LinearLayout) sideLayout.getParent()).findViewById(R.id.tv_delete_releay);
                sideTextViwe = view;
                final int width = sideTextViwe.getWidth();

                // Slides the row and its delete text left by the delete text's width over 400 ms.
                TranslateAnimation moveAnim = new TranslateAnimation(0, -width, 0, 0);
                moveAnim.setDuration(400);
                moveAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        //解决动画后复位问题--------------
                        parent.clearAnimation();
                        int left = -width;
                        int top = 0;
                        int right = parent.getWidth() - width;
                        int bottom = parent.getHeight();
                        parent.layout(left, top, right, bottom);
                        //---------------------------------
                        view.clearAnimation();
                        int left2 = parent.getWidth() - width;
                        int top2 = 0;
                        int right2 = parent.getWidth();
                        int bottom2 = view.getHeight();
                        view.layout(left2, top2, right2, bottom2);
                        //--------
                        isshowdelanim = false;
                    }
                });
                parent.startAnimation(moveAnim);
                view.startAnimation(moveAnim);
            }
        });

        btn_delete.setOnClickListener(view -> {

            // The delete text's grandparent is the inflated row that was added to ll_equipment.
            LinearLayout parent = (LinearLayout) view.getParent().getParent();

            // Forgets the opened row so a later tap does not try to slide back a removed view.
            if (sideLayout != null) {
                sideLayout = null;
            }
            if (sideTextViwe != null) {
                sideTextViwe = null;
            }

            ll_equipment.removeView(parent);
        });

        EditText itemKey = (EditText) inflate.findViewById(R.id.tv_item_key);
        EditText itemValue = (EditText) inflate.findViewById(R.id.tv_item_value);

        if (items != null) {
            itemKey.setText(items.getItemName());
            itemValue.setText(items.getItemValue());
        } else {
            // 获取焦点
            itemValue.requestFocus();
            itemKey.setText(pubItems.getItemName());
        }

        // The item name is fixed; only its value can be typed.
        itemKey.setEnabled(false);

        ll_equipment.addView(inflate);
    }

    /**
     * Flags and references shared by the row swipe: they record which row is open and whether a
     * slide is running, so at most one row is open at a time.
     */
    boolean isshowdelanim = false;
    boolean ishideanim = false;
    LinearLayout sideLayout = null;
    TextView sideTextViwe = null;

    /**
     * Slides the open row back right by the delete text's width, then re-lays it out at its
     * resting position and forgets it.
     */
    void resetSideDel() {
        //先执行一个向右的动画
        if (isshowdelanim || ishideanim) {
            return;
        }
        ishideanim = true;
        TranslateAnimation moveAnim1 = new TranslateAnimation(0, sideTextViwe.getWidth(), 0, 0);
        moveAnim1.setDuration(400);

        sideLayout.startAnimation(moveAnim1);
        sideTextViwe.startAnimation(moveAnim1);

        moveAnim1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //解决动画后复位问题--------------

                if (sideLayout == null) {
                    ishideanim = false;
                    return;
                }

                sideLayout.clearAnimation();
                int left = 0;
                int top = 0;
                // Returns the row to its rest position; with a 1000 px row and 120 px delete text
                // the row goes to 0..1000 and the text to 1000..1120, just outside the row.
                int right = sideLayout.getWidth();
                int bottom = sideLayout.getHeight();
                sideLayout.layout(left, top, right, bottom);
                //---------------------------------
                sideTextViwe.clearAnimation();
                int left2 = sideLayout.getWidth();
                int top2 = 0;
                int right2 = sideLayout.getWidth() + sideTextViwe.getWidth();
                int bottom2 = sideTextViwe.getHeight();
                sideTextViwe.layout(left2, top2, right2, bottom2);
                //--------
                sideLayout = null;
                sideTextViwe = null;
                ishideanim = false;
            }
        });
    }

    /**
     * 校验必填数据
     */
    private void checkData() {
        // Drops a repeated tap so one press cannot start two saves.
        if (AppUtils.isFastDoubleClick()) return;

        // 出租时, 地址不能为空
        if (saveAndRelease && StringUtils.isEmpty(tv_address.getText().toString())) {
            showMessgeDialog(0, R.string.not_house_address);
            return;
        }
        // 房间名不能为空
        if (StringUtils.isEmpty(et_room_name.getText().toString())) {
            Tools.Toast_S(mContext, R.string.not_room_name);
            return;
        }

        // 有未上传的图片时, 弹框确认
        boolean flag = false;
        // Any picture whose upload status is not 0 is still pending; getImages keeps only status
        // 0, so such pictures would be left out of the saved room.
        for (Picture pic : pictureList) {
            if (pic.upLoadStatus != 0) {
                flag = true;
                break;
            }
        }
        // With statuses 0, 1 and 0 the dialog appears and the room is saved with two pictures if
        // the user continues; the cancel-labelled button has no listener.
        if (flag) {
            new CustomDialog.Builder(this)
                    .setTitle(R.string.dlg_custom_title)
                    .setMessage(R.string.dlg_otherPhoto_desrict)
                    .setPositiveButton(R.string.dlg_bt_cancel, null)
                    .setNegativeButton(R.string.dlg_bt_confirm,
                            (dialog, which) -> saveOrUpdate()).create().show();
        } else {
            saveOrUpdate();
        }
    }

    private void saveOrUpdate() {
        if (isAddHouse) {
            addHouse();
        } else {
            addRoom();
        }
    }

    /**
     * Runs on the main thread and takes results from addHouse and addRoom, which both post what 1
     * with the API response as obj.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog opened before the worker thread started is closed before any
            // result is handled.
            closeProcessDialog();
            AppApi.AppApiResponse result = (AppApi.AppApiResponse) msg.obj;
            // A database failure after a server success arrives here as "DbException", so it takes
            // the error branch like a server error.
            if ("SUCCESS".equals(result.resultCode)) {
                if (msg.what == 1) {
                    // 发送广播
                    if (isAddHouse) {
                        // 添加房源
                        Intent intent = new Intent(mContext, RoomListActivity.class);
                        intent.putExtra("house", house);
                        RoomAddActivity.this.startActivity(intent);
                        sendBroadcast(Constants.HouseAdd);
                    } else {
                        sendBroadcast(Constants.RoomAdd);
                    }

                    // Save-and-rent opens the update screen for the saved room with status 1; this
                    // relies on room having an id by now.
                    if (saveAndRelease) {
                        Intent intent = new Intent(mContext, RoomUpdateActivity.class);
                        intent.putExtra("houseId", house.getId());
                        intent.putExtra("roomId", room.getId());
                        intent.putExtra("currRoomStatus", 1);
                        RoomAddActivity.this.startActivity(intent);
                    }
                }
                // Any successful result closes this screen, whether or not another screen was
                // opened.
                finish();
            } else {
                handleError(result);
            }
        }
    };

    /**
     * 添加房源及房间
     */
    void addHouse() {
        // 1. 获取参数, 2. 添加房源, 3. 保存到数据库
        getHouse();
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse appApiResponse = HouseApi.addHouse(
                    house,
                    accounts,
                    null,
                    roomList,
                    configs,
                    room.getBuildingNo()
            );

            if ("SUCCESS".equals(appApiResponse.resultCode)) {
                // A local one-element list holding the same room is used for parsing and the
                // database save; it hides the field of the same name.
                List<Room> roomList = new ArrayList<>();
                roomList.add(room);
                // 解析新增结果
                HouseApi.parseHoseAdd(appApiResponse.content.toString(), house, roomList, configs);
                // The database save happens only after a server success; a failed save turns the
                // reply into "DbException" for the handler.
                if (!HouseDao.save(house, roomList, accounts, null)) {
                    // 数据库保存错误
                    appApiResponse.resultCode = "DbException";
                }
            }

            Message message = handler.obtainMessage(1);
            message.obj = appApiResponse;
            handler.sendMessage(message);
        }).start();

    }

    /**
     * 添加房间
     */
    void addRoom() {
        getHouse();
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse appApiResponse = RoomApi.addRoom(house, room);

            if ("SUCCESS".equals(appApiResponse.resultCode)) {
                // The server reply supplies the new room id and its sort number.
                String roomId = AppUtils.getStrByJson(appApiResponse.content, "RoomId");
                int sortNo = AppUtils.getIdByJson(appApiResponse.content, "SortNo");
                room.setId(roomId);
                room.setOrderNum(sortNo);

                if (room.itemList != null && room.itemList.size() > 0) {
                    // Each equipment item gets the new room id before the room is written locally.
                    for (RoomItem item : room.itemList) {
                        item.setRoomId(room.getId());
                    }
                }
                if (!RoomDao.save(house, room)) {
                    // 数据库保存错误
                    appApiResponse.resultCode = "DbException";
                }
            }
            Message message = handler.obtainMessage(1);
            message.obj = appApiResponse;
            handler.sendMessage(message);
        }).start();
    }

    private void getHouse() {
        // Fills the room from the form first, since the house takes its elevator and total floor
        // from the room.
        getRoom();
        house.setElevator(room.getElevator());
        house.setTotalFloor(room.getTotalFloor());
        house.setProvince(province);
        house.setCity(city);
        house.setDistrict(district);
        house.setLatitude(latitude);
        house.setLongitude(longitude);
        house.setAddress(address);
        house.setHouseName(et_house_name.getText().toString());

        // Both lists hold the same single room object, so changes to one are seen through the
        // other.
        roomList = new ArrayList<>();
        roomList.add(room);
        configs = new ArrayList<>();
        configs.add(room);
    }

    private void getRoom() {
        // A room passed in the intent is reused and overwritten; otherwise a new one is created.
        if (room == null) {
            room = new Room();
        }
        // The house id is set only when a house exists; the other room values are always read
        // fresh from the views.
        if (house != null) {
            room.setHouseId(house.getId());
        }
        room.setRoomName(et_room_name.getText().toString());
        room.setBuildingNo(et_building_num.getText().toString());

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

        // Only pictures with upload status 0 are attached; equipment rows are read back from
        // ll_equipment.
        room.pics = getImages();
        room.itemList = RoomUtils.getEquipments(ll_equipment);
    }

    /**
     * 已上传的图片
     */
    List<Picture> getImages() {
        // Returns a new list of the pictures with upload status 0, in their original order; an
        // empty pictureList gives an empty list.
        List<Picture> list = new ArrayList<>();
        for (Picture pic : pictureList) {
            if (pic.upLoadStatus == 0) {
                list.add(pic);
            }
        }
        return list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results change nothing; super is still called for every result.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case photo:
                    // The returned list replaces the current pictures entirely, and the thumbnail
                    // and count views are redrawn from it.
                    pictureList = (List<Picture>) data.getSerializableExtra("pictureList");
                    RoomUtils.createImages(iv_photo_img, tv_picNum, pictureList);
                    break;
                case addPubItem:
                    @SuppressWarnings("unchecked")
                    ArrayList<RoomPublicItem> RoomPublicItems = (ArrayList<RoomPublicItem>) data.
                            getSerializableExtra("RoomPublicItems");
                    // Each item picked on the public item screen is appended as a new equipment
                    // row.
                    for (RoomPublicItem item : RoomPublicItems) {
                        createItem(null, item);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Keeps region and coordinates in fields until getHouse copies them into the house.
     */
    private void setAddAddress(String province, String city, String district,
                               double latitude, double longitude) {
        this.province = province;
        this.city = city;
        this.district = district;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void onBackPressed() {
        checkChange();
    }

    void checkChange() {
        // Only the picture screen's change flag is checked; text edits alone let the screen close
        // without asking.
        if (PictureListActivity.isChange) {
            new CustomDialog.Builder(RoomAddActivity.this)
                    .setTitle(R.string.dlg_custom_title)
                    .setMessage(R.string.text_hint_info_change)
                    .setNegativeButton(R.string.dlg_bt_cancel, null)
                    .setPositiveButton(R.string.dlg_bt_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create().show();
        } else {
            finish();
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_head_left:
                    checkChange();
                    break;
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        // Pattern matching one character in the common CJK range, used by getChineseCount.
        private String regEx = "[\\u4e00-\\u9fa5]";
        private CharSequence temp;
        private int byteCount;
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // temp keeps the sequence passed to beforeTextChanged; afterTextChanged measures its
            // length.
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = et_room_name.getSelectionStart();
            editEnd = et_room_name.getSelectionEnd();

            byteCount = temp.length();
            // Above 20 characters a toast is shown and the characters from one before the
            // selection start to the selection end are deleted, then the text is set again with
            // the cursor at the end.
            if (byteCount > 20) {
                Tools.Toast_S(RoomAddActivity.this,"房间名称最多20个字");
                s.delete(editStart - 1, editEnd);
                et_room_name.setText(s);
                et_room_name.setSelection(s.length());
            }
        }

        // Counts pattern matches in str; the pattern has no groups, so groupCount is 0 and each
        // match adds exactly one.
        private int getChineseCount(String str) {
            Pattern pat = Pattern.compile(regEx);
            Matcher mat = pat.matcher(str);
            int count = 0;
            while (mat.find()) {
                for (int i = 0; i <= mat.groupCount(); i++) {
                    count++;
                }
            }
            return count;
        }
    };
}
