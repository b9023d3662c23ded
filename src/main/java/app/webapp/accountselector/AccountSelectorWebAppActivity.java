/*
 * A web app screen that reads its WebAppContext from the launching intent once and then reuses it.
 * Before content is created, it may switch the container type. On each fragment resume it styles
 * the toolbars for matching URLs, copies title and toolbar behaviour from the main fragment, and
 * keeps the primary toolbar at least a minimum height.
 */
package app.webapp.accountselector;

import atws.app.R;
import resources.ResourceStrings;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import atws.activity.base.BaseActivity;
import atws.activity.melneno.restapiwebapp.RestWebAppActivity;
import atws.activity.melneno.restapiwebapp.common.BaseContainerForWebAppWithAccountSelector;
import atws.shared.ui.TwsToolbar;
import atws.shared.util.WebAppArgsReader;
import atws.shared.web.UrlChecker;
import atws.shared.web.WebAppContext;

import alvorio.AlvoRio;

import java.util.List;

/**
 * Base WebApp Activity including account selection.
 */
public abstract class AccountSelectorWebAppActivity extends RestWebAppActivity {

  /**
   * Cached by getWebAppData; stays null until the first read, and also when the extras hold no web
   * app data.
   */
  public WebAppContext webAppData;

  @Override
  public void onResumeFragment() {
    final WebAppContext webAppData = getWebAppData();
    if (webAppData != null) {
      final List urls = webAppData.getUrls();
      if (UrlChecker.containsAny(UrlChecker.TOOLBAR_PATTERNS, urls)) {
        for (final TwsToolbar toolbar : getToolbars()) {
          toolbar.applyWebAppStyle();
        }
      }
    }

    // The cast throws ClassCastException if the main fragment is of another type; a null fragment
    // skips the title and behaviour step.
    final BaseContainerForWebAppWithAccountSelector mainFragment = (BaseContainerForWebAppWithAccountSelector) getMainFragment();
    if (mainFragment != null) {
      setToolbarTitle(mainFragment.getTitle(), mainFragment.getTitleResId());
      setToolbarBehavior(mainFragment.getToolbarBehavior(), true);
    }

    final View toolbar = getPrimaryToolbar();
    if (toolbar != null) {
      final ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
      if (layoutParams != null) {
        final int minimalToolbarHeight = ResourceStrings.getDimension(R.dimen.order_dlg_header_height);
        // Raises any smaller height to the minimum: with a 48 px minimum, wrap_content (-2) or 40
        // becomes 48, while 56 stays as it is.
        if (layoutParams.height <= minimalToolbarHeight) {
          layoutParams.height = minimalToolbarHeight;
        }
      }
    }
  }

  @Override
  public void onCreateContent(final Bundle bundle) {
    final WebAppContext webAppData = getWebAppData();
    final List urls = webAppData != null ? webAppData.getUrls() : null;
    final boolean isAlvoRioDialog = urls != null && AlvoRio.isDetailsOrDonateExcluded(urls);
    if (isAlvoRioDialog) {
      // Set before super.onCreateContent, so the container type is already in place when that call
      // runs.
      setContainerType(BaseActivity.ContainerType.IMPACT);
    }
    super.onCreateContent(bundle);
  }

  public WebAppContext getWebAppData() {
    if (webAppData == null) {
      // While the extras give null, the extras are read again on each call.
      webAppData = WebAppArgsReader.fromExtras(getIntent().getExtras());
    }
    return webAppData;
  }

  @Override
  public int getHeaderLayoutRes() {
    return R.layout.rest_and_web_toolbar_grid_row;
  }

}
