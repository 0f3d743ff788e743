/*
 * Builds and shows the app's picker, choice, confirmation and input dialogs from static methods.
 * Each dialog wires its buttons to a caller-supplied CallBack that receives the picked value,
 * position, flag or text. Date and time pickers share the static year, month, day, hour and minute
 * fields: a show method seeds them from the initial text, the picker listeners overwrite them as
 * the user scrolls, and the confirm lambda formats them into the result. Wheel dialogs built on
 * NumberPikerView use 1-based positions, and each method converts between those positions and the
 * values its callers pass in or get back. Dialogs come from the app's CustomDialog and
 * CustomAlertDialog builders or from MaterialDialogs, and list dialogs feed a BaseQuickAdapter
 * into a MaterialDialog.
 */
package brivario.project.rentalhouse.app.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.base.BaseCheckAdapter;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.CustomerUtils;
import brivario.project.rentalhouse.app.entity.EntityBase;
import brivario.project.rentalhouse.app.entity.KeyValueInfo;
import brivario.project.rentalhouse.app.widgets.NumberPikerView;
import brivario.project.rentalhouse.app.widgets.dialog.CustomAlertDialog;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

import razerdp.util.PopupUtils;

/**
 * 自定义Dialog工具类
 */

public class DialogUtils {
    /**
     * Working date and time shared by every picker dialog in this class. mMonth is 1-based while
     * DatePicker works with 0-based months, so values are shifted by one on the way in and on the
     * way out. Because the fields are static, two picker dialogs open at once would read and write
     * the same values.
     */
    private static int mYear;
    private static int mMonth;
    private static int mDay;
    private static int mHour;
    private static int mMinute;

    /**
     * Holds the last dialog built by ShowTypeDialog, so that its menu click lambda, which is
     * created before the assignment, can dismiss it.
     */
    static CustomAlertDialog dialog;

