package atws.activity.melneno;

import android.app.Activity;
import android.view.View;

import atws.activity.base.ActivityCallbacks;
import atws.activity.base.BaseActivity;
import atws.activity.melneno.restapiwebapp.RestWebAppProcessor;
import atws.shared.activity.base.ActionHelper;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.persistent.PersistentSettings;
import atws.shared.ui.TwsToolbar;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.MobileTool;

import account.Account;

import commands.BaseCommand;

import control.ControlRegistry;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import melneno.BackgroundTaskRunner;
import melneno.MessageHandler;
import melneno.UrlProvider;
import melneno.WebAppPayload;
import melneno.WebAppRequest;
import melneno.WebDrivenCommand;
import melneno.WebDrivenData;
import melneno.WebDrivenDataProvider;
import melneno.WebDrivenMessage;
import melneno.WebDrivenRequest;

import ssoserver.RestWebAppSsoParamsMgr.SsoParamsHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data side of a web app screen. It outlives the screen's fragment (the consumer, which owns the web view) and
 * carries the messages between the page and the app:
 * <ul>
 * <li>the page posts JSON to the app ({"action": name, "data": {...}}, {"command": name} or a request); actions
 * that the subscription handles itself (title, close, back, ready, user input, open url, ...) stop here, the others
 * go to handleAction of the screen's subscription;</li>
 * <li>the app sends JSON to the page (sendToWebApp, sendAction, sendCommand);</li>
 * <li>a server-driven page (getCommandType() not null) subscribes to the server under its own id; the server's
 * first answer names the page (its URL), the later ones are data for the page ({"T": type, "P": payload}, see
 * preProcessReceivedData), and what the page posts goes on to the server.</li>
 * </ul>
 */
public abstract class WebDrivenSubscription extends ActionHelper implements WebDrivenHost, WebDrivenCommand.Listener {
    private static int s_nextCommandId = 1;
    private String m_commandId;

    /** Set when the page must be loaded again from the start (e.g. after a reconnect) at the next start. */
    public final AtomicBoolean restartRequired = new AtomicBoolean(false);

    private WebDrivenFragmentHost m_consumer;
    private WebDrivenRequest m_pendingRequest;
    private WebDrivenCommand m_command;
    private ConfigureMenuController m_configureMenu;
    private boolean m_webAppReady;
    private boolean m_waitsForFirstPage;
    private String m_sessionId;
    private String m_title;
    private String m_navActionCode;
    private final java.util.Map<String, ToolbarAction> m_toolbarActions = new java.util.LinkedHashMap<>();
    private TwsToolbar.NavDefaultDrawable m_navDrawable;
    private Account m_account;
    private WebAppPayload m_payload;
    private final RestWebAppProcessor.MessageSource m_messageSource = new RestWebAppProcessor.MessageSource();

    public WebDrivenSubscription(SubscriptionKey key) {
        super(key);
    }

    // ---- what kind of page ----

    /** The server-driven page type, or null for a page whose URL the app builds (REST web apps). */
    public abstract WebDrivenCommand.Type getCommandType();

    /** The page of a server-driven web app, below the web app host (e.g. "video.html"). */
    public String getHtmlFileName() {
        return null;
    }

    /** Version of the page protocol this app speaks, sent with the subscribe request. */
    public String getVersion() {
        return "1";
    }

    /** The data the page starts with, sent with the subscribe request (null: none). */
    public WebDrivenData createInitData() {
        return null;
    }

    /** The start data of the page (a version and the page's own keys), made once by createWebAppBridge; null: none. */
    public WebAppPayload getPayload() {
        if (m_payload == null) {
            m_payload = createWebAppBridge();
        }
        return m_payload;
    }

    /** Sets the start data; null makes it again at the next start. */
    public void setPayload(WebAppPayload payload) {
        m_payload = payload;
    }

    /** Makes the start data of the page (null: none). */
    public WebAppPayload createWebAppBridge() {
        return null;
    }

    /** What the device can do for the page (e.g. picture in picture), sent with the subscribe request. */
    public List getCapabilities() {
        return null;
    }

    /** Answers requests of the page without asking the server (null: none). */
    public WebDrivenDataProvider getDataProvider() {
        return null;
    }

    /** Sees the server's messages before they go to the page (null: none). */
    public MessageHandler createMessageHandler() {
        return null;
    }

    public String getTypeName() {
        return getClass().getSimpleName();
    }

