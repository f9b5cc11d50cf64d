package com.calvirel.hemotagpatient.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the HEMOTAG's NOTIFY packets: 16-byte blocks of AES-128 in ECB mode without padding.
 */
public final class Decryptor {

    // The key the HEMOTAG firmware encrypts with.
    private static final byte[] KEY = {
            0x2E, 0x13, 0x08, 0x65, 0x40, 0x37, 0x71, 0x14, 0x72, 0x29, 0x53, 0x65, 0x03, 0x03, 0x37, 0x12};

    /**
     * data must be a multiple of 16 bytes. With NoPadding, any other length fails and surfaces as
     * IllegalArgumentException. The output is as long as the input.
     */
    public static byte[] decrypt(byte[] data) {
        try {
            // A new Cipher on each call, so calls from several threads share no cipher state.
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Packet cannot be decrypted", e);
        }
    }
}