    /**
     * Inflates a date picker seeded from mDate in year-month-day form and keeps the shared date
     * fields in step with it. Text in the Hanzi format is converted with CalendarUtils.format2
     * first, and an empty mDate starts the picker on today. title is a string resource for the
     * label above the picker and is hidden when 0. hasDay false hides the day column.
     */
    private static View getDatePick(Context mContext, String mDate, int title, String mMinDate, String mMaxDate, boolean hasDay) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.view_date_picker, null);
        TextView tv_content = (TextView) inflate.findViewById(R.id.tv_content);
        DatePicker mDatePicker = (DatePicker) inflate.findViewById(R.id.dp_date);
        if (CalendarUtils.isFormatByHanzi(mDate)) {
            mDate = CalendarUtils.format2(mDate);
        }
        // When a minimum is given, the start date is clamped up to it. An empty mDate is compared
        // as today, so if today is before the minimum the picker opens on the minimum; otherwise
        // mDate stays empty and the picker opens on today.
        if (!StringUtils.isEmpty(mMinDate)) {
            mDatePicker.setMinDate(CalendarUtils.getDateByFormat(mMinDate, "yyyy-MM-dd").getTime());
            if (CalendarUtils.compare(StringUtils.isEmpty(mDate) ? CalendarUtils.getCurrentDate() : mDate, mMinDate) == -1) {
                mDate = mMinDate;
            }
        }
        if (!StringUtils.isEmpty(mMaxDate))
            mDatePicker.setMaxDate(CalendarUtils.getDateByFormat(mMaxDate, "yyyy-MM-dd").getTime());
        NumPickerUtils.resizePikcer(mDatePicker);
        if (title == 0) {
            tv_content.setVisibility(View.GONE);
        } else {
            tv_content.setVisibility(View.VISIBLE);
            tv_content.setText(CommonUtils.getString(title));
        }
        if (StringUtils.isEmpty(mDate)) {
            mYear = CalendarUtils.getCurYear();
            mMonth = CalendarUtils.getCurMonth();
            mDay = CalendarUtils.getCurDay();
        } else {
            // The text is split on "-" with the year first, so numeric year-month-day parts are
            // required. A month of 3 here is handed to the picker as 2 below.
            String[] split = mDate.split("-");
            mYear = Integer.parseInt(split[0]);
            mMonth = Integer.parseInt(split[1]);
            mDay = Integer.parseInt(split[2]);
        }
        // The listener is set at init so that every scroll rewrites the shared fields the confirm
        // buttons later read. monthOfYear comes back 0-based and is stored plus one.
        mDatePicker.init(mYear, mMonth - 1, mDay, (view, year, monthOfYear, dayOfMonth) -> {
            mYear = year;
            mMonth = monthOfYear + 1;
            mDay = dayOfMonth;
        });
        // The hidden day spinner still holds a day, so results built from the shared fields keep
        // that day.
        if (!hasDay) {
            hideDay(mDatePicker);
        }
        return inflate;
    }

    /**
     * Hides the day column of a DatePicker. From API 21 it looks up the framework view id named
     * "day" and hides that view if it is found. Below 21 it reflects over the DatePicker's
     * declared fields named mDaySpinner or mDayPicker and hides the view they hold. Any exception
     * is printed and leaves the column visible.
     */
    private static void hideDay(DatePicker mDatePicker) {

        try {
            if (Build.VERSION.SDK_INT >= 21) {
                Resources system = Resources.getSystem();
                int dayID = system.getIdentifier("day", "id", "android");
                if (dayID != 0) {
                    View dayPicker = mDatePicker.findViewById(dayID);
                    if (dayPicker != null) {
                        dayPicker.setVisibility(View.GONE);
                    }
                }
            } else {
                Field[] datePickerfFields = mDatePicker.getClass().getDeclaredFields();
                for (Field datePickerField : datePickerfFields) {
                    if ("mDaySpinner".equals(datePickerField.getName()) || ("mDayPicker").equals(datePickerField.getName())) {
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
     * Inflates a 24-hour TimePicker seeded from "hour:minute" text and keeps the shared hour and
     * minute fields in step with it. mTime must contain a colon with numeric parts on both sides,
     * since it is parsed without checks.
     */
    private static View getTimePick(Context mContext, String mTime) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.view_time_picker, null);
        TimePicker mTimePicker = (TimePicker) inflate.findViewById(R.id.tp_time);
        NumPickerUtils.resizePikcer(mTimePicker);
        String[] split = mTime.split(":");
        mHour = Integer.parseInt(split[0]);
        mMinute = Integer.parseInt(split[1]);
        // The shared fields are already set from the parsed text, and the change listener is
        // attached only after the initial hour and minute are applied.
        mTimePicker.setCurrentHour(mHour);
        mTimePicker.setCurrentMinute(mMinute);
        mTimePicker.setIs24HourView(true);
        mTimePicker.setOnTimeChangedListener((view, hourOfDay, minute) -> {
            mHour = hourOfDay;
            mMinute = minute;
        });
        return inflate;
    }

    /**
     * Resolves the title resource and delegates to the String overload.
     */
    public static void showDataDialog(Context mContext, final TextView textView, int title, int btViewRes, String mMinData, String mMaxDate, CallBack callBack) {
        showDataDialog(mContext, textView, CommonUtils.getString(title), btViewRes, mMinData, mMaxDate, callBack);
    }

    /**
     * Shows a date picker seeded from the TextView text, or from today if the view counts as
     * empty. On confirm it writes the formatted date back and passes it to callBack. btViewRes
     * becomes the label shown above the picker, and 0 hides it. The confirm action sits in the
     * builder's negative slot and cancel in the positive slot.
     */
    public static void showDataDialog(Context mContext, final TextView textView, String title, int btViewRes, String mMinData, String mMaxDate, CallBack callBack) {
        new CustomDialog.Builder(mContext)
                .setTitle(title)
                .setView(getDatePick(mContext, StringUtils.isEmpty(textView) ? "" : textView.getText().toString(), btViewRes, mMinData, mMaxDate, true))
                .setCanceledOnTouchOutside(true)
                .setNegativeButton(R.string.btg_global_confirm, (dialog, which) -> {
                    // Builds the date from the shared fields, which the picker listener keeps
                    // current, and formats it with an empty pattern through
                    // CalendarUtils.getDateStrByFormat.
                    String data = CalendarUtils.getDateStrByFormat(mYear + "-" + mMonth + "-" + mDay, "");
                    if (!StringUtils.isEmpty(textView))
                        textView.setText(data);
                    if (callBack != null)
                        callBack.callBack(data);
                })
                .setPositiveButton(R.string.dlg_bt_cancel, null)
                .create().show();
    }

    /**
     * Shows a 24-hour time picker seeded from the TextView text and writes "HH:mm" back on
     * confirm. The TextView must already hold hour:minute text, since getTimePick parses it
     * directly.
     */
    public static void showTimeDialog(Context mContext, final TextView textView, int title) {
        new CustomDialog.Builder(mContext)
                .setTitle(title)
                .setView(getTimePick(mContext, textView.getText().toString()))
                .setCanceledOnTouchOutside(true)
                .setNegativeButton(R.string.btg_global_confirm, (dialog, which) -> textView.setText(CalendarUtils.getDateStrByFormat(mHour + ":" + mMinute, "HH:mm")))
                .setPositiveButton(R.string.dlg_bt_cancel, null)
                .create().show();
    }

    /**
     * Works like the three-argument time dialog but also passes the written text to callBack.
     * Reading it back from the TextView means the callback gets exactly what is displayed.
     */
    public static void showTimeDialog(Context mContext, final TextView textView, int title, CallBack callBack) {
        new CustomDialog.Builder(mContext)
                .setTitle(title)
                .setView(getTimePick(mContext, textView.getText().toString()))
                .setCanceledOnTouchOutside(true)
                .setNegativeButton(R.string.btg_global_confirm, (dialog, which) -> {
                    textView.setText(CalendarUtils.getDateStrByFormat(mHour + ":" + mMinute, "HH:mm"));
                    if (callBack != null) {
                        callBack.callBack(textView.getText().toString());
                    }
                })
                .setPositiveButton(R.string.dlg_bt_cancel, null)
                .create().show();
    }

    /**
     * Shows a combined date and time picker seeded from text of the form "year-month-day
     * hour:minute", split on a single space and then on "-" and ":". The shared fields are set
     * before the pickers are initialised, so confirming without scrolling returns the original
     * value. On confirm, the date part (formatted with an empty pattern) and the "HH:mm" time part
     * are joined with a space and written to mForShow.
     */
    public static void showDataTimeDialog(Context mContext, final TextView mForShow, String title) {
        String mBillTimeStr = mForShow.getText().toString();
        String[] split = mBillTimeStr.split(" ");
        String[] dayStr = split[0].split("-");
        String[] timeStr = split[1].split(":");
        mYear = Integer.parseInt(dayStr[0]);
        mMonth = Integer.parseInt(dayStr[1]);
        mDay = Integer.parseInt(dayStr[2]);
        mHour = Integer.parseInt(timeStr[0]);
        mMinute = Integer.parseInt(timeStr[1]);
        View mView = LayoutInflater.from(mContext).inflate(R.layout.activity_date_time, null);
        DatePicker mDatePicker = (DatePicker) mView.findViewById(R.id.datePicker);
        mDatePicker.init(mYear, mMonth - 1, mDay, (DatePicker.OnDateChangedListener) (view, year, monthOfYear, dayOfMonth) -> {
            mYear = year;
            mMonth = monthOfYear + 1;
            mDay = dayOfMonth;
        });
        TimePicker mTimePicker = (TimePicker) mView.findViewById(R.id.timePicker);
        mTimePicker.setCurrentHour(mHour);
        mTimePicker.setCurrentMinute(mMinute);
        mTimePicker.setIs24HourView(true);
        mTimePicker.setOnTimeChangedListener((view, hourOfDay, minute) -> {
            mHour = hourOfDay;
            mMinute = minute;
        });
        NumPickerUtils.resizePikcer(mDatePicker);
        NumPickerUtils.resizePickerDate(mDatePicker);
        NumPickerUtils.resizePickerTime(mTimePicker);
        NumPickerUtils.resizePikcer(mTimePicker);
        new CustomDialog.Builder(mContext)
                .setTitle(title)
                .setView(mView)
                .setCanceledOnTouchOutside(true)
                .setNegativeButton(R.string.btg_global_confirm, (dialog, which) -> mForShow.setText(CalendarUtils.getDateStrByFormat(mYear + "-" + mMonth + "-" + mDay, "") + " " + CalendarUtils.getDateStrByFormat(mHour + ":" + mMinute, "HH:mm")))
                .setPositiveButton(R.string.dlg_bt_cancel, null)
                .create().show();
    }

    /**
     * Shows a year-and-month picker with the day column hidden and passes the confirmed value as
     * "yyyy-MM-dd" to callBack, without touching any TextView. The day part of the result is
     * whatever day the hidden column holds, taken from mInitialData or today.
     */
    public static void showYMDialog(Context mContext, String mInitialData, String title, int btViewRes, String mMinData, String mMaxDate, CallBack callBack) {
        new CustomDialog.Builder(mContext)
                .setTitle(title)
                .setView(getDatePick(mContext, mInitialData, btViewRes, mMinData, mMaxDate, false))
                .setCanceledOnTouchOutside(true)
                .setNegativeButton(R.string.btg_global_confirm, (dialog, which) -> {
                    String data = CalendarUtils.getDateStrByFormat(mYear + "-" + mMonth + "-" + mDay, "yyyy-MM-dd");
                    if (callBack != null) {
                        callBack.callBack(data);
                    }
                })
                .setPositiveButton(R.string.dlg_bt_cancel, null)
                .create().show();
    }

    /**
     * Two-column floor picker with the lift or stair type on the left (positions 1 and 2) and
     * floors 1 to 99 on the right. fisrt and second are 1-based starting positions. On confirm the
     * text shows the floor followed by the type in brackets, and the callback gets int[]{0-based
     * type index, floor number}. For example, the second type at floor 5 sends {1, 5}.
     */
    public static void showHouseFloorDialog(Context mContext, int fisrt, int second, final TextView mForShow, CallBack mCallBack) {
        final String[] floorType = new String[]{"电梯", "楼梯"};
        final String[] floorNum = new String[99];
        for (int i1 = 0; i1 < 99; i1++) {
            floorNum[i1] = (i1 + 1) + "";
        }
        NumberPikerView npv = new NumberPikerView(mContext);
        npv.setNpLeft(1, 2, fisrt, floorType);
        npv.setNpRight(1, 99, second, floorNum);
        new CustomDialog.Builder(mContext)
                .setTitle("选择楼层")
                .setView(npv)
                .setCanceledOnTouchOutside(true)
                .setIsDissMiss(false)
                .setNegativeButton(R.string.dlg_bt_confirm, (dialog, which) -> {
                    int mNpLeftValue = npv.getNpLeftValue();
                    int mNpRightValue = npv.getNpRightValue();
                    mForShow.setText(floorNum[mNpRightValue - 1] + "(" + floorType[mNpLeftValue - 1] + ")");
                    if (mCallBack != null) {
                        mCallBack.callBack(new int[]{mNpLeftValue - 1, mNpRightValue});
                    }
                    // dismiss is called here explicitly, alongside setIsDissMiss(false) on the
                    // builder.
                    dialog.dismiss();
                }).setPositiveButton(R.string.dlg_bt_cancel, null)
                .create().show();
    }

    /**
     * Three-column floor picker for type, current floor and total floors, with both floor columns
     * running 1..size. fisrt is a 0-based type index shown at fisrt + 1, and a 0 for second or
     * thrid starts that column at 1. showFloorNum true calls hideNp(2). The text joins the three
     * labels with "/", and the callback receives int[]{0-based type, floor, total}.
     */
    public static void showFloorDialog(Context mContext, int fisrt, int second, int thrid, int size, boolean showFloorNum, final TextView mForShow, CallBack mCallBack) {
        final String[] floorType = new String[]{"电梯", "楼梯"};
        final String[] floorNum = new String[size];
        final String[] floorTotal = new String[size];
        for (int i1 = 0; i1 < size; i1++) {
            floorTotal[i1] = "共" + (i1 + 1) + "层";
            floorNum[i1] = "第" + (i1 + 1) + "层";
        }
        NumberPikerView npv = new NumberPikerView(mContext);
        npv.setNpLeft(1, 2, fisrt + 1, floorType);
        npv.setNpCenter(1, size, second == 0 ? 1 : second, floorNum);
        npv.setNpRight(1, size, thrid == 0 ? 1 : thrid, floorTotal);
        if (showFloorNum) npv.hideNp(2);
        new CustomDialog.Builder(mContext)
                .setTitle(R.string.text_house_FloorTotal)
                .setView(npv)
                .setCanceledOnTouchOutside(true)
                .setIsDissMiss(false)
                .setNegativeButton(R.string.dlg_bt_confirm, (dialog, which) -> {
                    // The type column is reduced to a 0-based index here, while floor and total
                    // stay as counts; they index their label arrays after subtracting one.
                    int mNpLeftValue = npv.getNpLeftValue() - 1;
                    int mNpCenterValue = npv.getNpCenterValue();
                    int mNpRightValue = npv.getNpRightValue();
                    // A current floor above the total is rejected with a toast, and dismiss is not
                    // called, so the user can correct it. For example, floor 8 with a total of 6
                    // stops here.
                    if (mNpCenterValue > mNpRightValue) {
                        Tools.Toast_S(mContext, "总层数不能小于所在楼层!");
                    } else {
                        mForShow.setText(floorType[mNpLeftValue] + "/" + floorNum[mNpCenterValue - 1] + "/" + floorTotal[mNpRightValue - 1]);
                        if (mCallBack != null) {
                            mCallBack.callBack(new int[]{mNpLeftValue, mNpCenterValue, mNpRightValue});
                        }
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.dlg_bt_cancel, null)
                .create().show();
    }

    /**
     * House layout picker with three columns: rooms 1 to 10, halls 0 to 9 and bathrooms 0 to 9,
     * each shown at positions 1 to 10. fisrt is the room count, with 0 treated as 1. second and
     * thrid are counts that shift up by one to become positions.
     */
    public static void showHouseTypeDialog(Context mContext, int fisrt, int second, int thrid, final TextView mForShow, CallBack mCallBack) {
        final String[] floorFang = new String[10];
        final String[] floorTing = new String[10];
        final String[] floorWei = new String[10];
        for (int i1 = 0; i1 < 10; i1++) {
            floorFang[i1] = (i1 + 1) + "房";
            floorTing[i1] = (i1 + 0) + "厅";
            floorWei[i1] = (i1 + 0) + "卫";
        }
        NumberPikerView npv = new NumberPikerView(mContext);
        npv.setNpLeft(1, 10, fisrt == 0 ? 1 : fisrt, floorFang);
        npv.setNpCenter(1, 10, second + 1, floorTing);
        npv.setNpRight(1, 10, thrid + 1, floorWei);
        new CustomDialog.Builder(mContext)
                .setTitle("选择户型")
                .setView(npv)
                .setCanceledOnTouchOutside(true)
                .setNegativeButton(R.string.dlg_bt_confirm, (dialog, which) -> {
                    // The callback mirrors the input convention: rooms are sent as the position,
                    // halls and bathrooms as the position minus one. Picking 2 rooms, 1 hall and 1
                    // bathroom selects positions 2, 2, 2 and sends {2, 1, 1}.
                    int mNpRightValue = npv.getNpRightValue();
                    int mNpCenterValue = npv.getNpCenterValue();
                    int mNpLeftValue = npv.getNpLeftValue();
                    mForShow.setText(floorFang[mNpLeftValue - 1] + floorTing[mNpCenterValue - 1] + floorWei[mNpRightValue - 1]);
                    if (mCallBack != null) {
                        mCallBack.callBack(new int[]{mNpLeftValue, mNpCenterValue - 1, mNpRightValue - 1});
                    }
                })
                .setPositiveButton(R.string.dlg_bt_cancel, null)
                .create().show();
    }

    /**
     * Rent period picker with the left column from R.array.rentNum and the centre column from
     * R.array.depositNum. Stored values and picker positions differ at the ends, so incoming
     * values are mapped before display and mapped back in the callback.
     */
    public static void showPaymentNumDialog(Context mContext, int leftNp, int centerNp, final TextView mForShow, CallBack mCallBack) {
        String[] rentArrays = mContext.getResources().getStringArray(R.array.rentNum);
        String[] depositlArrays = mContext.getResources().getStringArray(R.array.depositNum);
        NumberPikerView npv = new NumberPikerView(mContext);
        // Mapping on the way in: left 0 becomes position 1 and left 12 becomes position 7; centre
        // -1 becomes position 1 and centre 0 becomes position 7. Any other value is used as the
        // position directly.
        if (leftNp == 0) leftNp = 1;
        if (leftNp == 12) leftNp = 7;
        if (centerNp == -1) centerNp = 1;
        if (centerNp == 0) centerNp = 7;
        npv.setNpLeft(1, rentArrays.length, leftNp, rentArrays);
        npv.setNpCenter(1, depositlArrays.length, centerNp, depositlArrays);
        new CustomDialog.Builder(mContext)
                .setTitle("选择收租周期")
                .setView(npv)
                .setCanceledOnTouchOutside(true)
                .setNegativeButton(R.string.dlg_bt_confirm, (dialog, which) -> {
                    int mNpLeftValue = npv.getNpLeftValue();
                    int mNpCenterValue = npv.getNpCenterValue();
                    mForShow.setText(rentArrays[mNpLeftValue - 1] + depositlArrays[mNpCenterValue - 1]);
                    if (mCallBack != null) {
                        // Mapping back: left position 7 is sent as 12 and centre position 7 as 0,
                        // and other positions are sent as is. A stored left 12 with centre 0
                        // therefore round-trips unchanged, while a stored centre of -1 comes back
                        // as 1.
                        mCallBack.callBack(new int[]{mNpLeftValue == 7 ? 12 : mNpLeftValue, mNpCenterValue == 7 ? 0 : mNpCenterValue});
                    }
                })
                .setPositiveButton(R.string.dlg_bt_cancel, null)
                .create().show();
    }

    /**
     * Count-and-unit picker. The left column holds the numbers 1..range and starts at leftNp; the
     * centre column holds units from R.array.ymd and starts at the index CustomerUtils.ymdIndex
     * returns for ymd. Confirm sends String[]{count, unit label}. mCallBack is called without a
     * null check, so it must be supplied.
     */
    public static void showPaymentNumDialog(Context mContext, int leftNp, String ymd, int range, CallBack mCallBack) {
        NumberPikerView npv = new NumberPikerView(mContext);
        String[] dwArrays = mContext.getResources().getStringArray(R.array.ymd);
        String[] day = new String[range];
        for (int i = 1; i <= range; i++) {
            day[i - 1] = i + "";
        }
        npv.setNpLeft(1, range, leftNp, day);
        // Adding one turns the index from ymdIndex into the 1-based starting position.
        npv.setNpCenter(1, dwArrays.length, CustomerUtils.ymdIndex(ymd) + 1, dwArrays);
        new CustomDialog.Builder(mContext)
                .setTitle(R.string.text_customer_paymentNum)
                .setNegativeButton(R.string.dlg_bt_confirm, (dialog, which) -> mCallBack.callBack(new String[]{npv.getNpLeftValue() + "", dwArrays[npv.getNpCenterValue() - 1]}))
                .setView(npv)
                .setPositiveButton(R.string.dlg_bt_cancel, (dialog, which) -> {
                })
                .create().show();
    }

    /**
     * Resolves the title resource and delegates to the String overload.
     */
    public static void showSingleDialog(Context mContext, int title, int pos, String[] data, final TextView mForShow, CallBack mCallBack) {
        showSingleDialog(mContext, CommonUtils.getString(title), pos, data, mForShow, mCallBack);
    }

    /**
     * Single-column picker over data, starting at the 1-based pos. On confirm the chosen label is
     * written to mForShow and the callback gets the 1-based position, unlike showWheelView, which
     * sends a 0-based index.
     */
    public static void showSingleDialog(Context mContext, String title, int pos, String[] data, final TextView mForShow, CallBack mCallBack) {
        NumberPikerView npv = new NumberPikerView(mContext);
        npv.setNpLeft(1, data.length, pos, data);
        new CustomDialog.Builder(mContext)
                .setTitle(title)
                .setView(npv)
                .setCanceledOnTouchOutside(true)
                .setNegativeButton(R.string.dlg_bt_confirm, (dialog, which) -> {
                    int mNpLeftValue = npv.getNpLeftValue();
                    mForShow.setText(data[mNpLeftValue - 1]);
                    if (mCallBack != null) {
                        mCallBack.callBack(mNpLeftValue);
                    }
                })
                .setPositiveButton(R.string.dlg_bt_cancel, null)
                .create().show();
    }

    /**
     * Decides how phone numbers are imported. The choice stored in Config.getImportPhone is passed
     * straight to the callback unless it is -1. In that case a dialog with an image and a hint,
     * built with setCancelable(false), is shown. Its cancel button stores 0 and reports 0, while
     * its open button reports -1 and stores nothing.
     */
    public static void showImportPhoneFormInfo(Context mContext, CallBack mCallBack) {
        int platform = Config.getImportPhone();
        if (platform == -1) {
            ImageView iv = new ImageView(mContext);
            iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Tools.dip2px(mContext, 280)));
            iv.setBackgroundResource(R.drawable.call_phone);
            new CustomDialog.Builder(mContext)
                    .setView(iv)
                    .setCancelable(false)
                    .setTitle(R.string.dlg_custom_title)
                    .setMessage(R.string.text_import_phone_hint1)
                    .setMessageGravity(Gravity.LEFT)
                    .setPositiveButton(R.string.dlg_bt_cancel, (dialog, which) -> {
                        Config.setImportPhone(0);
                        mCallBack.callBack(0);
                    })
                    .setNegativeButton(R.string.dlg_custom_open, (dialog, which) -> mCallBack.callBack(platform))
                    .create().show();
        } else {
            mCallBack.callBack(platform);
        }
    }

    /**
     * Menu dialog built from a string-array resource. Each menu view's tag holds its position as
     * text, which is parsed back to an int. The chosen label is written to mForShow when that view
     * does not count as empty, and the callback gets the 0-based position.
     */
    public static void ShowTypeDialog(Context mContext, int menuId, int titleId, final TextView mForShow, CallBack mCallBack) {
        String[] mMune = CommonUtils.getStringArray(menuId);
        dialog = new CustomAlertDialog.Builder(mContext)
                .setTitle(titleId == 0 ? "" : CommonUtils.getString(titleId))
                .addMenus(mMune, v -> {
                    int position = Integer.valueOf(v.getTag().toString());
                    if (!StringUtils.isEmpty(mForShow))
                        mForShow.setText(CommonUtils.getStringArray(menuId)[position]);
                    if (mCallBack != null) {
                        mCallBack.callBack(position);
                    }
                    // Dismisses through the static field, which holds this dialog by the time of a
                    // click because the assignment completes before show().
                    dialog.dismiss();
                }).create();
        dialog.show();
    }

    /**
     * Same single-column picker as showSingleDialog, with an extra edit action from showEdit. That
     * action reports -1, which is never a picker position, so the callback can tell it apart from
     * a 1-based pick.
     */
    public static void showToAccountDialog(Context mContext, String title, int pos, String[] data, final TextView mForShow, CallBack mCallBack) {
        NumberPikerView npv = new NumberPikerView(mContext);
        npv.setNpLeft(1, data.length, pos, data);
        new CustomDialog.Builder(mContext)
                .setTitle(title)
                .setView(npv)
                .showEdit(true, (dialog, which) -> {
                    if (mCallBack != null)
                        mCallBack.callBack(-1);
                })
                .setCanceledOnTouchOutside(true)
                .setNegativeButton(R.string.dlg_bt_confirm, (dialog, which) -> {
                    int mNpLeftValue = npv.getNpLeftValue();
                    mForShow.setText(data[mNpLeftValue - 1]);
                    if (mCallBack != null)
                        mCallBack.callBack(mNpLeftValue);
                })
                .setPositiveButton(R.string.dlg_bt_cancel, null)
                .create().show();
    }

    /**
     * Count-and-unit picker shown with MaterialDialogs. The left column holds the numbers
     * 1..lefRange; the centre column holds units from R.array.ym when isYear is true, otherwise
     * from R.array.ymd. center arrives 0-based and is shown at center + 1, but the callback sends
     * both columns as 1-based Integers, so confirming an unchanged centre of 0 returns 1.
     * mCallBack is called without a null check.
     */
    public static void showSettlementDialog(Context mContext, int left, int center, int lefRange, boolean isYear, CallBack mCallBack) {
        NumberPikerView npv = new NumberPikerView(mContext);
        String[] dwArrays = isYear ? mContext.getResources().getStringArray(R.array.ym)
                : mContext.getResources().getStringArray(R.array.ymd);
        String[] rnage = new String[lefRange];
        for (int i = 1; i <= lefRange; i++) {
            rnage[i - 1] = i + "";
        }
        npv.setNpLeft(1, lefRange, left, rnage);
        npv.setNpCenter(1, dwArrays.length, center + 1, dwArrays);
        new MaterialDialog.Builder(mContext).title(R.string.text_customer_paymentNum)
                .customView(npv, false).negativeText(R.string.dlg_bt_cancel)
                .positiveText(R.string.dlg_bt_confirm)
                .onPositive((d, w) -> mCallBack.callBack(new Integer[]{npv.getNpLeftValue(), npv.getNpCenterValue()}))
                .show();
    }

    /**
     * Signed day-offset picker. A non-negative advanceDay selects the first direction label and a
     * negative one the second; the magnitude selects 0..99 days at position magnitude + 1. Confirm
     * sends a String holding the day count, prefixed with "-" for the second direction. An
     * advanceDay of -3 round-trips as "-3", and choosing the second direction with 0 days gives
     * "-0".
     */
    public static void showAdvanceDays(Context mContext, int advanceDay, CallBack mCallBack) {
        NumberPikerView npv = new NumberPikerView(mContext);
        int delay = advanceDay >= 0 ? 1 : 2;
        String[] delays = new String[]{"提前", "延后"};
        String[] day30 = new String[100];
        for (int i = 0; i <= 99; i++) {
            day30[i] = i + "天";
        }
        int day = Math.abs(advanceDay);
        npv.setNpLeft(1, 2, delay, delays);
        npv.setNpCenter(1, 100, day + 1, day30);
        new CustomDialog.Builder(mContext)
                .setTitle("收租日")
                .setView(npv)
                .setNegativeButton(R.string.btg_global_confirm, (dialog, which) -> {
                    // Position 1 of the left column means no sign, and the centre position minus
                    // one is the day count.
                    if (mCallBack != null)
                        mCallBack.callBack((npv.getNpLeftValue() == 1 ? "" : "-") + (npv.getNpCenterValue() - 1));
                })
                .setPositiveButton(R.string.dlg_bt_cancel, null)
                .create().show();
    }

    /**
     * Single-column picker shown with MaterialDialogs. def_pos is 1-based, but the text and the
     * callback use the 0-based index, so confirming an unchanged def_pos of 1 sends 0. textviwe
     * may be null.
     */
    public static void showWheelView(Context mContext, int resId, String[] data, final TextView textviwe, int def_pos, CallBack mCallBack) {
        NumberPikerView npv = new NumberPikerView(mContext);
        npv.setNpLeft(1, data.length, def_pos, data);
        new MaterialDialog.Builder(mContext)
                .title(resId)
                .customView(npv, false)
                .positiveText(R.string.text_app_sure)
                .onPositive((d, w) -> {
                    int mValue = npv.getNpLeftValue() - 1;
                    if (textviwe != null) {
                        textviwe.setText(data[mValue]);
                    }
                    if (mCallBack != null) {
                        mCallBack.callBack(mValue);
                    }
                })
                .negativeText(R.string.dlg_bt_cancel)
                .show();
    }

    public static void showItemSelect(Context mContext, int resId, String[] data, CallBack mCallBack) {
        showListSelect(mContext, CommonUtils.getString(resId), data, null, mCallBack);
    }

    /**
     * Tap-to-pick list. The array is copied into a list for the adapter. A tap writes the label to
     * mForShow if one is given, sends the 0-based position and closes the dialog. mCallBack is
     * called without a null check.
     */
    public static void showListSelect(Context mContext, String title, String[] data, final TextView mForShow, CallBack mCallBack) {
        List<String> mDatas = new ArrayList<>();
        for (String str : data) {
            mDatas.add(str);
        }
        BaseQuickAdapter quickAdapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_single_click_text, mDatas) {
            @Override
            protected void convert(BaseViewHolder helper, final String item) {
                helper.setText(R.id.tv_item, item);
            }

        };
        MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                .title(title)
                .adapter(quickAdapter, new LinearLayoutManager(mContext))
                .show();
        // The click listener is set after show() so that it can capture the created dialog and
        // dismiss it.
        quickAdapter.setOnItemClickListener((adapter, itemView, position) -> {
            if (mForShow != null) {
                mForShow.setText(mDatas.get(position));
            }
            mCallBack.callBack(position);
            dialog.dismiss();
        });
    }

    /**
     * Same tap-to-pick list over KeyValueInfo items, displaying each value's toString(). The
     * callback receives the tapped item itself rather than its position.
     */
    public static void showInfoListSelect(Context mContext, String title, List<KeyValueInfo> mDatas, final TextView mForShow, CallBack mCallBack) {
        BaseQuickAdapter quickAdapter = new BaseQuickAdapter<KeyValueInfo, BaseViewHolder>(R.layout.item_single_click_text, mDatas) {
            @Override
            protected void convert(BaseViewHolder helper, final KeyValueInfo item) {
                helper.setText(R.id.tv_item, item.value.toString());
            }

        };
        MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                .title(title)
                .adapter(quickAdapter, new LinearLayoutManager(mContext))
                .show();
        quickAdapter.setOnItemClickListener((adapter, itemView, position) -> {
            if (mForShow != null) {
                mForShow.setText(mDatas.get(position).value.toString());
            }
            mCallBack.callBack(mDatas.get(position));
            dialog.dismiss();
        });
    }

    /**
     * Single-select form with an empty alert text.
     */
    public static void showKeyValueSelect(Context mContext, String title, String subTitle, List<KeyValueInfo> mDatas, CallBack mCallBack) {
        showKeyValueSelect(mContext, title, subTitle, mDatas, false, "", mCallBack);
    }

    /**
     * The confirm handler sets this just before dismissal, so the dismiss listener keeps the new
     * checks instead of restoring the old ones. The listener then resets it to false for the next
     * dialog.
     */
    static boolean isSure;

    /**
     * The checked items are snapshotted first, so a dialog closed without confirming can restore
     * them. The restore matches items by key.toString(), not by identity.
     */
    public static void showKeyValueSelect(Context mContext, String title, String subTitle, List<KeyValueInfo> mDatas, boolean isMulti, String alert, CallBack mCallBack) {
        // Only items checked when the dialog opens go into oldChecks; every other item is
        // unchecked again during a restore.
        List<KeyValueInfo> oldChecks = new ArrayList<>();
        for (KeyValueInfo check : mDatas) {
            if (check.isChecked()) {
                oldChecks.add(check);
            }
        }
        BaseCheckAdapter quickAdapter = new BaseCheckAdapter(R.layout.item_single_check, mDatas) {


            @Override
            protected void convert(BaseViewHolder helper, EntityBase base) {
                KeyValueInfo item = (KeyValueInfo) base;
                helper.setText(R.id.cb_check, item.value.toString());
                helper.setChecked(R.id.cb_check, item.isChecked());
            }

        };
        // autoDismiss is turned off below in multi mode, so the confirm handler can refuse an
        // empty selection and leave the dialog open. The paths that should close the dialog call
        // dismiss themselves.
        quickAdapter.setMulti(isMulti);
        MaterialDialog.Builder materialDialog = new MaterialDialog.Builder(mContext);
        materialDialog.title(title)
                .adapter(quickAdapter, new LinearLayoutManager(mContext))
                .positiveText("确认")
                .onPositive((d, w) -> {
                    // Multi mode needs at least one checked item. With none, the alert text is
                    // toasted and the handler returns before setting isSure or dismissing.
                    if (isMulti) {
                        List<KeyValueInfo> checks = quickAdapter.getChecks();
                        if (checks.size() == 0) {
                            Tools.Toast_S(alert);
                            return;
                        }
                        isSure = true;
                        if (mCallBack != null) {
                            mCallBack.callBack(checks);
                        }
                    } else {
                        // Single mode sends whatever getCheck returns, cast to KeyValueInfo.
                        KeyValueInfo check = (KeyValueInfo) quickAdapter.getCheck();
                        isSure = true;
                        if (mCallBack != null) {
                            mCallBack.callBack(check);
                        }
                    }
                    d.dismiss();
                })
                .negativeText("取消")
                .onNegative((d, w) -> d.dismiss())
                .dismissListener(d -> {
                    // Restore the previous selection when the dialog is closed without confirming
                    if (!isSure) {
                        for (KeyValueInfo check : mDatas) {
                            check.setChecked(false);
                            for (KeyValueInfo old : oldChecks) {
                                if (check.key.toString().equals(old.key.toString())) {
                                    check.setChecked(true);
                                }
                            }
                        }
                    }
                    // Reset after each dismissal so the next dialog starts with the flag false.
                    isSure = false;
                })
                .autoDismiss(!isMulti);
        // subTitle is shown as content only when it is not empty.
        if (!TextUtils.isEmpty(subTitle))
            materialDialog.content(subTitle);
        materialDialog.show();
        // Item taps call checkSingle for the tapped position in both modes.
        quickAdapter.setOnItemClickListener((adapter, itemView, position) -> quickAdapter.checkSingle(position));
    }

    /**
     * Confirmation dialog whose callback runs only on the positive button and receives that
     * button's DialogAction. mCallBack must be non-null.
     */
    public static void showDelDialog(Context mContext, String title, String subTitle, final CallBack mCallBack) {
        new MaterialDialog
                .Builder(mContext)
                .title(title)
                .content(subTitle)
                .positiveText(R.string.text_app_sure)
                .negativeText(R.string.dlg_bt_cancel)
                .onPositive((d, w) -> mCallBack.callBack(w))
                .show();
    }

    /**
     * One-button notice. The callback, if given, gets the button's DialogAction.
     */
    public static void showTipDialog(Context mContext, String title, String content, CallBack mCallBack) {
        new MaterialDialog
                .Builder(mContext)
                .title(title)
                .content(content)
                .positiveText(R.string.text_app_sure)
                .onPositive((dialog, which) -> {
                    if (mCallBack != null)
                        mCallBack.callBack(which);
                })
                .show();
    }

    /**
     * Same notice with button text chosen by the caller; 0 falls back to the default confirm text.
     */
    public static void showTipDialog(Context mContext, String title, String content, int postiveStr, CallBack mCallBack) {
        new MaterialDialog
                .Builder(mContext)
                .title(title)
                .content(content)
                .positiveText(postiveStr == 0 ? R.string.text_app_sure : postiveStr)
                .onPositive((dialog, which) -> {
                    if (mCallBack != null)
                        mCallBack.callBack(which);
                })
                .show();
    }

    /**
     * Notice built with cancelable(false), so MaterialDialogs does not close it on back press or
     * outside touch. postiveStr has no fallback for 0 here.
     */
    public static void showTipDialogNotOutside(Context mContext, String title, String content, int postiveStr, CallBack mCallBack) {
        new MaterialDialog
                .Builder(mContext)
                .title(title)
                .content(content)
                .positiveText(postiveStr)
                .onPositive((dialog, which) -> {
                    if (mCallBack != null)
                        mCallBack.callBack(which);
                })
                .cancelable(false)
                .show();
    }

    /**
     * Resolves the button text resource through PopupUtils.getString and delegates.
     */
    public static void showSureOrCancelDialog(Context mContext, String title, String content, int postiveStr, CallBack mCallBack) {
        showSureOrCancelDialog(mContext, title, content, PopupUtils.getString(postiveStr), mCallBack);
    }

    /**
     * Two-button confirm dialog that reports 0 for the positive button and 1 for the negative one.
     */
    public static void showSureOrCancelDialog(Context mContext, String title, String content, String postiveStr, CallBack mCallBack) {
        new MaterialDialog
                .Builder(mContext)
                .title(title)
                .content(content)
                .positiveText(postiveStr)
                .onPositive((dialog, which) -> {
                    if (mCallBack != null)
                        mCallBack.callBack(0);
                })
                .negativeText(R.string.dlg_bt_cancel)
                .onNegative(((dialog, which) -> {
                    if (mCallBack != null)
                        mCallBack.callBack(1);
                }))
                .show();
    }

    /**
     * Resolves the title and content resources through PopupUtils.getString and delegates.
     */
    public static void showSureOrCancelDialog(Context mContext, int title, int content, CallBack mCallBack) {
        showSureOrCancelDialog(mContext, PopupUtils.getString(title), PopupUtils.getString(content), mCallBack);
    }

    /**
     * Same 0/1 reporting, using the default confirm text.
     */
    public static void showSureOrCancelDialog(Context mContext, String title, String content, CallBack mCallBack) {
        new MaterialDialog
                .Builder(mContext)
                .title(title)
                .content(content)
                .positiveText(R.string.text_app_sure)
                .onPositive((dialog, which) -> {
                    if (mCallBack != null)
                        mCallBack.callBack(0);
                })
                .negativeText(R.string.dlg_bt_cancel)
                .onNegative(((dialog, which) -> {
                    if (mCallBack != null)
                        mCallBack.callBack(1);
                }))
                .show();
    }

    /**
     * Tenant delete dialog with a prompt checkbox whose initial state comes from
     * Config.getCheckDelABook. The delete action is on the negative button: it passes the checkbox
     * state to Config.checkDelAbook and then to the callback as a Boolean. The positive button has
     * no handler.
     */
    public static void showDelTenantDialog(Context mContext, final CallBack mCallBack) {
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(mContext);
        dialog.title(R.string.dlg_title_cancel)
                .content(R.string.dlg_custom_del)
                .negativeText(R.string.dlg_delete_left)
                .positiveText(R.string.dlg_delete_right)
                .onNegative((d, w) -> {
                    if (mCallBack != null) {
                        Config.checkDelAbook(d.isPromptCheckBoxChecked());
                        mCallBack.callBack(d.isPromptCheckBoxChecked());
                    }
                });
        dialog.checkBoxPromptRes(R.string.dlg_del_customer_abook_hint, Config.getCheckDelABook(), null);
        dialog.show();
    }

    /**
     * Owner delete dialog with the same flow; name is formatted into the content resource.
     */
    public static void showDelOwnerDialog(Context mContext, String name, final CallBack mCallBack) {
        MaterialDialog.Builder ownerDialog = new MaterialDialog.Builder(mContext);
        ownerDialog.title(R.string.dlg_title_cancel)
                .content(String.format(mContext.getResources().getString(R.string.dlg_delte_owner_desrict), name))
                .negativeText(R.string.dlg_delete_left)
                .positiveText(R.string.dlg_delete_right)
                .onNegative((d, w) -> {
                    if (mCallBack != null) {
                        Config.checkDelAbook(d.isPromptCheckBoxChecked());
                        mCallBack.callBack(d.isPromptCheckBoxChecked());
                    }
                });
        ownerDialog.checkBoxPromptRes(R.string.dlg_del_owner_abook_hint, Config.getCheckDelABook(), null);
        ownerDialog.show();
    }

    /**
     * Bill delete dialog. The checkbox prompt is added only when showCheck is true, while the
     * negative handler still saves and reports the checkbox state.
     */
    public static void showDelBillDialog(Context mContext, boolean showCheck, final CallBack mCallBack) {
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(mContext);
        dialog.title(R.string.dlg_title_cancel)
                .content(R.string.dlg_bill_delete_hint1)
                .negativeText(R.string.dlg_delete_left)
                .positiveText(R.string.dlg_delete_right)
                .onNegative((d, w) -> {
                    if (mCallBack != null) {
                        Config.checkDelAbook(d.isPromptCheckBoxChecked());
                        mCallBack.callBack(d.isPromptCheckBoxChecked());
                    }
                });
        if (showCheck) {
            dialog.checkBoxPromptRes(R.string.dlg_del_customer_bill_abook_hint, Config.getCheckDelABook(), null);
        }
        dialog.show();
    }

    /**
     * Owner bill variant of the same flow, with its own checkbox hint.
     */
    public static void showDelOwnerBillDialog(Context mContext, boolean showCheck, final CallBack mCallBack) {
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(mContext);
        dialog.title(R.string.dlg_title_cancel)
                .content(R.string.dlg_bill_delete_hint1)
                .negativeText(R.string.dlg_delete_left)
                .positiveText(R.string.dlg_delete_right)
                .onNegative((d, w) -> {
                    if (mCallBack != null) {
                        Config.checkDelAbook(d.isPromptCheckBoxChecked());
                        mCallBack.callBack(d.isPromptCheckBoxChecked());
                    }
                });
        if (showCheck) {
            dialog.checkBoxPromptRes(R.string.dlg_del_owner_bill_abook_hint, Config.getCheckDelABook(), null);
        }
        dialog.show();
    }

    /**
     * Delete dialog with no checkbox prompt added. Its negative handler reports
     * isPromptCheckBoxChecked directly and does not pass it to Config.
     */
    public static void showDelABookDialog(Context mContext, final CallBack mCallBack) {
        new MaterialDialog.Builder(mContext)
                .title(R.string.dlg_title_cancel)
                .content(R.string.dlg_deltecredit)
                .negativeText(R.string.dlg_delete_left)
                .positiveText(R.string.dlg_delete_right)
                .onNegative((d, w) -> {
                    if (mCallBack != null)
                        mCallBack.callBack(d.isPromptCheckBoxChecked());
                })
                .show();
    }

    /**
     * Reminder time picker made of three NumberPickers: days before the due date 0..30, hour 0..23
     * and minute 0..59. Each picker's value equals its index into its label array. Confirm sends
     * "day:hour:minute" without zero padding, for example "3:9:5".
     */
    public static void showRemindTimeDialog(Context mContext, int dayGroup, int hour, int minute, CallBack mCallBack) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.activity_numpickers, null);
        NumberPicker np_left = (NumberPicker) inflate.findViewById(R.id.picker_left);
        NumberPicker np_mid = (NumberPicker) inflate.findViewById(R.id.picker_mid);
        NumberPicker np_right = (NumberPicker) inflate.findViewById(R.id.picker_right);
        NumPickerUtils.setDividerColor(np_left);
        NumPickerUtils.setDividerColor(np_mid);
        NumPickerUtils.setDividerColor(np_right);
        String[] dates = new String[31];
        // Index 0 gets the due-date-day label and index i the i-days-before label, so the picker
        // value is the number of days before the due date.
        for (int i = 0; i <= 30; i++) {
            dates[i] = i == 0 ? "到期日" + "当天" : "到期日前" + i + "天";
        }
        np_left.setDisplayedValues(dates);
        np_left.setMinValue(0);
        np_left.setMaxValue(30);
        np_left.setValue(dayGroup);
        String[] hours = new String[24];
        for (int i = 0; i <= 23; i++) {
            hours[i] = i + "点";
        }
        np_mid.setMinValue(0);
        np_mid.setMaxValue(23);
        np_mid.setDisplayedValues(hours);
        np_mid.setValue(hour);
        String[] minutes = new String[60];
        for (int i = 0; i <= 59; i++) {
            minutes[i] = i + "分";
        }
        np_right.setMinValue(0);
        np_right.setMaxValue(59);
        np_right.setDisplayedValues(minutes);
        np_right.setValue(minute);
        new MaterialDialog.Builder(mContext).title("提醒时间")
                .customView(inflate, false)
                .negativeText(R.string.dlg_delete_right)
                .positiveText(R.string.text_app_sure)
                .onPositive((d, w) -> {
                    if (mCallBack != null)
                        mCallBack.callBack(np_left.getValue() + ":" + np_mid.getValue() + ":" + np_right.getValue());
                })
                .show();
    }

    /**
     * Lease grouping picker that uses only the left NumberPicker. Labels are built as index + min,
     * so the picker value is an index rather than a month count; with min 1, the value 2 shows the
     * label for 3 months. date is applied as that index, and the callback sends the index back.
     */
    public static void showLeaseGroupDateDialog(Context mContext, int date, int min, int range, CallBack mCallBack) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.activity_numpickers, null);
        NumberPicker np_left = (NumberPicker) inflate.findViewById(R.id.picker_left);
        NumberPicker np_mid = (NumberPicker) inflate.findViewById(R.id.picker_mid);
        NumberPicker np_right = (NumberPicker) inflate.findViewById(R.id.picker_right);
        np_mid.setVisibility(View.GONE);
        np_right.setVisibility(View.GONE);
        NumPickerUtils.setDividerColor(np_left);
        String[] dates = new String[range];
        for (int i = 0; i < range; i++) {
            dates[i] = (i + min) + "月内到期";
        }
        np_left.setDisplayedValues(dates);
        np_left.setMinValue(0);
        np_left.setMaxValue(range - min);
        np_left.setValue(date);
        new MaterialDialog.Builder(mContext)
                .title("租约到期分组设置")
                .customView(inflate, false)
                .negativeText(R.string.dlg_delete_right)
                .positiveText(R.string.text_app_sure)
                .onPositive((d, w) -> {
                    if (mCallBack != null)
                        mCallBack.callBack(np_left.getValue());
                })
                .show();
    }

    /**
     * Notice with a single button and no callback.
     */
    public static void showIKnowDialog(Context mContext, String title, String content) {
        new MaterialDialog
                .Builder(mContext)
                .title(title)
                .content(content)
                .positiveText(R.string.dlg_custom_btn)
                .show();
    }

    /**
     * Confirm dialog whose callback, if given, runs only on the positive button and receives its
     * DialogAction.
     */
    public static void showBindCustomer(Context mContext, String title, String content, CallBack mCallBack) {
        new MaterialDialog
                .Builder(mContext)
                .title(title)
                .content(content)
                .negativeText("取消")
                .positiveText(R.string.text_notice_bind)
                .onPositive((dialog, which) -> {
                    if (mCallBack != null)
                        mCallBack.callBack(which);
                })
                .show();
    }

    /**
     * Offers the service line. Confirming starts an ACTION_DIAL intent, which opens the dialer
     * with the number filled in rather than placing the call.
     */
    public static void CallServerPhone(Context mContext) {
        new MaterialDialog
                .Builder(mContext)
                .title("拨打服务热线400-555-0100")
                .content("服务时间:周一至周五 09:30 - 17:30")
                .positiveText(R.string.text_call)
                .onPositive((dialog, which) -> mContext.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4005550100"))))
                .negativeText(R.string.dlg_bt_cancel)
                .show();
    }

    /**
     * Shows phone and, on confirm, opens the dialer with it through a tel: URI built by plain
     * concatenation.
     */
    public static void callPhoneByNumber(Context mContext, String phone) {
        new MaterialDialog
                .Builder(mContext)
                .title(R.string.text_confirm_phone)
                .content(phone)
                .positiveText(R.string.text_call)
                .onPositive((dialog, which) -> {
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                    mContext.startActivity(dialIntent);
                })
                .negativeText(R.string.dlg_bt_cancel)
                .show();
    }

    /**
     * Styled delete-house warning with a text field. Deletion goes ahead only when the typed text
     * equals the exact confirmation phrase.
     */
    public static void showDelHouseTips(Context mContext, CallBack mCallBack) {
        String text = PopupUtils.getString(R.string.dlg_deltehouse_desrict);
        SpannableString content = new SpannableString(text);
        // The spans locate parts of the resource text with indexOf and fixed offsets. The text
        // must therefore contain each searched phrase and be long enough for the offsets, and
        // changing the string resource means revisiting these ranges.
        content.setSpan(new ForegroundColorSpan(CommonUtils.getColor(R.color.text_item_color)), 0, text.indexOf("恢复"), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        content.setSpan(new RelativeSizeSpan(1.1f), text.indexOf("房号"), 27, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        content.setSpan(new ForegroundColorSpan(CommonUtils.getColor(R.color.Red)), 20, 27, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        content.setSpan(new ForegroundColorSpan(CommonUtils.getColor(R.color.text_item_subtitle_color)), text.indexOf("请输入"), content.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        content.setSpan(new RelativeSizeSpan(0.9f), text.indexOf("请输入"), content.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        new MaterialDialog.Builder(mContext)
                .title("删除房产")
                .content(content)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input("请输入确认删除", null, (dialog, input) -> {
                    // autoDismiss(false) below keeps the dialog open on a mismatch. This handler
                    // therefore dismisses it itself on a match, and the negative button also
                    // dismisses explicitly.
                    if (input.toString().equals("确认删除")) {
                        dialog.dismiss();
                        if (mCallBack != null)
                            mCallBack.callBack(true);
                    } else {
                        Tools.Toast_S("输入错误，请重新输入确认删除");
                    }
                })
                .onNegative((d, w) -> d.dismiss())
                .autoDismiss(false)
                .positiveText(R.string.btg_global_confirm)
                .negativeText(R.string.dlg_bt_cancel)
                .show();
    }

    /**
     * Delete-room warning that formats houseName and roomName into the resource text. Its spans
     * are located by indexOf on punctuation and keywords, which must appear in the formatted text.
     * mCallBack is called without a null check.
     */
    public static void showDelRoomTips(Context mContext, String houseName, String roomName, CallBack mCallBack) {
        String text = String.format(CommonUtils.getString(R.string.dlg_delteroom_desrict), houseName, roomName);
        SpannableString content = new SpannableString(text);
        content.setSpan(new ForegroundColorSpan(CommonUtils.getColor(R.color.text_item_color)), 0, text.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        content.setSpan(new RelativeSizeSpan(1.1f), 2, text.indexOf("，"), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        content.setSpan(new RelativeSizeSpan(1.1f), text.indexOf("租客"), text.indexOf("账单") + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        new MaterialDialog.Builder(mContext)
                .title("删除房间")
                .content(content)
                .onPositive((d, w) -> {
                    d.dismiss();
                    mCallBack.callBack(true);
                })
                .positiveText(R.string.btg_global_confirm)
                .negativeText(R.string.dlg_bt_cancel)
                .show();
    }

    /**
     * Text input dialog. inputRangeRes limits the input length to min..max and colours the counter
     * with colorPrimary. The input callback is empty; the text is read from the edit field in
     * onPositive and sent as a String.
     */
    public static void showInputDialog(Context mContext, String title, String label, String content, int min, int max, CallBack mCallBack) {
        new MaterialDialog.Builder(mContext)
                .title(title)
                .inputRangeRes(min, max, R.color.colorPrimary)
                .input(content, label, (d, w) -> {
                })
                .positiveText("确定")
                .onPositive((d, w) -> {
                    String value = d.getInputEditText().getText().toString();
                    if (mCallBack != null)
                        mCallBack.callBack(value);
                })
                .negativeText("取消")
                .show();
    }

    /**
     * Single-method callback used by the dialogs here. The payload type varies by method
     * (position, int[], String, Boolean, KeyValueInfo, list or DialogAction), so each caller must
     * match what its dialog sends.
     */
    public interface CallBack<T> {
        void callBack(T data);
    }

    /**
     * Named forms of CallBack that some screens pass; each hands the payload to its own method.
     * DialogClick gets what the dialog sends (0 confirm / 1 cancel, or the DialogAction).
     */
    public interface DialogClick extends CallBack<Object> {
        void dialogOnClick(Object object);

        @Override
        default void callBack(Object data) {
            dialogOnClick(data);
        }
    }

    /** Gets the picked position of a list dialog. */
    public interface SelectListener extends CallBack<Object> {
        void onClickSure(Object selectValue);

        @Override
        default void callBack(Object data) {
            onClickSure(data);
        }
    }

    /** Called when a confirm dialog is confirmed. */
    public interface OnSureListener extends CallBack<Object> {
        void onClickSure(Object selectValue);

        @Override
        default void callBack(Object data) {
            onClickSure(data);
        }
    }

    /** Gets the text entered in an input dialog. */
    public interface InputResultCallBack extends CallBack<Object> {
        void getInputResult(CharSequence content);

        @Override
        default void callBack(Object data) {
            // Passes the payload's text form and keeps null as null.
            getInputResult(data == null ? null : data.toString());
        }
    }
}
