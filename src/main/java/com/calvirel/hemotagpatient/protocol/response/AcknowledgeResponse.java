/*
 * Response carrying a status code whose flag is always true.
 */
package com.calvirel.hemotagpatient.protocol.response;

public final class AcknowledgeResponse extends Response {
    public final boolean flag;

    public AcknowledgeResponse(Integer code) {
        super(code);
        this.flag = true;
    }
}
