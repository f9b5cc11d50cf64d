/*
 * Base for protocol replies, holding a public, mutable status code.
 */
package com.calvirel.hemotagpatient.protocol.response;

public abstract class Response {
    public Integer code;

    public Response(Integer code) {
        this.code = code;
    }
}
