package com.calvirel.hemotagpatient.ble;

/**
 * Transmission modes used with the HemoTag.
 */
public final class TransmissionModes
{
    /**
     * BURST and CAPTURE are the only modes setTransmissionMode maps to a start command; any other
     * value sends nothing.
     */
    public static final int BURST = 1;
    public static final int CAPTURE = 2;
    private static final int[] VALUES = {BURST, CAPTURE};

    protected TransmissionModes()
    {
    }
}
