/*
 * Builds date and time picker views and shows the date picker in a MaterialDialog whose confirm
 * button writes the chosen date to a TextView and a callback. The pickers and the confirm handler
 * share state only through the static fields: getDatePick seeds them, the change listener updates
 * them, and onPositive reads them. Because these fields are shared, two dialogs open at once
 * overwrite each other's choice.
 */
package brivario.project.rentalhouse.app.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.reflect.Field;

import brivario.project.rentalhouse.app.R;

public class DialogDateUtils {

    /**
     * mMonth is kept 1-based, while DatePicker itself uses 0-based months.
     */
    private static int mYear ;
    private static int mMonth;
    private static int mDay ;
    private static int mHour;
    private static int mMinute ;

    private static View getDatePick(Context context, String date, int title, String minimumDate, String maximumDate, boolean isWarrantyPreview) {
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.view_date_picker, null);
        TextView mTvTitle = dialogView.findViewById(R.id.tv_content);
        DatePicker datePicker = dialogView.findViewById(R.id
                .dp_date);
        // Bounds are parsed with the pattern yyyy-MM-dd; an empty string leaves that side
        // unbounded.
        if (!StringUtils.isEmpty(minimumDate)) {
            datePicker.setMinDate(CalendarUtils.getDateByFormat(minimumDate, "yyyy-MM-dd").getTime());
        }
        if (!StringUtils.isEmpty(maximumDate)) {
            datePicker.setMaxDate(CalendarUtils.getDateByFormat(maximumDate, "yyyy-MM-dd").getTime());
        }
        NumPickerUtils.resizePikcer(datePicker);
        if (title == 0) {
            mTvTitle.setVisibility(View.GONE);
        } else {
            mTvTitle.setVisibility(View.VISIBLE);
            mTvTitle.setText(CommonUtils.getString(title));
        }
        // If CalendarUtils.isFormatByHanzi accepts the text, CalendarUtils.format2 converts it
        // before the split below.
        if (CalendarUtils.isFormatByHanzi(date)) {
            date = CalendarUtils.format2(date);
        }
        if (StringUtils.isEmpty(date)) {
            mYear = CalendarUtils.getCurYear();
            mMonth = CalendarUtils.getCurMonth();
            mDay = CalendarUtils.getCurDay();
        } else {
            // Expects year-month-day joined by dashes; fewer than three parts throw
            // ArrayIndexOutOfBoundsException and non-numeric parts NumberFormatException.
            String aDate[] =  date.split("-");
            mYear = Integer.parseInt(aDate[0]);
            mMonth = Integer.parseInt(aDate[1]);
            mDay = Integer.parseInt(aDate[2]);
        }
        // DatePicker months run 0 to 11, so the month is lowered by one here and raised back in
        // the listener; a month part of 3 opens on index 2 and is stored again as 3.
        datePicker.init(mYear, mMonth - 1, mDay, (view, year, monthOfYear, dayOfMonth) -> {
            mYear = year;
            mMonth = monthOfYear + 1;
            mDay = dayOfMonth;
        });
        // The only caller here passes true, so the day column stays visible from showDataDialog.
        if (!isWarrantyPreview) {//只显示月年
            hideDay(datePicker);
        }
        return dialogView;
    }

    /**
     * On API 21 and later the day spinner is found by the platform id day and hidden; earlier
     * versions read the private mDaySpinner or mDayPicker field instead. Any failure is printed
     * and the picker is left as it was.
     */
    @SuppressLint("SoonBlockedPrivateApi")
    private static void hideDay(DatePicker mDatePicker) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //5.0及以上
                @SuppressLint("PrivateApi") int dayID = Resources.getSystem().getIdentifier("day", "id", "android");
                if (dayID != 0) {
                    View dayPicker = mDatePicker.findViewById(dayID);
                    if (null != dayPicker) {
                        dayPicker.setVisibility(View.GONE);
                    }
                }
            } else {
                //5.0以下
                Class<?> mDatePickerClass = mDatePicker.getClass();
                Field[] pickerFields = mDatePickerClass.getDeclaredFields();
                for (Field datePickerField : pickerFields) {
                    if ("mDaySpinner".equals(datePickerField.getName()) || "mDayPicker".equals(datePickerField.getName())) {
                        datePickerField.setAccessible(true);
                        Object dayPicker = new Object();
                        try {
                            dayPicker = datePickerField.get(mDatePicker);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        ((View) dayPicker).setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects hour:minute with numeric parts and sets a 24-hour picker to it; the listener keeps
     * mHour and mMinute in step with the wheels.
     */
    private static View getTimePick(Context context, String time) {
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.view_time_picker, null);
        final TimePicker mTimePicker = dialogView.findViewById(R.id.tp_time);
        NumPickerUtils.resizePikcer(mTimePicker);
        String timeArray[] = time.split(":");
        mHour = Integer.parseInt(timeArray[0]);
        mMinute = Integer.parseInt(timeArray[1]);
        mTimePicker.setCurrentHour(mHour);
        mTimePicker.setCurrentMinute(mMinute);
        mTimePicker.setIs24HourView(true);
        mTimePicker.setOnTimeChangedListener((view, hourOfDay, minute) -> {
            mHour = hourOfDay;
            mMinute = minute;
        });
        return dialogView;
    }


    public static void showDataDialog(Context context, TextView tvDetail, String title, int subtitle,
                                      String minimumDate, String maximumDate, final DialogUtils.CallBack callBack) {
        // When StringUtils.isEmpty reports tvDetail empty, an empty date is passed and the picker
        // opens on CalendarUtils' current date; otherwise it starts from the TextView's text.
        new MaterialDialog.Builder(context)
                .title(title)
                .customView(getDatePick(context, StringUtils.isEmpty(tvDetail) ? "" : tvDetail.getText().toString(), subtitle, minimumDate, maximumDate,
                        true), false)
                .positiveText(R.string.btg_global_confirm)
                .onPositive((dialog12, which) -> {
                    // The shared fields still hold the initial date unless the picker moved; they
                    // are formatted through CalendarUtils.getDateStrByFormat before updating the
                    // view and the callback.
                    String aftTime = CalendarUtils.getDateStrByFormat(mYear + "-" + mMonth + "-" + mDay, "");
                    if (!StringUtils.isEmpty(tvDetail)) {
                        tvDetail.setText(aftTime);
                    }
                    if (callBack != null) {
                        callBack.callBack(aftTime);
                    }
                })
                .negativeText(R.string.dlg_bt_cancel)
                .show();
    }
}
