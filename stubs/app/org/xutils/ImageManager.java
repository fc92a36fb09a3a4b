// Stand-in for the xUtils 3 library (org.xutils): written from this app's callers.
package org.xutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import org.xutils.image.ImageOptions;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * x.image(): downloads the picture on a background thread, decodes it with BitmapFactory and sets it on
 * the main thread, unless the view has been bound to another url meanwhile. No cache; on any failure
 * the view keeps what it shows. Call bind on the main thread.
 */
public class ImageManager {
    private final Map<ImageView, String> latest = new WeakHashMap<>();

    public void bind(ImageView view, String url) {
        bind(view, url, null);
    }

    public void bind(final ImageView view, final String url, ImageOptions options) {
        if (options != null && options.getImageScaleType() != null) {
            view.setScaleType(options.getImageScaleType());
        }
        latest.put(view, url);
        if (url == null) {
            return;
        }
        x.background(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                if (bitmap == null) {
                    return;
                }
                x.onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(latest.get(view))) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap load(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                if (conn.getResponseCode() / 100 != 2) {
                    return null;
                }
                byte[] data = HttpManager.readAll(conn.getInputStream());
                return BitmapFactory.decodeByteArray(data, 0, data.length);
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
