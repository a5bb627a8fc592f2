/*
 * Wraps the platform's default TLS socket factory and passes every socket made by any of the five
 * createSocket overloads through strict(), which leaves only TLS 1.2 and 1.3 enabled on it.
 * Cipher-suite queries go straight to the delegate, so suite choice is the platform's own. No
 * connection made through this factory can negotiate an older protocol, even if the platform still
 * supports one.
 */
package com.amazon.workspaces.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The process-wide HTTPS socket factory: sockets from the platform's default TLS context, with
 * only TLS 1.2 and later enabled, so no connection falls back to SSL 3, TLS 1.0 or TLS 1.1.
 */
public class StrictTlsSocketFactory extends SSLSocketFactory {
    /**
     * Compared by exact name with each socket's supported protocols; a protocol not named here is
     * never enabled, and a name here that the platform lacks is simply skipped.
     */
    private static final List<String> ALLOWED_PROTOCOLS = Arrays.asList("TLSv1.2", "TLSv1.3");

    private final SSLSocketFactory mDelegate;

    public StrictTlsSocketFactory() {
        try {
            // The default context brings the platform's trust and key managers. A missing default
            // becomes an unchecked exception, since this no-argument constructor declares none.
            mDelegate = SSLContext.getDefault().getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("No default TLS context", e);
        }
    }

    /**
     * Keeps the socket's supported protocols that are allowed, in the socket's own order:
     * supported [TLSv1, TLSv1.1, TLSv1.2, TLSv1.3] leaves [TLSv1.2, TLSv1.3]. A socket that is not
     * an SSLSocket comes back unchanged.
     */
    private Socket strict(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            List<String> enabled = new ArrayList<String>();
            for (String protocol : sslSocket.getSupportedProtocols()) {
                if (ALLOWED_PROTOCOLS.contains(protocol)) {
                    enabled.add(protocol);
                }
            }
            // Runs before the socket is returned, so before the caller can start a handshake. If
            // the socket supports neither allowed version, its enabled list is set empty.
            sslSocket.setEnabledProtocols(enabled.toArray(new String[0]));
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return mDelegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return mDelegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // The layering form wraps an already connected plain socket in TLS; it is narrowed the
        // same way as the other overloads.
        return strict(mDelegate.createSocket(socket, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return strict(mDelegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return strict(mDelegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return strict(mDelegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return strict(mDelegate.createSocket(address, port, localAddress, localPort));
    }
}
