package subscriptions;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import atws.activity.base.BaseActivity;
import atws.activity.melneno.WebDrivenSubscription;
import atws.shared.options.OptionsUtils;
import atws.shared.persistent.PersistentSettings;

import melneno.WebDrivenCommand;

/**
 * The subscription of the option chain web app (the combo screen, and the options section of contract details 4):
 * a server-driven page opened for an underlying (the start params). The page starts only once its screen lets it
 * (the delayed start, after the privacy snackbar) and again when the screen gets other start params; it keeps the
 * settings the page saved, and whether the chain's disclaimer was shown. The page may ask for more room
 * ("maximize") or to close; the screens that host it decide what that does.
 */
public class ContractDetailsSubscriptionBase extends WebDrivenSubscription {
    private OptionsUtils.WebappStartParams m_startParams;
    private boolean m_disclaimerShown;
    private final AtomicBoolean m_startAllowed = new AtomicBoolean();
    private final Runnable m_delayedStart = () -> {
        m_startAllowed.set(true);
        if (isSubscribed() && isReadyToSubscribe()) {
            startWebApp();
        }
    };

    public ContractDetailsSubscriptionBase(SubscriptionKey key, OptionsUtils.WebappStartParams startParams) {
        super(key);
        m_startParams = startParams;
    }

    @Override
    public WebDrivenCommand.Type getCommandType() {
        return WebDrivenCommand.Type.OPTION_CHAIN;
    }

    @Override
    public String getHtmlFileName() {
        return "optionchain.html";
    }

    public OptionsUtils.WebappStartParams getStartParams() {
        return m_startParams;
    }

    /** The screen was opened again for other start params: the next (re)start uses them. */
    public void setStartParams(OptionsUtils.WebappStartParams startParams) {
        m_startParams = startParams;
    }

    /** Runs the page once the screen lets it (and at once on later calls). */
    public Runnable getDelayedStart() {
        return m_delayedStart;
    }

    /** Whether the page may start now; a screen that shows the chain only sometimes says when. */
    public boolean isReadyToSubscribe() {
        return true;
    }

    @Override
    public void onSubscribeImpl() {
        // the page waits for the delayed start; a resubscription after it starts at once
        if (m_startAllowed.get() && isReadyToSubscribe()) {
            super.onSubscribeImpl();
        }
    }

    /** Starts the page again (new start params): keeps the page's saved settings unless clearSettings. */
    public void resubscribe(boolean clearSettings) {
        if (clearSettings) {
            String key = getSettingsStorageKey();
            if (key != null) {
                PersistentSettings.instance.putString(key, null);
            }
        }
        resubscribe();
    }

    /** What the page saved of its own settings (save_settings_local), or null. */
    public String getLocalSettings() {
        String key = getSettingsStorageKey();
        return key != null ? PersistentSettings.instance.getString(key, null) : null;
    }

    public boolean isDisclaimerShown() {
        return m_disclaimerShown;
    }

    public void setDisclaimerShown(boolean shown) {
        m_disclaimerShown = shown;
    }

    /** Whether the screen the chain was opened from is kept for the page (a section of another screen keeps none). */
    public boolean isOpeningContextTracked() {
        return true;
    }

    /** The page asks for more room; the answer to the page, or null for none. */
    public String onMaximizeRequested() {
        return null;
    }

    /** The page asks to close: its screen closes. */
    public void onCloseRequested(BaseActivity activity) {
        activity.finish();
    }

    @Override
    public String preProcessCustomSentData(JSONObject message, String action) throws JSONException {
        if ("maximize".equals(action)) {
            return onMaximizeRequested();
        }
        if ("close".equals(action) && getActivity() instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) getActivity();
            runOnUi(() -> onCloseRequested(activity));
            return null;
        }
        return super.preProcessCustomSentData(message, action);
    }

    @Override
    public String getSettingsStorageKey() {
        return "optionChain_settings";
    }
}
