/*
 * Holds the fee-template unit labels, from the same resource array as FeeUtils.units, loaded once
 * when the class is first used.
 */
package brivario.project.rentalhouse.app.common;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.utils.CommonUtils;

public class MeterReadingUtils {
    public static String[] units = CommonUtils.getStringArray(R.array.fee_temp_unit);
}
