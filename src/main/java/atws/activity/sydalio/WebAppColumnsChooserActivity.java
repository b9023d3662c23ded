/*
 * Opens a web-driven columns chooser for a table layout. The start variants all funnel into
 * startWithSecTypeAndTitle, which packs the layout id, layout type value and optional security
 * type and title into extras and starts for result with COLUMNS_CHOOSER. Those extras become the
 * fragment's arguments. getResultIntent returns the layout id to the caller, or the base result
 * when no id was passed.
 */
package atws.activity.sydalio;

import common.StringUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import atws.activity.melneno.WebDrivenActivity;
import atws.shared.ui.table.TableLayout;
import atws.shared.util.RequestCodes;

/**
 * Activity hosting web driven replacement of Columns Chooser UI.
 */
public class WebAppColumnsChooserActivity extends WebDrivenActivity {

    public static void start(Activity host, TableLayout layout) {
        startWithSecType(host, layout, null);
    }

    public static void startWithSecType(Activity host, TableLayout layout, String secType) {
        startWithSecTypeAndTitle(host, layout, secType, null);
    }

    public static void startWithSecTypeAndTitle(Activity host, TableLayout layout, String secType, String title) {
        Intent intent = new Intent(host, WebAppColumnsChooserActivity.class);
        intent.putExtra("atws.layout_id", layout.getLayoutId());
        intent.putExtra("atws.layout_type", layout.getLayoutType().getValue());
        // A null or empty security type is left out, so the fragment reads null for it.
        if (StringUtils.isNotEmpty(secType)) {
            intent.putExtra("atws.activity.secType", secType);
        }
        if (StringUtils.isNotEmpty(title)) {
            intent.putExtra("atws.activity.title", title);
        }
        // With SINGLE_TOP plus CLEAR_TOP, an existing instance of this activity is brought to the
        // top and, if it is on top, gets onNewIntent rather than being recreated. The fragment
        // then reloads using the new extras.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        host.startActivityForResult(intent, RequestCodes.COLUMNS_CHOOSER);
    }

    @Override
    public void onCreateContent(Bundle state) {
        super.onCreateContent(state);
        // The title is applied here and again in createMainFragment, and both read the same extra.
        if (getIntent().hasExtra("atws.activity.title")) {
            setTitle(getIntent().getStringExtra("atws.activity.title"));
        }
    }

    @Override
    public Intent getResultIntent() {
        String layoutId = null;
        Intent intent = getIntent();
        if (intent != null) {
            layoutId = intent.getStringExtra("atws.layout_id");
        }
        // Example: launched without "atws.layout_id" (or with ""), the caller gets the base result
        // intent; with "L1" it gets a fresh intent carrying only "atws.layout_id"="L1".
        if (StringUtils.isEmpty(layoutId)) {
            return super.getResultIntent();
        } else {
            Intent result = new Intent();
            result.putExtra("atws.layout_id", layoutId);
            return result;
        }
    }

    @Override
    public WebAppColumnsChooserFragment createMainFragment() {
        WebAppColumnsChooserFragment result = new WebAppColumnsChooserFragment();
        result.setArguments(getIntent().getExtras());
        // getExtras() is dereferenced without a check. Launching through the start methods always
        // adds layout extras, so it is non-null on that path.
        String title = getIntent().getExtras().getString("atws.activity.title");
        if (StringUtils.isNotEmpty(title)) {
            setTitle(title);
        }
        return result;
    }

    @Override
    public boolean isTransparent() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public int getHeaderLayoutRes() {
        return 2131625671;
    }
}
