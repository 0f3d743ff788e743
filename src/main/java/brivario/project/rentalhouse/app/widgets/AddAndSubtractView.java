/*
 * Stepper control made of a minus button, a number text and a plus button. Pressing plus or minus
 * starts a background thread that steps the number by one every 200 ms. Each new value goes to
 * setHandler, which writes the text, refreshes which buttons are enabled and notifies ValueChange.
 * Releasing or cancelling the touch clears isAdd/isSub, and the loop then ends on its next check.
 * The loop also stops when the value reaches maxValue or minValue. tv_num's text is the only store
 * of the value, and getValue and both loops parse it, so it must hold an integer string.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.utils.CommonUtils;

/**
 * @description: 自定义加减控件
 */

public class AddAndSubtractView extends LinearLayout {
    private TextView tv_sub;
    private TextView tv_num;
    private TextView tv_add;
    /**
     * Both limits are compared with == in the loops and in changeStatus. Stepping therefore stops
     * only when the value lands exactly on a limit.
     */
    int minValue = 0;//最小值
    int maxValue = 999999999;//最大值

    /**
     * A no-argument Handler is bound to the looper of the thread that builds the view. Values
     * posted by the step threads are therefore applied on that thread. msg.obj is the boxed int
     * from the loop, and toString plus parseInt turns it back into an int.
     */
    Handler setHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int num = Integer.parseInt(msg.obj.toString());
            tv_num.setText(num + "");
            // Runs after setText, so a button is disabled as soon as its limit is reached. For
            // example, with maxValue 5, posting 5 disables plus.
            changeStatus();
            if (valueChange != null) {
                valueChange.change(num);
            }
        }
    };
    View currView = null;
    OnTouchListener onTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Stops a scrolling parent from intercepting the gesture. This ensures ACTION_UP or
            // ACTION_CANCEL reaches this listener and ends the step loop.
            view.getParent().requestDisallowInterceptTouchEvent(true);
            switch (view.getId()) {
                case R.id.tv_add:
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        currView = view;
                        isAdd = true;
                        // Each press makes a new thread and stores it in addThread. The loop
                        // condition Thread.currentThread()==addThread makes any older thread exit
                        // once a newer press replaces it, so two plus loops never both keep
                        // stepping.
                        addThread = new Thread(() -> {
                            while (isAdd && Thread.currentThread() == addThread) {
                                int add = Integer.parseInt(tv_num.getText().toString());
                                // Trace with maxValue 10 and text "8": the first pass posts 9, and
                                // 200 ms later the next pass posts 10. The pass after that reads
                                // 10, matches the limit, clears isAdd and returns.
                                if (add == maxValue) {
                                    isAdd = false;
                                    return;
                                }
                                add++;
                                Message message = setHandler.obtainMessage();
                                message.obj = add;
                                setHandler.sendMessage(message);
                                try {
                                    // Sets the repeat rate. The first step is posted immediately
                                    // on press, so a quick tap released within 200 ms gives
                                    // exactly one step.
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        addThread.start();
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                            || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        isAdd = false;
                    }
                    break;
                case R.id.tv_sub:
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        currView = view;
                        isSub = true;
                        // Mirrors the plus loop. It counts down and stops when the text equals
                        // minValue, and subThread plays the same single-loop role as addThread.
                        subThread = new Thread(() -> {
                            while (isSub && Thread.currentThread() == subThread) {
                                int sub = Integer.parseInt(tv_num.getText().toString());
                                if (sub == minValue) {
                                    isSub = false;
                                    return;
                                }
                                sub--;
                                Message message = setHandler.obtainMessage();
                                message.obj = sub;
                                setHandler.sendMessage(message);
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        subThread.start();
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                            || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        isSub = false;
                    }
                    break;
            }
            // Consuming every event keeps the whole gesture on this view, including the release
            // that stops the loop.
            return true;
        }
    };
    private boolean isSub;
    private boolean isAdd;
    /**
     * volatile so each running step thread sees the newest thread reference in its loop condition.
     */
    private volatile Thread addThread;
    private volatile Thread subThread;

    public AddAndSubtractView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Reads AddAndSubView attributes by position: the first group styles minus, the middle group
     * styles the number box, and the last group styles plus. A missing drawable or color list
     * leaves the layout's own styling. The number's text color falls back to
     * R.color.text_item_color.
     */
    public AddAndSubtractView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AddAndSubView);
        //减
        Drawable subBg = typedArray.getDrawable(0);
        if (subBg != null)
            tv_sub.setBackground(subBg);
        ColorStateList subTxt = typedArray.getColorStateList(1);
        if (subTxt != null)
            tv_sub.setTextColor(subTxt);

        //中间显示框

        Drawable numBg = typedArray.getDrawable(3);
        if (numBg != null)
            tv_num.setBackground(numBg);
        tv_num.setTextColor(typedArray.getInt(4, CommonUtils.getColor(R.color.text_item_color)));

        //加
        Drawable addBg = typedArray.getDrawable(6);
        if (addBg != null)
            tv_add.setBackground(addBg);
        ColorStateList addTxt = typedArray.getColorStateList(7);
        if (addTxt != null)
            tv_add.setTextColor(addTxt);
        // Must come after the last read, since a recycled TypedArray cannot be used again.
        typedArray.recycle();

    }

    /**
     * Only touch listeners are set, no click listeners, so every step goes through
     * onTouchListener.
     */
    void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.add_sub_view, this, true);
        tv_sub = (TextView) findViewById(R.id.tv_sub);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_add = (TextView) findViewById(R.id.tv_add);
        tv_sub.setOnTouchListener(onTouchListener);
        tv_add.setOnTouchListener(onTouchListener);
    }

    /**
     * 设置显示值
     *
     * @param value
     */
    public void setValue(int value) {
        // Writes the text only. It does not refresh button states or call ValueChange.
        tv_num.setText(value + "");
    }

    /**
     * 获取显示值
     *
     * @return
     */
    public int getValue() {
        // parseInt throws NumberFormatException if the text is not an integer.
        return Integer.parseInt(tv_num.getText().toString());
    }


    /**
     * 设置最小值
     *
     * @param value
     */
    public void setMinValue(int value) {
        // Calls changeStatus so the minus button reflects the new limit immediately.
        minValue = value;
        changeStatus();
    }

    /**
     * 设置最大值
     *
     * @param value
     */
    public void setMaxValue(int value) {
        maxValue = value;
        changeStatus();
    }

    /**
     * Re-parses the text and writes it back in normalized form, so "007" becomes "7". It then
     * disables minus at minValue and plus at maxValue.
     */
    private void changeStatus() {
        int value = getValue();
        tv_num.setText(value + "");
        tv_sub.setEnabled(value != minValue);
        tv_add.setEnabled(value != maxValue);
    }

    ValueChange valueChange = null;

    /**
     * @description 设置按钮触发改变值时的回调
     */
    public void setValueChange(ValueChange change) {
        // The callback fires only from setHandler, which means only on steps driven by the
        // buttons.
        valueChange = change;
    }

    public interface ValueChange {
        void change(int newValue);
    }
}
