package com.calvirel.hemotagpatient;

import com.a.a.aa;
import com.a.a.m;
import com.a.a.u;

final class StatusErrorCallback implements u {

	final MainActivity activity;

	StatusErrorCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void a(aa error) {
		m networkResponse = error.a;
		// firstRun is cleared on every error, so the 401 branch changes nothing further.
		activity.firstRun = false;
		new StringBuilder("return_status 2 is ").append(activity.firstRun);
		if (networkResponse != null && networkResponse.a == 401) {
			activity.firstRun = false;
		}
	}

}
