/*
 * Response wrapping a device ControlPacket, with the status code fixed at zero.
 */
package com.calvirel.hemotagpatient.protocol.response;

import com.calvirel.hemotagpatient.device.ControlPacket;

public final class CodedPayloadResponse extends Response {
    public final ControlPacket payload;

    public CodedPayloadResponse(ControlPacket payload) {
        super(0);
        this.payload = payload;
    }
}
