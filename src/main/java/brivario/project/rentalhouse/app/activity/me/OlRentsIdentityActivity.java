/*
 * Captures or picks a photo of an identity card, runs OCR on it, and returns the recognized fields
 * to the caller. The surface callbacks open the camera through IDCameraManager, size its preview
 * and build the list of supported flash modes. The shutter button asks the manager to focus and
 * shoot, and the photo bytes arrive on shutterHandler. Gallery picks come back through
 * onActivityResult as a file path. Both sources go to recognition, which runs the engine on a
 * worker thread with a 10-second timeout and reports through mOcrHandler; that handler checks the
 * card side named by the isCardA extra before setting RESULT_OK and finishing.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yunmai.android.engine.OcrEngine;
import com.yunmai.android.vo.IDCard;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.common.AbsolutePathUtil;
import brivario.project.rentalhouse.app.manager.IDCameraManager;
import brivario.project.rentalhouse.app.utils.ImageUtils;
import brivario.project.rentalhouse.app.utils.PictureUtils;
import brivario.project.rentalhouse.app.utils.RegUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;

/**
 * 拍照识别身份证
 */
public class OlRentsIdentityActivity extends BaseActivity implements SurfaceHolder.Callback {

    private ImageView iv_close;

    /**
     * Created in onCreate with shutterHandler. It is opened in surfaceCreated and closed when the
     * surface is destroyed, on a close tap, and on an OK result for request code 0.
     */
    private IDCameraManager mIDCameraManager;

    private SurfaceHolder mSurfaceHolder;
    private SurfaceView mSurfaceView;
    /**
     * Flash modes the camera supports, in off, on, auto order. Filled in surfaceCreated and cycled
     * by the flash button through flashPostion.
     */
    private List<String> flashList;

