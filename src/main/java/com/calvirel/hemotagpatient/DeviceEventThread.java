/*
 * Receives BLE callbacks and turns each into a Message code posted to MainActivity's handler,
 * which updates the screen, or into direct writes to MainActivity fields such as connected,
 * electrodesAttached and bluetoothDevice. Scanning ends when onDeviceFound picks a device and
 * posts 418, which makes the handler connect to it. Transfer progress is kept in this object's
 * counters: completedSteps comes from each payload's code, and totalSteps from the first payload
 * read while it is still zero. The nack, next-file and last-file callbacks post 421 with the
 * derived percent.
 */
package com.calvirel.hemotagpatient;

import android.bluetooth.BluetoothDevice;
import android.os.HandlerThread;
import android.os.Message;

import com.calvirel.hemotagpatient.ble.BleCallback;
import com.calvirel.hemotagpatient.ble.HemoTagBleManager;
import com.calvirel.hemotagpatient.protocol.response.PayloadResponse;
import com.calvirel.hemotagpatient.protocol.response.TextResponse;

final class DeviceEventThread extends HandlerThread implements BleCallback {
    final MainActivity activity;
    /**
     * completedSteps and totalSteps together give the transfer percent; totalSteps stays 0 until a
     * payload supplies a frame count, and a zero total makes the percent 0.
     */
    private Integer completedSteps;
    private Integer eventCount;
    private Integer totalSteps;

    public DeviceEventThread(MainActivity activity, String name) {
        super(name);
        this.completedSteps = 0;
        this.eventCount = 0;
        this.totalSteps = 0;
        this.activity = activity;
    }

    @Override
    public final void onScanStopped() {
        // The scan restarts only while no device has been chosen. Code 434 clears the indicator
        // text, but only if it was showing a HEMOTAG device that did not match the bound address.
        if (this.activity.bluetoothDevice == null) {
            this.activity.bleConnection.startScan(20000);
            this.activity.handler.sendMessage(Message.obtain(null, 434, null));
        }
    }

    @Override
    public final void onFatalError(byte value) {
        // Bit 0 is set while channel 1 works, bit 1 while channel 2 works
        if ((value & 3) != 0) {
            if ((value & 1) != 0) {
                this.activity.ekgMessage = "Hemotag device has fatal error on channel 2. Please turn off the device and return the device back to Contoso company";
            } else {
                this.activity.ekgMessage = "Hemotag device has fatal error on channel 1. Please turn off the device and return the device back to Contoso company";
            }
        } else {
            this.activity.ekgMessage = "Hemotag device has fatal error on channel 1 & 2. Please turn off the device and return the device back to Contoso company";
        }
        // The fatal message goes to MainActivity's popup through 433, which shows it with the
        // power-on picture.
        this.activity.powerOn = true;
        this.activity.handler.sendMessage(Message.obtain(null, 433, this.activity.ekgMessage));
    }

    @Override
    public final void onCharReceived(char value) {
        int tagMode;
        // Only '0' maps to mode 0; any other character counts as mode 1.
        if (value == '0') {
            tagMode = 0;
        } else {
            tagMode = 1;
        }
        this.activity.previousState = tagMode;
        this.activity.handler.sendMessage(Message.obtain(null, 428, Integer.valueOf(tagMode)));
        // When the device already runs the requested mode, nothing is switched; a nonzero mode
        // also posts 426, which puts the progress ring into text mode 0.
        if (tagMode == this.activity.runningMode) {
            if (this.activity.runningMode != 0) {
                this.activity.handler.sendMessage(Message.obtain(null, 426, null));
                return;
            }
            return;
        }
        // The device reports a different mode than the one requested: switch it
        if (this.activity.runningMode == 0) {
            ((HemoTagBleManager) this.activity.bleConnection).setNormalMode();
        } else {
            ((HemoTagBleManager) this.activity.bleConnection).setEventMode();
        }
    }

    @Override
    public final void onModeChanged(int mode) {
        this.activity.handler.sendMessage(Message.obtain(null, 424, Integer.valueOf(mode)));
    }

