/*
 * Wraps a Volley request whose form parameters come from the map given at construction and whose
 * reply becomes a JSONObject. Volley calls getParams when it builds the body and
 * parseNetworkResponse on its network thread. It calls deliverResponse with the parsed object only
 * when parsing succeeded.
 */
package com.calvirel.hemotagpatient.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Sends the body map as form parameters and hands the listener the answer as a JSONObject. An
 * answer that is not JSON goes to the error listener.
 */
public class BaseRequest extends Request<JSONObject> {
    private final Map body;
    private final Response.Listener listener;

    public BaseRequest(int method, String url, Map body, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.body = body;
        this.listener = listener;
    }

    @Override
    protected Map getParams() {
        return body;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, and Volley's parser falls back to a
            // default when none is given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The cache entry is built from the reply's headers, so Volley caches the parsed
            // answer by the server's cache rules.
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            // A bad charset name and a body that is not a JSON object both become a ParseError,
            // which Volley sends to the error listener instead of deliverResponse.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // The listener is raw-typed, so it receives the JSONObject without a type check.
        listener.onResponse(response);
    }
}
