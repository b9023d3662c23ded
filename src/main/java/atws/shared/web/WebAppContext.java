package atws.shared.web;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import links.LinkEntry;
import melneno.RestWebAppName;
import ssoserver.RestWebAppSsoParamsMgr;
import ssoserver.SsoServer;

/**
 * What a web app screen is told to show: the page (an absolute URL, or a path relative to the web app host), the
 * name of the web app, its title, the contract and account it is about, extra URL parameters and how it signs in
 * (SSO). Screens hand it on in their intent extras and fragment arguments (key
 * "atws.activity.webapp.url.data", see WebAppArgsReader); the URL logic builds the page URL from it.
 * All values live in one bundle, so a copy (clone) and a parcel carry all of them.
 */
public class WebAppContext implements Parcelable, Cloneable {
    public static final String URL = "url";
    public static final String RELATIVE_URL = "relativeUrl";
    public static final String WEB_APP_NAME = "webAppName";
    public static final String TITLE = "title";
    public static final String CONID = "conid";
    public static final String CONID_EXCHANGE = "conidExchange";
    public static final String SYMBOL = "symbol";
    public static final String COMPANY_NAME = "companyName";
    public static final String ACCOUNT = "account";
    public static final String SKIP_SSO = "skipSso";
    public static final String SSO_DISABLED = "ssoDisabled";
    public static final String SSO_TYPE = "ssoType";
    public static final String SSO_SERVER = "ssoServer";
    public static final String PARAMS = "params";
    public static final String RAW_PARAMS = "rawParams";

    private final Bundle m_values;

    public WebAppContext() {
        m_values = new Bundle();
    }

    protected WebAppContext(Bundle values) {
        m_values = values;
    }

    /** A context for the web app with this code name (see RestWebAppName.codeName). */
    public static WebAppContext forApp(String webAppName) {
        return new WebAppContext().setWebAppName(webAppName);
    }

    /** A context for the web app that a descriptor (a link entry from the server) describes. */
    public static WebAppContext fromDescriptor(LinkEntry descriptor) {
        WebAppContext context = new WebAppContext().setUrl(descriptor.url()).setTitle(descriptor.title());
        RestWebAppName name = RestWebAppName.byCodeName(descriptor.id());
        context.setWebAppName(name != null ? name.codeName() : descriptor.id());
        if (!descriptor.ssoRequired()) {
            context.setSkipSso(true);
        }
        context.setExtraParams(descriptor.params());
        return context;
    }

    // ---- the page ----

    public String getUrl() { return m_values.getString(URL); }
    public String url() { return getUrl(); }
    public WebAppContext setUrl(String url) { return put(URL, url); }
    public WebAppContext url(String url) { return setUrl(url); }
    public WebAppContext withUrl(String url) { return setUrl(url); }

    /** A path below the web app host (PersistentConfig), used when no absolute URL is set. */
    public String getRelativeUrl() { return m_values.getString(RELATIVE_URL); }
    public WebAppContext setRelativeUrl(String relativeUrl) { return put(RELATIVE_URL, relativeUrl); }
    public WebAppContext withRelativeUrl(String relativeUrl) { return setRelativeUrl(relativeUrl); }

    public String getWebAppName() { return m_values.getString(WEB_APP_NAME); }
    public WebAppContext setWebAppName(String name) { return put(WEB_APP_NAME, name); }
    public WebAppContext withWebAppName(String name) { return setWebAppName(name); }
    public WebAppContext webAppName(String name) { return setWebAppName(name); }

    public String getTitle() { return m_values.getString(TITLE); }
    public WebAppContext setTitle(String title) { return put(TITLE, title); }
    public WebAppContext withTitle(String title) { return setTitle(title); }

    public String getHeader() { return m_values.getString("header"); }
    public WebAppContext withHeader(String header) { return put("header", header); }
    public String getBody() { return m_values.getString("body"); }
    public WebAppContext withBody(String body) { return put("body", body); }

    /** The main page of the app wants the whole screen. */
    public boolean isFullScreen() { return m_values.getBoolean("fullScreen"); }
    public WebAppContext setFullScreen(boolean fullScreen) { return put("fullScreen", fullScreen); }

    /** The page is not part of the logged-in app (sign-up, login messages): no account or session parameters. */
    public boolean isStandalone() { return m_values.getBoolean("standalone"); }
    public WebAppContext setStandalone(boolean standalone) { return put("standalone", standalone); }
    public WebAppContext standalone(boolean standalone) { return setStandalone(standalone); }

    public boolean isShowInDialog() { return m_values.getBoolean("showInDialog"); }
    public WebAppContext setShowInDialog(boolean showInDialog) { return put("showInDialog", showInDialog); }

    public boolean isSimplified() { return m_values.getBoolean("simplified"); }
    public WebAppContext setSimplified(boolean simplified) { return put("simplified", simplified); }

    public boolean isDebugMode() { return m_values.getBoolean("debugMode"); }
    public WebAppContext setDebugMode(boolean debugMode) { return put("debugMode", debugMode); }

