/*
 * Defines the kinds of contract selector, and WATCHLIST is the only one. Each constant carries a
 * top text, an action-button text and a list of extra market-data flags, all fixed when the enum
 * class initializes.
 */
package atws.activity.contractselector;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import columns.ColumnIds;
import resources.ResourceStrings;

public enum ContractSelectorType {
    /**
     * Both strings are looked up from resources once, when the enum initializes, and are not
     * refreshed afterwards.
     */
    WATCHLIST(ResourceStrings.getString(2132086327), ResourceStrings.getString(2132082771), CollectionsKt.listOf(ColumnIds.FLAG_WATCHLIST_EXTRA));

    private final List<Integer> additionalMktDataFlags;
    private final String actionButtonText;
    private final String topText;

    public static EnumEntries<ContractSelectorType> getEntries() {
        return $ENTRIES;
    }

    ContractSelectorType(String topText, String actionButtonText, List<Integer> additionalMktDataFlags) {
        this.topText = topText;
        this.actionButtonText = actionButtonText;
        this.additionalMktDataFlags = additionalMktDataFlags;
    }

    public final String getTopText() {
        return this.topText;
    }

    public final String getActionButtonText() {
        return this.actionButtonText;
    }

    public final List<Integer> getAdditionalMktDataFlags() {
        return this.additionalMktDataFlags;
    }

    /**
     * Built from values(), so getEntries returns this one list of constants on every call.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

}
