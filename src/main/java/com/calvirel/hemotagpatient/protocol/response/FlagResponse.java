/*
 * Response holding a status code and a caller-chosen boolean flag.
 */
package com.calvirel.hemotagpatient.protocol.response;

public final class FlagResponse extends Response {
    public final boolean flag;

    public FlagResponse(Integer code, boolean flag) {
        super(code);
        this.flag = flag;
    }
}
