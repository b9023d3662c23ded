package atws.activity.melneno.restapiwebapp;

import android.app.Activity;
import android.content.res.Configuration;
import android.net.Uri;

import account.Account;

import atws.activity.melneno.WebDrivenFragmentHost;
import atws.activity.melneno.WebDrivenHost;
import atws.activity.melneno.WebDrivenSubscription;
import atws.shared.web.WebAppContext;

import control.ControlRegistry;

import java.util.Locale;
import java.util.Map;

import melneno.BackgroundTaskRunner;
import melneno.WebDrivenRequest;

import ssoserver.RestWebAppSsoParamsMgr;
import ssoserver.RestWebAppSsoParamsMgr.SsoParamsHolder;

import utils.AppSession;
import utils.BaseUrlBuilder;

/**
 * Builds the URL of a REST web app from its context and hands it to its host (the subscription) to load. The URL
 * is the page (the context's URL, or its relative URL below the web app host), then what the page is about (the
 * context's contract, account and parameters), then the app's parameters (language, theme, account, paper, version,
 * platform; a standalone page such as sign-up gets none), and, when the page signs in, the SSO token that the
 * server hands out for it. The hooks below say which parameters a page takes; the second name of a hook calls the
 * first, so a page may override either.
 */
public class RestWebAppUrlLogic extends BaseUrlBuilder {
    /** Parameter names of the URL. */
    public static final String SSO_TOKEN = "ssoToken";

    /** How the context's parameters go into a URL that already has some: added, or replacing those of the same name. */
    public enum UrlParamInjectMethod { APPEND, REPLACE }

    public static class URLComposeException extends Exception {
        public URLComposeException(String message) {
            super(message);
        }
    }

    public WebAppContext webAppContext;
    public final WebDrivenHost host;
    private String m_loadingUrl;
    private boolean m_destroyed;
    private int m_requestCount;

    public RestWebAppUrlLogic(WebDrivenHost host) {
        this(null, host);
    }

    public RestWebAppUrlLogic(WebAppContext initData, WebDrivenHost host) {
        this.webAppContext = initData;
        this.host = host;
    }

    /** The logger's tag (read while the builder is made, so it names the logic and reads no field). */
    @Override
    public String getBaseUrl() {
        return getLogicName();
    }

    public String getLogicName() {
        return getClass().getSimpleName();
    }

    public WebAppContext getWebAppInitData() {
        return webAppContext;
    }

    // ---- life ----

    public void initialize() {
        onStart();
    }

    /** The logic starts (its subscription subscribes). */
    public void onStart() {
    }

    /** The logic ends. */
    public void onStop() {
    }

    public void start() {
        initialize();
        load();
    }

    /** Builds and loads the page again. */
    public void reload(boolean force) {
        load();
    }

    public void reload() {
        load();
    }

    /** The page could not be built or loaded: by default its host shows the error. */
    public void onLoadFailed(int errorCode, String message) {
        host.shouldHandleMessage(errorCode, message);
    }

    /** Completes the context the page is built from (the web app's descriptor, merged with the caller's). */
    public WebAppContext prepareWebAppContext(WebAppContext context) {
        return context;
    }

    /** Builds the URL (after getting an SSO token when the page signs in) and hands it to the host. */
    public void load() {
        if (m_destroyed) {
            return;
        }
        if (webAppContext == null) {
            onLoadFailed(300, "No web app to load");
            return;
        }
        if (!requiresSso()) {
            deliver(compose(SsoParamsHolder.NONE));
            return;
        }
        Activity activity = host.getActivity();
        RestWebAppSsoParamsMgr.requestParams(activity, ssoType(), new RestWebAppSsoParamsMgr.ISsoParametersListener() {
            @Override
            public void onParams(SsoParamsHolder params) {
                boolean accepted = host instanceof WebDrivenSubscription ? ((WebDrivenSubscription) host).onSsoResponse(params) : params.isValid();
                if (accepted) {
                    deliver(compose(params));
                } else {
                    onLoadFailed(401, "The sign-on for this page was refused");
                }
            }

            @Override
            public void onError(String reason, ErrorCode code) {
                onLoadFailed(401, reason);
            }
        });
    }

