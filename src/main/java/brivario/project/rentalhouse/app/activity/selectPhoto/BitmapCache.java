package brivario.project.rentalhouse.app.activity.selectPhoto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片缓存：后台解码缩略图，内存缓存，主线程回调
 * The thumbnail file is used when there is one, else the source picture is decoded at a reduced
 * size.
 */
public class BitmapCache {

    /** Longest side of a decoded source picture. */
    private static final int MAX_SIDE = 256;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public interface ImageCallback {
        /**
         * params[0] is the source path the load was asked for.
         */
        void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
    }

    /**
     * Shows the picture of sourcePath in the view, from thumbPath when that is set. The callback
     * runs on the main thread with sourcePath as its first param.
     */
    public void displayBmp(final ImageView iv, final String thumbPath, final String sourcePath, final ImageCallback callback) {
        if (TextUtils.isEmpty(thumbPath) && TextUtils.isEmpty(sourcePath))
            return;
        final String key = TextUtils.isEmpty(thumbPath) ? sourcePath : thumbPath;
        Bitmap cached = cache.get(key);
        if (cached != null) {
            if (callback != null)
                callback.imageLoad(iv, cached, sourcePath);
            return;
        }
        iv.setImageBitmap(null);
        executor.execute(() -> {
            Bitmap bitmap = null;
            if (!TextUtils.isEmpty(thumbPath))
                bitmap = BitmapFactory.decodeFile(thumbPath);
            if (bitmap == null && !TextUtils.isEmpty(sourcePath))
                bitmap = decodeSampled(sourcePath);
            final Bitmap result = bitmap;
            if (result != null)
                cache.put(key, result);
            handler.post(() -> {
                if (callback != null)
                    callback.imageLoad(iv, result, sourcePath);
            });
        });
    }

    private static Bitmap decodeSampled(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= MAX_SIDE && opts.outHeight / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }
}
