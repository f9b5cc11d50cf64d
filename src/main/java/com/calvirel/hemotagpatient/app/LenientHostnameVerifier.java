package com.calvirel.hemotagpatient.app;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Delegates to the platform default hostname check.
 */
final class LenientHostnameVerifier implements HostnameVerifier {
    final VolleySingleton owner;

    LenientHostnameVerifier(VolleySingleton owner) {
        this.owner = owner;
    }

    @Override
    public final boolean verify(String host, SSLSession session) {
        HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();

        return verifier.verify(host, session);
    }
}
