package atws.shared.activity.configmenu;

import android.view.Gravity;
import android.view.View;

import atws.app.R;

import atws.shared.app.BaseApp;

/**
 * One row of a page menu: an action, a check box or switch with its state, a separator, the
 * feedback row, or a custom layout that a binder fills. The title is a text or a string resource.
 */
public class PageConfigContext {

    /**
     * The kind of a row, with the layout it shows in.
     */
    public enum PageConfigType {
        ACTION(R.layout.page_config_item, true, false, false, false, true),
        ACTION_NEW_BADGE(R.layout.page_config_item, true, false, false, true, true),
        CHECK_BOX(R.layout.page_config_item, false, true, false, false, false),
        CHECK_BOX_DISMISS(R.layout.page_config_item, false, true, false, false, true),
        SWITCH(R.layout.page_config_item, false, false, true, false, false),
        SWITCH_DISMISS(R.layout.page_config_item, false, false, true, false, true),
        SEPARATOR(R.layout.page_config_separator, false, false, false, false, false),
        FEEDBACK(R.layout.page_config_feedback, false, false, false, false, true),
        CUSTOM(R.layout.page_config_custom, false, false, false, false, false);

        private final int m_layout;
        private final boolean m_action;
        private final boolean m_checkbox;
        private final boolean m_switch;
        private final boolean m_newBadge;
        private final boolean m_dismiss;

        PageConfigType(int layout, boolean action, boolean checkbox, boolean isSwitch, boolean newBadge, boolean dismiss) {
            m_layout = layout;
            m_action = action;
            m_checkbox = checkbox;
            m_switch = isSwitch;
            m_newBadge = newBadge;
            m_dismiss = dismiss;
        }

        public int layoutResId() {
            return m_layout;
        }

        public int bottomSheetLayoutResId() {
            return m_layout;
        }

        public boolean isAction() {
            return m_action;
        }

        public boolean isCheckbox() {
            return m_checkbox;
        }

        public boolean isSwitch() {
            return m_switch;
        }

        public boolean showNewBadge() {
            return m_newBadge;
        }

        /**
         * The menu closes after the row is used.
         */
        public boolean shouldDismiss() {
            return m_dismiss;
        }
    }

    /**
     * Fills the view of a CUSTOM row.
     */
    public interface CustomViewBinder {
        void bind(View view, ConfigMenuListener listener);
    }

    /**
     * Fills a CUSTOM row for a screen that provides menu items.
     */
    public interface ConfigListener extends CustomViewBinder {
        void bindConfig(View view, ConfigMenuProvider configurable);

        @Override
        default void bind(View view, ConfigMenuListener listener) {
            bindConfig(view, listener instanceof ConfigMenuProvider ? (ConfigMenuProvider) listener : null);
        }
    }

    private final PageConfigType m_type;
    private final Object m_title;
    private final Runnable m_action;
    private final String m_accessibilityId;
    private Boolean m_state;
    private CharSequence m_subtitle;
    private boolean m_enabled = true;
    private Integer m_iconResId;
    private Runnable m_helpAction;
    private boolean m_highlighted;
    private boolean m_accentTitle;
    private boolean m_accentIcon;
    private boolean m_iconTintedAsTitle;
    private Integer m_iconTintAttr;
    private Integer m_titleColor;
    private int m_gravity = Gravity.START | Gravity.CENTER_VERTICAL;
    private int m_customLayoutResId;
    private CustomViewBinder m_customViewBinder;
    private boolean m_compact;
    private boolean m_fullWidth;
    private boolean m_showDivider = true;

    public PageConfigContext(PageConfigType type) {
        this(null, type, null, null, null);
    }

    /**
     * A CUSTOM row showing layoutResId, filled by binder.
     */
    public PageConfigContext(int layoutResId, CustomViewBinder binder, String accessibilityId) {
        this(null, PageConfigType.CUSTOM, null, null, accessibilityId);
        m_customLayoutResId = layoutResId;
        m_customViewBinder = binder;
    }

    /**
     * @param stateOrSubtitle the Boolean state of a check box or switch, or the subtitle text
     */
    public PageConfigContext(Object title, PageConfigType type, Runnable action, Object stateOrSubtitle, String accessibilityId) {
        m_title = title;
        m_type = type;
        m_action = action;
        m_accessibilityId = accessibilityId;
        if (stateOrSubtitle instanceof Boolean) {
            m_state = (Boolean) stateOrSubtitle;
        } else if (stateOrSubtitle instanceof CharSequence) {
            m_subtitle = (CharSequence) stateOrSubtitle;
        }
    }

    public PageConfigContext(Object title, PageConfigType type, Runnable action, Object stateOrSubtitle, String accessibilityId, Integer iconResId) {
        this(title, type, action, stateOrSubtitle, accessibilityId);
        m_iconResId = iconResId;
    }

    public PageConfigContext(Object title, PageConfigType type, Runnable action, Object stateOrSubtitle, boolean enabled, String accessibilityId) {
        this(title, type, action, stateOrSubtitle, accessibilityId);
        m_enabled = enabled;
    }

