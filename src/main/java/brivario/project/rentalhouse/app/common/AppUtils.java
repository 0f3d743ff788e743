/*
 * Static helpers for the rental app's screens. They style text with color, size and bold spans,
 * and map year/month/day payment units between the Chinese labels and server codes or picker
 * indexes. They move dates forward or back by a tenant's, owner's or account book's payment period
 * through CalendarUtils, format and parse two-decimal amounts, and throttle taps. They also check
 * whether the app is in the foreground and read single fields from JSON text. The only shared
 * state is lastClickTime, which isFastDoubleClick reads and writes; checkCustomerBindStatus is the
 * one asynchronous path, fetching bind statuses on a new thread, storing them through CustomerDao
 * and broadcasting locally when a listed tenant's status changed.
 */
package brivario.project.rentalhouse.app.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.CustomerApi;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;

public class AppUtils {

    /**
     * Pattern with exactly two decimals and no grouping, shared by the plain formatters; 3 formats
     * as "3.00".
     */
    public static final String defaultFloatValue = "0.00";
    /**
     * Looks up the string resource and colors it from its first to its last character.
     */
    public static SpannableString getColorText(Resources res, int color, int textRes){
        String text = res.getString(textRes);
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new ForegroundColorSpan(color),0,ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    public static SpannableString getColorText(Resources res, int color, String text){
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new ForegroundColorSpan(color),0,ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * size is relative to the view's current text size, so 1.5f makes the characters from start up
     * to, but not including, end half again as large; start and end must lie within text.
     */
    public static SpannableString setTextSize(String text, float size, int start, int end) {
        SpannableString spanString = new SpannableString(text);
        RelativeSizeSpan span = new RelativeSizeSpan(size);
        spanString.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    /**
     * Bold applies to the half-open range start to end; the rest of text keeps its normal style.
     */
    public static SpannableString setTextBold(String text, int start, int end) {
        SpannableString spanString = new SpannableString(text);
        StyleSpan span = new StyleSpan(android.graphics.Typeface.BOLD);
        spanString.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    /**
     * The color is fixed to the group-title color resource rather than passed in.
     */
    public static SpannableString setTextColor(String text, int start, int end) {
        SpannableString spanString = new SpannableString(text);
        spanString.setSpan(new ForegroundColorSpan(CommonUtils.getColor(R.color.text_group_title_color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanString;
    }

    public static SpannableString getErrorHintText(Resources res, int textRes){
        return getColorText(res, CommonUtils.getColor(R.color.editErrorHintColor),textRes);
    }

    public static SpannableString getHouseDesrictText(Resources res, String text){
        return getColorText(res, CommonUtils.getColor(R.color.houseDesrictColor),text);
    }

    /**
     * Uses the same color as getHouseDesrictText.
     */
    public static SpannableString getRoomHintText(Resources res, String text){
        return getColorText(res, CommonUtils.getColor(R.color.houseDesrictColor),text);
    }


    /**
     * Maps a unit label to its server code: year gives 3, month 2, day 1; any other string,
     * including null, falls back to 2.
     */
    public static int PaymentPeriodsLocalToServce(String str){
        int local = 2;

        if("年".equals(str)){
            local = 3;

        }else if("月".equals(str)){
            local = 2;

        }else if("日".equals(str)){
            local = 1;

        }

        return local;
    }

    /**
     * Inverse of PaymentPeriodsLocalToServce; a code other than 1, 2 or 3 yields the month label.
     */
    public static String PaymentPeriodsServceToLocal(int local){
        String service = "月";
        if(local == 3){
            service = "年";
        }else if(local == 2){
            service = "月";
        }else if(local == 1){
            service = "日";
        }
        return service;
    }

    /**
     * Position of the unit in a year/month/day list: year 0, month 1, day 2, anything else 1.
     */
    public static int ymdIndex(String str){
        int index = 1;
        if("年".equals(str)){
            index = 0;
        }else if("月".equals(str)){
            index = 1;
        }else if("日".equals(str)){
            index = 2;
        }

        return index;
    }

    /**
     * Position in a two-entry list with month first: month gives 0, while year and every other
     * input give 1.
     */
    public static int ymIndex(String str){
        int index = 1;
        if("年".equals(str)){
           index = 1;
        }else if("月".equals(str)){
            index = 0;
        }
        return index;
    }

    /**
     * Adds one payment period to date; chargeType 2 takes the hydropower count and unit, any other
     * value the rent ones. With unit month and count 3 the result is date plus three months, and
     * an unrecognized unit returns null.
     */
    public static String getDateByCustomer(String date,Customer customer,int chargeType){
        int num =  customer.getPaymentNum();
        String paymentUnit =  customer.getPaymentPeriods();

        if(chargeType == 2){
            num =  customer.getPaymentNum_hydropower();
            paymentUnit =  customer.getPaymentPeriods_hydropower();
        }
        String end = null;

        if("年".equals(paymentUnit)) {
            end = CalendarUtils.addYear(date,num);
        }else if("月".equals(paymentUnit)) {
            end = CalendarUtils.addMonth(date, num);
        }else if("日".equals(paymentUnit)) {
            end = CalendarUtils.addDay(date, num);
        }

        return  end;
    }

    /**
     * Mirror of getDateByCustomer that subtracts the period, giving the start of a period ending
     * on date; a year unit with count 1 moves date one year back. Unknown units return null.
     */
    public static String getRentStartDateByCustomer(String date,Customer customer,int chargeType){
        int num =  customer.getPaymentNum();
        String paymentUnit =  customer.getPaymentPeriods();

        if(chargeType == 2){
            num =  customer.getPaymentNum_hydropower();
            paymentUnit =  customer.getPaymentPeriods_hydropower();
        }
        String end = null;

        if("年".equals(paymentUnit)) {
            end = CalendarUtils.addYear(date,-num);
        }else if("月".equals(paymentUnit)) {
            end = CalendarUtils.addMonth(date, -num);
        }else if("日".equals(paymentUnit)) {
            end = CalendarUtils.addDay(date, -num);
        }

        return  end;
    }

    /**
     * Owner periods are int codes here: 1 adds years and 0 adds months; any other code returns
     * date unchanged instead of null.
     */
    public static String getDateByOwner(String date,Owner owner){
        int num =  owner.getPaymentNum();
        int paymentUnit =  owner.getPaymentPeriods();

        String end = date;

        if(paymentUnit == 1) {
            end = CalendarUtils.addYear(date,num);
        }else if(paymentUnit == 0) {
            end = CalendarUtils.addMonth(date, num);
        }

        return  end;
    }

    public static String getDateByAbook(String date,AccountBook accountBook){
        // The count is stored as a string, so a non-numeric value makes parseInt throw
        // NumberFormatException.
        int num =  Integer.parseInt(accountBook.getPayPeriodsNumber());
        String paymentUnit =  accountBook.getPayPeriodsUnit();
        String end = null;

        if("年".equals(paymentUnit)) {
            end = CalendarUtils.addYear(date,num);
        }else if("月".equals(paymentUnit)) {
            end = CalendarUtils.addMonth(date, num);
        }else if("日".equals(paymentUnit)) {
            end = CalendarUtils.addDay(date, num);
        }

        // Appends a space and the current time from CalendarUtils.getCurrentHms, so the result
        // carries a time-of-day part after the date.
        end = end + " " + CalendarUtils.getCurrentHms();

        return end;
    }

    //float转为保留两位小数的字符串形式
    public static String float2Str2(double f){

        // HALF_UP rounding turns 0.125 into "0.13"; digits and the decimal separator follow the
        // default locale.
        DecimalFormat decimalFormat = new DecimalFormat(defaultFloatValue);
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        return decimalFormat.format(f);
    }

    public static String doble2Str2(double db){
        DecimalFormat decimalFormat = new DecimalFormat(defaultFloatValue);
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        return decimalFormat.format(db);
    }

    public static String  doble2Str2New(double db){
        DecimalFormat decimalFormat = new DecimalFormat(defaultFloatValue);
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        // Divides by 100 before formatting, so 12345 becomes "123.45".
        return decimalFormat.format(db/100);
    }

    public static String doble2StrByFlot(double db){
        // Adds thousands grouping: 1234567.891 becomes "1,234,567.89" in a locale that groups with
        // commas.
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        return decimalFormat.format(db);
    }

    public static String  doble2StrByNewFlot(double db){
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        // Combines the division by 100 with grouping: 123456789 becomes "1,234,567.89".
        return decimalFormat.format(db/100);
    }


    //保留两位小数的字符串形式转换为float
    public static double str2Float2(String str){
        return StringUtils.toDouble(str);
    }

    public static float str2Float(String str){
        return StringUtils.tofloat(str);
    }

    /**
     * Time of the last accepted click in epoch milliseconds, shared by every caller in the
     * process.
     */
    public static long lastClickTime;
    /**
     * Returns true when less than 1000 ms have passed since the last accepted click, and such
     * rejected clicks do not move lastClickTime. With an accepted click at 1000, a click at 1500
     * returns true and one at 2100 returns false and becomes the new reference; a zero or negative
     * gap counts as a new click.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if ( 0 < timeD && timeD < 1000 ) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 判断程序是否在前台运行.
     *
     * @param mContext
     * @return 判断程序是否在前端运行
     */
    public static boolean isAppOnForeground(Context mContext) {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = mContext.getPackageName();
        // getRunningAppProcesses can return null, which is treated as not in the foreground.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查租客绑定状态
     */
    public static void checkCustomerBindStatus(List<Customer> lstBase, final Context mContext){
        // The network call runs on a new thread so the caller is not blocked; lstBase is read from
        // that thread after this method has returned.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppApi.AppApiResponse appResp = CustomerApi.getCustomersBindStatus();
                // Any result code other than SUCCESS ends the thread with no update and no
                // broadcast.
                if ("SUCCESS".equals(appResp.resultCode)) {
                    List<Customer> lstCustomer = CustomerApi.parseCustomerBind(appResp.content.toString());
                    if(lstCustomer != null && lstCustomer.size() > 0){
                        //更新绑定状态
                        CustomerDao.updateBindStatus(lstCustomer);

                        if(lstBase != null && lstBase.size() > 0){
                            // Indexes server statuses by customer id; a duplicate id keeps the
                            // last value put.
                            Map<String,Integer> bindStatus = new HashMap<>();
                            for(Customer customer :lstCustomer){
                                bindStatus.put(customer.getId(), customer.getTenantBindStatus());
                            }
                            for(Customer customer: lstBase){
                                Integer status = bindStatus.get(customer.getId());
                                // Customers absent from the server response are skipped. The first
                                // differing status sends one CustomerBindStatusChange local
                                // broadcast and ends the thread, so several changes still produce
                                // a single broadcast.
                                if(status != null && customer.getTenantBindStatus() != status.intValue()){
                                    Intent intent = new Intent(Constants.CustomerBindStatusChange);
                                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Parses the object's string form as a JSON object and reads an int field; empty input,
     * invalid JSON, or a missing or non-numeric field all give 0, the same as a stored 0.
     */
    public static int getIdByJson(Object object, String attrName){
        if(StringUtils.isEmpty(object)){
            return 0;
        }
        try {
            JSONObject json = new JSONObject(object.toString());
            return json.getInt(attrName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same flow as getIdByJson for a string field, with "" as the fallback; getString also turns a
     * numeric value into its text.
     */
    public static String getStrByJson(Object object, String attrName){
        if(StringUtils.isEmpty(object)){
            return "";
        }
        try {
            JSONObject json = new JSONObject(object.toString());
            return json.getString(attrName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * True only when the object's text parses as a JSON object that contains the key, even when
     * that key's value is JSON null.
     */
    public static boolean isHas(Object object, String attrName){
        if(StringUtils.isEmpty(object)){
            return false;
        }
        try {
            JSONObject json = new JSONObject(object.toString());

            return json.has(attrName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }


}
