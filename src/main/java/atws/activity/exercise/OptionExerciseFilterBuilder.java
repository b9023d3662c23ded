/*
 * Builds the saved filter string for the option-exercise portfolio table. It appends the base
 * prefix and a separator, then an "OE=" tag. That tag is always "OE=ALL" in impact builds;
 * otherwise it is chosen from the filter id stored in the user's persistent state.
 */
package atws.activity.exercise;

import atws.shared.persistent.PersistentState;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.ui.table.BaseLayoutManager;

import com.connection.fix.FixUtils;

import control.AppType;

import filters.FilterBuilderBase;

import java.util.Collection;

import uportfolio.PortfolioSortField;
import uportfolio.UPortfolioType;

import utils.Logger;

public class OptionExerciseFilterBuilder extends FilterBuilderBase {

    public OptionExerciseFilterBuilder(OptionExerciseListTableModel controllerDelegate, UPortfolioType uPortfolioType, PortfolioSortField filter, boolean activityStarted, int windowId, int bluePriceColor, Integer fontSize,
                                       Integer rowHeight) {
        super(controllerDelegate, uPortfolioType, filter, activityStarted, false, windowId, bluePriceColor, fontSize, rowHeight);
    }

    @Override
    public Boolean defaultFlag() {
        return null;
    }

    @Override
    public void appendFilter(StringBuilder savedData) {
        // The separator is added only when the prefix wrote something, so an empty prefix never
        // yields a leading separator.
        appendPrefix(savedData);
        if (savedData.length() > 0) {
            savedData.append(FixUtils.SEPARATOR);
        }

        // Impact builds always request every option exercise position
        if (AppType.impact()) {
            savedData.append("OE=ALL");
        } else {
            String oeTagTmpValue = "OE=ALL";
            PersistentState persistentState = UserPersistentStorage.getStorageApi();
            // Without persistent state, only a warning is logged. Nothing follows the prefix and
            // separator, not even the "OE=ALL" default.
            if (persistentState != null) {
                switch (OptionFilter.Companion.fromCode(persistentState.getFilterId())) {
                    case LONG_AND_SHORT:
                        oeTagTmpValue = "OE=ALL";
                        break;

                    case UPCOMING_EXP_AND_DIV:
                        oeTagTmpValue = "OE=EX_DIV";
                        break;

                    case EXP_IN_DAYS:
                        // The stored position value is reused as the day count. For example, a
                        // stored position of 7 gives "OE=EXP_DAYS", the separator, then "DAYS=7".
                        oeTagTmpValue = "OE=EXP_DAYS" + FixUtils.SEPARATOR + "DAYS=" + persistentState.getPosition();
                        break;

                    // Any filter code other than the three listed falls here and requests grouping
                    // by strategy.
                    default:
                        oeTagTmpValue = "OE=GROUP_BY_STRAT";
                        break;
                }
                savedData.append(oeTagTmpValue);
            } else {
                Logger.warn(PersistentState.class.getName() + " was null inside " + OptionExerciseFilterBuilder.class.getName());
            }
        }
    }

    @Override
    public Collection getColumns() {
        // Uses the same option-expiration layout as `OptionExerciseListTableModel.getTableLayout`.
        return BaseLayoutManager.optionExpirationLayout().getColumnsList();
    }

}
