/*
 * Lists the four selectors offered when modifying a saved screener, each with an icon resource id,
 * a label read from string resources, and a flag for popup menu actions.
 */
package atws.activity.screenersv2.savedscreeners.modify;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ModifyScreenerSelectorType {
    /**
     * Labels are looked up once, when the enum class is initialised, so each constant keeps the
     * string that was returned at that moment.
     */
    REGION(2131231499, resources.ResourceStrings.getString(2132085559), true),
    PRODUCT(2131231373, resources.ResourceStrings.getString(2132085465), true),
    INDUSTRY(2131231396, resources.ResourceStrings.getString(2132084658), false),
    EXCHANGE(2131231439, resources.ResourceStrings.getString(2132083640), false);

    private static final EnumEntries<ModifyScreenerSelectorType> $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int iconResId;
    private final String label;
    /**
     * True for REGION and PRODUCT, false for INDUSTRY and EXCHANGE.
     */
    private final boolean isPopupMenuAction;

    public static EnumEntries<ModifyScreenerSelectorType> getEntries() {
        return $ENTRIES;
    }

    ModifyScreenerSelectorType(int iconResId, String label, boolean isPopupMenuAction) {
        this.iconResId = iconResId;
        this.label = label;
        this.isPopupMenuAction = isPopupMenuAction;
    }

    public final int getIconResId() {
        return this.iconResId;
    }

    public final String getLabel() {
        return this.label;
    }

    public final boolean isPopupMenuAction() {
        return this.isPopupMenuAction;
    }
}
