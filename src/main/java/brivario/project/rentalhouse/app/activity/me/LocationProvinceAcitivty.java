/*
 * Lets the user pick a region either from a two-level list (provinces, then their cities) or from
 * the place a location broadcast reports, then either saves it as the user's area or hands it back
 * to the caller. onCreate starts the location manager, fills the list on a background thread and
 * registers a receiver for the location success and failure actions; the receiver writes the
 * located place into tv_location. The isCity flag decides whether loadList queries the first level
 * or the children of provinceArea, and selectHhandler copies the result into the adapter's list on
 * the main thread. The isUpdateInfo extra picks between saving through changeUserInfo and
 * returning an Intent result.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.other.PermissionCallback;
import brivario.project.rentalhouse.app.adapter.AreaAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.Area;
import brivario.project.rentalhouse.app.entity.UserInfo;
import brivario.project.rentalhouse.app.manager.AMapLocationManager;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.common.Constants;

public class LocationProvinceAcitivty extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Context mContext;

    private ListView lv_province;

    private AreaAdapter adapter;

    private TextView tv_location;

    /**
     * Filled either by the location receiver or by list taps; changeUserInfo joins it with
     * cityName to build the saved area string.
     */
    private String provinceName;

    private String cityName;

    private List<Area> areas;

    /**
     * Written by the background thread in loadList and read by selectHhandler after message 4
     * arrives, so the list swap happens on the main thread.
     */
    List<Area> tempAreas;

    /**
     * Province tapped at the first level; its area code is the parent code for the second-level
     * query, and its name is the first half of the saved area.
     */
    private Area provinceArea;

    //是否已经选择省份
    private boolean isCity = false;

    private UserInfo userInfo;

    /**
     * When true the choice is saved to the user's profile; when false it is only returned to the
     * calling activity.
     */
    private boolean isUpdateInfo;

    /**
     * Rebuilds the shown list in place, because the adapter was built on this same areas list
     * object; the overseas entry is appended at the end of both levels, and the list scrolls back
     * to the top.
     */
    Handler selectHhandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            if (msg.what == 4) {
                areas.clear();
                if (tempAreas != null) {
                    areas.addAll(tempAreas);
                }
                areas.add(getForeignArea());
                adapter.notifyDataSetChanged();
                lv_province.setSelection(0);
            }
        }
    };

    /**
     * Handles message 2 from changeUserInfo. The progress dialog is closed first whatever the
     * outcome; success broadcasts UserInfoUpdate and closes, while any other result code,
     * including the "DbException" set when the local save fails, goes to handleError.
     */
    Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                if (msg.what == 2) {
                    Tools.Toast_S(LocationProvinceAcitivty.this, "保存成功.");
                    sendBroadcast(Constants.UserInfoUpdate);
                    finish();
                }
            } else {
                handleError(response);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_province);
        // Defaults to true, so a caller that passes no extra gets the save-to-profile behaviour.
        isUpdateInfo = getIntent().getBooleanExtra("isUpdateInfo", true);
        mContext = this;
        initHead();
        initView();
        // initLocation declares a checked exception; it is rethrown unchecked so it propagates out
        // of onCreate.
        try {
            initLocation();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        loadList();
        registeReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("地区");
        ll_head_left.setOnClickListener(this);
        btn_head_right.setVisibility(View.GONE);
    }

    private void initView() {
        areas = new ArrayList<Area>();
        tv_location = (TextView) findViewById(R.id.tv_location);
        lv_province = (ListView) findViewById(R.id.lv_province);
        adapter = new AreaAdapter(this, areas, R.layout.item_location);
        lv_province.setAdapter(adapter);
        lv_province.setOnItemClickListener(this);
        tv_location.setOnClickListener(this);
        // The user is read off the main thread; until it arrives, taps on the location row return
        // without doing anything.
        new Thread(() -> userInfo = UserDao.getUser()).start();
    }

    final void initLocation() throws Exception {
        //定位初始化
        AMapLocationManager aMapLocationManager = new AMapLocationManager();
        aMapLocationManager.init(mContext);
    }

    private void loadList() {
        // tempAreas is reset before the query starts, so selectHhandler never copies a list left
        // over from the previous level.
        tempAreas = new ArrayList<Area>();
        new Thread(() -> {
            // Passes -1 at the first level and the chosen province's area code at the second.
            List<Area> allAreaByCode = HouseDao.getAllAreaByCode(isCity ? provinceArea.getAreaCode() : -1);
            tempAreas = allAreaByCode;
            //如果是直辖市
            if (isCity && tempAreas != null && !tempAreas.isEmpty() && tempAreas.get(0).getAreaName().equals("市辖区")) {
                tempAreas = HouseDao.getAllAreaByCode(tempAreas.get(0).getAreaCode());
            }
            Message message = selectHhandler.obtainMessage(4);
            selectHhandler.sendMessage(message);
        }).start();
    }

    /**
     * Builds the overseas row with parent code -1 and no area code; it is never stored, only
     * appended by selectHhandler.
     */
    private Area getForeignArea() {
        Area area = new Area();
        area.setParentCode(-1);
        area.setAreaName("海外");
        return area;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_left:
                // At the city level, back returns to the province list and shows the location row
                // again instead of closing the screen.
                if (isCity) {
                    isCity = false;
                    tv_location.setVisibility(View.VISIBLE);
                    loadList();
                } else {
                    finish();
                }
                break;
            case R.id.tv_location:
                // "定位失败" is the text the receiver writes on failure; tapping it asks for
                // permission and restarts location instead of using the text as an area.
                if (tv_location.getText().toString().equals("定位失败")) {
                    requestPermission();
                    return;
                }

                if (userInfo == null) {
                    return;
                }
                // Returns the displayed located text as "area" and the located city as "city".
                if (!isUpdateInfo) {
                    Intent intent = new Intent();
                    intent.putExtra("area", tv_location.getText().toString());
                    intent.putExtra("city", cityName);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    changeUserInfo();
                }
                break;
        }
    }

    private void requestPermission() {
        // The dialog callback value 0 is taken as confirmation; location is restarted only when
        // every requested permission is granted, and the new position arrives later through the
        // receiver.
        DialogUtils.showSureOrCancelDialog(mContext, "权限提醒", "房东利器需要使用地理位置快速设置房产位置信息", o -> {
            if ((int) o == 0) {
                XXPermissions.with(mContext)
                        .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                        .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        .request(new PermissionCallback() {

                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                if (all) {
                                    try {
                                        initLocation();
                                    } catch (Exception e) {
                                        throw new RuntimeException(e);
                                    }
                                }
                            }
                        });
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!isCity) {
            provinceArea = areas.get(position);
            //如果点击的是海外
            if (provinceArea.isForeign()) {
                provinceName = provinceArea.getAreaName();
                cityName = "";
                if (isUpdateInfo) {
                    changeUserInfo();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("city", provinceName);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else {
                // Any other province moves to the city level: the location row is hidden and the
                // list reloads with that province's children.
                isCity = true;
                tv_location.setVisibility(View.GONE);
                loadList();
            }
        } else {
            // The saved area is the province name followed by the city name, e.g. "广东省" + "深圳市"
            // gives "广东省深圳市". The overseas entry is saved alone, as on the first level.
            provinceName = areas.get(position).isForeign() ? "" : provinceArea.getAreaName();
            cityName = areas.get(position).getAreaName();
            if (isUpdateInfo) {
                changeUserInfo();
            } else {
                Intent intent = new Intent();
                intent.putExtra("city", cityName);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    private void changeUserInfo() {
        // The user is reloaded from UserDao on the main thread before the area is set, so the
        // update starts from the stored record.
        userInfo = UserDao.getUser();
        userInfo.setArea(provinceName + cityName);
        showProcessDialog("正在保存当前位置！");
        new Thread(() -> {
            AppApi.AppApiResponse appResponse = UserApi.updateUserInfo(userInfo.getNickName(),
                    userInfo.getSignature(), userInfo.getArea());
            if ("SUCCESS".equals(appResponse.resultCode)) {
                boolean result = UserDao.update(userInfo);
                // A server success followed by a failed local write is turned into the
                // "DbException" code, so handler reports it through handleError instead of as
                // saved.
                if (!result) {
                    appResponse.resultCode = "DbException";
                }
            }

            // Message 2 is sent whether or not the update succeeded, so the progress dialog is
            // always closed.
            Message msg = handler.obtainMessage(2);
            msg.obj = appResponse;
            handler.sendMessage(msg);
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A RESULT_OK from an activity started here is passed through unchanged to this activity's
        // caller, and the screen closes.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, intent);
            finish();
        }
    }
    
    //-------------------------------------------------------广播接受-----------------------------------------------------

    AMapReceiver aMapReceiver = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards the case where onCreate ended before registeReceiver ran.
        if (aMapReceiver != null) {
            super.unregisterReceiver(aMapReceiver);
        }
    }

    private void registeReceiver() {
        aMapReceiver = new AMapReceiver();
        // Uses BaseActivity's overload that takes the action strings to listen for.
        super.registerReceiver(aMapReceiver,
                Constants.AMapSuccess,
                Constants.AMapFaile);
    }

    private class AMapReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case Constants.AMapSuccess:
                    //获取到位置信息
                    AMapLocation aMapLocation = intent.getParcelableExtra("aMapLocation");
                    if (aMapLocation != null) {
                        provinceName = aMapLocation.getProvince();
                        cityName = aMapLocation.getCity();
                        // The shown text is province followed by city; tapping the row later
                        // reuses this exact text as the "area" result.
                        tv_location.setText(provinceName + cityName);
                    } else {
                        tv_location.setText("定位失败");
                    }
                    break;
                case Constants.AMapFaile:
                    tv_location.setText("定位失败");
                    break;
            }
        }
    }
}
