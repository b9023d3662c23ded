package transport;

import atws.shared.app.TrustedCertificateStore;

import com.connection.connect.ConnectListener;
import com.connection.connect.ConnectMessage;
import com.connection.connect.ConnectParams;
import com.connection.connect.Connection;
import com.connection.connect.ConnectionError;
import com.connection.connect.ConnectionInfo;
import com.connection.fix.FixUtils;

import fix.message.ServerMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import utils.Logger;

/**
 * A TCP (or TLS) connection to the server carrying framed tag=value messages (see FixUtils).
 * A server certificate that neither the system nor the user trusts ends the connect with
 * UNTRUSTED_CERTIFICATE, its certificate kept in info().
 * Connecting starts when the listener is set, on a thread of its own, which then reads the
 * incoming frames and hands them to the dispatcher. onDisconnected is reported once.
 */
public class ConnectionHandler extends Connection {
    public final ConnectParams params;
    public final ConnectionHandler previous;
    public final boolean ownThread;
    public final Dispatcher dispatcher;
    public final ConnectionInfo info;
    public final AtomicBoolean ended = new AtomicBoolean();
    public final List<ServerMessage> early = new ArrayList<>();
    public volatile ConnectListener listener;
    public volatile Socket socket;
    public volatile OutputStream out;
    public volatile boolean closing;
    public volatile boolean quietClose;
    public boolean sessionStarted;
    public Thread thread;
    public String loginTag;

    /**
     * previous is the connection this one replaces, or null. With ownThread false, connect and
     * read run on the thread that sets the listener.
     */
    public ConnectionHandler(ConnectParams params, ConnectionHandler previous, boolean ownThread) {
        this.params = params;
        this.previous = previous;
        this.ownThread = ownThread;
        this.dispatcher = new Dispatcher(this);
        this.info = new ConnectionInfo(params.address().host(), params.address().port(), params.isSsl());
    }

    public static ConnectionError createError(Throwable cause, String reason, int code) {
        return new ConnectionError(cause, reason, code);
    }

    public synchronized void setListener(ConnectListener listener) {
        this.listener = listener;
        if (thread == null) {
            thread = new Thread(this::run, "Connection " + info);
            if (ownThread) {
                thread.start();
            } else {
                thread.run();
            }
        }
    }

