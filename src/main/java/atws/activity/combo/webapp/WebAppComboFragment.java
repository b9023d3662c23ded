/*
 * Runs the option chain web page in a web-driven fragment. Its start params travel in a Bundle
 * under one key, written by putStartParams and read by getStartParams, and both the web processor
 * and the subscription are built from them. createWebProcessor turns the params and saved local
 * settings into init and facade maps for the page. onViewCreatedGuarded runs the subscription's
 * delayed start after an optional privacy snackbar. The fragment also offers a revert-to-legacy
 * menu item and can show the option chain disclaimer, with guards against showing it twice.
 */
package atws.activity.combo.webapp;

import atws.app.R;
import subscriptions.ContractDetailsSubscriptionBase;

import orders.OrderDialogUtils;

import app.contract.ConidExchange;

import common.StringUtils;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import atws.activity.contractdetails4.OptionChainDisclaimerBottomSheet;
import atws.activity.melneno.WebDrivenFragment;
import atws.activity.melneno.restapiwebapp.RestWebAppProcessor;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.activity.configmenu.PageConfigContext;
import atws.shared.options.OptionsUtils;
import atws.shared.persistent.PersistentSettings;
import atws.shared.web.WebAppUtils;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import control.FeatureFlags;

import utils.FeaturesHelper;
import utils.OptionalValue;
import utils.PrivacyModeSnackbar;

import melneno.WebAppType;

public class WebAppComboFragment<SubsT extends ContractDetailsSubscriptionBase> extends WebDrivenFragment<SubsT> implements ConfigMenuListener {

    private static final String WEBAPP_START_PARAMS = "WebAppComboFragment.startParams";

    /**
     * Returns the same bundle it was given, so callers can build extras in one expression.
     */
    public static Bundle putStartParams(Bundle bundle, OptionsUtils.WebappStartParams webappStartParams) {
        bundle.putParcelable(WEBAPP_START_PARAMS, webappStartParams);
        return bundle;
    }

    /**
     * Throws IllegalArgumentException for a null bundle or for one without the params, so callers
     * never receive null.
     */
    public static OptionsUtils.WebappStartParams getStartParams(Bundle bundle) {
        if (bundle == null) {
            throw new IllegalArgumentException("Bundle with parameters is missed");
        }

        OptionsUtils.WebappStartParams webappStartParams;

        // Android 13 (TIRAMISU) and later use the type-checked getParcelable overload, and earlier
        // versions have only the untyped one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            webappStartParams = bundle.getParcelable(WEBAPP_START_PARAMS, OptionsUtils.WebappStartParams.class);
        } else {
            webappStartParams = bundle.getParcelable(WEBAPP_START_PARAMS);
        }

        if (webappStartParams == null) {
            throw new IllegalArgumentException("Mandatory param missed in fragment arguments");
        }

