/*
 * Syncs a reading with the server on its own thread. It first queues a patient_info request, then
 * builds a new_reading POST whose "data" field is the capture as JSON. Both requests carry the
 * access token in an Authorization header and are tagged with MainActivity.TAG. The new_reading
 * request is queued only while keepRunning is set. When the activity has no access token, message
 * 420 goes to its handler.
 */
package com.calvirel.hemotagpatient;

import android.os.Message;

import calvirel.com.hemotagpatient.R;

import com.calvirel.hemotagpatient.app.VolleySingleton;
import com.calvirel.hemotagpatient.protocol.codec.FrameCodec;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;

final class PatientSyncThread extends Thread {
    final MainActivity mainActivity;

    PatientSyncThread(MainActivity activity) {
        this.mainActivity = activity;
    }

    @Override
    public final void run() {
        MainActivity activity = this.mainActivity;
        String infoUrl = activity.getResources().getString(R.string.api_url) + "patient_info";
        HashMap infoHeaders = new HashMap();
        infoHeaders.put("Accept", "application/json");
        // A null token still sends the header, which then reads "Token token=null".
        infoHeaders.put("Authorization", "Token token=" + activity.accessToken);
        com.android.volley.Request request = new ParamsRequest2(activity, infoUrl, new PatientInfoCallback(activity), new ErrorCallback(activity), infoHeaders);
        request.setTag(MainActivity.TAG);
        VolleySingleton.getInstance(activity.getApplicationContext()).getRequestQueue().add(request);
        // Set before the null check, so a null token ends with uploadOk false.
        activity.uploadOk = true;
        if (activity.accessToken == null) {
            activity.uploadOk = false;
        }

        JSONArray data;
        if (MainActivity.keepRunning) {
            // Reads channel 6 and decodes it to doubles. The JSON array then holds one element,
            // the sample array.
            double[] samples = FrameCodec.decodeDoubles(activity.bleConnection.readChannelDataFor(Integer.valueOf(6)));
            data = new JSONArray(Arrays.asList(new double[][]{samples}));
        } else {
            // Without a live capture, the data field is ["Diagnostic Data"].
            data = new JSONArray(Arrays.asList(new String[]{"Diagnostic Data"}));
        }

        String dataString = data.toString();
        HashMap readingParams = new HashMap();
        readingParams.put("data", dataString);
        String readingUrl = activity.getResources().getString(R.string.api_url) + "new_reading";
        HashMap readingHeaders = new HashMap();
        readingHeaders.put("Accept", "application/json");
        readingHeaders.put("Authorization", "Token token=" + activity.accessToken);
        request = new ParamsRequest(activity, readingUrl, readingParams, new FileInfoCallback(activity), new StatusErrorCallback(activity), readingHeaders);
        request.setTag(MainActivity.TAG);
        if (MainActivity.keepRunning) {
            VolleySingleton.getInstance(activity.getApplicationContext()).getRequestQueue().add(request);
        }

        if (!activity.uploadOk) {
            this.mainActivity.handler.sendMessage(Message.obtain(null, 420, null));
        }

    }
}
