/*
 * Shows the bot web app in a retained fragment and feeds the launching extras (order data, origin,
 * conidex, intent and its parameters) into the BotSubscription it creates. A per-instance timer
 * runs from creation to the first load while the static setup flag is unset. The toolbar icon and
 * the activity's isEnabled both follow shouldUseBackIcon. Outside a simulated environment the
 * config menu offers a FAQ action that fetches a help link asynchronously and opens it on the UI
 * thread.
 */
package atws.activity.ibbot;

import profiling.CallTimer;
import common.StringUtils;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import atws.activity.base.ActionBarConfig;
import atws.activity.melneno.WebDrivenFragment;
import atws.activity.melneno.restapiwebapp.RestWebAppProcessor;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.configmenu.PageConfigContext;
import atws.shared.activity.orders.OrderDataParcelable;
import atws.shared.ui.TwsToolbar;
import atws.shared.util.BaseUIUtil;
import atws.shared.web.WebAppChromeClient;

import bot.BotSubscription;

import control.ServiceLocator;
import control.ControlRegistry;

import resources.ResourceStrings;

import links.DepositDestination;
import links.LinkEntry;
import links.VideoLinkCallback;

import utils.PrivacyModeSnackbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

import melneno.WebAppType;

/**
 * Fragment with IBBot functionality.
 */
public class IBBotFragment extends WebDrivenFragment<BotSubscription> {

    /**
     * Static, so one value is shared by every instance in the process; once it is true, newly
     * created fragments no longer start their timer.
     */
    public static boolean webAppSetupDone = false;
    public final CallTimer setupTimer = new CallTimer();

    @Override
    public RestWebAppProcessor createWebProcessor() {
        // Only the processor name and the chrome client are overridden; the client is a
        // WebAppChromeClient built from this processor and its web app context.
        return new RestWebAppProcessor(this) {

            @Override
            public String getProcessorName() {
                return "IBBotFragment.Gen2BaseWebAppProcessor";
            }

            @Override
            public WebChromeClient createChromeClient() {
                return new WebAppChromeClient(this, getWebAppContext());
            }
        };
    }

    @Override
    public WebAppType getWebAppType() {
        return WebAppType.IServer;
    }

    @Override
    public void onCreateGuarded2(Bundle icicle) throws JSONException {
        if (!webAppSetupDone) {
            setupTimer.setActive(true);
            setupTimer.start();
        }
        super.onCreateGuarded2(icicle);
        // Keeps the same fragment instance, with its timer and fields, across configuration
        // changes of the host activity.
        setRetainInstance(true);
    }

    @Override
    public void onWebAppLoaded() {
        // The flag is set and the time logged only when the load came over two seconds after
        // creation. Example: at 3 s, 3,000,000,000 ns exceeds 2,000,000,000 ns, so the flag is
        // set; at 1.5 s the flag stays unset and the next created fragment times again.
        if (!webAppSetupDone && setupTimer.getElapsedNanos() > TimeUnit.SECONDS.toNanos(2L)) {
            webAppSetupDone = true;
            getLogger().info("Setup of IBot webapp took: " + setupTimer.getElapsedText());
        }
        // Runs on every load, whether or not the flag changed.
        setupTimer.setActive(false);
        super.onWebAppLoaded();
    }

    public static boolean isWebAppSetupDone() {
        return webAppSetupDone;
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        if (getToolbarUpdater() != null) {
            // Null arguments give BACK. Otherwise, with no non-empty bot_origin and no
            // fyi_bot_start, isEnabled is true and the default nav drawable is used; with any
            // non-empty bot_origin, isEnabled is false and BACK is used.
            TwsToolbar.NavDefaultDrawable navDefaultDrawable = getArguments() != null && isEnabled() ? TwsToolbar.getDefaultNavDrawable() : TwsToolbar.NavDefaultDrawable.BACK;
            getToolbarUpdater().setNavDrawable(navDefaultDrawable);
        }
        new PrivacyModeSnackbar().showInFragment(this, getContentView());
    }

