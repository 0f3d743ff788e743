package brivario.project.rentalhouse.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具类：加载、压缩、旋转
 */
public class ImageUtils {

    /** Side of the thumbnail sent along with a WeChat share. */
    private static final int THUMB_SIZE = 150;

    /**
     * Loads url (web address or local path) into the view through xUtils.
     */
    public static void display(ImageView imageView, String url, ImageOptions options) {
        x.image().bind(imageView, url, options);
    }

    public static void display(ImageView imageView, String url, ImageOptions options, Callback.CommonCallback<Drawable> callback) {
        x.image().bind(imageView, url, options, callback);
    }

    /**
     * Loads url through Glide, showing defRes while loading and when loading fails.
     */
    public static void setNormalGlideImage(Context context, String url, ImageView imageView, int defRes) {
        Glide.with(context).load(url).placeholder(defRes).error(defRes).into(imageView);
    }

    /**
     * JPEG bytes of the bitmap of at most maxKb kilobytes: the quality goes down first, then the
     * size. The bitmap itself is left as it is. Null for a null bitmap.
     */
    public static byte[] bitmapToByte(Bitmap bitmap, int maxKb) {
        return compress(bitmap, maxKb);
    }

    /**
     * Same as bitmapToByte, for uploads.
     */
    public static byte[] compressImage(Bitmap bitmap, int maxKb) {
        return compress(bitmap, maxKb);
    }

    private static byte[] compress(Bitmap bitmap, int maxKb) {
        if (bitmap == null || bitmap.isRecycled())
            return null;
        long max = maxKb * 1024L;
        Bitmap current = bitmap;
        while (true) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int quality = 100;
            current.compress(Bitmap.CompressFormat.JPEG, quality, out);
            while (out.size() > max && quality > 10) {
                quality -= 10;
                out.reset();
                current.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
            if (out.size() <= max || current.getWidth() <= 1 || current.getHeight() <= 1) {
                if (current != bitmap)
                    current.recycle();
                return out.toByteArray();
            }
            // Still too big at the lowest quality: halve the size and try again.
            Bitmap smaller = Bitmap.createScaledBitmap(current, Math.max(1, current.getWidth() / 2),
                    Math.max(1, current.getHeight() / 2), true);
            if (current != bitmap)
                current.recycle();
            current = smaller;
        }
    }

    /**
     * The bitmap turned clockwise by angle degrees.
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Downloads the picture at url and gives it back as a small square thumbnail for sharing, or
     * null when it can't be had. Call it off the main thread.
     */
    public static Bitmap shareWxImage(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            Bitmap bitmap;
            try (InputStream in = conn.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            if (bitmap == null)
                return null;
            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
            if (thumb != bitmap)
                bitmap.recycle();
            return thumb;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }
}
