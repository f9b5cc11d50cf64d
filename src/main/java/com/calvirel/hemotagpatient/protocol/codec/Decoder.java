/*
 * Turns raw frame bytes into an integer, a long or scaled samples.
 */
package com.calvirel.hemotagpatient.protocol.codec;

public interface Decoder {

    Integer toInteger(byte[] bytes);

    Long toLong(byte[] bytes);

    double[] toDoubles(byte[] bytes);
}
