/*
 * Declares the events a BLE worker thread reports to its owner. The HemoTag manager calls
 * onScanStopped once the adapter stops scanning, and onDeviceFound for each scan result.
 */
package com.calvirel.hemotagpatient.ble;

import android.bluetooth.BluetoothDevice;

import com.calvirel.hemotagpatient.protocol.response.PayloadResponse;
import com.calvirel.hemotagpatient.protocol.response.TextResponse;

/**
 * Callbacks used by {@link BleWorkerThread}
 */
public interface BleCallback
{
    public void onConnected();

    public void onElectrodesChanged(boolean attached);

    public void onFatalError(byte status);

    public void onCharReceived(char letter);

    public void onNextFile();

    public void onReadyToCapture();

    public void onBatteryLevel(int level);

    public void onModeChanged(int mode);

    public void onMessage(PayloadResponse status);

    public void onPacket(TextResponse packet);

    public void onDataReceived(byte[] data);

    public void onAckReceived();

    public void onNackReceived();

    public void onLastFileReceived();

    public void onNotReadyToCapture();

    public void onDisconnected();

    public void onScanStopped();

    /**
     * Gets every scanned device, not only HemoTag ones, since the manager checks the name after
     * this call.
     */
    public void onDeviceFound(BluetoothDevice device);
}
