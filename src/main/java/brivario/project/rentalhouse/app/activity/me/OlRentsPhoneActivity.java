/*
 * Verifies the user's bound mobile number with an SMS code before an online-rent step can proceed.
 * On start it loads the user profile on a worker thread, fills the phone field with the number
 * minus its +86 prefix, and asks the user to bind a number if none exists. Sending a code and
 * checking a code each run on a worker thread and post the response to handler: code 1 starts the
 * resend countdown and code 2 marks success. Success broadcasts a notice, records the verify time
 * and finishes with RESULT_OK. The back actions, the bind dialog's cancel, or a broadcast reaching
 * the receiver close the screen.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.callBack.ActivityResultCallback;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.entity.UserInfoEntity;
import brivario.project.rentalhouse.app.login.LoginConst;
import brivario.project.rentalhouse.app.login.PatternUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.widgets.VerifyCountDown;
import brivario.project.rentalhouse.app.common.Constants;

public class OlRentsPhoneActivity extends BaseActivity {

    private Context mContext = this;

    private TextView tv_next, tv_phone_tip;

    private EditText et_verifyCode;

    private TextView btn_verifyCode;

    private UserInfoEntity userInfo;

    /**
     * Code the user typed, read on the UI thread before the worker thread sends it.
     */
    private String verifyCode;
    /**
     * Drives the resend button's countdown. It is created in checkTime or after a code is sent.
     */
    private VerifyCountDown countDown = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ol_rents_phone);
        // 初始化controls
        initHead();
        initView();
        loadUserInfo();
        registeReceiver();
        checkTime();

    }

    EditText et_phone_num;

    @Override
    public void initHead() {
        super.initHead();
        ll_head_left.setOnClickListener(onClickListener);
        tv_head_middle.setText("手机验证");
        btn_head_right.setVisibility(View.GONE);

    }

    private void initView() {
        et_phone_num = (EditText) findViewById(R.id.et_phone_num);
        et_verifyCode = (EditText) findViewById(R.id.et_verifyCode);
        btn_verifyCode = (TextView) findViewById(R.id.btn_verifyCode);
        tv_phone_tip = (TextView) findViewById(R.id.tv_phone_tip);
        tv_next = (TextView) findViewById(R.id.tv_next);
        btn_verifyCode.setOnClickListener(onClickListener);
        tv_next.setOnClickListener(onClickListener);
        tv_phone_tip.setText(R.string.text_rents_online_phone_tips);

    }

    /**
     * Phone number shown in the field and sent for the code. It is set from the profile, from the
     * bind screen, or from the field itself.
     */
    String mobileNumber;

    /**
     * Resumes a countdown from an earlier visit. Config.verifyTime holds a value under
     * LoginConst.VERIFY_TIME_ACCOUNT that becomes the countdown length; a missing value, or one of
     * 1 or less, starts nothing.
     */
    private void checkTime() {
        if (StringUtils.isEmpty(Config.verifyTime.get(LoginConst.VERIFY_TIME_ACCOUNT))) {
            return;
        }
        int countTime = Config.verifyTime.get(LoginConst.VERIFY_TIME_ACCOUNT);
        if (countTime > 1) {

            countDown = new VerifyCountDown(countTime, 1000, btn_verifyCode, LoginConst.VERIFY_TIME_ACCOUNT);
            countDown.start();
        }
    }

    /**
     * 获取用户信息
     */
    private void loadUserInfo() {
        new Thread(() -> {
            AppApi.AppApiResponse response = UserApi.getUserInfo();
            runOnUiThread(() -> {
                // Any result code other than SUCCESS shows the error and closes the screen,
                // because there is no number to show.
                if (response.resultCode.equals("SUCCESS")) {
                    String result = response.content.toString();
                    userInfo = UserInfoEntity.objectFromData(AppUtils.getStrByJson(result, "UserInfo"));
                    // Strips the +86 prefix and surrounding spaces. An empty result means no
                    // number is bound, so the bind dialog opens.
                    mobileNumber = userInfo.getMobileNumber().replace("+86", "").trim();
                    if (TextUtils.isEmpty(mobileNumber)) {
                        showBindPhone();
                    }
                    et_phone_num.setText(mobileNumber);
                } else {
                    handleError(response);
                    finish();
                }
            });
        }).start();
    }


    View.OnClickListener onClickListener = (view) -> {

        switch (view.getId()) {
            case R.id.ll_head_left:
                // The header back button returns RESULT_CANCELED, as onBackPressed does.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.btn_verifyCode:
                getVerifyCode();
                break;
            case R.id.tv_next:
                checkVerifyCode();
                break;
            default:

        }
    };


    /**
     * Runs on the main thread. Code 1 follows a code request and code 2 follows a code check; a
     * non-SUCCESS response to either goes to handleError and changes nothing else.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    case 1:
                        // Starts a fresh 60000 ms countdown with 1000 ms ticks on the resend
                        // button, under the same account key that checkTime reads.
                        countDown = new VerifyCountDown(60000, 1000, btn_verifyCode, LoginConst.VERIFY_TIME_ACCOUNT);
                        countDown.start();
                        break;
                    case 2:
                        // Listeners for Constants.AliPayVerifyPhone learn of the success. The
                        // verify time is recorded before RESULT_OK is set.
                        sendBroadcast(Constants.AliPayVerifyPhone);
                        Config.setOlRentVerifyTime();
                        setResult(RESULT_OK);
                        finish();
                        break;
                    default:
                        break;
                }
            } else {
                handleError(response);
            }
        }
    };

    /**
     * The dialog cannot be dismissed, so the user must either bind a number or leave the screen.
     */
    private void showBindPhone() {
        new MaterialDialog.Builder(mContext)
                .title("绑定手机号")
                .content("先绑定手机号才能打开手机验证")
                .positiveText(R.string.text_bind_phone_now)
                .onPositive((dialog, which) -> {
                    // Opens the bind screen with turnSetPass false. A returned mobileNumber fills
                    // the field; cancelling the bind screen closes this one too.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("turnSetPass", false);
                    startActivityForResult(PhoneBindActivity.class, bundle, 0, new ActivityResultCallback() {
                        @Override
                        public void onSuccess(Intent data) {
                            mobileNumber = data.getStringExtra("mobileNumber");

                            et_phone_num.setText(mobileNumber);
                        }

                        @Override
                        public void onCancel() {
                            finish();
                        }
                    });
                })
                .negativeText(R.string.dlg_bt_cancel)
                .onNegative((dialog, which) -> {
                    finish();

                })
                .cancelable(false)
                .show();

    }

    /**
     * 获取验证码
     */
    public void getVerifyCode() {
        // Reads the field rather than the loaded number, so an edited number is the one that gets
        // sent.
        mobileNumber = et_phone_num.getText().toString();
        if (!checkMoblie(mobileNumber)) {
            return;
        }

        new Thread(() -> {
            // Code type "7" is the same value checkVerifyCode passes to UserApi.checkCode.
            AppApi.AppApiResponse response = UserApi.getYanzhenma(mobileNumber, null, "7");
            Message message = handler.obtainMessage(1);
            message.obj = response;
            handler.sendMessage(message);
        }).start();

    }

    /**
     * 验证验证码
     */
    public void checkVerifyCode() {
        verifyCode = et_verifyCode.getText().toString();
        if (!checkCode(verifyCode)) {
            return;
        }
        new Thread(() -> {
            AppApi.AppApiResponse response = UserApi.checkCode(verifyCode, 7);
            Message message = handler.obtainMessage(2);
            message.obj = response;
            handler.sendMessage(message);
        }).start();
    }

    /**
     * 验证手机号码是否准确
     */
    private boolean checkMoblie(String phone) {
        if (StringUtils.isEmpty(phone)) {
            Toast.makeText(mContext, "手机号码不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!PatternUtils.isMobileNO(phone)) {
            Toast.makeText(mContext, "请输入正确的手机号!", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 验证验证码
     */
    private boolean checkCode(String verifyCode) {

        if (StringUtils.isEmpty(verifyCode)) {
            Toast.makeText(mContext, "验证码不能为空！", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Only exactly six characters pass; the characters are not checked to be digits here.
        if (verifyCode.length() != 6) {
            Toast.makeText(mContext, "请输入正确的验证码！", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    Receiver receiver = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only if registeReceiver ran, which onCreate always does.
        if (receiver != null)
            super.unregisterReceiver(receiver);
    }


    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
        finish();
    }

    private void registeReceiver() {
        receiver = new Receiver();
        // Registered through the inherited registerReceiver with Constants.OnlineRentsOpen.
        // Receiver closes this screen when that broadcast arrives.
        super.registerReceiver(receiver, Constants.OnlineRentsOpen);
    }

    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
}
