package com.dravolio.enterprise.cardscan.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import brivario.project.rentalhouse.app.common.AbsolutePathUtil;

/**
 * Paths of the card scanner: the file behind a picked picture and where scanned pictures go.
 */
public class AbsolutePathUtils {

    /** File path of a picture Uri; see AbsolutePathUtil. */
    public static String getAbsolutePath(Context context, Uri uri) {
        return AbsolutePathUtil.getAbsolutePath(context, uri);
    }

    /**
     * Folder of the scanned pictures, ending with a separator: "scan" in the app's external
     * pictures folder, or in its private files when there is no external storage. It is created
     * when missing.
     */
    public static String getPicFileDirectoryPath(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) base = context.getFilesDir();
        File dir = new File(base, "scan");
        if (!dir.exists()) dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /** A new file path in that folder, named by the current time. */
    public static String newPicPath(Context context) {
        return getPicFileDirectoryPath(context) + System.currentTimeMillis() + ".jpg";
    }
}
