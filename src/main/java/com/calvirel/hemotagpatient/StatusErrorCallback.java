/*
 * Volley error listener that marks MainActivity's upload as failed for any request error.
 */
package com.calvirel.hemotagpatient;

import com.android.volley.NetworkResponse;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;

final class StatusErrorCallback implements ErrorListener {

	final MainActivity activity;

	StatusErrorCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onErrorResponse(VolleyError error) {
		NetworkResponse networkResponse = error.networkResponse;
		// uploadOk is cleared on every error, so the 401 branch changes nothing further.
		activity.uploadOk = false;
		// networkResponse is null when no HTTP reply arrived, so the status is read only after
		// that check.
		if (networkResponse != null && networkResponse.statusCode == 401) {
			activity.uploadOk = false;
		}
	}

}
