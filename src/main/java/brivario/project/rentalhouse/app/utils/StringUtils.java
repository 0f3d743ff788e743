package brivario.project.rentalhouse.app.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * True for null and for anything whose text is empty or blank. A view is not empty just
     * because it shows no text: only its being null counts.
     */
    public static boolean isEmpty(Object obj) {
        return obj == null || obj.toString().trim().length() == 0;
    }

    /**
     * MD5 as upper-case hex (request signatures).
     */
    public static String MD5(String str) {
        return md5Hex(str).toUpperCase();
    }

    /**
     * MD5 as lower-case hex (passwords).
     */
    public static String Md5(String str) {
        return md5Hex(str);
    }

    private static String md5Hex(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest((str == null ? "" : str).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static double toDouble(String str) {
        if (isEmpty(str))
            return 0;
        try {
            return Double.parseDouble(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static float tofloat(String str) {
        if (isEmpty(str))
            return 0;
        try {
            return Float.parseFloat(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int toint(String str) {
        if (isEmpty(str))
            return 0;
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Drops the separator left after the last item of a joined list: "A, B, " gives "A, B" and
     * "101、 102、 " gives "101、 102".
     */
    public static String toStr(String str) {
        if (str == null)
            return "";
        String s = str.trim();
        while (s.endsWith(",") || s.endsWith("，") || s.endsWith("、")) {
            s = s.substring(0, s.length() - 1).trim();
        }
        return s;
    }

    /**
     * Bank card number in groups of four: "6222020200112233" gives "6222 0202 0011 2233".
     */
    public static String formatBankNum(String num) {
        if (num == null)
            return "";
        String s = num.replace(" ", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            if (i > 0 && i % 4 == 0)
                sb.append(' ');
            sb.append(s.charAt(i));
        }
        return sb.toString();
    }

    /**
     * Hides the middle of a phone number: "13812345678" gives "138****5678". Shorter text is
     * returned as it is.
     */
    public static String fromatPhoneNum(String phone) {
        if (phone == null || phone.length() < 11)
            return phone == null ? "" : phone;
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /**
     * Joins the names for an SQL IN ('...') list: [a, b] gives "a','b". Empty or null gives "".
     */
    public static String getQueryStrByArr(List<String> list) {
        if (list == null || list.isEmpty())
            return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0)
                sb.append("','");
            sb.append(list.get(i));
        }
        return sb.toString();
    }

    /**
     * Indents the JSON found in the text for the log: a line break and indent after each { [ and
     * ,, and before each } ]. Text inside quotes is left alone.
     */
    public static String formatJson(String str) {
        if (str == null)
            return "";
        StringBuilder sb = new StringBuilder();
        int indent = 0;
        boolean inQuote = false;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (inQuote) {
                sb.append(c);
                if (c == '\\' && i + 1 < str.length()) {
                    sb.append(str.charAt(++i));
                } else if (c == '"') {
                    inQuote = false;
                }
                continue;
            }
            switch (c) {
                case '"':
                    inQuote = true;
                    sb.append(c);
                    break;
                case '{':
                case '[':
                    sb.append(c).append('\n');
                    indent++;
                    appendIndent(sb, indent);
                    break;
                case '}':
                case ']':
                    sb.append('\n');
                    indent = Math.max(0, indent - 1);
                    appendIndent(sb, indent);
                    sb.append(c);
                    break;
                case ',':
                    sb.append(c).append('\n');
                    appendIndent(sb, indent);
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }

    private static void appendIndent(StringBuilder sb, int indent) {
        for (int i = 0; i < indent; i++) {
            sb.append("    ");
        }
    }
}