    /** Name under which the page keeps its local data (null: the page keeps none). */
    public String getStorageKey() {
        return null;
    }

    /** The account the page is for: the one set, else the session's current account. */
    public Account getAccount() {
        return m_account;
    }

    public void setAccount(Account account) {
        m_account = account;
    }

    public Account getCurrentAccount() {
        return m_account != null ? m_account : ControlRegistry.getInstance().currentAccount;
    }

    /** The session's user, as a page parameter (name, value). */
    public static android.util.Pair<String, String> getUserName() {
        return new android.util.Pair<>("userName", ControlRegistry.getInstance().getUserName());
    }

    /** The host of the web app pages. */
    public String getWebAppHost() {
        return BackgroundTaskRunner.host();
    }

    // ---- the consumer: the fragment with the web view ----

    public WebDrivenFragmentHost getConsumer() {
        return m_consumer;
    }

    public WebDrivenFragmentHost getFragmentHost() {
        return m_consumer;
    }

    /** The fragment shows its web view (null: it went away). A page that came meanwhile is loaded now. */
    public void setConsumer(WebDrivenFragmentHost consumer) {
        m_consumer = consumer;
        if (consumer != null) {
            onWebViewInitialized();
            WebDrivenRequest pending = m_pendingRequest;
            if (pending != null) {
                m_pendingRequest = null;
                consumer.dispatchRequest(pending);
            }
        } else {
            m_webAppReady = false;
        }
    }

    public boolean hasActiveConsumer() {
        return m_consumer != null && m_consumer.isWebViewReady();
    }

    /** The fragment's web view is set up. */
    public void onWebViewInitialized() {
    }

    /** The fragment (ActivityCallbacks) this subscription shows on, or null. */
    public ActivityCallbacks host() {
        return getFragment();
    }

    public ActivityCallbacks callbacks() {
        return getFragment();
    }

    @Override
    public void onFragmentAttached(ActivityCallbacks fragment) {
        preBind(fragment);
        attachCallbacks(fragment);
    }

    @Override
    public void onFragmentDetached(ActivityCallbacks fragment) {
        postUnbind(fragment);
    }

    public void preBind(ActivityCallbacks fragment) {
    }

    public void attachCallbacks(ActivityCallbacks fragment) {
    }

    public void postUnbind(ActivityCallbacks fragment) {
    }

    @Override
    public void attachActivity(Activity activity) {
        if (activity instanceof BaseActivity) {
            attachBaseActivity((BaseActivity) activity);
        }
    }

    public void attachBaseActivity(BaseActivity activity) {
    }

    // ---- subscribing ----

    /** Whether subscribing starts the page now (a page waiting for its data says not yet: isReadyToSubscribe). */
    public boolean canSubscribe() {
        return isReadyToSubscribe();
    }

    public boolean isReadyToSubscribe() {
        return !isDestroyed();
    }

    /** Ready to run: subscribed to, with a screen. */
    public boolean isSubscriptionReady() {
        return isSubscribed() && m_consumer != null;
    }

    @Override
    public void onSubscribe() {
        UrlProvider firstPage = createUrlProvider();
        m_waitsForFirstPage = firstPage != null && !canSubscribe();
        if (m_waitsForFirstPage) {
            dispatchRequest(new WebDrivenRequest(firstPage.url()));
        } else if (canSubscribe()) {
            onSubscribeImpl();
            startSubscription();
        }
    }

    /**
     * The first page of a subscription that starts only once its page is ready (canSubscribe): loaded at the
     * subscribe, and the subscription starts when it is ready (null: the subscription has no first page).
     */
    public UrlProvider createUrlProvider() {
        return null;
    }

    @Override
    public void onUnsubscribe() {
        onUnsubscribeImpl();
    }

    /** A server-driven page subscribes to the server; REST web apps start their URL logic instead. */
    public void onSubscribeImpl() {
        WebDrivenCommand.Type type = getCommandType();
        if (type == null) {
            return;
        }
        startWebApp();
    }

    public void onUnsubscribeImpl() {
        WebDrivenCommand command = m_command;
        if (command != null) {
            m_command = null;
            try {
                ControlRegistry.getInstance().sendMessage(WebDrivenMessage.unsubscribe(command.id()), (BaseCommand) null);
            } catch (JSONException e) {
                logger().err(".onUnsubscribeImpl " + e);
            }
            ControlRegistry.getInstance().unsetCommand(command);
        }
        clearState(false);
    }

