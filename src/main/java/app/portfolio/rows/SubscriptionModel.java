package app.portfolio.rows;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import account.Account;
import atws.activity.partitions.PartitionedPortfolioActivity;
import atws.activity.portfolio.PortfolioTableBase;
import atws.shared.activity.partitions.PartitionedPortfolioRowType;
import atws.shared.persistent.PersistentSettings;
import control.ControlRegistry;
import portfolio.Partition;
import portfolio.PortfolioRow;
import portfolio.Position;
import portfolio.PositionUtils;
import portfolio.RowAnimation;
import portfolio.RowTypeFlags;
import rows.TableRow;
import uportfolio.PortfolioListener;
import uportfolio.PortfolioSortField;
import uportfolio.UPortfolio;
import uportfolio.UPortfolioType;

/**
 * The partitioned portfolio's model: the positions of the current account's portfolio (of the
 * adapter's type), as a section row for the account with its position rows under it, the cash
 * positions after a cash header row. A section's rows are shown while it is expanded; a tap on a
 * section opens or closes it through a RowAnimation, and while one runs the model is animating.
 * The local search (filter text or a symbol) keeps the positions whose symbol or description holds it.
 */
public class SubscriptionModel extends PortfolioTableBase implements PortfolioListener {

    /** What the screen shows above the list: the banner while the portfolio isn't visible. */
    public static class State {
        private boolean m_bannerShown;

        public boolean isBannerShown() {
            return m_bannerShown;
        }

        public void setBannerShown(boolean bannerShown) {
            m_bannerShown = bannerShown;
        }
    }

    /** The rows asked with the positions: the cash by currency (RowTypeFlags' CASH). */
    private static final String CASH_ROWS = cashRows();

    private final int m_viewportRows;
    private final int m_sectionStyle;
    private final State m_state = new State();
    private final Set<String> m_collapsedSections = new HashSet<>();
    private final List<Runnable> m_animationCancelListeners = new ArrayList<>();
    private UPortfolioType m_portfolioType;
    private UPortfolio m_portfolio;
    private PortfolioSortField m_sortField = PortfolioSortField.SYMBOL;
    private boolean m_sortDescending;
    private String m_filterText;
    private String m_searchSymbol;
    private List<Integer> m_collapsibleRows;
    private boolean m_animating;
    private int m_firstVisibleRow;
    private int m_lastVisibleRow = -1;

    /**
     * @param viewportRows how many rows the list shows at once (the view's initial mode)
     * @param sectionStyle 0 for the regular section rows, otherwise the wide ones
     */
    public SubscriptionModel(PartitionedPortfolioActivity adapter, int viewportRows, int sectionStyle) {
        super(adapter);
        m_viewportRows = viewportRows;
        m_sectionStyle = sectionStyle;
        // The adapter's type isn't set yet while its constructor creates the model: the same setting picks it.
        m_portfolioType = PersistentSettings.instance.isFxPortfolio() ? UPortfolioType.COMMON_FOREX : UPortfolioType.COMMON;
    }

    public State getState() {
        return m_state;
    }

    public boolean useWideSections() {
        return m_sectionStyle != 0;
    }

    /** Listens to the current account's portfolio and asks the server for it. */
    @Override
    public void subscribe() {
        ControlRegistry registry = ControlRegistry.getInstance();
        Account account = registry.getCurrentAccount();
        UPortfolio portfolio = registry.getOrCreatePortfolio(account, m_portfolioType);
        if (m_portfolio != portfolio) {
            unsubscribe();
            m_portfolio = portfolio;
        }
        portfolio.addListener(this);
        portfolio.requestData(CASH_ROWS, null);
    }

    @Override
    public void unsubscribe() {
        UPortfolio portfolio = m_portfolio;
        if (portfolio != null) {
            portfolio.unregisterListener(this, false);
        }
    }

    @Override
    public void requestData() {
        subscribe();
    }

