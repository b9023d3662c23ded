/*
 * Debug screen that drives CoreHolder service lookups and requests from buttons and prints
 * results, errors and routed logger messages into one TextView. Each button handler logs what it
 * is about to do, then either clears CoreHolder together with SsoRegistry or calls CoreHolder with
 * a ResultCallback. That callback's success path formats the returned descriptors or response
 * fields into the log. Logging goes through logLineImpl, which hands appendLogLine to runOnUi.
 * While registered in onRestoreHook, the fragment receives CoreHolder and SsoRegistry log output,
 * and onPostCreate sets both loggers back to null. The log text survives recreation through the
 * saved state bundle.
 */
package atws.activity.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import atws.activity.base.BaseFragment;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.app.BaseClient;

import common.ILoggerCallback;

import control.ControlRegistry;

import core.CoreHolder;
import core.ServiceDescriptor;
import service.ServiceResponse;
import cqe.SsoRegistry;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import ssoserver.RestWebAppSsoParamsMgr;

import utils.ExceptionFormatter;
import utils.Logger;
import utils.ResultCallback;

/**
 * Very simple logging fragment
 */

public class CQEFragment extends BaseFragment implements ILoggerCallback {

    /**
     * Target of all log output. It is assigned in createViewGuarded before bindButtons runs,
     * because bindButtons writes restored text into it.
     */
    public TextView logView;
    /**
     * Formats entry timestamps as hours, minutes, seconds and milliseconds. One static instance is
     * shared by every fragment instance.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);

    @SuppressWarnings ("SameParameterValue")
    public static void appendLogStatic(CQEFragment fragment, String text) {
        fragment.logLine(text);
    }

    public static void printServiceStatic(CQEFragment fragment, ServiceDescriptor descriptor) {
        // Same pattern, for printing a descriptor from inside the callbacks.
        fragment.printService(descriptor);
    }

    /**
     * Wires each debug button to its handler. When state is being restored, it also puts back the
     * log text that onSaveState stored under the same key, so logView must already be set.
     */
    public void bindButtons(View root, Bundle savedInstanceState) {
        root.<Button>findViewById(R.id.clear_services).setOnClickListener(this::onClearServicesClick);
        root.<Button>findViewById(R.id.deposit_holds).setOnClickListener(this::onDepositHoldsClick);
        root.<Button>findViewById(R.id.fetch_services).setOnClickListener(this::onFetchServicesClick);
        root.<Button>findViewById(R.id.request_deposit_holds).setOnClickListener(this::onRequestDepositHoldsClick);
        root.<Button>findViewById(R.id.request_order_submit_issue).setOnClickListener(this::onRequestOrderSubmitIssueClick);
        root.<Button>findViewById(R.id.request_issue_wo_params).setOnClickListener(this::onRequestOrderSubmitIssueNoParamsClick);
        root.<Button>findViewById(R.id.request_pending_portal_tasks).setOnClickListener(this::onRequestPendingPortalTasksClick);
        // This replaces the clearLog listener set earlier in createViewGuarded; both of them only
        // empty the log.
        root.<Button>findViewById(R.id.clear_log).setOnClickListener(this::onClearLogClick);
        Button openHabrBtn = root.findViewById(R.id.open_habr);
        // The lambda captures the button so the handler can use its Context when opening the page.
        openHabrBtn.setOnClickListener(v -> onOpenHabrClick(openHabrBtn, v));
        if (savedInstanceState != null) {
            logView.setText(savedInstanceState.getString("cqe_log_key"));
        }
    }

    /**
     * Rebuilds the whole text each time by concatenating the old text, a newline, an optional
     * extra newline and the timestamped line. For example, forceOutput true at 12:00:01.250 with
     * "x" appends "\n\n12:00:01.250 x", leaving a blank line before the entry.
     */
    public final void appendLogLine(boolean forceOutput, String l) {
        logView.setText(logView.getText() + "\n" + (forceOutput ? "\n" : "") +
                timeFormat.format(System.currentTimeMillis()) + " " + l);
    }

    public final void onClearServicesClick(View view) {
        clearServices();
    }

    public final void onDepositHoldsClick(View view) {
        // Only looks up and prints the descriptor; no service request is made.
        resolveDescriptor("deposit_holds");
    }

    public final void onFetchServicesClick(View view) {
        fetchServiceList();
    }

    @Override
    public void logWarning(String message) {
        // Warnings are not told apart from other messages. Every logging callback here ends in
        // logLine through logMessage or logError.
        logMessage(message);
    }

    public final void onRequestDepositHoldsClick(View view) {
        // Logs the current listener count for one SSO web-app type before the request, so the
        // count at request time appears in the log.
        logLineAlways("SSO Listeners count = " + RestWebAppSsoParamsMgr.listenersCount(RestWebAppSsoParamsMgr.SSOTypeForWebApps.REUTERS2));
        String serviceId = "deposit_holds";
        logLineAlways(serviceId + " service requesting...");
        Map<String, String> params = new HashMap<>();
        // The request carries the current account id from ControlRegistry, so an account must be
        // available when the button is tapped.
        params.put("account_id", ControlRegistry.instance().account().accountId());
        requestService(serviceId, params);
    }

