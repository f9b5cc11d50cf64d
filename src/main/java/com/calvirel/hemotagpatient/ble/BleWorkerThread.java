/*
 * Base for a HandlerThread that does the BLE work with a HemoTag: subclasses scan, connect, start
 * and stop transmission, and read captured data, reporting events through the constructor's
 * callback.
 */
package com.calvirel.hemotagpatient.ble;

import android.bluetooth.BluetoothDevice;
import android.os.HandlerThread;

import java.io.IOException;
import java.util.Map;

/**
 * Base thread for the BLE communication with a HemoTag
 */
public abstract class BleWorkerThread extends HandlerThread
{
    /**
     * Holds a TransmissionModes value; the HemoTag manager replaces it in setTransmissionMode.
     */
    protected int transmissionMode;

    protected BleCallback callback;

    public BleWorkerThread(String name, int transmissionMode, BleCallback callback)
    {
        super(name);
        this.transmissionMode = transmissionMode;
        this.callback = callback;
    }

    public abstract void setTransmissionMode(int mode);

    public abstract void connect(BluetoothDevice device);

    /**
     * In the HemoTag manager, scanTime is in milliseconds, after which the scan is stopped.
     */
    public abstract void startScan(Integer scanTime);

    public abstract void stopScanning();

    public abstract void stopTransmission();

    public abstract byte[] readChannelData() throws IOException;

    public abstract byte[] readChannelDataFor(Integer channelNumber);

    public abstract Map getDeviceInfo();

    public abstract String getEventLog();

    public abstract void disconnect();

}