    /** Name under which the page may be cached; empty when it is not cached. */
    public String getCacheName() { return m_values.getString("cacheName"); }
    public WebAppContext setCacheName(String cacheName) { return put("cacheName", cacheName); }

    public String getAction() { return m_values.getString("action"); }
    public WebAppContext setAction(String action) { return put("action", action); }
    public WebAppContext setSubAction(String subAction) { return put("subAction", subAction); }

    /** Actions the page may offer beside its content (WebAction names), e.g. SHOW_CONTACT_US. */
    public List<String> getActions() { return m_values.getStringArrayList("actions"); }
    public WebAppContext setActions(List<String> actions) { return putList("actions", actions); }

    /** The URLs the page may move to (a screen style may depend on them). */
    public List<String> getUrls() { return m_values.getStringArrayList("urls"); }
    public WebAppContext setUrls(List<String> urls) { return putList("urls", urls); }

    /** The accounts the page shows (codes), for the account selector around it. */
    public List<String> getItems() { return m_values.getStringArrayList("items"); }
    public WebAppContext setItems(List<String> items) { return putList("items", items); }

    public String getAccountSelectorTitle() { return m_values.getString("accountSelectorTitle"); }
    public WebAppContext setAccountSelectorTitle(String title) { return put("accountSelectorTitle", title); }

    public String getLensCodeName() { return m_values.getString("lens"); }
    public WebAppContext withLensCodeName(String codeName) { return put("lens", codeName); }
    public WebAppContext setLensCodeName(String codeName) { return withLensCodeName(codeName); }

    public String getRecordId() { return m_values.getString("recordId"); }
    public WebAppContext setRecordId(String recordId) { return put("recordId", recordId); }

    public String getScreenName() { return m_values.getString("screenName"); }
    public WebAppContext screenName(String screenName) { return put("screenName", screenName); }
    public String getCurrentFragmentTag() { return m_values.getString("fragmentTag"); }
    public WebAppContext currentFragmentTag(String tag) { return put("fragmentTag", tag); }

    public String getPushType() { return m_values.getString("pushType"); }
    public WebAppContext setPushType(String pushType) { return put("pushType", pushType); }

    public String getImageBaseUrl() { return m_values.getString("imageBaseUrl"); }
    public WebAppContext setImageBaseUrl(String url) { return put("imageBaseUrl", url); }

    // ---- what the page is about: parameters of its URL ----

    public String getConid() { return m_values.getString(CONID); }
    public WebAppContext setConid(String conid) { return put(CONID, conid); }
    public WebAppContext setConid(Integer conid) { return setConid(conid != null ? conid.toString() : null); }
    public WebAppContext setConid(int conid) { return setConid(Integer.toString(conid)); }
    public WebAppContext withConid(Object conid) { return setConid(conid != null ? conid.toString() : null); }
    public WebAppContext conid(Object conid) { return withConid(conid); }

    public String getConidExchange() { return m_values.getString(CONID_EXCHANGE); }
    public WebAppContext setConidExchange(String conidExchange) { return put(CONID_EXCHANGE, conidExchange); }

    public String getSymbol() { return m_values.getString(SYMBOL); }
    public WebAppContext setSymbol(String symbol) { return put(SYMBOL, symbol); }

    public String getCompanyName() { return m_values.getString(COMPANY_NAME); }
    public WebAppContext withCompanyName(String companyName) { return put(COMPANY_NAME, companyName); }

    public String getExchange() { return m_values.getString("exchange"); }
    public WebAppContext setExchange(String exchange) { return put("exchange", exchange); }
    public String getCurrency() { return m_values.getString("currency"); }
    public WebAppContext setCurrency(String currency) { return put("currency", currency); }
    public String getExecId() { return m_values.getString("execId"); }
    public WebAppContext setExecId(String execId) { return put("execId", execId); }
    public String getModelCode() { return m_values.getString("modelCode"); }
    public WebAppContext modelCode(String modelCode) { return put("modelCode", modelCode); }
    public String getSide() { return m_values.getString("side"); }
    public WebAppContext side(String side) { return put("side", side); }

    /** The account the page is opened for; null for the session's current account. */
    public String getAccountCode() { return m_values.getString(ACCOUNT); }
    public WebAppContext setAccountCode(String accountCode) { return put(ACCOUNT, accountCode); }
    public WebAppContext setAccountId(String accountId) { return setAccountCode(accountId); }
    /** The account the page is fixed to, when the caller named one (the screen then offers no chooser). */
    public String getFixedAccountCode() { return getAccountCode(); }

    public String getLanguage() { return m_values.getString("lang"); }
    public WebAppContext setLanguage(String language) { return put("lang", language); }
    public String getServiceUrl() { return m_values.getString("serviceUrl"); }
    public WebAppContext setServiceUrl(String serviceUrl) { return put("serviceUrl", serviceUrl); }
    public String getProtocolUrl() { return m_values.getString("protocolUrl"); }
    public WebAppContext setProtocolUrl(String protocolUrl) { return put("protocolUrl", protocolUrl); }
    public String[] getAvailableReports() { return m_values.getStringArray("reports"); }
    public WebAppContext setAvailableReports(String[] reports) {
        m_values.putStringArray("reports", reports);
        return this;
    }

