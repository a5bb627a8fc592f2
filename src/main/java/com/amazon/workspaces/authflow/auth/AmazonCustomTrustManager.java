package com.amazon.workspaces.authflow.auth;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * CustomTrustManager is to determine the Server certificates are to be trusted.
 */
public class AmazonCustomTrustManager implements X509TrustManager {
    public final String TAG = this.getClass().getSimpleName();

    private static final String BEGIN_CERTIFICATE_MARKER = "-----BEGIN CERTIFICATE-----";
    private static final String END_CERTIFICATE_MARKER = "-----END CERTIFICATE-----";
    private static final String NEW_LINE_CHAR = "\n";
    private List<X509TrustManager> trustManagers = new ArrayList<>();

    private X509Certificate mCertificate;

    /**
     * The pinned certificate is parsed before the platform trust managers are collected.
     */
    public AmazonCustomTrustManager(Resource resource)
            throws NoSuchAlgorithmException, KeyStoreException {
        initializeFormattedCertificate(resource);
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default trust store.
        factory.init((KeyStore) null);

        for (TrustManager tm : factory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                trustManagers.add((X509TrustManager) tm);
            }
        }
    }

    /**
     * The value from getSNI() is treated as PEM certificate text. If it is absent or fails to
     * parse, mCertificate stays null and the pinned fallback never matches.
     */
    private void initializeFormattedCertificate(Resource resource) {

        // If resource or SNI is empty, there is no special handling of SNI. So, just return.
        if (resource == null || TextUtils.isEmpty(resource.getSNI())) {
            return;
        }

        String certificate = resource.getSNI();
        if (!TextUtils.isEmpty(certificate)) {
            // Get rid of Certificate Markers, trim leading and trailing whitespace
            certificate = certificate.replace(BEGIN_CERTIFICATE_MARKER, "").replace(END_CERTIFICATE_MARKER, "").trim();
            // Replace 1 or more spaces with a single space.
            certificate = certificate.replaceAll(" +", " ");
            // Replace all single space with a new line.
            certificate = certificate.replaceAll(" ", NEW_LINE_CHAR);
            // Add markers
            certificate = BEGIN_CERTIFICATE_MARKER + NEW_LINE_CHAR + certificate + NEW_LINE_CHAR + END_CERTIFICATE_MARKER;

            try {
                ByteArrayInputStream is = new ByteArrayInputStream(certificate.getBytes());
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                mCertificate = (X509Certificate) cf.generateCertificate(is);
            } catch (Exception exc) {
                Log.e(TAG, "Error occurred while parsing the server certificate", exc);
            }
        }
    }

    @Override
    public void checkClientTrusted(
            X509Certificate[] chain,
            String authType) throws CertificateException {

        // Client checks use only the first platform trust manager, with no pinned fallback.
        X509TrustManager defaultX509TrustManager = trustManagers.get(0);
        defaultX509TrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(
            X509Certificate[] chain,
            String authType) throws CertificateException {

        // The chain is accepted as soon as any platform trust manager accepts it.
        for (X509TrustManager tm : trustManagers) {
            try {
                tm.checkServerTrusted(chain, authType);
                return;
            } catch (CertificateException e) {
                Log.e(TAG, "Exception occurred while checking the certificate validation", e);
            }
        }

        // This is reached only after every platform trust manager has rejected the chain. Only the
        // server's own certificate, the first in the chain, may be the pinned one.
        if (validateAmazonSelfSignedProvisioningCertificate(chain[0])) {
            return;
        }

        throw new CertificateException();
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Only the platform issuers are listed; the pinned certificate is never included.
        ArrayList<X509Certificate> list = new ArrayList<>();
        for (X509TrustManager tm : trustManagers) {
            list.addAll(Arrays.asList(tm.getAcceptedIssuers()));
        }
        return list.toArray(new X509Certificate[list.size()]);
    }

    /**
     * This is to accept the self signed certificate from the Amazon Provisioning site.
     */
    private boolean validateAmazonSelfSignedProvisioningCertificate(X509Certificate x509Cert) {
        boolean isCertificateValid = false;
        if (mCertificate != null) {
            isCertificateValid = mCertificate.equals(x509Cert);
        }
        return isCertificateValid;
    }
}
