/*
 * Holds the client's one session state, reached through INSTANCE, and turns screen requests into
 * server messages. Requests go through sendMessage: once connected, and logged in unless the
 * message is a PreLoginMessage, it registers the request's command with the connection's
 * dispatcher under the message's request id and then sends the message. A connect request is
 * queued as a ConnectTask, which closes any open connection before a new ConnectionHandler is
 * made. That handler's listener comes from createConnectionCallback and marks the registry
 * connected, or tears state down on disconnect. login then works out token masks and sends the
 * login message, while disconnect, onLoggedOut, resetState and logoutAndDisconnect clear session
 * state in widening layers. Market-data records live in three filters made on demand (primary,
 * combo positions, snapshots), and the connection fields are read and replaced under syncLock or
 * through volatile fields.
 */
package control;

import account.AllocationDataHolder;

import atws.shared.account.ExpandableAllocationDisplayMode;
import atws.shared.activity.config.SettingsBuilder;
import atws.shared.app.BaseClient;

import ccpcloud.WatchlistStorageMessage;

import chartdata.HistoryCallbackAdapter;

import com.connection.auth2.AuthMask;
import com.connection.auth2.AuthVersion;
import com.connection.auth2.LoadedTokenDataList;
import com.connection.auth2.MobileAuthParams;
import com.connection.auth2.SessionToken;
import com.connection.auth2.TokenData;
import com.connection.auth2.TokenStorage;
import com.connection.auth2.Tokens;
import com.connection.auth2.XYZSessionTokenType;
import com.connection.connect.BaseConnectLogic;
import com.connection.connect.BaseDispatcher;
import com.connection.connect.ConnectListener;
import com.connection.connect.ConnectMessage;
import com.connection.connect.ConnectParams;
import com.connection.connect.Connection;
import com.connection.connect.ConnectionError;
import com.connection.connect.ConnectionInfo;
import com.connection.connect.PreLoginMessage;

import commands.BaseCommand;

import contract.ContractMessage;

import app.contract.SecurityType;

import crypto.ContractClarificationOrigin;

import history.TimeSeriesManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import marketdata.MarketDataCommand;

import notify.LoggingMessage;

import orders.AccountRequest;
import orders.AccountParamsCallback;
import orders.AccountRequestHandler;
import orders.OrderActionRequest;
import orders.OrderListener;
import orders.OrderQueryCommand;
import orders.OrdersStorage;
import orders.TimeInForce;

import org.json.JSONException;

import transport.ConnectionHandler;
import transport.LoginListener;

import uportfolio.UPortfolio;
import uportfolio.UPortfolioType;

import utils.CodecUtils;
import utils.StatefulItem;
import utils.StatefulItemsQueue;

import melneno.WebDrivenCommand;

import ws.WebSocketConnection;

public class ControlRegistry {
    /**
     * Three minutes in milliseconds, 180000.
     */
    public static final long CONNECT_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(3L);
    /**
     * Static, so one value is shared by the whole process; setStaticLoginFlag writes it and
     * isStaticLoginFlag reads it.
     */
    public static boolean staticLoginFlag = false;
    public static boolean enabledByDefault = true;
    public static boolean disabledByDefault = false;
    public static boolean activeByDefault = true;
    /**
     * Built once during class initialization, which runs the instance field initializers below,
     * among them the session key and the TimeSeriesManager lookup. The static instance field near
     * the end of the class is declared after this one, so it receives this object; had it been
     * declared earlier, it would have read null.
     */
    public static final ControlRegistry INSTANCE = new ControlRegistry();
    private SettingsBuilder settingsBuilder;
    public long accountTimestamp;
    public scanner.ScannerResults scannerData;
    public String displayAccount;
    public MarketDataCommand marketDataCommand;
    public String redirectTarget;
    public MarketDataCommand scannerMarketDataCommand;
    /**
     * login only ever ORs a new request into this flag, so within this class one secure reconnect
     * request keeps it true for later logins.
     */
    public boolean secureReconnectRequested;
    public oca.OrderManager orderManager;
    public tracking.RequestTracker accountSnapshot;
    /**
     * Stamped by markActivity, only while logged in, and set back to zero by
     * clearLastActivityTime.
     */
    public long lastActivityTime;
    public String userName;
    public boolean accountChanging;
    public String alternateUsername;
    public String sessionCode;
    public SessionDetails sessionDetails;
    public ConnectOptions connectionOptions;
    public long connectStartTime;
    public long connectEndTime;
    public int loginStatusCode;
    public String sessionTag;
    public String clientBuild;
    public String clientVersion;
    public String clientPlatform;
    public login.ReadWriteListener readWriteListener;
    /**
     * Volatile because it is written through setLastServerPing and read through getLastServerPing
     * without a lock.
     */
    public volatile long lastServerPing;
    /**
     * Stamped by login just before the login message goes out. onDisconnected treats zero as "no
     * login sent" and otherwise measures how soon after the send the connection dropped.
     */
    public long loginStartedAt;
    /**
     * True while a login repeats the previous request id without forcing a new session;
     * clearReloginFlag turns it off.
     */
    public boolean reloginInProgress;
    public boolean autoReconnect;
    public boolean secondFactorRequired;
    public alerts.AlertManager alertManager;
    public boolean sessionReset;
    /**
     * Replaced only inside syncLock, by ConnectTask.onExecute. It is volatile so that readers
     * which skip the lock, such as doSecureConnect and the two getters, still see the newest
     * handler.
     */
    public volatile ConnectionHandler connectionHandler;
    public String primaryAccountCode;
    /**
     * Made on demand by getOrCreateWebSocket and closed and dropped by cleanupSession. Both take
     * the WebSocketConnection class as their lock, and volatile lets their double-checked null
     * tests see a fully built object.
     */
    public volatile WebSocketConnection webSocket;
    public String activeReferenceId;
    public ConnectListener connectionListener;
    public String serverAddress;
    public String subscriptionList;
    public String primaryRequestId;
    public Integer errorCode;
    public UPortfolio generalPortfolio;
    public UPortfolio optionExercisePortfolio;
    public UPortfolio totalsPortfolio;
    public prefs.AccountPreferences accountPreferences;
    public uportfolio.PortfolioManager portfolioManager;
    public String userRole;
    /**
     * The request id of the last login. login compares a new id with it to detect a relogin, and
     * sendAuthParams and sendAuthResponse put it into their messages.
     */
    public long lastLoginRequestId;
    public boolean heartbeatEnabled;
    public login.LoginHandler loginHandler;
    public contracts.HaltListener haltListener;
    /**
     * Set true by the connection listener's onConnected and false by disconnect, onDisconnected
     * and a ConnectTask that replaces a connection. sendMessage, sendPingIfConnected and
     * startPinging refuse to work while it is false.
     */
    public volatile boolean connected;
    public String pendingMessage;
    public transport.PingThread pingThread;
    public utils.TaskExecutor loginPreferences;
    public boolean readOnlyMode;
    public account.Account currentAccount;
    public account.Account previousAccount;
    public account.Account pendingAccount;
    public String accountAlias;
    public boolean accountsReady;
    public boolean loggedIn;
    /**
     * The primary market-data filter, made by getOrCreatePrimaryFilter and dropped by
     * clearFilters. Several senders (sendPositionRequest, propagateRecords, sendRecordWithSymbol)
     * send nothing while it is null instead of creating it.
     */
    public MarketDataRegistry tradeFilter;
    /**
     * Set by login to call that login's callback, and cleared by cleanupSession and
     * clearSessionAttributes. changeDevice therefore only acts between a login and the next
     * cleanup.
     */
    public Runnable changeDeviceTask;
    /**
     * Holds the records of one-time snapshot requests. notifyAccountSelected also handles it as a
     * MarketDataRegistry.
     */
    public SnapshotRecordsState orderMonitor;
    public Runnable cancelLoginTask;
    /**
     * Filter for combo records, made as a ComboRecordsState. Records whose isCombo is true are
     * routed here instead of to the primary filter.
     */
    public MarketDataRegistry positionFilter;
    public boolean pendingSwitch;
    public ExecutionsState executionFilter;
    public String loginMessage;
    /** The challenge of the server's last second-factor request on this connection (dialog 163 shows it), or null. */
    public volatile String deviceChallenge;
    public final utils.ListenerList loginListeners = new utils.ListenerList();
    public final utils.ListenerList accountListeners = new utils.ListenerList();
    public final AllocationDataHolder allocationHolder = new AllocationDataHolder();
    public final SessionTracker sessionTracker = new SessionTracker();
    /**
     * Thirty seconds, in milliseconds; in this class it is only handed out by getResponseTimeout.
     */
    public long responseTimeout = 30000L;
    public TimeSeriesManager timeSeriesManager = TimeSeriesManager.instance();
    public final SubscriptionRegistry subscriptionRegistryInstance = new SubscriptionRegistry();
    /**
     * Integer conIds of contracts already reported as halted. Both haltContract and
     * clearHaltedContracts lock the set itself rather than syncLock.
     */
    public final Set haltedContracts = new HashSet<>();
    /**
     * Starts true. clearSessionAttributes only ever sets it back to true, and only when the logout
     * parameters ask for a bootstrap reset.
     */
    public boolean bootstrapDone = true;
    public utils.StringList subscribedSymbols = new utils.StringList();
    /**
     * Guards reading and replacing connectionHandler together with the connected and loggedIn
     * flags, so a sender does not pick up a handler that a disconnect or a new connection is
     * swapping out.
     */
    public final Object syncLock = new Object();
    private utils.TaskQueueWorker taskWorker;
    /**
     * Queue of ConnectTask items. connect adds to it, and cleanupSession with clearDispatcher true
     * empties it.
     */
    public final StatefulItemsQueue taskQueue = new StatefulItemsQueue();
    public boolean tradingEnabled = false;
    public boolean offlineMode = false;
    /**
     * Made once for the registry. getEncryptionKey hands out this same array, so a change made by
     * one caller is seen by every other user of the key.
     */
    public final byte[] encryptionKey = keys.SessionKeys.create();
    /**
     * A ConcurrentHashMap, so puts and gets need no further lock. It rejects null keys and values,
     * so addContractLinks must be given both.
     */
    public final Map contractLinks = new ConcurrentHashMap<>();
    /**
     * Server time minus local time, in milliseconds; Long.MAX_VALUE until updateServerTimeDiff has
     * run.
     */
    public long serverTimeDiff = Long.MAX_VALUE;
    /**
     * Atomic so that setCleanupRunning and isCleanupRunning can run on different threads;
     * clearSessionAttributes resets it to false.
     */
    public final AtomicBoolean cleanupRunningFlag = new AtomicBoolean(false);
    public final common.ILogger logger = new utils.TaggedLogger("Control");

    /**
     * Outside the offline environment, an active reference id that isNull accepts wins; offline,
     * or without such an id, the environment's default host is returned. cleanupSession nulls
     * activeReferenceId, so after a disconnect this falls back to the default host until the id is
     * set again.
     */
    public static String getActiveServer() {
        return !isOfflineEnvironment() && !common.StringUtils.isNull(getInstance().getActiveReferenceId())
                ? getInstance().getActiveReferenceId() : environment.Environment.defaultHost();
    }

    public static ControlRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * With includeLegs, the leg items come first and the record's own items are appended to the
     * list that legItems returned, so that list must be mutable. Without includeLegs, the record's
     * items are returned just as the filter gave them, and legs is not read.
     */
    public static List mergeRecordItems(boolean includeLegs, List legs, Record rec, MarketDataRegistry filter) {
        List result;
        if (includeLegs) {
            result = filter.legItems(legs, rec.conidEx());
            result.addAll(filter.itemsFor(rec.key()));
        } else {
            result = filter.itemsFor(rec.key());
        }
        return result;
    }

    public static void setStaticLoginFlag(boolean flag) {
        staticLoginFlag = flag;
    }

    public static boolean isSimulatedEnvironment() {
        return environment.Environment.isSimulated();
    }

    /** A simulated environment has no service to agree to, so the service agreement gate is skipped. */
    public static boolean isServiceAgreementSkipped() {
        return isSimulatedEnvironment();
    }

    public static boolean isStaticLoginFlag() {
        return staticLoginFlag;
    }

    public static boolean isOfflineEnvironment() {
        return environment.Environment.isOffline();
    }

    public static String getStaticToken() {
        return "REPLACE_WITH_KEY";
    }

    public static boolean isDemoEnvironment() {
        return environment.Environment.isDemo();
    }

    public boolean isAccountsReady() {
        return accountsReady;
    }

    public Record findRecord(String conidEx) {
        return getOrCreateOrderMonitor().find(conidEx);
    }

    public uportfolio.PortfolioManager getPortfolioManager() {
        return portfolioManager;
    }

    /**
     * Returns the request id, or null when sendMessage sent nothing or registered no command. The
     * other send methods that return a String follow the same rule.
     */
    public String sendTextRequest(String text, customrequest.TextRequestCommand.Callback callback) {
        return sendMessage(new customrequest.TextRequestMessage(text), new customrequest.TextRequestCommand(callback));
    }

    public String sendEditOrder(orders.OrderRequest request, orders.OrderCallback callback) {
        return sendMessage(orders.OrderMessage.forOrder(request), new orders.OrderCommand(callback));
    }

    public String getSessionCode() {
        return sessionCode;
    }

    /**
     * Reads the field once into a local, makes the monitor on first use and returns that local.
     * clearFilters drops the monitor, so the next call starts from a new one.
     */
    public SnapshotRecordsState getOrCreateOrderMonitor() {
        SnapshotRecordsState monitor = this.orderMonitor;
        if (monitor == null) {
            monitor = new SnapshotRecordsState();
            this.orderMonitor = monitor;
        }
        return monitor;
    }

    public void setPortfolioManager(uportfolio.PortfolioManager manager) {
        portfolioManager = manager;
    }

    public void requestScannerParams(boolean flag, scanner.ScannerParamsCallback callback) {
        scanner.ScannerParamsCommand command = new scanner.ScannerParamsCommand(callback);
        sendMessage(scanner.ScannerParamsMessage.create(flag), command);
    }

