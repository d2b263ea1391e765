package org.xutils.image;

import android.widget.ImageView;

/** Stand-in for xUtils3's ImageOptions, with xUtils' defaults: CENTER_CROP, memory cache on, no fade-in. */
public class ImageOptions {

    int width, height, radius, loadingId, failureId;
    boolean crop, circular, fadeIn, useMemCache = true;
    ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

    public static class Builder {
        private final ImageOptions options = new ImageOptions();

        public Builder setSize(int width, int height) {
            options.width = width;
            options.height = height;
            return this;
        }

        public Builder setRadius(int radius) {
            options.radius = radius;
            return this;
        }

        public Builder setCircular(boolean circular) {
            options.circular = circular;
            return this;
        }

        public Builder setCrop(boolean crop) {
            options.crop = crop;
            return this;
        }

        public Builder setImageScaleType(ImageView.ScaleType scaleType) {
            options.scaleType = scaleType;
            return this;
        }

        public Builder setLoadingDrawableId(int id) {
            options.loadingId = id;
            return this;
        }

        public Builder setFailureDrawableId(int id) {
            options.failureId = id;
            return this;
        }

        public Builder setUseMemCache(boolean useMemCache) {
            options.useMemCache = useMemCache;
            return this;
        }

        public Builder setFadeIn(boolean fadeIn) {
            options.fadeIn = fadeIn;
            return this;
        }

        public ImageOptions build() {
            return options;
        }
    }
}