    public final void onRequestOrderSubmitIssueClick(View view) {
        logLineAlways("SSO Listeners count = " + RestWebAppSsoParamsMgr.listenersCount(RestWebAppSsoParamsMgr.SSOTypeForWebApps.REUTERS2));
        String serviceId = "order_submit_issue";
        logLineAlways(serviceId + " service requesting...");
        Map<String, String> params = new HashMap<>();
        params.put("account_id", ControlRegistry.instance().account().accountId());
        requestService(serviceId, params);
    }

    /**
     * Same service as the previous handler but with an empty parameter map, so the request goes
     * out without account_id.
     */
    public final void onRequestOrderSubmitIssueNoParamsClick(View view) {
        logLineAlways("SSO Listeners count = " + RestWebAppSsoParamsMgr.listenersCount(RestWebAppSsoParamsMgr.SSOTypeForWebApps.REUTERS2));
        String serviceId = "order_submit_issue";
        logLineAlways(serviceId + " service requesting...");
        requestService(serviceId, new HashMap<>());
    }

    public final void onRequestPendingPortalTasksClick(View view) {
        logLineAlways("SSO Listeners count = " + RestWebAppSsoParamsMgr.listenersCount(RestWebAppSsoParamsMgr.SSOTypeForWebApps.REUTERS2));
        String serviceId = "pending_portal_tasks";
        logLineAlways(serviceId + " service requesting...");
        // Pending portal tasks are also requested with no parameters.
        requestService(serviceId, new HashMap<>());
    }

    public final void onClearLogClick(View view) {
        logView.setText("");
    }

    @Override
    public void onCreateGuarded2(Bundle savedInstanceState) { }

    public final void onOpenHabrClick(Button openHabrBtn, View v) {
        // Logs the listener count for the CQE type, unlike the request handlers, which log the
        // web-app type, before opening a fixed page through BaseClient.
        logLineAlways("SSO Listeners count = " + RestWebAppSsoParamsMgr.listenersCount(RestWebAppSsoParamsMgr.SSOTypeForWebApps.CQE));
        BaseClient.instance().openUrl(openHabrBtn.getContext(), "https://www.habr.com/");
    }

    @Override
    public boolean isDebugFragment() {
        return true;
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates through layoutResId(), so a subclass can swap the layout as long as it keeps
        // the same view ids.
        View root = inflater.inflate(layoutResId(), container, false);
        logView = root.findViewById(R.id.log_view);
        root.<Button>findViewById(R.id.clear_log).setOnClickListener(this::clearLog);
        // Must come after logView is assigned, since it may restore saved log text into it.
        bindButtons(root, savedInstanceState);
        return root;
    }

    public int layoutResId() {
        return R.layout.cid_auth_cqe_fragment;
    }

    public final void printService(ServiceDescriptor descriptor) {
        // The id line uses logLineAlways so each descriptor block starts after a blank line; the
        // remaining lines use logLine.
        logLineAlways("\tService id: " + descriptor.id());
        logLine("\tFriendly name: " + descriptor.friendlyName());
        logLine("\tDescription: " + descriptor.description());
        logLine("\tEnd point: " + descriptor.endPoint());
        Set<String> requiredParams = descriptor.requiredParams();
        // An empty required-params set prints a single "No required params" line instead of the
        // heading and entries.
        if (!Logger.isEmpty(requiredParams)) {
            logLine("\tRequired params");
            for (String param : requiredParams) {
                logLine("\t\t" + param);
            }
        } else {
            logLine("\tNo required params");
        }
    }

    public void requestService(String serviceId, Map<String, String> params) {
        // Each request gets a fresh ServiceRequestCallback. The two null arguments are passed
        // unchanged to CoreHolder.
        CoreHolder.instance().requestService(getContext(), serviceId, params, null, null, new ServiceRequestCallback());
    }

    /**
     * Bound to the clear button in createViewGuarded, then replaced there by onClearLogClick when
     * bindButtons runs.
     */
    private void clearLog(View v) {
        logView.setText("");
    }

    public final void fetchServiceList() {
        logLineAlways("Requesting for service list...");
        // On success a header is printed followed by every descriptor; an error only appends its
        // title.
        CoreHolder.instance().requestServiceList(new ResultCallback<Set<ServiceDescriptor>>() {

            @Override
            public void onSuccess(Set<ServiceDescriptor> serviceDescriptors) {
                handleServices(serviceDescriptors);
            }

            @Override
            public void onError(String errorTitle) {
                appendLogStatic(CQEFragment.this, errorTitle);
            }

            public void handleServices(Set<ServiceDescriptor> serviceDescriptors) {
                logLineAlways("List of received services");
                for (ServiceDescriptor descriptor : serviceDescriptors) {
                    printServiceStatic(CQEFragment.this, descriptor);
                }
            }
        });
    }

