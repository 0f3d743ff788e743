/*
 * Collects a real name, ID-card number, phone number and SMS code, plus an optional uploaded
 * photo, into an AuthInfo for the host to read. Arguments set the step flag and any existing
 * AuthInfo. onActivityCreated then sets view visibility, resumes any running SMS countdown and
 * registers a broadcast receiver. The SMS request runs on a worker thread and reports to a
 * main-thread Handler, which starts a 60-second countdown. ID scanning and gallery picking both
 * wait for camera and storage permission, and their results come back as broadcasts that fill the
 * fields or store the uploaded photo URL. The host calls verifyData and getElecContract, and gets
 * next and back clicks through OnClickListener.
 */
package brivario.project.rentalhouse.app.fragment.me;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravolio.enterprise.cardscan.activity.IDCardScanActivity;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.other.PicSelResultCallback;
import brivario.project.rentalhouse.app.activity.other.PermissionCallback;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.entity.AuthInfo;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.login.PatternUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.RegUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.utils.glide.ShowImageUtils;
import brivario.project.rentalhouse.app.widgets.VerifyCountDown;
import brivario.project.rentalhouse.app.widgets.textView.CleanEditText;
import brivario.project.rentalhouse.app.widgets.wxyt.WanXiangUtils;
import brivario.project.rentalhouse.app.common.Constants;

@ContentView(R.layout.fragment_elec_contract_single)
public class ElecContractSingleFragment extends BaseFragment{
    /**
     * Captured in onAttach and used for intents, permission checks, dialogs, image loading and the
     * upload helper.
     */
    Context context;

    // 控件
    @ViewInject(R.id.et_phone_num)
    private CleanEditText et_phone_num;
    @ViewInject(R.id.et_code)
    private CleanEditText et_code;
    @ViewInject(R.id.et_sms_verify)
    private CleanEditText et_sms_verify;
    @ViewInject(R.id.et_name)
    private CleanEditText et_name;
    @ViewInject(R.id.ll_img)
    private LinearLayout ll_img;
    @ViewInject(R.id.btn_verify_code)
    private Button btn_verify_code;
    @ViewInject(R.id.iv_img)
    private ImageView iv_img;
    @ViewInject(R.id.tv_back)
    private TextView tv_back;

    /**
     * Comes from the "isStepThree" argument; it controls whether the back button and image row
     * show, and whether getElecContract sets type 1 or 0.
     */
    private boolean isStepThree;//是否第三步
    private boolean isScan;//是否扫描身份证获取信息
    private boolean isGetAlbum;//是否从相册查看
    /**
     * Taken from the "elecContract" argument or created new, so it is non-null after onCreateView;
     * uploadSuccess and getElecContract write into it.
     */
    AuthInfo authInfo;

    // 验证码倒计时
    private VerifyCountDown countDown = null;

    /**
     * The picture from the latest gallery upload; it is null until the first pick, so an
     * UploadSucceed broadcast before then is ignored by uploadSuccess.
     */
    Picture pic;

    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Arguments are optional; without them isStepThree stays false and a fresh AuthInfo is
        // used.
        if (getArguments() != null) {
            isStepThree = getArguments().getBoolean("isStepThree");
            authInfo = (AuthInfo) getArguments().getSerializable("elecContract");
        }

        if(authInfo==null){
            authInfo = new AuthInfo();
        }

        // xUtils inflates the @ContentView layout and binds the @ViewInject fields and @Event
        // handler, so the views can only be used after this returns.
        return x.view().inject(this, inflater, container);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both calls touch injected views, such as btn_verify_code in checkTime, so they must run
        // after onCreateView.
        initView();
        checkTime();

