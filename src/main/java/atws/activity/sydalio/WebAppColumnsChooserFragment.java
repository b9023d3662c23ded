/*
 * Creates a WebAppColumnsSubscription and configures its layout and security type from the
 * fragment arguments. When the activity receives a new intent, the same setup runs again with that
 * intent's extras and the web page reloads. This is how a SINGLE_TOP relaunch switches layouts
 * without recreating the fragment.
 */
package atws.activity.sydalio;

import android.content.Intent;
import android.os.Bundle;

import atws.activity.melneno.WebDrivenFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.configmenu.ConfigMenuListener;

import webcolumns.WebAppColumnsSubscription;

import melneno.WebAppType;

/**
 * Fragment hosting web driven replacement of Columns Chooser UI.
 */
public class WebAppColumnsChooserFragment extends WebDrivenFragment<WebAppColumnsSubscription> implements ConfigMenuListener {

    @Override
    public WebAppColumnsSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... args) {
        WebAppColumnsSubscription subscription = new WebAppColumnsSubscription(key);
        initializeSubscription(subscription, getArguments());
        return subscription;
    }

    public final void initializeSubscription(WebAppColumnsSubscription subscription, Bundle args) {
        String layoutId = null;
        String layoutType = null;
        String secType = null;
        // With no args, all three values stay null and are passed on as null to setLayout and
        // setSecType.
        if (args != null) {
            layoutId = args.getString("atws.layout_id");
            layoutType = args.getString("atws.layout_type");
            secType = args.getString("atws.activity.secType");
        }
        getLogger().log(String.format(".initializeSubscription: layoutId=%s, layoutType=%s)", layoutId, layoutType), true);
        subscription.setLayout(layoutId, layoutType);
        subscription.setSecType(secType);
    }

    @Override
    public WebAppType getWebAppType() {
        return WebAppType.IServer;
    }

    @Override
    public String getLogTag() {
        return "WebAppColumnsChooserFragment";
    }

    @Override
    public boolean isReady() {
        return isWebAppReady();
    }

    @Override
    public BaseSubscription.SubscriptionKey createSubscriptionKey2(String url, BaseSubscription.SubscriptionKey mainKey, int fragmentNumber) {
        // fragmentNumber is ignored, so the key depends only on the url and the main key.
        return new BaseSubscription.SubscriptionKey(url, mainKey);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WebAppColumnsSubscription subscription = (WebAppColumnsSubscription) getSubscription();
        // An uninitialized subscription is left alone, so a new intent that arrives before
        // initialization does not change its layout.
        if (subscription != null && subscription.isInitialized()) {
            initializeSubscription(subscription, intent.getExtras());
            subscription.reload();
        }
    }
}
