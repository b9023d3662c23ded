package atws.activity.base;

import atws.shared.ui.TwsToolbar;

/**
 * How a screen's toolbar behaves: whether it shows, the navigation button it shows, what back does
 * (the activity goes back, the web page goes back in its history, the screen handles it) and what
 * else the toolbar carries (the account chooser, the page menu).
 */
public class ActionBarConfig {

    /** Back leaves the screen. */
    public static final ActionBarConfig DEFAULT = new ActionBarConfig(true, TwsToolbar.NavDefaultDrawable.BACK, false, false, true, false);
    public static final ActionBarConfig NONE = new ActionBarConfig(true, TwsToolbar.NavDefaultDrawable.NONE, false, false, true, false);
    public static final ActionBarConfig BACK = DEFAULT;
    public static final ActionBarConfig NATIVE_BACK = DEFAULT;
    public static final ActionBarConfig NAVIGATION_ARROW = DEFAULT;
    public static final ActionBarConfig CLOSE = new ActionBarConfig(true, TwsToolbar.NavDefaultDrawable.CLOSE, false, false, true, false);
    /** Back goes back in the web page's history first. */
    public static final ActionBarConfig HISTORY_BACK = new ActionBarConfig(true, TwsToolbar.NavDefaultDrawable.BACK, true, false, true, false);
    /** No toolbar. */
    public static final ActionBarConfig HIDDEN = new ActionBarConfig(false, TwsToolbar.NavDefaultDrawable.NONE, false, false, true, false);
    /** The screen handles back itself. */
    public static final ActionBarConfig HANDLED = new ActionBarConfig(true, TwsToolbar.NavDefaultDrawable.BACK, false, true, false, false);
    /** Back at the top of the screen leaves the app. */
    public static final ActionBarConfig ALLOW_EXIT = new ActionBarConfig(true, TwsToolbar.NavDefaultDrawable.HAMBURGER, false, false, true, false);
    public static final ActionBarConfig ACCOUNT_CHOOSER = new ActionBarConfig(true, TwsToolbar.NavDefaultDrawable.BACK, false, false, true, true);
    /** The toolbar of a web page that fills the screen with its own content. */
    public static final ActionBarConfig configWithContent = new ActionBarConfig(true, TwsToolbar.NavDefaultDrawable.HAMBURGER, true, false, true, false);

    private final boolean m_visible;
    private final TwsToolbar.NavDefaultDrawable m_navDrawable;
    private final boolean m_historyBack;
    private final boolean m_backHandled;
    private final boolean m_allowsExit;
    private final boolean m_accountChooser;

    public ActionBarConfig() {
        this(true, TwsToolbar.NavDefaultDrawable.BACK, false, false, true, false);
    }

    public ActionBarConfig(boolean visible, TwsToolbar.NavDefaultDrawable navDrawable, boolean historyBack, boolean backHandled, boolean allowsExit, boolean accountChooser) {
        m_visible = visible;
        m_navDrawable = navDrawable;
        m_historyBack = historyBack;
        m_backHandled = backHandled;
        m_allowsExit = allowsExit;
        m_accountChooser = accountChooser;
    }

    /**
     * Whether the style lets back leave the screen.
     */
    public static boolean isSupported(Object style) {
        return style instanceof ActionBarConfig ? ((ActionBarConfig) style).allowsExit() : style != null;
    }

    public boolean isVisible() {
        return m_visible;
    }

    public boolean isActionBarShown() {
        return m_visible;
    }

    public boolean isActionBarHidden() {
        return !m_visible;
    }

    public TwsToolbar.NavDefaultDrawable getNavDrawable() {
        return m_navDrawable;
    }

    public boolean isNavigationEnabled() {
        return m_navDrawable != TwsToolbar.NavDefaultDrawable.NONE;
    }

    public boolean isHistoryBack() {
        return m_historyBack;
    }

    public boolean isBackHandled() {
        return m_backHandled;
    }

    public boolean allowsExit() {
        return m_allowsExit;
    }

    public boolean showsAccountChooser() {
        return m_accountChooser;
    }

    public boolean isConfigMenuOpen() {
        return false;
    }
}
