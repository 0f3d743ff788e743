package brivario.project.rentalhouse.app.utils;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;

/**
 * 滚轮选择器样式：分割线颜色、列宽
 */
public class NumPickerUtils {

    /**
     * Draws the picker's selection lines in the main colour. Left as it is where the platform
     * keeps the divider elsewhere.
     */
    public static void setDividerColor(NumberPicker picker) {
        try {
            Field field = NumberPicker.class.getDeclaredField("mSelectionDivider");
            field.setAccessible(true);
            field.set(picker, new ColorDrawable(CommonUtils.getColor(R.color.main_color)));
            picker.invalidate();
        } catch (Exception e) {
            // no such field on this platform: keep the default divider
        }
    }

    /**
     * Narrows every wheel of a date or time picker so that all fit side by side in a dialog.
     */
    public static void resizePikcer(FrameLayout picker) {
        resize(picker, 45, 3);
    }

    /**
     * Wheels of a date picker shown beside a time picker.
     */
    public static void resizePickerDate(DatePicker picker) {
        resize(picker, 40, 2);
    }

    /**
     * Wheels of a time picker shown beside a date picker.
     */
    public static void resizePickerTime(TimePicker picker) {
        resize(picker, 35, 2);
    }

    private static void resize(ViewGroup picker, int widthDp, int marginDp) {
        List<NumberPicker> pickers = new ArrayList<>();
        findNumberPickers(picker, pickers);
        for (NumberPicker np : pickers) {
            setDividerColor(np);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    Tools.dip2px(picker.getContext(), widthDp), ViewGroup.LayoutParams.WRAP_CONTENT);
            int margin = Tools.dip2px(picker.getContext(), marginDp);
            params.setMargins(margin, 0, margin, 0);
            np.setLayoutParams(params);
        }
    }

    private static void findNumberPickers(ViewGroup group, List<NumberPicker> out) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof NumberPicker) {
                out.add((NumberPicker) child);
            } else if (child instanceof ViewGroup) {
                findNumberPickers((ViewGroup) child, out);
            }
        }
    }
}
