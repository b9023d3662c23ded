package atws.activity.contractdetails;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import control.Record;

import orderrows.BaseOrderRow;

/**
 * What the bottom sheet of the contract details tells its header: the order counts of the orders
 * section (HeaderState), the position text (HeaderData), what the header's title shows (TitleMode)
 * and whether the sheet is expanded (the header shows while it is collapsed).
 */
public class BottomSheetToHeaderViewModel extends ViewModel {
    /** What the header's title shows: the symbol, the position, or the position of the opposite side of an event contract. */
    public enum TitleMode {
        SYMBOL, POSITION, OPPOSITE_POSITION
    }

    /** The orders of the contract: all, filled and open (cancellable). */
    public static class HeaderState {
        private final int m_ordersCount;
        private final int m_filledCount;
        private final int m_openCount;

        public HeaderState(int ordersCount, int filledCount, int openCount) {
            m_ordersCount = ordersCount;
            m_filledCount = filledCount;
            m_openCount = openCount;
        }

        public int getOrdersCount() {
            return m_ordersCount;
        }

        public int getFilledCount() {
            return m_filledCount;
        }

        public int getOpenCount() {
            return m_openCount;
        }

        public int getCount() {
            return m_ordersCount;
        }

        public int count() {
            return m_ordersCount;
        }

        /** 0 without orders, 1 with open ones, 2 with only done ones. */
        public int getType() {
            return m_ordersCount == 0 ? 0 : m_openCount > 0 ? 1 : 2;
        }
    }

    /** The position of a record as the header writes it. */
    public static class HeaderData {
        public final Record record;
        public final String title;
        public final boolean showValues;
        public final String marketValue;
        public final String averageCost;
        public final String status;
        public final int color;
        public final String persistentEntries;
        public final boolean paxosMode;
        public final String conid;
        public final String marketName;

        public HeaderData(Record record, String title, boolean showValues, String marketValue, String averageCost, String status, int color,
                          String persistentEntries, boolean paxosMode, String conid, String marketName) {
            this.record = record;
            this.title = title;
            this.showValues = showValues;
            this.marketValue = marketValue;
            this.averageCost = averageCost;
            this.status = status;
            this.color = color;
            this.persistentEntries = persistentEntries;
            this.paxosMode = paxosMode;
            this.conid = conid;
            this.marketName = marketName;
        }
    }

    /** No orders until the orders section counts them. */
    private final MutableLiveData<HeaderState> m_headerState = new MutableLiveData<>(new HeaderState(0, 0, 0));
    private final MutableLiveData<TitleMode> m_titleMode = new MutableLiveData<>(TitleMode.SYMBOL);
    private final MutableLiveData<TitleMode> m_sectionTitleMode = new MutableLiveData<>(TitleMode.SYMBOL);
    private final MutableLiveData<BaseOrderRow> m_selectedOrder = new MutableLiveData<>();
    private final MutableLiveData<Integer> m_rowCount = new MutableLiveData<>(0);
    private final MutableLiveData<ContractDetailsPnLMode> m_pnlMode = new MutableLiveData<>(ContractDetailsPnLMode.Companion.getPersistedMode());
    private final MediatorLiveData<Object> m_changeEvent = new MediatorLiveData<>();
    private boolean m_expanded;

    public BottomSheetToHeaderViewModel() {
        m_changeEvent.addSource(m_headerState, m_changeEvent::setValue);
        m_changeEvent.addSource(m_rowCount, m_changeEvent::setValue);
    }

    /** Fires when the header's state (its counts, the section's row count) or the sheet's mode (expanded or header) changes. */
    public LiveData<Object> getChangeEvent() {
        return m_changeEvent;
    }

    /** The number of rows the sheet's section shows (the related positions). */
    public MutableLiveData<Integer> getRowCountLiveData() {
        return m_rowCount;
    }

    /** The order the sheet shows (the first one while the sheet is locked to its header). */
    public MutableLiveData<BaseOrderRow> getSelectedOrder() {
        return m_selectedOrder;
    }

    public MutableLiveData<HeaderState> getHeaderState() {
        return m_headerState;
    }

    public MutableLiveData<HeaderState> headerState() {
        return m_headerState;
    }

    public MutableLiveData<HeaderState> getHeaderStateLiveData() {
        return m_headerState;
    }

    public MutableLiveData<TitleMode> getTitleMode() {
        return m_titleMode;
    }

    public MutableLiveData<TitleMode> titleMode() {
        return m_titleMode;
    }

    public MutableLiveData<TitleMode> getTitleModeLiveData() {
        return m_titleMode;
    }

    /** How the position sections show P&L (absolute or relative); starts from the stored choice. */
    public MutableLiveData<ContractDetailsPnLMode> pnlMode() {
        return m_pnlMode;
    }

    /** The title mode a section asks for (the opposite-position section sets it). */
    public MutableLiveData<TitleMode> sectionTitleMode() {
        return m_sectionTitleMode;
    }

    public boolean isExpanded() {
        return m_expanded;
    }

    public void setExpanded(boolean expanded) {
        if (m_expanded != expanded) {
            m_expanded = expanded;
            m_changeEvent.setValue(expanded);
        }
    }

    public boolean isCollapsed() {
        return !m_expanded;
    }

    /** The header is shown while the sheet is collapsed. */
    public boolean isHeaderMode() {
        return !m_expanded;
    }
}
