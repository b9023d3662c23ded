package atws.shared.ui;

/**
 * The scrollable price panel of the order screens.
 */
public class PricePanelLayout {

    /** Whether the panel is expanded, and the page it shows; kept between screens. */
    public static class PricePanelState {
        public final boolean expanded;
        public final int position;

        public PricePanelState(boolean expanded, int position) {
            this.expanded = expanded;
            this.position = position;
        }
    }
}
