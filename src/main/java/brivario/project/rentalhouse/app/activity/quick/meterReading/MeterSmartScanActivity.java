/*
 * Runs a back-camera preview on a SurfaceView and decodes its frames with ZXing until one yields
 * text, which is then returned to the caller. The camera is opened once the surface exists and the
 * activity is resumed, and released on pause or when the surface is destroyed; startCamera and
 * stopCamera both tolerate repeated calls. Each preview frame is handed to a worker thread. Two
 * volatile flags allow only one decode at a time and only one result.
 */
package brivario.project.rentalhouse.app.activity.quick.meterReading;

import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.utils.Tools;

/**
 * Reads the number of a smart meter from its QR code or bar code with the back camera (decoding
 * by ZXing). On success the screen closes with RESULT_OK and the extras result_type 1 and
 * result_string (the text read); closed any other way it returns RESULT_CANCELED.
 */
@SuppressWarnings("deprecation")
public class MeterSmartScanActivity extends BaseActivity implements SurfaceHolder.Callback {

    /**
     * Null while the camera is closed; startCamera and stopCamera both guard on it.
     */
    private Camera camera;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed. onResume restarts the camera only
     * while a surface exists, because the surface may be created after the first onResume.
     */
    private SurfaceHolder surfaceHolder;
    /** A frame is being decoded; frames arriving meanwhile are skipped. */
    private volatile boolean decoding;
    /**
     * Set by the first thread that reads a code. Later threads and frames see it and send nothing.
     */
    private volatile boolean finished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meter_smart_scan);
        initHead();
        tv_head_middle.setText("扫一扫");
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(v -> finish());

        SurfaceView sv_preview = findViewById(R.id.sv_preview);
        sv_preview.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (surfaceHolder != null) startCamera();
    }

    @Override
    protected void onPause() {
        // The camera is released before super runs, so other apps can open it while this screen is
        // paused.
        stopCamera();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        stopCamera();
    }

    private void startCamera() {
        // Both surfaceCreated and onResume call this, so a camera that is already open is left
        // alone.
        if (camera != null) return;
        try {
            // Camera.open() without an id opens the first back-facing camera and returns null when
            // there is none; that case is turned into the failure path below.
            camera = Camera.open();
            if (camera == null) throw new RuntimeException("no back camera");
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous focus is set only when the device lists it; otherwise the camera's
            // default focus mode stays.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // A portrait screen turns the preview by 90 degrees; decode turns the frames the same
            // way.
            if (isPortrait()) camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.setPreviewCallback(this::onPreviewFrame);
            camera.startPreview();
        } catch (RuntimeException | IOException e) {
            stopCamera();
            Tools.Toast_S(this, "相机打开失败，请检查相机权限");
            finish();
        }
    }

    private void stopCamera() {
        if (camera == null) return;
        try {
            // The callback is removed before the preview stops, so no frame arrives after release.
            // An error from stopPreview is ignored so that release still runs.
            camera.setPreviewCallback(null);
            camera.stopPreview();
        } catch (RuntimeException ignored) {
        }
        camera.release();
        camera = null;
    }

    private boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private void onPreviewFrame(byte[] data, Camera cam) {
        // Frames are dropped while a decode is running or after a result, which keeps at most one
        // decoding thread alive.
        if (decoding || finished || data == null) return;
        Camera.Size size;
        try {
            // The preview size is read for every frame; if it cannot be read, that frame is
            // skipped.
            size = cam.getParameters().getPreviewSize();
        } catch (RuntimeException e) {
            return;
        }
        if (size == null) return;
        decoding = true;
        int width = size.width;
        int height = size.height;
        boolean rotate = isPortrait();
        new Thread(() -> {
            String text = decode(data, width, height, rotate);
            // The flag is cleared before the result is checked, so the next frame can start
            // decoding whether or not this one succeeded.
            decoding = false;
            if (text != null && !finished) {
                finished = true;
                runOnUiThread(() -> onResult(text));
            }
        }).start();
    }

    /**
     * Text of the code in one NV21 preview frame (only the luminance plane is read), or null. The
     * frame of a portrait screen is turned upright first, so bar codes read in the direction they
     * are seen.
     */
    static String decode(byte[] data, int width, int height, boolean rotate) {
        byte[] y = data;
        int w = width, h = height;
        // Turns the luminance plane clockwise. For a 4×3 frame, the pixel at row 0, column 0 goes
        // to index 0*3+3-1-0 = 2, which is row 0, column 2 of the 3-wide result; width and height
        // then swap.
        if (rotate) {
            y = new byte[width * height];
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    y[col * height + height - 1 - row] = data[row * width + col];
                }
            }
            w = height;
            h = width;
        }
        // The whole frame is searched, with no crop and no mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(y, w, h, 0, 0, w, h, false);
        MultiFormatReader reader = new MultiFormatReader();
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER spends more time per frame to find codes; CHARACTER_SET sets how the code's
        // bytes are read as text.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return result.getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    private void onResult(String text) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // result_type 1 is sent with every successful scan.
        bundle.putInt("result_type", 1);
        bundle.putString("result_string", text);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }
}
