/*
 * Builds a TLS context from the given trust managers and wraps its socket factory. Each create
 * method delegates to that factory and passes the result through enableTls, while the cipher-suite
 * queries pass straight through.
 */
package com.velvatec.portal.service.cloud;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * A TLS socket factory over the given trust managers that turns on TLS 1.1 and 1.2 on every socket it makes
 * (older Android versions support them but leave them off).
 */
public class TlsSocketFactory extends SSLSocketFactory {
    private static final String[] PROTOCOLS = {"TLSv1.1", "TLSv1.2"};

    private final SSLSocketFactory mFactory;

    public TlsSocketFactory(TrustManager[] trustManagers) throws GeneralSecurityException {
        // Null key managers mean no client certificate is offered, and null randomness takes the
        // platform's default source.
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trustManagers, null);
        mFactory = context.getSocketFactory();
    }

    /**
     * setEnabledProtocols replaces the whole list, so sockets end up with exactly TLS 1.1 and 1.2
     * enabled. A socket that is not an SSLSocket is returned unchanged. The call throws
     * IllegalArgumentException if the provider does not support one of the names.
     */
    private Socket enableTls(Socket socket) {
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(PROTOCOLS);
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return mFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return mFactory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        // The unconnected socket is set up here too, so the protocols are in place before it
        // connects and handshakes.
        return enableTls(mFactory.createSocket());
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTls(mFactory.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(mFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(mFactory.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(mFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(mFactory.createSocket(address, port, localAddress, localPort));
    }
}
