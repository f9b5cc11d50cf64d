package com.calvirel.hemotagpatient.protocol.codec;

/**
 * Decoder that reads the least significant byte first.
 */
public final class LittleEndianDecoder implements Decoder {

    // Convert a byte array into one short value (16-bit) integer.
    @Override
    public final Integer toInteger(byte[] bytes) {
        Integer whole = new Integer(FrameCodec.unsignedByte(bytes[0]));
        Integer decimal = new Integer(FrameCodec.unsignedByte(bytes[1]));
        return whole + (decimal << 8);
    }

    // Convert the first three bytes into one 24-bit integer.
    @Override
    public final Long toLong(byte[] bytes) {
        Integer q1 = new Integer(FrameCodec.unsignedByte(bytes[0]));
        Integer q10 = new Integer(FrameCodec.unsignedByte(bytes[1]));
        Integer q100 = new Integer(FrameCodec.unsignedByte(bytes[2]));
        return new Long(q1 + (q10 << 8) + (q100 << 16));
    }

    // Each pair of bytes is an unsigned 16-bit sample, scaled to [0, 1).
    @Override
    public final double[] toDoubles(byte[] bytes) {
        double part = Math.pow(2d, 16d);
        int index = 0;
        double[] doubles = new double[bytes.length / 2];

        // An odd length throws on bytes[i + 1]. For {0x00, 0x80} the result is {0.5}.
        for (int i = 0; i < bytes.length; i += 2) {
            short x1 = (short) (bytes[i] & 0xFF);
            // Masking with 0xFF keeps the value at 0..255, so shifting it left by 8 cannot become
            // negative.
            int x2 = (short) (bytes[i + 1] & 0xFF);
            x2 <<= 8;

            doubles[index] = (x1 | x2) / part;
            index++;
        }

        return doubles;
    }
}
