package header;

import android.view.View;

import atws.activity.base.BaseActivity;
import atws.shared.ui.TwsToolbar;

import java.util.ArrayList;
import java.util.List;

/**
 * The header of a screen: its toolbars' title and icons. Screens with a header of their own
 * name its views (getViews / getHeaderViews).
 */
public class HeaderController {

    private final BaseActivity m_activity;
    private CharSequence m_title;

    public HeaderController(BaseActivity activity) {
        m_activity = activity;
    }

    /** The views of the header: the screen's toolbars unless a screen names others. */
    public List getViews() {
        return new ArrayList<View>(m_activity.getToolbars());
    }

    public List getHeaderViews() {
        return getViews();
    }

    public CharSequence getTitle() {
        return m_title;
    }

    public void setTitle(CharSequence title) {
        m_title = title;
        for (TwsToolbar toolbar : m_activity.getToolbars()) {
            toolbar.setTitleText(title);
        }
    }

    /** Sets the title when it differs from the one shown. */
    public void updateTitle(CharSequence title) {
        if (title != null && !title.toString().contentEquals(m_title == null ? "" : m_title)) {
            setTitle(title);
        }
    }

    public void refreshIcons() {
        for (TwsToolbar toolbar : m_activity.getToolbars()) {
            toolbar.refresh();
        }
    }

    /** Shows the title again and refreshes the icons. */
    public void refresh() {
        if (m_title != null) {
            setTitle(m_title);
        }
        BaseActivity.updateIconsVisibility(m_activity);
    }
}
