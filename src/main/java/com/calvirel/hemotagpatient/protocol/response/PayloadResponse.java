/*
 * Response wrapping a device ControlPacket together with a status code chosen by the caller.
 */
package com.calvirel.hemotagpatient.protocol.response;

import com.calvirel.hemotagpatient.device.ControlPacket;

public final class PayloadResponse extends Response {
    public final ControlPacket payload;

    public PayloadResponse(ControlPacket payload, Integer code) {
        super(code);
        this.payload = payload;
    }
}
