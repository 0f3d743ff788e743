/*
 * Lets the user set a gesture unlock pattern by drawing it twice. Each drawn code arrives through
 * onGestureCodeInput on the GestureContentView callback, and a code shorter than 4 is rejected.
 * The first valid code is kept in mFirstPassword and previewed on the LockIndicator. A matching
 * second code is saved through Config.setLocalPwd, announced with the Constants.GestureSet
 * broadcast, and then the screen closes. mIsFirstInput decides which of the two steps a draw
 * belongs to, and the header's right button sets it back to the first step.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.gestureLock.GestureContentView;
import brivario.project.rentalhouse.app.widgets.gestureLock.GestureDrawline;
import brivario.project.rentalhouse.app.widgets.gestureLock.LockIndicator;
import brivario.project.rentalhouse.app.common.Constants;

public class GestureLockEditActivity extends BaseActivity implements View.OnClickListener {

    /** 手势密码输入容器 */
    private FrameLayout fl_gesture_container;

    /** 手势设置提示 */
    private TextView tv_tip;

    /** 手势图案容器 */
    private GestureContentView mGestureContentView;

    /** 代表已经获得第一次手势的密码 */
    private String mFirstPassword = null;

    /** 手势指引 图案指示器 */
    private LockIndicator mLockIndicator;

    /** 是否首次输入手势 */
    private boolean mIsFirstInput = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_lock_edit);

        initHead();
        setUpViews();
    }

    @Override
    public void initHead() {
        super.initHead();

        ll_head_left.setOnClickListener(this);
        btn_head_right.setOnClickListener(this);

        tv_head_middle.setText(R.string.gesture_set_pwd_title);
        btn_head_right.setText(R.string.gesture_set_pwd_clean);

        // The reset button stays hidden until the draw callback has accepted a first valid code,
        // because before that there is nothing to start over from.
        btn_head_right.setVisibility(View.GONE);
    }

    private void setUpViews() {
        mLockIndicator = (LockIndicator) findViewById(R.id.lock_indicator);
        tv_tip =  (TextView) findViewById(R.id.tv_tip);
        fl_gesture_container = (FrameLayout) findViewById(R.id.fl_gesture_container);
        // 初始化一个显示各个点的viewGroup
        mGestureContentView = new GestureContentView(this, false, "", new GestureDrawline.GestureCallBack() {

            @Override
            public void onGestureCodeInput(String inputCode) {
                // An invalid draw returns before mIsFirstInput is changed, so the user stays on
                // whichever step they were on.
                if (!isInputPassValidate(inputCode)) {
                    tv_tip.setText(R.string.gesture_set_pwd_draw_error);
                    tv_tip.setTextColor(getResources().getColor(R.color.Red_light));
                    mGestureContentView.clearDrawlineState(0L);
                    return;
                }
                if (mIsFirstInput) {
                    mFirstPassword = inputCode;
                    // The first valid code is shown on the indicator, and the reset button appears
                    // so the user can start over.
                    updateCodeList(inputCode);
                    mGestureContentView.clearDrawlineState(0L);
                    btn_head_right.setVisibility(View.VISIBLE);
                    tv_tip.setText(R.string.gesture_set_pwd_draw_angin);
                    tv_tip.setTextColor(getResources().getColor(R.color.GrayLight2));
                }
                else {
                    // The two codes must be equal strings; any difference counts as a mismatch.
                    if (inputCode.equals(mFirstPassword)) {
                        Tools.Toast_S(getString(R.string.gesture_set_pwd_succes));
                        mGestureContentView.clearDrawlineState(0L);
                        // The code is saved and broadcast before finish(), so the new pattern is
                        // stored by the time the screen closes.
                        Config.setLocalPwd(inputCode);
                        sendBroadcast(Constants.GestureSet);
                        GestureLockEditActivity.this.finish();
                    }
                    else {
                        tv_tip.setText(R.string.gesture_set_pwd_draw_ohter);
                        tv_tip.setTextColor(getResources().getColor(R.color.Red_light));
                        Animation shakeAnimation = AnimationUtils.loadAnimation(GestureLockEditActivity.this, R.anim.shake);
                        tv_tip.startAnimation(shakeAnimation);
                        // A mismatch clears with 1300L rather than 0L and keeps mFirstPassword, so
                        // the next draw is compared against the same first code.
                        mGestureContentView.clearDrawlineState(1300L);
                    }
                }
                // This runs after every valid draw, including a mismatch, so all later draws are
                // confirmations until the reset button sets the flag back to true.
                mIsFirstInput = false;
            }

            @Override
            public void checkedSuccess() { }

            @Override
            public void checkedFail() { }
        });
        mGestureContentView.setParentView(fl_gesture_container);
        // The indicator starts with an empty path, which is the same state the reset button
        // restores.
        updateCodeList("");
    }

    /**
     * 更新指引页面
     */
    private void updateCodeList(String inputCode) {
        // 更新选择的图案
        mLockIndicator.setPath(inputCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_left:{
                finish();
                break;
            }
            case R.id.btn_head_right:{
                // 重新绘制按钮
                mIsFirstInput = true;
                // mFirstPassword is left unchanged here; the next valid draw is treated as a first
                // input and overwrites it.
                updateCodeList("");
                tv_tip.setText(getString(R.string.gesture_set_pwd_draw));
                break;
            }
        }
    }

    /**
     * 判断输入的密码是否合法
     */
    private boolean isInputPassValidate(String inputPassword) {
        // TextUtils.isEmpty also covers null, so a null code returns false instead of throwing;
        // "123" fails and "1234" passes.
        return !TextUtils.isEmpty(inputPassword) && inputPassword.length() >= 4;
    }
}
