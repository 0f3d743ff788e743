/*
 * Gives static access to the application context and its resources, colours, drawables and
 * strings. Every method reaches the context through getContext, which returns
 * RentalHouseApplication.getInstance().
 */
package brivario.project.rentalhouse.app.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import brivario.project.rentalhouse.app.activity.RentalHouseApplication;

/**
 * Application context and its resources, for code that holds no Context of its own.
 */
public class CommonUtils {

    public static Context getContext() {
        return RentalHouseApplication.getInstance();
    }

    public static Resources getResoure() {
        return getContext().getResources();
    }

    public static int getColor(int colorId) {
        // ContextCompat gives the colour the same way on every API level.
        return ContextCompat.getColor(getContext(), colorId);
    }

    public static Drawable getDrawable(int drawableId) {
        return ContextCompat.getDrawable(getContext(), drawableId);
    }

    public static String getString(int stringId) {
        return getResoure().getString(stringId);
    }

    public static String[] getStringArray(int arrayId) {
        return getResoure().getStringArray(arrayId);
    }
}
