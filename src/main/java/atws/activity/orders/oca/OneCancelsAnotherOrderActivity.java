/*
 * Hosts the one-cancels-another order screen as a single fragment under a custom toolbar header.
 * The toolbar title and the help entry both use the CONFIGURE_SMART_OCA string. The intent extras
 * this activity was started with become the fragment's arguments unchanged, and the config menu
 * holds a single item, which opens help.
 */
package atws.activity.orders.oca;

import atws.app.R;
import resources.ResourceStrings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import atws.activity.base.FragmentHostActivity;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.activity.configmenu.PageConfigContext;
import atws.shared.ui.TwsToolbar;
import atws.shared.util.UserSettings;

import java.util.ArrayList;
import java.util.List;

public final class OneCancelsAnotherOrderActivity extends FragmentHostActivity implements ConfigMenuListener {

    /**
     * Shows the help page keyed "oca_mobile", titled with the configure-OCA string; the
     * config-menu action below runs it.
     */
    private static final void logOpen() {
        UserSettings.showHelp("oca_mobile", ResourceStrings.getString(R.string.CONFIGURE_SMART_OCA));
    }

    @Override
    public int getHeaderLayoutRes() {
        return R.layout.header_title_text_toolbar;
    }

    @Override
    public boolean usesCustomHeader() {
        return true;
    }

    /**
     * The toolbar's navigation button acts like the back button.
     */
    @Override
    public void onNavMenuClick(View view) {
        super.onBackPressed();
    }

    @Override
    public List getConfigMenuItems() {
        // A one-item list: an ACTION entry tagged "AboutOCA" with the help icon, whose callback
        // runs logOpen.
        List<PageConfigContext> res = new ArrayList<PageConfigContext>();
        res.add(new PageConfigContext(2132082692, PageConfigContext.PageConfigType.ACTION, () -> logOpen(), null, "AboutOCA", Integer.valueOf(R.drawable.en_menu_help)));
        return res;
    }

    @Override
    public void onCreateContent(Bundle bundle) {
        super.onCreateContent(bundle);
        TwsToolbar primaryToolbar = getPrimaryToolbar();
        // The toolbar may be absent, so the title is set only when one exists.
        if (primaryToolbar != null) {
            primaryToolbar.setTitleText(ResourceStrings.getString(R.string.CONFIGURE_SMART_OCA));
        }
    }

    @Override
    public OneCancelsAnotherOrderFragment createMainFragment() {
        OneCancelsAnotherOrderFragment fragment = new OneCancelsAnotherOrderFragment();
        Intent intent = getIntent();
        // A null intent gives null arguments, so the fragment can start with no extras.
        fragment.setArguments(intent != null ? intent.getExtras() : null);
        return fragment;
    }
}
