package com.calvirel.hemotagpatient.app;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.a.a.a.l;

/**
 * Image cache for the loader, with its size measured in entries.
 */
final class LruImageCache implements l {
    final VolleySingleton owner;

    private final LruCache<String, Bitmap> cache;

    LruImageCache(VolleySingleton owner) {
        this.owner = owner;
        // Holds at most 20 bitmaps before the least recently used one is evicted.
        this.cache = new LruCache<>(20);
    }
}
