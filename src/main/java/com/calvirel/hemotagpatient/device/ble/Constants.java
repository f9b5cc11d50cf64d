package com.calvirel.hemotagpatient.device.ble;

import com.calvirel.hemotagpatient.ble.TransmissionModes;

/**
 * Device models. The 5T takes the 30-s burst capture.
 */
public final class Constants {

    /**
     * Shares TransmissionModes.BURST with DeviceType.EXTENDED, so a 5T compares equal to EXTENDED.
     */
    public static final int DEVICE_5T = TransmissionModes.BURST;

    protected Constants() {
    }
}
