package brivario.project.rentalhouse.app.widgets.phoneContact;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns a name into the pinyin initials of its characters, for sorting and searching contacts:
 * "张三" gives "zs", "Tom李" gives "toml". Latin letters and digits are kept (lower case); other
 * characters are kept as they are.
 *
 * The 3755 common characters of GB2312 level 1 are stored in pinyin order, so the initial of such
 * a character follows from its GB2312 code and the code where each initial starts. A small table
 * adds the usual reading of common surnames whose GB2312 place follows another reading, and some
 * frequent characters outside level 1.
 */
public class CharacterParser {

    private static CharacterParser instance;

    /** First GB2312 code (high byte * 256 + low byte) of each initial, in order. */
    private static final int[] STARTS = {
            0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7, 0xBFA6,
            0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA,
            0xCEF4, 0xD1B9, 0xD4D1};
    private static final char[] INITIALS = {
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k',
            'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w',
            'x', 'y', 'z'};
    /** End (exclusive) of GB2312 level 1. */
    private static final int LEVEL1_END = 0xD7FA;

    private static final Map<Character, Character> OWN = new HashMap<>();

    static {
        // Surnames read differently from their place in GB2312.
        put("单", 's');
        put("解", 'x');
        put("仇", 'q');
        put("区", 'o');
        put("查", 'z');
        put("朴", 'p');
        put("乐", 'y');
        put("缪", 'm');
        put("种", 'c');
        put("翟", 'z');
        // Frequent name characters outside GB2312 level 1.
        put("闫", 'y');
        put("覃", 'q');
        put("邬", 'w');
        put("芮", 'r');
        put("琦", 'q');
        put("琪", 'q');
        put("璐", 'l');
        put("婷", 't');
        put("婧", 'j');
        put("怡", 'y');
        put("昊", 'h');
        put("晗", 'h');
        put("锴", 'k');
        put("祎", 'y');
        put("喆", 'z');
        put("赟", 'y');
        put("堃", 'k');
        put("淼", 'm');
        put("犇", 'b');
        put("骉", 'b');
        put("鑫", 'x');
        put("钊", 'z');
        put("萱", 'x');
        put("芸", 'y');
        put("茜", 'q');
    }

    private static void put(String c, char initial) {
        OWN.put(c.charAt(0), initial);
    }

    private final Charset gb2312;

    private CharacterParser() {
        Charset cs;
        try {
            cs = Charset.forName("GB2312");
        } catch (Exception e) {
            cs = null;
        }
        gb2312 = cs;
    }

    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    /** Initial of one character, or the character itself (lower case) when it has none. */
    private char initialOf(char c) {
        if (c < 0x80) {
            return Character.toLowerCase(c);
        }
        Character own = OWN.get(c);
        if (own != null) {
            return own;
        }
        if (gb2312 != null) {
            byte[] bytes = String.valueOf(c).getBytes(gb2312);
            if (bytes.length == 2) {
                int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
                if (code >= STARTS[0] && code < LEVEL1_END) {
                    for (int i = STARTS.length - 1; i >= 0; i--) {
                        if (code >= STARTS[i]) {
                            return INITIALS[i];
                        }
                    }
                }
            }
        }
        return c;
    }

    /**
     * Pinyin initials of the text. Null or empty text gives "#", so callers can always take the
     * first character as the sort letter.
     */
    public String getSelling(String text) {
        if (text == null || text.length() == 0) {
            return "#";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            sb.append(initialOf(text.charAt(i)));
        }
        return sb.toString();
    }
}
