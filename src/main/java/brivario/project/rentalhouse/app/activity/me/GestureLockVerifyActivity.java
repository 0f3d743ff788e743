/*
 * Checks a drawn gesture against the pattern stored in Config.getLocalPwd, then acts on the
 * integer "type" extra the activity was started with. GestureContentView reports the outcome
 * through checkedSuccess or checkedFail. On success, type 0 opens GestureLockEditActivity to draw
 * a new pattern, and type 1 clears the stored pattern. Types 2 and 3 record an unlock time and
 * clear the open-lock flag, and type 3 also opens MainActivity. Type 2 marks the lock as open on
 * entry and makes Back send the app to the background. The forget link offers a logout that wipes
 * the token and the pattern and then starts the login screen.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.MainActivity;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.login.AppLoginActivity;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.gestureLock.GestureContentView;
import brivario.project.rentalhouse.app.widgets.gestureLock.GestureDrawline;
import brivario.project.rentalhouse.app.common.Constants;

public class GestureLockVerifyActivity extends BaseActivity implements View.OnClickListener {

    /** 进入手势解锁界面类型 (0:更新密码，1:关闭手势解锁，2：启动后判断，3:解锁后进入主页) */
    private int type;

    /** 手势容器 */
    private FrameLayout mGestureContainer;

    /** 手势提示 */
    private TextView tv_tip;

    /** 忘记手势密码 */
    private TextView tv_forget;

    /** 手势盘 */
    private GestureContentView mGestureContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_lock_verify);
        // Without the extra, type is -1. finish() only schedules the close, so the rest of
        // onCreate still runs, and a success with -1 matches none of the type branches and simply
        // finishes.
        type = getIntent().getIntExtra("type", -1);
        if (type == -1) {
            this.finish();
        }

        initHead();

        initView();
    }

    @Override
    public void initHead() {
        super.initHead();

        tv_head_middle.setText(R.string.gesture_check_pwd_title);
        btn_head_right.setVisibility(View.GONE);

        ll_head_left.setOnClickListener(this);

        // On the type 2 screen the back area is hidden and the open-lock flag is set; a successful
        // check later sets the flag back to false.
        if (type == 2) {
            ll_head_left.setVisibility(View.INVISIBLE);
            Config.setIsOpenLock(true);
        }
    }

    private void initView() {
        // 初始化一个显示各个点的viewGroup
        mGestureContainer = (FrameLayout) findViewById(R.id.fl_gesture_container);
        tv_tip =  (TextView) findViewById(R.id.tv_tip);
        tv_forget =  (TextView) findViewById(R.id.tv_forget);
        tv_forget.setOnClickListener(this);

        // The view is given the stored pattern and reports through checkedSuccess and checkedFail;
        // onGestureCodeInput is left empty here.
        mGestureContentView = new GestureContentView(this, true, Config.getLocalPwd(), new GestureDrawline.GestureCallBack() {
            @Override
            public void checkedSuccess() {
                mGestureContentView.clearDrawlineState(0L);
                // Every branch, including an unmatched type, ends in finish(), so this screen
                // never stays open after a correct pattern.
                if (type == 0) {
                    Intent intent = new Intent(GestureLockVerifyActivity.this, GestureLockEditActivity.class);
                    startActivity(intent);
                } else if (type == 1) {
                    // Clearing the stored pattern and sending the same GestureSet broadcast the
                    // edit screen sends turns gesture unlock off.
                    Config.cleanLocalPwd();
                    sendBroadcast(Constants.GestureSet);
                } else if (type > 1) {
                    // The current time string is parsed back into a Date and stored as epoch
                    // milliseconds.
                    Config.setDestoryTime(CalendarUtils.parseToDate(CalendarUtils.getCurrentTime()).getTime());
                    Config.setIsOpenLock(false);

                    // Only type 3 opens MainActivity; type 2 just closes and returns to whatever
                    // is beneath it.
                    if (type == 3) {
                        Intent intent = new Intent(GestureLockVerifyActivity.this, MainActivity.class);
                        startActivity(intent);
                        Config.setIsActivtiy(true);
                    }
                }

                finish();
            }

            @Override
            public void checkedFail() {
                // A failed check keeps the screen open and clears the drawing with 1300L rather
                // than 0L, so the user can draw again.
                mGestureContentView.clearDrawlineState(1300L);
                tv_tip.setText(R.string.gesture_set_pwd_draw_old_fail);

                Animation shakeAnimation = AnimationUtils.loadAnimation(GestureLockVerifyActivity.this, R.anim.shake);
                tv_tip.startAnimation(shakeAnimation);
            }

            @Override
            public void onGestureCodeInput(String inputCode) {}
        });
        // 设置手势解锁显示到哪个布局里面
        mGestureContentView.setParentView(mGestureContainer);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_left: {
                GestureLockVerifyActivity.this.finish();
                break;
            }
            case R.id.tv_forget:{
                // The positive button carries the cancel label and has no listener, so it only
                // closes the dialog; the logout action is on the negative button.
                new CustomDialog.Builder(GestureLockVerifyActivity.this)
                    .setTitle(R.string.gesture_set_pwd_forget_title)
                    .setPositiveButton(R.string.dlg_bt_cancel,null)
                    .setNegativeButton(R.string.gesture_set_pwd_forget_login, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The token, the pattern and the lock flag are all cleared before
                            // login starts. CLEAR_TASK combined with NEW_TASK removes this screen
                            // and the rest of the task's back stack.
                            Config.cleanAccessToken();
                            Config.cleanLocalPwd();
                            Config.setIsOpenLock(false);

                            Intent intent = new Intent(getBaseContext(), AppLoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    })
                    .create().show();
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back press on the type 2 screen is caught. Moving the task to the back
        // leaves this lock screen in place, so returning to the app shows it again instead of
        // skipping the check.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) && type == 2) {
            moveTaskToBack(true);
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }
}
