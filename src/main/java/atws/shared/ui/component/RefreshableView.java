package atws.shared.ui.component;

/**
 * A view that redraws itself when what it shows changed behind its back (its background color).
 */
public interface RefreshableView {
    void refresh();
}
