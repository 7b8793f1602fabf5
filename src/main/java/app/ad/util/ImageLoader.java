/*
 * Loads a remote image into an ImageView. Each call starts its own thread, which opens the url,
 * decodes the stream into a bitmap and posts setImageBitmap to the main looper. A null view or an
 * empty url returns before any thread starts. Any exception is only logged with the url.
 */
package app.ad.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import app.ad.sdk.util.AdLog;

import java.io.InputStream;
import java.net.URL;

/**
 * Fetches an image off the main thread and sets it on the view; a failure leaves the view as it is.
 */
public class ImageLoader {

    public void load(final ImageView view, final String url) {
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // decodeStream returns null for data it cannot decode as an image, and in that
                    // case the view is left untouched.
                    if (bitmap != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                view.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    AdLog.error("ToSdk", "image " + url, e);
                }
            }
        }).start();
    }
}
