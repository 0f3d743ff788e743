package com.dravolio.enterprise.cardscan.manager;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Back camera of the ID card scanner (android.hardware.Camera): opens and releases it, picks the
 * preview size, shows the preview on the screen's surface, focuses, switches the torch and hands
 * preview frames to the screen's handler as message 200 with the frame bytes in obj.
 */
@SuppressWarnings("deprecation")
public class CameraManager {

    /** Message of one preview frame. */
    private static final int MSG_FRAME = 200;
    /** Largest preview taken, in pixels. */
    private static final int MAX_PREVIEW_PIXELS = 1280 * 720;

    private final Context context;
    private final Handler handler;
    private Camera camera;
    private SurfaceHolder holder;
    private int previewWidth;
    private int previewHeight;

    public CameraManager(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /** Opens the back camera; throws when there is none or it is busy. */
    public void openCamera() {
        if (camera != null) return;
        camera = Camera.open();
        if (camera == null) {
            throw new IllegalStateException("no back camera");
        }
    }

    public boolean cameraIsNull() {
        return camera == null;
    }

    public boolean cameraOpened() {
        return camera != null;
    }

    public void closeCamera() {
        if (camera == null) return;
        try {
            camera.setOneShotPreviewCallback(null);
            camera.cancelAutoFocus();
            camera.stopPreview();
        } catch (RuntimeException ignored) {
        }
        camera.release();
        camera = null;
    }

    /** Sets a flash mode such as Camera.Parameters.FLASH_MODE_OFF; false when not supported. */
    public boolean setCameraFlashModel(String mode) {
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
        return setCameraFlashModel(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public boolean closeFlashlight() {
        return setCameraFlashModel(Camera.Parameters.FLASH_MODE_OFF);
    }

    /**
     * Takes the largest landscape preview size up to 1280x720 (ID cards need no more); a camera
     * that lists none keeps its current size.
     */
    public void setPreviewSize() {
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = null;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                int pixels = size.width * size.height;
                if (size.width >= size.height && pixels <= MAX_PREVIEW_PIXELS
                        && (best == null || pixels > best.width * best.height)) {
                    best = size;
                }
            }
        }
        if (best == null) best = parameters.getPreviewSize();
        if (best == null) return;
        previewWidth = best.width;
        previewHeight = best.height;
        parameters.setPreviewSize(previewWidth, previewHeight);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        try {
            camera.setParameters(parameters);
        } catch (RuntimeException ignored) {
        }
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public void setPreviewDisplay(SurfaceHolder holder) {
        this.holder = holder;
        if (camera == null) return;
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Starts the preview. */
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

    /** Focuses, then sends the next preview frame to the handler. */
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
            if (handler != null) handler.obtainMessage(MSG_FRAME, data).sendToTarget();
        });
    }

    /**
     * The finder frame (in the coordinates of the preview surface) in the coordinates of the
     * preview frames. The surface shows the whole frame scaled, so both axes scale by frame size
     * over surface size; without a surface the screen size stands in.
     */
    public Rect getViewfinder(Rect finder) {
        if (finder == null) return new Rect();
        int surfaceW, surfaceH;
        Rect frame = holder == null ? null : holder.getSurfaceFrame();
        if (frame != null && frame.width() > 0 && frame.height() > 0) {
            surfaceW = frame.width();
            surfaceH = frame.height();
        } else {
            surfaceW = context.getResources().getDisplayMetrics().widthPixels;
            surfaceH = context.getResources().getDisplayMetrics().heightPixels;
        }
        if (surfaceW == 0 || surfaceH == 0 || previewWidth == 0 || previewHeight == 0) {
            return new Rect(finder);
        }
        float sx = (float) previewWidth / surfaceW;
        float sy = (float) previewHeight / surfaceH;
        Rect rect = new Rect((int) (finder.left * sx), (int) (finder.top * sy),
                (int) (finder.right * sx), (int) (finder.bottom * sy));
        rect.intersect(0, 0, previewWidth, previewHeight);
        return rect;
    }
}
