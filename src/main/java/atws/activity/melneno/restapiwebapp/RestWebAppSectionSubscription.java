/*
 * Drives one section of a contract's details screen as a rest web app page. The constructor builds
 * a WebAppContext from the section descriptor and the record: web app name, conid and company
 * name. It then picks the URL: in debug mode a persisted custom URL with SSO skipped, otherwise
 * the URL of the section's web app runner. That context feeds a RestWebAppSectionUrlLogic, which
 * is loaded on subscribe and destroyed on unsubscribe. ssoValid tracks the latest SSO outcome, and
 * openMoreUrl opens a fundamentals activity for the record's symbol and conid.
 */
package atws.activity.melneno.restapiwebapp;

import android.app.Activity;
import android.content.Intent;

import atws.activity.melneno.WebDrivenFragmentHost;
import atws.activity.melneno.WebDrivenHost;
import atws.activity.melneno.WebDrivenSubscription;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.persistent.PersistentSettings;
import atws.shared.persistent.SectionDescriptor;
import atws.shared.util.RequestCodes;
import atws.shared.web.WebAppContext;

import control.Record;

import app.contract.Contract;

import atws.activity.melneno.restapiwebapp.fundamentals.FundamentalsWebAppActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.performance.PerformanceDetailsWebViewWrapper;

import section.SectionSubscription;

import common.StringUtils;

import urllogic.PresetUrlLogic;

import ssoserver.RestWebAppSsoParamsMgr.SsoParamsHolder;

import utils.AppSession;
import utils.Logger;

import melneno.BackgroundTaskRunner;
import melneno.RestWebAppName;
import melneno.WebDrivenCommand;
import melneno.WebDrivenDataProvider;

/**
 * Subscriber instance for an individual section of performance details using Rest webapps
 */
public class RestWebAppSectionSubscription extends SectionSubscription {

    public final SectionDescriptor sectionItem;
    public final RestWebAppSectionUrlLogic urlLogic;
    public final Record record;
    public Integer conId;
    public boolean canOpenMore;
    /**
     * Starts true. Any error routed through shouldHandleMessage sets it to false, and a valid SSO
     * response sets it back to true.
     */
    public boolean ssoValid = true;

    public RestWebAppSectionSubscription(SectionDescriptor sectionItem, boolean canOpenMore, Record record) {
        super(sectionItem.getId());

        this.sectionItem = sectionItem;
        this.canOpenMore = canOpenMore;
        this.record = record;

        // The section's web app as the server described it (null when it described none).
        BackgroundTaskRunner restWebappData = BackgroundTaskRunner.forApp(RestWebAppName.byCodeName(sectionItem.getWebAppName()));

        // conId has not been assigned yet at this point, so the context starts without a conid.
        // The URL logic reads the current value live through getConid instead.
        WebAppContext initData = new WebAppContext().withWebAppName(sectionItem.getWebAppName()).withConid(getConId()).withCompanyName(record.getCompanyName());

        String reuters2NossoCustomUrl = PersistentSettings.instance.getReuters2NossoCustomUrl();
        // The custom URL applies only when both hold: debug mode is on and the stored URL is
        // non-empty.
        if (AppSession.instance().isDebugMode() && StringUtils.isNotEmpty(reuters2NossoCustomUrl)) {
            initData.setUrl(reuters2NossoCustomUrl);
            initData.setSkipSso(true);
            Logger.logWarning("RestWebAppSectionSubscription: is using custom URL, it will skip SSO authentication");
        } else {
            // Without a runner for the section's web app, the URL stays null.
            initData.setUrl(restWebappData != null ? restWebappData.getWebAppContext().getUrl() : null);
        }

        this.urlLogic = createUrlLogic(initData);
    }

    @Override
    public boolean isMoreAvailable() {
        // All four conditions must hold. For example, canOpenMore true and conid 1234 with an
        // empty contract key still gives false.
        return super.isMoreAvailable() && canOpenMore && getConId() != null && !StringUtils.isEmpty(getContractKey());
    }

    @Override
    public WebDrivenDataProvider getDataProvider() {
        return null;
    }

    public Integer getConId() {
        return conId;
    }

    public void setConId(Integer conId) {
        this.conId = conId;
    }
    
    @Override
    public void onUnsubscribeImpl() {
        Logger.logDebug("RestWebAppSectionSubscription.unsubscribe", true);
        // The URL logic is torn down before the subscription state is cleared.
        urlLogic.destroy();
        clearState(true);
    }

    public RestWebAppSectionUrlLogic createUrlLogic(WebAppContext initData) {
        return new RestWebAppSectionUrlLogic(initData, this);
    }

    public boolean isSsoValid() {
        return ssoValid;
    }

    public class RestWebAppSectionUrlLogic extends PresetUrlLogic {

