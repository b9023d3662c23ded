package transport;

import com.connection.auth2.AuthMessage;
import com.connection.connect.BaseDispatcher;
import com.connection.connect.ConnectListener;
import com.connection.connect.ConnectMessage;
import com.connection.connect.ConnectionError;

import commands.BaseCommand;

import connection.ConnectionSettings;

import fields.FieldDefs;

import fix.message.FixMessage;
import fix.message.ServerMessage;
import fix.message.ServerResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import login.LoginCallback;
import login.LoginMessage;

import utils.Logger;

/**
 * Routes each received message. Admin messages are answered here (a test request gets a
 * heartbeat, a logout closes the connection); a login challenge goes to the connection listener
 * (onAuthMessage). A message with a request id goes to the command
 * registered for that id; other messages go to the standing command of their type. Interceptors
 * see each response first.
 */
public class Dispatcher extends BaseDispatcher {
    public static final String HEARTBEAT = "0";
    public static final String TEST_REQUEST = "1";
    public static final String REJECT = "3";
    public static final String LOGOUT = "5";

    public final ConnectionHandler connection;
    public final Map<String, BaseCommand> commands = new ConcurrentHashMap<>();
    public final List<BaseCommand> standingCommands = new CopyOnWriteArrayList<>();
    public final List<ConnectionSettings.MarketDataListener> interceptors = new CopyOnWriteArrayList<>();
    public final List<ServerMessage> held = new ArrayList<>();
    public volatile LoginCallback loginCallback;
    public volatile Object options;
    public BaseCommand scannerCommand;
    public boolean suspended;
    public Timer timer;

    public Dispatcher(ConnectionHandler connection) {
        this.connection = connection;
    }

    public void registerCommand(String requestId, BaseCommand command) {
        commands.put(requestId, command);
    }

    public void removeCommand(BaseCommand command) {
        commands.values().remove(command);
        standingCommands.remove(command);
    }

    /** A command reached by message type; it replaces a standing command of the same class. */
    public void addCommand(BaseCommand command) {
        for (BaseCommand old : standingCommands) {
            if (old.getClass() == command.getClass()) {
                standingCommands.remove(old);
            }
        }
        standingCommands.add(command);
    }

    public BaseCommand findCommand(Class type) {
        for (BaseCommand command : commands.values()) {
            if (type.isInstance(command)) {
                return command;
            }
        }
        for (BaseCommand command : standingCommands) {
            if (type.isInstance(command)) {
                return command;
            }
        }
        return null;
    }

    public void setLoginCallback(LoginCallback callback) {
        loginCallback = callback;
    }

    public LoginCallback getLoginCallback() {
        return loginCallback;
    }

    public void setOptions(Object options) {
        this.options = options;
    }

    public void setReadWriteCommand(BaseCommand command) {
        addCommand(command);
    }

    public void setLinksCommand(BaseCommand command) {
        addCommand(command);
    }

    /** The rollover notices (marketdata.RolloverProcessor) go to this command. */
    public void setRolloverProcessor(BaseCommand processor) {
        addCommand(processor);
    }

    /** Installs the market-data command of a scan, or with null removes the one installed. */
    public synchronized void setScannerCommand(BaseCommand command) {
        if (scannerCommand != null) {
            standingCommands.remove(scannerCommand);
        }
        scannerCommand = command;
        if (command != null) {
            standingCommands.add(command);
        }
    }

    public void addInterceptor(ConnectionSettings.MarketDataListener interceptor) {
        interceptors.add(interceptor);
    }

    public void removeInterceptor(ConnectionSettings.MarketDataListener interceptor) {
        interceptors.remove(interceptor);
    }

    /** While suspended, received messages other than admin ones are held and delivered on resume. */
    public void setSuspended(boolean suspend) {
        List<ServerMessage> release;
        synchronized (held) {
            suspended = suspend;
            release = suspend ? null : new ArrayList<>(held);
            if (!suspend) {
                held.clear();
            }
        }
        if (release != null) {
            for (ServerMessage message : release) {
                processResponse(new ServerResponse(message));
            }
        }
    }

    /** Dispatches a message given as its body text ("35=type|tag=value|..." with | or SOH). */
    public void processText(String text) {
        onMessage(ServerMessage.parse(text.replace('|', '\u0001')));
    }

    @Override
    public ConnectMessage secureConnectMessage() {
        return LoginMessage.secureConnect();
    }

    @Override
    public void onMessage(ServerMessage message) {
        String type = message.getType();
        if (TEST_REQUEST.equals(type)) {
            FixMessage heartbeat = new FixMessage(HEARTBEAT);
            heartbeat.addField(FieldDefs.TEST_REQ_ID.create(FieldDefs.TEST_REQ_ID.get(message)));
            connection.send(heartbeat);
            return;
        }
        if (LoginMessage.TYPE.equals(type) && LoginMessage.CHALLENGE.equals(FieldDefs.SUB_TYPE.get(message))) {
            ConnectListener listener = connection.listener;
            if (listener != null) {
                Integer responseType = FieldDefs.RESPONSE_TYPE.get(message);
                listener.onAuthMessage(new AuthMessage(FieldDefs.ID.get(message), FieldDefs.CHALLENGE.get(message),
                        responseType != null ? responseType : AuthMessage.RESPONSE_DIGEST));
            }
            return;
        }
        if (LOGOUT.equals(type)) {
            connection.disconnect(ConnectionHandler.createError(null, FieldDefs.ERROR_TEXT.get(message),
                    ConnectionError.FORCED_CLOSE));
            return;
        }
        synchronized (held) {
            if (suspended) {
                held.add(message);
                return;
            }
        }
        processResponse(new ServerResponse(message));
    }

    public void processResponse(ServerResponse response) {
        ServerMessage message = response.getMessage();
        for (ConnectionSettings.MarketDataListener interceptor : interceptors) {
            if (Boolean.TRUE.equals(interceptor.intercept(message.getType(), connection.serverName(), response))) {
                return;
            }
        }
        String id = FieldDefs.ID.get(message);
        BaseCommand command = id != null ? commands.get(id) : null;
        if (command != null) {
            if (!command.isPersistent()) {
                commands.remove(id, command);
            }
            command.onResponse(response);
            return;
        }
        boolean delivered = false;
        for (BaseCommand standing : standingCommands) {
            if (message.getType() != null && message.getType().equals(standing.messageType())) {
                standing.onResponse(response);
                delivered = true;
            }
        }
        if (!delivered) {
            Logger.warning("Dispatcher: no command for " + message);
        }
    }

    /** Fails the command of requestId with a timeout unless a reply arrives within timeoutMs. */
    public synchronized void startFixTimer(final String requestId, final long timeoutMs) {
        if (timer == null) {
            timer = new Timer("FixTimer", true);
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                BaseCommand command = commands.remove(requestId);
                if (command != null) {
                    command.onMessage("timeout: no response to request " + requestId + " in " + timeoutMs + " ms");
                }
            }
        }, timeoutMs);
    }

    public synchronized void cleanup() {
        commands.clear();
        standingCommands.clear();
        interceptors.clear();
        synchronized (held) {
            held.clear();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
