/*
 * Backs a rest web app page. It holds the page's WebAppContext, creates and drives its
 * RestWebAppUrlLogic, and relays custom-keyboard and wheel input to the page. onSubscribeImpl
 * creates the URL logic, caches the storage key, initializes the logic and loads it; attaching an
 * activity or callbacks reloads it through refreshUrl, subject to canLoadWebApp. Page messages
 * toggle the fragment's KeyboardPanel through applyUserInput on the UI thread. Keypresses edit
 * inputText, which is sent back as "user_input" JSON. Registered contract ids are kept in a
 * copy-on-write list, and each one is dispatched on unsubscribe.
 */
package atws.activity.melneno.restapiwebapp;

import android.app.Activity;

import atws.activity.base.ActivityCallbacks;
import atws.activity.base.BaseActivity;
import atws.activity.melneno.WebDrivenFragmentHost;
import atws.activity.melneno.WebDrivenSubscription;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.orders.oe2.Oe2KeyboardView;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.persistent.PersistentSettings;
import atws.shared.web.WebAppContext;

import app.contract.Contract;

import columns.ActionBarConfig;

import control.ControlRegistry;
import control.Record;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import registry.SubscriptionRegistry;

import common.StringUtils;

import utils.AppSession;
import utils.Logger;

import melneno.WebDrivenCommand;
import melneno.WebDrivenDataProvider;
import melneno.MessageHandler;

/**
 * Subscription for REST API webapps.
 */
public class RestWebAppSubscription extends WebDrivenSubscription implements SubscriptionRegistry {

    public RestWebAppUrlLogic urlLogic;
    /**
     * Holds distinct, non-empty contract ids. The copy-on-write list lets unsubscribeAll iterate
     * while register or unregister run.
     */
    public final List subscriptions = new CopyOnWriteArrayList<>();
    /**
     * The number being typed, kept as text; "0" is the cleared state that onKeyboardInput falls
     * back to.
     */
    public String inputText = "0";
    public final WebAppContext initData;
    private volatile boolean m_refreshRequired;
    /**
     * The storage key is derived once and reused. It stays null until a key could be derived, so
     * failed attempts are retried on the next call.
     */
    public final AtomicReference<String> cachedUrlName = new AtomicReference<>(null);

    public RestWebAppSubscription(BaseSubscription.SubscriptionKey subId, WebAppContext initData) {
        super(subId);
        String reuters2NossoCustomUrl = PersistentSettings.instance.getReuters2NossoCustomUrl();
        // The debug override creates a context when none was given, so initData is non-null on
        // this path.
        if (AppSession.instance().isDebugMode() && StringUtils.isNotEmpty(reuters2NossoCustomUrl)) {
            if (initData == null) {
                initData = new WebAppContext();
            }
            initData.setUrl(reuters2NossoCustomUrl);
            initData.setSkipSso(true);

            logger().warning(".new: is using custom URL: " + reuters2NossoCustomUrl + ", it will skip SSO authentication");
        }
        this.initData = initData;
    }
    
    @Override
    public WebDrivenCommand.Type getCommandType() {
        return null;
    }

    /** The name the subscription is known by (a page's subscription gives its own). */
    public String getSubscriptionName() {
        return getTypeName();
    }

    public WebAppContext getWebAppContext() {
        return getInitData();
    }

    public WebAppContext getInitData() {
        // When initData is null, each call builds a new empty context instead of storing one.
        return this.initData == null ? new WebAppContext() : this.initData;
    }
    
    public boolean tryHandleUrl(String url) {
        // urlLogic is null before subscribe and after unsubscribe, so no URL is handled then.
        if (urlLogic == null) {
            return false;
        }
        return urlLogic.handleUrl(url, getConsumer());
    }

    public final void applyUserInput(JSONObject message, String action) {
        RestWebAppFragment fragment = (RestWebAppFragment) getFragment();
        if (fragment != null) {
            // A null message only switches the panel: on for "user_input_on", off for any other
            // action, with no skin or options.
            if (message == null) {
                boolean send = "user_input_on".equals(action);
                fragment.sendUserInput(send, null, null);
                return;
            }

            // A selected wheel option only sets the text and leaves the panel alone. Otherwise the
            // text is taken and the skin class and options are sent to the panel.
            if (message.has("sel_option_value")) {
                inputText = message.optString("sel_option_value");
            } else {
                inputText = message.optString("text");
                String skinClass = message.optString("skin_class");
                JSONArray options = message.optJSONArray("options");
                boolean send = "user_input_on".equals(action);
                fragment.sendUserInput(send, skinClass, options);
            }
        }
    }

    @Override
    public WebDrivenDataProvider getDataProvider() {
        return null;
    }

