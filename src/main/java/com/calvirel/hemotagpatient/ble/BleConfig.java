package com.calvirel.hemotagpatient.ble;

/**
 * BLE settings; BURST_MODE is the transmission mode of the burst capture.
 */
public final class BleConfig
{
    /**
     * Same value as DeviceType.EXTENDED and Constants.DEVICE_5T; all three are
     * TransmissionModes.BURST.
     */
    public static final int BURST_MODE = TransmissionModes.BURST;

    protected BleConfig()
    {
    }
}
