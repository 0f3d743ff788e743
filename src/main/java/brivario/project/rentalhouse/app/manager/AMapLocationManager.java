/*
 * init builds a one-shot AMap location client and starts it. The listener turns the single result
 * into a local broadcast and then shuts the client down, so every new fix needs another init call.
 */
package brivario.project.rentalhouse.app.manager;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;

import brivario.project.rentalhouse.app.common.Constants;

/**
 * 高德定位：定位一次，结果以本地广播发出
 * Success sends Constants.AMapSuccess with the AMapLocation under "aMapLocation", failure
 * Constants.AMapFaile.
 */
public class AMapLocationManager {

    private AMapLocationClient locationClient;

    public void init(Context context) throws Exception {
        // Both the client and the broadcast use the application context, so no activity is held
        // after the caller goes away.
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
            // A null result and any error code other than LOCATION_SUCCESS both count as failure.
            if (location != null && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                intent = new Intent(Constants.AMapSuccess);
                intent.putExtra("aMapLocation", location);
            } else {
                intent = new Intent(Constants.AMapFaile);
            }
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            // Stopped and destroyed after the first answer, whether it succeeded or not.
            locationClient.stopLocation();
            locationClient.onDestroy();
        });
        locationClient.startLocation();
    }
}
