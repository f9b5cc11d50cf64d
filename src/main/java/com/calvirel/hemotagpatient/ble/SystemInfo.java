/*
 * Holds the Device Information Service and characteristic UUIDs that the setup sequence reads, and
 * a mutable record of one tag's name, address, type and raw info values. Static helpers render
 * those values as text.
 */
package com.calvirel.hemotagpatient.ble;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.UUID;

/**
 * Static meta information for hemo-tag device.
 */
public final class SystemInfo {

    /**
     * Standard Bluetooth Device Information Service, its 16-bit id 0x180A placed in the Bluetooth
     * base UUID. The five ids below are its characteristics.
     */
    public static final UUID DEVICE_INFO_SERVICE = UUID.fromString(
            "0000180a-0000-1000-8000-00805f9b34fb");

    public static final UUID SYSTEM_ID = UUID.fromString(
            "00002a23-0000-1000-8000-00805f9b34fb");
    public static final UUID MODEL_NUMBER = UUID.fromString(
            "00002a24-0000-1000-8000-00805f9b34fb");
    public static final UUID SERIAL_NUMBER = UUID.fromString(
            "00002a25-0000-1000-8000-00805f9b34fb");
    public static final UUID HARDWARE_REVISION = UUID.fromString(
            "00002a27-0000-1000-8000-00805f9b34fb");
    public static final UUID SOFTWARE_REVISION = UUID.fromString(
            "00002a28-0000-1000-8000-00805f9b34fb");

    /**
     * The array order sets the read order in the setup sequence: step 2 reads SYSTEM_ID and step 6
     * reads HARDWARE_REVISION.
     */
    public static UUID[] CHARACTERISTICS = new UUID[]
            {SYSTEM_ID, SERIAL_NUMBER, MODEL_NUMBER, SOFTWARE_REVISION, HARDWARE_REVISION};


    private static final String[] CONNECTION_TYPES = {
            "Unknown", "Classic", "LE", "DUEL"
    };

    String name;
    String address;
    int deviceType = -999;

    byte[] systemId;
    byte[] serialNumber;
    byte[] modelNumber;
    byte[] hardwareRevision;
    byte[] softwareRevision;

    /**
     * Indexes the array directly, so only 0..3 are accepted. Any other value, including the -999
     * default of deviceType, throws ArrayIndexOutOfBoundsException.
     */
    static String connectionTypeName(int connectionType) {
        return CONNECTION_TYPES[connectionType];
    }


    static String decodeAscii(byte[] bytes) {
        final Charset asciiCharset = Charset.forName("US-ASCII");
        return new String(bytes, asciiCharset);
    }

    /**
     * Writes each byte as two uppercase hex digits plus a space, so {0x0A, (byte) 0xFF} gives "0A
     * FF " with a trailing space.
     */
    static String toHexString(byte[] bytes) {
        StringBuilder r = new StringBuilder();
        for (byte b : bytes) {
            r.append(String.format("%02X ", b));
        }
        return r.toString();
    }

    @Override
    public final String toString() {
        return "SystemInfo{" +
                "id=" + Arrays.toString(systemId) +
                ", serialNumber=" + Arrays.toString(serialNumber) +
                ", modelNumber=" + Arrays.toString(modelNumber) +
                '}';
    }
}
