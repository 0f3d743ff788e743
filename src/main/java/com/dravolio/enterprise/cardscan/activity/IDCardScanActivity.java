/*
 * Scans an identity card either from the live camera preview or from an image picked from the
 * gallery. When the card number passes RegUtils.checkIdCardF, it sends the parsed fields as a
 * local broadcast with action Constants.IDCardSuccess and finishes. Live scanning is a message
 * loop on mHandler: a surface change schedules focus messages, later messages request frames, each
 * frame goes to OcrManager, and a result message reads the fields as JSON. Gallery scanning copies
 * the picked image into the app picture directory and runs OcrEngine on a worker thread, reporting
 * through mOcrHandler under a 15 second timeout. While isImageScan is true, mHandler drops every
 * message, which pauses live scanning.
 */
package com.dravolio.enterprise.cardscan.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera.Parameters;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravolio.enterprise.cardscan.R;
import com.dravolio.enterprise.cardscan.manager.CameraManager;
import com.dravolio.enterprise.cardscan.utils.AbsolutePathUtils;
import com.dravolio.enterprise.cardscan.widgets.ViewfinderView;
import brivario.project.rentalhouse.app.utils.RegUtils;
import com.yunmai.android.engine.OcrEngine;
import com.yunmai.android.vo.IDCard;
import com.yunmai.cc.idcard.controler.FileUtil;
import com.yunmai.cc.idcard.controler.OcrManager;
import com.yunmai.cc.idcard.vo.IdCardInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;
import brivario.project.rentalhouse.app.common.Constants;

public class IDCardScanActivity extends Activity implements SurfaceHolder.Callback {

    private final String TAG = "cc_smart";

    private SurfaceView sv_preview;
    private ViewfinderView finderView;
    private ImageView btn_camera_cancel;
    private ImageView btn_photo;
    private ImageView btn_camera_flash;

    private Rect rect;
    private SurfaceHolder surfaceHolder;

