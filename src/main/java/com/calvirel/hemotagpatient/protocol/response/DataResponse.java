/*
 * Response pairing a device DataPacket with the status code supplied by the caller.
 */
package com.calvirel.hemotagpatient.protocol.response;

import com.calvirel.hemotagpatient.device.DataPacket;

public final class DataResponse extends Response {
    public final DataPacket data;

    public DataResponse(DataPacket data, Integer code) {
        super(code);
        this.data = data;
    }
}