    /** Registers the page's channel with the server and asks for the page. */
    public void startWebApp() {
        WebDrivenCommand.Type type = getCommandType();
        m_command = new WebDrivenCommand(getCommandId(), getCommandListener(), type.type());
        try {
            JSONObject query = new JSONObject();
            JSONObject subscribe = new JSONObject();
            prepareSubscribeRequest(query, subscribe);
            // the command stays registered under the page's id for all the server sends it
            ControlRegistry.getInstance().sendMessage(WebDrivenMessage.subscribe(m_command.id(), type.type(), query, subscribe), m_command);
        } catch (JSONException e) {
            logger().err(".startWebApp " + e);
        }
        onWebAppStarted();
        restartRequired.set(false);
    }

    /** The page was asked for. */
    public void onWebAppStarted() {
    }

    /** The page's channel id: the same for all the subscription sends and gets. */
    public synchronized String getCommandId() {
        if (m_commandId == null) {
            m_commandId = "wd" + (s_nextCommandId++);
        }
        return m_commandId;
    }

    public WebDrivenCommand.Listener getCommandListener() {
        return this;
    }

    /** Fills the subscribe request: the page file, protocol version and the device's capabilities. */
    public void prepareSubscribeRequest(JSONObject query, JSONObject subscribe) throws JSONException {
        query.put("page", getHtmlFileName());
        query.put("V", getVersion());
        List capabilities = getCapabilities();
        if (capabilities != null) {
            subscribe.put("caps", new org.json.JSONArray(capabilities));
        }
        WebDrivenData initData = createInitData();
        if (initData != null) {
            subscribe.put("data", initData.toJson());
        }
        WebAppPayload payload = getPayload();
        if (payload != null) {
            payload.appendTo(subscribe);
        }
    }

    /** The server took the subscription; the page it named is being loaded. */
    public void onSubscribed(JSONObject query, JSONObject subscribe) throws JSONException {
    }

    /** Everything the server sends for this page. */
    /** Who else hears what the server sends for this page and the errors (the debug screen shows them). */
    public RestWebAppProcessor.MessageSource getSubscriptionMessageSource() {
        return m_messageSource;
    }

    @Override
    public void onData(JSONObject message) {
        m_messageSource.onMessage("<- " + message);
        dataReceived.set(true);
        MessageHandler handler = createMessageHandler();
        if (handler != null) {
            handler.onMessage(message);
        }
        try {
            if ("SUB".equals(message.optString("T"))) {
                JSONObject answer = message.getJSONObject("P");
                m_sessionId = answer.optString("session", null);
                dispatchRequest(new WebDrivenRequest(answer.getString("url")));
                onSubscribed(answer.optJSONObject("Q"), answer);
                return;
            }
            String payload = handleReceivedData(message, message.optString("id", null));
            if (payload != null && isForwardingRequired()) {
                sendToWebApp(payload);
            }
        } catch (JSONException e) {
            logger().err(".onData bad message " + message + ": " + e);
        }
    }

    @Override
    public void onError(String message) {
        shouldHandleMessage(500, message);
    }

    /** Turns a server message into what the page gets (null: nothing). */
    public String handleReceivedData(JSONObject message, String id) throws JSONException {
        return preProcessReceivedData(message);
    }

    /** By default the page gets the payload ("P") of each message. */
    public String preProcessReceivedData(JSONObject message) {
        return extractPayload(message);
    }

    public String extractPayload(JSONObject message) {
        JSONObject payload = message.optJSONObject("P");
        return payload != null ? payload.toString() : null;
    }

    // ---- a page that asks its own data (a contract details section) ----

    /** Whether the server's data came since the page's data was last asked. */
    public final AtomicBoolean dataReceived = new AtomicBoolean(false);

    /** The page's own data request; null for a page that the server drives alone. */
    public WebAppRequest createRequest() {
        return null;
    }

    /** Starts the page's own data when the subscription starts; a page that asks its data itself overrides it. */
    public void startSubscription() {
    }

    /** Asks the page's data (createRequest) on the page's channel. */
    public void subscribeData() {
        WebAppRequest request = createRequest();
        if (request != null) {
            sendRequest(request);
        }
    }

