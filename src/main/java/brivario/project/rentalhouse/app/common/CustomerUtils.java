/*
 * Helpers for tenant screens: a lookup of a unit word in R.array.ymd, a lease end-date calculation
 * that writes into a TextView, a confirm-then-delete flow for a tenant or tenant history, and a
 * label for a day offset. The delete flow runs in this order: delTenantOp shows a confirmation
 * dialog, its callback calls deleteTenant, and deleteTenant deletes on the server from a
 * background thread, then locally. It then posts the outcome to the caller's Handler.
 */
package brivario.project.rentalhouse.app.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.Arrays;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.CustomerApi;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;

public class CustomerUtils {

    /**
     * Position of the unit in R.array.ymd (年, 月, 日); -1 for a string not in the array.
     */
    public static int ymdIndex(String str) {
        return Arrays.asList(CommonUtils.getStringArray(R.array.ymd)).indexOf(str);
    }

    /**
     * Reads the start date as text from leasStartTime. It adds number years, months or days,
     * chosen by ymd, through CalendarUtils, then writes the result into leasEndTime.
     */
    public static void calculateLeasTime(TextView leasStartTime, TextView leasEndTime, int number, String ymd) {
        String leasTimeStr = leasStartTime.getText().toString();

        String endTimeStr;
        // TextUtils.isEmpty treats a null ymd the same as an empty one, so both fall through to
        // the month default.
        if (TextUtils.isEmpty(ymd))
            //如果没选，默认为月
            endTimeStr = CalendarUtils.addMonth(leasTimeStr, number);
        else if ("年".equals(ymd))
            endTimeStr = CalendarUtils.addYear(leasTimeStr, number);
        else if ("月".equals(ymd))
            endTimeStr = CalendarUtils.addMonth(leasTimeStr, number);
        else if ("日".equals(ymd))
            endTimeStr = CalendarUtils.addDay(leasTimeStr, number);
        else
            endTimeStr="";

        // Stepping back one day makes the end date the last day the lease covers. For example, a
        // start on the 15th with number 3 and "月" gives the 14th three months later.
        endTimeStr=CalendarUtils.addDay(endTimeStr,-1);
        leasEndTime.setText(endTimeStr);

    }

    /**
     * The dialog callback must hand back a Boolean: the cast unboxes it into deleteTenant's
     * boolean parameter, and a null would throw NullPointerException.
     */
    public static void delTenantOp(Activity activity, Context context ,String customerId, boolean ishistory, Handler activityHandle, int delWhat) {
        DialogUtils.showDelTenantDialog(context, obj -> deleteTenant(activity, customerId, ishistory, activityHandle, delWhat, (Boolean) obj));
    }

    /**
     * activity must be a BaseFragmentActivity, or the cast throws ClassCastException. The progress
     * dialog is opened here but not closed, so whatever receives delWhat on the Handler has to
     * close it.
     */
    private static void deleteTenant(Activity activity, String customerId, boolean ishistory, Handler activityHandle, int delWhat,
                                     boolean unitMeter_InOrOut) {
        ((BaseFragmentActivity) activity).showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse result;
            if (ishistory) {
                result = CustomerApi.deleteCustomerHistory( customerId,unitMeter_InOrOut);
            } else {
                result = CustomerApi.deleteCustomer( customerId,unitMeter_InOrOut);
            }
            // The local record is deleted only after the server answers "SUCCESS". If that local
            // delete returns false, the code becomes "DbException", so the receiver sees a failure
            // even though the server has already deleted. A message is sent in every outcome.
            if ("SUCCESS".equals(result.resultCode))
                if(ishistory){
                    if(!CustomerDao.deleteHistory(customerId,unitMeter_InOrOut))
                        result.resultCode = "DbException";
                }else if (!CustomerDao.delete( customerId, unitMeter_InOrOut))
                    result.resultCode = "DbException";
            Message message = activityHandle.obtainMessage(delWhat);
            message.obj = result;
            activityHandle.sendMessage(message);
        }).start();
    }

    /**
     * Gives "提前3天" for 3, "提前0天" for 0 and "延后2天" for -2. For Integer.MIN_VALUE, Math.abs stays
     * negative, so the label reads "延后-2147483648天".
     */
    public static String getAdvanceDaysStr(int advanceDays) {
        if (advanceDays >= 0)
            return "提前" + advanceDays + "天";
        return "延后" + Math.abs(advanceDays) + "天";

    }
}
