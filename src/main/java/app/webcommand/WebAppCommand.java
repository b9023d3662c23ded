package app.webcommand;

import account.Account;

import atws.activity.melneno.WebDrivenSubscription;

import melneno.WebDrivenCommand;
import melneno.WebDrivenCommandParams;
import melneno.WebDrivenData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server-driven web page that a screen runs as one of its subscriptions (e.g. the mutual funds page of contract
 * details): its type and page on the web app host it was made for, the start data it builds (for the current
 * account), and the contract it shows, which goes to the server with the subscribe request.
 */
public abstract class WebAppCommand extends WebDrivenSubscription {
    private final String m_host;
    private String m_conidEx;

    public WebAppCommand(String host) {
        super(new SubscriptionKey("WebAppCommand"));
        m_host = host;
    }

    /** The page's type for the server. */
    public abstract WebDrivenCommand.Type getType();

    /** The page's start data. */
    public abstract WebDrivenCommandParams createParams();

    /** The page's file on the web app host. */
    public abstract String getPageName();

    @Override
    public WebDrivenCommand.Type getCommandType() {
        return getType();
    }

    @Override
    public String getHtmlFileName() {
        return getPageName();
    }

    @Override
    public WebDrivenData createInitData() {
        return createParams();
    }

    @Override
    public String getWebAppHost() {
        return m_host != null ? m_host : super.getWebAppHost();
    }

    /** The current account's id, or null when there is none. */
    public String getAccountId() {
        Account account = getCurrentAccount();
        return account != null ? account.code() : null;
    }

    /** The contract the page shows. */
    public void setConidEx(String conidEx) {
        m_conidEx = conidEx;
    }

    public String getConidEx() {
        return m_conidEx;
    }

    @Override
    public void prepareSubscribeRequest(JSONObject query, JSONObject subscribe) throws JSONException {
        super.prepareSubscribeRequest(query, subscribe);
        if (m_conidEx != null) {
            query.put("conidEx", m_conidEx);
        }
    }
}