    //当前Flash的位置
    private int flashPostion = 0;
    /**
     * Taken from the isCardA intent extra. True asks for the front side: it shows the guide
     * overlay and requires a valid card number. False accepts any result with a non-empty issuing
     * authority.
     */
    private boolean isCardA;
    /**
     * Photo bytes from the last shutter message; cleared on every resume.
     */
    private byte[] idcardA = null;


    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        View w = inflater.inflate(R.layout.activity_identitcaction, null);
        w.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        setContentView(w);
        mContext = this;
        mIDCameraManager = new IDCameraManager(OlRentsIdentityActivity.this, shutterHandler);
        isCardA = getIntent().getBooleanExtra("isCardA", false);
        initViews();
        OperationLogApi.AddLog("识别身份证", null);
    }

    @Override
    public void initHead() {
        super.initHead();
    }

    @Override
    protected void onResume() {
        // Drops bytes from an earlier capture so a resumed screen starts with no photo held.
        idcardA = null;
        super.onResume();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, so a cancelled gallery pick leaves the camera
        // screen open.
        if (resultCode == RESULT_OK) {
            if (requestCode == ALBUM_REQUEST_CODE) {
                getContentResolver();
                try {
                    Uri originalUri = data.getData();        //获得图片的uri

                    // Resolves the content Uri to a file path, which also becomes picPath in the
                    // result intent. Passing null bytes makes recognition read from this path.
                    picPath = AbsolutePathUtil.getAbsolutePath(mContext, originalUri);
                    recognition(null, picPath);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while resolving the path or starting recognition shows the blur
                    // message instead of closing the screen.
                    Tools.Toast_S(getString(R.string.reco_dialog_blur));
                }

            }
            else if (requestCode == 0) {
                // An OK result under request code 0 also closes the camera and leaves this screen.
                if (mIDCameraManager != null) {
                    mIDCameraManager.closeCamera();
                }
                finish();
            }

        }
    }

    /**
     * 控件绑定
     */
    private TextView txt_camera_shutter;
    private Button btn_camera_photo, btn_camera_flash;

    /**
     * Request code for the gallery pick; onActivityResult matches on it.
     */
    public static final int ALBUM_REQUEST_CODE = 1;
    private ImageView iv_guide;
    /**
     * True when the image came from the gallery and false when it was shot with the camera; sent
     * back as the isPhoto extra.
     */
    private boolean isPhoto;
    /**
     * Path of the recognized image: either the gallery file or a new file the worker writes for
     * camera shots.
     */
    private String picPath;

    private void initViews() {
        txt_camera_shutter = (TextView) findViewById(R.id.txt_camera_shutter);
        btn_camera_photo = (Button) findViewById(R.id.btn_camera_photo);
        btn_camera_flash = (Button) findViewById(R.id.btn_camera_flash);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_guide = (ImageView) findViewById(R.id.iv_guide);
        txt_camera_shutter.setOnClickListener(mLsnClick);
        btn_camera_photo.setOnClickListener(mLsnClick);
        btn_camera_flash.setOnClickListener(mLsnClick);
        mSurfaceView = (SurfaceView) findViewById(R.id.camera_preview);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        // Push-buffer type is the legacy setting for a camera preview surface; Android ignores it
        // from API 11 on.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        iv_close.setOnClickListener(mLsnClick);
        if (!isCardA) {
            iv_guide.setVisibility(View.GONE);
        } else {
            iv_guide.setVisibility(View.VISIBLE);
        }
        // Stays disabled until surfaceCreated learns which flash modes exist.
        btn_camera_flash.setEnabled(false);

    }

    /**
     * 事件监听处理
     */
    private View.OnClickListener mLsnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //摄影按钮
                case R.id.txt_camera_shutter:
                    //"只识别身份证正面"
                    txt_camera_shutter.setEnabled(false);
                    // The shutter is disabled so a second tap cannot start another capture.
                    // shutterHandler re-enables it whether or not the shot succeeded.
                    mIDCameraManager.setTakeIdcardA();
                    mIDCameraManager.requestFocuse();
                    isPhoto = false;
                    break;
                //切换闪关灯
                case R.id.btn_camera_flash:
                    // Advances through flashList and wraps at the end. Example with [off, on,
                    // auto] at position 2: it becomes 3, which is not below size 3, so it resets
                    // to 0 and applies off.
                    flashPostion++;
                    if (flashPostion < flashList.size()) {
                        setFlash(flashList.get(flashPostion));
                    } else {
                        flashPostion = 0;
                        setFlash(flashList.get(flashPostion));
                    }
                    break;
                case R.id.btn_camera_photo:
                    // ACTION_PICK is replaced by ACTION_GET_CONTENT a few lines below, so any
                    // content provider offering images can answer.
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            null);
                    intent.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            "image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(intent, ALBUM_REQUEST_CODE);
                    // Set as soon as the pick starts. A cancelled pick leaves it true until the
                    // next shutter tap resets it.
                    isPhoto = true;
                    break;
                case R.id.iv_close:
                    if (mIDCameraManager != null) {
                        mIDCameraManager.closeCamera();
                    }
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Written by the worker thread in recognition and read by mOcrHandler after the result message
     * arrives.
     */
    private IDCard idCard;

    /**
     * Created on the main thread, so the timeout runnable runs there.
     */
    Handler timerHandler = new Handler();
    /**
     * Fires 10 seconds after recognition starts unless a result was handled first. It closes the
     * dialog and sends -2, which mOcrHandler shows as the blur message.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            closeProcessDialog();
            timerHandler.removeCallbacks(this);
            mOcrHandler.sendEmptyMessage(-2);
        }
    };

    /**
     * 识别证件图片
     */
    private void recognition(final byte[] data, final String imgPpath) {
        showProcessDialog("正在识别...");
        // Posted before the work starts; mOcrHandler removes it when it handles a result.
        timerHandler.postDelayed(runnable, 10000);
        new Thread(new Runnable() {
            @Override
            public void run() {
                OcrEngine engine = new OcrEngine();
                try {

                    // Camera path: the bytes are recognized directly, then decoded, rotated 90
                    // degrees and saved to a new file, so that picPath names a real image for the
                    // caller.
                    if (data != null) {
                        idCard = engine.recognize(mContext, data, null, null);

                        //存图片路径

                        picPath = PictureUtils.newPicPath(mContext);

                        Bitmap bMap = BitmapFactory.decodeByteArray(data, 0, data.length);

                        bMap = ImageUtils.rotaingImageView(90, bMap); // 将照片旋转

                        PictureUtils.SaveToSD(picPath, bMap);

                    } else {

                        // Gallery path: the engine reads the file itself.
                        idCard = engine.recognize(mContext, imgPpath, "", "");
                    }

                    int recogStatus = idCard.getRecogStatus();

                    // Status 1 means success. Every other status is forwarded as the message code
                    // so mOcrHandler can pick the matching text.
                    if (recogStatus == 1) {
                        // 识别成功
                        Message msg = mOcrHandler.obtainMessage(1, null);

                        mOcrHandler.sendMessage(msg);
                    } else {
                        // Show fail reason
                        mOcrHandler.sendEmptyMessage(recogStatus);

                    }

                } catch (Exception e) {
                    // A thrown exception, including one from a null idCard, reports -2, the same
                    // code a timeout sends.
                    mOcrHandler.sendEmptyMessage(-2);
                }
            }
        }).start();
    }

    /**
     * 设置闪光灯模式
     *
     * @param flashMode
     */
    private void setFlash(String flashMode) {
        //业务逻辑
        mIDCameraManager.setCameraFlashMode(flashMode);
        //ui显示
        if (flashMode.equals(Camera.Parameters.FLASH_MODE_ON)) {
            btn_camera_flash.setText("闪光开");
        } else if (flashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
            btn_camera_flash.setText("闪光关");
        } else {
            btn_camera_flash.setText("闪光自动");
        }
    }

    /**
     * 获取相机设备支持的flash模式 1. Camera.Parameters.FLASH_MODE_OFF
     * 2.Camera.Parameters.FLASH_MODE_ON 3.Camera.Parameters.FLASH_MODE_AUTO
     */
    private List<String> getSupportFlashModel() {
        // Probes off, on and auto in that fixed order. Index 0, which surfaceCreated applies as
        // the default, is therefore off whenever off is supported.
        List<String> supportFlashModelList = new ArrayList<String>();
        //flash off
        if (mIDCameraManager.isSupportFlash(Camera.Parameters.FLASH_MODE_OFF))
            supportFlashModelList.add(Camera.Parameters.FLASH_MODE_OFF);
        //flash on
        if (mIDCameraManager.isSupportFlash(Camera.Parameters.FLASH_MODE_ON))
            supportFlashModelList.add(Camera.Parameters.FLASH_MODE_ON);
        //flash auto
        if (mIDCameraManager.isSupportFlash(Camera.Parameters.FLASH_MODE_AUTO))
            supportFlashModelList.add(Camera.Parameters.FLASH_MODE_AUTO);
        return supportFlashModelList;
    }

    /**
     * Receives capture results. Code 1 carries the photo bytes under picData; any other code is
     * treated as a capture error.
     */
    private Handler shutterHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                idcardA = msg.getData().getByteArray("picData");
                // A message without bytes re-enables the shutter, restarts the preview and returns
                // early, so recognition is skipped.
                if (idcardA == null) {
                    Tools.Toast_S("请拍摄证件正面");
                    txt_camera_shutter.setEnabled(true);
                    mIDCameraManager.initDisplay();
                    return;
                }
                // 识别身份证
                recognition(idcardA, "");
            } else {
                Tools.Toast_S(getString(R.string.camera_take_picture_error));
            }
            // Runs both after recognition starts and after an error, so the preview and shutter
            // are ready for a retry while OCR continues in the background.
            txt_camera_shutter.setEnabled(true);
            mIDCameraManager.initDisplay();
        }

        ;
    };

    /**
     * Handles OCR outcomes on the main thread. It ignores them once the activity is finishing;
     * otherwise it first cancels the timeout and closes the dialog.
     */
    private Handler mOcrHandler = new Handler() {

        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            timerHandler.removeCallbacks(runnable);
            closeProcessDialog();

            switch (msg.what) {
                case 1:
                    if (idCard != null) {
                        // Front side: the card number must pass RegUtils.checkIdCardF, and name,
                        // number, picPath and isPhoto are returned.
                        if (isCardA) {
                            if (RegUtils.checkIdCardF(idCard.getCardNo())) {
                                Intent intent = new Intent();
                                intent.putExtra("idName", idCard.getName());
                                intent.putExtra("idCode", idCard.getCardNo());
                                intent.putExtra("picPath", picPath);
                                intent.putExtra("isPhoto", isPhoto);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                Toast.makeText(OlRentsIdentityActivity.this.mContext, R.string.reco_dialog_blur, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Back side: only a non-empty authority field is required, and only
                            // picPath and isPhoto are returned.
                            if (!StringUtils.isEmpty(idCard.getAuthority())) {
                                Intent intent = new Intent();
                                intent.putExtra("picPath", picPath);
                                intent.putExtra("isPhoto", isPhoto);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                Toast.makeText(OlRentsIdentityActivity.this.mContext, R.string.reco_dialog_blur, Toast.LENGTH_SHORT).show();
                            }
                        }

                    } else {
                        Toast.makeText(OlRentsIdentityActivity.this.mContext, R.string.reco_dialog_blur, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Statuses 5 through 10 each map to their own string resource. Any other code,
                // including -2, falls through to the blur message.
                case 5:
                    Toast.makeText(OlRentsIdentityActivity.this.mContext, R.string.reco_dialog_imei, Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    Toast.makeText(OlRentsIdentityActivity.this.mContext, R.string.reco_dialog_cdma, Toast.LENGTH_SHORT).show();
                    break;
                case 7:
                    Toast.makeText(OlRentsIdentityActivity.this.mContext, R.string.reco_dialog_time_out, Toast.LENGTH_SHORT).show();
                    break;
                case 8:
                    Toast.makeText(OlRentsIdentityActivity.this.mContext, R.string.reco_dialog_licens, Toast.LENGTH_SHORT).show();
                    break;
                case 9:
                    Toast.makeText(OlRentsIdentityActivity.this.mContext, R.string.reco_dialog_engine_init, Toast.LENGTH_SHORT).show();
                    break;
                case 10:
                    Toast.makeText(OlRentsIdentityActivity.this.mContext, R.string.reco_dialog_fail_copy, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(OlRentsIdentityActivity.this.mContext, R.string.reco_dialog_blur, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        try {
            // If opening the camera throws, flash setup is skipped and the flash button stays
            // disabled, as initViews left it.
            mIDCameraManager.openCamera(holder);
            //显示设备支持的闪光灯模式
            flashList = getSupportFlashModel();
            if (flashList == null || flashList.size() == 0) {
                btn_camera_flash.setText("闪光灯无法设置");
                btn_camera_flash.setEnabled(false);
            } else {
                //设置默认的闪光灯模式
                setFlash(flashList.get(0));
                btn_camera_flash.setEnabled(true);
            }
            if (!mIDCameraManager.isSupportAutoFocus()) {
                Toast.makeText(getBaseContext(), "不支持自动对焦！", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(mContext, R.string.camera_open_error, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        //根据SurfaceView的大小设置摄像头输出预览图像的大小
        if (width > height) {
            // The larger dimension is always passed first: a 1080 by 1920 portrait surface calls
            // setPreviewSize(1920, 1080).
            mIDCameraManager.setPreviewSize(width, height);
        } else {
            mIDCameraManager.setPreviewSize(height, width);
        }
        holder.addCallback(this);
        // Restarts the preview after each size change; shutterHandler also calls this after every
        // shot.
        mIDCameraManager.initDisplay();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is released whenever the surface goes away; surfaceCreated reopens it when
        // the surface returns.
        mIDCameraManager.closeCamera();
    }

}
