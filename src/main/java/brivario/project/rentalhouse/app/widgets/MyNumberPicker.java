/*
 * NumberPicker subclass that restyles its text field. It overrides three addView overloads, and
 * each passes the new child to updateView after the normal add. Any EditText child therefore gets
 * the app's main colour and extra-large text size. Other children are left as they are.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import brivario.project.rentalhouse.app.R;

public class MyNumberPicker extends NumberPicker {

    public MyNumberPicker(Context context) {
        super(context);
    }

    public MyNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyNumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        updateView(child);
    }

    @Override
    public void addView(View child, android.view.ViewGroup.LayoutParams params) {
        super.addView(child, params);
        updateView(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        updateView(child);
    }

    public void updateView(View view) {
        // The size comes from a dimension resolved to whole pixels, so it is applied in pixel
        // units to avoid scaling it a second time.
        if (view instanceof EditText) {
            ((EditText) view).setTextColor(getResources().getColor(R.color.main_color));
            ((EditText) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.text_size_xlarge));
        }
    }
}
