// Stand-in for Glide's RequestBuilder (com.bumptech.glide): fetches the URL (http(s), file or a
// plain path) on a background thread, decodes it, scales it down to fit override(w, h) if given,
// and on the main thread sets it on the ImageView or hands it to the target. A failed load is
// logged and leaves the view as it was. Nothing is cached.
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class RequestBuilder<T> {
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2);

    private String url;
    private int width;
    private int height;

    RequestBuilder() {
    }

    public RequestBuilder<T> load(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder<T> override(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public RequestBuilder<T> diskCacheStrategy(DiskCacheStrategy strategy) {
        return this;
    }

    public void into(ImageView view) {
        // Unlike Glide, an earlier load into the same view is not cancelled here, so the last to
        // finish wins.
        fetch(view::setImageBitmap);
    }

    public void into(SimpleTarget<Bitmap> target) {
        fetch(bitmap -> target.onResourceReady(bitmap, null));
    }

    private void fetch(Consumer<Bitmap> onReady) {
        String source = url;
        LOADER.execute(() -> {
            Bitmap bitmap = null;
            try (InputStream in = source.contains("://") ? new URL(source).openStream() : new FileInputStream(source)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.w("Glide", "load failed: " + source, e);
            }
            if (bitmap == null) {
                return;
            }
            if (width > 0 && height > 0 && (bitmap.getWidth() > width || bitmap.getHeight() > height)) {
                float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
            Bitmap ready = bitmap;
            new Handler(Looper.getMainLooper()).post(() -> onReady.accept(ready));
        });
    }
}