    /** Sends a request of the page (its data, or a change of it) on the page's channel. */
    public void sendRequest(WebAppRequest request) {
        WebDrivenCommand.Type type = getCommandType();
        try {
            ControlRegistry.getInstance().sendMessage(WebDrivenMessage.data(getCommandId(), type != null ? type.type() : null, request.toJson()), (BaseCommand) null);
        } catch (JSONException e) {
            logger().err(".sendRequest " + e);
        }
    }

    /** Stops the page's data on its channel. */
    public void unsubscribeData() {
        try {
            ControlRegistry.getInstance().sendMessage(WebDrivenMessage.unsubscribe(getCommandId()), (BaseCommand) null);
        } catch (JSONException e) {
            logger().err(".unsubscribeData " + e);
        }
        releaseData();
    }

    /** Lets go of the data the page got. */
    public void releaseData() {
        clearReceivedData();
    }

    public void clearReceivedData() {
        dataReceived.set(false);
    }

    /** Starts the page's state over (not ready, no session), keeping its screen. */
    public void resetState() {
        clearState(false);
    }

    /** Whether the server's data goes on to the page as it comes. */
    public boolean isForwardingRequired() {
        return true;
    }

    /** Starts over: subscribes again, which loads the page again. */
    public void reload() {
        restartRequired.set(true);
        resubscribe();
    }

    public void refreshWebApp() {
        reload();
    }

    public void clearState(boolean releaseConsumer) {
        m_webAppReady = false;
        m_pendingRequest = null;
        m_sessionId = null;
        if (releaseConsumer && m_consumer != null) {
            showWebView(false, m_consumer);
        }
    }

    // ---- pages ----

    /** A page to show: goes to the consumer now, or when it comes. */
    public void dispatchRequest(WebDrivenRequest request) {
        logger().log(".dispatchRequest " + urlForLog(request.getUrl()), true);
        WebDrivenFragmentHost consumer = m_consumer;
        if (consumer != null) {
            runOnUi(() -> consumer.dispatchRequest(request));
        } else {
            m_pendingRequest = request;
        }
    }

    @Override
    public boolean handleRequest(WebDrivenRequest request) {
        dispatchRequest(request);
        return true;
    }

    /** The sign-on answer for the page: the page loads only with a valid one. */
    public boolean onSsoResponse(SsoParamsHolder response) {
        return response != null && response.isValid();
    }

    /** An error of the page or its URL: the consumer shows it (status view). */
    @Override
    public boolean shouldHandleMessage(int statusCode, String errorMessage) {
        return handleError(statusCode, errorMessage);
    }

    public boolean handleError(int statusCode, String errorMessage) {
        logger().err(".error " + statusCode + ": " + errorMessage);
        WebDrivenFragmentHost consumer = m_consumer;
        if (consumer != null) {
            runOnUi(() -> WebDrivenFragmentHost.showLoadStatus(statusCode, errorMessage, consumer));
            return true;
        }
        return false;
    }

    public void reportError(String message) {
        m_messageSource.onMessage("! " + message);
        logger().err("." + getTypeName() + ": " + message);
    }

    /** The page finished loading (with this HTTP status). */
    public void onPageLoaded(String url, Integer status) {
        onWebAppLoaded();
    }

    /** The connection to the server is back: the page starts over. */
    public void onReconnected() {
        reload();
    }

    /** The page said it is ready (or, without the ready message, it has loaded): it gets its command. */
    public void onWebAppLoaded() {
        m_webAppReady = true;
        pendingReload.set(false);
        sendPageCommand();
        if (m_waitsForFirstPage && isSubscribed()) {
            onSubscribe();
        }
    }

    /** A reload of the page's data asked while the page was not ready: its load does it. */
    public final AtomicBoolean pendingReload = new AtomicBoolean(false);

    /** What the page is told once it is loaded (its parameters); null: nothing. */
    public WebDrivenRequest createCommand() {
        return null;
    }

    /** Tells the page its command again; a page that is not ready gets it when it loads. */
    public void reloadData() {
        if (!isWebAppReady()) {
            pendingReload.set(true);
            return;
        }
        sendPageCommand();
    }

    private void sendPageCommand() {
        WebDrivenRequest command = createCommand();
        if (command != null) {
            try {
                sendToWebApp(command.toJson());
            } catch (JSONException e) {
                logger().err(".sendPageCommand " + e);
            }
        }
    }

    public boolean isWebAppReady() {
        return m_webAppReady;
    }

    /** The page's session id (given by the server or the page), null while none. */
    public String getSessionId() {
        return m_sessionId;
    }

    // ---- messages from the page ----

