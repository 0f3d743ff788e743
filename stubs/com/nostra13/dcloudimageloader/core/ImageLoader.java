// Stand-in for the image loader bundled with the DCloud web-app runtime
// (com.nostra13.dcloudimageloader), which no registry serves: the app only initialises it once
// (MainActivity); the first configuration is kept, later ones are ignored.
package com.nostra13.dcloudimageloader.core;

public final class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();
    private ImageLoaderConfiguration configuration;

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public synchronized void init(ImageLoaderConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("ImageLoader configuration can not be null");
        }
        if (this.configuration == null) {
            this.configuration = configuration;
        }
    }
}
