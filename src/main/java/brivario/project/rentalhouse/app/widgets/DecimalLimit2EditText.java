/*
 * Numeric input field that keeps at most two decimal places, clamps large entries, formats the
 * value when focus leaves, and shows the current value as a hint while focus is held. The inner
 * text watcher rewrites over-long or leading-dot input before passing each event on to one outside
 * watcher. The inner focus listener likewise passes each focus change on to one outside focus
 * listener. lastValue links the two halves: focus gain saves the shown number there and clears the
 * field, and focus loss, getDouble and getEditeText fall back to it when the user typed nothing.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;

public class DecimalLimit2EditText extends EditText {
    private int decimalLimit = 2;//设定为能输两位小数
    /**
     * Number shown before focus cleared the field; read back when the field is left or queried
     * while empty.
     */
    private double lastValue;
    TextWatcher textWatcher;
    View.OnFocusChangeListener onFocusChangeListener1;
    /**
     * Colors for a nonzero value, the hint, and a zero value; the attribute constructor fills them
     * from resources, while the one-argument constructor leaves them 0.
     */
    int textColor = 0;
    int textColorHint = 0;
    int setTextValueis0Color = 0;
    // The hint from before a value took its place, and whether a value shows as the hint now.
    CharSequence hint0;
    boolean valueHint;

    /**
     * Sets only the background and input type; it neither installs the watcher and focus listener
     * nor resolves colors, so the decimal limit and the focus behavior apply only to views built
     * with attributes.
     */
    public DecimalLimit2EditText(Context context) {
        super(context);
        this.setBackgroundResource(R.color.White);
        this.setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL);
    }

    /**
     * Overloads the CharSequence setter for String arguments only: text that str2Float2 reads as
     * zero is replaced by "0.00" in the zero color, other text is kept as given in the normal
     * color. Calls passing a CharSequence, such as those in the watcher, go to the platform setter
     * instead.
     */
    public void setText(String text) {

        double value = AppUtils.str2Float2(text);
        if (value == 0) {
            super.setText("0.00");
            this.setTextColor(setTextValueis0Color);
        } else {
            super.setText(text);
            this.setTextColor(textColor);
        }
    }

    /**
     * Leaves an empty field with a "0.00" hint and forgets the saved value, so getDouble then
     * returns 0; hint0 is left as it was.
     */
    public void clean() {
        lastValue = 0;
        super.setText(null);
        this.setHint("0.00");
        valueHint = false;
    }

    public DecimalLimit2EditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Both listeners are field initializers, which run before this constructor body, so they
        // are already set here.
        this.setOnFocusChangeListener(onFocusChangeListener);
        this.addTextChangedListener(innerTextWatcher);
        this.setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL);

        textColor = getResources().getColor(R.color.Black);
        textColorHint = getResources().getColor(R.color.GrayLight2);
        setTextValueis0Color = getResources().getColor(R.color.GrayLight2);
        // Only attributes given as resource references are read, since getAttributeResourceValue
        // returns the default color resource otherwise; each id is then resolved to a color.
        if (attrs != null) {
            for (int i = 0, count = attrs.getAttributeCount(); i < count; i++) {
                switch (attrs.getAttributeNameResource(i)) {
                    case (android.R.attr.textColorHint):
                        textColorHint = attrs.getAttributeResourceValue(i, R.color.GrayLight2);
                        textColorHint = getResources().getColor(textColorHint);
                        break;
                    case (android.R.attr.textColor):
                        textColor = attrs.getAttributeResourceValue(i, R.color.Black);
                        textColor = getResources().getColor(textColor);
                        break;
                    case R.attr.setTextValueis0Color:
                        setTextValueis0Color = attrs.getAttributeResourceValue(i, R.color.GrayLight2);
                        setTextValueis0Color = getResources().getColor(setTextValueis0Color);
                        break;
                }
            }
        }
        this.setTextColor(textColor);
        this.setHintTextColor(textColorHint);
    }

    /**
     * Keeps one outside watcher, replacing any earlier one; the inner watcher forwards every event
     * to it after its own rewriting.
     */
    public void addTextChangedListener1(TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
    }

    public void setOnFocusChangeListener1(OnFocusChangeListener onFocusChangeListener) {
        this.onFocusChangeListener1 = onFocusChangeListener;
    }

    /**
     * When the field is empty it first writes lastValue through the platform setter, giving plain
     * double text such as "0.0" or "12.5" without two-decimal formatting.
     */
    public Editable getEditeText() {
        if (StringUtils.isEmpty(super.getText().toString()))
            super.setText(lastValue + "");
        return super.getText();
    }

    /**
     * An empty field, as while focused, yields the value saved on focus gain instead of 0.
     */
    public double getDouble() {
        if (StringUtils.isEmpty(super.getText().toString()))
            return lastValue;
        else
            return AppUtils.str2Float2(super.getText().toString());
    }

    public void setViewEnabled(boolean flag) {
        this.setEnabled(flag);
    }

    /**
     * These setters only store the color; it shows on the next setText or focus change.
     */
    public void setTextColorValue(int textColor) {
        this.textColor = textColor;
    }

    public void setTextColorHint(int textColorHint) {
        this.textColorHint = textColorHint;
    }

    public void setSetTextValueis0Color(int color) {
        this.setTextValueis0Color = color;
    }

    TextWatcher innerTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (textWatcher != null)
                textWatcher.beforeTextChanged(charSequence, i, i1, i2);
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int sta, int before, int count) {
            if (decimalLimit > 0) {// 如果设定小数长度时运行

                if (charSequence.toString().contains(".")) {
                    // Digits past the limit are cut: "12.345" has length 6 and the dot at 2, so 3
                    // digits exceed 2 and the text becomes its first 2+2+1 = 5 chars, "12.34". The
                    // setText call re-enters this watcher with the shortened text, which then
                    // passes unchanged.
                    if (charSequence.length() - 1 - charSequence.toString().indexOf(".") > decimalLimit) {
                        charSequence = charSequence.toString().subSequence(0,
                                charSequence.toString().indexOf(".") + decimalLimit + 1);
                        setText(charSequence);
                        setSelection(charSequence.length());
                    }
                }
                // A lone dot, after trimming, becomes "0." with the cursor after the dot.
                if (charSequence.toString().trim().substring(0).equals(".")) {
                    charSequence = "0" + charSequence;
                    setText(charSequence);
                    setSelection(2);
                }
            }
            double value = StringUtils.toDouble(charSequence.toString());
            // Values above ten million are replaced by the largest allowed value; 10000000 itself
            // passes.
            if (value > 10000000) {
                charSequence = "9999999.99";
                setText(charSequence);
                setSelection(charSequence.length());
            }
            // The outside watcher sees the possibly rewritten text, but the original start, before
            // and count values.
            if (textWatcher != null)
                textWatcher.onTextChanged(charSequence, sta, before, count);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (textWatcher != null)
                textWatcher.afterTextChanged(editable);
        }
    };

    OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean onFocus) {
            // Read before either branch: on gain it is the value shown before clearing, on loss it
            // is what the user typed.
            final double value = StringUtils.toDouble(DecimalLimit2EditText.super.getText().toString());
            if (onFocus) {
                lastValue = value;
                // Clearing lets the user type afresh; the old number survives in lastValue and,
                // when nonzero, as the hint.
                DecimalLimit2EditText.super.setText(null);
                if (value == 0) {
                    DecimalLimit2EditText.this.setTextColor(textColor);
                    // A zero value gets no value hint; any value hint left from an earlier focus
                    // is swapped back for the saved hint.
                    if (valueHint) DecimalLimit2EditText.this.setHint(hint0);
                    valueHint = false;
                } else
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Posted with zero delay, this runs after the current focus
                                    // dispatch returns; hint0 is captured only when no value hint
                                    // is showing, so a repeated value hint never overwrites the
                                    // saved hint.
                                    if (!valueHint) hint0 = getHint();
                                    valueHint = true;
                                    DecimalLimit2EditText.this.setHint(AppUtils.doble2Str2(value));
                                    DecimalLimit2EditText.this.setHintTextColor(textColorHint);
                                }
                            }, 0);
            } else {
                // If nothing was typed the saved value is restored, otherwise the typed value is
                // written back, both after doble2Str2 formatting.
                if (StringUtils.isEmpty(DecimalLimit2EditText.super.getText().toString())) {
                    DecimalLimit2EditText.this.setText(AppUtils.doble2Str2(lastValue));
                } else
                    DecimalLimit2EditText.this.setText(AppUtils.doble2Str2(value));
            }
            // The outside focus listener is told only after the field has been cleared or
            // refilled.
            if (onFocusChangeListener1 != null)
                onFocusChangeListener1.onFocusChange(view, onFocus);
        }
    };
}
