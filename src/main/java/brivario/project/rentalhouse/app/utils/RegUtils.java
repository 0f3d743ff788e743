package brivario.project.rentalhouse.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 正则校验：身份证号、金额
 */
public class RegUtils {

    /** Weights of the first 17 digits of an 18-digit ID number. */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /** Check character for sum % 11. */
    private static final char[] ID_CHECK = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * Mainland ID number: 18 characters (17 digits, then a digit or X) with a real birth date and
     * a matching check character, or the old 15-digit form with a real birth date.
     */
    public static boolean checkIdCard(String idCard) {
        if (idCard == null)
            return false;
        String id = idCard.trim();
        if (id.matches("\\d{15}")) {
            return isBirthday("19" + id.substring(6, 12));
        }
        return checkIdCardF(id);
    }

    /**
     * Only the 18-character form, with birth date and check character (a read second-generation
     * card always has it).
     */
    public static boolean checkIdCardF(String idCard) {
        if (idCard == null)
            return false;
        String id = idCard.trim().toUpperCase();
        if (!id.matches("[1-9]\\d{16}[0-9X]"))
            return false;
        if (!isBirthday(id.substring(6, 14)))
            return false;
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return ID_CHECK[sum % 11] == id.charAt(17);
    }

    private static boolean isBirthday(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            return date.getTime() <= System.currentTimeMillis() && yyyyMMdd.compareTo("18000101") > 0;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * An amount with at most two decimals and no leading zeros: "0", "12", "12.5", "0.05".
     */
    public static boolean isMoney(String str) {
        return str != null && str.matches("(0|[1-9]\\d*)(\\.\\d{1,2})?");
    }
}