    /**
     * A message the page posted. Its answer (when there is one) goes back to the page.
     */
    public void onWebAppMessage(String message) {
        try {
            JSONObject json = new JSONObject(message);
            String answer = handleMessage(json, json.optString("action", null));
            if (answer != null) {
                sendToWebApp(answer);
            }
        } catch (JSONException e) {
            logger().err(".onWebAppMessage not JSON: " + message);
        }
    }

    public String handleMessage(JSONObject message, String activityId) throws JSONException {
        if (message.has("action")) {
            String action = message.getString("action");
            notifyWebEvent(action, message);
            String custom = preProcessCustomSentData(message, action);
            return custom != null ? handleAction(message, action) : null;
        }
        if (message.has("command")) {
            return processCommand(message, message.getString("command"));
        }
        return processRequest(message);
    }

    /** Lets a subscription take an action first: null when it took it, else the action goes on. */
    public String preProcessCustomSentData(JSONObject message, String action) throws JSONException {
        return action;
    }

    /**
     * The actions every web app page may post. An action the app doesn't know goes to the server for a
     * server-driven page and is otherwise only logged.
     */
    public String handleAction(JSONObject message, String action) throws JSONException {
        if (processCommonAction(action)) {
            return null;
        }
        JSONObject data = message.optJSONObject("data");
        switch (action != null ? action : "") {
            case "title":
                setTitle(data != null ? data.optString("title") : message.optString("title"));
                return null;
            case "open_url":
                String url = data != null ? data.optString("url") : message.optString("url");
                runOnUi(() -> {
                    WebDrivenFragmentHost consumer = m_consumer;
                    if (consumer != null) {
                        consumer.canHandleUrl(url);
                    }
                });
                return null;
            case "user_input_on":
            case "user_input_off":
                handleUserInput(action, data);
                return null;
            case "save_settings_local":
                return processSaveSettingsLocal(message);
            case "open_configure":
            case "close_configure":
                getConfigureMenu().setState("open_configure".equals(action) ? WebappConfigureMenuState.HOME_GENERAL : WebappConfigureMenuState.CLOSED);
                return null;
            default:
                return handleData(message);
        }
    }

    /** The actions without data every page may post (ready, close, back); false for any other. */
    public boolean processCommonAction(String action) {
        switch (action != null ? action : "") {
            case "ready":
                onWebAppLoaded();
                notifyConsumerLoaded();
                return true;
            case "close":
                closeWebApp();
                return true;
            case "back":
                runOnUi(() -> {
                    Activity a = getActivity();
                    if (a != null) {
                        a.onBackPressed();
                    }
                });
                return true;
            default:
                return false;
        }
    }

    /** Where the page's own settings are kept (null: the page keeps none). */
    public String getSettingsStorageKey() {
        String key = getStorageKey();
        return key != null ? key + "_settings" : null;
    }

    /** The page saves its settings ({"data": {...}}): kept under getSettingsStorageKey, merged over what was there. */
    public String processSaveSettingsLocal(JSONObject message) throws JSONException {
        String key = getSettingsStorageKey();
        JSONObject data = message.optJSONObject("data");
        if (key != null && data != null) {
            String saved = PersistentSettings.instance.getString(key, null);
            JSONObject settings = saved != null ? new JSONObject(saved) : new JSONObject();
            for (java.util.Iterator<String> it = data.keys(); it.hasNext(); ) {
                String name = it.next();
                settings.put(name, data.get(name));
            }
            PersistentSettings.instance.putString(key, settings.toString());
        }
        return null;
    }

    /** Data for the app that no action took: a server-driven page sends it on to the server. */
    public String handleData(JSONObject message) throws JSONException {
        // a page whose subscription registers its own command (startWebApp) sends on the same channel
        WebDrivenCommand.Type type = getCommandType();
        if (type != null && !shouldHandleLocally()) {
            ControlRegistry.getInstance().sendMessage(WebDrivenMessage.data(getCommandId(), type.type(), message), (BaseCommand) null);
        } else {
            logger().log(".handleData: nothing takes " + message, true);
        }
        return null;
    }

    /** The page's data stays in the app (a page shown before login): nothing goes to the server. */
    public boolean shouldHandleLocally() {
        return false;
    }

    /** A message the page sends and waits for (JSON text): its answer, or "undefined". */
    public String runScript(String script) {
        try {
            String answer = handleMessage(new JSONObject(script), null);
            return answer != null ? answer : "undefined";
        } catch (JSONException e) {
            logger().err(".runScript not JSON: " + script);
            return "undefined";
        }
    }