    public final void run() {
        Socket s = null;
        try {
            s = params.isSsl() ? sslContext().getSocketFactory().createSocket() : new Socket();
            socket = s;
            s.connect(new InetSocketAddress(info.host(), info.port()), (int) Math.min(Integer.MAX_VALUE, params.connectTimeoutMs()));
            s.setTcpNoDelay(true);
            if (s instanceof SSLSocket) {
                SSLSocket ssl = (SSLSocket) s;
                ssl.startHandshake();
                Certificate[] chain = ssl.getSession().getPeerCertificates();
                info.certificate = chain.length > 0 && chain[0] instanceof X509Certificate ? (X509Certificate) chain[0] : null;
                if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(info.host(), ssl.getSession())
                        && (info.certificate == null || !TrustedCertificateStore.isTrusted(info.host(), info.certificate))) {
                    throw new SSLHandshakeException("the certificate does not match the host " + info.host());
                }
                info.trusted = true;
            }
            out = s.getOutputStream();
        } catch (SocketTimeoutException e) {
            ConnectListener l = listener;
            if (l != null) {
                l.onTimeout();
            }
            end(createError(e, "connect timeout to " + info, ConnectionError.TIMEOUT));
            return;
        } catch (SSLHandshakeException e) {
            end(createError(e, "the certificate of " + info + " is not trusted", ConnectionError.UNTRUSTED_CERTIFICATE));
            return;
        } catch (IOException | GeneralSecurityException e) {
            end(createError(e, closing ? "closed" : "cannot connect to " + info + ": " + e.getMessage(), ConnectionError.CONNECT_FAILED));
            return;
        }
        info.connectTime = System.currentTimeMillis();
        ConnectListener l = listener;
        if (l != null) {
            l.log("connected to " + info);
            l.onConnected(info.connectTime, params.isSsl());
        }
        try {
            InputStream in = s.getInputStream();
            String body;
            while ((body = FixUtils.readFrame(in)) != null) {
                ServerMessage message = ServerMessage.parse(body);
                synchronized (early) {
                    if (!sessionStarted) {
                        early.add(message);
                        continue;
                    }
                }
                dispatcher.onMessage(message);
            }
            end(createError(null, "closed by server", ConnectionError.SERVER_DROP));
        } catch (IOException e) {
            end(createError(e, closing ? "closed" : "connection lost: " + e.getMessage(),
                    closing ? ConnectionError.CLIENT_CLOSE : ConnectionError.SERVER_DROP));
        }
    }

    /**
     * TLS that trusts what the system trusts, and also a certificate the user accepted for this
     * host (TrustedCertificateStore). The certificate of a refused server is kept in info, so the
     * user can be asked to trust it.
     */
    public final SSLContext sslContext() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        info.keyStoreLoaded = true;
        final X509TrustManager system = (X509TrustManager) factory.getTrustManagers()[0];
        X509TrustManager trust = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                system.checkClientTrusted(chain, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                try {
                    system.checkServerTrusted(chain, authType);
                } catch (CertificateException e) {
                    if (chain.length > 0 && TrustedCertificateStore.isTrusted(info.host(), chain[0])) {
                        return;
                    }
                    info.certificate = chain.length > 0 ? chain[0] : null;
                    throw e;
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return system.getAcceptedIssuers();
            }
        };
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[] {trust}, null);
        return context;
    }

    @Override
    public void startSession() {
        List<ServerMessage> pending;
        synchronized (early) {
            sessionStarted = true;
            pending = new ArrayList<>(early);
            early.clear();
        }
        for (ServerMessage message : pending) {
            dispatcher.onMessage(message);
        }
    }

    @Override
    public void send(ConnectMessage message) {
        OutputStream stream = out;
        if (stream == null || closing) {
            Logger.warning("ConnectionHandler: not connected, dropped " + message);
            return;
        }
        byte[] bytes = message.toBytes();
        if (bytes == null) {
            Logger.error("ConnectionHandler: cannot encode " + message);
            return;
        }
        try {
            synchronized (stream) {
                stream.write(bytes);
                stream.flush();
            }
        } catch (IOException e) {
            disconnect(createError(e, "send failed: " + e.getMessage(), ConnectionError.SERVER_DROP));
        }
    }

    @Override
    public void disconnect(ConnectionError error) {
        closing = true;
        closeSocket();
        end(error);
    }

    @Override
    public void close(CloseCallback callback) {
        quietClose = true;
        closing = true;
        closeSocket();
        Thread t = thread;
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(2000L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ended.set(true);
        if (callback != null) {
            callback.onClosed();
        }
    }

    public final void closeSocket() {
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                Logger.warning("ConnectionHandler: close " + e);
            }
        }
    }

    /** Reports the end once, unless the connection was closed quietly. */
    public final void end(ConnectionError error) {
        closing = true;
        closeSocket();
        dispatcher.cleanup();
        if (!quietClose && ended.compareAndSet(false, true)) {
            ConnectListener l = listener;
            if (l != null) {
                l.onDisconnected(error, this);
            }
        }
    }

    @Override
    public boolean isClosing() {
        return closing;
    }

    @Override
    public Dispatcher dispatcher() {
        return dispatcher;
    }

    @Override
    public ConnectionInfo info() {
        return info;
    }

    public ConnectionInfo getConnectionInfo() {
        return info;
    }

    public Dispatcher getResponseProcessor() {
        return dispatcher;
    }

    /** The server name the host setting gave, asked for at login; null for the default. */
    public String serverName() {
        return params.address().server();
    }

    @Override
    public void setLoginTag(String tag) {
        loginTag = tag;
    }

    public String loginTag() {
        return loginTag;
    }

    /** What this connection keeps of the user's credentials for the next login and reconnects. */
    public interface CredentialStore {
        void clear();
    }

    /** The stored session token (TokenStorage): cleared, the next login starts from the user's own credentials. */
    public CredentialStore getCredentialStore() {
        return com.connection.auth2.TokenStorage::clear;
    }

    public boolean isConnected() {
        return out != null && !closing;
    }
}
