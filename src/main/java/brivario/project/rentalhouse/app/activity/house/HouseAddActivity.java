/*
 * Lets the user create a new rental house or edit an existing one, chosen by whether a "house"
 * extra arrives in the intent. The form state (address, floors, elevator type, house type,
 * facilities, bank accounts) lives in fields and is copied into the House object by getHouseInfo
 * when the user presses the head-right button. A new house is not sent to the server here: it is
 * bundled and handed to a room-entry screen, and this screen stays open until a HouseAdd broadcast
 * reaches its receiver. Edits and deletes run HouseApi and then HouseDao on a worker thread and
 * report back through the handler, which broadcasts the change and finishes with RESULT_OK.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.google.android.flexbox.FlexboxLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomAddActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomListActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomsSelectActivity;
import brivario.project.rentalhouse.app.activity.me.AreaActivity;
import brivario.project.rentalhouse.app.activity.me.BankAccountListActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.HouseApi;
import brivario.project.rentalhouse.app.callBack.ActivityResultCallback;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.PhoneAddressUtils;
import brivario.project.rentalhouse.app.common.RoomUtils;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.Area;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.Facilities;
import brivario.project.rentalhouse.app.entity.GoldInfo;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.RoomPublicItem;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.LeaseUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.layout.SingleSelectItem;
import brivario.project.rentalhouse.app.widgets.textView.CleanEditText;
import brivario.project.rentalhouse.app.common.Constants;

/**
 * 添加、编辑房屋
 */
