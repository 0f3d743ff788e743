package brivario.project.rentalhouse.app.manager;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;

/**
 * 高德定位：定位一次，结果以本地广播发出
 * Success sends "...Constants.AMapSuccess" with the AMapLocation under "aMapLocation", failure
 * "...Constants.AMapFaile".
 */
public class AMapLocationManager {

    private static final String ACTION_SUCCESS = "brivario.project.rentalhouse.app.fragment.me.common.Constants.AMapSuccess";
    private static final String ACTION_FAILE = "brivario.project.rentalhouse.app.fragment.me.common.Constants.AMapFaile";

    private AMapLocationClient locationClient;

    public void init(Context context) throws Exception {
        final Context appContext = context.getApplicationContext();
        locationClient = new AMapLocationClient(appContext);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setOnceLocation(true);
        option.setNeedAddress(true);
        option.setHttpTimeOut(20000);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(location -> {
            Intent intent;
            if (location != null && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                intent = new Intent(ACTION_SUCCESS);
                intent.putExtra("aMapLocation", location);
            } else {
                intent = new Intent(ACTION_FAILE);
            }
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            locationClient.stopLocation();
            locationClient.onDestroy();
        });
        locationClient.startLocation();
    }
}