    /** A command the page sent ({"command": name}). */
    public String processCommand(JSONObject request, String command) throws JSONException {
        return handleData(request);
    }

    /** A request of the page without action or command: the data provider answers it. */
    public String processRequest(JSONObject request) throws JSONException {
        WebDrivenDataProvider provider = getDataProvider();
        JSONObject answer = provider != null ? provider.getData(request) : null;
        return answer != null ? answer.toString() : handleData(request);
    }

    /** The page wants the app's input panel (user_input_on) or not (user_input_off). */
    public void handleUserInput(String action, JSONObject data) {
    }

    /** What a web tool (MobileTool) that the page opens gets from it; null: the tool gets nothing of the page. */
    public MobileTool.ParamsProvider createMobileToolParams(List<?> wrappers, String key) {
        return null;
    }

    /** The page's side of a tool it opens: the tool's key and the page's items it was opened on. */
    public abstract class BaseParams implements MobileTool.ParamsProvider {
        private final String m_key;
        private final List<?> m_wrappers;

        public BaseParams(String key, List<?> wrappers) {
            m_key = key;
            m_wrappers = wrappers;
        }

        public String key() {
            return m_key;
        }

        public List<?> wrappers() {
            return m_wrappers;
        }
    }

    /** Whether the subscription handles this URL itself (e.g. a link the page opens). */
    public boolean handleUrl(WebDrivenFragmentHost consumer, String url) {
        return false;
    }

    // ---- messages to the page ----

    /** Sends JSON (as text) to the page; false when there is no page to take it. */
    public boolean sendToWebApp(String message) {
        WebDrivenFragmentHost consumer = m_consumer;
        if (consumer == null) {
            logger().warning(".sendToWebApp: no page for " + message);
            return false;
        }
        runOnUi(() -> consumer.sendMessage(message));
        return true;
    }

    public boolean directSendMessageToWebApp(String message) {
        return sendToWebApp(message);
    }

    public boolean sendToWebApp(JSONObject message) {
        return sendJsonToWebApp(message);
    }

    public boolean sendJsonToWebApp(JSONObject message) {
        return sendToWebApp(message.toString());
    }

    /** The message that asks the page to run one of its actions ({"action": code}), or null. */
    public JSONObject createActionMessage(String action) {
        try {
            return new JSONObject().put("action", action);
        } catch (JSONException e) {
            return null;
        }
    }

    public boolean sendAction(String action) {
        try {
            return sendJsonToWebApp(new JSONObject().put("action", action));
        } catch (JSONException e) {
            return false;
        }
    }

    public boolean sendCommand(String command) {
        try {
            return sendJsonToWebApp(new JSONObject().put("command", command));
        } catch (JSONException e) {
            return false;
        }
    }

    /** What the page is told when the user goes back (null: nothing). */
    public BackPressMessage getBackPressMessage() {
        return new BackPressMessage("{\"action\":\"back\"}");
    }

    /** Tells the page that the user goes back; the message sent, or null when there is no page. */
    public BackPressMessage sendBackPressToWebApp() {
        BackPressMessage message = getBackPressMessage();
        return message != null && sendToWebApp(message.message()) ? message : null;
    }

    /** A URL as it may be written to the log. */
    public String urlForLog(String url) {
        return url;
    }

    // ---- the screen around the page ----

    /** The page's action for the toolbar's navigation button (null: the button leaves the page as usual). */
    public void applyNavAction(String actionCode) {
        m_navActionCode = actionCode;
    }

    public String getNavActionCode() {
        return m_navActionCode;
    }

    /** An action button the page put on the screen's toolbar: a tap sends its code to the page. */
    public static class ToolbarAction {
        public final String code;
        public final String data;
        public final String iconCode;

        public ToolbarAction(String code, String data, String iconCode) {
            this.code = code;
            this.data = data;
            this.iconCode = iconCode;
        }
    }

    public void addToolbarAction(String data, String actionCode, String iconCode) {
        m_toolbarActions.put(actionCode, new ToolbarAction(actionCode, data, iconCode));
        refreshToolbar();
    }

    public void removeToolbarActions(java.util.Collection<String> actionCodes) {
        m_toolbarActions.keySet().removeAll(actionCodes);
        refreshToolbar();
    }

