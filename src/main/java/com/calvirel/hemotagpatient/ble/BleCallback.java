package com.calvirel.hemotagpatient.ble;

import android.bluetooth.BluetoothDevice;

import com.calvirel.hemotagpatient.protocol.response.PayloadResponse;
import com.calvirel.hemotagpatient.protocol.response.TextResponse;

/**
 * Callbacks used by {@link BleWorkerThread}
 */
public interface BleCallback
{
    /**
     * Invoked by the worker thread; implementations should not assume they run on the UI thread.
     */
    public void onConnected();

    public void onConnectionChanged(boolean alreadyOpen);

    public void onByteReceived(byte dataByte);

    public void onCharReceived(char letter);

    public void onStart();

    public void onStop();

    public void onError(int errorId);

    public void onModeChanged(int mode);

    public void onMessage(PayloadResponse status);

    public void onPacket(TextResponse packet);

    public void onDataReceived(byte[] data);

    public void onAckReceived();

    public void onNackReceived();

    public void onResync();

    public void onClose();

    public void onDisconnected();

    public void onScanStopped();

    public void onDeviceFound(BluetoothDevice device);
}
