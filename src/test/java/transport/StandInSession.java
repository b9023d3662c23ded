package transport;

import static org.junit.Assert.assertTrue;

import com.connection.auth2.AuthMessage;
import com.connection.connect.BaseConnectLogic;
import com.connection.connect.ConnectListener;
import com.connection.connect.Connection;
import com.connection.connect.ConnectionError;

import commands.BaseCommand;

import fix.message.FixMessage;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import login.Credentials;
import login.LoginCallback;
import login.LoginCommand;
import login.LoginMessage;

import standin.StandInServer;

/**
 * A test's session with the stand-in server: the server started on this machine with its data
 * file, its user alice logged in over the app's own connection, and messages sent with the
 * commands that take their answers.
 */
public final class StandInSession implements AutoCloseable {
    public final StandInServer server;
    public final ConnectionHandler connection;

    private StandInSession(StandInServer server, ConnectionHandler connection) {
        this.server = server;
        this.connection = connection;
    }

    public static StandInSession logIn() throws Exception {
        StandInServer server = StandInServer.start(StandInServer.defaultDataFile());
        server.quiet = true;
        BaseConnectLogic.instance().setHosts(server.hostSetting(), null, false);
        Credentials credentials = new Credentials("alice", "alice-pass-1", null, 0);
        CompletableFuture<Object> loggedIn = new CompletableFuture<>();
        ConnectionHandler connection = new ConnectionHandler(BaseConnectLogic.instance().connectParams(10000L), null, true);
        StandInSession session = new StandInSession(server, connection);
        connection.setListener(new QuietListener() {
            @Override
            public void onConnected(long connectTime, boolean secure) {
                connection.startSession();
                LoginMessage message = LoginMessage.create(credentials, 1, false, "test-device", false, null, null, false,
                        null, false, null, null, false);
                session.send(message, new LoginCommand(new LoginCallback() {
                    @Override
                    public void onTokenReady() {
                    }

                    @Override
                    public void onSuccess(Object response) {
                        loggedIn.complete(response);
                    }

                    @Override
                    public void onLoginRefused(Integer code, String text) {
                        loggedIn.complete(text);
                    }
                }));
            }

            @Override
            public void onAuthMessage(AuthMessage message) {
                connection.send(LoginMessage.authResponse(1, message.challenge(), message.response(credentials.secret()), null,
                        message.responseType()));
            }

            @Override
            public void onDisconnected(ConnectionError error, Connection c) {
                loggedIn.complete(error);
            }

        });
        assertTrue(loggedIn.get(10, TimeUnit.SECONDS) instanceof fix.message.ServerResponse);
        return session;
    }

    public void send(FixMessage message, BaseCommand command) {
        connection.dispatcher().registerCommand(message.requestId(), command);
        connection.send(message);
    }

    @Override
    public void close() throws Exception {
        connection.disconnect(ConnectionHandler.createError(null, "test done", ConnectionError.LOGOUT));
        server.stop();
    }

    /** A test's connection listener: only the calls a test waits for are its own. */
    public abstract static class QuietListener implements ConnectListener {
        @Override
        public void onForcedClose() {
        }

        @Override
        public void onMessage(String message) {
        }

        @Override
        public void onTimeout() {
        }

        @Override
        public boolean isActive() {
            return true;
        }

        @Override
        public void log(String message) {
        }
    }
}
