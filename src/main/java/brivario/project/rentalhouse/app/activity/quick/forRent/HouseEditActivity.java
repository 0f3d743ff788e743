/*
 * A form for creating or editing a house record; it is in edit mode when a serialized "house"
 * extra is passed. Location values (province, city, district, address, coordinates, region,
 * township) are kept in activity fields, filled from the passed house and replaced by the area and
 * map pickers through setAddAddress. Saving checks the visible fields, copies everything into
 * house through getHouseInfo, then calls HouseApi add or update on a worker thread and writes the
 * result through HouseDao. The handler then broadcasts the change and returns the house to the
 * caller with an isAdd flag.
 */
package brivario.project.rentalhouse.app.activity.quick.forRent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.AddressAMapActivity;
import brivario.project.rentalhouse.app.activity.me.AreaActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.HouseApi;
import brivario.project.rentalhouse.app.callBack.ActivityResultCallback;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.entity.Area;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.LeaseUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.layout.SingleSelectItem;
import brivario.project.rentalhouse.app.widgets.textView.CleanEditText;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.activity_house_edit)
public class HouseEditActivity extends BaseActivity {
    private Context context;
    /**
     * Replaced in onCreate by the intent extra, which may be null. Null means add mode, and
     * getHouseInfo creates a fresh House at save time.
     */
    House house = new House();

    @ViewInject(R.id.stv_city)
    private SingleSelectItem stv_city;
    @ViewInject(R.id.stv_address)
    private SingleSelectItem stv_address;

    @ViewInject(R.id.et_house_name)
    private CleanEditText et_house_name;
    @ViewInject(R.id.tv_house_type)
    private TextView tv_house_type;

    private String province;
    private String city;
    private String district;
    private String address;
    /**
     * Last picked address with coordinates; it is handed back to the map picker so the picker
     * opens at the current location.
     */
    private House addressInfo;
    private double latitude;
    private double longitude;
    private String region;
    private String townShip;
    private PoiItem item;

