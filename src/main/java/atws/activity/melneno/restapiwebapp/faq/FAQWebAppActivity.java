/*
 * Hosts the FAQ web app fragment in a toolbar activity and passes the intent extras to it. After
 * super.onCreateContent, it reads the web app context: if the context lists SHOW_CONTACT_US, each
 * toolbar's help button is shown and wired to open the help service; if the context title is
 * empty, a resource title is used. Config menu items are taken from the fragment.
 */
package atws.activity.melneno.restapiwebapp.faq;

import atws.app.R;
import common.StringUtils;

import help.HelpLauncher;

import android.os.Bundle;
import android.view.View;

import atws.activity.melneno.restapiwebapp.RestWebAppToolbarActivity;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.ui.TwsToolbar;
import atws.shared.web.UrlChecker;
import atws.shared.web.WebAppContext;

import java.util.ArrayList;
import java.util.List;

import resources.ResourceStrings;

import webapp.WebAction;

import ssoserver.SsoServer;

public class FAQWebAppActivity extends RestWebAppToolbarActivity implements ConfigMenuListener {

    @Override
    public FAQWebAppFragment createMainFragment() {
        FAQWebAppFragment f = new FAQWebAppFragment();
        f.setArguments(getIntent().getExtras());
        return f;
    }

    public boolean allowsRefresh() {
        return false;
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        WebAppContext context = ensureInitData();
        // With no context, both the help button and the title fallback are skipped.
        if (context != null) {
            if (UrlChecker.hasAction(WebAction.SHOW_CONTACT_US, context.getActions())) {
                // Toolbars without a btn_help view are skipped silently.
                for (TwsToolbar toolbar : (List<TwsToolbar>) getToolbars()) {
                    View button = toolbar.findViewById(R.id.btn_help);
                    if (button != null) {
                        button.setVisibility(View.VISIBLE);
                        button.setOnClickListener(helpClickListener);
                    }
                }
            }
            if (StringUtils.isEmpty(context.getTitle())) {
                setTitle(ResourceStrings.getString(R.string.FAQ_TITLE));
            }
        }
    }

    @Override
    public boolean isImpactApp() {
        return false;
    }

    @Override
    public int getHeaderLayoutRes() {
        return R.layout.webapp_toolbar_with_search;
    }

    /**
     * Returns an empty list instead of null when the fragment is not attached.
     */
    @Override
    public List getConfigMenuItems() {
        FAQWebAppFragment f = (FAQWebAppFragment) getMainFragment();
        return f != null ? f.getConfigMenuItems() : new ArrayList<>();
    }

    /**
     * A single listener instance is shared by every toolbar's help button.
     */
    public final View.OnClickListener helpClickListener = this::onHelpClicked;

    private void onHelpClicked(View button) {
        HelpLauncher.open(this, SsoServer.HELP_SERVICE);
    }
}