    public void destroy() {
        if (!m_destroyed) {
            m_destroyed = true;
            onStop();
        }
    }

    public void cleanup() { destroy(); }
    public void stop() { destroy(); }

    public boolean isDestroyed() {
        return m_destroyed;
    }

    /** The last URL handed to the host. */
    public String loadingUrl() {
        return m_loadingUrl;
    }

    private String compose(SsoParamsHolder params) {
        try {
            return composeURL(params).toString();
        } catch (URLComposeException e) {
            logger.err(".compose " + e.getMessage());
            onLoadFailed(300, e.getMessage());
            return null;
        }
    }

    private void deliver(String url) {
        if (url == null || m_destroyed) {
            return;
        }
        m_loadingUrl = url;
        logger.log(".load " + obfuscateUrl(url), true);
        host.handleRequest(new WebDrivenRequest(url, ++m_requestCount));
    }

    /**
     * The page asks to open url (or posts a command): "reload" builds the URL again; a link to another site opens
     * outside the page. Returns whether it was handled here.
     */
    public boolean handleUrl(String url, WebDrivenFragmentHost consumer) {
        if (url == null) {
            return false;
        }
        if ("reload".equals(url)) {
            load();
            return true;
        }
        Uri uri = Uri.parse(url);
        String pageHost = m_loadingUrl != null ? Uri.parse(m_loadingUrl).getHost() : null;
        if (uri.getScheme() != null && uri.getScheme().startsWith("http") && pageHost != null && !pageHost.equals(uri.getHost()) && consumer != null) {
            return consumer.canHandleUrl(url);
        }
        return false;
    }

    /** The URL with the SSO token hidden, for logs. */
    public String obfuscateUrl(String url) {
        if (url == null) {
            return null;
        }
        return url.replaceAll("(" + SSO_TOKEN + "=)[^&]*", "$1***");
    }

    // ---- composing ----

    public StringBuilder composeURL(SsoParamsHolder params) throws URLComposeException {
        return composeUrl(params);
    }

    public StringBuilder composeUrl(SsoParamsHolder params) throws URLComposeException {
        return buildUrl(params);
    }

    public StringBuilder buildUrl(SsoParamsHolder params) throws URLComposeException {
        StringBuilder url = new StringBuilder(pageUrl());
        WebAppContext ctx = webAppContext;
        Map<String, String> about = new java.util.LinkedHashMap<>();
        about.put("conid", conid() != null ? conid().toString() : ctx.getConid());
        about.put("conidex", ctx.getConidExchange());
        about.put("symbol", ctx.getSymbol());
        about.put("exchange", ctx.getExchange());
        if (includeCurrencyParam()) {
            about.put("currency", ctx.getCurrency());
        }
        about.put("execId", ctx.getExecId());
        about.put("side", ctx.getSide());
        about.put("model", ctx.getModelCode());
        about.putAll(ctx.getExtraParams());
        inject(url, about);
        appendRaw(url, ctx.getRawParams());
        if (!isStandalone()) {
            if (addsLocale()) {
                appendParam(url, "lang", Locale.getDefault().toLanguageTag());
            }
            if (addsTheme()) {
                appendParam(url, "theme", supportsDarkMode() && isDarkTheme() ? "dark" : "light");
            }
            if (addsAccountId()) {
                Account account = getAccount();
                if (account == null && requiresAccount()) {
                    throw new URLComposeException("No account for this page");
                }
                if (account != null) {
                    appendParam(url, "acctId", accountIdParameter(account));
                    appendParam(url, "acctAlias", accountAliasParameter(account));
                    appendParam(url, "acctType", accountTypeParameter(account));
                }
            }
            if (addsUserName()) {
                appendParam(url, "user", ControlRegistry.getInstance().getUserName());
            }
            if (includeSandboxParam() && ControlRegistry.isSimulatedEnvironment()) {
                appendParam(url, "paper", "true");
            }
            if (addsVersion()) {
                appendParam(url, "version", AppSession.getInstance().getVersion());
            }
            if (addsDeviceInfo()) {
                appendPlatform(url);
            }
            if (includeDebugParam()) {
                appendParam(url, "debug", "true");
            }
            if (includeTimezoneParam()) {
                appendParam(url, getTimeZoneParamName(), getTimeZoneParamValue());
            }
            if (keepsSession()) {
                appendParam(url, "session", ControlRegistry.getInstance().getSessionCode());
            }
            if (includeSourceParam()) {
                appendParam(url, "source", getSource());
            }
            if (includeModeParam()) {
                appendParam(url, "mode", isSectionMode() ? "section" : "embedded");
            }
        }
        if (includeSsoParams() && params != null && params.getToken() != null) {
            appendParam(url, SSO_TOKEN, params.getToken());
        }
        return url;
    }

