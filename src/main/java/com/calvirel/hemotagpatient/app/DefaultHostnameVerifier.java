/*
 * Hostname check that SslPinnedHurlStack installs on each HTTPS connection it creates.
 */
package com.calvirel.hemotagpatient.app;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class DefaultHostnameVerifier implements HostnameVerifier {
    final AppState state;

    DefaultHostnameVerifier(AppState state) {
        this.state = state;
    }

    @Override
    public final boolean verify(String host, SSLSession session) {
        // The platform default verifier is fetched on every call, so the result matches what
        // HttpsURLConnection would decide on its own.
        HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
        return verifier.verify(host, session);
    }
}
