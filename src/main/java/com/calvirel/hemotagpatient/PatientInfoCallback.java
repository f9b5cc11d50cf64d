package com.calvirel.hemotagpatient;

import com.android.volley.Response.Listener;

import org.json.JSONException;
import org.json.JSONObject;

final class PatientInfoCallback implements Listener {

	final MainActivity activity;

	PatientInfoCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResponse(Object response) {
		if (response instanceof JSONObject) {
			try {
				JSONObject jsonObject = (JSONObject) response;
				// getString throws JSONException when the key is missing, so this null fallback
				// never replaces an absent key.
				activity.unusedText = jsonObject.getString("patient_name");
				if (activity.unusedText == null) {
					activity.unusedText = "Jane Doe";
				}
				// A missing clinic field jumps to the catch, leaving the patient name set but
				// lastName unchanged.
				activity.lastName = jsonObject.getString("medical_center_name");
				if (activity.lastName == null) {
					activity.lastName = "Home Monitoring";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
