package webpage;

import app.contract.ConidExchange;

import atws.activity.melneno.WebDrivenSubscription;

import melneno.WebDrivenCommand;
import melneno.WebDrivenEventHandler;
import melneno.WebDrivenRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A server-driven web page for one contract that another screen shows (a contract details
 * section): subscribed, it loads its page (startLoading); once the page is ready it is sent the
 * page's command (createCommand) for the contract; the page's events go to its event handler first.
 */
public abstract class BaseWebDrivenPage extends WebDrivenSubscription {
    /** The page has loaded since the last startLoading. */
    public final AtomicBoolean pageLoaded = new AtomicBoolean(false);
    private String m_conidEx;

    /** name: the page's subscription name (one page of its kind at a time). */
    public BaseWebDrivenPage(String name) {
        super(new SubscriptionKey(name));
    }

    /** What the page is told once it is ready (for the page's contract). */
    public abstract WebDrivenRequest createCommand();

    /** The handler of the page's own events (actions), or null when the page sends none. */
    public abstract WebDrivenEventHandler createEventHandler();

    /** The line under the page's title, or null. */
    public abstract String getSubtitle();

    public void setConidEx(String conidEx) {
        m_conidEx = conidEx;
    }

    public String getConidEx() {
        return m_conidEx;
    }

    /** The conid of the page's contract (null before it has one). */
    public String getConid() {
        return m_conidEx != null ? String.valueOf(new ConidExchange(m_conidEx).conid()) : null;
    }

    /** The id the page's command is registered under. */
    public String getWebAppId() {
        return getCommandId();
    }

    /** Who gets what the server sends for the page's command (the page itself). */
    public WebDrivenCommand.Listener getWebAppParams() {
        return getCommandListener();
    }

    /** Loads the page: a server-driven one is asked for. */
    public void startLoading() {
        pageLoaded.set(false);
        startWebApp();
    }

    /** What the page showed goes: the next page starts from nothing. */
    public void resetContent() {
        clearState(false);
    }

    @Override
    public void onSubscribeImpl() {
        if (canSubscribe()) {
            startLoading();
        }
    }

    @Override
    public void onWebAppLoaded() {
        super.onWebAppLoaded();
        pageLoaded.set(true);
        WebDrivenRequest command = createCommand();
        if (command != null) {
            try {
                sendToWebApp(command.toJson());
            } catch (JSONException e) {
                logger().err(".onWebAppLoaded " + e);
            }
        }
    }

    @Override
    public String handleAction(JSONObject message, String action) throws JSONException {
        WebDrivenEventHandler handler = createEventHandler();
        if (handler != null && handler.onEvent(action, message)) {
            return null;
        }
        return super.handleAction(message, action);
    }

    /** The page is let go (its screen went): it unregisters what it set up. */
    public void onDetach() {
        onUnsubscribeImpl();
    }

    @Override
    public void cleanup() {
        onDetach();
        super.cleanup();
    }
}
