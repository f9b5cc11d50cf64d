/*
 * Every click dismisses the popup dialog and sets the window fullscreen. When the capture can
 * start, it shows connectBar, greys the collect button, switches the BLE worker to EXTENDED
 * transmission, sets captureStarted and runs the CountdownTask. ekgDetected is then cleared, so
 * the next capture waits for a new detection.
 */
package com.calvirel.hemotagpatient;

import android.bluetooth.BluetoothDevice;
import android.os.AsyncTask;
import android.view.View;

import calvirel.com.hemotagpatient.R;

import com.calvirel.hemotagpatient.ble.BleWorkerThread;
import com.calvirel.hemotagpatient.ble.DeviceType;

/**
 * Starts a capture countdown, but only when an EKG was detected and the tag is ready to capture.
 */
final class StartCaptureClickListener implements View.OnClickListener {
    final MainActivity mainActivity;

    StartCaptureClickListener(MainActivity activity) {
        this.mainActivity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.mainActivity.popupDialog.dismiss();
        if (this.mainActivity.ekgDetected && this.mainActivity.readyToCapture) {
            this.mainActivity.connectBar.setVisibility(View.VISIBLE);
            this.mainActivity.collectButton.setImageResource(R.drawable.img_greypulse_1_white_220);
            BleWorkerThread worker = this.mainActivity.bleConnection;
            BluetoothDevice device = this.mainActivity.bluetoothDevice;
            worker.setTransmissionMode(DeviceType.EXTENDED);
            this.mainActivity.captureStarted = true;
            // An AsyncTask can execute only once, so a finished or cancelled task is replaced with
            // a new CountdownTask before execute.
            if (this.mainActivity.dataCaptureTask.getStatus() == AsyncTask.Status.FINISHED || this.mainActivity.dataCaptureTask.isCancelled()) {
                this.mainActivity.dataCaptureTask = new CountdownTask(this.mainActivity);
            }

            // Capture duration in seconds
            MainActivity activity = this.mainActivity;
            // 5 seconds by default and 30 for an EXTENDED device, which gives CountdownTask steps
            // of 20% or about 3%.
            Integer seconds = 5;
            if (activity.deviceType == DeviceType.EXTENDED) {
                seconds = 30;
            }

            this.mainActivity.dataCaptureTask.execute(new Integer[]{seconds});
            this.mainActivity.ekgDetected = false;
        }

        this.mainActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
