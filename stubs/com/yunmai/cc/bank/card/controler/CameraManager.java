// Stand-in for the Yunmai card OCR SDK (com.yunmai), which no registry serves: the camera helper
// of the bank card scanner, over the framework camera (android.hardware.Camera). It opens and
// closes the back camera, picks a preview size, shows the preview, focuses, switches the torch,
// and sends preview frames to the screen's handler as message 200 (the frame bytes in obj).
package com.yunmai.cc.bank.card.controler;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

@SuppressWarnings("deprecation")
public class CameraManager {
    /** Handler message carrying one preview frame (byte[] in obj). */
    public static final int MSG_PREVIEW_FRAME = 200;
    private static final int MAX_PREVIEW_PIXELS = 1920 * 1080;

    private final Context context;
    private final Handler handler;
    private Camera camera;
    private int previewWidth;
    private int previewHeight;

    public CameraManager(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /** Opens the back camera; throws when the device has none or it can't be opened. */
    public void openCamera() {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IllegalStateException("no back camera");
            }
        }
    }

    public boolean cameraOpened() {
        return camera != null;
    }

    public void closeCamera() {
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
            } catch (RuntimeException ignored) {
            }
            camera.release();
            camera = null;
        }
    }

    public void setCameraFlashModel(String mode) {
        setFlashMode(mode);
    }

    private boolean setFlashMode(String mode) {
        if (camera == null) return false;
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> modes = parameters.getSupportedFlashModes();
            if (modes == null || !modes.contains(mode)) return false;
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public boolean openFlashlight() {
        return setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public boolean closeFlashlight() {
        return setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    /** Takes the largest preview size the camera offers up to 1920x1080. */
    public void setPreviewSize() {
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        Camera.Size best = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                int pixels = size.width * size.height;
                if (pixels <= MAX_PREVIEW_PIXELS && (best == null || pixels > best.width * best.height)) {
                    best = size;
                }
            }
        }
        if (best == null) {
            best = parameters.getPreviewSize();
        }
        if (best == null) return;
        parameters.setPreviewSize(best.width, best.height);
        try {
            camera.setParameters(parameters);
        } catch (RuntimeException ignored) {
        }
        previewWidth = best.width;
        previewHeight = best.height;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public void setPreviewDisplay(SurfaceHolder holder) {
        if (camera == null) return;
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Starts showing the preview. */
    public void initDisplay() {
        if (camera == null) return;
        try {
            camera.startPreview();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void autoFoucs() {
        if (camera == null) return;
        try {
            camera.autoFocus(null);
        } catch (RuntimeException ignored) {
        }
    }

    /** Focuses, then sends the next preview frame to the handler (message 200). */
    public void autoFocusAndPreviewCallback() {
        if (camera == null) return;
        try {
            camera.autoFocus((success, cam) -> requestFrame());
        } catch (RuntimeException e) {
            requestFrame();
        }
    }

    private void requestFrame() {
        if (camera == null) return;
        camera.setOneShotPreviewCallback((data, cam) -> {
            if (handler != null) {
                handler.obtainMessage(MSG_PREVIEW_FRAME, data).sendToTarget();
            }
        });
    }

    /** The finder rectangle of the screen, in preview frame coordinates. */
    public Rect getViewfinder(Rect finder) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
        int screenHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
        if (finder == null || screenWidth == 0 || screenHeight == 0 || previewWidth == 0 || previewHeight == 0) {
            return new Rect(finder == null ? new Rect() : finder);
        }
        float sx = (float) previewWidth / screenWidth;
        float sy = (float) previewHeight / screenHeight;
        return new Rect((int) (finder.left * sx), (int) (finder.top * sy),
                (int) (finder.right * sx), (int) (finder.bottom * sy));
    }
}