    @Override
    public void onUnsubscribeImpl() {
        if (urlLogic != null) {
            urlLogic.destroy();
            // Nulling the field makes refreshUrl and tryHandleUrl do nothing once unsubscribed.
            urlLogic = null;
        }
        unsubscribeAll();
        clearState(true);
    }

    /** The page of the context as it is (pages with their own URL logic override this). */
    public RestWebAppUrlLogic createUrlLogic() {
        return new RestWebAppUrlLogic(getInitData(), this);
    }

    /** The promo page to show: the page gets it as its "promoType" parameter. */
    public void setPromoType(Enum<?> promoType) {
        // A null promo type stores a null value under "promoType".
        getInitData().addParam("promoType", promoType != null ? promoType.name() : null);
    }

    @Override
    public void attachActivity(Activity activity) {
        attachBaseActivity((BaseActivity) activity);
    }

    public void onKeyboardInput(Oe2KeyboardView.KeyAction action) {
        // A key whose action turns an empty string into text counts as a typed character; any
        // other key is applied to the current text. On "0", another "0" is ignored, "." is applied
        // to "0", and any other character replaces the "0".
        String keyboardLabel = action.apply("");
        if (StringUtils.isNotEmpty(keyboardLabel)) {
            if ("0".equals(inputText)) {
                if ("0".equals(keyboardLabel))
                    return;
                else if (".".equals(keyboardLabel))
                    inputText = action.apply(inputText);
                else
                    inputText = keyboardLabel;
            } else {
                int i = inputText.lastIndexOf(".");
                // Characters are accepted while there is no decimal point or fewer than two digits
                // follow it. For "3.1", i=1 and 1+2=3 > 2, so a digit is taken. For "3.14", 3 > 3
                // is false and the key is ignored.
                if (i == -1 || i + 2 > inputText.length() - 1) {
                    inputText = action.apply(inputText);
                } else {
                    return;
                }
            }
        } else {
            // A key such as a deletion is applied to the current text; an empty result resets the
            // text to "0".
            keyboardLabel = action.apply(inputText);
            if (StringUtils.isNotEmpty(keyboardLabel))
                inputText = keyboardLabel;
            else
                inputText = "0";
        }

        try {
            JSONObject json = new JSONObject().put("action", "user_input").put("data", new JSONObject().put("text", inputText));

            // The text is sent after every accepted change; ignored keys return earlier and send
            // nothing.
            getConsumer().sendMessage(json.toString());
        } catch (JSONException e) {
            Logger.logException("Json containing the data from custom keyboard cannot be created.", e);
        }
    }

    @Override
    public void attachCallbacks(ActivityCallbacks activity) {
        super.attachCallbacks(activity);
        refreshUrl();
    }

    @Override
    public void onSubscribeImpl() {
        this.urlLogic = createUrlLogic();
        // Called for its side effect of filling the key cache before the URL logic initializes.
        getStorageKey();
        urlLogic.initialize();
        // The first load happens right after initialization, through the same canLoadWebApp gate
        // as later reloads.
        refreshUrl();
    }

    public void onWheelSelected(String key) {
        try {
            JSONObject json = new JSONObject().put("action", "user_input").put("data", new JSONObject().put("sel_option_key", key));
            getConsumer().sendMessage(json.toString());
        } catch (JSONException e) {
            Logger.logException("Json containing the data from custom keyboard's wheel cannot be created.", e);
        }
    }

    @Override
    public MessageHandler createMessageHandler() {
        return null;
    }

    public void onMessageReceived(String message, Integer reqId) {
    }

    @Override
    public boolean shouldHandleMessage(int statusCode, String errorMessage) {
        WebDrivenFragmentHost consumer = getConsumer();
        if (consumer == null) {
            logger().error(".errorHandle: no consumer found");
            // Returns true even without a consumer, which only means the message is logged and not
            // shown.
            return true;
        }
        WebDrivenFragmentHost.showLoadStatus(statusCode, errorMessage, consumer);
        return true;
    }

    /** Whether the page may load now; a page that waits for its contract's data says no until it is there. */
    public boolean canLoadWebApp() {
        return true;
    }

    /** The page's data changed while it showed (a section marks it so and clears it on a fresh start). */
    public boolean isRefreshRequired() {
        return m_refreshRequired;
    }

    public void setRefreshRequired(boolean refreshRequired) {
        m_refreshRequired = refreshRequired;
    }

    /** The contract details that the page's screen loaded; a page that shows a contract takes them. */
    public void onContractDetailsData(Contract.ContractDetailsLaunchBuilder cdDataBuilder) {
    }

    /** The record of a contract the page names (its conid and exchange). */
    public Record findRecord(String conidExStr) {
        return ControlRegistry.getInstance().findRecord(conidExStr);
    }

