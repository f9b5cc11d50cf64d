/*
 * Maps each command to the single byte code sent to the tag. Callers compare code against written
 * values, as with the mode-change bytes checked after a write.
 */
package com.calvirel.hemotagpatient.ble;

/**
 * Command codes written to the tag.
 */
enum TagCommand {
    CLOSE_CONNECTION((byte) 0x00),
    ACK((byte) 0x01),
    NACK((byte) 0x02),
    RESYNCK_ACK((byte) 0x03),
    CAPTURE_ALL((byte) 0x04),
    CAPTURE1((byte) 0x05),
    CAPTURE2((byte) 0x06),
    CAPTURE3((byte) 0x07),
    CAPTURE4((byte) 0x08),
    BURST_ALL((byte) 0x09),
    BURST1((byte) 0x0a),
    BURST2((byte) 0x0b),
    BURST3((byte) 0x0c),
    BURST4((byte) 0x0d),
    STOP((byte) 0x0e),
    EVENT_MODE((byte) 0x0f),
    NORMAL_MODE((byte) 0x10),
    SEND_EKG((byte) 0x11),
    TWO_CHANNELS((byte) 0x12),

    /**
     * 0xff cast to byte is -1 when compared with other byte values.
     */
    ERROR((byte) 0xff);



    final byte code;

    TagCommand(byte code) {
        this.code = code;
    }
}
