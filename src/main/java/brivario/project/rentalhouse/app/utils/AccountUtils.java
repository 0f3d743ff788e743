package brivario.project.rentalhouse.app.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额运算工具类
 * Money is added, subtracted, multiplied and divided as decimals, so 0.1 + 0.2 gives 0.3 and not
 * 0.30000000000000004. Each double goes in through its shortest decimal text.
 */
public class AccountUtils {

    /** Scale used by div when none is given. */
    private static final int DEF_DIV_SCALE = 10;

    private static BigDecimal big(double v) {
        return new BigDecimal(Double.toString(v));
    }

    public static double add(double v1, double v2) {
        return big(v1).add(big(v2)).doubleValue();
    }

    /**
     * v1 - v2, rounded half up to scale decimals. E.g. sub(101, 100.555, 2) gives 0.45.
     */
    public static double sub(double v1, double v2, int scale) {
        return big(v1).subtract(big(v2)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    public static double mul(double v1, double v2) {
        return big(v1).multiply(big(v2)).doubleValue();
    }

    /**
     * v1 / v2 at ten decimals, rounded half up, e.g. 45 / 50 gives 0.9.
     */
    public static double div(double v1, double v2) {
        return big(v1).divide(big(v2), DEF_DIV_SCALE, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * v1 / v2 cut down to scale decimals, e.g. divDown(100, 30.0, 1) gives 3.3.
     */
    public static double divDown(double v1, double v2, int scale) {
        return big(v1).divide(big(v2), scale, RoundingMode.DOWN).doubleValue();
    }

    /**
     * Remainder of v1 divided by v2, rounded half up to scale decimals, as text. E.g. ("1250.5",
     * "1", 2) gives "0.50", and ("1250", "1", 2) gives "0.00".
     */
    public static String strRemainder2Str(String v1, String v2, int scale) {
        return new BigDecimal(v1).remainder(new BigDecimal(v2))
                .setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }
}
