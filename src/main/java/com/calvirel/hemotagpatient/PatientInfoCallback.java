/*
 * Copies the patient and clinic names from a JSON reply into MainActivity, using fixed defaults
 * when a value is null; replies that are not JSONObjects are ignored.
 */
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
				// A missing patient field jumps straight to the catch, so neither name changes.
				activity.patientName = jsonObject.getString("patient_name");
				if (activity.patientName == null) {
					activity.patientName = "Jane Doe";
				}
				// A missing clinic field jumps to the catch, leaving the patient name set but
				// clinicName unchanged.
				activity.clinicName = jsonObject.getString("medical_center_name");
				if (activity.clinicName == null) {
					activity.clinicName = "Home Monitoring";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
