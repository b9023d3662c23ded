package atws.shared.ui.component;

/**
 * A screen with a panel (the price panel) that the user expands or collapses; the screen keeps
 * the state.
 */
public interface PanelHost {
    void setPanelExpanded(boolean expanded);

    boolean isPanelExpanded();
}