    public List<ToolbarAction> getToolbarActions() {
        return new java.util.ArrayList<>(m_toolbarActions.values());
    }

    public ConfigureMenuController getConfigureMenu() {
        if (m_configureMenu == null) {
            m_configureMenu = new ConfigureMenuController(this);
        }
        return m_configureMenu;
    }

    /** Closes the page's configure menu; the action sent, or null when there is no page. */
    public String closeConfigureMenu() {
        return sendAction("close_configure") ? "close_configure" : null;
    }

    public String getTitle() {
        return m_title;
    }

    public void setTitle(String title) {
        m_title = title;
        WebDrivenFragmentHost consumer = m_consumer;
        if (consumer != null) {
            runOnUi(() -> consumer.showTitle(title));
        }
    }

    public TwsToolbar.NavDefaultDrawable getNavDrawable() {
        return m_navDrawable;
    }

    public void setNavDrawable(TwsToolbar.NavDefaultDrawable drawable) {
        m_navDrawable = drawable;
    }

    /** Shows the title and navigation icon again (after the page changed them). */
    public void refreshToolbar() {
        runOnUi(() -> {
            WebDrivenFragmentHost consumer = m_consumer;
            if (consumer instanceof WebDrivenFragment) {
                ((WebDrivenFragment<?>) consumer).refreshToolbar();
            }
        });
    }

    /** The page is done: its screen closes. */
    public void closeWebApp() {
        runOnUi(() -> {
            WebDrivenFragmentHost consumer = m_consumer;
            if (consumer instanceof WebDrivenFragment) {
                ((WebDrivenFragment<?>) consumer).onWebAppClosed();
                return;
            }
            Activity a = getActivity();
            if (a instanceof WebDrivenActivity) {
                ((WebDrivenActivity) a).finishWebApp();
            } else if (a != null) {
                a.finish();
            }
        });
    }

    /** Tells the page's fragment of the action it posted, with the action's "code" (at the top or in its data). */
    private void notifyWebEvent(String action, JSONObject message) {
        JSONObject data = message.optJSONObject("data");
        Integer code = message.has("code") ? Integer.valueOf(message.optInt("code"))
                : data != null && data.has("code") ? Integer.valueOf(data.optInt("code")) : null;
        runOnUi(() -> {
            WebDrivenFragmentHost consumer = m_consumer;
            if (consumer instanceof WebDrivenFragment) {
                ((WebDrivenFragment<?>) consumer).onWebEvent(action, code);
            }
        });
    }

    private void notifyConsumerLoaded() {
        runOnUi(() -> {
            WebDrivenFragmentHost consumer = m_consumer;
            if (consumer instanceof WebDrivenFragment) {
                ((WebDrivenFragment<?>) consumer).onWebAppLoaded();
            }
        });
    }

    public void runInUiThread(Runnable runnable) {
        BaseTwsPlatform.runOnUiThread(runnable);
    }

    /** Shows the web view (or the status and placeholder instead of it). */
    public static void showWebView(boolean show, WebDrivenFragmentHost host) {
        BaseUIUtil.setVisibleOrGone(host.getWebView(), show);
        View content = host.getContentView();
        if (content != null && show) {
            BaseUIUtil.setVisibleOrGone(content, false);
        }
        BaseUIUtil.setVisibleOrGone(host.getStatusView(), !show);
        if (show) {
            BaseUIUtil.setVisibleOrGone(host.getProgressBar(), false);
        }
    }

    public static void updateConsumerState(boolean ready, WebDrivenFragmentHost host) {
        if (host != null) {
            showWebView(ready, host);
        }
    }

    /** The icon the page asks for left of the title. */
    public enum LeftIconType {
        BACK("back", TwsToolbar.NavDefaultDrawable.BACK),
        CLOSE("close", TwsToolbar.NavDefaultDrawable.CLOSE);

        private final String m_codeName;
        private final TwsToolbar.NavDefaultDrawable m_navDrawable;

        LeftIconType(String codeName, TwsToolbar.NavDefaultDrawable navDrawable) {
            m_codeName = codeName;
            m_navDrawable = navDrawable;
        }

        public TwsToolbar.NavDefaultDrawable navDrawable() {
            return m_navDrawable;
        }

        public static LeftIconType getByCodeName(String codeName) {
            for (LeftIconType t : values()) {
                if (t.m_codeName.equals(codeName)) {
                    return t;
                }
            }
            return null;
        }
    }
}
