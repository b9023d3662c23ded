/*
 * Describes one row of an order-conditions list. Each row reports its kind from ConditionItemType
 * and a string id. A row may also override whether it is disabled or is a condition cell, and both
 * are false by default. Each kind carries a fixed numeric id alongside the constant.
 */
package atws.activity.orders.orderconditions;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public interface IConditionItem {

    enum ConditionItemType {
        HEADER(0),
        GFIS_AD(1),
        MODIFICATION_DISCLAIMER(2),
        ALLOW_EXT_HOURS(3),
        INFO_BANNER(4),
        AVAILABLE_CONDITION_ITEM(5),
        AND_OR(6),
        CONDITION_CELL_PRICE(7),
        CONDITION_CELL_TOOL_WITH_LABEL(8),
        CONDITION_CELL_INSTRUMENT_TRADED(9),
        CONDITION_CELL_USER_METRICS(10),
        CONDITION_CELL_DATE_TIME(11),
        GROUP_VERTICAL_EDGE(12),
        PLACEHOLDER(13),
        FOOTER(14);

        /**
         * Built once from values(), so getEntries returns the same list of constants in
         * declaration order.
         */
        private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
        /**
         * Ids run from 0 to 14 in declaration order, so each id equals the constant's ordinal.
         */
        private final int id;

        ConditionItemType(int id) {
            this.id = id;
        }

        public static EnumEntries<ConditionItemType> getEntries() {
            return $ENTRIES;
        }

        public final int getId() {
            return this.id;
        }
    }

    ConditionItemType getType();

    String getId();

    /**
     * Rows are enabled unless an implementer overrides this.
     */
    default boolean isDisabled() {
        return false;
    }

    /** A condition cell (not a header, connector or notice of the list). */
    default boolean isConditionCell() {
        return false;
    }
}