    /** The page: the context's URL (with its relative URL resolved against it), else the relative URL (or route) below the web app host. */
    public String pageUrl() throws URLComposeException {
        WebAppContext ctx = webAppContext;
        // a context with a route and no URL (explore's "explore") names its page by its route
        String relative = ctx.getRelativeUrl() != null ? ctx.getRelativeUrl() : ctx.getAction();
        if (ctx.getUrl() != null && !ctx.getUrl().isEmpty()) {
            return ctx.getRelativeUrl() != null && !ctx.getRelativeUrl().isEmpty() ? java.net.URI.create(ctx.getUrl()).resolve(ctx.getRelativeUrl()).toString() : ctx.getUrl();
        }
        String webAppHost = BackgroundTaskRunner.host();
        if (relative != null && webAppHost != null) {
            return webAppHost.replaceAll("/+$", "") + "/" + relative.replaceAll("^/+", "");
        }
        throw new URLComposeException("No URL for web app " + ctx.getWebAppName());
    }

    private void inject(StringBuilder url, Map<String, String> params) {
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() == null) {
                continue;
            }
            if (getUrlParamInjectMethod() == UrlParamInjectMethod.REPLACE && url.indexOf("?") >= 0) {
                Uri uri = Uri.parse(url.toString());
                if (uri.getQueryParameter(e.getKey()) != null) {
                    Uri.Builder b = uri.buildUpon().clearQuery();
                    for (String name : uri.getQueryParameterNames()) {
                        b.appendQueryParameter(name, name.equals(e.getKey()) ? e.getValue() : uri.getQueryParameter(name));
                    }
                    url.setLength(0);
                    url.append(b.build().toString());
                    continue;
                }
            }
            appendParam(url, e.getKey(), e.getValue());
        }
    }

    private boolean isDarkTheme() {
        Activity activity = host.getActivity();
        return activity != null && (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    // ---- hooks: which parameters the page takes ----

    public UrlParamInjectMethod getUrlParamInjectMethod() {
        return UrlParamInjectMethod.APPEND;
    }

    /** The page signs in with an SSO token: unless the context skips or disables SSO, or SSO for web apps is disabled (no session: WebDrivenFragmentHost). */
    public boolean requiresSso() {
        return webAppContext != null && !webAppContext.isSkipSso() && !webAppContext.isSsoDisabled() && !WebDrivenFragmentHost.isSsoDisabled();
    }

    /** The SSO token goes into the URL (when the page signed in). */
    public boolean includeSsoParams() {
        return requiresSso();
    }

    public RestWebAppSsoParamsMgr.SSOTypeForWebApps ssoType() {
        RestWebAppSsoParamsMgr.SSOTypeForWebApps type = webAppContext != null ? webAppContext.ssoType() : null;
        return type != null ? type : RestWebAppSsoParamsMgr.SSOTypeForWebApps.REUTERS2;
    }

    /** A page outside the logged-in app: none of the app's parameters. */
    public boolean isStandalone() { return isStandaloneApp(); }
    public boolean isStandaloneApp() { return webAppContext != null && webAppContext.isStandalone(); }

    public boolean addsLocale() { return includeLanguageParam(); }
    public boolean includeLanguageParam() { return includeLocaleParam(); }
    public boolean includeLocaleParam() { return addLocaleParameter(); }
    public boolean addLocaleParameter() { return true; }

    public boolean addsTheme() { return includeThemeParam(); }
    public boolean includeThemeParam() { return addThemeParameter(); }
    public boolean addThemeParameter() { return true; }
    public boolean supportsDarkMode() { return true; }

    public boolean addsAccountId() { return includeAccountParam(); }
    public boolean includeAccountParam() { return addAccountParameter(); }
    public boolean addAccountParameter() { return isAccountAware(); }
    public boolean isAccountAware() { return true; }
    public boolean requiresAccount() { return false; }

    /** The account the page is about: the context's, else its subscription's, else the session's current one. */
    public Account getAccount() {
        return currentAccount();
    }

    public Account currentAccount() {
        String code = webAppContext != null ? webAppContext.getAccountCode() : null;
        if (code != null) {
            return new Account(code);
        }
        return host instanceof WebDrivenSubscription ? ((WebDrivenSubscription) host).getCurrentAccount() : ControlRegistry.getInstance().currentAccount;
    }

    /** The contract the page is about, when the logic knows it better than the context (null: the context's). */
    public Integer conid() {
        return null;
    }

    /** The context's currency goes into the URL. */
    public boolean includeCurrencyParam() { return true; }

    public String accountIdParameter(Account account) { return account.code(); }
    public String accountAliasParameter(Account account) { return account.getAlias(); }
    public String accountTypeParameter(Account account) { return Long.toString(account.getType()); }

    public boolean addsUserName() { return includeUserParam(); }
    public boolean includeUserParam() { return false; }
    /** The paper (simulated) session's parameter. */
    public boolean includeSandboxParam() { return addPaperParameter(); }
    public boolean addPaperParameter() { return true; }
    public boolean addsVersion() { return includeVersionParam(); }
    public boolean includeVersionParam() { return true; }
    public boolean addsDeviceInfo() { return includeDeviceParam(); }
    public boolean includeDeviceParam() { return includePlatformParam(); }
    public boolean includePlatformParam() { return addDeviceParameter(); }
    public boolean addDeviceParameter() { return true; }
    public boolean includeDebugParam() { return addDebugParameter(); }
    /** Pages of a debug context get debug=true (release builds never). */
    public boolean addDebugParameter() { return !isReleaseBuild(); }
    public boolean isReleaseBuild() { return webAppContext == null || !webAppContext.isDebugMode(); }

    /** A page that shows times in a chosen zone: the parameter that names the zone (null: none). */
    public String getTimeZoneParamName() { return null; }
    public boolean includeTimezoneParam() { return getTimeZoneParamName() != null; }
    public String getTimeZoneParamValue() { return null; }

    public boolean keepsSession() { return includeSessionParam(); }
    public boolean includeSessionParam() { return addSessionParameter(); }

    /** Where the page was opened from (e.g. "CD": a contract details section), sent as "source"; null: not sent. */
    public String getSource() { return null; }
    public boolean includeSourceParam() { return getSource() != null; }

    /** The page shows inside a native screen (embedded), or as a section of one (section mode): sent as "mode". */
    public boolean isEmbedded() { return false; }
    public boolean isSectionMode() { return false; }
    public boolean includeModeParam() { return isSectionMode() || isEmbedded(); }

    /** The page shows its own buttons (a page that does adds its parameter for it, e.g. the calendar section's). */
    public boolean shouldShowButtons() { return false; }
    public boolean addSessionParameter() { return isSessionAware(); }
    public boolean isSessionAware() { return false; }

    /**
     * Parameters that only the web app debug screen names (it turns each off to load a bare URL): no page of this
     * app asks for them, so buildUrl adds none of them.
     */
    public boolean includeOrientationParam() { return false; }
    public boolean includeBrandParam() { return false; }
    public boolean includeDisplayParam() { return false; }
    public boolean includeRegionParam() { return false; }
    public boolean includeCapabilitiesParam() { return false; }
    public boolean includeFeaturesParam() { return false; }
    public boolean includeClientParam() { return false; }
    public boolean includeNetworkParam() { return false; }
    public boolean includeReadOnlyParam() { return false; }
    public boolean includeProfileParam() { return false; }
    public boolean includeBuildParam() { return false; }
    public boolean includeChannelParam() { return false; }
    public boolean includeNavigationParam() { return false; }
    public boolean includeFontScaleParam() { return false; }
    public boolean includeEnvironmentParam() { return false; }
    public boolean includeDensityParam() { return false; }
}
