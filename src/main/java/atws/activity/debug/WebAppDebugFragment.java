/*
 * Debug screen around a REST web app of type RestApi_JSI whose address the user can replace and
 * whose SSO handling a checkbox switches. Web app controller messages print in red and
 * subscription messages in blue into a status view via two DebugLogSink objects, and a button
 * clears them. WebAppDebugSubscription keeps the settings in its init data: SSO starts disabled,
 * the checkbox writes the inverted flag, and a typed URL is stored before a reload. Its
 * DebugUrlLogic turns off every optional URL parameter except the SSO ones, which it adds only
 * while SSO is enabled.
 */
package atws.activity.debug;

import atws.app.R;
import common.ILogger;
import common.StringUtils;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import atws.activity.melneno.restapiwebapp.RestWebAppSubscription;
import atws.activity.melneno.restapiwebapp.RestWebAppFragment;
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.WebAppContext;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputEditText;

import org.json.JSONException;

import ssoserver.RestWebAppSsoParamsMgr;

import melneno.WebAppType;

public class WebAppDebugFragment extends RestWebAppFragment<WebAppDebugFragment.WebAppDebugSubscription>
        implements DebugLogger {
    /**
     * Each sink calls back into log on this fragment with its color; both are attached to their
     * message sources in onViewCreatedGuarded.
     */
    public final ILogger redColorSource = new DebugLogSink(this, Color.RED);
    public final ILogger blueColorSource = new DebugLogSink(this, Color.BLUE);
    public TextView statusView;

    @Override public WebAppType getWebAppType() {
        return WebAppType.RestApi_JSI;
    }

    @Override public int layoutResId() {
        return R.layout.web_app_debug_fragment;
    }

    @Override public boolean isSsoRequired() {
        // Read from the subscription on each call, so it follows the checkbox rather than a value
        // fixed at creation.
        return getSubscription().isSsoEnabled();
    }

    @Override
    public void onViewCreatedGuarded(View view, final Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);
        WebAppDebugSubscription subscription = getSubscription();
        CheckBox checkbox = view.requireViewById(R.id.web_app_debug_checkbox);
        // The checkbox is read at click time, after it toggles, and its state becomes the new
        // injection setting.
        checkbox.setOnClickListener(v -> onDebugBoxClicked(subscription, checkbox, v));
        // A typed URL takes effect only when the apply button is pressed, not while typing.
        view.requireViewById(R.id.url_apply).setOnClickListener(v -> onApplyUrlClicked(view, subscription, v));

        // Collapse the bottom sheet.
        View bottomSheet = requireViewById(R.id.web_app_debug_fragment_bottom_sheet);
        BottomSheetBehavior<LinearLayout> behavior = BottomSheetBehavior.from((LinearLayout)bottomSheet);
        // The sheet starts collapsed each time the view is created, whatever state it had before.
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        // Set up the debug output status TextView.
        statusView = view.requireViewById(R.id.impact_status_text);
        // Sinks are attached only after statusView is set, so their first messages have a view to
        // land in.
        getWebAppController().getMessageSource().addListener(redColorSource);
        getSubscription().getSubscriptionMessageSource().addListener(blueColorSource);

        // Set up the clear button click listener.
        View clearButton = requireViewById(R.id.js_status_clear);
        clearButton.setOnClickListener(this::onClearClicked);
    }

    public static void onApplyUrlClicked(View view, WebAppDebugSubscription subscription, View v) {
        TextInputEditText urlText = view.requireViewById(R.id.url_edit);
        Editable text = urlText.getText();
        // getText can return null; null and empty input both keep the current URL and skip the
        // reload.
        if (text == null) {
            return;
        }
        String url = text.toString();
        if (url.isEmpty()) {
            return;
        }
        // Stored before the reload so the reload composes the new address.
        subscription.setCustomUrl(url);
        subscription.reload();
    }

    /**
     * Clear button click listener to clear the debug output.
     *
     * @param view the view on which the click happened.
     */
    private void onClearClicked(View view) {
        clearStatus();
    }

    @Override
    public WebAppDebugSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, WebAppContext initData) {
        // Null init data is replaced with a fresh context so SSO can always be forced off; the
        // screen therefore starts with injection off until the checkbox is ticked.
        if (initData == null) {
            initData = new WebAppContext();
        }
        initData.setSsoDisabled(true);
        return new WebAppDebugSubscription(subscriptionKey, initData);
    }

    @Override public void log(String msg, int color) {
        if (statusView != null) {
            // Messages that arrive while no status view is bound are dropped, not buffered.
            DebugLogger.appendLog(statusView, msg, true, color);
        }
    }

    /**
     * Clear all debug status logs in the logcontainer.
     */
    public void clearStatus() {
        if (statusView != null) {
            statusView.setText("");
        }
    }

    @Override public String toString() {
        return "WebApp Debug";
    }

    public static void onDebugBoxClicked(WebAppDebugSubscription subscription, CheckBox debugCheckbox, View view) {
        // A ticked box means injection on; setInjectionEnabled stores the inverse as the
        // SSO-disabled flag.
        subscription.setInjectionEnabled(debugCheckbox.isChecked());
    }

    /**
     * Carries the debug settings in its init data and supplies DebugUrlLogic as its URL builder.
     */
    public static class WebAppDebugSubscription extends RestWebAppSubscription {
        public WebAppDebugSubscription(BaseSubscription.SubscriptionKey subscriptionKey, WebAppContext initData) {
            super(subscriptionKey, initData);
        }

        /**
         * Inner class so its constructor can read the subscription's raw init data and pass the
         * subscription itself to the base logic.
         */
        public class DebugUrlLogic extends RestWebAppUrlLogic {
            public DebugUrlLogic() {
                super(getRawInitData(), WebAppDebugSubscription.this);
            }

            @Override public boolean includeVersionParam() {
                return false;
            }

            @Override public boolean includeAccountParam() {
                return false;
            }

            @Override public boolean includeLocaleParam() {
                return false;
            }

            @Override public boolean includePlatformParam() {
                return false;
            }

            @Override public boolean includeTimezoneParam() {
                return false;
            }

            @Override public boolean includeModeParam() {
                return false;
            }

            @Override public boolean includeUserParam() {
                return false;
            }

            @Override public UrlParamInjectMethod getUrlParamInjectMethod() {
                return null;
            }

            @Override public boolean includeOrientationParam() {
                return false;
            }

            @Override public boolean includeDebugParam() {
                return false;
            }

            @Override public boolean includeBrandParam() {
                return false;
            }

            @Override public boolean includeDisplayParam() {
                return false;
            }

            @Override public boolean includeDeviceParam() {
                return false;
            }

            @Override public boolean includeSsoParams() {
                // The only parameter group that can be switched on: true only when a context
                // exists and its SSO flag is not set, which tracks the checkbox.
                return webAppContext != null && !webAppContext.isSsoDisabled();
            }

            @Override public boolean includeRegionParam() {
                return false;
            }

            @Override public boolean includeCapabilitiesParam() {
                return false;
            }

            @Override public boolean includeFeaturesParam() {
                return false;
            }

            @Override public boolean includeClientParam() {
                return false;
            }

            @Override public boolean includeNetworkParam() {
                return false;
            }

            @Override public StringBuilder composeUrl(RestWebAppSsoParamsMgr.SsoParamsHolder ssoParamsHolder) throws URLComposeException {
                if (webAppContext != null) {
                    // Sets a default address only when none is stored, so a URL from setCustomUrl
                    // is kept; the base class then builds the URL.
                    webAppContext.setUrl(webAppContext.getUrl() != null ? webAppContext.getUrl() : "https://example.com");
                }
                return super.composeUrl(ssoParamsHolder);
            }

            @Override public boolean includeReadOnlyParam() {
                return false;
            }

            @Override public boolean includeProfileParam() {
                return false;
            }

            @Override public boolean includeLanguageParam() {
                return false;
            }

            @Override public boolean includeSandboxParam() {
                return false;
            }

            @Override public boolean includeBuildParam() {
                return false;
            }

            @Override public boolean includeSourceParam() {
                return false;
            }

            @Override public boolean includeCurrencyParam() {
                return false;
            }

            @Override public boolean includeChannelParam() {
                return false;
            }

            @Override public boolean includeSessionParam() {
                return false;
            }

            @Override public boolean includeNavigationParam() {
                return false;
            }

            @Override public boolean includeThemeParam() {
                return false;
            }

            @Override public boolean includeFontScaleParam() {
                return false;
            }

            @Override public boolean includeEnvironmentParam() {
                return false;
            }

            @Override public boolean includeDensityParam() {
                return false;
            }
        }

        @NonNull @Override public RestWebAppUrlLogic createUrlLogic() {
            return new DebugUrlLogic();
        }

        public void setInjectionEnabled(boolean b) {
            // The flag lives in init data, where the URL logic reads it when composing.
            getInitData().setSsoDisabled(!b);
        }

        public boolean isSsoEnabled() {
            return !getInitData().isSsoDisabled();
        }

        public void setCustomUrl(String urlText) {
            Uri url = Uri.parse(urlText);
            if (StringUtils.isEmpty(url.getScheme())) {
                url = Uri.parse("https://" + urlText);
            }
            getInitData().setUrl(url.toString());
        }

        @NonNull @Override public String getSubscriptionName() {
            return "WebAppDebugSubscription";
        }
    }
}
