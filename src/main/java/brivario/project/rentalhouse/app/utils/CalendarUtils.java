package brivario.project.rentalhouse.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期工具类
 * Dates are kept as text: "yyyy-MM-dd" for days, "yyyy-MM-dd HH:mm:ss" for times. Parsing reads
 * the leading part that matches the pattern, so "2024-03-05 10:20:00" parses as the day
 * 2024-03-05 with the day pattern. Month arithmetic follows Calendar: Jan 31 + 1 month gives the
 * last day of February.
 */
public class CalendarUtils {

    public static final String FORMAT_DATE = "yyyy-MM-dd";
    public static final String FORMAT_TIME = "yyyy-MM-dd HH:mm:ss";

    private static SimpleDateFormat sdf(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA);
    }

    private static Date parse(String str, String pattern) {
        if (str == null || str.trim().length() == 0)
            return null;
        try {
            return sdf(pattern).parse(str.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    private static Calendar calendarOf(String date) {
        Date d = parse(date, FORMAT_DATE);
        if (d == null)
            return null;
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c;
    }

    /**
     * Whole days from date1 to date2 (date2 - date1); the time of day is ignored. 0 when either
     * date can't be read.
     */
    private static int dayDiff(String date1, String date2) {
        SimpleDateFormat f = sdf(FORMAT_DATE);
        // Counted in UTC so every day is exactly 24 hours long.
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            long t1 = f.parse(date1.trim()).getTime();
            long t2 = f.parse(date2.trim()).getTime();
            return (int) ((t2 - t1) / (24L * 60 * 60 * 1000));
        } catch (Exception e) {
            return 0;
        }
    }

    //region 当前日期时间
    public static String getCurrentDate() {
        return sdf(FORMAT_DATE).format(new Date());
    }

    public static String getCurrentTime() {
        return sdf(FORMAT_TIME).format(new Date());
    }

    public static String getCurrentTime(String format) {
        return sdf(format).format(new Date());
    }

    public static String getCurrentTimeByformat(String format) {
        return getCurrentTime(format);
    }

    /**
     * 当前时分秒 HH:mm:ss
     */
    public static String getCurrentHms() {
        return sdf("HH:mm:ss").format(new Date());
    }

    /**
     * 当前 MM-dd HH:mm
     */
    public static String getCurrentTimeMDHM() {
        return sdf("MM-dd HH:mm").format(new Date());
    }

    public static int getCurYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * 当前月份，1-12
     */
    public static int getCurMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getCurDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }
    //endregion

    //region 日期加减
    /**
     * yyyy-MM-dd plus days; a date with a time gives the date only. Unreadable input comes back
     * unchanged.
     */
    public static String addDay(String date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    public static String addMonth(String date, int months) {
        return add(date, Calendar.MONTH, months);
    }

    public static String addYear(String date, int years) {
        return add(date, Calendar.YEAR, years);
    }

    private static String add(String date, int field, int amount) {
        Calendar c = calendarOf(date);
        if (c == null)
            return date;
        c.add(field, amount);
        return sdf(FORMAT_DATE).format(c.getTime());
    }

    /**
     * "yyyy-MM-dd HH:mm[:ss]" plus hours, given back as "yyyy-MM-dd HH:mm".
     */
    public static String addHour(String time, int hours) {
        Date d = parse(time, "yyyy-MM-dd HH:mm");
        if (d == null)
            return time;
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.add(Calendar.HOUR_OF_DAY, hours);
        return sdf("yyyy-MM-dd HH:mm").format(c.getTime());
    }
    //endregion

    //region 比较与间隔
    /**
     * Compares two yyyy-MM-dd dates: 1 when date1 is later, -1 when earlier, 0 when the same day
     * or when either can't be read.
     */
    public static int compare(String date1, String date2) {
        return compare(date1, date2, FORMAT_DATE);
    }

    public static int compare(String date1, String date2, String format) {
        Date d1 = parse(date1, format);
        Date d2 = parse(date2, format);
        if (d1 == null || d2 == null)
            return 0;
        return Integer.signum(d1.compareTo(d2));
    }

    /**
     * Days from startDate to endDate (endDate - startDate), e.g. 2024-03-14 to 2024-03-20 gives 6.
     */
    public static int daysBetween(String startDate, String endDate) {
        return dayDiff(startDate, endDate);
    }

    /**
     * Same as daysBetween: days from date1 to date2, negative when date2 is earlier.
     */
    public static int getDateDifferenceInDay(String date1, String date2) {
        return dayDiff(date1, date2);
    }

    /**
     * Whole weeks from date1 to date2.
     */
    public static int weekBetween(String date1, String date2) {
        return dayDiff(date1, date2) / 7;
    }

    /**
     * Calendar months from date1 to date2, counted by year and month only (Jan 31 to Feb 1 is 1).
     */
    public static int getDateDifferenceInMonth(String date1, String date2) {
        Calendar c1 = calendarOf(date1);
        Calendar c2 = calendarOf(date2);
        if (c1 == null || c2 == null)
            return 0;
        return (c2.get(Calendar.YEAR) - c1.get(Calendar.YEAR)) * 12
                + c2.get(Calendar.MONTH) - c1.get(Calendar.MONTH);
    }

    /**
     * Calendar years from date1 to date2, counted by year only.
     */
    public static int getDateDifferenceInYear(String date1, String date2) {
        Calendar c1 = calendarOf(date1);
        Calendar c2 = calendarOf(date2);
        if (c1 == null || c2 == null)
            return 0;
        return c2.get(Calendar.YEAR) - c1.get(Calendar.YEAR);
    }
    //endregion

    //region 格式转换
    /**
     * Normalises a yyyy-MM-dd date, e.g. "2024-3-5 08:00" gives "2024-03-05".
     */
    public static String format(String date) {
        return format(date, FORMAT_DATE);
    }

    /**
     * Reads and writes back with the same pattern, which pads the fields: "2024-3-5 9:7" with
     * "yyyy-MM-dd HH:mm" gives "2024-03-05 09:07". Unreadable input comes back unchanged.
     */
    public static String format(String date, String format) {
        return format(date, format, format);
    }

    public static String format(String date, String fromFormat, String toFormat) {
        Date d = parse(date, fromFormat);
        if (d == null)
            return date;
        return sdf(toFormat).format(d);
    }

    /**
     * 打印用日期 yyyy年MM月dd日
     */
    public static String format1(String date) {
        return format(date, FORMAT_DATE, "yyyy年MM月dd日");
    }

    /**
     * "yyyy年MM月dd日" to "yyyy-MM-dd".
     */
    public static String format2(String date) {
        return format(date, "yyyy年MM月dd日", FORMAT_DATE);
    }

    /**
     * yyyy-MM-dd to the month label yyyy年MM月.
     */
    public static String format3(String date) {
        return format(date, FORMAT_DATE, "yyyy年MM月");
    }

    public static boolean isFormatByHanzi(String date) {
        return date != null && date.contains("年");
    }

    /**
     * Normalises to yyyy-MM-dd, e.g. "2024-3-1" gives "2024-03-01".
     */
    public static String formatStr(String date) {
        return format(date, FORMAT_DATE);
    }

    /**
     * yyyy-MM-dd to yyyy.MM.dd.
     */
    public static String formatStr3(String date) {
        return format(date, FORMAT_DATE, "yyyy.MM.dd");
    }

    /**
     * "8:5" to "08:05".
     */
    public static String formatStrhm(String time) {
        return format(time, "HH:mm");
    }

    /**
     * Builds the text for a date from its parts with the given pattern; an empty pattern means
     * yyyy-MM-dd. "2024-3-5" gives "2024-03-05", and "9:7" with "HH:mm" gives "09:07".
     */
    public static String getDateStrByFormat(String date, String format) {
        return format(date, StringUtils.isEmpty(format) ? FORMAT_DATE : format);
    }

    /**
     * The day part of a date or time, "" when empty or unreadable.
     */
    public static String getStrDate(String time) {
        Date d = parse(time, FORMAT_DATE);
        return d == null ? "" : sdf(FORMAT_DATE).format(d);
    }

    /**
     * Milliseconds of a yyyy-MM-dd date at 00:00, 0 when unreadable.
     */
    public static long formatDate(String date) {
        return formatDate(date, FORMAT_DATE);
    }

    public static long formatDate(String date, String format) {
        Date d = parse(date, format);
        return d == null ? 0 : d.getTime();
    }

    public static String formatDate(Date date, String format) {
        return sdf(format).format(date);
    }

    public static Date getDateByFormat(String date, String format) {
        return parse(date, format);
    }

    /**
     * Reads a "yyyy-MM-dd HH:mm:ss" time.
     */
    public static Date parseToDate(String time) {
        return parse(time, FORMAT_TIME);
    }

    public static Date parseToDate(String date, String format) {
        return parse(date, format);
    }

    /**
     * Calendar field of a yyyy-MM-dd date: 1 = year, 2 = month (0-based), 5 = day of month.
     */
    public static int getYMD(String date, int field) {
        Calendar c = calendarOf(date);
        return c == null ? 0 : c.get(field);
    }

    public static String getWeekOfDate(Date date) {
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar c = Calendar.getInstance();
        if (date != null)
            c.setTime(date);
        return weekDays[c.get(Calendar.DAY_OF_WEEK) - 1];
    }
    //endregion

    //region 月份、季度、年份
    /**
     * Number of days in the month (month 1-12).
     */
    public static int getDaysByYM(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month - 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Last day of the month that lies monthOffset months from the current one (0 = this month).
     */
    public static int getDayOfMonth(int monthOffset) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, monthOffset);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Month label, e.g. "2024年3月".
     */
    public static String getDaysByYearMonth(int year, int month) {
        return year + "年" + month + "月";
    }

    /**
     * First and last month of the month's quarter as "start-end", e.g. month 5 gives "4-6".
     */
    public static String getQuartersTempByYearMonth(int year, int month) {
        int start = (month - 1) / 3 * 3 + 1;
        return start + "-" + (start + 2);
    }

    /**
     * Quarter label, e.g. "2024年第二季度".
     */
    public static String getQuartersByYearMonth(int year, int month) {
        String[] quarters = {"一", "二", "三", "四"};
        return year + "年第" + quarters[(month - 1) / 3] + "季度";
    }

    public static String getYearsByYear(int year) {
        return year + "年";
    }
    //endregion
}
