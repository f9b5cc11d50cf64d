package com.calvirel.hemotagpatient.ble;

/**
 * Capture types; EXTENDED is the 30-s burst capture.
 */
public final class DeviceType
{
    /**
     * Equal to BleConfig.BURST_MODE. A deviceType equal to it gets the 30-s count.
     */
    public static final int EXTENDED = TransmissionModes.BURST;

    protected DeviceType()
    {
    }
}
