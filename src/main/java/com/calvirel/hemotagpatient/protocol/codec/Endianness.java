/*
 * Integer constants choosing the byte order FrameCodec uses when it creates its decoder.
 */
package com.calvirel.hemotagpatient.protocol.codec;

public final class Endianness {

    public static final int LITTLE_ENDIAN = 1;
    public static final int BIG_ENDIAN = 2;
    private static final int[] VALUES = {LITTLE_ENDIAN, BIG_ENDIAN};

    protected Endianness() {
    }
}