    @Override
    public void onPostCreate() {
        // Clears the CoreHolder and SsoRegistry loggers before the base post-create work. Core and
        // SSO messages reach this log only while the registration made in onRestoreHook is in
        // place.
        CoreHolder core = CoreHolder.instance();
        core.setLogger(null);
        SsoRegistry.instance().setLogger(null);
        super.onPostCreate();
    }

    public final void resolveDescriptor(String id) {
        // Uses logLine, so the start message has no blank line before it, while the found message
        // below does.
        logLine("Resolving for descriptor by id: " + id + " starting...");
        CoreHolder core = CoreHolder.instance();
        core.findDescriptor(id, new ResultCallback<ServiceDescriptor>() {
            @Override
            public void onSuccess(ServiceDescriptor serviceDescriptor) {
                handleDescriptor(serviceDescriptor);
            }

            @Override
            public void onError(String errorTitle) {
                appendLogStatic(CQEFragment.this, errorTitle);
            }

            public void handleDescriptor(ServiceDescriptor serviceDescriptor) {
                // The id comes from the enclosing method's parameter, captured by the anonymous
                // callback.
                logLineAlways("Descriptor for id: " + id + " found");
                printServiceStatic(CQEFragment.this, serviceDescriptor);
            }
        }, true);
    }
    @Override
    public void logMessageWithFlag(String msg, boolean informOnPostOnly) {
        logMessage(msg);
    }

    @Override
    public void onRestoreHook() {
        super.onRestoreHook();
        // Registers this fragment as logger after the base restore work, so core and SSO log calls
        // are written into logView.
        CoreHolder core = CoreHolder.instance();
        core.setLogger(this);
        SsoRegistry.instance().setLogger(this);
    }

    @Override
    public void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        // Saves the full log text so that bindButtons can restore it after recreation.
        outState.putString("cqe_log_key", logView.getText().toString());
    }

    @Override
    public String formatError(Throwable throwable) {
        // Formatting is delegated to ExceptionFormatter; nothing is written to the log here.
        return ExceptionFormatter.format(throwable);
    }

    @Override
    public void logMessage(String m) {
        logLine(m);
    }

    @Override
    public void logError(String error) {
        logMessage(error);
    }

    @Override
    public void logErrorWithCause(String error, Throwable cause) {
        // The cause is dropped; only the message text reaches the log.
        logError(error);
    }

    @Override
    public void onException(Exception e) {
        // Only the message is logged. A null message shows up as the text "null" through string
        // concatenation in appendLogLine.
        logError(e.getMessage());
    }

    @Override
    public void logInfo(String info) {
        logMessage(info);
    }

    @Override
    public boolean supportsLogging() {
        return true;
    }

    @Override
    public String toString() {
        return "CQE";
    }

    public final void logLine(String l) {
        logLineImpl(l, false);
    }

    public final void logLineImpl(String l, boolean forceOutput) {
        // forceOutput only adds the blank separator line; both logLine and logLineAlways take this
        // same runOnUi path.
        runOnUi(() -> appendLogLine(forceOutput, l));
    }

    public void logLineAlways(String l) {
        logLineImpl(l, true);
    }

    public void clearServices() {
        // Clears core service state and SSO registry state together, then notes it in the log.
        CoreHolder.instance().clearServices();
        SsoRegistry.instance().clear();
        logLine("Services list cleared");
    }

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... args) {
        // The fragment subscribes to nothing; everything it shows comes from direct callbacks.
        return BaseSubscription.NO_SUBSCRIPTION;
    }

    /**
     * Prints each field of a successful service response on its own line after a header preceded
     * by a blank line. Errors print only their title.
     */
    public class ServiceRequestCallback implements ResultCallback<ServiceResponse> {
        @Override
        public void onSuccess(ServiceResponse serviceResponse) {
            handleResponse(serviceResponse);
        }

        @Override
        public void onError(String errorTitle) {
            appendLogStatic(CQEFragment.this, errorTitle);
        }

        public void handleResponse(ServiceResponse serviceResponse) {
            logLineAlways("Service request success:");
            appendLogStatic(CQEFragment.this, "Link: " + serviceResponse.link());
            appendLogStatic(CQEFragment.this, "Link caption: " + serviceResponse.linkCaption());
            appendLogStatic(CQEFragment.this, "Message: " + serviceResponse.message());
            appendLogStatic(CQEFragment.this, "No resolution: " + serviceResponse.noResolution());
            appendLogStatic(CQEFragment.this, "No explanation: " + serviceResponse.noExplanation());
            appendLogStatic(CQEFragment.this, "Don't retry: " + serviceResponse.dontRetry());
        }
    }
}
