/*
 * Settings screen for the local gesture password: an on/off switch, plus a change-password row
 * shown only while a password is set. checkLock derives the switch image, the row visibility and
 * isLock from Config.getLocalPwd. Tapping the switch opens the verify screen when a password
 * exists and the edit screen when none does; the change row opens the verify screen with a
 * different type. A receiver registered for Constants.GestureSet reruns checkLock whenever that
 * broadcast arrives, and onDestroy unregisters it.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.common.Constants;

public class GestureLockActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_update_pwd;   //修改密码
    private ImageView iv_open_gesture_lock;  //开启关闭密码
    private TextView line1;
    /**
     * Mirrors whether a local password is stored; only checkLock sets it.
     */
    private boolean isLock = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_lock);
        initHead();
        initView();
        registeResetListReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.local_pwd_title);
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(this);
    }

    private void initView(){
        ll_update_pwd = (LinearLayout)findViewById(R.id.ll_update_gesture_lock);
        iv_open_gesture_lock = (ImageView) findViewById(R.id.iv_open_gesture_lock);
        line1 = (TextView)findViewById(R.id.line1);
        ll_update_pwd.setOnClickListener(this);
        iv_open_gesture_lock.setOnClickListener(this);
        checkLock();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.iv_open_gesture_lock:
                Intent intent = new Intent();
                // With a password set, the switch leads to verification with type 1; without one,
                // it leads to GestureLockEditActivity to create a password.
                if(isLock){
                    intent.setClass(GestureLockActivity.this, GestureLockVerifyActivity.class);
                    intent.putExtra("type", 1);
                }else{
                    intent.setClass(GestureLockActivity.this, GestureLockEditActivity.class);
                }
                startActivity(intent);
                break;
            case R.id.ll_update_gesture_lock: //修改密码
                Intent intent1 = new Intent(GestureLockActivity.this, GestureLockVerifyActivity.class);
                // Type 0 here, against 1 from the switch, lets the verify screen tell the two
                // requests apart.
                intent1.putExtra("type", 0);
                startActivity(intent1);
                break;
        }
    }

    private void checkLock() {

        // An empty stored password counts as no lock: the change row and its divider line are
        // hidden and the switch shows off.
        if(StringUtils.isEmpty(Config.getLocalPwd())){
            ll_update_pwd.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
            isLock = false;
            iv_open_gesture_lock.setBackgroundResource(R.drawable.switch_off);
        }else{
            ll_update_pwd.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
            isLock = true;
            iv_open_gesture_lock.setBackgroundResource(R.drawable.switch_on);
        }
    }

    /**
     * 手势密码设置变化后刷新开关状态的广播
     */
    ResetCustomerListReceiver restListReceiver = null;
    private void registeResetListReceiver() {
        restListReceiver = new ResetCustomerListReceiver();
        // Registered through the base class for Constants.GestureSet, so the switch and row
        // refresh whenever that broadcast arrives while this screen exists.
        super.registerReceiver(restListReceiver, Constants.GestureSet);
    }

    private class ResetCustomerListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkLock();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Null only if registration never ran, so unregistering is skipped for a receiver that was
        // never registered.
        if(restListReceiver!=null) {
            super.unregisterReceiver(restListReceiver);
        }
    }

}
