/*
 * Turns fee-template unit codes into display labels from two string-array resources. It also sorts
 * fee templates by name in Chinese collation order.
 */
package brivario.project.rentalhouse.app.common;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.utils.CommonUtils;

public class FeeUtils {
    /**
     * Loaded once when the class is first used. A unit code is an index into the array, so a code
     * outside its bounds throws ArrayIndexOutOfBoundsException.
     */
    public static String[] units = CommonUtils.getStringArray(R.array.fee_temp_unit);
    public static String[] units2 = CommonUtils.getStringArray(R.array.fee_temp_unit_2);

    /**
     * 根据标准数值获取费用模板单位
     */
    public static String getUnit(int unitInt){
        return units[unitInt];
    }

    /**
     * 根据标准数值获取费用模板单位
     */
    public static String getUnit2(int unitInt){
        return units2[unitInt];
    }

    public static void feeListSort(List<FeeTemplate> itemList){
        Collections.sort(itemList,(o1,o2) -> {
            // A Locale.CHINA Collator orders Chinese names by collation rules rather than raw
            // UTF-16 values; a new one is fetched on each comparison.
            Comparator<Object> com = Collator.getInstance(Locale.CHINA);
            return com.compare(o1.getFeeTempName(), o2.getFeeTempName());
        });
    }
}
