/*
 * Volley HTTP stack whose connections trust only the certificate in the raw resource server, read
 * through AppState's context. Each new connection gets a fresh SSLContext whose sole trust manager
 * is a ServerCertTrustManager, plus a DefaultHostnameVerifier.
 */
package com.calvirel.hemotagpatient.app;

import calvirel.com.hemotagpatient.R;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class SslPinnedHurlStack extends HurlStack {
    final AppState state;

    public SslPinnedHurlStack(AppState state) {
        this.state = state;
    }

    @Override
    protected final HttpURLConnection createConnection(URL url) throws IOException {
        // The cast needs an https URL; any other connection type makes it throw ClassCastException
        // outside the try block.
        HttpsURLConnection c = (HttpsURLConnection) super.createConnection(url);

        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            // The certificate is read and parsed again for every connection.
            InputStream caInput = state.context.getResources().openRawResource(R.raw.server);
            Certificate ca = cf.generateCertificate(caInput);
            caInput.close();

            KeyStore keyStore = KeyStore.getInstance("BKS");
            // Loading with nulls creates an empty in-memory store, which then holds just this one
            // certificate under the alias ca.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // The factory built from this store is relied on to return an X509 trust manager as
            // its first entry.
            X509TrustManager defaultTrustManager = (X509TrustManager) tmf.getTrustManagers()[0];

            TrustManager[] wrappedTrustManagers = new TrustManager[]{
                    new ServerCertTrustManager(state, defaultTrustManager)
            };

            SSLContext sslContext = null;
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, wrappedTrustManagers, null);

            c.setSSLSocketFactory(sslContext.getSocketFactory());
            c.setHostnameVerifier(new DefaultHostnameVerifier(state));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return c;
    }
}