    /** Keeps the market data flags a page asked for with the record (a section shares them by security type). */
    public void storeMktFlags(Record record, ActionBarConfig flagsHolder) {
    }

    @Override
    public void unbind(ActivityCallbacks fragment) {
        super.unbind(fragment);
        // The base unbind runs first, then the hook for pages that track their fragment.
        unbindFragment(fragment);
    }

    /** The page's fragment is unbound from this subscription (it detaches). */
    public void unbindFragment(ActivityCallbacks fragment) {
    }

    @Override
    public void releaseFragment(ActivityCallbacks fragment) {
        // The hook runs while the fragment is still held, before the base release.
        onFragmentReleased(fragment);
        super.releaseFragment(fragment);
    }

    /** The page's fragment is destroyed, before the subscription lets it go. */
    public void onFragmentReleased(ActivityCallbacks fragment) {
    }

    public WebAppContext getRawInitData() {
        return initData;
    }

    @Override
    public void unregister(String contractId) {
        subscriptions.remove(contractId);
    }

    @Override
    public void register(String contractId) {
        // Empty ids and ids already registered are ignored, so each contract is dispatched once on
        // unsubscribe.
        if (StringUtils.isNotEmpty(contractId) && !subscriptions.contains(contractId)) {
            subscriptions.add(contractId);
        }
    }

    @Override
    public void attachBaseActivity(BaseActivity activity) {
        super.attachBaseActivity(activity);
        refreshUrl();
    }

    @Override
    public String processCommand(JSONObject request, String command) throws JSONException {
        if (tryHandleUrl(command)) {
            return null;
        } else {
            return super.processCommand(request, command);
        }
    }

    @Override
    public String processRequest(JSONObject request) {
        return null;
    }

    public final void refreshUrl() {
        // Loading waits both for the URL logic to exist and for the page to allow it; a refused
        // load is not retried here.
        if (urlLogic != null && canLoadWebApp()) {
            urlLogic.load();
        }
    }

    @Override
    public String getStorageKey() {
        String cachedNameUrl = cachedUrlName.get();
        if (cachedNameUrl != null) {
            return cachedNameUrl;
        }

        if (urlLogic == null) {
            reportError("URL logic is null");
            return null;
        }

        // Named logic gives "restWebApp_" plus the app's code name; no URL parsing is needed.
        if (urlLogic instanceof RestWebAppNamedLogic) {
            RestWebAppNamedLogic restWebAppLogic = (RestWebAppNamedLogic) urlLogic;
            // updateAndGet keeps a value already cached instead of replacing it.
            return cachedUrlName.updateAndGet(current -> resolveUrlName(restWebAppLogic, current));
        }

        WebAppContext initData = urlLogic.webAppContext;
        if (initData == null) {
            reportError("Init data is null");
            return null;
        }
        String url = initData.getUrl();
        if (StringUtils.isEmpty(url)) {
            reportError("Base URL is null");
            return null;
        }
        try {
            String[] pathElements = new URL(url).getPath().split("/");
            String alias;
            if (pathElements.length > 1) {
                alias = pathElements[1];
            } else {
                alias = null;
            }
            if (alias == null) {
                return null;
            }
            return cachedUrlName.updateAndGet(current -> resolveUrlFromPath(alias, current));
        } catch (MalformedURLException e) {
            // Each failure is reported and returns null without caching anything.
            reportError("Malformed URL");
        } catch (Throwable t) {
            reportError("General issue occurred. Error: " + t.getMessage());
        }
        return null;
    }

    @Override
    public void onWebViewInitialized() {
        // NTD
    }

    @Override
    public void unsubscribeAll() {
        for (Object subscription : subscriptions) {
            String contractId = (String) subscription;
            // Each registered id is sent to the dispatcher; the list itself is not cleared here.
            control.ControlRegistry.getInstance().sendDispatcherText(contractId);
        }
    }

    @Override
    public String getHtmlFileName() {
        return null;
    }

    @Override
    public boolean hasActiveConsumer() {
        WebDrivenFragmentHost consumer = getConsumer();
        // A consumer counts as active only once its web view is ready.
        return consumer != null && consumer.isWebViewReady();
    }

    @Override
    public void handleUserInput(String message, JSONObject datajson) {
        // Applied on the UI thread because it touches the fragment's keyboard panel.
        BaseTwsPlatform.runOnUiThread(() -> applyUserInput(datajson, message));
    }

    public static String resolveUrlFromPath(String alias, String current) {
        if (current != null) {
            return current;
        } else {
            return "restWebApp_" + alias;
        }
    }

    public static String resolveUrlName(RestWebAppNamedLogic namedLogic, String current) {
        if (current != null) {
            return current;
        } else {
            return "restWebApp_" + namedLogic.getRestWebAppName().codeName();
        }
    }
}
