package com.meldeza.android.welink.socket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * The channels' listening socket. Protocol 1 is TLS with the server certificate handed to
 * WLMuManager.setServerCertInfo (and, when a client certificate was handed to setClientCertInfo,
 * the car must present one it signs); any other protocol (2) is plain TCP.
 */
public class ServerSocketEx extends ServerSocket {

    private static KeyStore serverStore;
    private static String serverPassword;
    private static KeyStore clientStore;

    private final ServerSocket socket;

    public ServerSocketEx(int port, int protocol) throws IOException {
        super();
        socket = protocol == 1 ? createTls() : new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(port));
    }

    public static synchronized void setServerCert(KeyStore store, String password) {
        serverStore = store;
        serverPassword = password;
    }

    public static synchronized void setClientCert(KeyStore store) {
        clientStore = store;
    }

    private static synchronized ServerSocket createTls() throws IOException {
        if (serverStore == null) {
            throw new IOException("no server certificate for the TLS channel");
        }
        try {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(serverStore, serverPassword == null ? new char[0] : serverPassword.toCharArray());
            TrustManagerFactory tmf = null;
            if (clientStore != null) {
                tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(clientStore);
            }
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), tmf == null ? null : tmf.getTrustManagers(), null);
            SSLServerSocket tls = (SSLServerSocket) ssl.getServerSocketFactory().createServerSocket();
            tls.setNeedClientAuth(clientStore != null);
            return tls;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    @Override
    public Socket accept() throws IOException {
        return socket.accept();
    }

    @Override
    public void setReuseAddress(boolean on) throws SocketException {
        socket.setReuseAddress(on);
    }

    @Override
    public int getLocalPort() {
        return socket.getLocalPort();
    }

    @Override
    public boolean isClosed() {
        return socket.isClosed();
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
