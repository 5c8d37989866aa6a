/*
 * Sits in front of the platform's default SSL socket factory. Each createSocket overload hands its
 * arguments to that delegate, then passes the result through noSSLv3, which rewrites the socket's
 * enabled protocol list. Cipher suite queries are passed to the delegate unchanged.
 */
package com.gartefen.main.util.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps the default SSLSocketFactory and takes SSLv3 out of every socket's enabled protocols.
 */
public class NoSSLv3Factory extends SSLSocketFactory {

    private static final String SSLV3 = "SSLv3";

    private final SSLSocketFactory mDelegate;

    public NoSSLv3Factory() {
        // The delegate is captured once at construction; a default factory set later is not picked
        // up by an existing instance.
        mDelegate = HttpsURLConnection.getDefaultSSLSocketFactory();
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
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // This overload layers SSL over the already connected socket s; the layered socket is
        // filtered like the others.
        return noSSLv3(mDelegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return noSSLv3(mDelegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return noSSLv3(mDelegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return noSSLv3(mDelegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return noSSLv3(mDelegate.createSocket(address, port, localAddress, localPort));
    }

    private static Socket noSSLv3(Socket socket) {
        // Sockets that are not SSLSockets are returned untouched.
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            List<String> protocols = new ArrayList<>();
            // Keeps every enabled protocol except SSLv3, in order. Example: ["SSLv3", "TLSv1",
            // "TLSv1.2"] becomes ["TLSv1", "TLSv1.2"].
            for (String protocol : sslSocket.getEnabledProtocols()) {
                if (!SSLV3.equals(protocol)) {
                    protocols.add(protocol);
                }
            }
            // The filtered list replaces the enabled protocols before the socket is returned, so
            // the handshake never offers SSLv3.
            sslSocket.setEnabledProtocols(protocols.toArray(new String[protocols.size()]));
        }
        return socket;
    }
}
