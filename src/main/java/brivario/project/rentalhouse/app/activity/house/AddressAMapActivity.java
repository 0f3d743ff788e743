/*
 * Lets the user pick a detailed address on an AMap map and returns it to the caller as a result,
 * either as a House under "addressInfo" or as plain text under "address". A House passed in with
 * both coordinates nonzero opens the map there and location is never started. Otherwise the map
 * opens on a fixed default point, and with location permission a delayed chain,
 * forceReinitializeLocation and then forceLocationUpdate, moves the camera to the device fix.
 * Every camera stop triggers a reverse geocode whose listener refreshes the marker, the address
 * field and addressInfo. A result can also come from the search screen or from a free-text dialog.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.district.DistrictItem;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import io.dcloud.common.adapter.util.MessageHandler;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.other.PermissionCallback;
import brivario.project.rentalhouse.app.callBack.ActivityResultCallback;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;

/**
 * 高德地图 填写详细地址
 */
public class AddressAMapActivity extends BaseActivity {

    /**
     * onCreate overwrites this with the "city" extra, which gives null when the extra is absent.
     * The value is only forwarded to the search screen.
     */
    private String city = "北京市";
    private Context mContext;
    private MapView mapView;
    private AMap aMap;
    private GeocodeSearch geocodeSearch;
    /**
     * False until the first successful reverse geocode. The first result fills et_address only
     * when the field is empty, so an address passed in by the caller survives the initial geocode;
     * every later result overwrites the field.
     */
    private boolean changeAddress;
    /**
     * Set only when a camera move finishes. showMarker places the marker here.
     */
    private LatLng latLng;
    /**
     * Together with longitude, 0.0 means "no position yet". onCreate and the 10-second timeout in
     * forceLocationUpdate both test for it.
     */
    private double latitude;
    private double longitude;
    private RegeocodeAddress regeocodeAddress;
    Marker marker;
    private DistrictSearch districtSearch;
    TextView tv_add, tv_add2;
    private EditText et_address;
    private String address;
    private MyLocationStyle myLocationStyle;
    private House addressInfo;
    // 标记是否有初始坐标
    private boolean hasInitialCoordinates = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_amap_address);
        addressInfo = (House) getIntent().getSerializableExtra("addressInfo");
        city = getIntent().getStringExtra("city");
        address = getIntent().getStringExtra("address");

        // 检查是否有初始坐标
        if (addressInfo != null) {
            longitude = addressInfo.getLongitude();
            latitude = addressInfo.getLatitude();
            // Both values must be nonzero; for example, latitude 39.9 with longitude 0.0 still
            // counts as having no initial coordinates.
            hasInitialCoordinates = (latitude != 0.0 && longitude != 0.0);
        }

        initHead();
        initView();
        // The saved state goes to the MapView before requestPermission runs, because
        // requestPermission always reaches initMap, which calls mapView.getMap().
        mapView.onCreate(savedInstanceState);
        requestPermission();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("详细地址");
        Drawable drawable = CommonUtils.getDrawable(R.drawable.icon_index_search);
        // setCompoundDrawables draws nothing without bounds, so the icon's minimum size is applied
        // first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        btn_head_right.setCompoundDrawables(drawable, null, null, null);
        btn_head_right.setText("");
        ll_head_left.setOnClickListener(v -> finish());
        btn_head_right.setOnClickListener(v -> actionSearch());
    }


    /**
     * Sends the city and the current center coordinates to AddressSearchActivity. On success, this
     * screen passes the chosen result straight to its own caller and finishes. On cancel it stays
     * open.
     */
    private void actionSearch() {
        Bundle bundle = new Bundle();
        bundle.putString("city", city);
        bundle.putDouble("latitude", latitude);
        bundle.putDouble("longitude", longitude);
        startActivityForResult(AddressSearchActivity.class, bundle, 0, new ActivityResultCallback() {
            @Override
            public void onSuccess(Intent data) {
                // Replaces any House built here. When the search result carries none, only the
                // address string is returned.
                addressInfo = (House) data.getSerializableExtra("addressInfo");
                address = data.getStringExtra("address");
                // 提交数据到上个页面
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                if (addressInfo != null) {
                    bundle.putSerializable("addressInfo", addressInfo);
                }else {
                    bundle.putString("address", address);
                }
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void initView() {
        mapView = (MapView) findViewById(R.id.map_view);
        tv_add = (TextView) findViewById(R.id.tv_add);
        tv_add2 = (TextView) findViewById(R.id.tv_add2);
        et_address = (EditText) findViewById(R.id.et_address);
        et_address.setText(address);
        tv_add.setOnClickListener(v -> {
            // Empty input is rejected with a toast, and the screen stays open.
            if (StringUtils.isEmpty(et_address.getText().toString())) {
                Tools.Toast_S("地址不能为空");
                return;
            }
            String address = et_address.getText().toString();
            // addressInfo holds either the object passed in or the one built by the latest reverse
            // geocode. Only its address text is replaced by what the user typed. Without either,
            // the typed text goes back alone as "address".
            // 提交数据到上个页面
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            if (addressInfo != null) {
                addressInfo.setAddress(address);
                bundle.putSerializable("addressInfo", addressInfo);
            } else {
                bundle.putString("address", address);
            }
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        });

        tv_add2.setOnClickListener(v -> {
            showAddressDialog();
        });

    }

    private void showAddressDialog() {
        // This path always returns only the plain "address" string, never addressInfo, even when a
        // geocoded House exists.
        DialogUtils.showInputDialog(mContext, "详细地址", "", "请输入具体的地址", 1, 40, obj -> {
            // 提交数据到上个页面
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("address", obj.toString());
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    /**
     * 请求权限
     */
    private void requestPermission() {
        // With initial coordinates the map opens on them and no permission is asked. Without them
        // the map is set up in every branch, and location starts later only once permission is
        // held.
        if (hasInitialCoordinates) {
            // 有初始坐标时直接初始化地图，不需要定位权限
            initMap();
        } else {
            // 没有初始坐标时检查定位权限
            if (!XXPermissions.isGranted(mContext, Permission.ACCESS_FINE_LOCATION, Permission.ACCESS_COARSE_LOCATION)) {
                // 即使没有权限也要先初始化地图
                initMap();
                //没有授权
                DialogUtils.showSureOrCancelDialog(mContext, "权限提醒", "房东利器需要使用地理位置快速设置房产位置信息",
                        obj -> {
                            // obj is the index of the tapped dialog button. Only index 0 requests
                            // the two location permissions.
                            int index = (int) obj;
                            if (index == 0) {
                                XXPermissions.with(mContext).permission(Permission.ACCESS_FINE_LOCATION)
                                        .permission(Permission.ACCESS_COARSE_LOCATION).request(new PermissionCallback() {
                                    @Override
                                    public void onGranted(List<String> results, boolean all) {
                                        // Location restarts only when every requested permission
                                        // is granted. A partial grant leaves the map without
                                        // location.
                                        if (all) {
                                            // 权限申请成功，重新初始化定位
                                            MessageHandler.postDelayed(() -> forceReinitializeLocation(), 1000);
                                        }
                                    }
                                });
                            }
                        });
            } else {
                //已经有授权
                // 先初始化地图，然后异步启用定位，减少主线程阻塞
                initMap();
                // 延后启动定位，让地图先完成加载
                MessageHandler.postDelayed(() -> forceReinitializeLocation(), 1000);
            }
        }
    }

    /**
     * 强制重新初始化定位功能
     */
    final void forceReinitializeLocation() {
        // Returns at once when the map is not ready or initial coordinates exist. Otherwise it
        // turns location off, rebuilds the style after 1000 ms and turns location on, then after
        // another 2000 ms attaches the fix listener. Counting the 1000 ms delay in
        // requestPermission, the listener is attached about 4000 ms after startup.
        if (aMap != null) {
            // 如果已经有初始坐标，不需要重新初始化定位
            if (hasInitialCoordinates) {
                return;
            }

            // 先禁用定位
            aMap.setMyLocationEnabled(false);
            // Also drops any one-shot listener left by an earlier forceLocationUpdate.
            aMap.setOnMyLocationChangeListener(null);

            // 延迟后重新设置定位样式和启用定位
            MessageHandler.postDelayed(() -> {
                // 重新初始化定位样式
                initLocationStyle();
                // 将自定义的 myLocationStyle 对象添加到地图上
                aMap.setMyLocationStyle(myLocationStyle);
                // 显示默认的定位按钮
                aMap.getUiSettings().setMyLocationButtonEnabled(true);
                // 启用我的位置图层
                aMap.setMyLocationEnabled(true);

                // 再等待一段时间强制获取位置
                MessageHandler.postDelayed(() -> forceLocationUpdate(), 2000);
            }, 1000);
        }
    }

    /**
     * 强制更新位置
     */
    private void forceLocationUpdate() {
        // Attaches a listener that handles one fix. On the first non-null location it stores the
        // coordinates, zooms the camera there at level 18, removes itself and starts a reverse
        // geocode. The result arrives in onGeocodeSearchListener.
        if (aMap != null) {
            // 手动请求更新位置
            aMap.setOnMyLocationChangeListener(location -> {
                if (location != null) {
                    // 移动到当前位置
                    LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();

                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 18));

                    // 取消监听，避免重复调用
                    aMap.setOnMyLocationChangeListener(null);

                    // 触发逆地理编码
                    RegeocodeQuery query = new RegeocodeQuery(
                            new LatLonPoint(latitude, longitude),
                            200,
                            GeocodeSearch.AMAP);
                    geocodeSearch.getFromLocationAsyn(query);
                }
            });

            // 10秒后仍未获取到位置则移除监听
            MessageHandler.postDelayed(() -> {
                // onCameraChangeFinish also writes latitude and longitude, so a finished camera
                // move within the 10 seconds counts here as a position and the listener is kept.
                if (latitude == 0.0 && longitude == 0.0) {
                    aMap.setOnMyLocationChangeListener(null);
                }
            }, 10000);
        }
    }

    /**
     * 初始化地图
     */
    private void initMap() {
        // The map is fetched only here. Other methods test aMap for null because initMap runs only
        // from requestPermission.
        if (aMap == null) {
            aMap = mapView.getMap();
        }

        // 如果有初始坐标，直接定位到该位置
        if (hasInitialCoordinates) {
            LatLng initialLatLng = new LatLng(latitude, longitude);
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(initialLatLng, 18));
        } else {
            // 没有初始坐标时，使用默认位置
            LatLng defaultLatLng = new LatLng(39.9042, 116.4074); // 北京经纬度
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLatLng, 18));
        }

        aMap.getUiSettings().setLogoBottomMargin(-60);//隐藏logo
        aMap.getUiSettings().setGestureScaleByMapCenter(true);//设置以地图中心缩放

        // geocodeSearch must exist before the camera listener below is registered, because
        // onCameraChangeFinish calls it directly.
        initGeocodeSearch();
        initDistrictSearch();

        // 设置定位样式
        initLocationStyle();

        // While the camera moves, the marker is hidden. When the camera stops, its target becomes
        // the selected point and is reverse-geocoded.
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                if (marker != null) {
                    marker.setVisible(false);
                }
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {//根据经纬度获取中心位置
                // Kept separately from latitude and longitude because showMarker positions the
                // marker from latLng.
                latLng = cameraPosition.target;
                latitude = latLng.latitude;
                longitude = latLng.longitude;
                RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latitude, longitude), 200, GeocodeSearch.AMAP);
                geocodeSearch.getFromLocationAsyn(query);
            }
        });
        // 将自定义的 myLocationStyle 对象添加到地图上
        aMap.setMyLocationStyle(myLocationStyle);
        // 显示默认的定位按钮
        aMap.getUiSettings().setMyLocationButtonEnabled(true);

        // 根据是否有初始坐标和权限状态决定是否启用定位图层
        if (hasInitialCoordinates) {
            // 有初始坐标时禁用定位图层，避免自动定位
            aMap.setMyLocationEnabled(false);
        } else if (XXPermissions.isGranted(mContext, Permission.ACCESS_FINE_LOCATION, Permission.ACCESS_COARSE_LOCATION)) {
            // 没有初始坐标但已授权时启用定位图层
            aMap.setMyLocationEnabled(true);
        } else {
            // 未授权时禁用定位图层
            aMap.setMyLocationEnabled(false);
        }
    }

    /**
     * 初始化定位样式
     */
    private void initLocationStyle() {
        // A new style object is built on each call, and the permission is checked at call time.
        // That is why forceReinitializeLocation rebuilds the style after a grant: it switches from
        // LOCATION_TYPE_SHOW to LOCATION_TYPE_LOCATE. An anchor of 0.5, 0.5 centers the location
        // icon on the point.
        myLocationStyle = new MyLocationStyle();
        if (hasInitialCoordinates) {
            // 有初始坐标时只显示定位点
            myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW);
            myLocationStyle.anchor(0.5f, 0.5f);
        } else if (XXPermissions.isGranted(mContext, Permission.ACCESS_FINE_LOCATION, Permission.ACCESS_COARSE_LOCATION)) {
            // 没有初始坐标但已授权时使用默认定位模式
            myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
        } else {
            // 未授权时只显示定位点
            myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW);
            myLocationStyle.anchor(0.5f, 0.5f);
        }
        myLocationStyle.showMyLocation(true);
        myLocationStyle.strokeColor(CommonUtils.getColor(R.color.transparent1));
        myLocationStyle.radiusFillColor(CommonUtils.getColor(R.color.transparent1));
    }

    private void initGeocodeSearch() {// 初始化地址解析搜索
        try {
            // The constructor can throw AMapException, and then the exception is only printed.
            geocodeSearch = new GeocodeSearch(this);
            geocodeSearch.setOnGeocodeSearchListener(onGeocodeSearchListener);
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }


    GeocodeSearch.OnGeocodeSearchListener onGeocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {//地址解析监听
        @Override
        public void onRegeocodeSearched(RegeocodeResult result, int rcode) {//逆地理编码
            // Any code other than 1000, or a missing result or address, is ignored, leaving the
            // marker, the field and addressInfo unchanged.
            if (rcode != 1000 || result == null || result.getRegeocodeAddress() == null) {
                return;
            }
            regeocodeAddress = result.getRegeocodeAddress();
            showMarker();
            if (changeAddress || et_address.getText().toString().isEmpty()) {
                et_address.setText(regeocodeAddress.getFormatAddress());
            }
            changeAddress = true;
            closeProcessDialog();
            // 创建一个新的地址信息

            addressInfo = new House();
            // Each successful result replaces addressInfo with a new House built from the result
            // and the current latitude and longitude. Any House passed in by the caller is
            // discarded, including fields not set here.
            addressInfo.setProvince(regeocodeAddress.getProvince());
            addressInfo.setCity(regeocodeAddress.getCity());
            addressInfo.setDistrict(regeocodeAddress.getDistrict());
            addressInfo.setAddress(regeocodeAddress.getFormatAddress());
            addressInfo.setLatitude(latitude);
            addressInfo.setLongitude(longitude);
            addressInfo.setRegion("");

        }

        @Override
        public void onGeocodeSearched(GeocodeResult result, int rCode) {//单点地理编码
        }
    };


    private void initDistrictSearch() {
        try {
            districtSearch = new DistrictSearch(this);
            // Moves the camera to the center of the first district returned, at zoom 18. A null or
            // empty result is ignored. aMap is already set, because initMap assigns it before
            // calling this.
            districtSearch.setOnDistrictSearchListener(result -> {
                if (result != null) {
                    List<DistrictItem> districts = result.getDistrict();
                    if (districts != null && !districts.isEmpty()) {
                        DistrictItem district = districts.get(0);
                        LatLonPoint centralPoint = district.getCenter();
                        LatLng centralLatLng = new LatLng(
                                centralPoint.getLatitude(),
                                centralPoint.getLongitude());
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centralLatLng, 18));
                    }
                }
            });
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }

    private void showMarker() {
        // 构建要显示在 Marker 上的信息
        String markerTitle = regeocodeAddress.getDistrict() + regeocodeAddress.getTownship() + regeocodeAddress.getStreetNumber().getStreet() + regeocodeAddress.getStreetNumber().getNumber();
        // The marker is created once at latLng and reused afterward. It is made visible again,
        // because every camera move hides it, then moved, retitled and given an open info window.
        // The first creation opens no info window.
        if (marker == null) {
            // 首次创建 Marker 对象
            marker = aMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(markerTitle));
        } else {
            // 更新现有 Marker 对象的位置和信息
            marker.setVisible(true);
            marker.setPosition(latLng);
            marker.setTitle(markerTitle);
            marker.showInfoWindow();
        }
    }


    /**
     * 生命周期方法 - 保持与高德地图SDK生命周期一致
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            // The MapView receives the same lifecycle calls as the activity, guarded because
            // mapView may not exist yet.
            mapView.onResume();
        }

        // 在onResume时检查定位权限，如果已获得权限但定位未启用则重新初始化
        if (XXPermissions.isGranted(mContext, Permission.ACCESS_FINE_LOCATION, Permission.ACCESS_COARSE_LOCATION)) {
            // When permission is held, the location layer is off and no initial coordinates exist,
            // location restarts after 500 ms. forceReinitializeLocation repeats its own checks
            // when it runs.
            if (aMap != null && !aMap.isMyLocationEnabled() && !hasInitialCoordinates) {
                MessageHandler.postDelayed(() -> forceReinitializeLocation(), 500);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        if (mapView != null) {
            // The MapView is destroyed before the activity's own teardown.
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        mapView.onSaveInstanceState(outState);
    }
}
