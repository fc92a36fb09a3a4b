// Stand-in for the xUtils 3 library (org.xutils): written from this app's callers.
package org.xutils.image;

import android.widget.ImageView;

/** Options of x.image().bind(...): only the scale type, set on the view when binding. */
public class ImageOptions {
    private ImageView.ScaleType imageScaleType;

    public ImageView.ScaleType getImageScaleType() {
        return imageScaleType;
    }

    public static class Builder {
        private final ImageOptions options = new ImageOptions();

        public Builder setImageScaleType(ImageView.ScaleType scaleType) {
            options.imageScaleType = scaleType;
            return this;
        }

        public ImageOptions build() {
            return options;
        }
    }
}
