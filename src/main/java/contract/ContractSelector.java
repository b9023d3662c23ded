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

        public Section(String secTypeCode) {
            m_secTypeCode = secTypeCode;
        }

        public String getSecTypeCode() {
            return m_secTypeCode;
        }

        /** An options section (options or futures options, SecurityType.isOptionOrFop): its picks go on to an options page. */
        public boolean isOptionsSection() {
            return "OPT".equals(m_secTypeCode) || "FOP".equals(m_secTypeCode);
        }
    }
}
