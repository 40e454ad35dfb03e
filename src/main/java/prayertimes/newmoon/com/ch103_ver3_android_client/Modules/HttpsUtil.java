/*
 * Loads the certificate bundled at assets/certs/ch103.cer into a fresh in-memory key store and
 * builds a TLS context whose trust manager uses only that store. It then installs that context's
 * socket factory as the default for HttpsURLConnection.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.content.Context;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class HttpsUtil {

    /**
     * Makes HttpsURLConnection trust the app's own certificate, assets/certs/ch103.cer. Without
     * that asset the platform defaults stay.
     */
    public static void initHttpsUrlConnection(Context context) {
        try {
            InputStream in = context.getAssets().open("certs/ch103.cer");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // A KeyStore must be loaded before entries can be set, and loading with null creates
            // it empty.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ch103", CertificateFactory.getInstance("X.509").generateCertificate(in));
            in.close();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Trust comes from this store alone, so connections using the factory accept only
            // servers this certificate vouches for, not the platform's usual roots.
            tmf.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
            // This affects HttpsURLConnection instances created after this call.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            // A missing asset or an unreadable certificate lands here and is only logged, leaving
            // the default factory as it was.
            e.printStackTrace();
        }
    }
}
