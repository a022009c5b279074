/*
 * Supplies TLS sockets from an SSLContext that is created on first use and kept per instance.
 * Every createSocket variant forwards to that context's own socket factory. The context uses the
 * default key and trust managers. Any failure while creating it is rethrown as an IOException
 * carrying only the message.
 */
package com.nativex.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class SslTrustSocketFactory extends SSLSocketFactory {

    /**
     * Null until the first socket is requested; getSslContext fills it and reuses it afterwards.
     */
    private SSLContext sslContext = null;

    private static SSLContext createSslContext() throws IOException {
        try {
            SSLContext context = SSLContext.getInstance("TLS");

            // Uses the platform's default trust managers to verify server certificates
            context.init(null, null, null);
            return context;

        } catch (Exception e) {
            e.printStackTrace();
            // Wraps every failure, including a missing TLS provider, in IOException, so callers of
            // createSocket see one checked exception type.
            throw new IOException(e.getMessage());
        }
    }

    private SSLContext getSslContext() throws IOException {
        if (sslContext == null) {
            sslContext = SslTrustSocketFactory.createSslContext();
        }
        return sslContext;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException {
        // Layers TLS over an already connected socket for the given host and port. autoClose
        // decides whether closing the TLS socket also closes the underlying one.
        return getSslContext().getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public boolean equals(Object o) {
        // Any instance equals any other instance of exactly this class, so separate factories
        // compare as one; subclasses never match because getClass is compared.
        return o != null && o.getClass().equals(SslTrustSocketFactory.class);
    }

    @Override
    public int hashCode() {
        // A class-wide constant, consistent with equals.
        return SslTrustSocketFactory.class.hashCode();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return null;
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return null;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return getSslContext().getSocketFactory().createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port) throws IOException {
        return getSslContext().getSocketFactory().createSocket(address, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return getSslContext().getSocketFactory()
                .createSocket(host, port, localAddress, localPort);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress,
            int localPort) throws IOException {
        return getSslContext().getSocketFactory()
                .createSocket(address, port, localAddress, localPort);
    }

}
