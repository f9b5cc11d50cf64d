/*
 * Handles the JSON reply that assigns a record id. It names the file after that id and starts the
 * blob upload, then queues a message for the same clinic, patient and file only while
 * MainActivity.keepRunning is set.
 */
package com.calvirel.hemotagpatient;

import com.android.volley.Response.Listener;

import org.json.JSONException;
import org.json.JSONObject;

final class FileInfoCallback implements Listener {

	final MainActivity activity;

	FileInfoCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResponse(Object response) {
		if (response instanceof JSONObject) {
			JSONObject jsonObject = (JSONObject) response;
			try {
				// An id of 42 gives "42.bin"; getInt throws when the key is absent.
				String fileName = jsonObject.getInt("id") + ".bin";
				new BlobUploadTask(activity).execute(new String[]{activity.clinicName, activity.patientName, fileName});
				if (MainActivity.keepRunning) {
					new QueueMessageTask(activity).execute(new String[]{activity.clinicName, activity.patientName, fileName});
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// uploadOk is cleared only when the id is missing; the upload tasks are not
				// started then.
				activity.uploadOk = false;
			}
		}
	}

}
