/*
 * Shows a clear icon at the end of a text field and empties the field when the icon is tapped.
 * updateClearIcon decides visibility from enabled state, focus and text length, and is rerun on
 * each text change, focus change and setEnabled. onTouchEvent reads back the end drawable to learn
 * whether the icon is showing and where its tap zone starts.
 */
package brivario.project.rentalhouse.app.widgets.textView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import brivario.project.rentalhouse.app.R;

/**
 * Text field with a clear button at its end: the button shows while the field has focus and text,
 * and a tap on it empties the field.
 */
public class CleanEditText extends AppCompatEditText {

    private Drawable clearDrawable;

    public CleanEditText(Context context) {
        this(context, null);
    }

    public CleanEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public CleanEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clearDrawable = ContextCompat.getDrawable(context, R.drawable.c_ic_clear);
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        // Bounds are needed because setCompoundDrawablesRelative uses them as they are set; 16 dp
        // gives 32 px at density 2.
        clearDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Sets the initial state for text given in the layout.
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateClearIcon();
    }

    private void updateClearIcon() {
        if (clearDrawable == null) return;
        boolean show = isEnabled() && hasFocus() && length() > 0;
        Drawable[] d = getCompoundDrawablesRelative();
        // Only the end slot is replaced; the start, top and bottom drawables are kept.
        setCompoundDrawablesRelative(d[0], d[1], show ? clearDrawable : null, d[3]);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable end = getCompoundDrawablesRelative()[2];
        if (end != null && event.getAction() == MotionEvent.ACTION_UP) {
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            float x = event.getX();
            // The tap zone is the icon width measured in from the padding edge. A width of 300,
            // right padding of 10 and a 32 px icon give an edge of 258, so a lift at x ≥ 258
            // clears the field. In right-to-left layouts the end is the left side.
            int edge = rtl ? getPaddingLeft() + end.getBounds().width()
                    : getWidth() - getPaddingRight() - end.getBounds().width();
            if (rtl ? x <= edge : x >= edge) {
                setText("");
                // Returning true here means this lift is not passed to super.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