    public void setPortfolioType(UPortfolioType portfolioType) {
        if (portfolioType != null && portfolioType != m_portfolioType) {
            m_portfolioType = portfolioType;
            if (m_portfolio != null) {
                subscribe();
            }
        }
    }

    public void setFilterText(String filterText) {
        m_filterText = filterText;
        rebuildRows();
    }

    public void setSearchSymbol(String symbol) {
        m_searchSymbol = symbol;
        rebuildRows();
    }

    @Override
    public boolean applyFilters(PortfolioSortField sortField, boolean descending, boolean loadFromServer, boolean uiInvoke) {
        m_sortField = sortField != null ? sortField : PortfolioSortField.SYMBOL;
        m_sortDescending = descending;
        if (loadFromServer && m_portfolio != null) {
            m_portfolio.requestData(CASH_ROWS, null);
        } else {
            rebuildRows();
        }
        return true;
    }

    /** The rows from firstRow to lastRow are on screen; they are redrawn when that changed or when forced. */
    public void setViewport(int firstRow, int lastRow, boolean force) {
        boolean changed = firstRow != m_firstVisibleRow || lastRow != m_lastVisibleRow;
        m_firstVisibleRow = firstRow;
        m_lastVisibleRow = lastRow;
        if (changed || force) {
            notifyRowsChanged();
        }
    }

    public int getViewportRows() {
        return m_viewportRows;
    }

    public List<Integer> getCollapsibleRows() {
        return m_collapsibleRows;
    }

    public void setCollapsibleRows(List<Integer> collapsibleRows) {
        m_collapsibleRows = collapsibleRows;
    }

    /** The table's expanded rows (rows or their keys): their sections are kept open, the others closed. */
    public void storeExpandedRows(Collection<?> expandedRows) {
        if (expandedRows == null) {
            return;
        }
        Set<String> expanded = new HashSet<>();
        for (Object row : expandedRows) {
            expanded.add(row instanceof TableRow ? ((TableRow) row).getKey() : String.valueOf(row));
        }
        for (TableRow row : new ArrayList<>(getRows())) {
            if (isSection(row)) {
                String key = row.getKey();
                if (expanded.contains(key)) {
                    m_collapsedSections.remove(key);
                } else {
                    m_collapsedSections.add(key);
                }
            }
        }
    }

    public boolean isAnimating() {
        return m_animating;
    }

    /** A section that is to open asks for its group's rows when they haven't all arrived. */
    public void prepareExpand(int rowIndex) {
        PortfolioRow row = rowAt(rowIndex);
        if (row != null && row.getGroup() != null && !row.getGroup().isCompleted()) {
            row.getGroup().setPendingLoad(true);
        }
    }

    /**
     * Runs the animation for the row: a section opens (its rows shown at once, growing) or closes
     * (its rows removed when the animation ends); a tapped row is marked as the one acted on.
     */
    public void startRowAnimation(int rowIndex, final PortfolioRow row, RowAnimation animation, boolean tapped) {
        m_animating = true;
        row.setAnimation(animation);
        if (tapped && row.getGroup() != null) {
            row.status().set(row.getGroup(), true);
        }
        final boolean section = isSection(row);
        final boolean open = section && m_collapsedSections.contains(row.getKey());
        if (open) {
            m_collapsedSections.remove(row.getKey());
            row.getSectionState().setExpanded(true);
            rebuildRows();
        }
        animation.addEndAction(new Runnable() {
            @Override
            public void run() {
                row.setAnimation(null);
                if (section && !open) {
                    m_collapsedSections.add(row.getKey());
                    row.getSectionState().setExpanded(false);
                    rebuildRows();
                }
                m_animating = false;
                List<Runnable> listeners = new ArrayList<>(m_animationCancelListeners);
                m_animationCancelListeners.clear();
                for (Runnable listener : listeners) {
                    listener.run();
                }
            }
        });
    }

    /** Runs when the current animation has ended (cancelled); at once when none runs. */
    public void addAnimationCancelListener(Runnable listener) {
        if (m_animating) {
            m_animationCancelListeners.add(listener);
        } else {
            listener.run();
        }
    }