    /**
     * True until the first 206 message after the preview is bound. That message uses it to run one
     * plain autofocus and start the periodic 202 focus loop, and later 206 messages request a
     * frame instead. onStart and onResume set it back to true.
     */
    private boolean autoFoucs = true;
    private CameraManager cameraManager;
    public static final int ALBUM_REQUEST_CODE = 1;
    /**
     * Read from the launching intent's "flag" extra and returned unchanged in every success
     * broadcast.
     */
    private String flag;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static int CODE_READ_EXTERNAL_STORAGE = 7;
    /**
     * True while a gallery pick or its recognition is pending; mHandler returns at once for any
     * message while it holds.
     */
    private boolean isImageScan;
    private ProgressDialog progressDialog;
    private OcrManager ocrManager;
    /**
     * Written by the worker thread in recognition and read on the main thread when mOcrHandler
     * handles message 1.
     */
    private IDCard idCard;
    /**
     * Path of the image being recognised: either the copied gallery image or the file name handed
     * to OcrManager.getResult. It is sent back as the "imgPath" extra.
     */
    private String imgPath;
    private Context mContext;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_scan);
        flag = getIntent().getStringExtra("flag");
        mContext = this;
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            autoFoucs = true;

            // The first start creates the manager bound to mHandler and sizes the surface, which
            // also registers the surface callback; later starts only reopen the camera. Any
            // exception shows the error toast and closes the screen.
            if (cameraManager == null) {
                cameraManager = new CameraManager(getBaseContext(), mHandler);
                cameraManager.openCamera();
                setParameters();
            } else {
                cameraManager.openCamera();
            }
        } catch (Exception e) {
            startError();
        }
    }

    /**
     * Scales the camera preview size in steps of 1/50 (percent/50) to fit the display. The result
     * sizes the SurfaceView, its fixed buffer size and the viewfinder, and this activity is
     * registered as the surface callback. It needs an open camera, because the preview size is
     * read from CameraManager.
     */
    private void setParameters() {
        cameraManager.setCameraFlashModel(Parameters.FLASH_MODE_OFF);


        //获取相机预览大小
        cameraManager.setPreviewSize();
        int previewW = cameraManager.getPreviewWidth();
        int previewH = cameraManager.getPreviewHeight();
        // A zero preview dimension leaves no size to scale, so the screen ends through startError
        // instead.
        if (previewW == 0 || previewH == 0) {
            startError();
            return;
        }
        //设置surfaceview大小
        Display display = ((WindowManager) getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();

        int dateW = display.getWidth();
        int dateH = display.getHeight();

        // For one specific manufacturer and model, the display height is forced to 800 before
        // fitting.
        if (Build.MANUFACTURER.equals("Lenovo") && Build.MODEL.equals("IdeaTabS2110AH")) {
            dateH = 800;
        }

        int actualPreViewSizeW = previewW;
        int actualPreViewSizeH = previewH;
        // 最终使用的预览尺寸
        int surfaceW = previewW;
        int surfaceH = previewH;
        int percent = 50;

        // The preview is smaller than the display, so it grows while it stays strictly inside.
        // Example: preview 640x480 on a 1080x1920 display gives percent 84 as the last fit,
        // 1075x806; percent 85 gives 1088, which exceeds 1080 and stops the loop.
        if (dateW > previewW && dateH > previewH) {
            while (dateW > actualPreViewSizeW && dateH > actualPreViewSizeH) {
                percent++;
                actualPreViewSizeW = (int) (previewW * percent / 50.0);
                actualPreViewSizeH = (int) (previewH * percent / 50.0);
                if (dateW > actualPreViewSizeW && dateH > actualPreViewSizeH) {
                    surfaceW = actualPreViewSizeW;
                    surfaceH = actualPreViewSizeH;
                }
            }
        } else {
            // The preview does not fit, so it shrinks until both sides fit, inclusively. Example:
            // preview 1920x1080 on a 1080x1920 display steps down to percent 28, giving 1075x604.
            while (actualPreViewSizeW > dateW || actualPreViewSizeH > dateH) {
                percent--;
                actualPreViewSizeW = (int) (previewW * percent / 50.0);
                actualPreViewSizeH = (int) (previewH * percent / 50.0);
            }
            surfaceW = actualPreViewSizeW;
            surfaceH = actualPreViewSizeH;
        }

        ViewGroup.LayoutParams lp = sv_preview.getLayoutParams();

        lp.width = surfaceW;
        lp.height = surfaceH;
        sv_preview.getHolder().setFixedSize(surfaceW, surfaceH);//设置surfaceView的大小
        sv_preview.setLayoutParams(lp);

        // From here on, surfaceCreated, surfaceChanged and surfaceDestroyed drive the camera.
        // PUSH_BUFFERS is the legacy surface type that camera preview needs on old platform
        // versions.
        surfaceHolder = sv_preview.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);


        // The finder is sized to the final surface; mHandler later converts its frame to preview
        // coordinates through getViewfinder.
        finderView.initFinder(surfaceW, surfaceH, true);

    }

    /**
     * Shows a fixed error toast and closes the activity; it is used for every camera start
     * failure.
     */
    private void startError() {
        Toast.makeText(getBaseContext(), "\u7167\u76f8\u673a\u672a\u542f\u52a8\uff01", Toast.LENGTH_SHORT).show();
        finish();
    }

    private void initView() {
        sv_preview = (SurfaceView) findViewById(R.id.camera_preview);
        finderView = (ViewfinderView) findViewById(R.id.camera_finderView);
        btn_camera_cancel = (ImageView) findViewById(R.id.btn_camera_cancel);
        btn_camera_flash = (ImageView) findViewById(R.id.btn_camera_flash);
        btn_photo = (ImageView) findViewById(R.id.btn_photo);
        btn_camera_flash.setOnClickListener(listener);
        btn_camera_cancel.setOnClickListener(listener);
        btn_photo.setOnClickListener(listener);
    }

    private boolean isFlashOn = false;

    // 监听器
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_camera_cancel) {
                finish();
            } else if (id == R.id.btn_camera_flash) {
                // 闪光灯
                if (isFlashOn) {
                    // The icon and isFlashOn change only when CameraManager reports that the flash
                    // change succeeded, so they stay in step with the hardware.
                    if (cameraManager.closeFlashlight()) {
                        btn_camera_flash.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.torch_off));
                        isFlashOn = false;
                    }
                } else {
                    if (cameraManager.openFlashlight()) {

                        btn_camera_flash.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.torch_on));
                        isFlashOn = true;
                    }
                }
            } else if (id == R.id.btn_photo) {
                int connectPermission = 0;

                // A RuntimeException from the permission check is handled like a refusal: a toast,
                // and no request is made.
                try {
                    connectPermission = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE);
                } catch (RuntimeException e) {
                    Toast.makeText(mContext, "\u672a\u5f00\u542f\u76f8\u518c\u8bfb\u53d6\u6743\u9650", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (connectPermission != PackageManager.PERMISSION_GRANTED) {
                    // A grant reported to onRequestPermissionsResult does not open the picker; the
                    // button must be pressed again.
                    ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CODE_READ_EXTERNAL_STORAGE);
                } else {
                    // Set before launching, so that frames arriving while the picker covers the
                    // screen are ignored; onActivityResult clears it again.
                    isImageScan = true;
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(intent, ALBUM_REQUEST_CODE);
                }
            }
        }
    };


    Handler timerHandler = new Handler();
    /**
     * Timeout for gallery recognition. It posts -2 to mOcrHandler, which falls to the default
     * branch, and dismisses the dialog.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            timerHandler.removeCallbacks(this);
            mOcrHandler.sendEmptyMessage(-2);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

        }
    };

    protected void showLoading() {
        // The dialog is indeterminate and not cancelable, so it blocks the screen until
        // mOcrHandler or the timeout dismisses it.
        progressDialog = ProgressDialog.show(mContext, "", "", true, false);
    }

    /**
     * Runs OcrEngine.recognize on imgPath off the main thread. Status 1 becomes message 1, any
     * other status is forwarded as the message code, and an exception becomes -2. The timeout is
     * posted before the thread starts, so a hanging engine still frees the screen after 15
     * seconds.
     */
    private void recognition() {
        showLoading();
        timerHandler.postDelayed(runnable, 15 * 1000); // 超时时间15s
        new Thread(new Runnable() {
            @Override
            public void run() {
                OcrEngine ocrEngine = new OcrEngine();
                try {
                    idCard = ocrEngine.recognize(mContext, imgPath, "", "");
                    if (idCard.getRecogStatus() == 1) {
                        mOcrHandler.sendMessage(mOcrHandler.obtainMessage(
                                1, null));
                    } else {
                        mOcrHandler.sendEmptyMessage(idCard.getRecogStatus());
                    }
                } catch (Exception e) {
                    mOcrHandler.sendEmptyMessage(-2);
                }
            }
        }).start();

    }

    /**
     * Reads one field from JSON of the form {"Num":{"value":"123"}}; for key "Num" that example
     * returns "123". Malformed text, a missing key or a missing "value" raises a JSONException,
     * which is printed, and "" is returned.
     */
    private String getIDPro(String byString, String key) {
        String result = "";
        try {
            JSONObject obj = new JSONObject(byString);
            JSONObject nameobj = obj.getJSONObject(key);
            result = nameobj.getString("value");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runs on the main thread. Every message first cancels the timeout, dismisses the dialog and
     * clears isImageScan, so live scanning resumes whatever the outcome. Messages that arrive
     * after finishing are dropped.
     */
    private Handler mOcrHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (IDCardScanActivity.this.isFinishing()) {
                return;
            }
            timerHandler.removeCallbacks(runnable);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            isImageScan = false;
            switch (msg.what) {
                case 1:
                    Log.e("idcard", idCard.toString());
                    // The card number must pass checkIdCardF. Otherwise the result is reported
                    // with the blur message and the screen stays open.
                    if (idCard != null && RegUtils.checkIdCardF(idCard.getCardNo())) {
                        Intent intent = new Intent(Constants.IDCardSuccess);
                        intent.putExtra("name", idCard.getName());
                        intent.putExtra("sex", idCard.getSex());
                        intent.putExtra("folk", idCard.getEthnicity());
                        intent.putExtra("birt", idCard.getBirth());
                        intent.putExtra("addr", idCard.getAddress());
                        intent.putExtra("num", idCard.getCardNo());
                        intent.putExtra("imgPath", imgPath);
                        intent.putExtra("flag", flag);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        finish();
                    } else {
                        Toast.makeText(mContext, R.string.reco_dialog_blur, Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                // Each listed engine status selects its own string resource. The default branch
                // covers -2, from the timeout or an exception, and any unlisted code.
                case 3:
                    Toast.makeText(mContext, R.string.reco_dialog_blur, Toast.LENGTH_SHORT)
                            .show();

                    break;
                case 8:
                    Toast.makeText(mContext, R.string.reco_dialog_licens, Toast.LENGTH_SHORT)
                            .show();

                    break;
                case 9:
                    Toast.makeText(mContext, R.string.reco_dialog_engine_init, Toast.LENGTH_SHORT)
                            .show();

                    break;
                case 10:
                    Toast.makeText(mContext, R.string.reco_dialog_fail_copy, Toast.LENGTH_SHORT)
                            .show();

                    break;
                case 7:
                    Toast.makeText(mContext, R.string.reco_dialog_time_out, Toast.LENGTH_SHORT)
                            .show();
                    break;

                case 5:
                    Toast.makeText(mContext, R.string.reco_dialog_imei, Toast.LENGTH_SHORT)
                            .show();
                    break;

                case 6:
                    Toast.makeText(mContext, R.string.reco_dialog_cdma, Toast.LENGTH_SHORT)
                            .show();
                    break;
                default:
                    Toast.makeText(mContext, R.string.reco_dialog_blur, Toast.LENGTH_SHORT)
                            .show();
                    break;

            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared first so that a cancelled or failed pick resumes live scanning; it is set again
        // only after the copy succeeds.
        isImageScan = false;
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ALBUM_REQUEST_CODE) {
                try {
                    //1.得到路径
                    Uri uri = data.getData();
                    String sourcePath = AbsolutePathUtils.getAbsolutePath(mContext, uri);
                    //2.保存路径
                    imgPath = AbsolutePathUtils.getPicFileDirectoryPath(mContext) + System.currentTimeMillis() + ".jpg";
                    FileUtil.copyFile(sourcePath, imgPath);
                    isImageScan = true;
                    recognition();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == CODE_READ_EXTERNAL_STORAGE) {
            // The platform delivers empty arrays when the request is interrupted, so there is no
            // result to read.
            if (permissions.length == 0) {
                return;
            }
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(mContext, "\u672a\u5f00\u542f\u76f8\u518c\u8bfb\u53d6\u6743\u9650", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Drives live scanning. Per the code, 206 requests a focus or a frame, 200 carries frame bytes
     * in msg.obj, 201 reads the result, 202 focuses periodically, and 207 carries an Integer for
     * the viewfinder border.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isImageScan) {
                return;
            }
            switch (msg.what) {
                case 200://扫描一帧时，进入该方法
                    // On the first frame, OcrManager is created bound to mHandler, and the finder
                    // frame is converted to preview coordinates once; rect is then reused for
                    // every later frame.
                    if (ocrManager == null) {
                        ocrManager = new OcrManager(mHandler, mContext);
                        if (cameraManager.cameraIsNull()) {
                            return;
                        }
                        rect = cameraManager.getViewfinder(finderView.getFinder());
                    }
                    byte[] mbytes = (byte[]) msg.obj;
                    // For an empty frame, the drawn border is cleared, a toast is shown and the
                    // focus and frame cycle is retried after 500 ms.
                    if (mbytes == null || mbytes.length <= 0) {
                        finderView.setLineRect(0);
                        Toast.makeText(getBaseContext(), "\u76f8\u673a\u51fa\u73b0\u95ee\u9898\uff0c\u8bf7\u91cd\u542f\u624b\u673a\uff01", Toast.LENGTH_SHORT).show();
                        mHandler.sendEmptyMessageDelayed(206, 500);
                        return;
                    }
                    // The frame is passed with the preview size and rect. Queuing 206 again after
                    // 100 ms forms the frame loop that 201 later breaks.
                    ocrManager.recognBC(mbytes,
                            cameraManager.getPreviewWidth(),
                            cameraManager.getPreviewHeight(), rect, 0);
                    mHandler.sendEmptyMessageDelayed(206, 100);// 准备好下一次聚焦

                    break;

                case 201:// 扫描一帧过后返回的方法
                    // The frame loop is stopped before the result is read, so no later frame
                    // reaches OCR while the fields are handled.
                    mHandler.removeMessages(200);
                    mHandler.removeMessages(206);

                    imgPath = AbsolutePathUtils.getPicFileDirectoryPath(mContext) + System.currentTimeMillis() + ".jpg";

                    IdCardInfo card = ocrManager.getResult(imgPath, "");
                    String json = "";
                    try {
                        // The char info bytes are decoded as GBK into JSON whose keys each hold
                        // {"value":...}. If the encoding is unsupported, json stays empty and
                        // every field becomes "".
                        json = new String(card.getCharInfo(), "gbk");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    String name = getIDPro(json, "Name");
                    String sex = getIDPro(json, "Sex");
                    String folk = getIDPro(json, "Folk");
                    String birt = getIDPro(json, "Birt");
                    String addr = getIDPro(json, "Addr");
                    String num = getIDPro(json, "Num");
                    if (RegUtils.checkIdCardF(num)) {
                        Intent intent = new Intent(Constants.IDCardSuccess);
                        intent.putExtra("name", name);
                        intent.putExtra("sex", sex);
                        intent.putExtra("folk", folk);
                        intent.putExtra("birt", birt);
                        intent.putExtra("addr", addr);
                        intent.putExtra("num", num);
                        intent.putExtra("imgPath", imgPath);
                        intent.putExtra("flag", flag);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        finish();
                    } else {
                        Toast.makeText(mContext, R.string.reco_dialog_blur, Toast.LENGTH_SHORT)
                                .show();
                    }

                    break;
                case 202://对焦
                    cameraManager.autoFoucs();
                    // Re-posts itself, so it focuses every 2 seconds until onPause or onDestroy
                    // removes 202.
                    mHandler.sendEmptyMessageDelayed(202, 2000);
                    break;
                case 203:// 引擎过期
                    Toast.makeText(getBaseContext(), "\u5f15\u64ce\u8fc7\u671f\uff0c\u8bf7\u5c3d\u5feb\u66f4\u65b0\uff01", Toast.LENGTH_LONG).show();
                    break;
                case 204:// 授权失败
                    Toast.makeText(getBaseContext(), "\u6388\u6743\u5931\u8d25\uff01", Toast.LENGTH_LONG).show();
                    break;
                case 205:// 引擎初始化失败
                    Toast.makeText(getBaseContext(), "\u5f15\u64ce\u521d\u59cb\u5316\u5931\u8d25\uff01", Toast.LENGTH_LONG).show();
                    break;
                case 206:
                    // Timeline after binding: at 0 ms the camera focuses, at 500 ms the next 206
                    // requests a frame, and at 1500 ms 202 starts the 2 second focus loop.
                    if (autoFoucs) {
                        cameraManager.autoFoucs();
                        autoFoucs = false;
                        mHandler.sendEmptyMessageDelayed(206, 500);
                        mHandler.sendEmptyMessageDelayed(202, 1500);
                    } else {
                        cameraManager.autoFocusAndPreviewCallback();
                    }
                    break;

                case 207:// 画边框
                    int resultCode = (Integer) msg.obj;
                    finderView.setLineRect(resultCode);
                    break;
                default:
                    // An unlisted code reinitialises the display and restarts the focus and frame
                    // cycle 500 ms later.
                    cameraManager.initDisplay();
                    mHandler.sendEmptyMessageDelayed(206, 500);// 500毫秒后对焦
                    Toast.makeText(getBaseContext(), "<>" + msg.what, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated");
        // Reopens and resizes when the surface is recreated after the camera was closed, for
        // example by surfaceDestroyed.
        if (!cameraManager.cameraOpened()) {
            cameraManager.openCamera();
            setParameters();
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        if (holder.getSurface() == null) {
            Log.d(TAG, "holder.getSurface() == null");
            return;
        }
        Log.v(TAG, "surfaceChanged. w=" + width + ". h=" + height);
        this.surfaceHolder = holder;
        // Binding the preview and queuing 206 starts the loop; autoFoucs decides whether the first
        // 206 focuses or asks for a frame.
        cameraManager.setPreviewDisplay(holder);
        cameraManager.initDisplay();
        mHandler.sendEmptyMessageDelayed(206, 500);

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed");
        // The camera is released together with the surface. The holder is cleared so that onResume
        // does not bind a surface that is gone.
        cameraManager.closeCamera();
        this.surfaceHolder = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A pause without a stop does not pass through onStart, so the camera is reopened here.
        try {
            // Reopens only an existing, closed manager. With no surface held, binding is left to
            // surfaceChanged.
            if (cameraManager != null && !cameraManager.cameraOpened()) {
                cameraManager.openCamera();
                if (surfaceHolder != null) {
                    autoFoucs = true;
                    cameraManager.setPreviewDisplay(surfaceHolder);
                    cameraManager.initDisplay();
                    mHandler.sendEmptyMessageDelayed(206, 500);
                }
            }
        } catch (Exception e) {
            startError();
        }
    }

    @Override
    protected void onPause() {
        // The camera is released whenever the screen leaves the foreground, and onStart or
        // onResume reopens it.
        super.onPause();
        // Pending focus messages are removed so that none reach the camera after it is closed
        // below.
        mHandler.removeMessages(202);
        mHandler.removeMessages(206);
        if (cameraManager != null) {
            cameraManager.closeCamera();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the gallery timeout and pending focus messages, and dismisses a showing dialog
        // so it is not left attached to a destroyed activity.
        timerHandler.removeCallbacks(runnable);
        mHandler.removeMessages(206);
        mHandler.removeMessages(202);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
