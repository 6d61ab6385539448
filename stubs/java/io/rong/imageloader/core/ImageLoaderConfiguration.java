// Stand-in for the chat SDK's bundled io.rong.imageloader.core.ImageLoaderConfiguration; wraps Universal Image Loader's.
package io.rong.imageloader.core;

import android.content.Context;

public class ImageLoaderConfiguration {
    final com.nostra13.universalimageloader.core.ImageLoaderConfiguration config;

    ImageLoaderConfiguration(com.nostra13.universalimageloader.core.ImageLoaderConfiguration config) {
        this.config = config;
    }

    public static class Builder {
        private final com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder b;

        public Builder(Context context) {
            b = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context);
        }

        public Builder defaultDisplayImageOptions(DisplayImageOptions options) {
            b.defaultDisplayImageOptions(options.options);
            return this;
        }

        public ImageLoaderConfiguration build() {
            return new ImageLoaderConfiguration(b.build());
        }
    }
}
