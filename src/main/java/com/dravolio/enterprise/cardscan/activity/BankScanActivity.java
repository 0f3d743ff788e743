/*
 * Runs a camera screen that reads a bank card and returns it to the caller. onCreate opens the
 * camera on a helper thread and waits for it, then sizes the preview surface to fit the display
 * and registers for surface callbacks. surfaceChanged starts a message loop on mHandler: code 206
 * asks the camera manager for focus and a frame, 200 carries a frame into OcrManager, and 201
 * packs a BankCardInfo into the result intent and finishes. Pending 200, 202 and 206 messages are
 * removed before the camera is closed in surfaceDestroyed and onDestroy.
 */
package com.dravolio.enterprise.cardscan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.dravolio.enterprise.cardscan.R;
import com.dravolio.enterprise.cardscan.utils.AbsolutePathUtils;
import brivario.project.rentalhouse.app.widgets.scan.BankViewfinderView;
import com.yunmai.cc.bank.card.controler.CameraManager;
import com.yunmai.cc.bank.card.controler.OcrManager;
import com.yunmai.cc.bank.card.vo.BankCardInfo;

public class BankScanActivity extends Activity implements SurfaceHolder.Callback {

    private SurfaceView sv_preview;
    private SurfaceHolder surfaceHolder;
    private BankViewfinderView finderView;
    private ImageView btn_camera_cancel;
    private ImageView btn_camera_flash;

    private CameraManager cameraManager;
    private OcrManager ocrManager;

    /**
     * Viewfinder area in preview coordinates, computed on the first 200 message and passed with
     * lineRect to every recognition call.
     */
    private Rect rect;
    private Rect lineRect;
    /**
     * True makes the next 206 message focus only and start the periodic 202 focus;
     * surfaceDestroyed sets it back so a recreated surface starts the same way.
     */
    private boolean autoFoucs = true;

