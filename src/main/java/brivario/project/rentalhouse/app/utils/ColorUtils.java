/*
 * Holds two fixed eight-color palettes and a separate default color, and pickColor returns an
 * entry from one palette by index.
 */
package brivario.project.rentalhouse.app.utils;

import android.graphics.Color;

/**
 * Only static members, so the class is used without instances.
 */
public abstract class ColorUtils {

    public static final int COLOR_1 = Color.parseColor("#ffa600");
    public static final int COLOR_2 = Color.parseColor("#ff8900");
    public static final int COLOR_3 = Color.parseColor("#ffc431");
    public static final int COLOR_4 = Color.parseColor("#ffa600");
    public static final int COLOR_5 = Color.parseColor("#e48100");
    public static final int COLOR_6 = Color.parseColor("#ce4813");
    public static final int COLOR_7 = Color.parseColor("#ea4d28");
    public static final int COLOR_8 = Color.parseColor("#dd620e");

    //群晖绿色
    public static final int COLOR_11 = Color.parseColor("#bddd22");
    public static final int COLOR_22 = Color.parseColor("#8cbf00");
    public static final int COLOR_33 = Color.parseColor("#9ed048");
    public static final int COLOR_44 = Color.parseColor("#8bc63e");
    public static final int COLOR_55 = Color.parseColor("#00bc12");
    public static final int COLOR_66 = Color.parseColor("#0a9e14");
    public static final int COLOR_77 = Color.parseColor("#16a951");
    public static final int COLOR_88 = Color.parseColor("#0eb83a");

    public static final int COLOR_9 = Color.parseColor("#cccccc");

    /**
     * COLOR_1 and COLOR_4 parse the same string, so entries 0 and 3 here are the same color.
     */
    public static final int[] COLORS = {
            COLOR_1,COLOR_2,COLOR_3,
            COLOR_4,COLOR_5,COLOR_6,
            COLOR_7,COLOR_8,
    };

    public static final int[] COLORS2 = {
            COLOR_11, COLOR_22, COLOR_33,
            COLOR_44, COLOR_55, COLOR_66,
            COLOR_77, COLOR_88,
    };

    /**
     * Any color other than 0 selects COLORS2, and index must be 0 to 7 or an
     * ArrayIndexOutOfBoundsException is thrown; pickColor(2, 0) returns COLOR_3 and pickColor(2,
     * 5) returns COLOR_33.
     */
    public static final int pickColor(int index, int color) {
        int[] palette;
        // 0 使用橙色系，其余使用绿色系
        switch (color) {
            case 0:
                palette = COLORS;
                break;
            default:
                palette = COLORS2;
                break;
        }
        return palette[index];
    }

    /**
     * Returns COLOR_9, which is in neither palette.
     */
    public static final int defaultColor() {
        return COLOR_9;
    }


}