    public PageConfigContext(Object title, PageConfigType type, Runnable action, Object stateOrSubtitle, boolean enabled, String accessibilityId, Integer iconResId) {
        this(title, type, action, stateOrSubtitle, enabled, accessibilityId);
        m_iconResId = iconResId;
    }

    public PageConfigContext(Object title, PageConfigType type, Runnable action, Object stateOrSubtitle, String accessibilityId, boolean highlighted, boolean accentTitle) {
        this(title, type, action, stateOrSubtitle, accessibilityId);
        m_highlighted = highlighted;
        m_accentTitle = accentTitle;
    }

    public PageConfigContext(Object title, PageConfigType type, Runnable action, Object stateOrSubtitle, boolean enabled, String accessibilityId, Runnable helpAction, Integer iconResId) {
        this(title, type, action, stateOrSubtitle, enabled, accessibilityId, iconResId);
        m_helpAction = helpAction;
    }

    public PageConfigContext(Object title, PageConfigType type, Runnable action, Object stateOrSubtitle, boolean enabled, String accessibilityId, Integer iconResId, boolean accentIcon) {
        this(title, type, action, stateOrSubtitle, enabled, accessibilityId, iconResId);
        m_accentIcon = accentIcon;
    }

    public PageConfigType getType() {
        return m_type;
    }

    /**
     * The title: the text given, or the text of the string resource given.
     */
    public CharSequence getTitle() {
        if (m_title instanceof Integer) {
            int res = (Integer) m_title;
            return res != 0 ? BaseApp.instance().getString(res) : null;
        }
        return m_title instanceof CharSequence ? (CharSequence) m_title : m_title != null ? m_title.toString() : null;
    }

    public CharSequence getSubtitle() {
        return m_subtitle;
    }

    public void setSubtitle(CharSequence subtitle) {
        m_subtitle = subtitle;
    }

    public Runnable getAction() {
        return m_action;
    }

    public String getAccessibilityId() {
        return m_accessibilityId;
    }

    /**
     * The row's key: its accessibility id.
     */
    public String getKey() {
        return m_accessibilityId;
    }

    public Boolean getState() {
        return m_state;
    }

    public void setState(Boolean state) {
        m_state = state;
    }

    public boolean isEnabled() {
        return m_enabled;
    }

    public void setEnabled(boolean enabled) {
        m_enabled = enabled;
    }

    public Integer getIconResId() {
        return m_iconResId;
    }

    public void setIconResId(int iconResId) {
        m_iconResId = iconResId;
    }

    public Runnable getHelpAction() {
        return m_helpAction;
    }

    public boolean hasHelp() {
        return m_helpAction != null;
    }

    public boolean isHighlighted() {
        return m_highlighted;
    }

    /** An active row (a running plan, a chosen option) shows highlighted. */
    public void setActive(boolean active) {
        m_highlighted = active;
    }

    public boolean isAccentTitle() {
        return m_accentTitle;
    }

    public boolean isAccentIcon() {
        return m_accentIcon;
    }

    public boolean isIconTintedAsTitle() {
        return m_iconTintedAsTitle;
    }

    public Integer getIconTintAttr() {
        return m_iconTintAttr;
    }

    /**
     * The icon takes the colour of a theme attribute.
     */
    public void setIconColorAttr(Integer attr) {
        m_iconTintAttr = attr;
        m_iconTintedAsTitle = attr == null;
    }

    public Integer getTitleColor() {
        return m_titleColor;
    }

    /**
     * The title takes the colour of a theme attribute.
     */
    public void setTextColorAttr(Integer attr) {
        m_titleColor = attr;
    }

    public int getGravity() {
        return m_gravity;
    }

    public void setGravity(int gravity) {
        m_gravity = gravity;
    }

    public int getCustomLayoutResId() {
        return m_customLayoutResId;
    }

    public CustomViewBinder getCustomViewBinder() {
        return m_customViewBinder;
    }

    public boolean isCompact() {
        return m_compact;
    }

    public void setCompact(boolean compact) {
        m_compact = compact;
    }

    /** A padded separator keeps its gaps: the opposite of compact. */
    public void setPadded(boolean padded) {
        m_compact = !padded;
    }

    public boolean isFullWidth() {
        return m_fullWidth;
    }

    public void setFullWidth(boolean fullWidth) {
        m_fullWidth = fullWidth;
    }

    public boolean isShowDivider() {
        return m_showDivider;
    }

    public void setShowDivider(boolean showDivider) {
        m_showDivider = showDivider;
    }

    /** A separator keeps a gap above and below it, unless it is compact. */
    public boolean hasTopMargin() {
        return m_type == PageConfigType.SEPARATOR && !m_compact;
    }

    public boolean hasBottomMargin() {
        return hasTopMargin();
    }

    @Override
    public String toString() {
        return "PageConfigContext[" + m_type + " " + getKey() + "]";
    }
}