        // The receiver must be registered before a scan or upload starts, or its result broadcast
        // would be missed.
        registerReceiver();
    }

    private void initView() {
        tv_back.setVisibility(isStepThree?View.VISIBLE:View.GONE);
        ll_img.setVisibility(isStepThree?View.VISIBLE:View.GONE);
    }


    //先保存图片，再调用上传方法
    public void upload(String path) {
        // The dialog is closed in Receiver.onReceive, which closes it on every broadcast it
        // receives.
        showProcessDialog("上传照片中，请稍后…");

        pic = new Picture();
        pic.setId(UUID.randomUUID().toString());
        pic.setPath(path);
        pic.setOrderNum(System.currentTimeMillis());

        // The upload runs off the main thread and returns nothing here; its outcome comes back as
        // an UploadSucceed or UploadFailed broadcast.
        new Thread(() -> {
            WanXiangUtils wanXiangUtils = new WanXiangUtils(null, pic, context);
            wanXiangUtils.upLoad();
        }).start();
        // Shows the local file as a preview straight away; uploadSuccess later swaps it for the
        // uploaded URL.
        ShowImageUtils.showImageViewToCircle(context, pic.getPath(), iv_img, R.drawable.ic_pic_add_def, 10);
    }

    private void uploadSuccess(){
        if(pic==null){
            return;
        }

        // Storing the URL in url1 is what makes the photo part of the AuthInfo that
        // getElecContract returns.
        authInfo.setUrl1(pic.getWxutUrl());
        ShowImageUtils.showImageViewToCircle(context, authInfo.getUrl1(), iv_img, R.drawable.ic_pic_add_def, 10);
    }

    private void checkTime() {
        // Key 10 is the same key this fragment passes to VerifyCountDown, so a countdown left over
        // from earlier resumes with its remaining milliseconds, but only when more than 1 ms
        // remains.
        if (!StringUtils.isEmpty(Config.verifyTime.get(10))) {
            int millis = Config.verifyTime.get(10);
            if (millis > 1) {
                countDown = new VerifyCountDown(millis, 1000, btn_verify_code, 10);
                countDown.start();
            }
        }


    }

    /**
     * The scanner is started without a result callback; the name and number come back through the
     * IDCardSuccess broadcast.
     */
    final void actionScan() {
        Intent intent = new Intent(context, IDCardScanActivity.class);
        startActivity(intent);
    }

    @Event({R.id.btn_verify_code, R.id.ll_img, R.id.iv_scan,R.id.tv_next, R.id.tv_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_verify_code://验证码
                getVerifyCode();
                break;
            case R.id.ll_img://选择图片
            case R.id.iv_scan://识别身份证
                // The image row and the scan icon share one permission path, and the boolean picks
                // scanning or the gallery.
                checkExternalPermission(view.getId()==R.id.iv_scan);
                break;
            case R.id.tv_back:
            case R.id.tv_next:
                // Back and next are left to the host; with no listener set, these clicks do
                // nothing.
                if(onClickListener!=null) {
                    onClickListener.onClick(view.getId());
                }
                break;
        }
    }

    private void checkExternalPermission(boolean isScan) {
        // Both camera and write-storage must be granted; if they are, the action runs at once,
        // otherwise a confirm dialog is shown before requesting them.
        if (XXPermissions.isGranted(context, "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")) {
            if(isScan) {
                actionScan();
            }else{
                openGallery();
            }
        } else {
            String content = "房东利器需要使用相机和相册权限，以便快速读取身份证信息并进行实名认证";
            DialogUtils.showSureOrCancelDialog(context, "权限提醒", content, object -> {
                // Result 0 means confirm; any other choice closes the dialog without requesting
                // permission.
                if ((int) object == 0) { /* 确定 */
                    XXPermissions.with(context)
                            .permission("android.permission.CAMERA")
                            .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                            .request(new PermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean allGranted) {
                                    // If only some permissions are granted, neither scanning nor
                                    // the gallery opens.
                                    if (allGranted) {
                                        if (isScan) {
                                            actionScan();
                                        } else {
                                            openGallery();
                                        }
                                    }
                                }
                            });
                }
            });
        }
    }

    /**
     * 请求验证码
     */
    private void getVerifyCode() {
        String phoneNum = et_phone_num.getText().toString();
        // An invalid number shows a toast and sends no request.
        if (!checkMobile(phoneNum)) {
            return;
        }
        new Thread(() -> {
            // The network call runs on a worker thread, and the response is posted as what=1 so
            // the Handler processes it on the main thread.
            AppApi.AppApiResponse response = UserApi.getYanzhenma(phoneNum, "1", "6");
            Message msg = handler.obtainMessage(1);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * 验证手机格式
     */
    private boolean checkMobile(String mobiles) {
        // The empty check comes before the format check, and each failure shows its own toast and
        // returns false.
        if (StringUtils.isEmpty(mobiles)) {
            Tools.Toast_S("手机号码不能为空");
            return false;
        } else {
            if (!(PatternUtils.isMobileNO(mobiles))) {
                Tools.Toast_S("请输入正确的手机号");
                return false;
            }
        }
        return true;
    }

    private boolean checkCode(String code) {
        if (StringUtils.isEmpty(code)) {
            Tools.Toast_S("验证码不能为空");
            return false;
        }
        // Only the length is checked, so any six characters pass, while for example a five-digit
        // code fails.
        if (code.length() != 6) {
            Tools.Toast_S("请输入正确的验证码");
            return false;
        }
        return true;
    }

    // 验证结果
    public boolean verifyData() {
        // 判断名字
        if (TextUtils.isEmpty(et_name.getText().toString())) {
            // Fields are checked in the order name, ID number, phone, SMS code; the first failure
            // shows a toast, moves focus or the cursor where it applies, and returns false.
            Tools.Toast_S("请输入真实姓名");
            et_name.requestFocus();
            return false;
        }
        // 判断身份证
        String idCardStr = et_code.getText().toString();
        if (TextUtils.isEmpty(idCardStr)) {
            Tools.Toast_S("请输入身份证号");
            et_code.requestFocus();
            return false;
        }
        if (!TextUtils.isEmpty(idCardStr)) {
            if (!RegUtils.checkIdCard(idCardStr)) {
                Tools.Toast_S("身份证号格式错误！");
                // Puts the cursor at the end of the ID number so the user can correct it.
                et_code.setSelection(idCardStr.length());
                return false;
            }
        }
        if (!checkMobile(et_phone_num.getText().toString())) {
            return false;
        }
        if (!checkCode(et_sms_verify.getText().toString())) {
            return false;
        }
        return true;
    }

    /**
     * Created while the fragment is constructed on the main thread, so it handles the
     * worker-thread results on that thread.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // The dialog is closed for every message before the result is checked.
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            // Any resultCode other than "SUCCESS" goes to handleError.
            if ("SUCCESS".equals(response.resultCode)) {
                if (msg.what == 1) {//验证码
                    //开启验证码倒计时
                    countDown = new VerifyCountDown(60000, 1000, btn_verify_code, 10);
                    countDown.start();
                    Tools.Toast_S("验证码发送成功！");
                }
            } else {
                handleError(response);
            }
        }

    };
    public AuthInfo getElecContract(){
        // Step three marks the info as type 1, every other use as type 0.
        if(isStepThree){
            authInfo.setType(1);
        }else{
            authInfo.setType(0);
        }
        // Copies the current text without validating it, so verifyData is the only place these
        // values are checked.
        authInfo.setRealName(et_name.getText().toString());
        authInfo.setIdentityCode(et_code.getText().toString());
        authInfo.setPhone(et_phone_num.getText().toString());
        authInfo.setVerifyCode(et_sms_verify.getText().toString());
        return authInfo;
    }

    final void openGallery() {
        PictureSelector.create(this)
                .openSystemGallery(SelectMimeType.ofImage())
                .forSystemResult(new PicSelResultCallback() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // Only the first selected item's real path is uploaded.
                        upload(result.get(0).getRealPath());
                    }
                });
    }

    Receiver receiver;
    private void registerReceiver() {
        receiver = new Receiver();
        // These four actions are registered through the BaseFragment helper; CAMERA has no case in
        // onReceive and falls to default.
        super.registerReceiver(receiver, Constants.CAMERA,
                Constants.IDCardSuccess,
                Constants.UploadSucceed,
                Constants.UploadFailed);
    }

    /**
     * 内部类：广播接收器，接收扫描成功的广播信息
     */
    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String mAction = intent.getAction();
            // The dialog is closed for every received action, including ones that need no further
            // handling.
            closeProcessDialog();
            switch (mAction) {
                case Constants.IDCardSuccess://扫描身份证成功
                    String name = intent.getStringExtra("name");
                    String num = intent.getStringExtra("num");
                    // The scanned name and number overwrite the fields, and the user can still
                    // edit them before verifyData runs.
                    et_name.setText(name);
                    et_code.setText(num);
                    break;
                case Constants.UploadSucceed:
                    uploadSuccess();
                    break;
                case Constants.UploadFailed:
                    String errorMsg = intent.getStringExtra("errorMsg");
                    // The failure text from the broadcast is inserted into the addPicFail string.
                    Tools.Toast_S(getString(R.string.addPicFail, errorMsg));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Set by the host; it receives the view id of tv_next or tv_back.
     */
    OnClickListener onClickListener;
    public void addOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        public void onClick(int id);
    }

}
