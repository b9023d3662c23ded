package app.layout;

import atws.shared.ui.table.BaseLayoutManager;
import atws.shared.ui.table.TableLayout;
import watchlist.QuotesPage;
import watchlist.QuotesRowAdapter;

/**
 * The loading state and the column layout of a quotes page. init() installs the app's table
 * layouts (the LayoutTypes) once, at the start of the platform.
 */
public class ProgressDialogBuilder {
    public final QuotesPage page;
    public final String screenName;

    public ProgressDialogBuilder(QuotesPage page, String screenName) {
        this.page = page;
        this.screenName = screenName;
    }

    /** Installs the layout manager of the app's tables, with every kind of table of the app. */
    public static void init() {
        if (BaseLayoutManager.instance() == null) {
            LayoutTypes.watchlist.getName();
            BaseLayoutManager.setInstance(new BaseLayoutManager() {
            });
        }
    }

    public static ProgressDialogBuilder create(QuotesPage page, String screenName) {
        return new ProgressDialogBuilder(page, screenName);
    }

    /** The column layout of the page. */
    public static TableLayout createColumnsLayout(QuotesPage page, String screenName) {
        return QuotesRowAdapter.layoutOf(page);
    }

    public TableLayout getLayout() {
        return QuotesRowAdapter.layoutOf(page);
    }

    /** Shows the page as loading until its rows come again. */
    public void show() {
        if (page != null) {
            page.setLoaded(false);
        }
    }
}