    /** Follows one order by its id (see OrderSubscription.subscribe). */
    public orders.OrderSubscription getOrderSubscription(Long orderId) {
        return new orders.OrderSubscription(orderId);
    }

    /** Order changes reach screens while the session is logged in. */
    public boolean allowsOrderUpdates() {
        return loggedIn;
    }

    /** Places (or modifies) an order; the listener gets the answer, a refusal or no answer. */
    public String sendOrderRequest(orders.OrderRequest request, orders.MarketDataListener listener) {
        return sendMessage(orders.OrderMessage.forOrder(request), new orders.OrderSubmitCommand(listener));
    }

    /** Answers an order's question (a warning to confirm) with the record of the answer ("O"). */
    public String sendOrderMessage(orders.OrderRecord record, orders.MarketDataListener listener) {
        // An ANSWER message is filled from the record before it is sent, and the reply reaches the
        // listener through an OrderSubmitCommand, the same as for a new order.
        orders.OrderMessage message = new orders.OrderMessage(orders.OrderMessage.ANSWER);
        record.writeTo(message);
        return sendMessage(message, new orders.OrderSubmitCommand(listener));
    }

    public String sendOrderStatusRequest(orders.OrderStatusRequest request, orders.OrderCallback callback) {
        return sendMessage(orders.OrderMessage.forStatus(request), new orders.OrderCommand(callback));
    }

    /**
     * Only works after a login has installed the task and before a cleanup has removed it;
     * otherwise the miss is just logged.
     */
    public void changeDevice() {
        Runnable changeDeviceTask = this.changeDeviceTask;
        if (changeDeviceTask != null) {
            logger.log(".changeDevice: requested 2-nd factor auth 'Change Device'", true);
            changeDeviceTask.run();
        } else {
            logger.error("Control.changeDevice failed due missing task");
        }
    }

    /**
     * Same lazy pattern as the snapshot monitor; the filter is made as a ComboRecordsState.
     */
    public MarketDataRegistry getOrCreatePositionFilter() {
        MarketDataRegistry filter = this.positionFilter;
        if (filter == null) {
            filter = new ComboRecordsState();
            this.positionFilter = filter;
        }
        return filter;
    }

    public String getDisplayAccount() {
        return displayAccount;
    }

    /**
     * A JSONException is reported through callback.onFail, and null is returned, as it is for an
     * unsent message.
     */
    public String sendMessageWithCallback(String action, String[] values, customrequest.ActionCommand.Callback callback) {
        try {
            return sendMessage(new customrequest.ActionMessage(action, values), new customrequest.ActionCommand(callback));
        } catch (JSONException e) {
            callback.onFail("Failed to create message to send. Reason: " + e.getMessage());
            return null;
        }
    }

    public void requestSnapshot(String conidEx, RecordListener listener, SnapshotKind kind) {
        requestSnapshotInternal(conidEx, listener, kind);
    }

    public oca.OrderManager getOrderManager() {
        return orderManager;
    }

    public ExecutionsState getOrCreateExecutionFilter() {
        if (executionFilter == null) {
            executionFilter = new ExecutionsState();
        }
        return executionFilter;
    }

    public String getUserName() {
        return userName;
    }

    public void sendContractRequest(String conidEx, SecurityType type, String reference, contracts.ContractDetailsCallback callback) {
        sendMessage(contracts.ContractDetailsMessage.create(conidEx, type, reference), new contracts.ContractDetailsCommand(callback));
    }

    public boolean isSecondFactorRequired() {
        return secondFactorRequired;
    }

    /**
     * Does nothing unless logged in. Otherwise it calls the activity monitor's setActive(false)
     * and stamps lastActivityTime with the local clock.
     */
    public void markActivity() {
        if (loggedIn) {
            BaseClient.instance().activityMonitor().setActive(false);
            lastActivityTime = System.currentTimeMillis();
        }
    }

    /**
     * Only the user name is replaced; secret, tokens and options are carried over. The same
     * credentials object comes back when no alternate name is set.
     */
    public final login.Credentials applyOverride(login.Credentials credentials) {
        return alternateUsername != null
                ? new login.Credentials(alternateUsername, credentials.secret(), credentials.tokens(), credentials.options())
                : credentials;
    }

    /**
     * Builds the secondary auth mask from token-type bits; the checks run in order and the first
     * match returns. Example, with useTst true and soft tokens off: an anonymous login gives 0; a
     * read-write switch gives PERM|TST; a secure reconnect holding a soft token but no permanent
     * one gives SOFT alone; a relogin without rejectFlag, or a handler that cannot retry, gives 0;
     * any other case gives PERM|TST. With soft tokens on, SOFT is added to both PERM results.
     */
    public final long computeAuthMask(boolean relogin, boolean rejectFlag, boolean canRetryLogin, boolean useTst,
            MobileAuthParams params, boolean secureReconnect) {
        if (params.isAnonymous()) {
            return 0L;
        }
        if (params.isReadWriteSwitch()) {
            long tstMask = useTst ? XYZSessionTokenType.TST_TOKEN.xyzMaskId() : 0L;
            long mask = XYZSessionTokenType.PERM_TOKEN.xyzMaskId() | tstMask;
            return Features.softTokenEnabled() ? mask | XYZSessionTokenType.SOFT_TOKEN.xyzMaskId() : mask;
        }
        if (secureReconnect && params.hasSoftToken() && !params.hasPermanentToken()) {
            return XYZSessionTokenType.SOFT_TOKEN.xyzMaskId();
        }
        // Reads as (relogin && !rejectFlag) || !canRetryLogin, since && binds tighter than ||. A
        // rejected relogin that can retry therefore falls through to the full mask.
        if (relogin && !rejectFlag || !canRetryLogin) {
            return 0L;
        }
        long xyzMaskId = XYZSessionTokenType.PERM_TOKEN.xyzMaskId();
        if (useTst) {
            xyzMaskId |= XYZSessionTokenType.TST_TOKEN.xyzMaskId();
        }
        return Features.softTokenEnabled() ? xyzMaskId | XYZSessionTokenType.SOFT_TOKEN.xyzMaskId() : xyzMaskId;
    }

    public String sendSearchRequest(contracts.SearchCommand.Callback callback) {
        return sendMessage(contracts.SearchMessage.create(), new contracts.SearchCommand(callback));
    }

    public TimeSeriesManager getTimeSeriesManager() {
        return timeSeriesManager;
    }

    /**
     * Passes live mode only to the filters that exist now and makes none; a filter created later
     * is not told.
     */
    public void notifyFilters(boolean liveMode) {
        MarketDataRegistry trade = this.tradeFilter;
        if (trade != null) {
            trade.setLive(liveMode);
        }
        MarketDataRegistry position = this.positionFilter;
        if (position != null) {
            position.setLive(liveMode);
        }
        SnapshotRecordsState monitor = this.orderMonitor;
        if (monitor != null) {
            monitor.setLive(liveMode);
        }
    }

    /**
     * Replaces any links stored earlier under the same id.
     */
    public void addContractLinks(String requestId, Map links) {
        contractLinks.put(requestId, links);
    }

    public String sendContractSearch(String conidEx, ContractMessage.SearchBy searchBy, String searchValue,
            contracts.ContractSearchCallback callback, ContractMessage.SearchType searchType, String contractType,
            String contractCode, String contractSeconds) {
        contracts.ContractSearchCommand command = new contracts.ContractSearchCommand(callback);
        return sendMessage(ContractMessage.create(conidEx, false, searchBy, searchValue, searchType, contractType,
                contractCode, contractSeconds), command);
    }

    public utils.StringList getSubscribedSymbols() {
        return subscribedSymbols;
    }

    /**
     * Used when a connection is dropped or replaced. cleanupSession(false) keeps the dispatcher's
     * commands and the connect queue, and ActivityUtils then reacts to the reset.
     */
    public final void resetConnectionState() {
        deviceChallenge = null;
        cleanupSession(false);
        ActivityUtils.instance().onConnectionReset();
    }