    /** Forgets the rows and the sections' state (the portfolio failed to load). */
    public void reset() {
        m_collapsedSections.clear();
        m_collapsibleRows = null;
        m_animating = false;
        m_animationCancelListeners.clear();
        getRows().clear();
        notifyRowsChanged();
    }

    /** The list let the model go: no animation waits on it any more. */
    public void release() {
        m_animating = false;
        m_animationCancelListeners.clear();
        setTableView(null);
    }

    @Override
    public void onPositionsChanged(UPortfolio portfolio) {
        rebuildRows();
    }

    @Override
    public void onPartitionChanged(UPortfolio portfolio, Partition partition) {
        rebuildRows();
    }

    @Override
    public void onVisibilityChanged(UPortfolio portfolio, boolean visible) {
        m_state.setBannerShown(!visible);
        notifyRowsChanged();
    }

    @Override
    public void onPositionRemoved(UPortfolio portfolio, int id) {
        rebuildRows();
    }

    /** Builds the rows anew from the portfolio's positions. */
    public void rebuildRows() {
        UPortfolio portfolio = m_portfolio;
        List<TableRow> rows = new ArrayList<>();
        if (portfolio != null) {
            List<Position> positions = new ArrayList<>();
            List<Position> cash = new ArrayList<>();
            for (Position position : portfolio.getPositions()) {
                if (matchesSearch(position)) {
                    (position.isCash() ? cash : positions).add(position);
                }
            }
            sort(positions);
            Account account = portfolio.getAccount();
            String accountId = account != null ? account.getAccountId() : "";
            PortfolioRow.GroupRow group = new PortfolioRow.GroupRow(accountId, accountId,
                    account != null ? account.getDisplayName() : accountId);
            group.setCompleted(true);
            PortfolioRow section = PortfolioRow.section(PartitionedPortfolioRowType.SECTION, group, null);
            boolean expanded = !m_collapsedSections.contains(section.getKey());
            section.getSectionState().setExpanded(expanded);
            rows.add(section);
            if (expanded) {
                for (Position position : positions) {
                    rows.add(PortfolioRow.position(PartitionedPortfolioRowType.POSITION, position, section));
                }
                if (!cash.isEmpty()) {
                    rows.add(new PortfolioRow(PartitionedPortfolioRowType.CASH_HEADER_ROW, section.getKey() + "/cash", null, null, section));
                    for (Position position : cash) {
                        rows.add(PortfolioRow.position(PartitionedPortfolioRowType.CASH, position, section));
                    }
                }
            }
        }
        getRows().clear();
        getRows().addAll(rows);
        notifyRowsChanged();
    }

    private static String cashRows() {
        RowTypeFlags flags = new RowTypeFlags();
        flags.addFlag(RowTypeFlags.CASH);
        return flags.getEncodedFlags();
    }

    private boolean matchesSearch(Position position) {
        return PositionUtils.matchesText(position, m_searchSymbol != null && !m_searchSymbol.isEmpty() ? m_searchSymbol : m_filterText);
    }

    /** By symbol for the symbol field; the other fields keep the server's order. */
    private void sort(List<Position> positions) {
        if (PortfolioSortField.SYMBOL.equals(m_sortField)) {
            Collections.sort(positions, (a, b) -> String.valueOf(a.getSymbol()).compareToIgnoreCase(String.valueOf(b.getSymbol())));
        }
        if (m_sortDescending) {
            Collections.reverse(positions);
        }
    }

    private PortfolioRow rowAt(int index) {
        return index >= 0 && index < getRows().size() && getRows().get(index) instanceof PortfolioRow
                ? (PortfolioRow) getRows().get(index) : null;
    }

    private static boolean isSection(TableRow row) {
        return row instanceof PortfolioRow
                && (((PortfolioRow) row).getRowType() == PartitionedPortfolioRowType.SECTION
                || ((PortfolioRow) row).getRowType() == PartitionedPortfolioRowType.SUBSECTION);
    }
}
