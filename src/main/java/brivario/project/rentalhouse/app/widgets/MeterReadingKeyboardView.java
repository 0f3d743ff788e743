/*
 * Custom numeric keypad for entering a meter reading as a decimal value with up to eight integer
 * digits and two decimal digits. Every key shares one click listener. That listener edits two
 * string buffers, the integer part and the decimal part, plus a flag recording whether the point
 * was typed. It then rebuilds a padded string such as 12.50 and hands it to the registered
 * ItemClickListener. Previous, next and complete keys leave the buffers alone and only report
 * their type. clean() must run before the first digit or delete key, because the listener reads
 * both buffers' lengths directly.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.RegUtils;

public class MeterReadingKeyboardView extends LinearLayout {
    /**
     * Type codes sent as the first argument of itemClick; KBNum arrives with the formatted
     * reading, the navigation types with an empty string.
     */
    public final static int KBPrevious = 0;
    public final static int KBNext = 1;
    public final static int KBComplete = 2;
    public final static int KBLight = 3;
    public final static int KBNum = 4;
    private Context mContext;
    /**
     * Only stored and returned here; this class does not change its own visibility from it.
     */
    private boolean isShowing;
    /**
     * Set by the dot key; while true, digits go to the decimal buffer instead of the integer
     * buffer.
     */
    private boolean isPoint;
    /**
     * Holds the last key as 0 to 9 for digits, 10 for dot, 11 for delete, or -1 for navigation
     * keys so the formatting block below is skipped.
     */
    private int primaryCode = 0;
    /**
     * tempNum1 holds at most eight integer digits and never keeps a lone leading zero; tempNum2
     * holds at most two decimal digits.
     */
    private String tempNum1, tempNum2;
    private TextView tv_key_complete;
    private TextView tv_key_previous;
    private TextView tv_key_next;

    private ItemClickListener itemClickListener;

    public interface ItemClickListener {
        public void itemClick(int type, String val);
    }

    public MeterReadingKeyboardView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public MeterReadingKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    /**
     * Wires every key to the same listener and keeps the three navigation keys in fields so the
     * setters below can change their text and enabled state.
     */
    public void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.view_meter_reading_keybord, this, true);
        findViewById(R.id.tv_key_0).setOnClickListener(onClickListener);
        findViewById(R.id.tv_key_1).setOnClickListener(onClickListener);
        findViewById(R.id.tv_key_2).setOnClickListener(onClickListener);
        findViewById(R.id.tv_key_3).setOnClickListener(onClickListener);
        findViewById(R.id.tv_key_4).setOnClickListener(onClickListener);
        findViewById(R.id.tv_key_5).setOnClickListener(onClickListener);
        findViewById(R.id.tv_key_6).setOnClickListener(onClickListener);
        findViewById(R.id.tv_key_7).setOnClickListener(onClickListener);
        findViewById(R.id.tv_key_8).setOnClickListener(onClickListener);
        findViewById(R.id.tv_key_9).setOnClickListener(onClickListener);
        findViewById(R.id.tv_key_dot).setOnClickListener(onClickListener);
        findViewById(R.id.tv_key_del).setOnClickListener(onClickListener);
        tv_key_complete = (TextView) findViewById(R.id.tv_key_complete);
        tv_key_previous = (TextView) findViewById(R.id.tv_key_previous);
        tv_key_next = (TextView) findViewById(R.id.tv_key_next);

        tv_key_complete.setOnClickListener(onClickListener);
        tv_key_previous.setOnClickListener(onClickListener);
        tv_key_next.setOnClickListener(onClickListener);
    }

    OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.tv_key_0:
                    primaryCode = 0;
                    break;
                case R.id.tv_key_1:
                    primaryCode = 1;
                    break;
                case R.id.tv_key_2:
                    primaryCode = 2;
                    break;
                case R.id.tv_key_3:
                    primaryCode = 3;
                    break;
                case R.id.tv_key_4:
                    primaryCode = 4;
                    break;
                case R.id.tv_key_5:
                    primaryCode = 5;
                    break;
                case R.id.tv_key_6:
                    primaryCode = 6;
                    break;
                case R.id.tv_key_7:
                    primaryCode = 7;
                    break;
                case R.id.tv_key_8:
                    primaryCode = 8;
                    break;
                case R.id.tv_key_9:
                    primaryCode = 9;
                    break;
                case R.id.tv_key_dot:
                    primaryCode = 10;
                    break;
                // Delete undoes the newest input first: the last decimal digit, then the point
                // itself, then the last integer digit.
                case R.id.tv_key_del:
                    primaryCode = 11;
                    if (tempNum2.length() != 0) {
                        tempNum2 = tempNum2.substring(0, tempNum2.length() - 1);
                        // Emptying the decimals also drops the point, so the next digit goes back
                        // to the integer part.
                        if (tempNum2.length() == 0) isPoint = false;
                    } else if (isPoint) {
                        isPoint = false;
                    } else if (tempNum1.length() != 0) {
                        tempNum1 = tempNum1.substring(0, tempNum1.length() - 1);
                        if (tempNum1.length() == 0) isPoint = false;
                    }
                    break;
                case R.id.tv_key_complete:
                    primaryCode = -1;
                    typeChange(KBComplete, "");
                    break;
                case R.id.tv_key_next:
                    primaryCode = -1;
                    typeChange(KBNext, "");
                    break;
                case R.id.tv_key_previous:
                    primaryCode = -1;
                    typeChange(KBPrevious, "");
                    break;
            }
            // Digit, dot and delete keys all fall through to rebuild and report the value; delete
            // only adds nothing.
            if (primaryCode >= 0) {
                if (primaryCode == 10) {
                    // A repeated dot changes nothing, since the flag is already set.
                    isPoint = true;
                } else if (primaryCode < 10) {
                    if (isPoint) {
                        // Extra digits past the limit are ignored but the unchanged value is still
                        // reported again.
                        if (tempNum2.length() < 2)
                            tempNum2 += String.valueOf(primaryCode);
                    } else {
                        if (tempNum1.length() < 8)
                            tempNum1 += String.valueOf(primaryCode);
                    }
                }

                // Pads both parts. For example, integer "12" and decimals "5" give "12.50", an
                // empty integer gives "0.00", and decimals "53" give "12.53".
                String s = "";
                if (tempNum1.length() == 0) {
                    s += "0";
                } else {
                    s += tempNum1;
                }
                String s1 = s + ".";
                if (tempNum2.length() == 0) {
                    s1 += "00";
                } else if (tempNum2.length() == 1) {
                    s1 += tempNum2 + "0";
                } else {
                    s1 += tempNum2;
                }

                // The value is reported only when RegUtils.isMoney accepts the padded string.
                if (RegUtils.isMoney(s1)) {
                    typeChange(KBNum, s1);
                }
                // a lone leading zero in the integer part is not kept
                if (s.equals("0")) {
                    tempNum1 = "";
                }
            }
        }
    };

    /**
     * Silently does nothing while no listener is registered.
     */
    private void typeChange(int type, String val) {
        if (itemClickListener != null) {
            itemClickListener.itemClick(type, val);
        }
    }

    /*
     * 清空输入框
     */
    public void clean() {
        // Resets the buffers without notifying the listener, so the caller's shown value stays as
        // it was until the next key press.
        tempNum1 = "";
        tempNum2 = "";
        isPoint = false;
    }

    /**
     * Besides toggling clickability, switches the text colour so a disabled key looks greyed like
     * a group title.
     */
    public void setPreviousEnable(boolean enable) {
        tv_key_previous.setEnabled(enable);
        if (enable) {
            tv_key_previous.setTextColor(CommonUtils.getColor(R.color.text_item_color));
        } else {
            tv_key_previous.setTextColor(CommonUtils.getColor(R.color.text_group_title_color));
        }
    }

    public void setNextEnable(boolean enable) {
        tv_key_next.setEnabled(enable);
        if (enable) {
            tv_key_next.setTextColor(CommonUtils.getColor(R.color.text_item_color));
        } else {
            tv_key_next.setTextColor(CommonUtils.getColor(R.color.text_group_title_color));
        }
    }


    public void setKBCompleteStr(String str) {
        tv_key_complete.setText(str);
    }

    public void setNextRoomStr(String str) {
        tv_key_next.setText(str);
    }

    public void setPreRoomStr(String str) {
        tv_key_previous.setText(str);
    }


    /**
     * Callers use this flag to track whether the keypad is currently shown.
     */
    public void setShowing(final boolean isShow) {
        this.isShowing = isShow;
    }

    public boolean getShowing() {
        return isShowing;
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    public void addItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }
}
