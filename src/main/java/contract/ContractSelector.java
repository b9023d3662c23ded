package contract;

/**
 * The contract selection screens' shared choices.
 */
public final class ContractSelector {

    private ContractSelector() {
    }

    /** What a pick does with the watchlist: nothing, adds the contract to it, or removes it from it. */
    public enum QuickAddToWatchlist {
        NONE, ADD, REMOVE
    }

    /** The part of a search result's group that was picked: the contracts of one security type (its code). */
    public static final class Section {
        private final String m_secTypeCode;
        private final Legs m_legs;
        private final java.util.List<String> m_months;
        private final String m_link;

        public Section(String secTypeCode) {
            this(secTypeCode, java.util.Collections.<String>emptyList());
        }

        /** legExchanges: the exchanges the group's contracts of this type list on (a spread's legs). */
        public Section(String secTypeCode, java.util.List<String> legExchanges) {
            this(secTypeCode, legExchanges, java.util.Collections.<String>emptyList(), null);
        }

        /** months: the expiries the group's contracts of this type have; link: the page the section continues on, or null. */
        public Section(String secTypeCode, java.util.List<String> legExchanges, java.util.List<String> months, String link) {
            m_secTypeCode = secTypeCode;
            m_legs = new Legs(legExchanges);
            m_months = months;
            m_link = link;
        }

        /** The exchanges to choose from, the first chosen by default. */
        public SelectionModels.ContractChoices getExchanges() {
            java.util.List<String> exchanges = m_legs.getSecTypes();
            return new SelectionModels.ContractChoices(new java.util.ArrayList<>(exchanges), exchanges.isEmpty() ? null : exchanges.get(0));
        }

        public utils.StringList getContractMonths() {
            utils.StringList months = new utils.StringList();
            months.addAll(m_months);
            return months;
        }

        /** A section of expiring contracts (futures, options, warrants) that lists no month: any month is taken ("*"). */
        public boolean isAnyMonth() {
            return m_months.isEmpty() && java.util.Arrays.asList("FUT", "OPT", "FOP", "WAR").contains(m_secTypeCode);
        }

        public boolean hasLink() {
            return m_link != null;
        }

        public String getLink() {
            return m_link;
        }

        public Legs getLegs() {
            return m_legs;
        }

        public String getSecTypeCode() {
            return m_secTypeCode;
        }

        /** An options section (options or futures options, SecurityType.isOptionOrFop): its picks go on to an options page. */
        public boolean isOptionsSection() {
            return "OPT".equals(m_secTypeCode) || "FOP".equals(m_secTypeCode);
        }
    }

    /** The legs a section's contracts make for a spread: the exchanges they list on, as the spread screen takes them. */
    public static final class Legs {
        private final java.util.List<String> m_exchanges;

        Legs(java.util.List<String> exchanges) {
            m_exchanges = exchanges;
        }

        public java.util.List<String> getSecTypes() {
            return m_exchanges;
        }
    }
}