    @Override
    public final void onDeviceFound(BluetoothDevice device) {
        // With retryCount 0 only a HEMOTAG device whose address contains boundAddress is taken,
        // and other HEMOTAG devices are reported with 402. With retryCount 1 the first HEMOTAG
        // device is taken. Any other value picks nothing.
        switch (this.activity.retryCount) {
            case 0:
                if (device == null || device.getName() == null || !device.getName().contains("HEMOTAG")) {
                    break;
                } else if (device.getAddress().contains(this.activity.boundAddress)) {
                    this.activity.bluetoothDevice = device;
                    this.activity.bleConnection.stopScanning();
                    break;
                } else {
                    this.activity.handler.sendMessage(Message.obtain(null, 402, device));
                    break;
                }
            case 1:
                if (device.getName() != null && device.getName().contains("HEMOTAG")) {
                    this.activity.bluetoothDevice = device;
                    this.activity.bleConnection.stopScanning();
                    break;
                }
                break;
        }
        // The static collecting flag lets only the first chosen device post 418. The handler's 406
        // case clears it again unless the activity is exiting.
        if (this.activity.bluetoothDevice != null && !MainActivity.collecting) {
            this.activity.bleConnection.stopScanning();
            MainActivity.collecting = true;
            this.activity.handler.sendMessage(Message.obtain(null, 418, this.activity.bluetoothDevice));
        }
    }

    @Override
    public final void onMessage(PayloadResponse res) {
        // The payload code is read as the number of steps done. eventCount restarts at 1 for each
        // payload, and acks and nacks add to it.
        this.completedSteps = res.code;
        this.eventCount = 1;
        if (this.totalSteps.intValue() == 0) {
            this.totalSteps = res.payload.totalFramesPerRecord;
        }
    }

    @Override
    public final void onPacket(TextResponse res) {
        // Any text response ends the session: 408 is posted first, then the device is
        // disconnected.
        this.activity.handler.sendMessage(Message.obtain(null, 408, null));
        this.activity.disconnectDevice();
    }

    @Override
    public final void onElectrodesChanged(boolean attached) {
        // Only a change in electrode state posts anything. 431 and 432 set the EKG status text to
        // On or Not Detected.
        if (this.activity.electrodesAttached != attached) {
            this.activity.electrodesAttached = attached;
            if (this.activity.electrodesAttached) {
                this.activity.handler.sendMessage(Message.obtain(null, 431, null));
            } else {
                this.activity.handler.sendMessage(Message.obtain(null, 432, null));
            }
        }
    }

    @Override
    public final void onDataReceived(byte[] data) {
    }

    @Override
    public final void onConnected() {
        // connected is set before 405 is posted, so it is already true when the handler shows the
        // Connected screen.
        this.activity.connected = true;
        this.activity.handler.sendMessage(Message.obtain(null, 405, null));
    }

    @Override
    public final void onBatteryLevel(int batteryLevel) {
        // The handler maps -1, 0 and 1 to the low, mid and high battery icons and ignores other
        // values.
        this.activity.handler.sendMessage(Message.obtain(null, 429, batteryLevel));
    }

    @Override
    public final void onDisconnected() {
        // 406 makes the handler reset all connection and capture state and, unless exiting or
        // keepRunning is set, start connecting again.
        this.activity.handler.sendMessage(Message.obtain(null, 406, null));
    }

    @Override
    public final void onAckReceived() {
        this.eventCount = this.eventCount + 1;
    }

    @Override
    public final void onNackReceived() {
        this.eventCount = this.eventCount + 1;
        // Percent is truncated by integer division, e.g. 30 of 120 steps gives 3000 / 120 = 25. It
        // is 0 until a payload has given the number of steps.
        this.activity.handler.sendMessage(Message.obtain(null, 421, this.totalSteps.intValue() == 0 ? 0 : (this.completedSteps.intValue() * 100) / this.totalSteps.intValue()));
    }

    @Override
    public final void onLastFileReceived() {
        // Transmission stops before the final percent is posted. 404 then sets keepRunning and
        // calls startDataCapture.
        this.activity.bleConnection.stopTransmission();
        this.activity.handler.sendMessage(Message.obtain(null, 421, this.totalSteps.intValue() == 0 ? 0 : (this.completedSteps.intValue() * 100) / this.totalSteps.intValue()));
        this.activity.handler.sendMessage(Message.obtain(null, 404, null));
    }

    @Override
    public final void onNextFile() {
        this.activity.handler.sendMessage(Message.obtain(null, 421, this.totalSteps.intValue() == 0 ? 0 : (this.completedSteps.intValue() * 100) / this.totalSteps.intValue()));
        ((HemoTagBleManager) this.activity.bleConnection).requestEkg();
        // requestEkg is sent at once and again 3000 ms later through DelayedRetryRunnable, which
        // runs on the activity's handler.
        this.activity.handler.postDelayed(new DelayedRetryRunnable(this), 3000);
    }

    @Override
    public final void onReadyToCapture() {
        // 419 shows the Start screen, and only while readyToCapture is false.
        this.activity.handler.sendMessage(Message.obtain(null, 419, null));
    }

    @Override
    public final void onNotReadyToCapture() {
        // 425 returns from the Start or capture screen to the Connected screen.
        this.activity.handler.sendMessage(Message.obtain(null, 425, null));
    }
}
