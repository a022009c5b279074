/*
 * Checks certificate chains by handing them to the platform's default X509 trust manager, which is
 * looked up once and cached. The lookup is synchronized, so concurrent first calls share one
 * result. A failed lookup surfaces as CertificateException from the check methods and as an empty
 * issuer list from getAcceptedIssuers.
 */
package com.nativex.net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustAllManager implements X509TrustManager {

    private X509TrustManager defaultTrustManager;

    private synchronized X509TrustManager getDefaultTrustManager() throws CertificateException {
        if (defaultTrustManager == null) {
            try {
                TrustManagerFactory factory = TrustManagerFactory
                        .getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory load the system's default trust store.
                factory.init((KeyStore) null);
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        // Keeps the first X509 manager the factory returns and stops searching.
                        defaultTrustManager = (X509TrustManager) manager;
                        break;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new CertificateException(e);
            }
            if (defaultTrustManager == null) {
                // Reached when the factory offers no X509 manager; the field stays null, so the
                // next call tries the lookup again.
                throw new CertificateException("No X509TrustManager available");
            }
        }
        return defaultTrustManager;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        getDefaultTrustManager().checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        getDefaultTrustManager().checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        try {
            return getDefaultTrustManager().getAcceptedIssuers();
        } catch (CertificateException e) {
            // This method cannot throw CertificateException, so a failed lookup reports no
            // accepted issuers.
            return new X509Certificate[0];
        }
    }
}