    @Override
    public List getConfigMenuItems() {
        List res = new ArrayList();
        // In a simulated environment the list stays empty, so no FAQ action is offered.
        if (!ControlRegistry.isSimulatedEnvironment()) {
            res.add(new PageConfigContext(2132083718, PageConfigContext.PageConfigType.ACTION, this::openFaq, null, "FAQ", 2131231502));
        }
        return res;
    }

    private void openFaq() {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            checkHelpLinkAndOpen(activity);
            // Dismisses right after the link request is sent, without waiting for the answer; the
            // callback opens the page through the activity captured here.
            dismiss();
        }
    }

    public final void checkHelpLinkAndOpen(final Activity activity) {
        final DepositDestination destination = DepositDestination.IBOT_HELP_LINK;
        // Success with an entry whose help link is non-empty opens that link. Success without one,
        // or a failure, logs a warning and opens the fixed fallback address. Opening goes through
        // runOnUiThread whichever thread the callback runs on.
        ServiceLocator.getInstance().requestLink(destination, new VideoLinkCallback() {
            @Override
            public void onSuccess(Map result) {
                String url = null;
                LinkEntry entry = ServiceLocator.parseLinkEntry(destination, result);
                if (entry != null) {
                    url = entry.getHelpLink();
                }
                if (!StringUtils.isEmpty(url)) {
                    openUrlOnUiThread(activity, url);
                } else {
                    getLogger().warn("No IBot help link in ibot_help_link response.");
                    openUrlOnUiThread(activity, "https://www.tradingapp.example/ibot");
                }
            }

            @Override
            public void onFailure(String message) {
                getLogger().warn("Failed to get " + destination);
                openUrlOnUiThread(activity, "https://www.tradingapp.example/ibot");
            }
        });
    }

    public final void openUrlOnUiThread(final Activity activity, final String url) {
        if (activity != null) {
            activity.runOnUiThread(() -> showOpenUrlErrorToast(activity, url));
        }
    }

    public static void showOpenUrlErrorToast(Activity activity, String url) {
        // Opens the url; a short toast appears only when openLinkOrFile reports that it could not
        // be opened.
        if (!BaseUIUtil.openLinkOrFile(activity, url)) {
            Toast.makeText(activity, 2132086199, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public String getLogTag() {
        return "IBBotFragment";
    }

    public boolean isEnabled() {
        return shouldUseBackIcon(getArguments());
    }

    @Override
    public BotSubscription createSubscription(final BaseSubscription.SubscriptionKey subscriptionKey, Object... params) {
        BotSubscription subscription = new BotSubscription(subscriptionKey);
        Bundle args = getArguments();
        if (args != null) {
            // Order data is null when its key is absent. The string and bundle reads return null
            // for a missing key, so each setter can receive null.
            subscription.setOrderData((OrderDataParcelable) (args.containsKey("atws.bot.order.data") ? args.getParcelable("atws.bot.order.data") : null));
            subscription.setBotOrigin(args.getString("bot_origin"));
            subscription.setConidex(args.getString("bot_conidex"));
            subscription.setIntent(args.getString("atws.bot.intent.id"), args.getBundle("atws.bot.intent.parameters"));
        }
        return subscription;
    }

    @Override
    public String getTitle() {
        return ResourceStrings.getString(2132084278);
    }

    public ActionBarConfig getWebAppMode() {
        return ActionBarConfig.configWithContent;
    }

    @Override
    public boolean isNavigationEnabled() {
        return true;
    }

    public static boolean shouldUseBackIcon(final Bundle bundle) {
        // True for null extras, or when there is neither a non-empty bot_origin nor a true
        // fyi_bot_start. For example, {fyi_bot_start=true} gives false and an empty bundle gives
        // true.
        return bundle == null || !(StringUtils.isNotEmpty(bundle.getString("bot_origin")) || bundle.getBoolean("fyi_bot_start", false));
    }
}
