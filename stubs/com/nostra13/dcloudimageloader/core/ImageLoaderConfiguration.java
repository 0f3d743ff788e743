// Stand-in for the image loader bundled with the DCloud web-app runtime
// (com.nostra13.dcloudimageloader), which no registry serves: its configuration, which here only
// keeps the application context. The app only initialises the loader (MainActivity).
package com.nostra13.dcloudimageloader.core;

import android.content.Context;

public final class ImageLoaderConfiguration {
    final Context context;

    private ImageLoaderConfiguration(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static ImageLoaderConfiguration createDefault(Context context) {
        return new ImageLoaderConfiguration(context);
    }
}