        return webappStartParams;
    }

    @Override
    public RestWebAppProcessor createWebProcessor() {
        // facadeParams only ever gets option_chain_facade, set by the two selection modes.
        // initParams holds the values the page starts with, and both maps go into the
        // RestWebAppProcessor below.
        final Map<String, String> facadeParams = new HashMap<>();
        final Map<String, Object> initParams = new HashMap<>();

        OptionsUtils.WebappStartParams webappStartParams = getStartParams(requireArguments());
        // mandatory params
        initParams.put("underlyingConid", webappStartParams.underlying().conid());
        initParams.put("underlyingType", webappStartParams.underlyingType().code());
        initParams.put("optionType", webappStartParams.optionType().code());

        // rollover position params
        Pair crossOrderStartParams = webappStartParams.rolloverParams();
        switch (webappStartParams.mode()) {
            case ROLLOVER:
                // Rollover mode without rollover params adds no rollover keys. When present, the
                // pair's first element is a ConidExchange whose conid is sent, and its second
                // element is sent as the position.
                if (crossOrderStartParams != null) {
                    initParams.put("rolloverMode", true);
                    initParams.put("rolloverPosition", crossOrderStartParams.second);
                    initParams.put("rolloverConid", ((ConidExchange) crossOrderStartParams.first).conid());
                }
                break;
            case MULTIPLE_SELECTION:
                facadeParams.put("option_chain_facade", "multi_selection");
                break;
            case SINGLE_SELECTION:
                facadeParams.put("option_chain_facade", "single_selection");
                break;
        }

        // local settings
        String localSettings = getSubscription().getLocalSettings();
        // Settings are sent as a JSON object when they parse. Otherwise the raw string is sent and
        // a warning is logged, so bad settings do not abort building the processor. Example:
        // "{\"a\":1}" goes as an object, "abc" as the string "abc".
        if (StringUtils.isNotEmpty(localSettings)) {
            try {
                initParams.put("settings", new JSONObject(localSettings));
            } catch (JSONException e) {
                getLogger().warn("WebAppComboFragment.createWebDrivenWebAppProcessor can't parse local settings as JSON. Local settings: " + localSettings);
                initParams.put("settings", localSettings);
            }
        }

        return new RestWebAppProcessor(this, facadeParams, initParams) {
            @Override
            public void onWebViewReady(WebView webView) {
                super.onWebViewReady(webView);

                // Once the WebView is ready, the processor's params are injected into it, with an
                // empty optional value.
                WebAppUtils.injectParams(webView,
                        getOwner(),
                        OptionalValue.empty(),
                        getParams());
            }
        };
    }

    /**
     * In WebAppComboActivity this calls openOptionChain, which finishes that activity. In any
     * other host the menu is only closed.
     */
    private void onRevertToLegacyClicked() {
        FragmentActivity parentActivity = getActivity();
        if (parentActivity instanceof WebAppComboActivity) {
            ((WebAppComboActivity) parentActivity).openOptionChain();
        }
        closeMenu();
    }

    @Override
    public boolean isSearchEnabled() {
        // Search shows only when the base class allows it and the start mode asks for inline
        // search.
        if (super.isSearchEnabled()) {
            return getStartParams(requireArguments()).mode().inlineSearchVisible();
        }
        return false;
    }

    @Override
    public WebAppType getWebAppType() {
        return WebAppType.IServer_SSO_JSI;
    }

    @Override
    public boolean isSsoEnabled() {
        return PersistentSettings.INSTANCE.isSwitchToLegacyOptionsChainEnabled() || FeatureFlags.isSsoEnabled();
    }

    @Override
    public void onNewIntent(Intent i) {
        super.onNewIntent(i);
        // Only a live, subscribed subscription is reconfigured: it takes the new intent's start
        // params and resubscribes. Otherwise the new extras are ignored here.
        ContractDetailsSubscriptionBase subscription = getActiveSubscription();
        if (subscription != null && subscription.isSubscribed()) {
            Bundle bundle = i.getExtras();
            if (bundle != null) {
                subscription.setStartParams(getStartParams(bundle));
                subscription.resubscribe();
            } else {
                getLogger().warn(".onNewIntent extras is null. Screen will not be reconfigured");
            }
        }
    }

    public boolean isRefreshable() {
        return true;
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);
        // the delayed start runs once the snackbar is dismissed, or right away if none was shown
        if (!new PrivacyModeSnackbar().showInFragmentWithCallback(this, findViewById(R.id.content_layout), new BaseTransientBottomBar.BaseCallback<>() {
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                super.onDismissed(transientBottomBar, event);
                getSubscription().getDelayedStart().run();
            }
        })) {
            getSubscription().getDelayedStart().run();
        }
    }

    @Override
    public boolean isFeatureEnabled() {
        return FeaturesHelper.instance().isOptionChainAccountSelectorEnabled();
    }

    @Override
    public List configItemsList() {
        List<PageConfigContext> result = new ArrayList<>();
        // The list is empty unless the legacy switch setting is on, and then it holds the revert
        // action followed by a separator. WebAppComboActivity exposes this list as the page menu.
        if (PersistentSettings.INSTANCE.isSwitchToLegacyOptionsChainEnabled()) {
            result.add(new PageConfigContext(
                    R.string.REVERT_TO_LEGACY_OPTION_CHAIN,
                    PageConfigContext.PageConfigType.ACTION,
                    this::onRevertToLegacyClicked,
                    null,
                    "RevertToLegacy",
                    null)
            );
            result.add(new PageConfigContext(PageConfigContext.PageConfigType.SEPARATOR));
        }
        return result;
    }

    @Override
    public SubsT createSubscription(BaseSubscription.SubscriptionKey key, Object... args) {
        // The extra args are ignored. The subscription is always built from the fragment's
        // arguments, so requireArguments throws if none were set.
        return createSubscriptionWithArguments(key, requireArguments());
    }

    /**
     * The cast is unchecked and holds only while SubsT is ContractDetailsSubscriptionBase itself.
     * A subclass with a narrower SubsT must override this.
     */
    public SubsT createSubscriptionWithArguments(BaseSubscription.SubscriptionKey key, Bundle arguments) {
        //noinspection unchecked
        return (SubsT) new ContractDetailsSubscriptionBase(key, getStartParams(arguments));
    }

    public boolean shouldShowDisclaimer() {
        return !getSubscription().isDisclaimerShown();
    }

    /**
     * Three checks keep the disclaimer from appearing twice: the subscription's shown flag, an
     * existing sheet under the companion tag in the child fragment manager, and the event already
     * being recorded as shown. The subscription is marked only when the sheet is actually shown.
     */
    public void showDisclaimerIfNeeded() {
        if (shouldShowDisclaimer()) {
            FragmentManager fragmentManager = getChildFragmentManager();
            Fragment alreadyExistentFragment = fragmentManager.findFragmentByTag(OptionChainDisclaimerBottomSheet.getCompanionTag());
            if (alreadyExistentFragment == null) {
                OptionChainDisclaimerBottomSheet disclaimerBottomSheet = OptionChainDisclaimerBottomSheet.newInstance();
                if (!OrderDialogUtils.wasEventShown(disclaimerBottomSheet.getEventId())) {
                    disclaimerBottomSheet.show(fragmentManager, OptionChainDisclaimerBottomSheet.getCompanionTag());
                    getSubscription().setDisclaimerShown(true);
                }
            }
        }
    }

    @Override
    public String getFragmentName() {
        return "WebAppComboFragment";
    }
}