    /**
     * Double-checked under the WebSocketConnection class lock, which cleanupSession also takes to
     * close the socket, so making a socket and closing one do not interleave.
     */
    public WebSocketConnection getOrCreateWebSocket() {
        if (webSocket == null) {
            synchronized (WebSocketConnection.class) {
                if (webSocket == null) {
                    webSocket = new WebSocketConnection();
                }
            }
        }
        return webSocket;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public void sendMarketDepthRequest(String conidEx, String bridge, marketdata.DataType dataType, chartdata.DepthCallback callback) {
        chartdata.DepthCommand command = new chartdata.DepthCommand(callback);
        sendMessage(chartdata.DepthMessage.create(conidEx, bridge, dataType), command);
    }

    /**
     * Synchronized on the registry, like startPinging, so it does not run while a ping thread is
     * being started.
     */
    public synchronized void sendPingIfConnected() {
        if (connected) {
            transport.PingThread thread = pingThread;
            if (thread != null) {
                thread.sendPing();
                if (logger.isDebugEnabled()) {
                    logger.debug(".trySendPingMessage done");
                }
            } else {
                logger.error("Can't start pinging, PingThread is null");
            }
        } else {
            logger.error("Can't start pinging, not connected");
        }
    }

    /**
     * Clears per-connection state: session storage and chart cache, pinging, the primary account
     * code, the primary request id, the reference id, halted contracts, login tasks, allocation
     * data and the login handler's state; it also closes the web socket. clearDispatcher true also
     * empties the dispatcher's commands and the connect queue: disconnect passes its logout flag
     * here, and resetConnectionState passes false. connected and loggedIn are left for the callers
     * to clear.
     */
    public final void cleanupSession(boolean clearDispatcher) {
        atws.shared.persistent.SessionStorage.clear();
        atws.shared.chart.ChartCache.clear();
        stopPinging();
        cleanupDispatcher(clearDispatcher);
        primaryAccountCode = null;
        primaryRequestId = null;
        activeReferenceId = null;
        clearHaltedContracts();
        if (clearDispatcher) {
            taskQueue.clear();
        }
        changeDeviceTask = null;
        cancelLoginTask = null;
        allocationHolder.cleanUp(AllocationDataHolder.CleanUpCommand.CLEAN_ON_DISCONNECT);
        login.LoginHandler handler = loginHandler;
        if (handler != null) {
            handler.cleanup();
        }
        // Closed and nulled under the lock that getOrCreateWebSocket uses, so the next request for
        // a socket makes a new one.
        if (webSocket != null) {
            synchronized (WebSocketConnection.class) {
                WebSocketConnection socket = webSocket;
                if (socket != null) {
                    socket.close();
                    webSocket = null;
                }
            }
        }
    }

    /**
     * True as soon as one account in the allocation holder is enabled; an empty or missing list
     * gives false.
     */
    public boolean hasActiveAccount() {
        AllocationDataHolder holder = allocationHolder;
        List accountList;
        if (holder != null) {
            accountList = holder.accounts();
        } else {
            accountList = null;
        }
        if (!utils.Logger.isEmpty(accountList)) {
            for (int i = 0; i < accountList.size(); i++) {
                if (((account.Account) accountList.get(i)).isEnabled()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isReloginInProgress() {
        return reloginInProgress;
    }

    public String sendHistoryRequest(String conidEx, marketdata.DataOptions dataOptions, int count, String period,
            String barSize, long endTime, chartdata.HistoryCallback callback) {
        HistoryCallbackAdapter command = new HistoryCallbackAdapter(callback);
        return sendMessage(chartdata.HistoryMessage.create(conidEx, dataOptions, count, period, barSize, endTime), command);
    }

    /**
     * The stored portfolio is reused only when it has the same account and the same type;
     * otherwise a new one is made and stored in its slot. Types other than TOTALS_ONLY and
     * OPTION_EXERCISE share generalPortfolio, so asking for two such types in turn replaces the
     * stored one each time.
     */
    public UPortfolio getOrCreatePortfolio(account.Account acct, UPortfolioType type) {
        UPortfolio result = getPortfolio(type);
        if (result == null || result.getAccount() == null || !result.getAccount().equals(acct) || !result.getType().equals(type)) {
            result = new UPortfolio(acct, type);
            if (type == UPortfolioType.TOTALS_ONLY) {
                totalsPortfolio = result;
            } else if (type == UPortfolioType.OPTION_EXERCISE) {
                optionExercisePortfolio = result;
            } else {
                generalPortfolio = result;
            }
        }
        return result;
    }

    /**
     * Once cleared, a halt of a contract that was reported before is reported again.
     */
    public void clearHaltedContracts() {
        synchronized (haltedContracts) {
            haltedContracts.clear();
        }
    }

    /**
     * Synchronized, unlike the position and snapshot getters, so two first callers share one
     * primary filter. It shares its lock with clearFilters.
     */
    public synchronized MarketDataRegistry getOrCreatePrimaryFilter() {
        if (tradeFilter == null) {
            tradeFilter = new MarketDataRegistry();
        }
        return tradeFilter;
    }

    /** The records of the session's market data (the primary filter). */
    public MarketDataRegistry recordManager() {
        return getOrCreatePrimaryFilter();
    }

    public void clearLastActivityTime() {
        lastActivityTime = 0L;
    }

    /**
     * Null until getOrCreatePortfolio fills the slot, and again after clearSessionAttributes.
     */
    public UPortfolio getPortfolio(UPortfolioType type) {
        return type == UPortfolioType.TOTALS_ONLY ? totalsPortfolio
                : type == UPortfolioType.OPTION_EXERCISE ? optionExercisePortfolio : generalPortfolio;
    }

    public void clearReloginFlag() {
        reloginInProgress = false;
    }

    /**
     * Needs setLoginHandler to have been called; the account notifiers post through it.
     */
    public void postTask(Runnable runnable) {
        loginHandler.post(runnable);
    }

    public void removeAccountListener(account.AccountSelectionListener listener) {
        accountListeners.remove(listener);
        logger.log("AccountListeners count(remove):" + accountListeners.size() + ":" + listener, true);
    }

    /**
     * The next getOrCreate calls start from empty filters; resetState calls this unless accounts
     * are kept.
     */
    public final synchronized void clearFilters() {
        tradeFilter = null;
        positionFilter = null;
        orderMonitor = null;
    }

    /**
     * Without a dispatcher, nothing is removed and the miss is only logged.
     */
    public void unsetCommand(BaseCommand command) {
        transport.Dispatcher dispatcher = getDispatcher();
        if (dispatcher != null) {
            dispatcher.removeCommand(command);
        } else {
            logger.error("Can't unset command. Dispatcher is null. command:" + command);
        }
    }

    /**
     * Clears login-scoped state and the caches tied to the session. keepAccounts keeps the current
     * and previous accounts, the allocation data and tradingEnabled; the pending account, the
     * alias, the portfolios and the services list are cleared in either case. connected, the
     * dispatcher and pinging are left untouched.
     */
    public final void clearSessionAttributes(LogoutParams params) {
        logger.debug(".clearSessionAttribs params: " + params);
        sessionTag = null;
        loggedIn = false;
        if (params.resetBootstrap()) {
            bootstrapDone = true;
        }
        sessionCode = null;
        if (!params.keepAccounts()) {
            currentAccount = null;
            previousAccount = null;
            allocationHolder.cleanUp(AllocationDataHolder.CleanUpCommand.CLEAN_ON_LOGOUT);
            tradingEnabled = false;
        }
        pendingAccount = null;
        accountAlias = null;
        subscriptionList = "";
        userName = null;
        sessionTracker.reset();
        timeSeriesManager.clear();
        pendingMessage = null;
        subscriptionRegistryInstance.clear();
        generalPortfolio = null;
        optionExercisePortfolio = null;
        totalsPortfolio = null;
        portfolioManager = null;
        readOnlyMode = false;
        cleanupRunningFlag.set(false);
        utils.Diagnostics.reset();
        clarify.ClarificationCache.instance().clear();
        ContractCache.instance().clear();
        QuoteCache.instance().clear();
        ServiceLocator.instance().clear();
        changeDeviceTask = null;
        cancelLoginTask = null;
        redirectTarget = null;
        sessionDetails = null;
        preview.PreviewCache.clear();
        utils.AppSession.holder().ifPresent((Consumer<utils.AppSession>) utils.AppSession::reset);
        selvetro.ScreenerManager.instance().reset();
    }

    public boolean isAccountChanging() {
        return accountChanging;
    }

    /** Cancels a request by the id sendMessage returned: its answers are no longer handed on. */
    public void sendDispatcherText(String text) {
        transport.Dispatcher dispatcher = getDispatcher();
        // A null id, which sendMessage returns when it registered nothing, is skipped, as is a
        // missing dispatcher.
        if (dispatcher != null && text != null) {
            dispatcher.commands.remove(text);
        }
    }

    /**
     * Empties the service list and tells login listeners synchronously through
     * notifyLoginListeners.
     */
    public final void resetServices() {
        logger.log(".resetServices", true);
        subscriptionList = "";
        notifyLoginListeners();
    }

    /**
     * Same as requestSnapshot, but without a listener and without a snapshot kind.
     */
    public void sendSnapshotFor(String conidEx) {
        requestSnapshotInternal(conidEx, null, null);
    }

    /**
     * Only queues the request; the work happens in the ConnectTask steps.
     */
    public void connect(ConnectParams params) {
        taskQueue.add(new ConnectTask(params));
    }

    public void setTradingEnabled(boolean tradingEnabled) {
        this.tradingEnabled = tradingEnabled;
    }

    public void removeLoginListener(LoginListener listener) {
        loginListeners.remove(listener);
    }

    public void clearSettingsBuilder() {
        settingsBuilder = null;
    }

    /**
     * Acts only while there are scanner results, an account and a dispatcher. The dispatcher's
     * scanner command is cleared before the unsubscribe goes out, and scannerData is dropped so
     * that the next scanner answer starts a fresh result set.
     */
    public void cancelScannerSubscription() {
        account.Account acct = currentAccount;
        transport.Dispatcher dispatcher = getDispatcher();
        if (scannerData != null && acct != null && dispatcher != null) {
            ScannerMessage message = ScannerMessage.unsubscribe();
            dispatcher.setScannerCommand(null);
            sendMessage(message, getScannerMarketDataCommand());
            scannerData = null;
        }
    }

    /**
     * Returns the same field as getActiveConnectionHandler, read without syncLock.
     */
    public ConnectionHandler getConnectionHandler() {
        return connectionHandler;
    }

    public ConnectionHandler getActiveConnectionHandler() {
        return connectionHandler;
    }

    public boolean isTradingEnabled() {
        return tradingEnabled;
    }

    /**
     * Asks the server to switch to the account by its code; changeAccount relies on the returned
     * id to know whether an answer will come.
     */
    public final String sendAccountRequest(account.Account acct, account.AccountChangeCallback callback) {
        return sendMessage(account.AccountChangeMessage.create(acct.code()), new account.AccountChangeCommand(callback));
    }

    public void clearAlternateUsername() {
        alternateUsername = null;
    }

    /**
     * Example: a server time of 1000500 against a local clock of 1000000 stores 500. A positive
     * difference means the server clock is ahead.
     */
    public void updateServerTimeDiff(long serverTimeMs) {
        long diff = serverTimeDiff = serverTimeMs - System.currentTimeMillis();
        logger.debug("updateServerTimeDiff=" + diff);
    }

    public void setConnectionListener(ConnectListener listener) {
        connectionListener = listener;
    }

    public boolean isConnected() {
        return connected;
    }

    public String sendAccountMessage(account.Account acct, String messageId, account.AccountDataCallback callback) {
        return sendMessage(account.AccountDataMessage.create(acct.code(), messageId), new account.AccountDataCommand(callback));
    }

    public void setReadWriteListener(login.ReadWriteListener listener) {
        readWriteListener = listener;
    }

    /**
     * Adds the listener to the snapshot record without sending a request.
     */
    public void requestRecordSnapshot(String conidEx, RecordListener listener) {
        Record rec = findRecord(conidEx);
        getOrCreateOrderMonitor().addListener(rec, listener);
    }

    public void setHaltListener(contracts.HaltListener listener) {
        haltListener = listener;
    }

    public boolean isOfflineMode() {
        return offlineMode;
    }

    /**
     * Each leg becomes a record in the primary filter, keyed by the leg's conidEx, with the
     * combo's conidEx as bridge and the combo's symbol. The combo's items are then sent together
     * with those legs' items.
     */
    public void propagateRecord(Record rec) {
        List records = new ArrayList<>();
        for (app.contract.ConidExchange.Leg leg : rec.conidEx().legs()) {
            records.add(createRecord(leg.conidEx(), rec.conidEx(), rec.symbol()));
        }
        sendRecordsWithFilter(true, records, rec);
    }

    public void startFixTimer(String requestId, long timeout) {
        transport.Dispatcher dispatcher = getDispatcher();
        if (dispatcher != null) {
            dispatcher.startFixTimer(requestId, timeout);
        } else {
            logger.error("Can't run FixmessageTimer: Dispatcher is null");
        }
    }

    public void setHeartbeatEnabled(boolean enabled) {
        this.heartbeatEnabled = enabled;
    }

    /** The worker thread that runs the registry's background tasks (re-sorting, ...); started on first use. */
    public synchronized utils.TaskQueueWorker taskWorker() {
        if (taskWorker == null) {
            // Only the first call makes and starts the thread; because the method is synchronized,
            // two first callers cannot start two workers.
            taskWorker = new utils.TaskQueueWorker("Control tasks") {
                @Override
                public void onUncaughtException(Thread t, Throwable e) {
                    // A task that throws is logged under this message.
                    utils.Logger.err("Control task failed", e);
                }
            };
            taskWorker.startThread();
        }
        return taskWorker;
    }

    public atws.shared.app.ClientSettings createClientSettings() {
        return new atws.shared.app.ClientSettings();
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * One market-data message for the account's code, answered through the shared market-data
     * command.
     */
    public final void sendAccountList(account.Account acct, List records) {
        sendMessage(marketdata.MarketDataMessage.create(acct.code(), records), getMarketDataCommand());
    }

    /**
     * A null field keeps the earlier value. Symbols arrive as one comma-separated text and are
     * split on the commas.
     */
    public void applyConfig(config.ServerConfig serverConfig) {
        String symbols = serverConfig.symbols();
        if (symbols != null) {
            subscribedSymbols = CodecUtils.split(symbols, ",");
        }
        String preferencesText = serverConfig.preferences();
        if (preferencesText != null) {
            accountPreferences = new prefs.AccountPreferences(preferencesText);
        }
    }

    public boolean isHeartbeatEnabled() {
        return heartbeatEnabled;
    }

    /**
     * Keeps one tracker for the registry: the first call makes it, and later calls reset that same
     * tracker and return it.
     */
    public tracking.RequestTracker getOrResetAccountSnapshot() {
        tracking.RequestTracker tracker = accountSnapshot;
        if (tracker == null) {
            tracker = new tracking.RequestTracker();
            accountSnapshot = tracker;
        } else {
            tracker.reset();
        }
        return tracker;
    }

    /**
     * The token mask holds one session-token bit: a stored token that is neither permanent nor TST
     * gives SOFT; failing that, the credentials' soft-or-Zenith token gives its own type's bit;
     * otherwise none. PERM is added when the credentials or the handler's store have a permanent
     * token, and TST when either has a TST token. Example: nothing stored, credentials with only a
     * permanent token, and no TST anywhere gives exactly PERM. loginHandler must be set.
     */
    public final long computeLoginMask(login.Credentials credentials) {
        SessionToken token = TokenStorage.loadToken();
        long xyzMaskId;
        if (token != null && !token.type().isPermanentOrTstToken()) {
            xyzMaskId = XYZSessionTokenType.SOFT_TOKEN.xyzMaskId();
        } else if (credentials.hasSessionToken()) {
            xyzMaskId = credentials.tokens().getSoftOrZenithToken().type().xyzMaskId();
        } else {
            xyzMaskId = 0L;
        }
        if (credentials.hasPermanentToken() || loginHandler.hasStoredPermanentToken()) {
            xyzMaskId |= XYZSessionTokenType.PERM_TOKEN.xyzMaskId();
        }
        return credentials.hasTstToken() || loginHandler.hasTstToken()
                ? xyzMaskId | XYZSessionTokenType.TST_TOKEN.xyzMaskId() : xyzMaskId;
    }

    /**
     * Sends the record's own items only, with no legs.
     */
    public void propagateRecordOnly(Record rec) {
        sendRecordsWithFilter(false, new ArrayList<>(), rec);
    }

    public byte[] getEncryptionKey() {
        return encryptionKey;
    }

    public SubscriptionRegistry getSubscriptionRegistry() {
        return subscriptionRegistryInstance;
    }

    /**
     * The returned listener forwards each event to whatever connectionListener holds when the
     * event arrives, not when this listener was made, and skips the forwarding while it is null.
     * onConnected, onDisconnected and onAuthMessage update the registry before forwarding.
     * connectParams and newConnection are those of the ConnectTask that created the listener.
     */
    public final ConnectListener createConnectionCallback(ConnectParams connectParams, Connection newConnection) {
        return new ConnectListener() {
            @Override
            public void onForcedClose() {
                ConnectListener listener = connectionListener;
                if (listener != null) {
                    listener.onForcedClose();
                }
            }

            @Override
            public void onMessage(String message) {
                ConnectListener listener = connectionListener;
                if (listener != null) {
                    listener.onMessage(message);
                }
            }

            @Override
            public boolean isActive() {
                ConnectListener listener = connectionListener;
                return listener != null && listener.isActive();
            }

            @Override
            public void onTimeout() {
                ConnectListener listener = connectionListener;
                if (listener != null) {
                    listener.onTimeout();
                }
            }

            @Override
            public void onConnected(long connectTime, boolean secure) {
                if (logger.isDebugEnabled()) {
                    logger.debug(".connect.onConnected " + connectTime);
                }
                // connected is set first, so messages the outer listener sends from its
                // onConnected pass sendMessage's connected check.
                connected = true;
                newConnection.startSession();
                ConnectListener listener = connectionListener;
                if (listener != null) {
                    listener.onConnected(connectTime, secure);
                }
            }

            @Override
            public void onDisconnected(ConnectionError error, Connection connection) {
                logger.log(".connect.onDisconnected() error=" + error, true);
                // markActivity runs before loggedIn is cleared, so a session that was logged in
                // still gets its last-activity stamp.
                markActivity();
                if (error.hasReason()) {
                    ActivityUtils.instance().onDisconnectError(error.reason());
                }
                getOrCreateExecutionFilter().onDisconnected();
                // The flags are captured before they are cleared, because the retry and reset
                // decisions below depend on whether the connection had been up and logged in.
                boolean wasConnected = connected;
                boolean wasLoggedIn = loggedIn;
                connected = false;
                loggedIn = false;
                sessionTracker.setMode(SessionTracker.NOT_CONNECTED);
                if (wasConnected) {
                    utils.BaseDeviceInfo.instance().onConnectionLost();
                }
                // Taken from the handler at disconnect time; false when no handler is set.
                autoReconnect = loginHandler != null && loginHandler.isAutoReconnect();
                sessionReset = false;
                // Clears the challenge, pinging, the web socket and the session caches while
                // keeping the dispatcher's commands, then empties the service list and tells login
                // listeners.
                resetConnectionState();
                resetServices();
                login.LoginHandler handler = loginHandler;
                ConnectionError reportedError = null;
                // a connection dropped right after the login message is retried instead of being reported
                if (wasConnected && !wasLoggedIn && error.isServerDrop() && loginStartedAt != 0L && !reloginInProgress
                        && !connectParams.isRetry()) {
                    long elapsed = System.currentTimeMillis() - loginStartedAt;
                    boolean canRetry = handler != null && handler.canRetryLogin();
                    // The retry only applies to a server drop while connected but not logged in,
                    // after a login was sent, outside a relogin, and when this is not already a
                    // retry. Worked case: login sent at 10000 ms and drop seen at 11200 ms gives
                    // 1200, inside the 2500 ms window. If the drop was not user-initiated and the
                    // handler can retry, the dispatcher switches to RETRY_LOGIN and error becomes
                    // null, so listeners hear of a disconnect with no error. Without a dispatcher
                    // the error stands.
                    if (elapsed < 2500L && !error.isUserInitiated() && canRetry) {
                        utils.Logger.warning("connection is dropped in " + elapsed + "ms after sending login msg");
                        BaseDispatcher dispatcher = connection.dispatcher();
                        if (dispatcher != null) {
                            dispatcher.setRetryPolicy(RetryPolicy.RETRY_LOGIN);
                            error = null;
                        }
                    }
                }
                // An error that would reconnect while the handler forbids reconnecting is turned
                // into a login retry when a dispatcher exists, and is then reported as null; only
                // without a dispatcher does it reach the listener. Any other error, including the
                // null from the retry path above, is reported unchanged.
                if (error != null && error.willReconnect() && handler != null && !handler.isReconnectAllowed()) {
                    logger.error("Finish connection. Reconnect is not allowed");
                    if (!applyRetryPolicy(connection)) {
                        reportedError = error;
                    }
                } else {
                    reportedError = error;
                }
                // A drop during login whose reported error still asks to reconnect resets
                // BaseConnectLogic's reconnect state before the listener hears of it.
                if (wasConnected && !wasLoggedIn && loginStartedAt != 0L && reportedError != null && reportedError.willReconnect()) {
                    BaseConnectLogic.instance().resetReconnect();
                }
                ConnectListener listener = connectionListener;
                if (listener != null) {
                    listener.onDisconnected(reportedError, connection);
                }
                // Code 4 additionally fires this listener's own onForcedClose, which forwards to
                // the current connectionListener after the disconnect itself has been forwarded.
                if (reportedError != null && reportedError.code() == 4) {
                    onForcedClose();
                }
                // The web socket gets the same reported error, null included, and is told after
                // the outer listener.
                WebSocketConnection socket = webSocket;
                if (socket != null) {
                    socket.onDisconnected(reportedError);
                }
                utils.Diagnostics.onDisconnected();
            }

            @Override
            public void log(String message) {
                if (logger.isDebugEnabled()) {
                    logger.debug(".connect.log " + message);
                }
                ConnectListener listener = connectionListener;
                if (listener != null) {
                    listener.log(message);
                }
            }

            @Override
            public void onAuthMessage(com.connection.auth2.AuthMessage message) {
                // The challenge is stored before forwarding, so a listener that calls
                // getDeviceChallenge inside onAuthMessage already sees the new value;
                // resetConnectionState clears it.
                deviceChallenge = message.challenge();
                ConnectListener listener = connectionListener;
                if (listener != null) {
                    listener.onAuthMessage(message);
                }
            }

            // Returns whether the connection had a dispatcher to receive the RETRY_LOGIN policy.
            public final boolean applyRetryPolicy(Connection connection) {
                BaseDispatcher dispatcher = connection.dispatcher();
                if (dispatcher != null) {
                    dispatcher.setRetryPolicy(RetryPolicy.RETRY_LOGIN);
                }
                return dispatcher != null;
            }
        };
    }

    public long getLastActivityTime() {
        return lastActivityTime;
    }

    /**
     * Sends one market-data message for the current account holding every record's items: combos
     * take theirs from the position filter, other records from the primary filter. Nothing is sent
     * while the primary filter or the account is missing.
     */
    public void propagateRecords(List records) {
        MarketDataRegistry primary = this.tradeFilter;
        MarketDataRegistry position = getOrCreatePositionFilter();
        account.Account acct = currentAccount;
        if (primary != null && position != null && acct != null) {
            List merged = new ArrayList<>();
            for (Record rec : (List<Record>) records) {
                merged.addAll(mergeRecordItems(false, null, rec, rec.isCombo() ? position : primary));
            }
            sendAccountList(acct, merged);
        }
    }

    /**
     * Acts only when an account is already selected, or the session is connected and logged in,
     * and the new account differs from the current one; previousAccount is cleared. With
     * sendRequest the change is announced after the server answers, on success or failure alike;
     * without it, at once.
     */
    public void changeAccount(account.Account newAccount, boolean sendRequest) {
        if ((currentAccount != null || connected && loggedIn) && !common.StringUtils.equals(currentAccount, newAccount)) {
            currentAccount = newAccount;
            previousAccount = null;
            if (sendRequest) {
                // Stays true until the answer comes, and isAccountChangePending reports it
                // meanwhile.
                accountChanging = true;
                if (common.StringUtils.isNull(sendAccountRequest(newAccount, new account.AccountChangeCallback() {
                    @Override
                    public void onFail(String message) {
                        logger.error("AccountChange Error: " + message);
                        complete();
                    }

                    @Override
                    public void onChanged(payloads.AccountChangeResult result) {
                        logger.log("Account changed to: " + String.valueOf(newAccount), true);
                        complete();
                    }

                    public final void complete() {
                        accountChanging = false;
                        notifyAccountSelected();
                    }
                }))) {
                    // sendMessage returned no id, so no answer will clear the flag: it is cleared
                    // here, and no selection notice is posted.
                    accountChanging = false;
                }
            } else {
                logger.log("Account changed to (no request): " + newAccount, true);
                notifyAccountSelected();
            }
        }
    }

    public SessionDetails getSessionDetails() {
        return sessionDetails;
    }

    public long getLastServerPing() {
        return lastServerPing;
    }

    /**
     * Combo records always find a filter, because the position filter is made on demand; other
     * records go out only once the primary filter exists. Without a current account nothing is
     * sent.
     */
    public final void sendRecordsWithFilter(boolean includeLegs, List legs, Record rec) {
        MarketDataRegistry filter;
        if (rec.isCombo()) {
            filter = getOrCreatePositionFilter();
        } else {
            filter = tradeFilter;
        }
        if (filter != null) {
            account.Account acct = currentAccount;
            if (acct != null) {
                sendAccountList(acct, mergeRecordItems(includeLegs, legs, rec, filter));
            }
        }
    }

    public String sendWebDriverStateRequest(atws.activity.melneno.WebDrivenCallback callback) {
        return sendMessage(transport.WebDriverStateMessage.create(), new transport.WebDriverStateCommand(callback));
    }

    public void setSessionDetails(SessionDetails details) {
        sessionDetails = details;
    }

    public orders.OrderRef createOrderRef(Long orderId) {
        return new orders.OrderRef(orderId);
    }

    public void setLastServerPing(long lastServerPing) {
        this.lastServerPing = lastServerPing;
    }

    public void sendRecordWithSymbol(Record rec, String symbol) {
        account.Account acct = currentAccount;
        MarketDataRegistry primary = this.tradeFilter;
        if (acct != null && primary != null) {
            List records = new ArrayList<>(1);
            records.add(rec);
            // The legs are looked up in the primary filter against a ConidExchange built from
            // symbol.
            List legs = primary.legItems(records, new app.contract.ConidExchange(symbol));
            sendMessage(marketdata.MarketDataMessage.createForConidEx(acct.code(), legs, true), getMarketDataCommand());
        }
    }

    public String sendCloudRequest(payloads.CloudMessage message, ccpcloud.CloudCommand.Callback callback) {
        return sendMessage(message, new ccpcloud.CloudCommand.RawCommand(callback));
    }

    /**
     * Null whenever the account alias feature is off, whatever alias is stored.
     */
    public String getResolvedAccountAlias() {
        if (!Features.showAccountAlias()) {
            return null;
        }
        return aliases.Aliases.resolve(accountAlias);
    }

    public OrdersStorage createOrdersStorage(String idField) {
        return new OrdersStorage(idField);
    }

    public String getDeviceChallenge() {
        return deviceChallenge;
    }

    public String getLoginMessage() {
        return loginMessage;
    }

    public String sendOrderBatch(app.contract.ConidExchange conidEx, List orderList, boolean amendment, boolean replaceMode,
            orders.OrderBatchCallback callback) {
        return sendMessage(new orders.OrderBatchMessage(conidEx, orderList, amendment, replaceMode), new orders.OrderBatchCommand(callback));
    }

    public String sendWatchlistMessage(WatchlistStorageMessage message, ccpcloud.CloudCommand.Callback callback) {
        return sendMessage(message, new ccpcloud.CloudCommand(callback));
    }

    /**
     * Returns the message itself, not a request id. With a null callback no command is registered,
     * so nothing receives the answer.
     */
    public melneno.WebDrivenMessage sendWebDrivenRequest(atws.activity.melneno.WebDrivenCallback callback, String messageId, String decision,
            String symbol, boolean flag) {
        melneno.WebDrivenMessage request = melneno.WebDrivenMessage.create(messageId, decision, symbol, flag);
        sendMessage(request, callback != null ? new WebDrivenCommand(callback, messageId, symbol) : null);
        return request;
    }

    /**
     * Shares one ScannerResults across calls: each piece of data is merged into it, and the
     * callback gets the accumulated rows, columns and total.
     */
    public final scanner.ScannerCommand createScannerListener(scanner.ScannerCallback callback) {
        return new scanner.ScannerCommand(new scanner.ScannerCommandCallback() {
            @Override
            public void onFail(String[] errors) {
                callback.onFail(errors);
            }

            @Override
            public void onData(scanner.ScannerData data) {
                scanner.ScannerResults results = getOrCreateScannerData();
                results.update(data);
                callback.onResults(results.rows(), results.columns(), results.total());
            }
        });
    }

    public long getAccountTimestamp() {
        return accountTimestamp;
    }

    public void sendContractDetailsRequest(String conidEx, contract.ContractInfoCommand.Callback callback) {
        sendMessage(contracts.ContractInfoMessage.create(conidEx), new contract.ContractInfoCommand(callback));
    }

    /**
     * Sent without a command, so sendMessage returns null here in every case.
     */
    public String sendLogMessage(String message, LoggingMessage.Severity severity) {
        return sendMessage(LoggingMessage.create(message, null, null, severity), null);
    }

    public void sendWebDrivenCommand(String messageId, String decision, String symbol, boolean flag) {
        sendMessage(melneno.WebDrivenMessage.create(messageId, decision, symbol, flag), null);
    }

    /**
     * Defaults to no logout, with the error message shown.
     */
    public void disconnect(String reason, boolean allowReconnect) {
        disconnect(reason, allowReconnect, false);
    }

    public void sendOrder(orders.OrdersRequest message, OrderListener listener) {
        sendMessage(message, new orders.OrdersCommandBasic(listener));
    }

    /**
     * Requires loginHandler. sessionReset becomes true here, and onDisconnected and
     * ConnectTask.onStart set it back to false. A logout message, if requested, is answered by a
     * LoginCommand whose callback is NONE, and pinging stops last.
     */
    public final void logoutCleanup(LogoutParams params) {
        getOrCreateExecutionFilter().onLogout();
        login.LoginCommand command = new login.LoginCommand(login.LoginCallback.NONE);
        sessionReset = true;
        if (params.sendLogout()) {
            sendMessage(login.LoginMessage.logout(), command);
        }
        loginHandler.onLoggedOut();
        stopPinging();
    }

    public final void disconnect(String reason, boolean allowReconnect, boolean logout) {
        disconnect(reason, allowReconnect, logout, true);
    }

    public void sendCustomRequest(custom.CustomMessage message, custom.CustomCallback callback) {
        sendMessage(message, new custom.CustomCommand(callback));
    }

    /**
     * Returns the message's request id whenever a command and a dispatcher were present; the
     * command is registered under it only if isNotNull accepts it. Otherwise null is returned. The
     * message itself is sent whenever the connection and login checks pass.
     */
    public String sendMessage(ConnectMessage message, BaseCommand command) {
        // Read once into a local, so the checks below act on one value even if a disconnect flips
        // the field meanwhile.
        boolean isConnected = connected;
        String requestId = null;
        if (isConnected) {
            // Before login only a PreLoginMessage may go out; anything else is logged and dropped,
            // and null is returned.
            if (!(message instanceof PreLoginMessage) && !loggedIn) {
                utils.Logger.warning("Skipping sendMessage due to not logged in: " + message);
            } else {
                Connection activeConnection;
                // The handler is read under syncLock, together with the command registration, so a
                // ConnectTask swapping the handler cannot interleave; the send itself happens
                // after the lock is released.
                synchronized (syncLock) {
                    transport.Dispatcher dispatcher = connectionHandler.dispatcher();
                    if (command != null && dispatcher != null) {
                        requestId = message.requestId();
                        if (common.StringUtils.isNotNull(requestId)) {
                            dispatcher.registerCommand(requestId, command);
                        }
                        // A command with a message type also gets that type's answers without an id
                        // (order updates): it replaces the earlier command of its class.
                        if (command.messageType() != null) {
                            dispatcher.addCommand(command);
                        }
                    } else if (dispatcher == null) {
                        // Without a dispatcher the message is still sent; only the routing of its
                        // answer is lost, and that is logged.
                        logger.error("Attempt to send message before dispatching started !");
                    }
                    activeConnection = connectionHandler;
                }
                activeConnection.send(message);
            }
        } else {
            utils.Logger.warning("Unable to send message - not connected: " + message);
        }
        return requestId;
    }

    /**
     * Session state is cleaned first, then connected and loggedIn are cleared under syncLock. The
     * handler, if any, is then disconnected with an error whose code is 6 for a logout and 1
     * otherwise, carrying the show-message and reconnect choices.
     */
    public final void disconnect(String reason, boolean allowReconnect, boolean logout, boolean showMessage) {
        if (logger.isDebugEnabled()) {
            logger.debug(".disconnect " + reason + " " + String.valueOf(allowReconnect));
        }
        // The logout flag doubles as clearDispatcher, so only a logout empties the dispatcher's
        // commands and the connect queue.
        cleanupSession(logout);
        Connection activeConnection;
        synchronized (syncLock) {
            markActivity();
            connected = false;
            loggedIn = false;
            activeConnection = connectionHandler;
        }
        if (activeConnection != null) {
            ConnectionError error = ConnectionHandler.createError(null, reason, logout ? 6 : 1);
            error.setShowMessage(showMessage);
            error.setAllowReconnect(allowReconnect);
            activeConnection.disconnect(error);
        }
    }

    /**
     * Passes the flag to the dispatcher's setSuspended; without a dispatcher it does nothing.
     */
    public void setDispatcherFlag(boolean flag) {
        transport.Dispatcher dispatcher = getDispatcher();
        if (dispatcher != null) {
            dispatcher.setSuspended(flag);
        }
    }

    public void sendHistoricalRequest(String code, info.InfoCallback callback) {
        sendMessage(info.InfoMessage.create(code), new info.InfoCommand(callback));
    }

    public void sendCancelOrder(String orderId) {
        sendMessage(OrderActionRequest.cancel(orderId), null);
    }

    public String getPrimaryAccountCode() {
        return primaryAccountCode;
    }

    /**
     * Disconnects with code 1 and the reason "ping missed", but leaves alone a connection that is
     * already closing, so repeated misses do not stack up disconnects.
     */
    public void checkPingTimeout() {
        Connection activeConnection;
        synchronized (syncLock) {
            activeConnection = connectionHandler;
        }
        if (activeConnection != null && !activeConnection.isClosing()) {
            activeConnection.disconnect(ConnectionHandler.createError(null, "ping missed", 1));
        }
    }

    /**
     * Needs a connection whose dispatcher exists. It installs this login's callbacks and commands
     * on the dispatcher, works out the token masks, and sends the login message. It stops early
     * without sending when there is no dispatcher, or on a relogin whose auth parameters ask for a
     * read-write switch that was not requested.
     */
    public void login(login.Credentials credentials, long requestId, boolean rejectFlag, boolean secureReconnect, String tag,
            boolean forceNewSession, boolean forceLogin, utils.TaskExecutor preferences, marketdata.DataOptions dataOptions,
            boolean switchToRw, Integer uiLevel, loginflow.LoginExtras extras, boolean resetFlag) {
        // Sticky: a false argument never clears an earlier request.
        secureReconnectRequested = secureReconnectRequested || secureReconnect;
        Connection activeConnection;
        synchronized (syncLock) {
            activeConnection = connectionHandler;
        }
        transport.Dispatcher dispatcher;
        if (activeConnection == null) {
            dispatcher = null;
        } else {
            dispatcher = (transport.Dispatcher) activeConnection.dispatcher();
        }
        // Returning here leaves the previous login's callbacks and flags in place.
        if (dispatcher == null) {
            logger.error("Unable to start login! Dispatcher not ready");
            return;
        }
        this.loginPreferences = preferences;
        // Example: a first login with request id 42 differs from lastLoginRequestId, so relogin is
        // false. A second call with 42 and forceNewSession false makes relogin true, while
        // forceNewSession true keeps it false even with the same id.
        boolean sameRequest = lastLoginRequestId == requestId;
        boolean relogin = sameRequest && !forceNewSession;
        reloginInProgress = relogin;
        // onLoginStarted is skipped only for a plain relogin.
        if (!relogin || switchToRw) {
            BaseClient.onLoginStarted();
        }
        lastLoginRequestId = requestId;
        // A read-write switch always needs the second factor, a relogin keeps what the previous
        // login decided, and a fresh login starts without it.
        secondFactorRequired = switchToRw || reloginInProgress && secondFactorRequired;
        ActivityUtils.instance().setSwitchToRw(secondFactorRequired);
        login.LoginCallback loginCallback = new ControlLoginCallback(this, credentials);
        dispatcher.setLoginCallback(loginCallback);
        ConnectOptions options = connectionOptions;
        if (options != null) {
            dispatcher.setOptions(options.dispatcherOptions());
        }
        dispatcher.setReadWriteCommand(new login.ReadWriteCommand(new login.ReadWriteCallback() {
            @Override
            public void onSwitchedToRw() {
                // The switch is handled on the login preferences executor when one was given, else
                // at once on the thread that delivers the answer.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        boolean readOnly = sessionTracker.isReadOnly();
                        logger.log("RW switch received: RO=" + readOnly, true);
                        sessionTracker.setMode(SessionTracker.READ_WRITE);
                        login.ReadWriteListener listener = readWriteListener;
                        // The read-write listener is told only when the session was read-only
                        // before this answer.
                        if (listener != null && readOnly) {
                            listener.update(false, true);
                        }
                    }
                };
                if (loginPreferences != null) {
                    loginPreferences.post(runnable);
                } else {
                    runnable.run();
                }
            }
        }));
        // A links command is installed for each login; its answers and failures are only logged.
        dispatcher.setLinksCommand(new links.LinksCommand(new links.LinksCallback() {
            @Override
            public void onFail(String message) {
                logger.error("AsyncLinksRequestCommand: fail: " + message);
            }

            @Override
            public void onLinks(Map map) {
                logger.log("AsyncLinksRequestCommand: onLinks=" + map, true);
            }
        }, "", true));
        dispatcher.addCommand(C7.InAppMessage.COMMAND);
        login.LoginCommand loginCommand = new login.LoginCommand(loginCallback);
        String deviceTag = utils.BaseDeviceInfo.instance().deviceTag();
        // The alternate user name, when set, replaces the user's own for this login.
        login.Credentials realCredentials = applyOverride(credentials);
        login.LoginHandler handler = loginHandler;
        boolean secureReconnectEnabled;
        if (handler != null && handler.isSecureReconnectEnabled()) {
            secureReconnectEnabled = true;
        } else {
            secureReconnectEnabled = false;
        }
        AuthMask authMask = AuthMask.create();
        // computeTokenMask also fills authMask with token values, so it must run before
        // authMask.tokens() is read below.
        long loginMask = computeTokenMask(switchToRw, realCredentials, sameRequest, secureReconnectEnabled, authMask);
        long tokenMask = computeLoginMask(realCredentials);
        MobileAuthParams params = new MobileAuthParams().authMask(loginMask).tokenMask(tokenMask);
        // Only a relogin whose session tracker allows cached tokens reuses the handler's cached
        // tokens, keeping those that match loginMask.
        if (handler != null && reloginInProgress && getSessionTracker().useCachedTokens()) {
            params.tokens(MobileAuthParams.filterTokens(loginMask,
                    handler.loadTokens(LoadedTokenDataList.ReadTokensMode.UseCacheTokens)));
        }
        params.version(new AuthVersion(38, Features.authVersion()));
        // computeAuthMask reads params, which by now carries the auth mask, the token mask and any
        // cached tokens.
        params.secondaryMask(computeAuthMask(reloginInProgress, rejectFlag, handler != null && handler.canRetryLogin(),
                handler != null && handler.useTstToken(), params, secureReconnectEnabled));
        if (Features.softTokenEnabled()) {
            params.tokenData(authMask.tokens());
        }
        // Stops after the dispatcher callbacks were installed, but before the login tasks and
        // loginStartedAt are set and before any message is sent.
        if (!switchToRw && params.isReadWriteSwitch() && reloginInProgress && handler != null) {
            logger.log(String.format("Control.login: stopped on reconnecting NO switchToRW, NO authentication protocol %s",
                    params), true);
            handler.onSwitchToRwStopped();
            return;
        }
        loginCallback.setAuthParams(params);
        login.LoginMessage loginRequest = login.LoginMessage.create(realCredentials, requestId, rejectFlag, deviceTag,
                secureReconnect, tag, params, forceLogin, dataOptions, switchToRw, uiLevel, extras, resetFlag);
        loginRequest.addFlag(fields.FieldDefs.READ_ONLY, readOnlyMode);
        if (logger.isDebugEnabled()) {
            StringBuilder builder = new StringBuilder(100)
                    .append(String.format("Control.login: loginCommand %s available", "is")).append("; BaseDeviceInfo=")
                    .append(utils.BaseDeviceInfo.instance()).append("; deviceTag=").append(deviceTag)
                    .append("; Created loginMessage=").append(loginRequest);
            logger.debug(builder.toString());
            logger.log("Control.login:" + params, true);
        }
        logger.log(params.toString(), true);
        activeConnection.setLoginTag(tag);
        // These tasks capture this login's callback, so changeDevice and a cancel act on the
        // latest login until a cleanup drops them.
        this.changeDeviceTask = new Runnable() {
            @Override
            public void run() {
                loginCallback.changeDevice();
            }
        };
        cancelLoginTask = new Runnable() {
            @Override
            public void run() {
                loginCallback.cancel();
            }
        };
        // Stamped right before the send, so onDisconnected's 2500 ms retry window starts from it.
        loginStartedAt = System.currentTimeMillis();
        sendMessage(loginRequest, loginCommand);
        ActivityUtils.instance().onLoginSent(rejectFlag, params.mask(), common.StringUtils.isNotNull(params.deviceId()));
    }

    /**
     * Sends a clarification message with only the conidEx, the ConidExchange and the callback;
     * origin, price information, order details and time in force are null and the funding id is
     * zero.
     */
    public void requestClarification(String conidEx, app.contract.ConidExchange conid, clarify.ClarificationCallback callback) {
        placeOrder(conidEx, null, 0L, null, null, conid, null, callback);
    }

    public void sendRemoveOrder(String orderId) {
        sendMessage(OrderActionRequest.remove(orderId), null);
    }

    public String getPrimaryRequestId() {
        return primaryRequestId;
    }

    public boolean isAutoReconnect() {
        return autoReconnect;
    }

    public void setLoginHandler(login.LoginHandler handler) {
        loginHandler = handler;
    }

    /**
     * Sends a clarification message built from these values; the answer goes to the
     * ClarificationCommand's callback.
     */
    public void placeOrder(String conidEx, ContractClarificationOrigin origin, long fundingId, LastPriceInfo priceInfo,
            orders.OrderDetails orderDetails, app.contract.ConidExchange conid, TimeInForce timeInForce,
            clarify.ClarificationCallback callback) {
        sendMessage(clarify.ClarificationMessage.create(conidEx, origin, fundingId, priceInfo, orderDetails, conid, timeInForce),
                new clarify.ClarificationCommand(callback));
    }

    /**
     * A snapshot request is sent only when there is a dispatcher and an account and the monitor's
     * startSnapshot accepts the record with this listener and kind. Otherwise, given a listener,
     * the skip is logged and the listener is added to the record without a new request; with no
     * listener nothing happens.
     */
    public final void requestSnapshotInternal(String conidEx, RecordListener listener, SnapshotKind kind) {
        SnapshotRecordsState monitor = getOrCreateOrderMonitor();
        Record rec = findRecord(conidEx);
        transport.Dispatcher dispatcher = getDispatcher();
        account.Account acct = currentAccount;
        if (dispatcher != null && acct != null && monitor.startSnapshot(rec, listener, kind)) {
            String accountCode = acct.code();
            boolean timestamped = common.StringUtils.equals(SnapshotKind.TIMESTAMPED, kind);
            marketdata.MarketDataMessage request = marketdata.MarketDataMessage.createSnapshot(accountCode,
                    monitor.itemsFor(rec.key()), timestamped, getSessionCode());
            long currentTimeMillis = System.currentTimeMillis();
            // Only TIMESTAMPED snapshots stamp the record with the local send time.
            if (timestamped) {
                rec.setSnapshotTime(currentTimeMillis);
            }
            sendMessage(request, getMarketDataCommand());
        } else if (listener != null) {
            logger.error("ERROR: request snapshot skipped for conidEx=" + conidEx + ": snapshotRequestSent="
                    + rec.isSnapshotRequestSent());
            requestRecordSnapshot(conidEx, listener);
        }
    }

    public String getActiveReferenceId() {
        return activeReferenceId;
    }

    /**
     * The handler is read under syncLock, but its dispatcher() is called after the lock is
     * released; null without a handler.
     */
    public final transport.Dispatcher getDispatcher() {
        ConnectionHandler handler;
        synchronized (syncLock) {
            handler = connectionHandler;
        }
        return handler != null ? handler.dispatcher() : null;
    }

    /**
     * The logout message and the handler's cleanup happen only for a logged-in session; session
     * attributes are cleared either way, so a second call only clears them again.
     */
    public void onLoggedOut(LogoutParams params) {
        if (isLoggedIn()) {
            logoutCleanup(params);
        }
        clearSessionAttributes(params);
        if (logger.isDebugEnabled()) {
            logger.debug("Control logged out");
        }
    }

    public void sendContractInfo(String conidEx, contracts.CompanyCallback callback, String companySymbol) {
        sendMessage(contracts.CompanyMessage.create(conidEx, companySymbol), new contracts.CompanyCommand(callback));
    }

    public String sendWatchlistRequest(WatchlistStorageMessage message, ccpcloud.CloudCommand.Callback callback) {
        return sendMessage(message, new ccpcloud.CloudCommand(callback));
    }

    public utils.TaskExecutor getLoginPreferences() {
        return loginPreferences;
    }

    /**
     * Does nothing unless clearDispatcher is true; then it calls cleanup on the current
     * dispatcher, if there is one.
     */
    public final void cleanupDispatcher(boolean clearDispatcher) {
        if (clearDispatcher) {
            transport.Dispatcher dispatcher = getDispatcher();
            if (logger.isDebugEnabled()) {
                logger.debug("dispatcherCleanup " + dispatcher);
            }
            if (dispatcher != null) {
                dispatcher.cleanup();
            }
        }
    }

    /**
     * resetState runs first, while loggedIn is still true, so onLoggedOut can send the logout
     * message before the session attributes are cleared. The disconnect then uses the logout code
     * 6, forbids reconnecting, and empties the dispatcher's commands and the connect queue.
     */
    public void logoutAndDisconnect(LogoutParams params) {
        resetState(params);
        disconnect("logoutAndDisconnect", false, true, params.showMessage());
        if (logger.isDebugEnabled()) {
            logger.debug("disconnected");
        }
    }

    public void sendAlertRequest(alerts.Alert alert, alerts.AlertsCallback callback) {
        sendMessage(alerts.AlertsMessage.forAlert(alert), new alerts.AlertsCommand(callback));
    }

    public String getClientBuild() {
        return clientBuild;
    }

    /**
     * Expects a connection handler to exist, and reads it without syncLock; the dispatcher's own
     * secure-connect message is sent without a command.
     */
    public void doSecureConnect() {
        BaseDispatcher dispatcher = connectionHandler.dispatcher();
        if (dispatcher != null) {
            sendMessage(dispatcher.secureConnectMessage(), null);
        } else {
            logger.error("Control.doSecureConnect failed due missing Dispatcher");
        }
    }

    /**
     * Logs out through onLoggedOut. Unless accounts are kept, it also resets account event
     * subscriptions and drops the three market-data filters; trading state is reset in either
     * case.
     */
    public final void resetState(LogoutParams params) {
        onLoggedOut(params);
        if (!params.keepAccounts()) {
            account.AccountEventManager.AccountEventSubscription.reset();
            clearFilters();
        }
        trading.TradingState.reset();
        if (logger.isDebugEnabled()) {
            logger.debug("Control reset state");
        }
    }

    /** A new store of the current account's alerts, filled once subscribed. */
    public alerts.AlertsStorage createAlertsStorage() {
        return new alerts.AlertsStorage();
    }

    public void sendAlertList(List alertIds, alerts.AlertsCallback callback) {
        sendMessage(alerts.AlertsMessage.forIds(alertIds), new alerts.AlertsCommand(callback));
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public boolean isSessionReset() {
        return sessionReset;
    }

    public void sendStatusRequest(trading.StatusCallback callback, String reason, long requestId) {
        sendMessage(trading.StatusMessage.create(reason, requestId), new trading.StatusCommand(callback));
    }

    public String getClientPlatform() {
        return clientPlatform;
    }

    /**
     * Looks up the LoginCommand by class among the dispatcher's commands; null when there is no
     * dispatcher or no such command.
     */
    public final BaseCommand getDispatcherCommand() {
        transport.Dispatcher dispatcher = getDispatcher();
        return dispatcher != null ? (login.LoginCommand) dispatcher.findCommand(login.LoginCommand.class) : null;
    }

    public String getRedirectTarget() {
        return redirectTarget;
    }

    public String sendOrderStatusPlaceholder(contracts.StatusCommand.Callback callback) {
        return sendMessage(contracts.StatusMessage.create(), new contracts.StatusCommand(callback));
    }

    public String getSessionTag() {
        return sessionTag;
    }

    public boolean isSecureReconnectRequested() {
        return secureReconnectRequested;
    }

    public void setRedirectTarget(String redirectTarget) {
        this.redirectTarget = redirectTarget;
    }

    public String sendReportRequest(String requestId, reports.ReportCallback callback) {
        return sendMessage(reports.ReportMessage.create(requestId), new reports.ReportCommand(callback));
    }

    public long getServerTimeDiff() {
        return serverTimeDiff;
    }

    public void setPendingSwitch(boolean pendingSwitch) {
        this.pendingSwitch = pendingSwitch;
    }

    public AppRegistryView getAppRegistryView() {
        return null;
    }

    public void sendLegsRequest(List requestedIds, app.contract.ConidExchange conidEx) {
        sendPositionRequest(true, requestedIds, conidEx);
    }

    public void onSessionNotice(String notice) {}

    public boolean isPendingSwitch() {
        return pendingSwitch;
    }

    public void setAppRegistryView(AppRegistryView view) {}

    public void sendReplyRequest(contracts.ReplyData replyData, contracts.ReplyCallback callback) {
        sendMessage(contracts.ReplyMessage.create(replyData), new contracts.ReplyCommand(callback));
    }

    public void reset(String mode, int errorType) {
        notifyLoginListeners();
    }

    public String getPendingMessage() {
        return pendingMessage;
    }

    /**
     * Makes empty preferences on first use when applyConfig brought none.
     */
    public prefs.AccountPreferences getOrCreateAccountPreferences() {
        if (accountPreferences == null) {
            accountPreferences = new prefs.AccountPreferences("");
        }
        return accountPreferences;
    }

    /**
     * Sends the complete item list of the primary filter and of the snapshot monitor for the
     * current account, through sendPositionRequest without legs.
     */
    public void clearSubscriptions() {
        sendPositionRequest(false, null, null);
    }

    public void setCommand(BaseCommand command) {
        transport.Dispatcher dispatcher = getDispatcher();
        if (dispatcher != null) {
            dispatcher.addCommand(command);
        } else {
            logger.error("Can't set command. Dispatcher is null. command:" + command);
        }
    }

    public void setPendingMessage(String pendingMessage) {
        this.pendingMessage = pendingMessage;
    }

    /**
     * True with no account selected, or with a selected account that is not enabled.
     */
    public boolean isAccountUnavailable() {
        account.Account acct = getCurrentAccount();
        return acct == null || !acct.isEnabled();
    }

    /**
     * Needs the primary filter and an account, else sends nothing. With legsOnly, only the
     * requested legs of a conidEx that has legs go out; a null conidEx, one without legs, or an
     * empty id list is logged and nothing is sent. Otherwise the snapshot monitor's items are
     * appended to the list the primary filter's allItems returns, and that list is sent in one
     * message.
     */
    public final void sendPositionRequest(boolean legsOnly, List requestedIds, app.contract.ConidExchange conidEx) {
        MarketDataRegistry filter = this.tradeFilter;
        account.Account acct = currentAccount;
        if (filter != null && acct != null) {
            List items;
            if (legsOnly) {
                if (conidEx == null || !conidEx.hasLegs() || requestedIds.isEmpty()) {
                    logger.error("No legs found for conidex: " + conidEx);
                    return;
                }
                items = filter.legItems(requestedIds, conidEx);
            } else {
                items = filter.allItems();
                items.addAll(getOrCreateOrderMonitor().allItems());
            }
            sendMessage(marketdata.MarketDataMessage.create(acct.code(), items), getMarketDataCommand());
        }
    }

    public void setRolloverProcessor(marketdata.RolloverProcessor processor) {
        transport.Dispatcher dispatcher = getDispatcher();
        if (dispatcher != null) {
            dispatcher.setRolloverProcessor(processor);
        } else {
            logger.error("No dispatched to set rolloverProcessor");
        }
    }

    public int getLoginStatusCode() {
        return loginStatusCode;
    }

    public ConnectOptions getConnectionOptions() {
        return connectionOptions;
    }

    private TelemetryClient telemetryClient;

    /** The usage metrics' reporter, made on first use. */
    public synchronized TelemetryClient telemetryClient() {
        if (telemetryClient == null) {
            telemetryClient = new TelemetryClient();
        }
        return telemetryClient;
    }

    public String sendDepthRequest(userdata.UserDataMessage message, userdata.DepthCallback callback) {
        return sendMessage(message, new userdata.DepthCommand(callback));
    }

    /**
     * A value that isNotNull rejects leaves the earlier build in place; setClientVersion and
     * setClientPlatform follow the same rule.
     */
    public void setClientBuild(String clientBuild) {
        if (common.StringUtils.isNotNull(clientBuild)) {
            this.clientBuild = clientBuild;
        }
    }

    /**
     * A conidEx that isNotNull rejects, or one without links, yields the shared immutable
     * Collections.EMPTY_MAP, so callers must not add to the result.
     */
    public Map getContractLinks(String conidEx) {
        Map links;
        if (common.StringUtils.isNotNull(conidEx)) {
            links = (Map) contractLinks.get(conidEx);
        } else {
            links = null;
        }
        return links == null ? Collections.EMPTY_MAP : links;
    }

    /** The server's "contractLinks" feature: the account chooser follows account changes while it is on. */
    public FeatureSwitch getContractLinks() {
        return new FeatureSwitch(getAllowedFeatures(), "contractLinks");
    }

    /** An order's child orders are shown in their own table (the server's "childOrders" feature). */
    public FeatureSwitch getConfig() {
        return new FeatureSwitch(getAllowedFeatures(), "childOrders");
    }

    /** The session's settings that the server's allowed features give. */
    public utils.FeaturesHelper settings() {
        return utils.FeaturesHelper.getInstance();
    }

    /** The settings the navigation menu is built from (kept with the persisted settings). */
    public atws.shared.persistent.PersistentSettings getMenuSettings() {
        return atws.shared.persistent.PersistentSettings.instance;
    }

    public utils.FeaturesHelper getUserSettings() {
        return settings();
    }

    /** Where the user's lists are kept: on the server's cloud storage (CCP) or on the device. */
    public utils.FeaturesHelper ccpSettings() {
        return settings();
    }

    /** A live connection to the server. */
    public boolean isOnline() {
        return isConnected();
    }

    /** Whether the session's user may log in to a paper account (the server's "paperTrading" feature). */
    public FeatureSwitch getPaperTradingStatus() {
        return new FeatureSwitch(getAllowedFeatures(), "paperTrading");
    }

    public void setConnectionOptions(ConnectOptions options) {
        connectionOptions = options;
    }

    public void sendSubscription(userdata.UserDataMessage message, userdata.SubscribeCallback callback) {
        sendMessage(message, new userdata.SubscribeCommand(callback));
    }

    public void setClientVersion(String clientVersion) {
        if (common.StringUtils.isNotNull(clientVersion)) {
            this.clientVersion = clientVersion;
        }
    }

    /**
     * The record lives in the primary filter and has no security type given.
     */
    public Record createRecord(app.contract.ConidExchange conidEx, app.contract.ConidExchange bridgeConidEx, String symbol) {
        return createRecordInternal(conidEx, null, bridgeConidEx, symbol);
    }

    /**
     * Hands the work to loginHandler.post. Of the account listeners, only those that are also
     * AccountsUpdateListener are called; the others are skipped.
     */
    public final void notifyAccountListeners() {
        postTask(new Runnable() {
            @Override
            public void run() {
                accountListeners.visit(new utils.ListenerList.Visitor() {
                    @Override
                    public void visit(Object listener) {
                        notifyListener(listener);
                    }

                    public void notifyListener(Object listener) {
                        if (listener instanceof account.AccountsUpdateListener) {
                            ((account.AccountsUpdateListener) listener).onAccountsUpdated();
                        }
                    }
                });
            }
        });
    }

    public void sendRequestWithResponse(userdata.UserDataMessage message, userdata.ResponseCallback callback) {
        sendMessage(message, new userdata.ResponseCommand(callback));
    }

    public void setClientPlatform(String clientPlatform) {
        if (common.StringUtils.isNotNull(clientPlatform)) {
            this.clientPlatform = clientPlatform;
        }
    }

    public Record createRecordFromStrings(String conidEx, String bridgeConidEx, String symbol) {
        return createRecord(new app.contract.ConidExchange(conidEx), new app.contract.ConidExchange(bridgeConidEx), symbol);
    }

    /**
     * The filters are told of the change before the listeners. currentAccount is read when the
     * posted task runs, so a further change made before then is what listeners see. Every listener
     * is cast to AccountSelectionListener, the only type addAccountListener accepts.
     */
    public final void notifyAccountSelected() {
        postTask(new Runnable() {
            @Override
            public void run() {
                MarketDataRegistry trade = tradeFilter;
                if (trade != null) {
                    trade.onAccountChanged();
                }
                MarketDataRegistry position = positionFilter;
                if (position != null) {
                    position.onAccountChanged();
                }
                MarketDataRegistry monitor = orderMonitor;
                if (monitor != null) {
                    monitor.onAccountChanged();
                }
                accountListeners.visit(new utils.ListenerList.Visitor() {
                    @Override
                    public void visit(Object listener) {
                        notifyListener((account.AccountSelectionListener) listener);
                    }

                    public void notifyListener(account.AccountSelectionListener listener) {
                        listener.accountSelected(currentAccount);
                    }
                });
            }
        });
    }

    public String sendUserDataRequest(userdata.UserDataMessage message, userdata.RequestCallback callback) {
        return sendMessage(message, new userdata.RequestCommand(callback));
    }

    public void setSessionTag(String sessionTag) {
        if (common.StringUtils.isNotNull(sessionTag)) {
            this.sessionTag = sessionTag;
            ActivityUtils.instance().onSessionTagChanged(sessionTag);
        }
    }

    /**
     * One command is made on first use and reused for each market-data request, so every answer
     * reaches the primary filter's onMarketData; while that filter is null, the data is dropped.
     */
    public final MarketDataCommand getMarketDataCommand() {
        MarketDataCommand command = marketDataCommand;
        if (command == null) {
            command = new MarketDataCommand(new marketdata.MarketDataCallback() {
                @Override
                public void onFail(String error) {
                    logger.error("MarketDataCommand.fail: " + error);
                }

                @Override
                public int type() {
                    // Type 1 here against type 2 for the scanner's market-data command.
                    return 1;
                }

                @Override
                public void onData(marketdata.MarketDataMessage message) {
                    MarketDataRegistry filter = tradeFilter;
                    if (filter != null) {
                        filter.onMarketData(message);
                    }
                }
            });
            marketDataCommand = command;
        }
        return command;
    }

    /**
     * Posted like the other account notices; only listeners that are PendingAccountListener get
     * the updated account.
     */
    public final void notifyAccountUpdate(account.Account updated) {
        postTask(new Runnable() {
            @Override
            public void run() {
                accountListeners.visit(new utils.ListenerList.Visitor() {
                    @Override
                    public void visit(Object listener) {
                        notifyListener(listener);
                    }

                    public void notifyListener(Object listener) {
                        if (listener instanceof account.PendingAccountListener) {
                            ((account.PendingAccountListener) listener).onPendingAccount(updated);
                        }
                    }
                });
            }
        });
    }

    public String sendOrderQuery(Long orderId, boolean includeDetails, long flags, orders.OrderQueryCallback callback) {
        return sendMessage(orders.OrderQueryMessage.create(orderId, includeDetails, flags), new OrderQueryCommand(callback, includeDetails));
    }

    public SettingsBuilder getSettingsBuilder() {
        if (settingsBuilder == null) {
            settingsBuilder = new SettingsBuilder();
        }
        return settingsBuilder;
    }

    public account.Account getCurrentAccount() {
        return currentAccount;
    }

    /**
     * One trade's details: asks the current account's trades (the trades message, with the columns)
     * and answers with the one of the execution id; an error when there is no account or no such trade.
     */
    public void requestTradeDetails(final String execId, String conidKey, columns.ActionBarConfig columns, final app.tradedetails.TradeDetailsCallback callback) {
        account.Account account = getCurrentAccount();
        if (account == null) {
            callback.onError("No account");
            return;
        }
        sendMessage(amc.datamodel.trades.TradesMessage.create(account.code(), columns != null ? columns.encode() : null),
                new commands.JsonCommand(new commands.JsonCallback() {
                    @Override
                    public void onData(org.json.JSONObject data) {
                        org.json.JSONArray trades = data.optJSONArray("trades");
                        // The loop ends at once when trades is missing and returns on the first
                        // match; a null execId never matches, so the callback gets an error.
                        for (int i = 0; trades != null && i < trades.length(); i++) {
                            tradedata.TradeData trade = new tradedata.TradeData(trades.optJSONObject(i));
                            if (execId != null && execId.equals(trade.getExecutionId())) {
                                callback.onLoaded(trade);
                                return;
                            }
                        }
                        callback.onError("No trade " + execId);
                    }

                    @Override
                    public void onFail(String error) {
                        callback.onError(error);
                    }
                }));
    }

    /**
     * The manager is made, and handed to setCommand, only on the first call; later listeners join
     * that same manager.
     */
    public void registerAlertListener(alerts.AlertListener listener) {
        if (alertManager == null) {
            alertManager = new alerts.AlertManager();
            setCommand(alertManager);
        }
        alertManager.addListener(listener);
    }

    /**
     * Calls onServicesChanged on the caller's thread, unlike the account notifiers, which go
     * through postTask; each entry is cast to LoginListener, the type addLoginListener takes.
     */
    public final void notifyLoginListeners() {
        loginListeners.visit(new utils.ListenerList.Visitor() {
            @Override
            public void visit(Object listener) {
                ((LoginListener) listener).onServicesChanged();
            }
        });
    }

    public String sendTrigger(userdata.UserDataMessage message, userdata.TriggerCallback callback) {
        return sendMessage(message, new userdata.TriggerCommand(callback));
    }

    public boolean isPrimaryAllocationMode() {
        return isAllocationDisplayMode(ExpandableAllocationDisplayMode.PRIMARY_CHOOSER);
    }

    /**
     * addIfAbsent ignores a listener that is already present, and only an added listener is
     * logged.
     */
    public void addAccountListener(account.AccountSelectionListener listener) {
        if (accountListeners.addIfAbsent(listener)) {
            logger.log("AccountListeners count(add):" + accountListeners.size() + ":" + listener, true);
        }
    }

    public Record createRecordSimple(app.contract.ConidExchange conidEx) {
        return createRecordInternal(conidEx, null, null, null);
    }

    public String getUserRole() {
        return userRole;
    }

    public String sendAccountCommand(String messageId, account.Account acct, AccountParamsCallback callback) {
        return !account.Account.isEmpty(acct) ? sendMessage(AccountRequest.create(messageId, acct), new AccountRequestHandler(callback)) : null;
    }

    public boolean isAllocationDisplayMode(ExpandableAllocationDisplayMode mode) {
        return allocationHolder.isDisplayMode(mode);
    }

    /**
     * Builds a semicolon-separated list of service names: starting from "", adding A gives "A" and
     * then adding B gives "A;B"; a null service resets it to "". Login listeners are told after
     * each change.
     */
    public void appendSubscriptionState(String service, int state) {
        if (service == null) {
            subscriptionList = "";
        } else {
            if (subscriptionList.length() > 0) {
                subscriptionList = subscriptionList + ";";
            }
            subscriptionList = subscriptionList + service;
        }
        notifyLoginListeners();
    }

    /**
     * Gets or makes the record in the primary filter, which is itself made if missing. A known
     * security type is written only into a record that has none, so an earlier type is never
     * overwritten.
     */
    public final Record createRecordInternal(app.contract.ConidExchange conidEx, SecurityType type, app.contract.ConidExchange bridgeConidEx, String symbol) {
        Record rec = getOrCreatePrimaryFilter().getOrCreate(conidEx, bridgeConidEx, symbol);
        if (rec.secType() == null && !SecurityType.isUnknownOrNull(type)) {
            rec.setSecType(type.code);
        }
        return rec;
    }

    /**
     * Sent only while a LoginCommand is registered with the dispatcher, and that command gets the
     * answer. PLAIN_BYTES params send their raw bytes; any other type sends an auth message tagged
     * with the last login's request id.
     */
    public void sendAuthParams(MobileAuthParams params) {
        BaseCommand command = getDispatcherCommand();
        if (command != null) {
            sendMessage(params.messageType() == MobileAuthParams.XYZAuthMessageType.PLAIN_BYTES
                    ? login.LoginMessage.plainAuth(params.bytes())
                    : login.LoginMessage.auth(lastLoginRequestId, params), command);
        }
    }

    public void sendOrderList(probability.IPriceProbabilityProcessor callback, String conidEx, long deadline, List prices) {
        sendMessage(trading.ListMessage.create(conidEx, deadline, prices), new trading.ListCommand(callback));
    }

    public void setCleanupRunning(boolean running) {
        cleanupRunningFlag.set(running);
    }

    public void addLoginListener(LoginListener listener) {
        loginListeners.add(listener);
    }

    public Record createRecordWithType(app.contract.ConidExchange conidEx, SecurityType type, String symbol) {
        return createRecordInternal(conidEx, type, null, symbol);
    }

    /**
     * Reports a halt once per conId: the conId is remembered only after an enabled listener was
     * told, so a call made while the listener is missing or disabled is logged and will be
     * reported again later. With a symbol that isNotNull rejects, conId 1234 is shown as "UNKNOWN
     * - 1234".
     */
    public void haltContract(int conId, String symbol) {
        Integer conIdKey = conId;
        synchronized (haltedContracts) {
            if (!haltedContracts.contains(conIdKey)) {
                logger.error("Contract has been halted. ConId=" + conId + ", symbol=" + common.StringUtils.notNull(symbol));
                contracts.HaltListener listener = haltListener;
                if (listener != null && listener.isEnabled()) {
                    haltedContracts.add(conIdKey);
                    haltListener.onHalted(!common.StringUtils.isNotNull(symbol) ? "UNKNOWN - " + conId : symbol);
                }
            }
        }
    }

    public void sendLookupRequest(lookup.LookupCallback callback) {
        sendMessage(lookup.LookupMessage.create(), new lookup.LookupCommand(callback));
    }

    public boolean isCleanupRunning() {
        return cleanupRunningFlag.get();
    }

    public AllocationDataHolder getAllocationHolder() {
        return allocationHolder;
    }

    public Record createRecordForSymbol(app.contract.ConidExchange conidEx, String symbol) {
        return createRecordInternal(conidEx, null, null, symbol);
    }

    public void onRedirect(String target) {
        login.LoginHandler handler = loginHandler;
        if (handler != null) {
            handler.onRedirect(target);
        } else {
            logger.error(String.format("Control.onRedirect->%s failed due missing Login Listener", target));
        }
    }

    public void sendReadWriteRequest(login.ReadWriteRequest request) {
        sendMessage(new login.ReadWriteMessage(request.mode()), new login.ReadWriteCommand(request));
    }

    public long getResponseTimeout() {
        return responseTimeout;
    }

    public SessionTracker getSessionTracker() {
        return sessionTracker;
    }

    public Record createRecordFromDescriptor(contracts.ContractDescriptor descriptor) {
        return createRecordInternal(descriptor.conidEx(), SecurityType.fromCode(descriptor.secType()), null, null);
    }

    public void sendMobileAuth(com.connection.auth2.AuthMessage message) {
        login.LoginHandler handler = loginHandler;
        if (handler != null) {
            handler.onAuthMessage(message, new MobileAuthParams());
        }
    }

    /**
     * The first flag is true exactly when a callback was given.
     */
    public String sendPortfolioRequest(portfolio.PortfolioCallback callback, boolean priceOnly) {
        return sendMessage(portfolio.PortfolioMessage.create(callback != null, priceOnly), new portfolio.PortfolioCommand(callback));
    }

    /**
     * Builds the login mask from loginCustomMaskId bits and adds each token it names to authMask;
     * a read-write switch skips everything and returns 0 with authMask untouched. First comes a
     * TST PIN token under secure reconnect; then either the preferred credential token, or the
     * session, permanent and TST tokens. msg collects the choices and is logged once: on success,
     * or in the catch before the exception is rethrown.
     */
    public final long computeTokenMask(boolean switchToRw, login.Credentials realCreds, boolean sameClientId,
            boolean secureReconnect, AuthMask authMask) {
        String msg = String.format("Auth p mask: switchToRW=%s, connectWithSameClientID=%s, realCreds=%s",
                Boolean.valueOf(switchToRw), Boolean.valueOf(sameClientId), realCreds);
        long mask = 0L;
        if (!switchToRw) {
            try {
                SessionToken token = TokenStorage.loadToken();
                // A stored token without data counts as no stored token in every step below.
                if (token == null || token.data() == null) {
                    token = null;
                }
                XYZSessionTokenType tstTokenType = loginHandler.tstTokenType();
                // The PIN case sets the mask to 32 outright, and the later steps only OR bits onto
                // it.
                if (tstTokenType == XYZSessionTokenType.TST_PIN_TOKEN && secureReconnect) {
                    mask = 32L;
                    if (realCreds.hasTstToken()) {
                        authMask.add(tstTokenType, realCreds.tokens().getTstToken().value());
                    } else {
                        authMask.add(Tokens.of(token, tstTokenType));
                    }
                }
                msg = msg + " tstTokeType=" + tstTokenType;
                boolean hasSessionToken = realCreds.hasSessionToken();
                // Example: a login under a new client id whose credentials carry no session token
                // uses only the preferred token, so its type's bit is the only one added after the
                // PIN step, and nothing further is taken from the store.
                if (!sameClientId && !hasSessionToken) {
                    TokenData preferred = realCreds.preferredToken();
                    msg = msg + " prefT=" + preferred;
                    if (preferred != null) {
                        mask |= preferred.type().loginCustomMaskId();
                        authMask.add(preferred.type(), preferred.value());
                    }
                } else {
                    LoadedTokenDataList tokenList = realCreds.tokens();
                    msg = msg + " k=" + (token != null ? token.type().name() : "null");
                    // A stored session token wins over one in the credentials, and either counts
                    // only under secure reconnect.
                    if (token != null && !token.type().isPermanentOrTstToken() && secureReconnect) {
                        mask |= token.type().loginCustomMaskId();
                        authMask.add(token);
                    } else if (hasSessionToken && secureReconnect) {
                        TokenData sessionToken = tokenList.getSoftOrZenithToken();
                        mask |= sessionToken.type().loginCustomMaskId();
                        authMask.add(sessionToken.type(), sessionToken.value());
                    }
                    boolean hasPermanentToken = realCreds.hasPermanentToken();
                    // The credentials' own permanent token always counts; the handler's permanent
                    // token is used only for the same client id.
                    if (hasPermanentToken || sameClientId && loginHandler.hasPermanentToken()) {
                        XYZSessionTokenType permType = XYZSessionTokenType.PERM_TOKEN;
                        mask |= permType.loginCustomMaskId();
                        if (hasPermanentToken) {
                            TokenData permToken = realCreds.tokens().getPermToken();
                            authMask.add(permToken.type(), permToken.value());
                        } else {
                            authMask.add(Tokens.of(token, permType));
                        }
                    }
                    boolean hasTst;
                    // TST tokens count only under secure reconnect: the credentials' own TST token
                    // first, then a stored one when the handler has it and the credential tokens
                    // are not empty.
                    if (secureReconnect) {
                        hasTst = realCreds.hasTstToken();
                        LoadedTokenDataList tstTokens = realCreds.tokens();
                        TokenData tstToken = tstTokens.getTstToken();
                        if (hasTst) {
                            mask |= tstToken.type().loginCustomMaskId();
                            authMask.add(tstToken.type(), tstToken.value());
                        } else if (loginHandler.hasTstToken() && common.StringUtils.isNotEmpty(tstTokens)) {
                            XYZSessionTokenType tstType = XYZSessionTokenType.TST_TOKEN;
                            mask |= tstType.loginCustomMaskId();
                            authMask.add(Tokens.of(token, tstType));
                            hasTst = true;
                        }
                    } else {
                        hasTst = false;
                    }
                    msg = msg + String.format(" %s %s %s 'Secure reconnect' is %s",
                            hasPermanentToken ? "has PST" : "no PST", hasTst ? "has TST" : "no TST",
                            hasSessionToken ? "has ST" : "no ST", secureReconnect ? "ON" : "OFF");
                }
            } catch (Throwable e) {
                // Logs the choices made so far before rethrowing, so a failure still leaves the
                // partial mask in the log.
                logger.log(msg + " mask=" + mask, true);
                throw e;
            }
        }
        // On success the same line is logged once, with the final mask.
        logger.log(msg + " mask=" + mask, true);
        return mask;
    }

    public Record createRecordFromRef(ContractRef ref) {
        return createRecordInternal(ref.conidEx(), SecurityType.fromCode(ref.secType()), null, ref.symbol());
    }

    /**
     * Sent without a command, so no request id is registered for the answer.
     */
    public void sendAuthResponse(String challenge, byte[] response, String deviceId, Integer responseType) {
        sendMessage(login.LoginMessage.authResponse(lastLoginRequestId, challenge, response, deviceId, responseType), null);
    }

    public String sendOrderTypeRequest(orders.OrderCancelRequest request, orders.OrderRulesCallback callback) {
        return sendMessage(orders.OrderTypeMessage.create(request), new orders.OrderTypeCommand(callback));
    }

    /**
     * Starts a ping thread only while connected and only if none is running. A second call leaves
     * the running thread alone and logs the clash unless quiet is set; stopPinging clears the
     * thread, so a later call can start a new one.
     */
    public final synchronized void startPinging(long sleepTime, long heartbeatTimeout, String tag, boolean quiet) {
        if (logger.isDebugEnabled()) {
            logger.debug("startPinging: sleepTime=" + sleepTime + ", heartbeatTimeout=" + heartbeatTimeout);
        }
        if (connected) {
            if (pingThread == null) {
                transport.PingThread thread = new transport.PingThread(sleepTime, heartbeatTimeout, tag);
                if (logger.isDebugEnabled()) {
                    logger.debug(" start ping with " + sleepTime + " delay");
                }
                thread.start();
                pingThread = thread;
            } else if (!quiet) {
                logger.error("Can't start pinging, already pinging");
            }
        } else {
            logger.error("Can't start pinging, not connected");
        }
    }

    public ConnectionInfo getConnectionInfo() {
        Connection activeConnection;
        synchronized (syncLock) {
            activeConnection = connectionHandler;
        }
        return activeConnection != null ? activeConnection.info() : null;
    }

    /**
     * Makes the record in the primary filter when it is missing, so it never looks only in the
     * snapshot monitor.
     */
    public Record findRecordByCode(String conidEx) {
        return createRecordForSymbol(new app.contract.ConidExchange(conidEx), null);
    }

    public void setReadOnlyMode(boolean readOnlyMode) {
        this.readOnlyMode = readOnlyMode;
    }

    /**
     * Unlike sendScanner, it leaves the dispatcher's scanner command alone. The callback gets
     * results from this one piece of data, while the shared results are still updated; returns
     * null without a dispatcher.
     */
    public String sendScannerQuery(scanner.ScannerRequest request, scanner.ScannerRowsCallback callback) {
        if (getDispatcher() == null) {
            return null;
        }
        scanner.ScannerCommand listener = new scanner.ScannerCommand(new scanner.ScannerCommandCallback() {
            @Override
            public void onFail(String[] errors) {
                callback.onFail(errors);
            }

            @Override
            public void onData(scanner.ScannerData data) {
                getOrCreateScannerData().update(data);
                callback.onResults(scanner.ScannerResults.from(data));
            }
        });
        return sendMessage(ScannerMessage.create(request), listener);
    }

    /**
     * The thread is destroyed and the field nulled, which lets startPinging create a new one.
     */
    public final void stopPinging() {
        if (logger.isDebugEnabled()) {
            logger.debug("stopPinging");
        }
        transport.PingThread thread = pingThread;
        if (thread != null) {
            thread.destroy();
            pingThread = null;
        }
    }

    public account.Account getPendingAccount() {
        return pendingAccount;
    }

    /**
     * Made once and reused. Its data is merged into the shared scanner results, which are created
     * if missing, for example after cancelScannerSubscription.
     */
    public final MarketDataCommand getScannerMarketDataCommand() {
        MarketDataCommand command = scannerMarketDataCommand;
        if (command == null) {
            command = new MarketDataCommand(new marketdata.MarketDataCallback() {
                @Override
                public void onFail(String error) {
                    logger.error("ScannerMarketDataCommand.fail: " + error);
                }

                @Override
                public int type() {
                    return 2;
                }

                @Override
                public void onData(marketdata.MarketDataMessage message) {
                    getOrCreateScannerData().updateMarketData(message);
                }
            });
            scannerMarketDataCommand = command;
        }
        return command;
    }

    public boolean isReadOnlyMode() {
        return readOnlyMode;
    }

    /**
     * The dispatcher's scanner command is set to the shared scanner market-data command before the
     * request goes out, so the scanner's market data reaches the shared results. Nothing is sent
     * without a dispatcher.
     */
    public void sendScanner(scanner.ScannerRequest request, scanner.ScannerCallback callback) {
        transport.Dispatcher dispatcher = getDispatcher();
        if (dispatcher == null) {
            return;
        }
        scanner.ScannerCommand listener = createScannerListener(callback);
        ScannerMessage message = ScannerMessage.create(request);
        dispatcher.setScannerCommand(getScannerMarketDataCommand());
        sendMessage(message, listener);
    }

    public account.Account getPreviousAccount() {
        return previousAccount;
    }

    public void setAccountsReady(boolean accountsReady) {
        this.accountsReady = accountsReady;
    }

    /**
     * cancelScannerSubscription drops the results, so the next scanner data starts a fresh set
     * here.
     */
    public final scanner.ScannerResults getOrCreateScannerData() {
        scanner.ScannerResults results = scannerData;
        if (results == null) {
            results = new scanner.ScannerResults();
            scannerData = results;
        }
        return results;
    }

    /**
     * Each account parsed from the text gets its own posted notice to pending-account listeners.
     */
    public void parseAndUpdatePendingAccounts(String accountData) {
        AllocationDataHolder holder = allocationHolder;
        if (holder != null) {
            for (account.Account acct : (List<account.Account>) holder.parsePendingAccounts(accountData)) {
                notifyAccountUpdate(acct);
            }
        } else {
            logger.error("Control.parseAndUpdatePendingAccounts: no Allocation holder available.");
        }
    }

    /**
     * Same steps as sendScanner, with the request built from text.
     */
    public void sendScannerStringQuery(String request, scanner.ScannerCallback callback) {
        transport.Dispatcher dispatcher = getDispatcher();
        if (dispatcher == null) {
            return;
        }
        scanner.ScannerCommand listener = createScannerListener(callback);
        ScannerMessage message = ScannerMessage.fromString(request);
        dispatcher.setScannerCommand(getScannerMarketDataCommand());
        sendMessage(message, listener);
    }

    public void setPreviousAccount(account.Account previousAccount) {
        this.previousAccount = previousAccount;
    }

    /**
     * A queued connect request run through the StatefulItem steps. onStart closes any open
     * connection and calls proceed only from its close callback, or at once when there is none;
     * onExecute builds and publishes the new ConnectionHandler; onDone only logs.
     */
    public class ConnectTask extends StatefulItem {
        /**
         * Set by onStart when a connection was open and handed to the new ConnectionHandler in
         * onExecute; stays null otherwise.
         */
        public ConnectionHandler previousConnection;
        public final ConnectParams connectParams;

        public ConnectTask(ConnectParams params) {
            connectParams = params;
        }

        @Override
        public void onStart() {
            // Login listeners hear that services are gone before the old connection is touched.
            resetServices();
            ConnectionHandler existing;
            // The flags are cleared in the same locked step that reads the handler, so sendMessage
            // stops sending on the old connection from here on.
            synchronized (syncLock) {
                sessionReset = false;
                existing = connectionHandler;
                if (existing != null) {
                    logger.log("Existing connection clean up new connection:" + connectParams, true);
                    connected = false;
                    loggedIn = false;
                    previousConnection = existing;
                }
            }
            if (existing != null) {
                // the new connection is created once the old one has been closed
                existing.close(new Connection.CloseCallback(new Runnable() {
                    @Override
                    public void run() {
                        ConnectTask.this.proceed();
                    }
                }));
                // Runs right after the close is requested, without waiting for its callback: it
                // clears the challenge, pinging, the web socket and the session caches, while
                // keeping the dispatcher's commands and the connect queue.
                resetConnectionState();
            } else {
                proceed();
            }
        }

        @Override
        public void onExecute() {
            synchronized (syncLock) {
                logger.log("Control. Creating new connection:" + connectParams, true);
                // The old handler goes into the new one's constructor, and the listener is
                // attached before the handler is published in connectionHandler, all under
                // syncLock.
                ConnectionHandler handler = new ConnectionHandler(connectParams, previousConnection, true);
                handler.setListener(createConnectionCallback(connectParams, handler));
                connectionHandler = handler;
            }
        }

        /**
         * The connection is created and connects on its own thread, so the queue moves on to the
         * next connect request.
         */
        @Override
        public void onDone() {
            logger.log("Control. Connect task done:" + connectParams, true);
        }
    }

    // ---- The session API that screens call: accounts, features, market-data records.

    /** For Kotlin callers (ControlRegistry.instance). */
    public static final ControlRegistry instance = INSTANCE;

    /** A partner's (private label) build: any flavor but the default one. */
    public static boolean isPrivateLabel() {
        return utils.BuildFlavor.CURRENT != utils.BuildFlavor.DEFAULT;
    }

    /** The partner's name of a private label build (its flavor), else null. */
    public static String privateLabelName() {
        return isPrivateLabel() ? utils.BuildFlavor.CURRENT.name() : null;
    }

    public static ControlRegistry instance() {
        return INSTANCE;
    }

    /** A user is logged in to the broker's server (neither the demo nor the offline environment). */
    public static boolean isInteractiveLogin() {
        return INSTANCE.loggedIn && !isDemoEnvironment() && !isOfflineEnvironment();
    }

    /** The code of the selected account, or null without one. */
    public static String resolveActiveAccountCode() {
        account.Account acct = INSTANCE.currentAccount;
        return acct != null ? acct.code() : null;
    }

    public static boolean isDebugEnabled() {
        return utils.Logger.isDebugEnabled();
    }

    public static boolean isDebugLogEnabled() {
        return utils.Logger.isDebugEnabled();
    }

    public static boolean isLogEnabled() {
        return utils.Logger.isInfoEnabled();
    }

    public static boolean isLoggingEnabled() {
        return utils.Logger.isInfoEnabled();
    }

    /** Whether the holder's record carries event (forecast) contract info. */
    public static boolean hasEvent(RecordWithLegs holder) {
        Record record = holder != null ? holder.record() : null;
        return record != null && record.hasEventInfo();
    }

    /** Whether the holder's position holds grants: no market-data field tells of grants, so none does. */
    public static boolean hasGrants(RecordWithLegs holder) {
        return false;
    }

    /** Event (forecast) contracts are off unless the server allows the "eventContracts" feature. */
    public static boolean isEventContractsDisabled() {
        return !INSTANCE.sessionTracker.has("eventContracts");
    }

    /** Screens opened from contract details stack up (back returns to the details) when allowed. */
    public boolean isNavigationStackEnabled() {
        return sessionTracker.has("navigationStack");
    }

    public account.Account account() {
        return currentAccount;
    }

    public account.Account getAccount() {
        return currentAccount;
    }

    /** The selected account, else the first enabled account of the session. */
    public account.Account getDefaultAccount() {
        account.Account acct = currentAccount;
        if (acct != null) {
            return acct;
        }
        // Accounts are scanned in the holder's order, so the first enabled one wins; null when
        // none is enabled.
        for (account.Account a : allocationHolder.accounts()) {
            if (a.isEnabled()) {
                return a;
            }
        }
        return null;
    }

    /** The account to name in requests: the selected one's code, else the primary account's. */
    public String getAccountIdHint() {
        account.Account acct = currentAccount;
        return acct != null ? acct.code() : primaryAccountCode;
    }

    public void setPendingAccount(account.Account acct) {
        pendingAccount = acct;
    }

    public boolean isAccountChangePending() {
        return pendingAccount != null || accountChanging;
    }

    public AllocationDataHolder accounts() {
        return allocationHolder;
    }

    /** The features the server allows this session (also through getSessionTracker). */
    public Features getAllowedFeatures() {
        return sessionTracker;
    }

    /**
     * Returns the same SessionTracker as getAllowedFeatures and the other feature accessors below.
     */
    public Features allowedFeatures() {
        return sessionTracker;
    }

    public Features getFeatures() {
        return sessionTracker;
    }

    public Features features() {
        return sessionTracker;
    }

    /** The settings the server allows this session (its allowed features). */
    public Features getSettings() {
        return sessionTracker;
    }

    /** What this session may see (its allowed features). */
    public Features getPermissions() {
        return sessionTracker;
    }

    /** What the user may do (its allowed features). */
    public Features userCapabilities() {
        return sessionTracker;
    }

    /** The session's configuration from the server (its allowed features). */
    public Features config() {
        return sessionTracker;
    }

    /** The session's access mode: a read-only session is restricted. */
    public SessionTracker getAccessMode() {
        return sessionTracker;
    }

    /** How values are displayed (privacy mode): the persistent settings. */
    public atws.shared.persistent.PersistentSettings getDisplaySettings() {
        return atws.shared.persistent.PersistentSettings.instance;
    }

    public Features getServerFeatures() {
        return sessionTracker;
    }

    public Features serverFeatures() {
        return sessionTracker;
    }

    public SessionTracker sessionTracker() {
        return sessionTracker;
    }

    public SubscriptionRegistry getSubscriptionRegistryInstance() {
        return subscriptionRegistryInstance;
    }

    /** The record of a conidEx, made and kept in the primary filter when missing. */
    public Record getRecord(String conidEx) {
        return createRecordForSymbol(new app.contract.ConidExchange(conidEx), null);
    }

    public Record getRecord(app.contract.ConidExchange conidEx) {
        return createRecordForSymbol(conidEx, null);
    }

    /**
     * The security type is looked up only when the contract has one; otherwise
     * createRecordInternal leaves the record's type as it is.
     */
    public Record getRecord(app.contract.Contract contract) {
        return createRecordWithType(contract.getConidExchange(), contract.getSecType() != null ? SecurityType.fromCode(contract.getSecType()) : null, contract.getSymbol());
    }

    public Record createRecordFromP(app.contract.Contract contract) {
        return getRecord(contract);
    }

    /** The record of a contract details screen's contract. */
    public Record createRecordFromC(contractdetails.ContractDetailsData data) {
        return getRecord(data.getContract());
    }

    /** The record of a one-time request (snapshot) of a conidEx. */
    public Record getSnapshotRecord(String conidEx) {
        // Taken from the snapshot monitor, a different record store from the primary filter that
        // getRecord uses.
        return getOrCreateOrderMonitor().getOrCreate(new app.contract.ConidExchange(conidEx), null, null);
    }

    /** Sends the record's market-data request again (after its listeners or their columns changed). */
    public void requestRecordUpdate(Record rec) {
        if (rec != null) {
            propagateRecordOnly(rec);
        }
    }

    /**
     * Same as requestRecordUpdate, which ignores a null record.
     */
    public void requestUpdate(Record rec) {
        requestRecordUpdate(rec);
    }

    public void updateRecordSubscription(Record rec) {
        requestRecordUpdate(rec);
    }

    public void queueMarketData(Record rec) {
        requestRecordUpdate(rec);
    }

    public account.Account currentAccount() {
        return currentAccount;
    }

    /**
     * Never null: empty preferences are made when none were set.
     */
    public prefs.AccountPreferences preferences() {
        return getOrCreateAccountPreferences();
    }
}
