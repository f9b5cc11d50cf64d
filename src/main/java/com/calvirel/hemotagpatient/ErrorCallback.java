package com.calvirel.hemotagpatient;

import com.a.a.aa;
import com.a.a.u;

final class ErrorCallback implements u {

	final MainActivity activity;

	ErrorCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void a(aa error) {}

}
