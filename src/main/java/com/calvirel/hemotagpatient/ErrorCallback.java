/*
 * Volley error listener tied to MainActivity whose handler ignores every error, so failed requests
 * change no activity state.
 */
package com.calvirel.hemotagpatient;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;

final class ErrorCallback implements ErrorListener {

	final MainActivity activity;

	ErrorCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onErrorResponse(VolleyError error) {}

}
