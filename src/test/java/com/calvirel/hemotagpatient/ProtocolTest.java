/*
 * Checks the frame codec's CRCs, bit string, integer and sample decoding and padding test, then
 * drives one ProtocolParser through four cases: a header altered after its CRC8 was set, a frame
 * whose CRC16 fails, an aborted and resent frame that is acknowledged, and a packet sent after the
 * one-frame record is complete.
 */
package com.calvirel.hemotagpatient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvirel.hemotagpatient.device.ControlPacket;
import com.calvirel.hemotagpatient.device.ProtocolParser;
import com.calvirel.hemotagpatient.protocol.codec.FrameCodec;
import com.calvirel.hemotagpatient.protocol.response.AcknowledgeResponse;
import com.calvirel.hemotagpatient.protocol.response.FlagResponse;
import com.calvirel.hemotagpatient.protocol.response.PayloadResponse;
import com.calvirel.hemotagpatient.protocol.response.TextResponse;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class ProtocolTest {

    @Test
    public void codecMatchesTheStandardCrcsAndSampleScale() {
        // A lone byte 1 giving 0x07 fits a CRC-8 with polynomial 0x07, zero start and no
        // reflection; the "123456789" lines compare both CRCs with their usual check values.
        assertEquals(0x07, FrameCodec.crc8(new byte[]{1}));
        assertEquals(0xF4, FrameCodec.crc8("123456789".getBytes(StandardCharsets.US_ASCII)));
        assertEquals(0x31C3, FrameCodec.crc16("123456789".getBytes(StandardCharsets.US_ASCII)));
        assertEquals("00011011", FrameCodec.toBinaryString((byte) 0x1B));
        assertEquals(65535, FrameCodec.decodeInteger(new byte[]{(byte) 0xFF, (byte) 0xFF}).intValue());
        // Two big-endian 16-bit samples scaled by 1/65536: 0x8000 is 32768 / 65536 = 0.5, and
        // 0x0000 is 0.0.
        assertArrayEquals(new double[]{0.5, 0.0}, FrameCodec.decodeDoubles(new byte[]{(byte) 0x80, 0, 0, 0}), 0);
        // Six 0xCC bytes count as padding; five and a zero do not.
        byte[] almost = {(byte) 0xCC, (byte) 0xCC, (byte) 0xCC, (byte) 0xCC, (byte) 0xCC, 0};
        assertFalse(FrameCodec.isPaddingHeader(almost));
        almost[5] = (byte) 0xCC;
        assertTrue(FrameCodec.isPaddingHeader(almost));
    }

    /**
     * Builds a 16-byte header with the index in byte 8, the total in byte 10, and 16 plus the
     * payload length in byte 13 (20 for a 4-byte payload). Bytes 14 and 15 hold the payload's
     * CRC16, high byte first. Byte 4 is filled last with the CRC8 of the whole header, taken while
     * byte 4 is still zero.
     */
    private static byte[] header(int index, int total, byte[] payload) {
        int size = 16 + payload.length, crc = FrameCodec.crc16(payload);
        byte[] header = {0x55, (byte) 0xAA, 6, 1, 0, 0, 0, 0, (byte) index, 0, (byte) total,
                0, 0, (byte) size, (byte) (crc >> 8), (byte) crc};
        header[4] = (byte) FrameCodec.crc8(header);
        return header;
    }

    @Test
    public void parserRefusesBadHeadersBadFramesAndPacketsAfterTheRecord() {
        ProtocolParser parser = new ProtocolParser();
        byte[] payload = {0, 1, 0, 2};
        byte[] bad = header(1, 1, payload);
        // Changed after the CRC8 was set, so the header no longer matches it.
        bad[10] = 2;
        assertEquals("ControlPacket is Invalid.", ((TextResponse) parser.addPacket(bad)).text);
        assertTrue(new ControlPacket(java.util.Arrays.copyOf(bad, 4)).toString().startsWith("Sync Type: null"));
        // The last frame is checked too: a bad CRC16 is refused and the frame is sent again.
        assertTrue(parser.addPacket(header(1, 1, payload)) instanceof PayloadResponse);
        // In both runs the fifth 16-byte packet after the header ends the frame; here none of the
        // packets carries the payload.
        for (int i = 0; i < 4; i++) {
            parser.addPacket(new byte[16]);
        }
        assertFalse(((FlagResponse) parser.addPacket(new byte[16])).flag);
        // Lets the same header start the frame over.
        parser.abortFrame();
        parser.addPacket(header(1, 1, payload));
        // copyOf pads the 4 payload bytes with zeros to a 16-byte packet.
        parser.addPacket(java.util.Arrays.copyOf(payload, 16));
        for (int i = 0; i < 3; i++) {
            parser.addPacket(new byte[16]);
        }
        assertTrue(parser.addPacket(new byte[16]) instanceof AcknowledgeResponse);
        // With a total of 1, the acknowledged frame completes the record, so any later packet is
        // refused.
        assertEquals("Cannot add packets after COMPLETE stage.", ((TextResponse) parser.addPacket(header(2, 1, payload))).text);
    }
}
