/*
 * Web fragment for the Impact lens that loads the REST SSO web app and keeps its instance across
 * activity recreation. It uses Callbacks as its lifecycle helper, so its ImpLensSubscription is
 * released when the fragment is hidden. It adds a privacy-mode page to the config menu and asks
 * the web app to refresh after a WEB_APP_REFRESH result. On the root page it leaves back presses
 * unhandled.
 */
package atws.activity.melneno.restapiwebapp.lens.impact;

import android.content.Intent;
import android.os.Bundle;

import atws.activity.base.ActionBarConfig;
import atws.activity.base.BaseFragmentLogic;
import atws.activity.melneno.restapiwebapp.RestWebAppFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.util.RequestCodes;
import atws.shared.util.WebAppArgsReader;
import atws.shared.web.UrlChecker;
import atws.shared.web.WebAppContext;
import atws.util.AppUiUtil;

import control.ControlRegistry;
import control.FeatureFlags;

import java.util.List;

import implens.ImpLensSubscription;

import org.json.JSONException;

import melneno.WebAppType;

import resources.ResourceStrings;

public class ImpLensWebAppFragment<Subs extends ImpLensSubscription> extends RestWebAppFragment<Subs> implements ConfigMenuListener {

    public static ImpLensWebAppFragment newInstance(Bundle bundle) {
        ImpLensWebAppFragment fragment = new ImpLensWebAppFragment<>();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        // layout resource id
        return 2131625393;
    }

    @Override
    public WebAppType getWebAppType() {
        return WebAppType.RestApi_SSO;
    }

    @Override
    public void onCreateGuarded2(Bundle args) throws JSONException {
        super.onCreateGuarded2(args);
        // This runs after the superclass setup, and with the instance retained the fragment
        // survives configuration changes instead of being recreated.
        setRetainInstance(true);
    }

    @Override
    public boolean hasConfigMenu() {
        // The config menu shows when the superclass enables it or when the impactConfigMenu
        // feature flag is on.
        return super.hasConfigMenu() || FeatureFlags.impactConfigMenu.isEnabled(true);
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
    }

    public boolean isRefreshOnResumeAllowed() {
        return true;
    }

    public boolean isToolbarVisible() {
        return true;
    }

    @Override
    public List getConfigMenuItems() {
        List list = super.getConfigMenuItems();
        // The privacy page is appended to the list the superclass built, and the activity is
        // supplied lazily through a method reference.
        AppUiUtil.addPrivacyModePage(this::getBaseActivity2, list, getLogger());
        return list;
    }

    @Override
    public boolean shouldHandleBackPress() {
        // Returns false on the root page so the fragment does not take the back press. Every other
        // page, or a missing context, defers to the superclass.
        WebAppContext wc = WebAppArgsReader.readWebAppContext(getArguments());
        if (wc != null && UrlChecker.isRootPage(wc.getUrl())) {
            return false;
        }
        return super.shouldHandleBackPress();
    }

    @Override
    public String getTitle() {
        // string resource id
        return ResourceStrings.getString(2132084432);
    }

    @Override
    public ImpLensSubscription createSubscription(BaseSubscription.SubscriptionKey key, WebAppContext wac) {
        return new ImpLensSubscription(key, wac, ControlRegistry.instance().currentAccount());
    }

    @Override
    public void onActivityResultHandled(int requestCode, int resultCode, Intent data) {
        // The refresh action is sent only when the web app is ready, and the superclass still
        // receives every result, refresh or not.
        if (requestCode == RequestCodes.WEB_APP_REFRESH && isWebAppReady()) {
            String data2Send = "{\"action\":\"refresh\"}";
            sendToWebApp(data2Send);
        }
        super.onActivityResultHandled(requestCode, resultCode, data);
    }

    @Override
    public String getFragmentName() {
        return "ImpLensWebAppFragment";
    }

    @Override
    public BaseFragmentLogic createLifecycleHelper() {
        return new Callbacks(this, this, getNavigator());
    }

    public ActionBarConfig getScreenMode() {
        return ActionBarConfig.DEFAULT;
    }
}
