/*
 * lightsOn finds a camera with a flash through camera2, remembers its id and turns its torch on;
 * lightsOff reuses that id to turn the torch off. Failures are shown as short toasts, and a failed
 * lightsOn leaves isLight unchanged.
 */
package brivario.project.rentalhouse.app.manager;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import brivario.project.rentalhouse.app.utils.Tools;

/**
 * 手电筒：打开、关闭相机闪光灯
 * isLight tells whether this object has the torch on.
 */
public class FlashlightUtils {

    public boolean isLight = false;

    private CameraManager cameraManager;
    private String cameraId;

    public void lightsOn(Context context) {
        try {
            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            // Looked up again on every call, and the first camera id with a flash wins.
            cameraId = findFlashCamera(cameraManager);
            if (cameraId == null) {
                Tools.Toast_S("设备不支持闪光灯");
                return;
            }
            cameraManager.setTorchMode(cameraId, true);
            isLight = true;
        } catch (Exception e) {
            Tools.Toast_S("闪光灯打开失败");
        }
    }

    public void lightsOff() {
        // Without an earlier successful lookup there is no torch to switch off, so only the flag
        // is reset.
        if (cameraManager == null || cameraId == null) {
            isLight = false;
            return;
        }
        try {
            cameraManager.setTorchMode(cameraId, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared whether or not the torch call succeeded.
        isLight = false;
    }

    private static String findFlashCamera(CameraManager manager) throws CameraAccessException {
        if (manager == null)
            return null;
        for (String id : manager.getCameraIdList()) {
            Boolean flash = manager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            // A null characteristic counts as no flash.
            if (Boolean.TRUE.equals(flash))
                return id;
        }
        return null;
    }
}
