package brivario.project.rentalhouse.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片目录与保存
 * The app's own folders lie under its external files folder (its files folder when there is no
 * external storage), which the FileProvider shares.
 */
public class PictureUtils {

    private static String appDir(Context context, String name) {
        File dir = context.getExternalFilesDir(name);
        if (dir == null)
            dir = new File(context.getFilesDir(), name);
        if (!dir.exists())
            dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Pictures the app keeps: head image, activity banners, photos taken.
     */
    public static String getPicFileDirectoryPath(Context context) {
        return appDir(context, Environment.DIRECTORY_PICTURES);
    }

    /**
     * Temporary files, e.g. the downloaded installer.
     */
    public static String getTempDirectoryPath(Context context) {
        return appDir(context, "temp");
    }

    /**
     * Pictures made to be shared (QR codes, invitations).
     */
    public static String getDownloadPath(Context context) {
        return appDir(context, Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * The public picture folder, where saved pictures show in the gallery.
     */
    public static String getPublicPicFileDirectoryPath() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists())
            dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * A new, unused jpg path in the picture folder.
     */
    public static String newPicPath(Context context) {
        return getPicFileDirectoryPath(context) + File.separator + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Saves the bitmap as a jpg at path.
     */
    public static void SaveToSD(String path, Bitmap bitmap) {
        if (bitmap == null || StringUtils.isEmpty(path))
            return;
        File file = new File(path);
        if (file.getParentFile() != null)
            file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
