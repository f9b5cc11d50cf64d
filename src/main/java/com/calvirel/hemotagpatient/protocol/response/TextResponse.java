/*
 * Response holding free text, always with status code minus one.
 */
package com.calvirel.hemotagpatient.protocol.response;

public final class TextResponse extends Response {
    public final String text;

    public TextResponse(String text) {
        super(new Integer(-1));
        this.text = text;
    }
}
