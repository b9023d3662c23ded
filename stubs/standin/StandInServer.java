/*
 * Stand-in for the broker's server (not the real one; that server can't be had). Listens on
 * 127.0.0.1, speaks the app's framing (com.connection.fix.FixUtils: FIX-like tag=value frames with
 * the tags of fields.FieldDefs), checks users against its data file (stubs/data/users.txt), and
 * serves the REST calls of the app (RestApi) from the same process.
 *
 * Start: mvn -q exec:java -Dexec.mainClass=standin.StandInServer -Dexec.classpathScope=test \
 *          -Dexec.args="--port 4001 --rest-port 4002"
 * Point the app at it with the host setting of the login options: "standin@127.0.0.1:4001".
 */
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class StandInServer {
    public static final String BUILD = "standin-1";

    public final UserData users;
    public final ServerSocket serverSocket;
    public final RestApi rest;
    public final Market market;
    public final OrderDesk desk;
    public final Map<String, MessageHandler> handlers = new ConcurrentHashMap<>();
    public final Set<ClientSession> sessions = ConcurrentHashMap.newKeySet();
    public volatile boolean quiet;

    public StandInServer(UserData users, int port, int restPort) throws IOException {
        this.users = users;
        InetAddress loopback = InetAddress.getLoopbackAddress();
        serverSocket = new ServerSocket(port, 50, loopback);
        rest = new RestApi(this, loopback, restPort);
        register("A", new LoginHandler());
        PingHandler ping = new PingHandler();
        register("0", ping);
        register("1", ping);
        register("5", new LogoutHandler());
        market = Market.load(Market.defaultDataFile());
        desk = new OrderDesk(market);
        register(RulesHandler.TYPE, new RulesHandler());
        register(PreviewHandler.TYPE, new PreviewHandler());
        register(PlaceOrderHandler.TYPE, new PlaceOrderHandler());
        register(CancelOrdersHandler.TYPE, new CancelOrdersHandler());
        OrderActionHandler orderAction = new OrderActionHandler();
        register("F", orderAction);
        register("r", orderAction);
        LiveOrdersHandler liveOrders = new LiveOrdersHandler();
        register(LiveOrdersHandler.TYPE, liveOrders);
        register("ll", liveOrders);
        register(AccountParamsHandler.TYPE, new AccountParamsHandler());
        register(ProbabilityHandler.TYPE, new ProbabilityHandler());
    }

    /** Starts a server on free ports with the given data file. */
    public static StandInServer start(Path dataFile) throws IOException {
        StandInServer server = new StandInServer(UserData.load(dataFile), 0, 0);
        server.start();
        return server;
    }

    public static Path defaultDataFile() {
        return Paths.get("stubs", "data", "users.txt");
    }

    public void register(String type, MessageHandler handler) {
        handlers.put(type, handler);
    }

    public MessageHandler handler(String type) {
        return type == null ? null : handlers.get(type);
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** The host setting that points the app at this server: "standin@host:port". */
    public String hostSetting() {
        return "standin@" + serverSocket.getInetAddress().getHostAddress() + ":" + port();
    }

    public void start() {
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    ClientSession session = new ClientSession(this, socket);
                    sessions.add(session);
                    new Thread(session, "standin session " + socket.getPort()).start();
                } catch (IOException e) {
                    if (!serverSocket.isClosed()) {
                        log("accept failed: " + e.getMessage());
                    }
                }
            }
        }, "standin accept");
        acceptor.setDaemon(true);
        acceptor.start();
        rest.start();
        desk.start(this);
        log("listening on " + hostSetting() + ", REST on " + rest.baseUrl());
    }

    public void stop() throws IOException {
        serverSocket.close();
        rest.stop();
        for (ClientSession session : sessions) {
            session.close();
        }
    }

    public void log(String text) {
        if (!quiet) {
            System.out.println("[standin] " + text);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = 4001;
        int restPort = 4002;
        Path data = defaultDataFile();
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port":
                    port = Integer.parseInt(args[i + 1]);
                    break;
                case "--rest-port":
                    restPort = Integer.parseInt(args[i + 1]);
                    break;
                case "--data":
                    data = Paths.get(args[i + 1]);
                    break;
                default:
                    throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        StandInServer server = new StandInServer(UserData.load(data), port, restPort);
        server.start();
        Thread.currentThread().join();
    }
}
