package atws.shared.account;

/**
 * Where an account chooser is shown: the main one (PRIMARY_CHOOSER), the one of an order ticket
 * (PRIMARY_CHOOSER_FOR_ORDER_PLACE_CONTEXT), or the chooser of an allocation with its sub
 * accounts (SECONDARY_CHOOSER_WITH_SUB_ACCOUNTS). It travels by name (modeByName).
 */
public enum ExpandableAllocationDisplayMode {
    PRIMARY_CHOOSER,
    PRIMARY_CHOOSER_FOR_ORDER_PLACE_CONTEXT,
    SECONDARY_CHOOSER_WITH_SUB_ACCOUNTS;

    /** The mode of the name; an unknown or missing name gives PRIMARY_CHOOSER. */
    public static ExpandableAllocationDisplayMode modeByName(String name) {
        for (ExpandableAllocationDisplayMode mode : values()) {
            if (mode.name().equals(name)) {
                return mode;
            }
        }
        return PRIMARY_CHOOSER;
    }
}
