/*
 * Static helpers that load a web address or a local path into an ImageView with Glide, optionally
 * with one drawable used for both the loading state and the error state.
 */
package brivario.project.rentalhouse.app.utils.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import brivario.project.rentalhouse.app.utils.Tools;

/**
 * Glide 加载图片（网址或本地路径）
 * defRes is shown while loading and when loading fails; 0 means none.
 */
public class ShowImageUtils {

    public static void showImageView(Context context, String url, ImageView imageView, int defRes) {
        RequestBuilder<?> builder = Glide.with(context).load(url);
        // With defRes 0 no placeholder or error image is set, so the view keeps what it showed
        // until the load finishes.
        if (defRes != 0)
            builder = builder.placeholder(defRes).error(defRes);
        builder.into(imageView);
    }

    /**
     * Cropped to fill the view, with corners rounded by radiusDp.
     */
    public static void showImageViewToCircle(Context context, String url, ImageView imageView, int defRes, int radiusDp) {
        RequestBuilder<?> builder = Glide.with(context).load(url)
                .transform(new CenterCrop(), new RoundedCorners(Math.max(1, Tools.dip2px(context, radiusDp))));
        if (defRes != 0)
            builder = builder.placeholder(defRes).error(defRes);
        builder.into(imageView);
    }
}