    private String houseName;
    /**
     * 1-based house type. initHouse reads name index selectHouseTypeIdx - 1, so the default of 1
     * shows the first type name.
     */
    int selectHouseTypeIdx = 1;
    /**
     * Taken from the edited house's manage type and written back unchanged by getHouseInfo; it
     * stays 1 for a new house.
     */
    int roomAddType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        x.view().inject(this);
        house = (House) getIntent().getSerializableExtra("house");
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(house == null ? "添加房产" : "修改房产");
        btn_head_right.setText("保存");
    }

    private void initView() {
        initHouse();
    }

    private void initHouse(){
        if (house != null) {
            // Because the stored location is copied into fields, saving without touching the
            // pickers keeps the original location.
            roomAddType = house.getManageType();
            province = this.house.getProvince();
            city = this.house.getCity();
            district = this.house.getDistrict();
            address = this.house.getAddress();
            latitude = this.house.getLatitude();
            longitude = this.house.getLongitude();
            region = this.house.getRegion();
            townShip = this.house.getTownShip();

            et_house_name.setText(house.getHouseName());
            stv_city.setRightString(LeaseUtils.getAddress(house.getProvince(), house.getCity(), house.getDistrict()));
            stv_address.setRightString(house.getAddress());
            selectHouseTypeIdx = house.getHouseType();
            // Seeds the map picker with the current city and coordinates.
            addressInfo = new House();
            addressInfo.setCity(city);
            addressInfo.setLongitude(longitude);
            addressInfo.setLatitude(latitude);
        }
        tv_house_type.setText(Config.getHouseTypeNames()[selectHouseTypeIdx - 1]);
    }

    @Event({R.id.btn_head_right, R.id.ll_head_left, R.id.stv_city, R.id.stv_address, R.id.ll_house_type})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:
                saveOrUpdateHouse();
                break;
            case R.id.stv_city:
                actionCity();
                break;
            case R.id.stv_address:
                actionAddress();
                break;
            case R.id.ll_house_type:
                DialogUtils.showSingleDialog(context, R.string.text_house_type_select, selectHouseTypeIdx, Config.getHouseTypeNames(), tv_house_type,
                        getValue -> selectHouseTypeIdx = (int) getValue);
                break;
        }
    }

    void saveOrUpdateHouse() {
        // Returns early when AppUtils reports a fast repeated click, so a double tap does not
        // start two saves.
        if (AppUtils.isFastDoubleClick()) return;
        if (StringUtils.isEmpty(et_house_name.getText().toString())) {
            Tools.Toast_S(context, R.string.not_house_name);
            return;
        }
        // City and address are checked by their displayed text, not by the backing fields.
        if (StringUtils.isEmpty(stv_city.getTvRight().toString())) {
            showMessgeDialog("提示", "请选择省市区");
            return
                    ;
        }
        if (StringUtils.isEmpty(stv_address.getTvRight().toString())) {
            showMessgeDialog("提示", "请选择详细地址");
            return;
        }
        // getHouseInfo fills house in place before the choice between add and update.
        getHouseInfo();
        // An empty id, as on a new House, selects add; a passed house that has an id selects
        // update.
        if (StringUtils.isEmpty(house.getId())) addHouse();
        else updateHouse();
    }

    private House getHouseInfo() {
        if (house == null) house = new House();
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
        return house;
    }

    private void addHouse() {
        showProcessDialog(null);
        new Thread(() -> {
            // HouseId and SortNo come back in the response content and are stored on house before
            // it is written locally with HouseDao.update.
            AppApi.AppApiResponse ret = HouseApi.addHouse(house, null, null, null, null,"");
            if ("SUCCESS".equals(ret.resultCode)) {
                String houseId = AppUtils.getStrByJson(ret.content, "HouseId");
                String sortNo = AppUtils.getStrByJson(ret.content, "SortNo");
                house.setId(houseId);
                house.setOrderNum(Long.parseLong(sortNo));
                // A failed local write turns the response into a DbException result, so the
                // handler shows an error instead of finishing.
                if (!HouseDao.update(house, null, null)){
                    ret.resultCode = "DbException";
                }
            }
            // Message 1 marks an add; updateHouse sends 2.
            Message message = handler.obtainMessage(1);
            message.obj = ret;
            handler.sendMessage(message);
        }).start();
    }

    void updateHouse() {
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse ret = HouseApi.updateHouse(house, null, null);
            if ("SUCCESS".equals(ret.resultCode)) {
                if (!HouseDao.update(house, null, null)) {
                    ret.resultCode = "DbException";
                }
            }
            Message message = handler.obtainMessage(2);
            message.obj = ret;
            handler.sendMessage(message);
        }).start();
    }

    /**
     * Message 1 broadcasts HouseAdd and message 2 HouseUpdate. The result intent carries isAdd and
     * the saved house, then the activity finishes. Any non-SUCCESS result, including DbException,
     * goes to handleError and the form stays open.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse ret = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(ret.resultCode)) {
                sendBroadcast(msg.what == 1
                        ? Constants.HouseAdd
                        : Constants.HouseUpdate); // 发送房产变更广播
                Intent intent = new Intent();
                intent.putExtra("isAdd", msg.what == 1);
                Bundle bundle = new Bundle();
                bundle.putSerializable("house", house);
                intent.putExtras(bundle);
                setResult(RESULT_OK,intent);
                finish();
            } else {
                handleError(ret);
            }
        }
    };

    private void actionCity() {
        startActivityForResult(AreaActivity.class, null, 0, new ActivityResultCallback() {
            @Override
            public void onSuccess(Intent data) {
                Area area = (Area) data.getSerializableExtra("area");
                // Choosing an area passes coordinates 0, 0, so coordinates picked earlier are
                // replaced until the map picker is used again.
                setAddAddress(area.getProvince(), area.getCity(),area.getDistrict(),0, 0);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void actionAddress() {
        Bundle bundle = new Bundle();
        if (addressInfo != null) bundle.putSerializable("addressInfo", addressInfo);
        // The previous address and addressInfo are passed only when present; city is always
        // passed.
        if (!TextUtils.isEmpty(address)) bundle.putSerializable("address", address);
        bundle.putString("city", city);
        startActivityForResult(AddressAMapActivity.class, bundle, 0, new ActivityResultCallback() {
            @Override
            public void onSuccess(Intent data) {
                addressInfo = (House) data.getSerializableExtra("addressInfo");
                // The plain address string is used only when no addressInfo comes back. Otherwise
                // the address and the whole location are taken from addressInfo.
                address = data.getStringExtra("address");
                if (addressInfo != null) {
                    address = addressInfo.getAddress();
                    setAddAddress(addressInfo.getProvince(), addressInfo.getCity(),addressInfo.getDistrict(),addressInfo.getLatitude(), addressInfo.getLongitude());
                }
                stv_address.setRightString(address);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void setAddAddress(String province, String city, String district, double latitude, double longitude) {
        // An empty province or city is stored as a fixed fallback name, while the displayed text
        // is built from the raw arguments, so the label can differ from what is saved. townShip is
        // not changed here.
        this.province = StringUtils.isEmpty(province) ? "海外" : province;
        this.city = StringUtils.isEmpty(city) ? "未知地区" : city;
        this.district = district;

        this.latitude = latitude;
        this.longitude = longitude;
        // region is cleared on every location change from either picker.
        region = "";
        stv_city.setRightString(LeaseUtils.getAddress(province,city,district));
    }
}
