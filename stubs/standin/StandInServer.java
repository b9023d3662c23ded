/*
 * Stand-in for the broker's server (not the real one; that server can't be had). Listens on
 * 127.0.0.1, speaks the app's framing (com.connection.fix.FixUtils: FIX-like tag=value frames with
 * the tags of fields.FieldDefs), checks users against its data file (stubs/data/users.txt), and
 * serves the REST calls of the app (RestApi) from the same process.
 *
 * Start: mvn -q test-compile exec:java -Dexec.args="--port 4001 --rest-port 4002 [--ssl]"
 * (--data <file> for another data file). With --ssl it speaks TLS with the self-signed certificate
 * of stubs/data/standin.p12, which the app asks the user to trust.
 * Point the app at it with the host setting of the login options: "standin@127.0.0.1:4001".
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    public static final String BUILD = "standin-1";
    public static final char[] KEY_STORE_PASSWORD = "standin-pass".toCharArray();

    public final UserData users;
    public final ServerSocket serverSocket;
    public final RestApi rest;
    public final Market market;
    public final OrderDesk desk;
    public final Map<String, MessageHandler> handlers = new ConcurrentHashMap<>();
    public final Set<ClientSession> sessions = ConcurrentHashMap.newKeySet();
    public volatile boolean quiet;

    public StandInServer(UserData users, int port, int restPort, Path keyStore) throws IOException {
        this.users = users;
        InetAddress loopback = InetAddress.getLoopbackAddress();
        serverSocket = keyStore == null ? new ServerSocket(port, 50, loopback)
                : tls(keyStore).getServerSocketFactory().createServerSocket(port, 50, loopback);
        rest = new RestApi(this, loopback, restPort);
        register("A", new LoginHandler());
        PingHandler ping = new PingHandler();
        register("0", ping);
        register("1", ping);
        register("5", new LogoutHandler());
        register("AC", new AccountHandler());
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
        register(OrderQueryHandler.TYPE, new OrderQueryHandler());
        register("ll", liveOrders);
        register(AccountParamsHandler.TYPE, new AccountParamsHandler());
        register(ProbabilityHandler.TYPE, new ProbabilityHandler());
        register(SsoHandler.TYPE, new SsoHandler());
        register(AlertsHandler.TYPE, new AlertsHandler(market));
        LinksHandler links = new LinksHandler(LinksHandler.defaultDataFile());
        register(LinksHandler.TYPE, links);
        register(CqeHandler.TYPE, new CqeHandler(CqeHandler.defaultDataFile()));
        register(WebDrivenHandler.TYPE, new WebDrivenHandler());
        register(LensHandler.TYPE, new LensHandler());
        register(MarketDataHandler.TYPE, new MarketDataHandler(market));
        register(ScannerHandler.TYPE, new ScannerHandler());
        register(ScannerParamsHandler.TYPE, new ScannerParamsHandler());
        register(ScreenerHandler.TYPE, new ScreenerHandler(market, ScreenerHandler.defaultDataFile()));
        register(InstrumentFilterHandler.TYPE, new InstrumentFilterHandler());
        register(ActionRequestHandler.TYPE, new ActionRequestHandler());
        register(ContractSearchHandler.TYPE, new ContractSearchHandler());
        register(WatchlistStorageHandler.TYPE, new WatchlistStorageHandler(market));
        register(HistoryHandler.TYPE, new HistoryHandler());
        register(DepthHandler.TYPE, new DepthHandler(market));
        register(ContractDetailsHandler.TYPE, new ContractDetailsHandler());
        register(PortfolioHandler.TYPE, new PortfolioHandler());
        register(TradesHandler.TYPE, new TradesHandler());
        register(AggTradesHandler.TYPE, new AggTradesHandler());
        register(RecurringInvestmentHandler.TYPE, new RecurringInvestmentHandler(RecurringInvestmentHandler.defaultDataFile()));
        AccountDataHandler accountData = new AccountDataHandler(AccountDataHandler.defaultDataFile());
        register(AccountDataHandler.TYPE, accountData);
        register(FxConversionHandler.TYPE, new FxConversionHandler(accountData));
        register(ClarificationHandler.TYPE, new ClarificationHandler(market, ClarificationHandler.defaultDataFile()));
        register(OptionChainHandler.TYPE, new OptionChainHandler(market, OptionChainHandler.defaultDataFile()));
        register(AlgoConfigHandler.TYPE, new AlgoConfigHandler(market, AlgoConfigHandler.defaultDataFile()));
        register(CloseAllHandler.TYPE, new CloseAllHandler());
        register(PnlHandler.TYPE, new PnlHandler());
        register(FutureSpreadHandler.TYPE, new FutureSpreadHandler(market));
        register(FyiHandler.TYPE, new FyiHandler(FyiHandler.defaultDataFile()));
        register(WebAppFilesHandler.TYPE, new WebAppFilesHandler(WebAppFilesHandler.defaultDataFile(), links));
        register(DividendsHandler.TYPE, new DividendsHandler(DividendsHandler.defaultDataFile()));
        CheckDepositHandler deposits = new CheckDepositHandler();
        register(CheckDepositHandler.TYPE, deposits);
        register(DebitCardHandler.TYPE, new DebitCardHandler());
        register(DirectDebitHandler.TYPE, new DirectDebitHandler(DirectDebitHandler.defaultDataFile(), deposits));
    }

    /** Starts a plain (not TLS) server on free ports with the given data file. */
    public static StandInServer start(Path dataFile) throws IOException {
        return start(dataFile, false);
    }

    /** Starts a server on free ports with the given data file; with ssl it speaks TLS. */
    public static StandInServer start(Path dataFile, boolean ssl) throws IOException {
        StandInServer server = new StandInServer(UserData.load(dataFile), 0, 0, ssl ? keyStoreFor(dataFile) : null);
        server.start();
        return server;
    }

    public static Path keyStoreFor(Path dataFile) {
        return dataFile.resolveSibling("standin.p12");
    }

    /** The TLS context of the server's self-signed certificate. */
    public static SSLContext tls(Path keyStore) throws IOException {
        try (InputStream in = Files.newInputStream(keyStore)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, KEY_STORE_PASSWORD);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, KEY_STORE_PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot load " + keyStore + ": " + e, e);
        }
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

    /** Where the REST calls of the app go (http.HttpExecutor.hostOverride). */
    public String restBaseUrl() {
        return rest.baseUrl();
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
        ((AlertsHandler) handlers.get(AlertsHandler.TYPE)).start(this);
        ((PortfolioHandler) handlers.get(PortfolioHandler.TYPE)).start(this);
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
        boolean ssl = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--ssl":
                    ssl = true;
                    break;
                case "--port":
                    port = Integer.parseInt(args[++i]);
                    break;
                case "--rest-port":
                    restPort = Integer.parseInt(args[++i]);
                    break;
                case "--data":
                    data = Paths.get(args[++i]);
                    break;
                default:
                    throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        StandInServer server = new StandInServer(UserData.load(data), port, restPort, ssl ? keyStoreFor(data) : null);
        server.desk.load(OrderDesk.defaultDataFile(), System.currentTimeMillis());
        server.start();
        Thread.currentThread().join();
    }
}
