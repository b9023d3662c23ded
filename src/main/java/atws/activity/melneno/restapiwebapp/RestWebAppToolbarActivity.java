/*
 * Base for web-driven activities with a toolbar. It reads its WebAppContext lazily from the intent
 * extras. initToolbar sets the primary toolbar's title from the context's title, rendered as HTML.
 * It then gives each toolbar the drawable from getNavDrawable (back by default), together with
 * isEnabled, which returns false here.
 */
package atws.activity.melneno.restapiwebapp;

import android.text.Html;
import android.widget.TextView;

import atws.activity.melneno.WebDrivenActivity;
import atws.shared.ui.TwsToolbar;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.WebAppArgsReader;
import atws.shared.web.WebAppContext;

import java.util.List;

import common.StringUtils;

/**
 * Base activity for REST webapps with a toolbar.
 */
public abstract class RestWebAppToolbarActivity extends WebDrivenActivity {
    
    public WebAppContext initData;

    @Override
    public boolean isEnabled() {
        return false;
    }

    public void initToolbar() {
        // Reads the intent extras on first use, so initToolbar works before any other caller has
        // loaded the context.
        ensureInitData();
        String title = null;
        if (initData != null) {
            title = initData.getTitle();
        }
        // A missing or empty title leaves the toolbar's current title unchanged.
        if (StringUtils.isNotEmpty(title)) {
            setTitle2(title);
        }

        List<TwsToolbar> toolbars = getToolbars();
        for (TwsToolbar toolbar : toolbars) {
            BaseUIUtil.setNavigationDrawable(toolbar, isEnabled(), getNavDrawable());
        }
    }

    public void setTitle2(String title) {
        TextView view = (TextView) getPrimaryToolbar().getTitleView();
        // The title is parsed as HTML, so for example "A &amp; B" is shown as "A & B".
        view.setText(Html.fromHtml(title));
    }

    public TwsToolbar.NavDefaultDrawable getNavDrawable() {
        return TwsToolbar.NavDefaultDrawable.BACK; // override to set a custom navigation drawable
    }

    public WebAppContext ensureInitData() {
        if (initData == null) {
            // Read only once; later calls return the same context even if the activity gets a new
            // intent.
            initData = WebAppArgsReader.read(getIntent().getExtras());
        }
        return initData;
    }
}
