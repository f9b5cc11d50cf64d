/*
 * Applies numbered Message codes to MainActivity's views, sounds, vibration and shared flags;
 * DeviceEventThread posts many of these codes. Each case reads msg.obj as the type its sender put
 * there: a String for 100 and 433, a BluetoothDevice for 402 and 418, and an Integer for 421, 422
 * and 429. Cases set flags that other cases test, including readyToCapture, captureStarted,
 * deviceIdEntered and the static keepRunning and collecting, so the order in which messages arrive
 * decides the screen shown. Codes without a case are dropped.
 */
package com.calvirel.hemotagpatient;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import calvirel.com.hemotagpatient.R;

/**
 * Created with the no-argument Handler constructor, so it runs on the looper of the thread that
 * constructs it; the view calls below need that to be the UI thread.
 */
final class MainMessageHandler extends Handler {
    final MainActivity mainActivity;

    MainMessageHandler(MainActivity activity) {
        this.mainActivity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                Toast.makeText(this.mainActivity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                break;
            case 402:
                // Only the last five characters of the address are shown, without colons. For
                // example, "00:11:22:33:AB:CD" displays "Found: HEMOTAGABCD".
                String address = ((BluetoothDevice) msg.obj).getAddress();
                this.mainActivity.indicatorText.setText("Found: HEMOTAG" + address.substring(address.length() - 5).replaceAll(":", ""));
                // Marks that a non-bound HEMOTAG device is on screen, so that 434 knows it may
                // clear the text.
                MainActivity.deviceIdEntered = true;
                break;
            case 404:
                // keepRunning is set before capture starts, so a disconnect during capture does
                // not trigger a reconnect.
                MainActivity.keepRunning = true;
                this.mainActivity.startDataCapture();
                break;
            case 405:
                // Shows the Connected screen after DeviceEventThread has set connected.
                this.mainActivity.systemInfoIcon.setVisibility(View.VISIBLE);
                this.mainActivity.collectButton.setImageResource(R.drawable.img_graypulse_new_white_220);
                this.mainActivity.batteryIcon.setVisibility(View.VISIBLE);
                this.mainActivity.topText.setTextColor(Color.DKGRAY);
                this.mainActivity.bottomText1.setTextColor(Color.DKGRAY);
                this.mainActivity.bottomText2.setTextColor(Color.DKGRAY);
                this.mainActivity.topText.setText("Connected");
                this.mainActivity.bottomText2.setText("Please check ECG electrodes");
                this.mainActivity.statusText.setText("Connected");
                break;
            case 406:
                // A disconnect resets every connection and capture flag and cancels
                // dataCaptureTask, whatever the current screen.
                this.mainActivity.systemInfoIcon.setVisibility(View.INVISIBLE);
                this.mainActivity.beep1AltPlayer.start();
                this.mainActivity.vibrator.vibrate(500);
                this.mainActivity.connected = false;
                this.mainActivity.readyToCapture = false;
                this.mainActivity.captureStarted = false;
                this.mainActivity.electrodesAttached = false;
                this.mainActivity.powerOn = false;
                this.mainActivity.bluetoothDevice = null;
                this.mainActivity.dataCaptureTask.cancel(true);
                this.mainActivity.ekgText.setText("EKG Status: Not Detected");
                this.mainActivity.batteryIcon.setVisibility(View.INVISIBLE);
                this.mainActivity.statusText.setText("");
                this.mainActivity.indicatorText.setText("Device not Found");
                MainActivity.deviceIdEntered = false;
                this.mainActivity.captureStarted = false;
                // While exiting, the screen and the collecting flag are left alone and no
                // reconnect starts.
                if (!this.mainActivity.exiting) {
                    this.mainActivity.connectBar.reset();
                    this.mainActivity.connectBar.setVisibility(View.INVISIBLE);
                    this.mainActivity.collectButton.setImageResource(R.drawable.img_greypulse_1_white_220);
                    this.mainActivity.topText.setTextColor(Color.DKGRAY);
                    this.mainActivity.bottomText1.setTextColor(Color.DKGRAY);
                    this.mainActivity.bottomText2.setTextColor(Color.DKGRAY);
                    this.mainActivity.topText.setTextSize(22.0f);
                    this.mainActivity.topText.setText("Hemotag Off");
                    this.mainActivity.bottomText1.setText("");
                    this.mainActivity.bottomText2.setText("Turn on Device");
                    this.mainActivity.divideIcon.setImageResource(R.drawable.img_divide);
                    // -1 means no device mode is known until onCharReceived reports one.
                    this.mainActivity.previousState = -1;
                    this.mainActivity.bluetoothDevice = null;
                    // Clearing collecting lets DeviceEventThread post 418 again for the next
                    // device it finds.
                    MainActivity.collecting = false;
                    // A new connect starts only when no capture is running: after 410 or 420 has
                    // cleared keepRunning, or before any 404.
                    if (!MainActivity.keepRunning) {
                        this.mainActivity.startConnect();
                        this.mainActivity.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                        break;
                    }
                }
                break;
            case 410:
                // A finished upload clears the seen devices, calls finishCapture and shows the
                // Done screen with a beep.
                this.mainActivity.seenDevices.clear();
                this.mainActivity.statusText.setText("Done! Please press button to exit");
                MainActivity.finishCapture(this.mainActivity);
                this.mainActivity.connectBar.setVisibility(View.INVISIBLE);
                this.mainActivity.collectButton.setImageResource(R.drawable.img_done_large_220);
                this.mainActivity.topText.setTextSize(22.0f);
                this.mainActivity.topText.setTextColor(Color.WHITE);
                this.mainActivity.topText.setText("Done");
                this.mainActivity.bottomText1.setTextColor(Color.WHITE);
                this.mainActivity.bottomText2.setTextColor(Color.WHITE);
                this.mainActivity.bottomText1.setText("Press to finish");
                this.mainActivity.bottomText2.setText("Remove and Discard ECG electrodes");
                this.mainActivity.divideIcon.setImageResource(R.drawable.img_divide_white);
                this.mainActivity.beep2AltPlayer.start();
                // Clearing keepRunning lets a later disconnect start connecting again.
                MainActivity.keepRunning = false;
                break;
            case 411:
                Toast.makeText(this.mainActivity, "Resync Started", Toast.LENGTH_SHORT).show();
                break;
            case 412:
                Toast.makeText(this.mainActivity, "Resync Complete", Toast.LENGTH_SHORT).show();
                break;
            case 414:
                Toast.makeText(this.mainActivity, "Failed to generate chart!", Toast.LENGTH_SHORT).show();
                break;
            case 415:
                Toast.makeText(this.mainActivity, "Failed to Connect", Toast.LENGTH_SHORT).show();
                break;
            case 418:
                // The connect call runs first, then the loading panel is hidden and the found
                // device's short ID is shown.
                this.mainActivity.bleConnection.connect((BluetoothDevice) msg.obj);
                this.mainActivity.findViewById(R.id.loadingPanel).setVisibility(View.INVISIBLE);
                String address1 = ((BluetoothDevice) msg.obj).getAddress();
                // This device is the one being connected, so a later 434 must not clear its text.
                MainActivity.deviceIdEntered = false;
                this.mainActivity.indicatorText.setText("Found: HEMOTAG" + address1.substring(address1.length() - 5).replaceAll(":", ""));
                break;
            case 419:
                // readyToCapture true means "Start" is already shown, so a repeated 419 does nothing.
                if (!this.mainActivity.readyToCapture) {
		        	this.mainActivity.ekgText.setText("EKG Status: On");	
                    this.mainActivity.collectButton.setImageResource(R.drawable.img_bluepulse_new_white_220);
                    this.mainActivity.topText.setTextSize(26.0f);
                    this.mainActivity.bottomText1.setTextColor(Color.DKGRAY);
                    this.mainActivity.bottomText2.setTextColor(Color.DKGRAY);
                    this.mainActivity.topText.setTextColor(this.mainActivity.getResources().getColor(R.color.taggreen));
                    this.mainActivity.topText.setText("Start");
                    this.mainActivity.bottomText1.setText("When patient");
                    this.mainActivity.bottomText2.setText("is ready");
                    this.mainActivity.readyToCapture = true;
                    this.mainActivity.beep1Player.start();
                    this.mainActivity.vibrator.vibrate(500);
                    break;
                }
                break;
            case 420:
                // Shows the upload failure dialog with Retry and Exit buttons; keepRunning is
                // cleared so that a later disconnect reconnects.
                new AlertDialog.Builder(this.mainActivity, R.style.CustomAlertDialog).setTitle(null).setMessage("Upload failed, retry or exit the Hemotag App?").setPositiveButton("Retry", new RetryUploadClickListener(this)).setNegativeButton("Exit", new ExitClickListener(this)).setIcon(android.R.drawable.ic_dialog_alert).show();
                MainActivity.keepRunning = false;
                break;
            case 421:
                // obj is the percent DeviceEventThread derives from its step counters, and it is
                // applied to the ring as is.
                this.mainActivity.connectBar.setTextMode(0);
                this.mainActivity.connectBar.setRingProgressColor(this.mainActivity.getResources().getColor(R.color.tagorange));
                this.mainActivity.connectBar.setProgress(((Integer) msg.obj).intValue());
                this.mainActivity.topText.setTextSize(16.0f);
                this.mainActivity.statusText.setText("Transferring data to the phone. Patient is free to talk or move.");
                this.mainActivity.topText.setText("Transferring");
                this.mainActivity.bottomText1.setText("Press EXIT");
                this.mainActivity.bottomText2.setText("button to Abort");
                break;
            case 422:
                // Only the capture screen reacts. Each 422 lowers the ring's stopwatch value by
                // one and sets the progress to obj.
                if (this.mainActivity.readyToCapture) {
                    this.mainActivity.connectBar.setRingProgressColor(-882681);
                    this.mainActivity.connectBar.setStopWatchValue(this.mainActivity.connectBar.getStopWatchValue() - 1);
                    this.mainActivity.connectBar.setProgress(((Integer) msg.obj).intValue());
                    this.mainActivity.topText.setTextSize(18.0f);
                    this.mainActivity.topText.setTextColor(this.mainActivity.getResources().getColor(R.color.tagblue));
                    this.mainActivity.statusText.setText("Capturing Patient Data. Please do not talk or move");
                    this.mainActivity.topText.setText("Capturing");
                    this.mainActivity.bottomText1.setText("Press EXIT");
                    this.mainActivity.bottomText2.setText("button to Abort");
                    break;
                }
                break;
            case 423:
                // 423 only calls resetUi.
                MainActivity.resetUi(this.mainActivity);
                break;
            case 425:
            case 430:
                // Runs only while "Start" or capture is shown. It returns to the "Connected"
                // screen and, once a capture has started, also cancels the task and resets the ring.
                if (this.mainActivity.readyToCapture) {
                    this.mainActivity.bleConnection.stopTransmission();
                    this.mainActivity.ekgText.setText("EKG Status: Not Detected");		        	
                    this.mainActivity.collectButton.setImageResource(R.drawable.img_graypulse_new_white_220);
                    this.mainActivity.batteryIcon.setVisibility(View.VISIBLE);
                    this.mainActivity.topText.setTextColor(Color.DKGRAY);
                    this.mainActivity.bottomText1.setTextColor(Color.DKGRAY);
                    this.mainActivity.bottomText2.setTextColor(Color.DKGRAY);
                    this.mainActivity.topText.setTextSize(22.0f);
                    this.mainActivity.topText.setText("Connected");
                    this.mainActivity.bottomText1.setText("");
                    this.mainActivity.bottomText2.setText("Please check ECG electrodes");
                    this.mainActivity.statusText.setText("Connected");
                    this.mainActivity.readyToCapture = false;
                    // The capture task is cancelled and the ring is hidden only if a capture had
                    // actually started.
                    if (this.mainActivity.captureStarted) {
                        this.mainActivity.dataCaptureTask.cancel(true);
                        MainActivity.resetUi(this.mainActivity);
                        this.mainActivity.connectBar.setVisibility(View.INVISIBLE);
                        this.mainActivity.connectBar.reset();
                        this.mainActivity.captureStarted = false;
                    }
                    // The beep and vibration mark the drop back to the Connected screen.
                    this.mainActivity.beep1AltPlayer.start();
                    this.mainActivity.vibrator.vibrate(500);
                    break;
                }
                break;
            case 426:
                this.mainActivity.connectBar.setTextMode(0);
                break;
            case 429:
                // obj selects the battery icon; any value other than -1, 0 or 1 leaves the current
                // icon.
                switch (((Integer) msg.obj).intValue()) {
                    case -1:
                        this.mainActivity.batteryIcon.setImageResource(R.drawable.battery_low);
                        // return ends the handler just as break would, since nothing follows the
                        // outer switch.
                        return;
                    case 0:
                        this.mainActivity.batteryIcon.setImageResource(R.drawable.battery_mid);
                        return;
                    case 1:
                        this.mainActivity.batteryIcon.setImageResource(R.drawable.battery_high);
                        return;
                    default:
                        return;
                }
            case 431:
                this.mainActivity.ekgText.setText("EKG Status: On");
                break;
            case 432:
                this.mainActivity.ekgText.setText("EKG Status: Not Detected");
                break;
            case 433:
                // Shows the popup with the power-on picture and the fatal error text from
                // onFatalError.
                this.mainActivity.popupImage.setImageResource(R.drawable.pic_poweron_180_new);
                this.mainActivity.popupMessage.setText((String) msg.obj);
                this.mainActivity.popupDialog.show();
                break;
            case 434:
                // The text is cleared only when 402 had shown an unbound device. A device chosen
                // through 418 has deviceIdEntered false, so its text stays.
                if (MainActivity.deviceIdEntered) {
                    MainActivity.deviceIdEntered = false;
                    this.mainActivity.indicatorText.setText("");
                    break;
                }
                break;
        }
    }
}
