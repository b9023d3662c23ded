package atws.activity.melneno.restapiwebapp;

import atws.activity.melneno.WebDrivenHost;
import atws.shared.web.WebAppContext;

import melneno.RestWebAppName;

/**
 * Extension of the rest webapp logic that can inject custom initialization parameters.
 */
public class RestWebAppInitLogic extends RestWebAppNamedLogic {
    public final WebAppContext customInitData;

    public RestWebAppInitLogic(WebDrivenHost host, RestWebAppName name, WebAppContext customInitData) {
        super(host, name);
        this.customInitData = customInitData;
    }

    @Override
    public WebAppContext applyInitData(WebAppContext initData) {
        if (customInitData != null) {
            initData.mergeFrom(customInitData);
        }

        if (isCustomUrlEnabled()) {
            initData.setSkipSso(true);
        }

        return super.applyInitData(initData);
    }

    /**
     * When true, SSO authentication is skipped for this webapp.
     */
    public boolean isCustomUrlEnabled() {
        // Always false here. Subclasses return true to skip SSO.
        return false;
    }
}
