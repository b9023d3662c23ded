package ssoserver;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import atws.shared.web.WebAppContext;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A page of the broker's web portal that the app opens signed in (single sign-on): the portal service (its SSO
 * action, e.g. "AM.LOGIN"), the id of the page within it and its parameters. The link to it is made from a
 * one-time SSO token that the server hands out (RestWebAppSsoParamsMgr): gateway URL, action, id, token and the
 * parameters.
 */
public class SsoServer implements Parcelable {
    public static final SsoServer HELP_SERVICE = new SsoServer("help", "HELP", true, null);
    public static final SsoServer ALL_SETTINGS = new SsoServer("settings", "AM.LOGIN", true, null);
    public static final SsoServer RATE_LIMIT_HELP = new SsoServer("rate_limit", "HELP", true, null);
    public static final SsoServer CRYPTO_PLUS = new SsoServer("crypto_plus", "AM.LOGIN", true, null);
    public static final SsoServer IPO_SUBSCRIPTIONS = new SsoServer("ipo_subscriptions", "AM.LOGIN", true, null);
    public static final SsoServer FUNDING = new SsoServer("funding", "AM.LOGIN", true, null);

    /** Gets the link to a page: a context with its URL, or null when the server gave no token. */
    public interface LinkCallback {
        void onLink(WebAppContext link);
    }

    private final String m_id;
    private final String m_service;
    private final boolean m_inApp;
    private final String m_title;
    private final Map<String, String> m_params = new LinkedHashMap<>();
    private RestWebAppSsoParamsMgr.SsoParamsHolder m_ssoParams;

    /**
     * @param id      the page within the service
     * @param service the portal service (SSO action)
     * @param inApp   the page opens in the app's web view (else in the browser)
     * @param params  parameters of the page (may be null)
     */
    public SsoServer(String id, String service, boolean inApp, Map<String, String> params) {
        this(id, service, inApp, params, null);
    }

    /** @param title the title of the screen that shows the page (may be null) */
    public SsoServer(String id, String service, boolean inApp, Map<String, String> params, String title) {
        m_id = id;
        m_service = service;
        m_inApp = inApp;
        m_title = title;
        if (params != null) {
            m_params.putAll(params);
        }
    }

    /** The portal's start page. */
    public static SsoServer create() {
        return new SsoServer("portal", "AM.LOGIN", true, null);
    }

    public static SsoServer getInstance() {
        return create();
    }

    public static SsoServer eventTraderUrl() {
        return new SsoServer("event_trader", "AM.LOGIN", true, null);
    }

    public static boolean isValid(SsoServer server) {
        return server != null && server.m_id != null && server.m_service != null;
    }

    public String id() { return m_id; }
    public String service() { return m_service; }
    public boolean inApp() { return m_inApp; }
    public Map<String, String> params() { return m_params; }
    public String title() { return m_title; }

    public SsoServer copy() {
        SsoServer copy = new SsoServer(m_id, m_service, m_inApp, m_params, m_title);
        copy.m_ssoParams = m_ssoParams;
        return copy;
    }

    public void setParams(Map<String, String> params) {
        m_params.clear();
        addParams(params);
    }

    public void addParams(Map<String, String> params) {
        if (params != null) {
            m_params.putAll(params);
        }
    }

    /** This page with more parameters (null values are left out). */
    public SsoServer extraParams(Map<String, String> params) {
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() != null) {
                m_params.put(e.getKey(), e.getValue());
            }
        }
        return this;
    }

    /** The token the link was made of, once fetched. */
    public RestWebAppSsoParamsMgr.SsoParamsHolder ssoParams() {
        return m_ssoParams;
    }

    /**
     * Asks the server for a token and hands on the link to the page (on the connection's thread): a context with
     * the URL and this page as its SSO server, or null when no token came.
     */
    public static void fetchLink(Context context, SsoServer server, LinkCallback callback) {
        RestWebAppSsoParamsMgr.requestParams(context, RestWebAppSsoParamsMgr.SSOTypeForWebApps.REUTERS2, new RestWebAppSsoParamsMgr.ISsoParametersListener() {
            @Override
            public void onParams(RestWebAppSsoParamsMgr.SsoParamsHolder params) {
                if (!params.isValid()) {
                    callback.onLink(null);
                    return;
                }
                server.m_ssoParams = params;
                callback.onLink(new WebAppContext().setUrl(server.urlBuilder().build(server.m_inApp ? BrowserType.INTERNAL : BrowserType.EXTERNAL)).setSsoServer(server));
            }

            @Override
            public void onError(String reason, ErrorCode code) {
                callback.onLink(null);
            }
        });
    }

    public UrlBuilder urlBuilder() {
        return new UrlBuilder();
    }

    /** Makes the link from the fetched token: gateway?action=&id=&token=&browser=&params. */
    public class UrlBuilder {
        public String build(BrowserType browserType) {
            if (m_ssoParams == null || m_ssoParams.getUrl() == null) {
                return null;
            }
            Uri.Builder b = Uri.parse(m_ssoParams.getUrl()).buildUpon()
                    .appendQueryParameter("action", m_service)
                    .appendQueryParameter("id", m_id)
                    .appendQueryParameter("token", m_ssoParams.getToken())
                    .appendQueryParameter("browser", browserType.name().toLowerCase(Locale.ROOT));
            for (Map.Entry<String, String> e : m_params.entrySet()) {
                b.appendQueryParameter(e.getKey(), e.getValue());
            }
            return b.build().toString();
        }
    }

    @Override
    public String toString() {
        return "SsoServer[" + m_service + "/" + m_id + " " + m_params + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_id);
        dest.writeString(m_service);
        dest.writeInt(m_inApp ? 1 : 0);
        dest.writeString(m_title);
        dest.writeInt(m_params.size());
        for (Map.Entry<String, String> e : m_params.entrySet()) {
            dest.writeString(e.getKey());
            dest.writeString(e.getValue());
        }
        dest.writeInt(m_ssoParams != null ? 1 : 0);
        if (m_ssoParams != null) {
            dest.writeString(m_ssoParams.getType().name());
            dest.writeString(m_ssoParams.getToken());
            dest.writeString(m_ssoParams.getUrl());
            dest.writeLong(m_ssoParams.getExpires());
        }
    }

    public static final Creator<SsoServer> CREATOR = new Creator<SsoServer>() {
        @Override
        public SsoServer createFromParcel(Parcel in) {
            String id = in.readString();
            String service = in.readString();
            boolean inApp = in.readInt() != 0;
            String title = in.readString();
            Map<String, String> params = new LinkedHashMap<>();
            for (int n = in.readInt(); n > 0; n--) {
                params.put(in.readString(), in.readString());
            }
            SsoServer server = new SsoServer(id, service, inApp, params, title);
            if (in.readInt() != 0) {
                server.m_ssoParams = new RestWebAppSsoParamsMgr.SsoParamsHolder(RestWebAppSsoParamsMgr.SSOTypeForWebApps.valueOf(in.readString()),
                        in.readString(), in.readString(), in.readLong(), false);
            }
            return server;
        }

        @Override
        public SsoServer[] newArray(int size) {
            return new SsoServer[size];
        }
    };
}
