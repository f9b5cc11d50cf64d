/*
 * Holds an Android Context, which SslPinnedHurlStack uses to open the bundled server certificate,
 * and a nullable Volley request queue.
 */
package com.calvirel.hemotagpatient.app;

import android.content.Context;

import com.android.volley.RequestQueue;

public final class AppState {
    /**
     * Volley specific
     */

    public RequestQueue requestQueue = null;
    public static AppState instance;
    public Context context;

    public AppState(Context context) {
        this.context = context;
    }
}
