/*
 * Stand-in for the broker's server (not the real one): one client connection. Reads the app's
 * frames, hands each message to the handler of its type, and holds the login state.
 */
package standin;

import com.connection.fix.FixUtils;

import fields.FieldDefs;

import fix.message.ServerMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ClientSession implements Runnable {
    /** Types a client may send before it is logged in: login, heartbeat, test request, logout. */
    public static final Set<String> PRE_LOGIN_TYPES = new HashSet<>(Arrays.asList("A", "0", "1", "5"));

    public final StandInServer server;
    public final Socket socket;
    public final OutputStream out;
    /** Challenges sent and not yet answered, by login request id. */
    public final Map<String, LoginHandler.Pending> pending = new ConcurrentHashMap<>();
    public volatile UserData.User user;
    public volatile boolean paper;
    public volatile String sessionId;
    public volatile String account;

    public ClientSession(StandInServer server, Socket socket) throws IOException {
        this.server = server;
        this.socket = socket;
        this.out = socket.getOutputStream();
    }

    public boolean isLoggedIn() {
        return user != null;
    }

    public void send(Reply reply) throws IOException {
        synchronized (out) {
            out.write(reply.toBytes());
            out.flush();
        }
    }

    /** Answers a message with a reject ("3") that echoes its id. */
    public void reject(ServerMessage message, String text) throws IOException {
        send(new Reply("3").put(FieldDefs.ID, FieldDefs.ID.get(message)).put(FieldDefs.RESULT_OK, false)
                .put(FieldDefs.ERROR_TEXT, text));
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    @Override
    public void run() {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String body;
            while ((body = FixUtils.readFrame(in)) != null) {
                ServerMessage message = ServerMessage.parse(body);
                String type = message.getType();
                MessageHandler handler = server.handler(type);
                if (!isLoggedIn() && !PRE_LOGIN_TYPES.contains(type)) {
                    reject(message, "not logged in");
                } else if (handler == null) {
                    reject(message, "unsupported message type " + type);
                } else {
                    handler.handle(this, message);
                }
            }
        } catch (IOException e) {
            server.log("session ended: " + e.getMessage());
        } finally {
            server.sessions.remove(this);
        }
    }
}