        public RestWebAppSectionUrlLogic(WebAppContext initData, WebDrivenHost host) {
            super(initData, host);
        }

        @Override
        public RestWebAppUrlLogic.UrlParamInjectMethod getUrlParamInjectMethod() {
            return RestWebAppUrlLogic.UrlParamInjectMethod.REPLACE;
        }

        @Override
        public boolean requiresConid() {
            // The conid is required and is read from the subscription on every call, so a setConId
            // after construction changes what later loads use.
            return true;
        }

        @Override
        public Integer getConid() {
            return RestWebAppSectionSubscription.this.getConId();
        }
    }

    public void openMoreUrl(String moreUrl) {
        Activity masterActivity = getActivity();
        // Starting an activity from a missing or destroyed host is avoided; the request is only
        // logged.
        if (masterActivity == null || masterActivity.isDestroyed()) {
            logger().error(".openMoreUrl: activity is null OR already destroyed");
            return;
        }
        String symbol = record.getSymbol();
        Integer conidForUrl = getConId();
        logger().debug(String.format("RestWebAppSectionSubscription.openMoreUrl %s (%s)", symbol, conidForUrl));
        Intent intent = FundamentalsWebAppActivity.createIntent(masterActivity, symbol, conidForUrl, null, null, moreUrl, null, null);
        // createIntent can return null, which the log below ties to a missing fundamentals
        // descriptor; in that case no activity is started.
        if (intent != null) {
            masterActivity.startActivityForResult(intent, RequestCodes.OPEN_WEB_APP);
        } else {
            logger().error(".openMoreUrl: can't start new activity, FUNDAMENTALS webapp descriptor is missing.");
        }
    }

    public void setCanOpenMore(boolean canOpenMore) {
        this.canOpenMore = canOpenMore;
    }

    @Override
    public String processCommand(JSONObject request, String command) throws JSONException {
        // The URL logic gets the command first. A handled command produces a null response and
        // skips the base processing.
        if (urlLogic.handleUrl(command, getConsumer())) {
            return null;
        } else {
            return super.processCommand(request, command);
        }
    }

    @Override
    public void onSubscribeImpl() {
        Logger.logDebug(toString() + ".onSubscribeImpl", true);
        urlLogic.load();
    }

    @Override
    public void onWebViewInitialized() {
        // NTD
    }

    @Override
    public boolean shouldHandleMessage(int statusCode, String errorMessage) {
        // Every message that reaches here marks SSO invalid, even when no consumer is found. False
        // is returned only in that no-consumer case.
        ssoValid = false;
        // The cast assumes the consumer, when present, is a PerformanceDetailsWebViewWrapper.
        PerformanceDetailsWebViewWrapper consumer = (PerformanceDetailsWebViewWrapper) getConsumer();
        if (consumer == null) {
            Logger.logError("RestWebAppSectionSubscription.onSsoRequestFailed: no consumer found");
            return false;
        }
        WebDrivenFragmentHost.showLoadStatus(statusCode, errorMessage, consumer);
        return true;
    }

    @Override
    public boolean onSsoResponse(SsoParamsHolder response) {
        // A valid response restores ssoValid before the base processing runs; an invalid response
        // leaves the flag unchanged.
        if (response.isValid()) {
            ssoValid = true;
        }
        boolean success = super.onSsoResponse(response);

        if (success) {
            // The consumer's state is updated only when the base SSO handling reports success.
            WebDrivenSubscription.updateConsumerState(true, getConsumer());
        }
        return success;
    }

    @Override
    public String getHtmlFileName() {
        // For example, a page name of "summary" gives "summary.html".
        return sectionItem.getPageName() + ".html";
    }

    @Override
    public void updateContract(Contract.ContractDetailsLaunchBuilder builder) {
        // skip when the contract is unchanged
        if (!Logger.areEqual(getContractKey(), builder.getContract().getKey())) {
            super.updateContract(builder);
        }
    }

    @Override
    public String getStorageKey() {
        String updatedKey = super.getStorageKey();
        if (updatedKey == null) {
            return null;
        }
        // Appending instanceId gives each instance its own key, for example base key "abc" with
        // instance 7 gives "abc_7". A null base key stays null.
        return updatedKey + "_" + instanceId;
    }

    @Override
    public BaseSubscription.SurvivalLevel getSurvivalLevel() {
        // The subscription is dropped on disconnect instead of surviving it.
        return BaseSubscription.SurvivalLevel.UNSUBSCRIBE_ON_DISCONNECT;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ":" + sectionItem.getId() + ";conidForURL=" + getConId();
    }

    @Override
    public String loggerName() {
        return "RestWebAppSectionSubscription";
    }

    @Override
    public WebDrivenCommand.Type getCommandType() {
        return WebDrivenCommand.Type.FUNDUMENTALS;
    }
}
