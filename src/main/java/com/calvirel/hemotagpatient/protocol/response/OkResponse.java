/*
 * Success response: code zero and a flag always true.
 */
package com.calvirel.hemotagpatient.protocol.response;

public final class OkResponse extends Response {
    public final boolean flag;

    public OkResponse() {
        super(0);
        flag = true;
    }
}
