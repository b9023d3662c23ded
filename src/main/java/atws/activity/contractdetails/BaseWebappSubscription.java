package atws.activity.contractdetails;

import android.view.ViewGroup;

import account.Account;
import atws.activity.melneno.WebDrivenHost;
import atws.activity.melneno.restapiwebapp.RestWebAppInitLogic;
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import atws.shared.web.WebAppContext;
import melneno.RestWebAppName;
import ssoserver.RestWebAppSsoParamsMgr.SsoParamsHolder;

/**
 * URL logic of a web app section of the contract details screen: the section's page for the
 * contract (built by {@link RestWebAppUrlLogic}) and where it shows: the source page, the contract
 * details flag with the contract type, the mode it opens in. Sections change the parts through the hooks below (a
 * compact section adds its flag itself).
 */
public class BaseWebappSubscription extends RestWebAppInitLogic {

    public BaseWebappSubscription(WebAppContext webAppContext, WebDrivenHost host) {
        super(host, webAppContext != null ? RestWebAppName.byCodeName(webAppContext.getWebAppName()) : null, webAppContext);
    }

    /** The page the web app is opened from, or null when the URL names none. */
    public String sourcePage() {
        return null;
    }

    /** The web app is shown inside the contract details page. */
    public boolean isCdEnabled() {
        return sourcePage() != null;
    }

    /** The contract type that the web app gets with the contract details flag. */
    public String getContractType() {
        return sourcePage();
    }

    /** The section's page is drawn in the small form that fits into a section. */
    public boolean isCompact() {
        return false;
    }

    /** The height of the section's web view (wrapping its page unless a section gives one). */
    public int webViewHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /** The mode the web app opens in, or null for its own. */
    public Integer webAppMode() {
        return null;
    }

    /** The number of rows the section's page shows, or null for the page's own. */
    public Integer getPreferredRowCount() {
        return null;
    }

    /** The number of rows when the page shows only the contract's orders, or null for the page's own. */
    public Integer getOrdersOnlyRowCount() {
        return null;
    }

    public String getAccountTitle(Account account) {
        return account.getAlias();
    }

    public String getAccountSubtitle(Account account) {
        return account.code();
    }

    /** Text before the account's name in the URL's account alias. */
    public String prefix(Account account) {
        return "";
    }

    /** Text after the account's name in the URL's account alias. */
    public String suffix(Account account) {
        return "";
    }

    @Override
    public String accountAliasParameter(Account account) {
        return prefix(account) + getAccountTitle(account) + suffix(account);
    }

    @Override
    public StringBuilder buildUrl(SsoParamsHolder params) throws URLComposeException {
        return buildSsoParams(params);
    }

    /** The page's URL with its parameters and the contract details ones. */
    public StringBuilder buildSsoParams(SsoParamsHolder params) throws URLComposeException {
        StringBuilder url = super.buildUrl(params);
        if (sourcePage() != null) {
            appendParam(url, "source", sourcePage());
        }
        if (webAppMode() != null) {
            appendParam(url, "mode", webAppMode().toString());
        }
        if (isCdEnabled()) {
            appendBoolean(url, "cd", true);
            appendParam(url, "contractType", getContractType());
        }
        Integer rows = getPreferredRowCount();
        if (rows != null) {
            appendParam(url, "rows", rows.toString());
        }
        return url;
    }
}
