/*
 * Hostname check that SslPinnedVolleyStack installs on each HTTPS connection of the shared Volley
 * queue.
 */
package com.calvirel.hemotagpatient.app;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class DefaultHostnameVerifierVolley implements HostnameVerifier {
    final VolleySingleton owner;

    DefaultHostnameVerifierVolley(VolleySingleton owner) {
        this.owner = owner;
    }

    @Override
    public final boolean verify(String host, SSLSession session) {
        // Every call fetches the platform default verifier and returns its verdict unchanged.
        HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();

        return verifier.verify(host, session);
    }
}
