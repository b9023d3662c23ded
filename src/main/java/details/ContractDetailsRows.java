package details;

/**
 * The rows of a contract details list that the server computes (the P&L computation of a
 * position): section titles, and values with up to two detail texts, some of them highlighted.
 */
public final class ContractDetailsRows {

    private ContractDetailsRows() {
    }

    /** One row: its title, and for a value row its detail texts. */
    public static class Item {
        private final String m_titleText;
        private final String m_detailText;
        private final String m_secondDetailText;
        private final boolean m_title;
        private final boolean m_highlighted;

        public Item(String titleText, String detailText, String secondDetailText, boolean title, boolean highlighted) {
            m_titleText = titleText;
            m_detailText = detailText;
            m_secondDetailText = secondDetailText;
            m_title = title;
            m_highlighted = highlighted;
        }

        public String getTitleText() {
            return m_titleText;
        }

        public String getDetailText() {
            return m_detailText;
        }

        public boolean hasDetail() {
            return m_detailText != null && !m_detailText.isEmpty();
        }

        public boolean hasSecondDetail() {
            return m_secondDetailText != null && !m_secondDetailText.isEmpty();
        }

        /** A section title: no values. */
        public boolean isTitle() {
            return m_title;
        }

        public boolean isHighlighted() {
            return m_highlighted;
        }
    }
}
