package atws.ui.scanner;

import android.content.Context;
import android.content.Intent;

import atws.activity.ccpcloud.ScannersWebAppActivity;
import atws.activity.scanners.ScannersListActivity;
import atws.activity.screenersv2.ScreenerActivity;
import atws.app.R;
import resources.ResourceStrings;
import scanner.ScannerLauncher;
import utils.FeaturesHelper;

/**
 * The kinds of scanner screens the menus open: the stock scanners list, the advanced scanner
 * (kept in the server's cloud storage, CCP) and the screener. Each names its navigation menu
 * entry and its title, and builds the intent that opens its screen.
 */
public enum AScannerType {
    STOCK_SCANNER("SCANNERS", R.string.TOOL_STOCK_SCANNER),
    CCP_SCANNER("ADVANCED_SCANNER", R.string.TOOL_ADVANCED_SCANNER),
    SCREENER("SCREENER", R.string.TOOL_ADVANCED_SCREENER);

    private final String m_menuItemConstant;
    private final int m_titleResId;

    AScannerType(String menuItemConstant, int titleResId) {
        m_menuItemConstant = menuItemConstant;
        m_titleResId = titleResId;
    }

    /** The scanner the user has: the advanced one when scanners are kept on CCP, else the stock scanners. */
    public static AScannerType allowedScanner() {
        return FeaturesHelper.instance().scannersOnCcp() ? CCP_SCANNER : STOCK_SCANNER;
    }

    public static AScannerType allowedStockScanner() {
        return STOCK_SCANNER;
    }

    /** The key of its navigation menu entry. */
    public String menuItemConstant() {
        return m_menuItemConstant;
    }

    /** The title of the entry that creates a new one. */
    public String titleNew() {
        return ResourceStrings.getString(m_titleResId);
    }

    public int menuItemDrawable() {
        return R.drawable.ic_launchpad_tool;
    }

    public boolean showNewLabel() {
        return false;
    }

    /** A quotes page's menu offers it: only a cloud scanner becomes a watchlist page there. */
    public boolean showInQuotesContextMenu() {
        return this == CCP_SCANNER;
    }

    /** The intent that opens its screen; a cloud scanner's JSON, when given, opens that scanner, else the cloud scanners' library. */
    public Intent intentToOpenScreen(Context context, String cloudScannerJson) {
        switch (this) {
            case CCP_SCANNER:
                return cloudScannerJson != null
                        ? ScannerLauncher.createCloudScannerIntent(context, null, cloudScannerJson)
                        : new Intent(context, ScannersWebAppActivity.class);
            case SCREENER:
                return new Intent(context, ScreenerActivity.class);
            default:
                return new Intent(context, ScannersListActivity.class);
        }
    }
}
