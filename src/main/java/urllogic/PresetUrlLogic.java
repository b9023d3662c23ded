package urllogic;

import atws.activity.melneno.WebDrivenHost;
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import atws.shared.web.WebAppContext;

import ssoserver.RestWebAppSsoParamsMgr.SsoParamsHolder;

/**
 * The URL logic of a page whose context is set up front (e.g. a contract details web section): the
 * page may be about a contract that it cannot load without.
 */
public class PresetUrlLogic extends RestWebAppUrlLogic {

    public PresetUrlLogic(WebAppContext initData, WebDrivenHost host) {
        super(initData, host);
    }

    /** Whether the page needs a contract. */
    public boolean requiresConid() {
        return false;
    }

    /** The contract the page is about (null: the context's). */
    public Integer getConid() {
        return null;
    }

    @Override
    public Integer conid() {
        return getConid();
    }

    @Override
    public StringBuilder buildUrl(SsoParamsHolder params) throws URLComposeException {
        if (requiresConid() && getConid() == null && (webAppContext == null || webAppContext.getConid() == null)) {
            throw new URLComposeException("No contract for this page");
        }
        return super.buildUrl(params);
    }
}
