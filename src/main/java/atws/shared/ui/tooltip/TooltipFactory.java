package atws.shared.ui.tooltip;

/**
 * Where screens get their tooltips: the TooltipManager.
 */
public final class TooltipFactory {

    private TooltipFactory() {
    }

    public static TooltipManager instance() {
        return TooltipManager.getInstance();
    }
}
