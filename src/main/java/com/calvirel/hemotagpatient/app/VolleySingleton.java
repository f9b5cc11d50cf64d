/*
 * Process-wide holder of one Volley request queue, backed by SslPinnedVolleyStack, and of an
 * ImageLoader that caches bitmaps in LruImageCache.
 */
package com.calvirel.hemotagpatient.app;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public final class VolleySingleton {
    private static VolleySingleton instance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    static Context appContext;

    private VolleySingleton(Context context) {
        // This must be set before getRequestQueue runs, since the queue and the pinned stack both
        // read this static context.
        appContext = context;
        requestQueue = getRequestQueue();
        imageLoader = new ImageLoader(requestQueue, new LruImageCache(this));
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is kept; contexts passed on later calls are ignored.
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public final RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            SslPinnedVolleyStack hurlStack = new SslPinnedVolleyStack(this);
            // The application context is used so the queue does not hold the caller's own context.
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext(), hurlStack);
        }
        return requestQueue;
    }
}
