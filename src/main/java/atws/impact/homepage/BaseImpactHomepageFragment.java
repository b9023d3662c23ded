/*
 * Base homepage fragment that manages account-toolbar bindings and passes web view scroll events
 * to its host. On each start it builds one AccountToolbarBinding per toolbar of the host activity.
 * On stop, and again before destroy, it disposes those bindings and clears the list, so bindings
 * exist only between start and stop. View creation also initializes the web-app utilities with the
 * host callbacks. The account chooser, home toolbar, title and config menu items are all
 * suppressed.
 */
package atws.impact.homepage;

import atws.app.R;
import atws.shared.web.WebAppUtils;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import atws.activity.base.BaseActivity;
import atws.activity.base.BaseFragmentActivity;
import atws.activity.base.IAccountChooserProvider;
import atws.activity.base.BriviNexActivity;
import atws.activity.homepage.HomepageFragment;
import atws.shared.account.oe2.AccountToolbarBinding;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.ui.component.NestedScrollingWebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import atws.activity.homepage.HomepageSubscription;

public abstract class BaseImpactHomepageFragment extends HomepageFragment<HomepageSubscription> {
    /**
     * Bindings owned by this fragment; filled in onStartGuarded and emptied by
     * disposeAccountToolbars.
     */
    public final List<AccountToolbarBinding> subscriptions = new ArrayList<>();

    @Override
    public void onStartGuarded() {
        super.onStartGuarded();

        // Clearing before the rebuild keeps exactly one binding per current toolbar.
        subscriptions.clear();
        // A detached fragment has no activity, so no bindings are made and the list stays empty.
        final BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity != null) {
            for (Object toolbar : baseActivity.getToolbars()) {
                subscriptions.add(new AccountToolbarBinding(
                        baseActivity,
                        (View) toolbar
                ));
            }
        }
    }

    @Override
    public void onViewCreatedGuarded(View v, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(v, savedInstanceState);
        WebAppUtils.Companion.initialize(getHostCallbacks());
    }

    /**
     * Each subscription key yields a new HomepageSubscription; the extra params are ignored.
     */
    @Override public HomepageSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Object... params) {
        return new HomepageSubscription(subscriptionKey);
    }

    @Override
    public void onStopGuarded() {
        super.onStopGuarded();
        disposeAccountToolbars();
    }

    @Override public void onBeforeDestroy() {
        super.onBeforeDestroy();
        // If stop has already run, the list is empty and this does nothing; otherwise any
        // remaining bindings are disposed.
        disposeAccountToolbars();
    }

    @Override
    public List getConfigMenuItems() {
        return new ArrayList();
    }

    @Override
    public boolean hasHomeToolbar() {
        return false;
    }

    public String getScreenName() {
        return "Homepage";
    }

    @Override
    public String getTitle() {
        return "";
    }

    private void disposeAccountToolbars() {
        // Each binding is disposed before the list is cleared.
        for (AccountToolbarBinding binding : subscriptions) {
            binding.dispose();
        }
        subscriptions.clear();
    }

    @Override
    public BaseFragmentActivity.ToolbarBehavior getToolbarBehavior() {
        return BaseFragmentActivity.ToolbarBehavior.ALPHA;
    }

    @Override
    public IAccountChooserProvider.AccountChoicerMode getAccountChooserMode() {
        return IAccountChooserProvider.AccountChoicerMode.HIDE;
    }

    @Override
    public boolean isFragmentDisabled() {
        return false;
    }

    @Override
    public boolean isLoginTypeWatermarkShown() {
        return false;
    }

    public boolean getTargetClass() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.d2_impact_homepage;
    }

    /**
     * Only a NestedScrollingWebView reports vertical scroll changes; any other web view gets no
     * listener and never reaches the FAB logic.
     */
    public void setupScrollListener(final WebView webView) {
        if (webView instanceof NestedScrollingWebView) {
            ((NestedScrollingWebView) webView).setOnVerticalScrollChangeListener((h) -> onVerticalScroll(webView, h));
        }
    }

    /**
     * The scroll height is not used. Only a BriviNexActivity host reacts, by shrinking or
     * expanding its FAB for this web view.
     */
    public final void onVerticalScroll(final WebView webView, int height) {
        FragmentActivity activity = this.getActivity();
        if (activity instanceof BriviNexActivity) {
            ((BriviNexActivity) activity).shrinkExpandFab(webView);
        }
    }

}
