package transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.connection.auth2.AuthMessage;
import com.connection.auth2.LoadedToken;
import com.connection.auth2.LoadedTokenDataList;
import com.connection.auth2.MobileAuthParams;
import com.connection.auth2.XYZSessionTokenType;
import com.connection.connect.BaseConnectLogic;
import com.connection.connect.Connection;
import com.connection.connect.ConnectionError;

import account.AccountChangeCallback;
import account.AccountChangeCommand;
import account.AccountChangeMessage;

import atws.shared.app.TrustedCertificateStore;

import commands.BaseCommand;

import fields.FieldDefs;

import fix.message.FixMessage;
import fix.message.ServerResponse;

import java.security.cert.X509Certificate;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import login.Credentials;
import login.LoginCallback;
import login.LoginCommand;
import login.LoginMessage;

import payloads.AccountChangeResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The app's transport against the stand-in server: connect through the host setting, log in by
 * answering the server's challenge (as ControlRegistry.login and sendAuthResponse do), ping.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTransportTest {
    private StandInServer server;
    private ConnectionHandler connection;

    @Before
    public void startServer() throws Exception {
        startServer(false);
    }

    private void startServer(boolean ssl) throws Exception {
        if (server != null) {
            server.stop();
        }
        server = StandInServer.start(StandInServer.defaultDataFile(), ssl);
        server.quiet = true;
        BaseConnectLogic.instance().setHosts(server.hostSetting(), null, ssl);
    }

    @After
    public void stopServer() throws Exception {
        if (connection != null) {
            connection.disconnect(ConnectionHandler.createError(null, "test done", ConnectionError.LOGOUT));
        }
        server.stop();
    }

    private CompletableFuture<Object> login(String user, String password, boolean paper) {
        return login(new Credentials(user, password, null, paper ? Credentials.PAPER : 0), null);
    }

    /**
     * Connects and logs in; the future completes with the login response, "code: refusal text",
     * or the connection error.
     */
    private CompletableFuture<Object> login(Credentials credentials, MobileAuthParams params) {
        CompletableFuture<Object> result = new CompletableFuture<>();
        LoginCallback callback = new LoginCallback() {
            @Override
            public void onTokenReady() {
            }

            @Override
            public void onSuccess(Object response) {
                result.complete(response);
            }

            @Override
            public void onLoginRefused(Integer code, String text) {
                result.complete(code + ": " + text);
            }
        };
        long requestId = 77;
        LoginCommand command = new LoginCommand(callback);
        connection = new ConnectionHandler(BaseConnectLogic.instance().connectParams(10000L), null, true);
        connection.setListener(new StandInSession.QuietListener() {
            @Override
            public void onConnected(long connectTime, boolean secure) {
                connection.startSession();
                LoginMessage message = LoginMessage.create(credentials, requestId, false, "test-device", false, null, params,
                        false, null, false, null, null, false);
                connection.dispatcher().registerCommand(message.requestId(), command);
                connection.send(message);
            }

            @Override
            public void onAuthMessage(AuthMessage message) {
                connection.send(LoginMessage.authResponse(requestId, message.challenge(), message.response(credentials.secret()), null,
                        message.responseType()));
            }

            @Override
            public void onDisconnected(ConnectionError error, Connection c) {
                result.complete(error);
            }

        });
        return result;
    }

    @Test
    public void logsInWithUserOfDataFile() throws Exception {
        Object result = login("alice", "alice-pass-1", false).get(10, TimeUnit.SECONDS);
        ServerResponse response = (ServerResponse) result;
        assertEquals("alice", FieldDefs.USERNAME.get(response.getMessage()));
        assertEquals("U1000001,Alice main,,B;U1000002,Alice joint", FieldDefs.ACCOUNTS.get(response.getMessage()));
        assertTrue(FieldDefs.ALLOWED_FEATURES.get(response.getMessage()).contains("orderPreview"));
        assertEquals(StandInServer.BUILD, FieldDefs.SERVER_BUILD.get(response.getMessage()));
        assertNotNull(FieldDefs.SESSION_ID.get(response.getMessage()));
    }

    @Test
    public void switchesToAnotherAccountOfTheUser() throws Exception {
        login("alice", "alice-pass-1", false).get(10, TimeUnit.SECONDS);
        assertEquals("U1000002", changeAccount("U1000002"));
        assertEquals("failed: no account DU100001 for alice", changeAccount("DU100001"));
    }

    private String changeAccount(String code) throws Exception {
        CompletableFuture<String> result = new CompletableFuture<>();
        AccountChangeMessage message = AccountChangeMessage.create(code);
        connection.dispatcher().registerCommand(message.requestId(), new AccountChangeCommand(new AccountChangeCallback() {
            @Override
            public void onChanged(AccountChangeResult changed) {
                result.complete(changed.accountCode());
            }

            @Override
            public void onFail(String reason) {
                result.complete("failed: " + reason);
            }
        }));
        connection.send(message);
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void paperLoginGetsPaperAccountsOrIsRefused() throws Exception {
        ServerResponse paper = (ServerResponse) login("alice", "alice-pass-1", true).get(10, TimeUnit.SECONDS);
        assertEquals("DU100001,Alice paper", FieldDefs.ACCOUNTS.get(paper.getMessage()));
        connection.disconnect(ConnectionHandler.createError(null, "next", ConnectionError.LOGOUT));
        assertEquals("15: no paper trading account for bob", login("bob", "bob-pass-2", true).get(10, TimeUnit.SECONDS));
    }

    @Test
    public void wrongPasswordIsRefusedByServer() throws Exception {
        Object result = login("alice", "wrong", false).get(10, TimeUnit.SECONDS);
        assertEquals("1: invalid username or password", result);
        assertFalse(server.sessions.iterator().next().isLoggedIn());
    }

    @Test
    public void loginWithIssuedTokenNeedsNoPassword() throws Exception {
        MobileAuthParams askToken = new MobileAuthParams().secondaryMask(XYZSessionTokenType.PERM_TOKEN.xyzMaskId());
        ServerResponse first = (ServerResponse) login(new Credentials("alice", "alice-pass-1", null, 0), askToken)
                .get(10, TimeUnit.SECONDS);
        LoadedToken token = LoadedToken.fromWire("alice", FieldDefs.ISSUED_TOKEN.get(first.getMessage()));
        connection.disconnect(ConnectionHandler.createError(null, "next", ConnectionError.LOGOUT));
        MobileAuthParams offerToken = new MobileAuthParams().authMask(XYZSessionTokenType.PERM_TOKEN.loginCustomMaskId());
        ServerResponse restored = (ServerResponse) login(new Credentials("alice", null, new LoadedTokenDataList(token), 0),
                offerToken).get(10, TimeUnit.SECONDS);
        assertEquals("alice", FieldDefs.USERNAME.get(restored.getMessage()));
        connection.disconnect(ConnectionHandler.createError(null, "next", ConnectionError.LOGOUT));
        assertEquals("1: invalid or expired token", login(new Credentials("bob", null, new LoadedTokenDataList(token), 0),
                offerToken).get(10, TimeUnit.SECONDS));
    }

    @Test
    public void untrustedCertificateIsRefusedUntilTheUserTrustsIt() throws Exception {
        startServer(true);
        ConnectionError refused = (ConnectionError) login("bob", "bob-pass-2", false).get(10, TimeUnit.SECONDS);
        assertEquals(ConnectionError.UNTRUSTED_CERTIFICATE, refused.code());
        assertTrue(connection.info().isKeyStoreLoaded());
        assertFalse(connection.info().isTrusted());
        X509Certificate certificate = connection.info().getCertificate();
        assertTrue(certificate.getSubjectX500Principal().getName().contains("CN=standin"));
        TrustedCertificateStore.addTrusted(connection.info().host(), certificate);
        try {
            Object result = login("bob", "bob-pass-2", false).get(10, TimeUnit.SECONDS);
            assertEquals("bob", FieldDefs.USERNAME.get(((ServerResponse) result).getMessage()));
            assertTrue(connection.info().isTrusted());
        } finally {
            TrustedCertificateStore.removeHost(connection.info().host());
        }
    }

    @Test
    public void pingIsAnsweredWithHeartbeat() throws Exception {
        login("bob", "bob-pass-2", false).get(10, TimeUnit.SECONDS);
        CompletableFuture<ServerResponse> reply = new CompletableFuture<>();
        FixMessage ping = new FixMessage(Dispatcher.TEST_REQUEST);
        ping.addNewId();
        ping.addField(FieldDefs.TEST_REQ_ID.create("ping-1"));
        connection.dispatcher().registerCommand(ping.requestId(), new BaseCommand() {
            @Override
            public void onResponse(ServerResponse response) {
                reply.complete(response);
            }
        });
        connection.send(ping);
        ServerResponse heartbeat = reply.get(10, TimeUnit.SECONDS);
        assertEquals(Dispatcher.HEARTBEAT, heartbeat.getType());
        assertEquals("ping-1", FieldDefs.TEST_REQ_ID.get(heartbeat.getMessage()));
    }
}
