/*
 * Bitmap cache for the ImageLoader built in VolleySingleton, keyed by the image URL string.
 */
package com.calvirel.hemotagpatient.app;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

final class LruImageCache implements ImageLoader.ImageCache {
    final VolleySingleton owner;

    private final LruCache<String, Bitmap> cache;

    LruImageCache(VolleySingleton owner) {
        this.owner = owner;
        // With the default entry size of one, 20 caps the number of bitmaps, not bytes, and the
        // least recently used entry is evicted first.
        this.cache = new LruCache<>(20);
    }

    @Override
    public final Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public final void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
