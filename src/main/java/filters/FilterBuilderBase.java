package filters;

import atws.activity.portfolio.PortfolioActivityBase;
import atws.shared.ui.table.ColumnSpec;

import com.connection.fix.FixUtils;

import java.util.Collection;

import tablecontrol.TableController;

import uportfolio.PortfolioSortField;
import uportfolio.UPortfolio;
import uportfolio.UPortfolioType;

/**
 * The controller of a filtered positions list (the option exercise list): its portfolio request carries the
 * list's filter, tag=value pairs joined by FixUtils.SEPARATOR (the base prefix, then appendFilter's tags), and
 * the ids of the list's columns (getColumns).
 */
public abstract class FilterBuilderBase extends TableController {
    private final PortfolioSortField m_sortField;

    public FilterBuilderBase(PortfolioActivityBase controllerDelegate, UPortfolioType portfolioType, PortfolioSortField sortField,
                             boolean activityStarted, boolean ascending, int windowId, int bluePriceColor, Integer fontSize, Integer rowHeight) {
        super(controllerDelegate, portfolioType, sortField, ascending, false, 0, 0, null, null);
        m_sortField = sortField;
    }

    /** The list's default flag, written in the prefix (null: none). */
    public abstract Boolean defaultFlag();

    /** Appends the list's own filter tags to the prefix. */
    public abstract void appendFilter(StringBuilder savedData);

    /** The columns the list shows. */
    public abstract Collection getColumns();

    /** The tags every filtered list starts with: its sort field and its default flag, when it has them. */
    public void appendPrefix(StringBuilder savedData) {
        if (m_sortField != null) {
            savedData.append("SORT=").append(m_sortField.getKey());
        }
        Boolean flag = defaultFlag();
        if (flag != null) {
            if (savedData.length() > 0) {
                savedData.append(FixUtils.SEPARATOR);
            }
            savedData.append("DEFAULT=").append(flag ? 1 : 0);
        }
    }

    @Override
    public void requestData(UPortfolio portfolio) {
        StringBuilder filter = new StringBuilder();
        appendFilter(filter);
        StringBuilder columns = new StringBuilder();
        for (Object column : getColumns()) {
            String id = ((ColumnSpec) column).getId();
            if (id == null) {
                continue;
            }
            if (columns.length() > 0) {
                columns.append(FixUtils.SEPARATOR);
            }
            columns.append(id);
        }
        portfolio.requestData(null, columns.toString(), filter.toString());
    }
}
