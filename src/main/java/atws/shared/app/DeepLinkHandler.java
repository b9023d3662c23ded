package atws.shared.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import utils.BaseUrlBuilder;
import utils.Logger;

/**
 * A screen was started with a link (a notification, a web page, another app): its parameters become
 * the startup parameters that choose where the application goes. The link is taken from the
 * intent, so that it is handled once.
 */
public class DeepLinkHandler {

    public static final DeepLinkHandler INSTANCE = new DeepLinkHandler();

    public void handle(Activity activity, Intent intent) {
        Uri uri = intent != null ? intent.getData() : null;
        if (uri == null) {
            return;
        }
        Logger.log("DeepLinkHandler: " + activity.getClass().getSimpleName() + " started with " + uri, true);
        AppStartupParamsMgr.instance().applyUri(uri, BaseUrlBuilder.parseQueryParams(uri));
        intent.setData(null);
    }
}