    private boolean cameraError = false;
    /**
     * onCreate starts this thread and joins it at once, so the open runs off the main thread while
     * onCreate still waits for it; the join also makes the cameraError write visible to onCreate.
     */
    private Thread mCameraOpenThread = new Thread(new Runnable() {

        @Override
        public void run() {
            try {
                //打开相机
                cameraManager.openCamera();
            } catch (Exception e) {
                e.printStackTrace();
                cameraError = true;

            }
        }
    });
    /**
     * Flipped only when the camera manager reports success, so the icon and this flag stay in
     * step; a false return leaves both unchanged.
     */
    private boolean isFlashOn = false;
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_camera_cancel) {
                finish();//取消按钮关闭此act
            } else if (id == R.id.btn_camera_flash) {
                if (isFlashOn) {
                    if (cameraManager.closeFlashlight()) {
                        btn_camera_flash.setBackgroundDrawable(getResources().getDrawable(R.drawable.torch_off));//关闭闪光灯
                        isFlashOn = false;
                    }

                } else {
                    if (cameraManager.openFlashlight()) {
                        btn_camera_flash.setBackgroundDrawable(getResources().getDrawable(R.drawable.torch_on));//打开闪光灯
                        isFlashOn = true;
                    }
                }
            }
        }
    };
    private Context mContext;

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread creating
     * the activity and every case below runs there, one message at a time.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200://预览帧数据，进行识别
                    // Only the first frame creates OcrManager and the two rectangles; later frames
                    // reuse them.
                    if (ocrManager == null) {
                        ocrManager = new OcrManager(mHandler, BankScanActivity.this);
                        rect = cameraManager.getViewfinder(finderView.getFinder());
                        //设置银行卡号的横线显示在屏幕中的位置
                        lineRect = new Rect();
                        // Example with a finder of left 100, right 600, top 200, bottom 500: the
                        // width is 500, so left = 200 and right = 500, and bottom = 200 + 300 *
                        // 0.6 = 380, with top equal to bottom, giving a zero-height line across
                        // the middle 60% at 60% of the height.
                        lineRect.left = (int) ((rect.right - rect.left) * 0.2f + rect.left);
                        lineRect.right = rect.right - (int) ((rect.right - rect.left) * 0.2f);
                        lineRect.bottom = (int) (rect.top + (rect.bottom - rect.top) * 0.6);
                        lineRect.top = lineRect.bottom;
                    }

                    byte[] data = (byte[]) msg.obj;
                    // A usable frame schedules the next 206 after 50 ms, which keeps recognition
                    // looping; a null or empty frame resets the finder line, shows a toast and
                    // retries after 500 ms.
                    if (!(data == null) && data.length > 0) {
                        ocrManager.recognBC(data, cameraManager.getPreviewWidth(), cameraManager.getPreviewHeight(), rect, lineRect);
                        mHandler.sendEmptyMessageDelayed(206, 50);
                    } else {
                        finderView.setLineRect(0);
                        Toast.makeText(getBaseContext(), "\u76f8\u673a\u51fa\u73b0\u95ee\u9898\uff0c\u8bf7\u91cd\u542f\u624b\u673a\uff01",
                                Toast.LENGTH_SHORT).show();
                        mHandler.sendEmptyMessageDelayed(206, 500);
                    }
                    break;
                case 207:
                    // obj must hold an Integer here, because a null or other type fails on the
                    // cast or unboxing.
                    int delta = (Integer) msg.obj;
                    finderView.setLineRect(delta);
                    break;

                case 201://识别成功，关闭此act
                    // Removing these stops further frame requests and recognition once a result
                    // exists.
                    mHandler.removeMessages(200);
                    mHandler.removeMessages(206);


                    String picturePath = AbsolutePathUtils.newPicPath(mContext);//获得了一个路径，存截取的图片，可以不用

                    // The path is handed to getResult together with the request for the card data.
                    BankCardInfo card = ocrManager.getResult(picturePath);
                    Intent i = new Intent();
                    // The caller reads the card from the "bankcardinfo" extra when the result is
                    // RESULT_OK.
                    i.putExtra("bankcardinfo", card);
                    setResult(Activity.RESULT_OK, i);
                    finish();
                    break;
                case 202:
                    cameraManager.autoFoucs();
                    // Reposts itself every 2000 ms, so focusing repeats until surfaceDestroyed or
                    // onDestroy removes it.
                    mHandler.sendEmptyMessageDelayed(202, 2000);

                    break;
                case 204:
                    // The 203, 204, 205 and 208 cases only show a toast and post nothing, so the
                    // loop does not resume from them.
                    Toast.makeText(getBaseContext(), "\u6388\u6743\u5931\u8d25\uff01", Toast.LENGTH_LONG).show();
                    break;
                case 203:
                    Toast.makeText(getBaseContext(), "\u5f15\u64ce\u8fc7\u671f\uff0c\u8bf7\u5c3d\u5feb\u66f4\u65b0\uff01", Toast.LENGTH_LONG).show();
                    break;
                case 205:
                    Toast.makeText(getBaseContext(), "\u5f15\u64ce\u521d\u59cb\u5316\u5931\u8d25\uff01", Toast.LENGTH_LONG).show();
                    break;
                case 206://首次先对焦，之后对焦并取预览帧

                    // The first 206 focuses only, retries 206 after 500 ms and starts the 202
                    // cycle after 1500 ms; every later 206 asks for focus together with a preview
                    // frame.
                    if (autoFoucs) {
                        cameraManager.autoFoucs();
                        autoFoucs = false;
                        mHandler.sendEmptyMessageDelayed(206, 500);
                        mHandler.sendEmptyMessageDelayed(202, 1500);
                    } else {
                        cameraManager.autoFocusAndPreviewCallback();
                    }
                    break;

                case 208:
                    Toast.makeText(getBaseContext(), "\u8bf7\u786e\u8ba4\u94f6\u884c\u5361\u53f7\u5bf9\u9f50\u6a2a\u7ebf\u4e14\u6ca1\u6709\u53cd\u5149\u3001\u80cc\u666f\u5bf9\u6bd4\u5ea6\u6e05\u6670", Toast.LENGTH_LONG).show();
                    break;
                default:
                    // Any other code reinitialises the display, restarts the loop after 500 ms and
                    // shows the code number in a toast.
                    cameraManager.initDisplay();
                    mHandler.sendEmptyMessageDelayed(206, 500);

                    Toast.makeText(getBaseContext(), "<>" + msg.what,
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_scan);
        initView();
        cameraManager = new CameraManager(getBaseContext(), mHandler);
        mCameraOpenThread.start();
        try {
            mCameraOpenThread.join();
            mCameraOpenThread = null;
        } catch (Exception e2) {
            e2.printStackTrace();
            cameraError = true;
        }
        // On failure the activity finishes before setParameters, so no surface callback is
        // registered and the loop never starts.
        if (cameraError) {
            Toast.makeText(getBaseContext(), "\u7167\u76f8\u673a\u672a\u542f\u52a8\uff01", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        setParameters();
        mContext = this;

    }

    private void setParameters() {

        // Starting with the flash off matches the initial false value of isFlashOn.
        cameraManager.setCameraFlashModel("off");

        cameraManager.setPreviewSize();//设置预览大小

        int cameraWidth = cameraManager.getPreviewWidth();//得到显示处相机拍摄的照片作为预览的大小尺寸
        int cameraHeight = cameraManager.getPreviewHeight();

        // A zero size finishes the activity before the callback registration below.
        if (cameraWidth == 0 || cameraHeight == 0) {//数据为零就报错
            Toast.makeText(getBaseContext(), "\u7167\u76f8\u673a\u672a\u542f\u52a8\uff01", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            WindowManager wm = (WindowManager) getSystemService(BankScanActivity.this.WINDOW_SERVICE);

            int width = wm.getDefaultDisplay().getWidth();// 得到显示处手机的尺寸
            int height = wm.getDefaultDisplay().getHeight();
            // One specific manufacturer and model gets its display height forced to 800.
            if (android.os.Build.MANUFACTURER.equals("Lenovo") && android.os.Build.MODEL.equals("IdeaTabS2110AH")) {
                height = 800;
            }
            int cameraWidthTmp = cameraWidth;
            int cameraHeightTmp = cameraHeight;
            int previewWidth = cameraWidth;
            int previewHeight = cameraHeight;
            float percent = 100;
            //若相机分辨率小于屏幕则尝试从相机最小分辨率放大
            if (width > cameraWidth && height > cameraHeight) {

                // Scaling up: a 640x480 camera on a 1080x1920 display grows one percent per step;
                // at 169% the width 1081 no longer fits, so the last fitting size, 168%, gives
                // 1075x806.
                while ((width > cameraWidthTmp) && (height > cameraHeightTmp)) {
                    percent += 1;
                    cameraWidthTmp = (int) (cameraWidth * percent / 100.0);
                    cameraHeightTmp = (int) (cameraHeight * percent / 100.0);

                    if (width > cameraWidthTmp && height > cameraHeightTmp) {
                        previewWidth = cameraWidthTmp;
                        previewHeight = cameraHeightTmp;

                    }
                }

            } else {//若相机分辨率大于屏幕则尝试从相机最小分辨率缩小
                // Scaling down: a 1920x1080 camera on a 1080x1920 display shrinks until both sides
                // fit; 57% gives 1094 wide, still too big, and 56% gives 1075x604, which is used.
                while ((cameraWidthTmp > width) || (cameraHeightTmp > height)) {
                    percent -= 1;
                    cameraWidthTmp = (int) (cameraWidth * percent / 100.0);//刚好满分辨率显示，降低像素
                    cameraHeightTmp = (int) (cameraHeight * percent / 100.0);
                }
                previewWidth = cameraWidthTmp;
                previewHeight = cameraHeightTmp;
            }

            ViewGroup.LayoutParams params = sv_preview.getLayoutParams();// sv_preview SurfaceView的
            params.width = previewWidth;
            params.height = previewHeight;
            // The fixed buffer size is kept equal to the view size so the preview is not rescaled
            // by the surface.
            sv_preview.getHolder().setFixedSize(previewWidth, previewHeight);
            sv_preview.setLayoutParams(params);
            // 把Surface和Callback联系起来

            surfaceHolder = sv_preview.getHolder();
            // Registering only after sizing means the surface callbacks, and with them the message
            // loop, start only after the camera has a valid preview size.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);//通过查看源码可以知道这个参数已经过时了，但刚不兼容的时候使用


            // The finder gets the same dimensions as the preview, which getViewfinder later uses
            // to map it into preview coordinates.
            finderView.initFinder(previewWidth, previewHeight);


        }
    }

    private void initView() {
        sv_preview = (SurfaceView) findViewById(R.id.camera_preview);
        //显示的卡图片部分
        finderView = (BankViewfinderView) findViewById(R.id.camera_finderView);

        btn_camera_cancel = (ImageView) findViewById(R.id.btn_camera_cancel);
        btn_camera_flash = (ImageView) findViewById(R.id.btn_camera_flash);
        btn_camera_flash.setOnClickListener(listener);

        btn_camera_cancel.setOnClickListener(listener);


    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // When cameraOpened reports false, as after surfaceDestroyed closed it, the camera is
        // reopened and the preview is sized again.
        if (!cameraManager.cameraOpened()) {
            //打开相机
            cameraManager.openCamera();
            //设置参数
            setParameters();

        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        if (holder.getSurface() == null) {// 检查surface是异常
            return;
        }
        surfaceHolder = holder;

        // Preview屏显示预览
        cameraManager.setPreviewDisplay(surfaceHolder);
        cameraManager.initDisplay();
        // Each call posts a new 206, so the loop restarts every time the surface changes.
        mHandler.sendEmptyMessageDelayed(206, 500);

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Queued messages are cleared before closing so none of them reaches a closed camera, and
        // autoFoucs is reset for the next surface.
        mHandler.removeMessages(200);
        mHandler.removeMessages(202);
        mHandler.removeMessages(206);
        autoFoucs = true;
        cameraManager.closeCamera();//关闭相机
        surfaceHolder = null;
    }

    private void finishAll() {
        // The null checks cover onCreate finishing early and OcrManager existing only after the
        // first 200 message.
        if (cameraManager != null) {
            cameraManager.closeCamera();
        }
        if (ocrManager != null)
            ocrManager.closeEngine();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removed before finishAll so no queued focus or frame message runs against the closed
        // camera or engine.
        mHandler.removeMessages(200);
        mHandler.removeMessages(202);
        mHandler.removeMessages(206);
        finishAll();
    }
}
