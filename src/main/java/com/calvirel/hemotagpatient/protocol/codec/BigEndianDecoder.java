package com.calvirel.hemotagpatient.protocol.codec;

/**
 * Decoder that reads the most significant byte first.
 */
public final class BigEndianDecoder implements Decoder {

    // Convert a byte array into one short value (16-bit) integer.
    @Override
    public final Integer toInteger(byte[] bytes) {
        Integer whole = new Integer(FrameCodec.unsignedByte(bytes[0]));
        Integer decimal = new Integer(FrameCodec.unsignedByte(bytes[1]));
        return (whole << 8) + decimal;
    }

    // Convert the first three bytes into one 24-bit integer.
    @Override
    public final Long toLong(byte[] bytes) {
        Integer q1 = new Integer(FrameCodec.unsignedByte(bytes[0]));
        Integer q10 = new Integer(FrameCodec.unsignedByte(bytes[1]));
        Integer q100 = new Integer(FrameCodec.unsignedByte(bytes[2]));
        return new Long((q1 << 16) + (q10 << 8) + q100);
    }

    // Each pair of bytes is an unsigned 16-bit sample, scaled to [0, 1).
    @Override
    public final double[] toDoubles(byte[] bytes) {
        // Divisor 65536. The largest sample, 0xFFFF, maps to about 0.99998, so 1.0 is never
        // reached.
        double part = Math.pow(2d, 16d);
        int index = 0;
        double[] doubles = new double[bytes.length / 2];

        // An odd length throws on bytes[i + 1]. For {0x80, 0x00} the result is {0.5}.
        for (int i = 0; i < bytes.length; i += 2) {
            int val = 0;
            val |=
                    ((short) (bytes[i] & 0xFF)) << 8 |
                    ((short) (bytes[i + 1] & 0xFF));

            doubles[index] = val / part;
            index++;
        }

        return doubles;
    }
}