    /** Extra parameters for the URL (name to value, in order). */
    public Map<String, String> getExtraParams() {
        Bundle params = m_values.getBundle(PARAMS);
        Map<String, String> out = new LinkedHashMap<>();
        if (params != null) {
            ArrayList<String> order = params.getStringArrayList("_order");
            for (String key : order != null ? order : new ArrayList<>(params.keySet())) {
                out.put(key, params.getString(key));
            }
        }
        return out;
    }

    public WebAppContext setExtraParams(Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            m_values.remove(PARAMS);
            return this;
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("_order", new ArrayList<>(params.keySet()));
        for (Map.Entry<String, String> e : params.entrySet()) {
            bundle.putString(e.getKey(), e.getValue());
        }
        m_values.putBundle(PARAMS, bundle);
        return this;
    }

    public WebAppContext addParam(String name, String value) {
        Map<String, String> params = getExtraParams();
        params.put(name, value);
        return setExtraParams(params);
    }

    /** Parameters as the caller got them ("a=1&b=2"), appended to the URL as they are. */
    public String getRawParams() { return m_values.getString(RAW_PARAMS); }
    public WebAppContext withParams(String rawParams) { return put(RAW_PARAMS, rawParams); }

    // ---- signing in ----

    /** Whether the caller said anything about skipping SSO. */
    public boolean hasSkipSsoInstruction() { return m_values.containsKey(SKIP_SSO); }
    public boolean isSkipSso() { return m_values.getBoolean(SKIP_SSO); }
    public WebAppContext setSkipSso(boolean skip) { return put(SKIP_SSO, skip); }
    public WebAppContext skipSso(boolean skip) { return setSkipSso(skip); }

    /** SSO switched off for this page (a debug screen may do it), whatever the web app type wants. */
    public boolean isSsoDisabled() { return m_values.getBoolean(SSO_DISABLED); }
    public WebAppContext setSsoDisabled(boolean disabled) { return put(SSO_DISABLED, disabled); }

    /** The kind of SSO token the page needs; null for the default (REUTERS2). */
    public RestWebAppSsoParamsMgr.SSOTypeForWebApps ssoType() {
        return (RestWebAppSsoParamsMgr.SSOTypeForWebApps) m_values.getSerializable(SSO_TYPE);
    }

    public WebAppContext ssoType(RestWebAppSsoParamsMgr.SSOTypeForWebApps type) { return put(SSO_TYPE, type); }

    /** The page is an SSO service opened through the SSO link server (see SsoServer.fetchLink). */
    public SsoServer getSsoServer() { return m_values.getParcelable(SSO_SERVER); }
    public WebAppContext setSsoServer(SsoServer server) {
        m_values.putParcelable(SSO_SERVER, server);
        return this;
    }
    public SsoServer ssoLinkParams() { return getSsoServer(); }
    public SsoServer getSsoData() { return getSsoServer(); }

    /** A URL to open on SSO instead of the web app's own (investment themes). */
    public String getSsoUrl() { return m_values.getString("ssoUrl"); }
    public WebAppContext setSsoUrl(String ssoUrl) { return put("ssoUrl", ssoUrl); }

    /** Pages with an SSO session may be moved to the system browser (it signs in again there). */
    public boolean supportsExternalBrowser() { return getSsoServer() != null; }

    // ---- copies ----

    /** Takes every value that other holds (other's values win). */
    public WebAppContext mergeFrom(WebAppContext other) {
        if (other != null) {
            m_values.putAll(other.m_values);
        }
        return this;
    }

    @Override
    public WebAppContext clone() {
        return new WebAppContext(new Bundle(m_values));
    }

    @Override
    public String toString() {
        return "WebAppContext" + m_values;
    }

    private WebAppContext put(String key, Object value) {
        if (value == null) {
            m_values.remove(key);
        } else if (value instanceof Boolean) {
            m_values.putBoolean(key, (Boolean) value);
        } else if (value instanceof String) {
            m_values.putString(key, (String) value);
        } else {
            m_values.putSerializable(key, (Serializable) value);
        }
        return this;
    }

    private WebAppContext putList(String key, List<String> list) {
        if (list == null) {
            m_values.remove(key);
        } else {
            m_values.putStringArrayList(key, new ArrayList<>(list));
        }
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(m_values);
    }

    public static final Creator<WebAppContext> CREATOR = new Creator<WebAppContext>() {
        @Override
        public WebAppContext createFromParcel(Parcel source) {
            return new WebAppContext(source.readBundle(WebAppContext.class.getClassLoader()));
        }

        @Override
        public WebAppContext[] newArray(int size) {
            return new WebAppContext[size];
        }
    };
}