public class HouseAddActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the bank account list screen; onActivityResult matches on it to replace the
     * accounts list.
     */
    public static final int addBankAccount = 1;
    /**
     * Set once the bank account screen returns OK, so cancel and back ask for confirmation before
     * discarding the change.
     */
    private boolean bankAccountChange;

    /**
     * Last location picked on the map screen; in edit mode it is seeded from the house so the
     * picker opens at the saved city and coordinates.
     */
    private House addressInfo;
    private RegeocodeAddress regeocodeAddress;
    private PoiItem item;
    private String houseName;
    private String address;
    private String province;
    private String city;
    private String district;
    private String region;
    private String townShip;
    private double latitude;
    private double longitude;
    /**
     * Null in add mode until getHouseInfo creates it; an empty id marks a house that has not been
     * saved yet.
     */
    House house;
    SingleSelectItem stv_city;
    SingleSelectItem stv_address;
    LinearLayout ll_floor_num;
    LinearLayout ll_add_more;
    LinearLayout ll_module_rooms_more;
    LinearLayout ll_floor_total;
    LinearLayout ll_house_type;
    LinearLayout ll_elevator_type;
    LinearLayout ll_bank_account;

    TextView tv_house_type;
    TextView tv_elevator_type;
    TextView tv_floor_total;
    TextView tv_floor_num;
    EditText tv_floor_prefix;
    FlexboxLayout fbl_facilities;
    TextView tv_delete;
    private CleanEditText et_house_name;

    LinearLayout ll_bank_info;
    TextView tv_bank_name;
    TextView tv_bank_hint;
    TextView tv_bank_num;
    TextView tv_bank_remark;
    TextView tv_bank_other;
    ScrollView sc_house_add;
    LinearLayout ll_facilities;
    ToggleButton tb_addMore;
    /**
     * One-based index into Config.getHouseTypeNames(); the label is read with index minus one, so
     * the default 1 shows the first name.
     */
    int selectHouseTypeIdx = 1;
    /**
     * 1 is the plain room-by-room mode and 0 is the floor-grid mode turned on by tb_addMore; it
     * picks the next screen in saveOrUpdateHouse and whether facilities are shown.
     */
    int roomAddType = 1;

    private List<Facilities> facilitiesList = new ArrayList<>();//房屋设施列表
    private List<BankAccount> accounts = new ArrayList<>();

    GoldInfo goldInfo;

    /**
     * Maximum prefix length enforced by textWatcher, counted in characters, not bytes.
     */
    private int charMaxNum = 5;
    /**
     * Zero-based index into Config.getElevatorTypeNames(); the elevator dialog works one-based, so
     * its callbacks shift by one.
     */
    int elvType = 0;
    /**
     * Total floor count for a new house; it is also passed as floorCount to the floor-grid screen.
     */
    int selectFloorTotalIdx = 6;
    /**
     * Value picked from house_FloorNums; in floor-grid mode it is sent as roomCount, the number of
     * rooms on each floor.
     */
    int selectFloorNumIdx = 5;

    /**
     * Choice labels "1" to "99" for the floor number dialog; filled in onCreate before any click
     * can read it.
     */
    String[] house_FloorNums;
    private Context mContext;

    /**
     * Receives worker-thread results: what 1 is a new house, 2 an update, 3 a delete, and obj is
     * the AppApiResponse.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            // Only the literal result code "SUCCESS" counts; the workers replace it with
            // "DbException" when the local database write fails, so that case goes to handleError.
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    case 1:
                        // 新增房产
                        sendBroadcast(Constants.HouseAdd);
                        Intent intent2 = new Intent(HouseAddActivity.this, RoomListActivity.class);
                        intent2.putExtra("house", house);
                        HouseAddActivity.this.startActivity(intent2);
                        break;
                    case 2:
                        // After a successful update, address data tied to this house id is
                        // refreshed before the update broadcast goes out.
                        PhoneAddressUtils.updateAllToAddressByHouseOrRoom(mContext, house.getId(), true);
                        sendBroadcast(Constants.HouseUpdate);
                        break;
                    case 3:
                        // 删除房产
                        sendBroadcast(Constants.HouseDelete);
                        Tools.Toast_S("房产删除成功");
                        break;
                }
                // Every successful case closes this screen and tells the caller something changed.
                setResult(RESULT_OK);
                finish();
            } else {
                // On failure the screen stays open with the form intact, so the user can retry.
                handleError(response);
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_house_add);
        mContext = this;
        // A null extra puts the screen into add mode; initData and saveOrUpdateHouse both branch
        // on it.
        house = (House) getIntent().getSerializableExtra("house");
        goldInfo = (GoldInfo) getIntent().getSerializableExtra("goldInfo");
        initHead();
        initView();
        initData();
        // Built after initData because it is only read when the floor number row is clicked.
        house_FloorNums = new String[99];
        for (int i = 1; i <= 99; i++) {
            house_FloorNums[i - 1] = String.valueOf(i);
        }
        // Listens for HouseAdd so this screen closes once a house has been created.
        registeReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_left.setText(R.string.head_title_cancel);
        btn_head_right.setText(R.string.head_title_next);
        ll_head_left.setOnClickListener(this);
        btn_head_right.setOnClickListener(this);
    }

    void initView() {
        et_house_name = findViewById(R.id.et_house_name);
        stv_city = findViewById(R.id.stv_city);
        stv_address = findViewById(R.id.stv_address);
        tv_delete = findViewById(R.id.tv_delete);
        sc_house_add = findViewById(R.id.sc_house_add);
        tv_delete.setOnClickListener(this);
        ll_house_type = findViewById(R.id.ll_house_type);
        ll_add_more = findViewById(R.id.ll_add_more);
        ll_module_rooms_more = findViewById(R.id.ll_module_rooms_more);
        ll_floor_total = findViewById(R.id.ll_floor_total);
        ll_floor_num = findViewById(R.id.ll_floor_num);
        tv_house_type = findViewById(R.id.tv_house_type);
        tv_elevator_type = findViewById(R.id.tv_elevator_type);
        tv_floor_total = findViewById(R.id.tv_floor_total);
        tv_floor_num = findViewById(R.id.tv_floor_num);
        tv_floor_prefix = findViewById(R.id.tv_floor_prefix);
        ll_elevator_type = findViewById(R.id.ll_elevator_type);
        ll_bank_account = findViewById(R.id.ll_bank_account);
        ll_bank_info = findViewById(R.id.ll_bank_info);
        tv_bank_hint = findViewById(R.id.tv_bank_hint);
        tv_bank_name = findViewById(R.id.tv_bank_name);
        tv_bank_num = findViewById(R.id.tv_bank_num);
        tv_bank_remark = findViewById(R.id.tv_bank_remark);
        tv_bank_other = findViewById(R.id.tv_bank_other);
        ll_facilities = findViewById(R.id.ll_facilities);
        fbl_facilities = findViewById(R.id.fbl_facilities);
        ll_house_type.setOnClickListener(this);
        ll_floor_total.setOnClickListener(this);
        ll_floor_num.setOnClickListener(this);
        ll_bank_account.setOnClickListener(this);
        ll_elevator_type.setOnClickListener(this);
        tb_addMore = findViewById(R.id.tb_addMore);
        // Checking the toggle switches roomAddType to 0 and shows the floor-grid and facility
        // sections; unchecking restores mode 1.
        tb_addMore.setOnCheckedChangeListener((buttonView, isChecked) -> setMore(isChecked));
        // Enforces the charMaxNum limit on the floor prefix as the user types.
        tv_floor_prefix.addTextChangedListener(textWatcher);
        // While a row is slid open for deletion, the first touch on the scroll view slides it back
        // and is consumed, so it does not scroll.
        findViewById(R.id.sc_house_add).setOnTouchListener((v, event) -> {
            if (sideLayout != null && sideLayout.getX() != 0) {
                resetSideDel();
                return true;
            }
            return false;
        });
    }

    void initData() {
        // Add mode: bank hint instead of account details, and default floor labels such as "6(电梯)"
        // from selectFloorTotalIdx 6.
        if (house == null) {
            tv_head_middle.setText(R.string.head_title_addnewHouse);
            tv_bank_hint.setVisibility(View.VISIBLE);
            ll_bank_info.setVisibility(View.GONE);
            tv_floor_total.setText(selectFloorTotalIdx + "(电梯)");
            tv_floor_num.setText(String.valueOf(selectFloorNumIdx));
        } else {
            tv_head_middle.setText(R.string.head_title_editHouse);
            btn_head_right.setText(R.string.head_title_save);
            // Edit mode copies the stored house into the form fields so that getHouseInfo writes
            // unchanged values back if the user edits nothing.
            roomAddType = house.getManageType();
            province = house.getProvince();
            city = house.getCity();
            district = house.getDistrict();
            address = house.getAddress();
            latitude = house.getLatitude();
            longitude = house.getLongitude();
            region = house.getRegion();
            townShip = house.getTownShip();
            elvType = house.getElevator();
            et_house_name.setText(house.getHouseName());
            stv_address.setRightString(house.getAddress());
            selectHouseTypeIdx = house.getHouseType();
            // The mode toggle and floor-grid section are hidden when editing, so roomAddType stays
            // the stored manage type; facilities show only for manage type 0.
            ll_add_more.setVisibility(View.GONE);
            ll_module_rooms_more.setVisibility(View.GONE);
            ll_facilities.setVisibility(house.getManageType() == 0 ? View.VISIBLE : View.GONE);
            tv_delete.setVisibility(View.VISIBLE);
            ll_elevator_type.setVisibility(View.VISIBLE);
            stv_city.setRightString(LeaseUtils.getAddress(house.getProvince(), house.getCity(), house.getDistrict()));
            // Gives the map picker the saved city and coordinates as a starting point.
            addressInfo = new House();
            addressInfo.setCity(city);
            addressInfo.setLongitude(longitude);
            addressInfo.setLatitude(latitude);
        }
        // Database reads run off the UI thread; both views are then drawn on the UI thread.
        // Accounts are only loaded for an existing house.
        new Thread(() -> {
            facilitiesList = HouseDao.getFacilities();
            if (house != null)
                accounts = UserDao.getAccountByHid(house.getId());
            runOnUiThread(() -> {
                showBankAccount();
                showFacilities();
            });
        }).start();
        // House type is one-based and elevator type zero-based, hence the different indexing of
        // the two name arrays.
        tv_house_type.setText(Config.getHouseTypeNames()[selectHouseTypeIdx - 1]);
        tv_elevator_type.setText(Config.getElevatorTypeNames()[elvType]);
    }

    /**
     * Shows only the first account in full and summarises the rest; with no accounts the hint is
     * shown instead.
     */
    private void showBankAccount() {
        if (accounts != null && accounts.size() > 0) {
            BankAccount account = accounts.get(0);
            String name = account.getBankName();
            // A blank bank name is shown as "其他", with the payee appended when present.
            if (StringUtils.isEmpty(name))
                name = "其他";
            if (!StringUtils.isEmpty(account.getPayee()))
                name += " " + account.getPayee();
            tv_bank_name.setText(name);
            tv_bank_num.setText(account.getBankAccount());
            tv_bank_remark.setText(account.getRemark());
            // Bank type 0 hides the number row; a blank remark hides the remark row.
            if (account.getBankType() == 0)
                tv_bank_num.setVisibility(View.GONE);
            else tv_bank_num.setVisibility(View.VISIBLE);
            if (StringUtils.isEmpty(account.getRemark())) tv_bank_remark.setVisibility(View.GONE);
            else tv_bank_remark.setVisibility(View.VISIBLE);
            // With three accounts the extra line reads "...等3个账户".
            if (accounts.size() > 1) {
                tv_bank_other.setText("...等" + accounts.size() + "个账户");
                tv_bank_other.setVisibility(View.VISIBLE);
            } else tv_bank_other.setVisibility(View.GONE);
            tv_bank_hint.setVisibility(View.GONE);
            ll_bank_info.setVisibility(View.VISIBLE);
        } else {
            tv_bank_hint.setVisibility(View.VISIBLE);
            ll_bank_info.setVisibility(View.GONE);
        }
    }

    /**
     * Runs its own worker so the per-house facility query stays off the UI thread, then rebuilds
     * the flexbox on the UI thread.
     */
    private void showFacilities() {
        new Thread(() -> {
            // 修改房产时查询勾选设施
            if (house != null) {
                List<Facilities> list = HouseDao.getFacilitiesByHid(house.getId());
                if (list != null && facilitiesList != null) {
                    // Ticks a facility when any saved facility has the same name; matching is by
                    // name, so two facilities with one name are both ticked.
                    for (Facilities o1 : facilitiesList) {
                        for (Facilities o2 : list) {
                            if (o1.getFacilitiesName().equals(o2.getFacilitiesName())) {
                                o1.setChecked(true);
                            }
                        }
                    }
                }
            }
            // All chips are removed first, so calling this again does not duplicate them; each
            // chip is built bound to its Facilities object.
            runOnUiThread(() -> {
                if (facilitiesList == null) return;
                fbl_facilities.removeAllViews();
                for (Facilities one : facilitiesList) {
                    fbl_facilities.addView(
                            RoomUtils.createSingleItem(mContext, one, one.getFacilitiesName(), true));
                }
            });
        }).start();
    }

    /**
     * Handles the address and city rows, both of which return results through the
     * ActivityResultCallback helper.
     */
    @Override
    public void onBaseClick(View v) {
        super.onBaseClick(v);
        Bundle bundle = null;
        switch (v.getId()) {
            case R.id.stv_address:
                bundle = new Bundle();
                if (addressInfo != null) {
                    bundle.putSerializable("addressInfo", addressInfo);
                }
                // The current address is passed to the picker when one exists, so the picker
                // starts from the user's earlier choice.
                if (!TextUtils.isEmpty(address)) {
                    bundle.putSerializable("address", address);
                }
                bundle.putString("city", city);
                // The picker returns an optional House with full location data plus a plain
                // address string; when the House is present its address wins.
                startActivityForResult(AddressAMapActivity.class, bundle, 0, new ActivityResultCallback() {
                    @Override
                    public void onSuccess(Intent data) {
                        addressInfo = (House) data.getSerializableExtra("addressInfo");
                        address = data.getStringExtra("address");
                        // Province, city, district, coordinates and region come from the picked
                        // location, and the township is cleared to "".
                        if (addressInfo != null) {
                            address = addressInfo.getAddress();
                            setAddAddress(addressInfo.getProvince(), addressInfo.getCity(), addressInfo.getDistrict(),
                                    addressInfo.getLatitude(), addressInfo.getLongitude(), addressInfo.getRegion(), "");
                        }
                        stv_address.setRightString(address);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case R.id.stv_city:
                actionCity();
                break;
        }
    }

    /**
     * Picking an area from the list only fixes the administrative area: coordinates are reset to 0
     * and region and township to "".
     */
    private void actionCity() {
        startActivityForResult(AreaActivity.class, null, 0, new ActivityResultCallback() {
            @Override
            public void onSuccess(Intent data) {
                Area area = (Area) data.getSerializableExtra("area");
                // An Area with an empty province or city is stored as "海外" or "未知地区" by
                // setAddAddress.
                setAddAddress(area.getProvince(), area.getCity(), area.getDistrict(), 0, 0, "", "");
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        Bundle bundle;
        switch (v.getId()) {
            case R.id.ll_head_left:
                // Only a changed bank account list triggers the confirm dialog; other unsaved form
                // edits are dropped without asking.
                if (bankAccountChange) {
                    new CustomDialog.Builder(this).setTitle(R.string.dlg_custom_title)
                            .setMessage(R.string.text_hint_info_change)
                            .setNegativeButton(R.string.dlg_bt_cancel, null)
                            .setPositiveButton(R.string.dlg_bt_confirm, (dialog, which) -> finish())
                            .create().show();
                } else finish();
                break;
            case R.id.btn_head_right:
                saveOrUpdateHouse();
                break;
            case R.id.ll_house_type:
                // The dialog gets the one-based selectHouseTypeIdx and writes its picked position
                // straight back.
                DialogUtils.showSingleDialog(this, R.string.text_house_type_select, selectHouseTypeIdx,
                        Config.getHouseTypeNames(), tv_house_type, position -> selectHouseTypeIdx = (int) position);
                break;
            case R.id.ll_elevator_type:
                // Elevator type 0 is shown as dialog position 1, and the picked position is stored
                // minus one.
                DialogUtils.showSingleDialog(this, "请选择上楼方式", elvType + 1,
                        Config.getElevatorTypeNames(), tv_elevator_type, position -> elvType = (int) position - 1);
                break;
            case R.id.ll_floor_total:
                // The floor dialog returns an int array of elevator type then total floors, so
                // picking total floors can also change the elevator type.
                DialogUtils.showHouseFloorDialog(this, elvType, selectFloorTotalIdx, tv_floor_total,
                        position -> {
                            int[] ft = (int[]) position;
                            elvType = ft[0];
                            selectFloorTotalIdx = ft[1];
                        });
                break;
            case R.id.ll_floor_num:
                // The index returned becomes the stored value and its label is written into
                // tv_floor_num by the dialog helper.
                DialogUtils.showSingleDialog(this, R.string.text_house_FloorNum, selectFloorNumIdx, house_FloorNums,
                        tv_floor_num, position -> selectFloorNumIdx = (int) position);
                break;
            case R.id.tv_delete:
                // Deletion only starts after the user confirms the tip dialog.
                DialogUtils.showDelHouseTips(this, position -> deleteHouse(house));
                break;
            case R.id.ll_bank_account:
                intent = new Intent(HouseAddActivity.this, BankAccountListActivity.class);
                bundle = new Bundle();
                // The current accounts are passed as a parcelable list; the result replaces the
                // whole list in onActivityResult.
                bundle.putParcelableArrayList("accounts", (ArrayList<? extends Parcelable>) accounts);
                intent.putExtras(bundle);
                intent.putExtra("isEdit", false);
                startActivityForResult(intent, addBankAccount);
                break;
        }
    }

    /**
     * Deletes on the server first and only then locally; the response goes to the handler as
     * message 3 either way.
     */
    void deleteHouse(House house) {
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse response = HouseApi.deleteHouse(house);
            if ("SUCCESS".equals(response.resultCode)) {
                // A failed local delete after a server success is reported as "DbException" so the
                // handler shows an error.
                if (!HouseDao.delete(house))
                    response.resultCode = "DbException";
            }
            Message message = handler.obtainMessage(3);
            message.obj = response;
            handler.sendMessage(message);
        }).start();
    }

    /**
     * Stores the picked location in the form fields and shows the area label built from the raw
     * codes.
     */
    private void setAddAddress(String proCode, String cityCode, String disCode,
                               double latitude, double longitude, String region, String townShip) {
        // Empty codes get fallback names in the stored fields, while the label passed to
        // LeaseUtils still uses the original values.
        province = StringUtils.isEmpty(proCode) ? "海外" : proCode;
        city = StringUtils.isEmpty(cityCode) ? "未知地区" : cityCode;
        district = disCode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.region = region;
        this.townShip = townShip;
        stv_city.setRightString(LeaseUtils.getAddress(proCode, cityCode, disCode));
    }

    private void addHouse() {
    }

    /**
     * Only an OK result for the bank account request is handled; other codes fall through to the
     * base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case addBankAccount:
                    // Replaces the accounts list with the edited one and marks it changed, so
                    // cancel and back ask before discarding.
                    accounts = data.getExtras().getParcelableArrayList("accounts");
                    showBankAccount();
                    bankAccountChange = true;
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 保存房屋
     */
    void saveOrUpdateHouse() {
        // Repeated quick taps are ignored, so one press cannot start two screens or two updates.
        if (AppUtils.isFastDoubleClick()) return;
        // The house name is the only required field; everything else falls back to the form
        // defaults.
        if (StringUtils.isEmpty(et_house_name.getText().toString())) {
            showMessgeDialog(0, R.string.not_house_name);
            return;
        }
        getHouseInfo();
        Bundle bundle = new Bundle();
        // A house with no id has not been saved, so it is handed to a room screen together with
        // its accounts instead of being updated.
        if (StringUtils.isEmpty(house.getId())) {
            bundle.putSerializable("house", house);
            bundle.putParcelableArrayList("accounts", (ArrayList<? extends Parcelable>) accounts);
            // Floor-grid mode also passes floor count, rooms per floor, ticked facilities and
            // goldInfo to the room selection screen.
            if (roomAddType == 0) {
                // 按楼层数、每层房间数选择房间
                Intent intent2 = new Intent(mContext, RoomsSelectActivity.class);
                bundle.putInt("floorCount", selectFloorTotalIdx);
                bundle.putInt("roomCount", selectFloorNumIdx);
                bundle.putSerializable("facilities", (Serializable) RoomUtils.getFacilities(fbl_facilities));
                bundle.putSerializable("goldInfo", goldInfo);
                intent2.putExtras(bundle);
                startActivity(intent2);
            } else {
                // 普通模式
                Intent intent2 = new Intent(mContext, RoomAddActivity.class);
                // Room-by-room mode marks the request as part of adding a house; this screen stays
                // open until the HouseAdd broadcast arrives.
                bundle.putBoolean("isAddHouse", true);
                intent2.putExtras(bundle);
                startActivity(intent2);
            }
        } else updateHouse();
    }

    /**
     * Copies every form field into house, creating it on first use, and returns the same object.
     */
    private House getHouseInfo() {
        if (house == null)
            house = new House();
        house.setHouseName(et_house_name.getText().toString());
        house.setProvince(province);
        house.setCity(city);
        house.setDistrict(district);
        house.setAddress(address);
        house.setLatitude(latitude);
        house.setLongitude(longitude);
        house.setRegion(region);
        house.setTownShip(townShip);
        house.setHouseType(selectHouseTypeIdx);
        house.setManageType(roomAddType);
        // Total floors and prefix are written only for an unsaved house, so editing never changes
        // them.
        if (StringUtils.isEmpty(house.getId())) {
            house.setTotalFloor(selectFloorTotalIdx);
            house.setPrefix(tv_floor_prefix.getText().toString());
        }
        house.setElevator(elvType);
        return house;
    }

    //修改房屋
    void updateHouse() {
        // Assumes getHouseInfo has already filled house; saveOrUpdateHouse calls it first.
        showProcessDialog(null);
        // Facilities are read from the flexbox views on the UI thread before the worker starts,
        // because views must not be touched off that thread.
        List<Facilities> facList = RoomUtils.getFacilities(fbl_facilities);
        new Thread(() -> {
            AppApi.AppApiResponse response = HouseApi.updateHouse(house, accounts, facList);
            if ("SUCCESS".equals(response.resultCode)) {
                // The local update runs only after the server accepts it; a local failure becomes
                // "DbException" for the handler.
                if (!HouseDao.update(house, accounts, facList))
                    response.resultCode = "DbException";
            }
            Message message = handler.obtainMessage(2);
            message.obj = response;
            handler.sendMessage(message);
        }).start();
    }

    /**
     * Guard flags for the slide-open and slide-back animations, so a tap during either animation
     * starts nothing new.
     */
    boolean isshowdelanim = false;
    boolean ishideanim = false;
    /**
     * The row currently slid open and its delete button; null when no row is open.
     */
    LinearLayout sideLayout = null;//左滑删除父控件
    TextView sideTextViwe = null;//左滑删除按钮

    /**
     * 左滑删除布局恢复原样
     */
    void resetSideDel() {
        // Assumes sideLayout and sideTextViwe are set; callers check sideLayout first.
        if (!isshowdelanim && !ishideanim) {
            ishideanim = true;
            // Moves both views right by the delete button width over 400 ms, undoing the left
            // slide.
            TranslateAnimation mytransanim = new TranslateAnimation(0, sideTextViwe.getWidth(), 0, 0);
            mytransanim.setDuration(400);
            sideLayout.startAnimation(mytransanim);
            sideTextViwe.startAnimation(mytransanim);
            mytransanim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (sideLayout == null)
                        return;
                    // View animations move only the drawing, so after each animation the views are
                    // laid out again at their real resting positions.
                    sideLayout.clearAnimation();
                    // Puts the row back at 0 and the delete button just beyond the row's right
                    // edge, then clears the open-row state.
                    sideLayout.layout(0, 0, sideLayout.getWidth(), sideLayout.getHeight());
                    sideTextViwe.clearAnimation();
                    sideTextViwe.layout(sideLayout.getWidth(), 0, sideLayout.getWidth() + sideTextViwe.getWidth(), sideTextViwe.getHeight());
                    sideLayout = null;
                    sideTextViwe = null;
                    ishideanim = false;
                }
            });
        }
    }

    /**
     * Limits the floor prefix to charMaxNum characters by trimming after each edit.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        private CharSequence temp;
        private int editStart;
        private int editEnd;
        private int byteCount;
        String regEx = "[\\u4e00-\\u9fa5]"; // unicode编码，判断是否为汉字

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // Keeps a reference to the text buffer; by afterTextChanged its length is the length
            // after the edit.
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The cursor position is captured so the character just typed before it can be
            // removed.
            editStart = tv_floor_prefix.getSelectionStart();
            editEnd = tv_floor_prefix.getSelectionEnd();
            byteCount = temp.length();
            // With the limit of 5, typing a sixth character at the end gives selection 6, so
            // delete(5, 6) removes it and the text is put back at five characters.
            if (byteCount > charMaxNum) {
                Tools.Toast_S(HouseAddActivity.this, "房产前缀最多" + charMaxNum + "个字");
                // setText triggers the watcher again, but the length is then within the limit, so
                // it does not repeat.
                s.delete(editStart - 1, editEnd);
                tv_floor_prefix.setText(s);
                tv_floor_prefix.setSelection(s.length());
            }
        }

        /*
         * 获取字符中中文字符的数量
         */
        private int getChineseCount(String str) {
            // Counts characters in the range U+4E00 to U+9FA5 of str.
            int count = 0;
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(str);
            while (m.find()) {
                // The pattern has no capture groups, so groupCount() is 0 and each match adds
                // exactly one.
                for (int i = 0; i <= m.groupCount(); i++) {
                    count = count + 1;
                }
            }
            return count;
        }

    };

    /**
     * Builds a public-item row whose delete icon slides the row left to reveal a delete button; in
     * floor-grid mode the item name is fixed.
     */
    void addItems(final RoomPublicItem item) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(R.layout.item_house_room_item, null);
        ImageView iv_item_delete = (ImageView) view.findViewById(R.id.iv_item_delete);
        TextView tv_delete_releay = (TextView) view.findViewById(R.id.tv_delete_releay);
        TextView view_line = (TextView) view.findViewById(R.id.tv_line);
        EditText tv_item_key = (EditText) view.findViewById(R.id.tv_item_key);
        EditText tv_item_value = (EditText) view.findViewById(R.id.tv_item_value);
        tv_item_key.requestFocus();
        iv_item_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only one row can be open: tapping while another is slid open closes it instead
                // of opening this one.
                if (sideLayout != null && sideLayout.getX() != 0) {
                    resetSideDel();
                } else {
                    isshowdelanim = true;
                    // The icon's parent is the sliding row, and the delete button is found in the
                    // row's own parent.
                    final LinearLayout view = (LinearLayout) v.getParent();
                    sideLayout = view;
                    // The slide distance equals the delete button's width, read when the tap
                    // happens.
                    final TextView deleteView = ((LinearLayout) view.getParent()).findViewById(R.id.tv_delete_releay);
                    sideTextViwe = deleteView;

                    final int deletewidth = deleteView.getWidth();
                    // 左滑删除
                    TranslateAnimation mytransanim = new TranslateAnimation(0, -deletewidth, 0, 0);
                    // Both views share one 400 ms animation so they move together.
                    mytransanim.setDuration(400);
                    mytransanim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // 动画完成之后固定显示删除按钮
                            view.clearAnimation();
                            // Fixes the row at minus the button width and the button flush with
                            // the right edge, so getX() is then non-zero and marks the row as
                            // open.
                            view.layout(0 - deletewidth, 0, view.getWidth() - deletewidth, view.getHeight());
                            deleteView.clearAnimation();
                            deleteView.layout(view.getWidth() - deletewidth, 0, view.getWidth(), deleteView.getHeight());
                            isshowdelanim = false;
                        }
                    });
                    view.startAnimation(mytransanim);
                    deleteView.startAnimation(mytransanim);
                }
            }
        });

        // In floor-grid mode the key shows the item name and is locked, and the value is capped at
        // 50 characters.
        if (roomAddType == 0) {
            // 显示公共项目名称并禁止修改
            tv_item_key.setText(item.getItemName());
            tv_item_key.setEnabled(false);
            tv_item_value.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        }
    }

    /**
     * Same confirmation as the cancel button: only a changed bank account list asks before
     * leaving.
     */
    @Override
    public void onBackPressed() {
        if (bankAccountChange) {
            new CustomDialog.Builder(this).setTitle(R.string.dlg_custom_title)
                    .setMessage(R.string.text_hint_info_change)
                    .setNegativeButton(R.string.dlg_bt_cancel, null)
                    .setPositiveButton(R.string.dlg_bt_confirm, (dialog, which) -> finish())
                    .create().show();
        } else super.onBackPressed();
    }

    /**
     * Shows or hides the floor-grid and facility sections and sets roomAddType to 0 or 1 to match.
     */
    private void setMore(boolean isChecked) {
        if (isChecked) {
            ll_module_rooms_more.setVisibility(View.VISIBLE);
            ll_facilities.setVisibility(View.VISIBLE);
            roomAddType = 0;
        } else {
            ll_module_rooms_more.setVisibility(View.GONE);
            ll_facilities.setVisibility(View.GONE);
            roomAddType = 1;
        }
    }

    /**
     * Held so onDestroy can unregister it; null after it is unregistered.
     */
    Receiver mReceiver = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters once and clears the field so it is not unregistered twice.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * Registered through the base class helper for the HouseAdd action only.
     */
    private void registeReceiver() {
        mReceiver = new Receiver();
        super.registerReceiver(mReceiver, Constants.HouseAdd);
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any HouseAdd broadcast closes this screen, including one sent by this activity's own
            // handler.
            if (Constants.HouseAdd.equals(intent.getAction())) {
                finish();
            }
        }
    }
}
