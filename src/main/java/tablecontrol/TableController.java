package tablecontrol;

import java.util.ArrayList;
import java.util.List;

import atws.activity.portfolio.PortfolioActivityBase;
import control.ControlRegistry;
import portfolio.Position;
import portfolio.PositionUtils;
import rows.TableRow;
import uportfolio.PortfolioListener;
import uportfolio.PortfolioSortField;
import uportfolio.UPortfolio;
import uportfolio.UPortfolioType;

/**
 * The positions table's data: the current account's portfolio of a type, its positions as the
 * model's rows (PositionModel.createRow), sorted by symbol (or in the server's order for the other
 * fields) and kept to those whose symbol or description holds the filter text.
 */
public class TableController implements PortfolioListener {
    private final PortfolioActivityBase m_model;
    private UPortfolioType m_portfolioType;
    private PortfolioSortField m_sortField;
    private boolean m_ascending;
    private String m_filter;
    private UPortfolio m_portfolio;
    private boolean m_snapshotReceived;
    private int m_firstRow;
    private final int m_pageMode;

    /**
     * @param ascending the persisted sort direction
     * @param absValues the persisted absolute-values flag (kept with the sorting)
     * @param pageMode  the rows the page shows at once
     */
    public TableController(PortfolioActivityBase model, UPortfolioType portfolioType, PortfolioSortField sortField,
                           boolean ascending, boolean absValues, int pageMode, int firstRow, Integer positionKey, Integer orderKey) {
        m_model = model;
        m_portfolioType = portfolioType != null ? portfolioType : UPortfolioType.COMMON;
        m_sortField = sortField != null ? sortField : PortfolioSortField.SYMBOL;
        m_ascending = ascending;
        m_firstRow = firstRow;
        m_pageMode = pageMode;
    }

    /** The table exists: the portfolio is asked for and heard. */
    public void onTableCreated() {
        subscribe();
    }

    public void subscribe() {
        ControlRegistry registry = ControlRegistry.getInstance();
        UPortfolio portfolio = registry.getOrCreatePortfolio(registry.getCurrentAccount(), m_portfolioType);
        if (m_portfolio != null && m_portfolio != portfolio) {
            m_portfolio.unregisterListener(this, false);
        }
        m_portfolio = portfolio;
        portfolio.addListener(this);
        requestData(portfolio);
    }

    /** Asks the server for the portfolio's positions (a filtered list asks with its filter). */
    public void requestData(UPortfolio portfolio) {
        portfolio.requestData(null, null);
    }

    /** The table view went away: the portfolio is no longer heard. */
    public void onModelViewReset() {
        if (m_portfolio != null) {
            m_portfolio.unregisterListener(this, true);
        }
    }

    public boolean isSnapshotReceived() {
        return m_snapshotReceived;
    }

    /** All rows are in: the progress indicator goes. */
    public void onDataDone() {
        m_model.setProgressVisible(false);
    }

    public void setFilter(String filter) {
        m_filter = filter;
        refresh(false);
    }

    public void setPortfolioType(UPortfolioType portfolioType) {
        if (portfolioType != null && portfolioType != m_portfolioType) {
            m_portfolioType = portfolioType;
            subscribe();
        }
    }

    public void setSortField(String fieldName) {
        m_sortField = PortfolioSortField.fromKey(fieldName);
        refresh(false);
    }

    public void applySorting(PortfolioSortField sortField, boolean ascending, boolean absValues, boolean fromServer) {
        m_sortField = sortField != null ? sortField : PortfolioSortField.SYMBOL;
        m_ascending = ascending;
        if (fromServer && m_portfolio != null) {
            requestData(m_portfolio);
        } else {
            refresh(false);
        }
    }

    /** The list moved by a page (direction -1 up, 1 down), or to its end with all. */
    public void scroll(int direction, boolean all) {
        int rows = m_model.getRowCount();
        m_firstRow = all ? (direction < 0 ? 0 : Math.max(rows - 1, 0)) : Math.max(0, Math.min(rows - 1, m_firstRow + direction * Math.max(m_pageMode, 1)));
        m_model.updateRow(m_firstRow, all);
    }

    /** Builds the rows anew from the portfolio's positions; with reload the server is asked again first. */
    public void refresh(boolean reload) {
        if (reload && m_portfolio != null) {
            requestData(m_portfolio);
            return;
        }
        List<Position> positions = new ArrayList<>();
        if (m_portfolio != null) {
            for (Position position : m_portfolio.getPositions()) {
                if (PositionUtils.matchesText(position, m_filter)) {
                    positions.add(position);
                }
            }
        }
        if (PortfolioSortField.SYMBOL.equals(m_sortField)) {
            positions.sort((a, b) -> String.valueOf(a.getSymbol()).compareToIgnoreCase(String.valueOf(b.getSymbol())));
            if (!m_ascending) {
                java.util.Collections.reverse(positions);
            }
        }
        List<TableRow> rows = new ArrayList<>();
        for (Position position : positions) {
            rows.add(m_model.createRow(position));
        }
        m_model.getRows().clear();
        m_model.getRows().addAll(rows);
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        m_model.updateAllRows();
    }

    /** The first answer is the snapshot: sorting applies from then on. */
    @Override
    public void onPositionsChanged(UPortfolio portfolio) {
        m_snapshotReceived = true;
        refresh(false);
        onDataDone();
    }

    @Override
    public void onPositionRemoved(UPortfolio portfolio, int id) {
        refresh(false);
    }
}
