/*
 * Image loader that passes a picture-picking library's image requests to Glide through its
 * ImageEngine interface, with one shared instance returned by createGlideEngine. Each load first
 * calls canLoad, so a request for a finishing or destroyed activity, or a null context, is dropped
 * silently and never reaches Glide. The load methods differ only in request size, cropping,
 * rounding and placeholder. pauseRequests and resumeRequests forward to Glide's pausing for the
 * same context, under the same check.
 */
package brivario.project.rentalhouse.app.utils.glide;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.luck.picture.lib.engine.ImageEngine;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.utils.Tools;

/**
 * PictureSelector 的图片加载引擎，基于 Glide
 */
public class GlideEngine implements ImageEngine {

    /**
     * Created on the first createGlideEngine call and then kept for the life of the process.
     */
    private static GlideEngine instance;

    private GlideEngine() {
    }

    /**
     * Synchronized, so two threads calling at the same moment still get the same instance.
     */
    public static synchronized GlideEngine createGlideEngine() {
        if (instance == null) {
            instance = new GlideEngine();
        }
        return instance;
    }

    /** Glide refuses a finished activity. */
    private static boolean canLoad(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        // Any other non-null context, such as the application context, is accepted.
        return context != null;
    }

    /** Preview image. */
    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        if (!canLoad(context))
            return;
        Glide.with(context).load(url).into(imageView);
    }

    /** Preview image scaled down to at most maxWidth x maxHeight. */
    @Override
    public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
        if (!canLoad(context))
            return;
        Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView);
    }

    /** Album cover: small, cropped, rounded. */
    @Override
    public void loadAlbumCover(Context context, String url, ImageView imageView) {
        if (!canLoad(context))
            return;
        // The 180 x 180 request is halved again by sizeMultiplier, so the bitmap is decoded at
        // about 90 x 90. The crop runs before the 8 dp rounding, so the corners are cut on the
        // final square.
        Glide.with(context).asBitmap().load(url).override(180, 180).sizeMultiplier(0.5f)
                .transform(new CenterCrop(), new RoundedCorners(Tools.dip2px(context, 8)))
                .placeholder(R.drawable.ic_pic_add_def).into(imageView);
    }

    /** Grid cell. */
    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        if (!canLoad(context))
            return;
        // Grid cells are requested at 200 x 200 and cropped to fill the cell, with the add-picture
        // drawable shown while the image loads.
        Glide.with(context).load(url).override(200, 200).centerCrop()
                .placeholder(R.drawable.ic_pic_add_def).into(imageView);
    }

    @Override
    public void pauseRequests(Context context) {
        if (canLoad(context))
            Glide.with(context).pauseRequests();
    }

    @Override
    public void resumeRequests(Context context) {
        if (canLoad(context))
            Glide.with(context).resumeRequests();
    }
}
