/*
 * Wraps the legacy android.hardware.Camera for ID card photos. openCamera opens the camera,
 * setPreviewSize sets the wanted size, initDisplay starts the preview, and closeCamera releases
 * the camera. The previewing flag links these steps: initDisplay sets it, a taken picture or
 * closeCamera clears it, and requestFocuse will not shoot without it. So initDisplay must run
 * again before each further picture. Results reach the caller only through the handler given to
 * the constructor.
 */
package brivario.project.rentalhouse.app.manager;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * 证件拍照相机（后置摄像头）
 * A capture goes: setTakeIdcardA, then requestFocuse, which focuses and takes the picture. The
 * result comes to the handler as message 1 with the jpeg bytes under "picData" (null when the
 * capture was not for the card front), or message 0 when taking the picture failed.
 */
public class IDCameraManager {

    private final Activity activity;
    private final Handler handler;
    private Camera camera;
    /**
     * One-shot: set before a capture and cleared when that picture arrives.
     */
    private boolean takeIdcardA;
    private boolean previewing;
    private int previewWidth;
    private int previewHeight;

    public IDCameraManager(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * Opens the back camera and shows its preview on the holder's surface.
     */
    public void openCamera(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Camera.open() opens the first back-facing camera and returns null when the device
            // has none.
            camera = Camera.open();
            if (camera == null)
                throw new IOException("no back camera");
        }
        camera.setPreviewDisplay(holder);
    }

    public void closeCamera() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException ignored) {
            }
            camera.release();
            camera = null;
        }
        previewing = false;
    }

    /**
     * Wanted preview size (larger side first); the supported size nearest to it is used.
     */
    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    /**
     * Applies the preview size, the picture size, the orientation and focus mode, and (re)starts
     * the preview.
     */
    public void initDisplay() {
        if (camera == null)
            return;
        try {
            // The preview is stopped before its size changes, as the Camera API requires.
            if (previewing) {
                camera.stopPreview();
                previewing = false;
            }
            Camera.Parameters params = camera.getParameters();
            // With no wanted size set, the device's default preview and picture sizes stay.
            if (previewWidth > 0 && previewHeight > 0) {
                Camera.Size size = nearest(params.getSupportedPreviewSizes(), previewWidth, previewHeight);
                if (size != null)
                    params.setPreviewSize(size.width, size.height);
                // The picture size is matched to the same wanted size, so the photo's shape
                // follows the preview's.
                Camera.Size picture = nearest(params.getSupportedPictureSizes(), previewWidth, previewHeight);
                if (picture != null)
                    params.setPictureSize(picture.width, picture.height);
            }
            params.setPictureFormat(android.graphics.ImageFormat.JPEG);
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            camera.setParameters(params);
            camera.setDisplayOrientation(displayOrientation());
            camera.startPreview();
            previewing = true;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private int displayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        // For the back camera, a sensor orientation of 90 with the screen at rotation 0 gives 90,
        // and at rotation 90 it gives 0. Adding 360 keeps the result non-negative.
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * Scores each size by area difference plus aspect mismatch, using cross products in long so
     * the products cannot overflow int. For a wanted 1920x1080, 1280x720 scores 1152000 + 0, while
     * 1920x1088 scores 15360 + 15360 = 30720, so 1920x1088 wins. On a tie the earlier size is
     * kept, and a null or empty list gives null.
     */
    private static Camera.Size nearest(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null || sizes.isEmpty())
            return null;
        Camera.Size best = null;
        long bestDiff = Long.MAX_VALUE;
        for (Camera.Size s : sizes) {
            long diff = Math.abs((long) s.width * s.height - (long) width * height)
                    + Math.abs((long) s.width * height - (long) s.height * width);
            if (diff < bestDiff) {
                best = s;
                bestDiff = diff;
            }
        }
        return best;
    }

    /**
     * Both support checks answer false while no camera is open.
     */
    public boolean isSupportAutoFocus() {
        if (camera == null)
            return false;
        List<String> modes = camera.getParameters().getSupportedFocusModes();
        return modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    public boolean isSupportFlash(String flashMode) {
        if (camera == null)
            return false;
        List<String> modes = camera.getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(flashMode);
    }

    /**
     * Applies the mode directly; isSupportFlash is the separate check.
     */
    public void setCameraFlashMode(String flashMode) {
        if (camera == null)
            return;
        Camera.Parameters params = camera.getParameters();
        params.setFlashMode(flashMode);
        camera.setParameters(params);
    }

    /**
     * The next picture is the front of the ID card.
     */
    public void setTakeIdcardA() {
        takeIdcardA = true;
    }

    /**
     * Focuses (where the camera can) and then takes the picture.
     */
    public void requestFocuse() {
        // A closed camera or a stopped preview fails at once with message 0.
        if (camera == null || !previewing) {
            handler.sendEmptyMessage(0);
            return;
        }
        try {
            if (isSupportAutoFocus()) {
                // The focus result is ignored, so the picture is taken whether or not focus
                // succeeded.
                camera.autoFocus((success, cam) -> takePicture());
            } else {
                takePicture();
            }
        } catch (RuntimeException e) {
            handler.sendEmptyMessage(0);
        }
    }

    private void takePicture() {
        try {
            camera.takePicture(null, null, (data, cam) -> {
                // The Camera API stops the preview once a picture is taken, and the flag follows
                // that.
                previewing = false;
                Message msg = handler.obtainMessage(1);
                Bundle bundle = new Bundle();
                bundle.putByteArray("picData", takeIdcardA ? data : null);
                msg.setData(bundle);
                // Cleared before sending, so the next capture needs another setTakeIdcardA.
                takeIdcardA = false;
                handler.sendMessage(msg);
            });
        } catch (RuntimeException e) {
            // A capture that cannot start gives message 0, and no message 1 follows.
            handler.sendEmptyMessage(0);
        }
    }
}
