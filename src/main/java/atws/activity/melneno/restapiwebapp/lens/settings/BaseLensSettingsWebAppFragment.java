/*
 * Base for lens settings web fragments running the REST SSO web app. The title prefers the
 * subscription's web-app title, then the lens's settings title, then an empty string. The lens is
 * looked up from the code name stored in the web app context.
 */
package atws.activity.melneno.restapiwebapp.lens.settings;

import atws.activity.base.ToolbarUpdater;
import atws.activity.melneno.restapiwebapp.RestWebAppFragment;
import atws.shared.web.Lens;

import lens.LensSettingsSubscription;

import melneno.WebAppType;

public abstract class BaseLensSettingsWebAppFragment<SubsT extends LensSettingsSubscription> extends RestWebAppFragment<SubsT> {

    @Override
    public WebAppType getWebAppType() {
        return WebAppType.RestApi_SSO;
    }

    @Override
    public String getTitle() {
        LensSettingsSubscription subs = (LensSettingsSubscription) getSubscription();
        String title = subs != null ? subs.getWebAppTitle() : null;
        Lens lens = getLens();
        return title != null ? title : lens != null ? lens.settingsTitle() : "";
    }

    public Lens getLens() {
        return Lens.byCodeName(getWebAppContext().getLensCodeName());
    }

    public void showMessage(String message) {
        ToolbarUpdater toolbarUpdater = getToolbarUpdater();
        if (toolbarUpdater != null) {
            // Shows the message by replacing the toolbar title. Nothing happens when the fragment
            // has no toolbar updater.
            toolbarUpdater.setToolbarTitle(message, getTitleResId());
        }
    }
}
