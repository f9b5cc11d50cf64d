/*
 * Static helpers for device frames: decoding values through a lazily created Decoder, CRC-8 and
 * CRC-16 checks, header detection, and hex or binary text for logging. The decode methods share
 * one static decoder, built big-endian on first use.
 */
package com.calvirel.hemotagpatient.protocol.codec;

public final class FrameCodec {

    private static FrameCodec instance = null;
    private static int mode = 0;
    private static Decoder decoder = null;

    /**
     * The constructor writes the static mode and decoder fields; a mode other than the two
     * Endianness values leaves decoder null.
     */
    private FrameCodec(int mode) {
        this.mode = mode;

        if (this.mode == Endianness.LITTLE_ENDIAN) {
            decoder = new LittleEndianDecoder();
        } else if (this.mode == Endianness.BIG_ENDIAN) {
            decoder = new BigEndianDecoder();
        }
    }

    /**
     * While decoder is null, a big-endian FrameCodec is built, which sets decoder as a side effect
     * before it is returned.
     */
    private static Decoder getDecoder() {
        if (decoder == null) {
            instance = new FrameCodec(Endianness.BIG_ENDIAN);
        }

        return decoder;
    }

    public static double[] decodeDoubles(byte[] bytes) {
        Decoder d = getDecoder();

        return d.toDoubles(bytes);
    }

    public static Integer decodeInteger(byte[] bytes) {
        Decoder d = getDecoder();
        return d.toInteger(bytes);
    }

    public static Long decodeLong(byte[] bytes) {
        Decoder d = getDecoder();
        return d.toLong(bytes);
    }

    /**
     * Masks off sign extension, so byte -1 gives 255.
     */
    public static Integer unsignedByte(byte b) {
        return new Integer(b & 0x00FF);
    }

    /**
     * Example: bytes 0x0A and 0xFF give "[ 0A FF ]", and an empty array gives "[ ]".
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();

        sb.append("[ ");

        for (byte b : bytes) {
            sb.append(String.format("%02X ", b));
        }

        sb.append("]");

        return sb.toString();
    }

    /**
     * Pads with leading zeros to eight digits, so 5 gives 00000101.
     */
    public static String toBinaryString(byte b) {
        Integer ui = unsignedByte(b);
        String binary = Integer.toBinaryString(ui);
        binary = String.format("%8s", binary).replace(" ", "0");
        return binary;
    }

    public static boolean checkCrc8(byte[] bytes, Integer crc) {
        if (crc == crc8(bytes)) {
            return true;
        }
        return false;
    }

    public static boolean checkCrc16(byte[] bytes, Integer crc) {
        int crcResult = crc16(bytes);


        if (crc == crcResult) {
            return true;
        }
        return false;
    }

    /**
     * Reads only the first two bytes, so the array needs at least two.
     */
    public static boolean isFrameControlHeader(byte[] bytes) {
        if (bytes[0] == (byte) 0x55 && bytes[1] == (byte) 0xAA) {
            return true;
        }
        return false;
    }

    /**
     * All six leading bytes must be 0xCC, so the array needs at least six.
     */
    public static boolean isPaddingHeader(byte[] bytes) {
        final int pads = 0xCC;

        if ((bytes[0] & 0xFF) != pads ||
                (bytes[1] & 0xFF) != pads ||
                (bytes[2] & 0xFF) != pads ||
                (bytes[3] & 0xFF) != pads ||
                (bytes[4] & 0xFF) != pads ||
                (bytes[5] & 0xFF) != pads) {
            return false;
        }

        return true;
    }

    /**
     * Starts from zero with no final XOR; the single byte 0x01 gives 0x07.
     */
    public static int crc8(byte[] bytes) {
        int bits = 8;
        int crc = 0;

        for (byte b : bytes) {
            crc = crcStep(bits, crc, b);
        }

        return crc;
    }

    public static int crc16(byte[] bytes) {
        int bits = 16;
        int crc = 0;

        for (byte b : bytes) {
            crc = crcStep(bits, crc, b);
        }

        return crc;
    }

    // Feeds one byte, MSB first, into a CRC of the given width; the polynomial follows the width.
    private static int crcStep(int bits, int crc, byte data) {
        int polynom = 0;
        switch (bits) {
            case 8:
                polynom = 0x07;
                break;
            case 16:
                polynom = 0x1021;
                break;
        }

        int bit;
        // c15 masks the register's top bit and xorWith lines the byte up under it; sign-extended
        // high bits of a negative byte stay above the width and are cleared by the final mask.
        int c15 = 1 << bits - 1;
        int xorWith = data << bits - 8;

        crc ^= xorWith;

        for (int ct = 0; ct < 8 /* number of bits */; ct++) {
            bit = crc & c15;
            crc <<= 1;
            if (bit != 0) {
                crc ^= polynom;
            }
        }

        // Example for 8 bits and byte 0x01: seven shifts give 0x80, the eighth gives 0x100 ^ 0x07
        // = 0x107, masked to 0x07.
        int multiplier = (int) (Math.pow(2, bits) - 1);

        return crc &= multiplier;
    }
}
