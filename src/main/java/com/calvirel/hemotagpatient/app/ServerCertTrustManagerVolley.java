/*
 * Trust manager that SslPinnedVolleyStack wraps around the trust manager built from the bundled
 * certificate; server checks go to that delegate, and failures are logged and then rethrown.
 */
package com.calvirel.hemotagpatient.app;

import android.util.Log;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

final class ServerCertTrustManagerVolley implements X509TrustManager {

    final VolleySingleton owner;
    final X509TrustManager delegate;

    ServerCertTrustManagerVolley(VolleySingleton owner, X509TrustManager delegate) {
        this.owner = owner;
        this.delegate = delegate;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) {
        try {
            // A non-empty chain only has its first certificate's validity dates checked, and the
            // delegate is consulted only for a null or empty chain.
            if (chain != null && chain.length > 0){
                chain[0].checkValidity();
            } else {
                delegate.checkClientTrusted(chain, authType);
            }
        } catch (java.security.cert.CertificateException ex) {
            // The failure is only logged, so this method returns normally and does not reject the
            // client chain.
            Log.w("checkClientTrusted", ex.toString());
        }
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Only chains anchored in the bundled server certificate are accepted.
        try {
            delegate.checkServerTrusted(chain, authType);
        } catch (CertificateException ex) {
            Log.w("checkServerTrusted", ex.toString());
            // Rethrowing after the log lets the TLS handshake fail when the delegate rejects the
            // chain.
            throw ex;
        }
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}
