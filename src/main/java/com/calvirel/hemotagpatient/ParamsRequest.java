/*
 * Sends the body map as a Volley POST through BaseRequest. getHeaders returns the separate header
 * map, which PatientSyncThread uses to add its Accept and Authorization headers.
 */
package com.calvirel.hemotagpatient;

import com.android.volley.Request;
import com.calvirel.hemotagpatient.network.BaseRequest;

import java.util.Map;

/**
 * POST request whose header map is supplied separately from the body params.
 */
final class ParamsRequest extends BaseRequest {
    final MainActivity mainActivity;
    /**
     * Holds headers, not body params.
     */
    final Map params;

    ParamsRequest(MainActivity activity, String url, Map body, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener, Map headerParams) {
        super(Request.Method.POST, url, body, listener, errorListener);
        this.mainActivity = activity;
        this.params = headerParams;
    }

    @Override
    public final Map getHeaders() {
        return this.params;
    }
}
