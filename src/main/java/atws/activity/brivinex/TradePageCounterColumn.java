package atws.activity.brivinex;

/** An entry of the launchpad's counters row: a counter tile or a separator between two tiles. */
public interface TradePageCounterColumn {
    /** The kinds of entries; the row's view type is their id. */
    enum Type {
        Item(0),
        Separator(1);

        private final int m_id;

        Type(int id) {
            m_id = id;
        }

        public int getId() {
            return m_id;
        }
    }

    int getColumnId();
}
