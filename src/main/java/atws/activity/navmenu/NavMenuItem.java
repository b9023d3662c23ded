package atws.activity.navmenu;

import java.util.Collections;
import java.util.List;

/**
 * A row of the navigation menu: its type (which decides its view) and the rows it expands into.
 */
public interface NavMenuItem {

    /** The kinds of menu rows; value is the row's view type. */
    enum Type {
        HEADER, FOOTER, SPACING, DIVIDER, TOP_ACTIONS,
        BASIC_TWS, BASIC_IMPACT,
        EXPANDABLE, EXPANDED, EXPANDED_TRADE, EXPANDED_ACCOUNT, EXPANDED_TRANSFERS, EXPANDED_RESEARCH, EXPANDED_HELP,
        DEBIT_CARD, TWO_FACTOR_TWS, TWO_FACTOR_IMPACT,
        FRIEND_REFERRAL, IMPACT_FRIEND_REFERRAL,
        PENDING_TASKS_OPEN_URL, PENDING_TASKS_OPEN_URL_IMPACT,
        LOG_OUT, ACCOUNT_SUMMARY, IMPACT_ACCOUNT_SUMMARY, CARBON_OFFSETS, ADS, EXCESS_LIQUIDITY,
        COMPLETE_APPLICATION, SESSION_PAUSED, NAV_MENU_DEPRECATION_BANNER,
        ACCOUNT_SELECTOR, ACCOUNT_MENU_GENERAL_ITEM, ACCOUNT_MENU_COLOR_DOT_ITEM, ACCOUNT_MENU_FORECAST_TRADER,
        ACCOUNT_MENU_PROMINENT_REDIRECT_ITEM, ACCOUNT_MENU_PROMINENT;

        public int getValue() {
            return ordinal();
        }
    }

    Type getType();

    /** The rows the item expands into; a plain row has none. */
    default List getChildren() {
        return Collections.emptyList();
    }

    default int getChildCount() {
        return getChildren().size();
    }
}
