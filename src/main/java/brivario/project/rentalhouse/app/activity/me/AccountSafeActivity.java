/*
 * Shows the account and security screen: the bound phone number, the entry for setting or changing
 * the password, the gesture lock state, WeChat and QQ binding switches, and the link to account
 * deactivation. onCreate finds the views and then initData loads the user profile on a worker
 * thread and applies it on the UI thread. userInfo is the shared state that click handlers, bind
 * and unbind results and setOtherBindUI all read and update. QQ binding runs through
 * loginListener: a successful login fetches the nickname and calls bindAccount with type 1. A
 * GET_WX_CODE broadcast hands its "code" extra to bindAccount with type 0. A GestureSet broadcast
 * makes the screen re-read the gesture lock state.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.callBack.ActivityResultCallback;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.entity.UserInfoEntity;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.common.Constants;

/**
 * 账号与安全
 */
public class AccountSafeActivity extends BaseActivity implements View.OnClickListener {
    private Context context = this;
    private LinearLayout bind_layout;              //绑定界面布局整体
    private LinearLayout password_layout;          //密码界面布局整体
    private TextView bsaactivity_bind_phone_tv;    //绑定的手机号
    private LinearLayout ll_open_gesture_lock; //开启手势密码Layout
    private Switch sc_open_gesture_lock; //开启手势密码开关
    private TextView tv_setPwd;    //显示设置或修改密码
    private LinearLayout ll_bind_wx;
    private LinearLayout ll_bind_qq;
    private TextView tv_name_wx;
    private TextView tv_name_qq;
    private Switch sc_bind_wx;
    private Switch sc_bind_qq;
    private TextView tv_off;
    /**
     * Starts as an empty entity so handlers can read it before the profile fetch finishes.
     * initData replaces it only when the fetch returns SUCCESS.
     */
    private UserInfoEntity userInfo = new UserInfoEntity();
    /**
     * Static, and replaced with a new API object on every WeChat bind attempt made in getWxCode.
     */
    public static IWXAPI weichat_Api;
    /**
     * Mirrors whether a local gesture password is stored. checkLock sets it, and onClick uses it
     * to choose between verifying and creating a lock.
     */
    private boolean isLock = false;
    private String APP_ID;
    private Tencent mTencent;
    /**
     * Set from a successful QQ login, then read by the nested profile callback before binding.
     */
    private String qqOpenId;
    /**
     * Receives QQ login results, both from mTencent.login and from onActivityResult. Errors,
     * cancels, warnings and JSON failures are ignored, so the switches stay unchanged.
     */
    private IUiListener loginListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            if (o == null) {
                return;
            }
            try {
                JSONObject jObj = (JSONObject) o;
                // Only a ret of 0 continues. Any other value ends the flow silently.
                int ret = jObj.getInt("ret");
                if (ret == 0) {
                    qqOpenId = jObj.getString("openid");
                    String token = jObj.getString("access_token");
                    String expires = jObj.getString("expires_in");
                    // Openid and token must be stored on mTencent before UserInfo is built,
                    // because it takes its credentials from getQQToken.
                    mTencent.setOpenId(qqOpenId);
                    mTencent.setAccessToken(token, expires);
                    UserInfo info = new UserInfo(context, mTencent.getQQToken());
                    info.getUserInfo(new IUiListener() {
                        @Override
                        public void onComplete(Object o) {
                            if (o == null) {
                                return;
                            }
                            try {
                                JSONObject jo = (JSONObject) o;
                                // The profile callback binds only when an openid was captured,
                                // passing the QQ nickname so it can be shown next to the switch.
                                if (!TextUtils.isEmpty(qqOpenId)) {
                                    String nickName = jo.getString("nickname");
                                    bindAccount(1, qqOpenId, nickName);
                                }
                            } catch (JSONException e) {

                            }
                        }

                        @Override
                        public void onError(UiError uiError) {

                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onWarning(int i) {

                        }
                    });
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onWarning(int i) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views must exist before initData's UI callback and checkLock touch them. The
        // receiver registered last is removed in onDestroy.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acount_safe);
        initHead();
        initView();
        initData();
        checkLock();
        registeResetListReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_left.setText("返回");
        tv_head_middle.setText(R.string.text_user_and_safe);
        btn_head_right.setVisibility(View.GONE);
        tv_head_left.setOnClickListener(this);
        iv_head_left.setOnClickListener(this);
    }

    /**
     * 初始化界面响应控件
     */
    private void initView() {
        this.initHead();
        bind_layout = findViewById(R.id.acountsafeactivity_bind_layout);
        password_layout = findViewById(R.id.acountsafeactivity_password_layout);
        ll_open_gesture_lock = findViewById(R.id.ll_open_gesture_lock);
        bsaactivity_bind_phone_tv = findViewById(R.id.bsaactivity_bind_phone_tv);
        sc_open_gesture_lock = findViewById(R.id.sc_open_gesture_lock);
        tv_setPwd = findViewById(R.id.tv_setPwd);
        ll_bind_wx = (LinearLayout) findViewById(R.id.ll_bind_wx);
        ll_bind_qq = (LinearLayout) findViewById(R.id.ll_bind_qq);
        tv_name_wx = (TextView) findViewById(R.id.tv_name_wx);
        tv_name_qq = (TextView) findViewById(R.id.tv_name_qq);
        sc_bind_wx = (Switch) findViewById(R.id.sc_bind_wx);
        sc_bind_qq = (Switch) findViewById(R.id.sc_bind_qq);
        tv_off = findViewById(R.id.tv_off);
        password_layout.setOnClickListener(this);
        ll_open_gesture_lock.setOnClickListener(this);  //监听点击手势密码
        ll_bind_wx.setOnClickListener(this);
        ll_bind_qq.setOnClickListener(this);
        tv_off.setOnClickListener(this);
        // For access type 1 the phone row is hidden and gets no click listener, so it cannot be
        // reached.
        if (Config.getAccessType() == 1) {  //访问类型为1时隐藏绑定手机
            bind_layout.setVisibility(View.GONE);
        } else {
            bind_layout.setOnClickListener(this);
        }
        // initData can make this row visible again when the profile has a phone number or an email
        // address.
        if (Config.getAccessType() == 1) {  //访问类型为1时隐藏密码设置
            password_layout.setVisibility(View.GONE);
        }
    }


    private void initData() {
        //初始化账户绑定手机号和是否有设置密码
        new Thread(() -> {
            // The network call runs off the UI thread. Only the view updates are posted back with
            // runOnUiThread.
            AppApi.AppApiResponse response = UserApi.getUserInfo();
            if (response.resultCode.equals("SUCCESS")) {
                //Json串转成实体
                userInfo = UserInfoEntity.objectFromData(AppUtils.getStrByJson(response.content, "UserInfo"));
            }
            runOnUiThread(() -> {
                if (!StringUtils.isEmpty(userInfo.getMobileNumber()))
                    bsaactivity_bind_phone_tv.setText(userInfo.getMobileNumber());    //绑定手机号显示

                // The password entry is offered only when a phone or an email is bound.
                // getSetPassword 1 shows "修改" (change) and any other value shows "设置" (set).
                if (!StringUtils.isEmpty(userInfo.getMobileNumber()) || !StringUtils.isEmpty(userInfo.getEmailAddress())) {   //绑定手机号或者邮箱才能设置密码
                    password_layout.setVisibility(View.VISIBLE);
                    if (userInfo.getSetPassword() == 1) {
                        tv_setPwd.setText("修改");
                    } else {
                        tv_setPwd.setText("设置");
                    }
                }
                // Refreshes the binding switches from the profile even when the fetch failed, and
                // in that case shows the empty defaults.
                setOtherBindUI();
            });
        }).start();
    }

    private void setOtherBindUI() {
        // A switch is checked exactly when the matching openid is non-empty. Unbinding clears the
        // openid to "" so the switch turns off.
        sc_bind_wx.setChecked(!TextUtils.isEmpty(userInfo.getWeChatOpenId())); //第三方微信
        sc_bind_qq.setChecked(!TextUtils.isEmpty(userInfo.getQQOpenId())); //第三方QQ
        tv_name_wx.setText(userInfo.getWXNickName());
        tv_name_qq.setText(userInfo.getQQNickName());
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.acountsafeactivity_bind_layout: //绑定手机处理
                // An empty mobile number opens PhoneBindActivity with type 1. Otherwise
                // BindSelectActivity opens to edit the existing binding.
                if (userInfo.getMobileNumber().equals("")) { //未绑定进入绑定
                    intent = new Intent(this, PhoneBindActivity.class);
                    intent.putExtra("type", 1);
                } else {          //已经绑定进入编辑
                    intent = new Intent(this, BindSelectActivity.class);
                }
                startActivityForResult(intent, 0);
                break;
            case R.id.acountsafeactivity_password_layout: //设置密码处理
                if (userInfo.getSetPassword() == 1) {
                    startActivity(IsSetPasswordActivity.class);
                } else {
                    intent = new Intent(this, NoSetPasswordActivity.class);
                    // The callback reads isSetPassWord from the result (default 0) and relabels
                    // the row. No result data leaves the label as it was.
                    startActivityForResult(NoSetPasswordActivity.class, null, 0, new ActivityResultCallback() {
                        @Override
                        public void onSuccess(Intent data) {
                            if (data != null) {
                                userInfo.setSetPassword(data.getIntExtra("isSetPassWord", 0));
                                if (userInfo.getSetPassword() == 1) {
                                    tv_setPwd.setText("修改");
                                } else {
                                    tv_setPwd.setText("设置");
                                }
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
                break;
            case R.id.iv_head_left:
                finish();
                break;
            case R.id.ll_bind_qq:
                // Tapping a bound account asks to unbind it, and tapping an unbound one starts the
                // QQ login. The type numbers match bindAccount: 0 is WeChat and 1 is QQ.
                if (userInfo.isBindQQ()) {
                    unBindAccount(1);
                } else {
                    getQQCode();
                }
                break;
            case R.id.ll_bind_wx:
                if (userInfo.isBindWx()) {
                    unBindAccount(0);
                } else {
                    getWxCode();
                }
                break;
            case R.id.ll_open_gesture_lock: //点击进入手势密码锁
                //判断当前用户是否已经设置了手势锁 跳转界面
                if (isLock) { //已经设置跳转至验证界面
                    intent = new Intent(this, GestureLockVerifyActivity.class);
                    intent.putExtra("type", 1);
                } else { //未设置 跳转至设置界面
                    intent = new Intent(this, GestureLockEditActivity.class);
                }
                startActivity(intent);
                break;
            case R.id.tv_off: //点击进入注销账号
                startActivity(AccountOffActivity.class);
                break;

            default:
                break;
        }
    }

    private void checkLock() {
        // The lock counts as on whenever Config holds a non-empty local gesture password. This
        // runs on create and again after each GestureSet broadcast.
        if (StringUtils.isEmpty(Config.getLocalPwd())) {
            isLock = false;
        } else {
            isLock = true;
        }
        sc_open_gesture_lock.setChecked(isLock);
    }

    /**
     * Binds on a worker thread and applies the result on the UI thread. For WeChat, openId carries
     * the auth code from the broadcast and the nickname is empty, so the label is set to "已绑定"
     * (bound) instead. For QQ the real openid and nickname are stored. Success here is tested with
     * contains("SUCCESS"), while initData uses equals.
     */
    private void bindAccount(int ThirdPartyType, String openId, String nickName) {
        //绑定第三方账号
        new Thread(() -> {
            AppApi.AppApiResponse response = UserApi.bindOtherAccount(ThirdPartyType, openId, nickName);
            runOnUiThread(() -> {
                if (response.resultCode.contains("SUCCESS")) {
                    if (ThirdPartyType == 0) {
                        userInfo.setWeChatOpenId(openId);
                        userInfo.setWXNickName("已绑定");
                    } else {
                        userInfo.setQQOpenId(openId);
                        userInfo.setQQNickName(nickName);
                    }
                    setOtherBindUI();
                    Tools.Toast_S("绑定成功");
                } else {
                    handleError(response);
                }
            });
        }).start();
    }

    private void unBindAccount(int ThirdPartyType) {
        // Asks for confirmation first, and the message names WeChat for type 0 and QQ otherwise.
        // Only the confirm action starts the unbind request.
        DialogUtils.showDelDialog(this, "确认解绑", "解绑后无法用" + (ThirdPartyType == 0 ? "微信" : "QQ") + "登录本帐号", dialog -> {
            //解绑第三方账号
            new Thread(() -> {
                AppApi.AppApiResponse response = UserApi.unBindOtherAccount(ThirdPartyType);
                runOnUiThread(() -> {
                    // On success, both the openid and the nickname are cleared so setOtherBindUI
                    // unchecks the switch and blanks the name.
                    if (response.resultCode.contains("SUCCESS")) {
                        if (ThirdPartyType == 0) {
                            userInfo.setWeChatOpenId("");
                            userInfo.setWXNickName("");
                        } else {
                            userInfo.setQQOpenId("");
                            userInfo.setQQNickName("");
                        }
                        setOtherBindUI();
                        Tools.Toast_S("解绑成功");
                    } else {
                        handleError(response);
                    }
                });
            }).start();
        });
    }

    private void getWxCode() {
        // The progress dialog closes after 3000 ms whatever the auth outcome, or earlier if
        // onActivityResult runs.
        showProcessDialog(null);  //进度条
        weichat_Api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        weichat_Api.registerApp("YOUR_WX_APP_ID");
        final SendAuth.Req req = new SendAuth.Req();
        // Asks for the userinfo scope. The code that comes back arrives through the GET_WX_CODE
        // broadcast handled by the receiver.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_fdlq";
        weichat_Api.sendReq(req);
        final Handler timerHandler = new Handler();
        Runnable timerRunnable = new Runnable() {
            @Override
            public void run() {
                closeProcessDialog();
                timerHandler.removeCallbacks(this);
            }
        };
        timerHandler.postDelayed(timerRunnable, 3000);
    }

    private void getQQCode() {
        APP_ID = "YOUR_QQ_APP_ID";
        // A new Tencent instance is made on every bind attempt, and the login result is delivered
        // to loginListener.
        mTencent = Tencent.createInstance(APP_ID, this);
        mTencent.login(this, "all", loginListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed to Tencent first so that QQ login results reach loginListener.
        // The progress dialog is closed for any request.
        Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        if (requestCode == 10100) {
            if (resultCode == 11101) {
                Tencent.handleResultData(data, loginListener);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
        closeProcessDialog();  //取消进度条

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Logs out only if a QQ login was started. The receiver is set to null after unregistering
        // so it is not unregistered twice.
        if (mTencent != null) {
            mTencent.logout(this);
        }
        if (restListReceiver != null) {
            unregisterReceiver(restListReceiver);
            restListReceiver = null;
        }
    }

    ResetCustomerListReceiver restListReceiver = null;

    private void registeResetListReceiver() {
        restListReceiver = new ResetCustomerListReceiver();
        // One receiver listens for both the gesture-set and the WeChat-code actions.
        super.registerReceiver(restListReceiver,
                Constants.GestureSet,
                Constants.GET_WX_CODE);
    }

    /**
     * 接收手势密码设置和微信授权码的广播
     */
    private class ResetCustomerListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // GET_WX_CODE binds WeChat with the broadcast's "code" extra, and GestureSet re-checks
            // the lock. Other actions are ignored.
            switch (action) {
                case Constants.GET_WX_CODE:
                    bindAccount(0, intent.getStringExtra("code"), "");
                    break;
                case Constants.GestureSet:
                    checkLock();
                    break;
            }
        }
    }
}
