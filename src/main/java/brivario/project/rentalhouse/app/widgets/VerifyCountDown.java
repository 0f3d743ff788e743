/*
 * Drives the countdown on a verification-code button. Each tick shows the remaining whole seconds,
 * disables the button and records the remaining milliseconds in Config.verifyTime under timeKey.
 * When it finishes, it restores the button and records 0.
 */
package brivario.project.rentalhouse.app.widgets;

import android.os.CountDownTimer;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.Config;

public class VerifyCountDown extends CountDownTimer {
    private TextView btn_verifyCode;
    public static final int TIME_COUNT = 61000;
    private VerifyCountDown countDown;
    private int timeKey;

    public VerifyCountDown(long millisInFuture, long countDownInterval, TextView btn_verifyCode, int timeKey) {
        super(millisInFuture, countDownInterval);
        this.btn_verifyCode=btn_verifyCode;
        countDown=this;
        this.timeKey=timeKey;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division drops the fraction, so 45600 ms left shows as (45).
        btn_verifyCode.setText("重新获取(" + millisUntilFinished / 1000 + ")");
        btn_verifyCode.setClickable(false);
        btn_verifyCode.setBackgroundResource(R.drawable.verify_code_unclick_btn);
        Config.verifyTime.put(timeKey, (int)millisUntilFinished);
    }

    @Override
    public void onFinish() {
        btn_verifyCode.setBackgroundResource(R.drawable.login_btn_selector);
        btn_verifyCode.setText("获取验证码");
        btn_verifyCode.setClickable(true);
        // A stored 0 marks this key's countdown as finished.
        Config.verifyTime.put(timeKey, 0);
    }
}
