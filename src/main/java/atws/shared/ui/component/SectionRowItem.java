package atws.shared.ui.component;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A row that opens and closes a section (the post-trade details toggle): a tap runs its toggle;
 * the row's activated state shows it open, so its drawables (a chevron) follow.
 */
public class SectionRowItem {
    private final View m_row;

    public SectionRowItem(View row, Function0<Unit> onToggle) {
        m_row = row;
        row.setOnClickListener(v -> onToggle.invoke());
    }

    /** Opens or closes the row; without animation its drawables jump to the new state. */
    public void setExpanded(boolean expanded, boolean animate) {
        m_row.setActivated(expanded);
        if (!animate) {
            m_row.jumpDrawablesToCurrentState();
        }
    }

    public void setEnabled(boolean enabled) {
        m_row.setEnabled(enabled);
        m_row.setClickable(enabled);
    }
}
