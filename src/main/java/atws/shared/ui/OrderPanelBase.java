package atws.shared.ui;

import android.view.View;
import android.widget.TextView;

/**
 * A section of an order screen that folds: a header (headerViewId, with the section's title) and
 * the section's content (containerId), both inside the panel's view. A tap on the header shows or
 * hides the content, except while the section is busy (setInProgress). Subclasses fill the
 * content when their data changes (onUpdate).
 */
public class OrderPanelBase {
    private final View m_panel;
    private final View m_header;
    private final View m_content;
    private final String m_headerText;
    private boolean m_expanded;
    private boolean m_inProgress;

    /**
     * indented: the content starts where the header's text starts (the header's start padding).
     */
    public OrderPanelBase(View panel, int containerId, int headerViewId, String headerText, boolean indented) {
        m_panel = panel;
        m_headerText = headerText;
        m_header = panel != null ? panel.findViewById(headerViewId) : null;
        m_content = panel != null ? panel.findViewById(containerId) : null;
        if (indented && m_header != null && m_content != null) {
            m_content.setPaddingRelative(m_header.getPaddingStart(), m_content.getPaddingTop(), m_content.getPaddingEnd(), m_content.getPaddingBottom());
        }
        if (m_header != null) {
            m_header.setOnClickListener(v -> {
                if (!m_inProgress) {
                    setExpanded(!m_expanded);
                }
            });
        }
        updatePanel();
    }

    public View getPanelView() {
        return m_panel;
    }

    public View getContentView() {
        return m_content;
    }

    public View getContent() {
        return m_content;
    }

    public boolean isExpanded() {
        return m_expanded;
    }

    public void setExpanded(boolean expand) {
        m_expanded = expand;
        refreshState();
    }

    /** While busy, the header doesn't fold or unfold the section. */
    public void setInProgress(boolean inProgress) {
        m_inProgress = inProgress;
        if (m_header != null) {
            m_header.setEnabled(!inProgress);
        }
    }

    /** The section's data changed: subclasses show it. */
    public void onUpdate() {
    }

    /** Shows the data again (onUpdate) and the folded state. */
    public void refresh() {
        onUpdate();
        refreshState();
    }

    /** Shows the content when the section is unfolded, and marks the header so. */
    public void refreshState() {
        if (m_content != null) {
            m_content.setVisibility(m_expanded ? View.VISIBLE : View.GONE);
        }
        if (m_header != null) {
            m_header.setActivated(m_expanded);
        }
    }

    /** Shows the header's title and the folded state. */
    public void updatePanel() {
        if (m_header instanceof TextView && m_headerText != null) {
            ((TextView) m_header).setText(m_headerText);
        }
        refreshState();
    }
}
