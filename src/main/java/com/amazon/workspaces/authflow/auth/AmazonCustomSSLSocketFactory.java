package com.amazon.workspaces.authflow.auth;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * Makes the TLS sockets for session provisioning. They trust what the platform trusts and, through
 * AmazonCustomTrustManager, the provisioning certificate pinned in the resource.
 */
public class AmazonCustomSSLSocketFactory {
    private final SSLContext mSslContext;

    public AmazonCustomSSLSocketFactory(Resource resource) throws GeneralSecurityException {
        mSslContext = SSLContext.getInstance("TLS");
        mSslContext.init(null, new TrustManager[] { new AmazonCustomTrustManager(resource) }, null);
    }

    public Socket createSocket(String host, int port) throws IOException {
        return mSslContext.getSocketFactory().createSocket(host, port);
    }
}
