package com.calvirel.hemotagpatient;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.calvirel.hemotagpatient.network.BaseRequest;

import java.util.Map;

final class ParamsRequest2 extends BaseRequest {

	final MainActivity activity;
	final Map params;

	ParamsRequest2(MainActivity activity, String url,
                   Listener listener, ErrorListener errorListener, Map params) {
		// A GET with a null body; the params map is handed over as is, not copied.
		super(Request.Method.GET, url, null, listener, errorListener);
		this.activity = activity;
		this.params = params;
	}

	@Override
	public final Map getHeaders() {
		return params;
	}

}
