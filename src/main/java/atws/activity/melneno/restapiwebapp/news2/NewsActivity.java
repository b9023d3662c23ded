/*
 * Hosts the news web app, choosing the fragment class by app type and passing the intent extras on
 * as fragment arguments. A custom title is turned on before the base content setup when the launch
 * URL passes the allowed-type check. The toolbar is refreshed on every resume.
 */
package atws.activity.melneno.restapiwebapp.news2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import atws.activity.melneno.restapiwebapp.RestWebAppToolbarActivity;
import atws.impact.melneno.restapiwebapp.news2.ImpactNewsFragment;
import atws.shared.util.WebAppArgsReader;
import atws.shared.web.UrlChecker;
import atws.shared.web.WebAppContext;

import control.AppType;

public class NewsActivity extends RestWebAppToolbarActivity {
    /**
     * Packs the web app context as an intent extra; createMainFragment later hands the whole
     * extras bundle to the fragment.
     */
    public static Intent createIntent(Context ctx, WebAppContext webAppCtx) {
        Intent intent = new Intent(ctx, NewsActivity.class);
        intent.putExtra("atws.activity.webapp.url.data", webAppCtx);
        return intent;
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        WebAppContext webAppContext = WebAppArgsReader.read(getIntent().getExtras());
        if (webAppContext != null && UrlChecker.isAllowed(UrlChecker.ALLOWED_TYPE, webAppContext.getUrl())) {
            // Set before the base content setup runs; a missing context or a disallowed URL leaves
            // the default title.
            enableCustomTitle();
        }
        super.onCreateContent(savedInstanceState);
    }

    @Override
    public BaseNewsFragment createMainFragment() {
        BaseNewsFragment fragment;
        if (AppType.impact()) {
            fragment = new ImpactNewsFragment();
        } else {
            fragment = new NewsFragment();
        }
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    @Override
    public int getHeaderLayoutRes() {
        // One of two header values, picked by whether the screen was opened at root.
        return isOpenInRoot() ? 2131625643 :
                2131625645;
    }

    @Override
    public boolean isNavigationVisible() {
        return false;
    }


    @Override
    public void onResumeLogic() {
        super.onResumeLogic();
        refreshToolbar();
    }

    @Override
    public boolean isEnabled() {
        // The activity reports itself enabled only when it was opened at root.
        return isOpenInRoot();
    }

    @Override
    public boolean isImpactApp() {
        return false;
    }
}
