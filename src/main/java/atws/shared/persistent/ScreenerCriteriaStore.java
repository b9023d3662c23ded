package atws.shared.persistent;

import selvetro.ScreenerManager;

/**
 * The screener criteria of the session. They name their columns by the web app columns descriptor
 * (column.WebAppColumnsDescriptorWrapper), so they are set up again each time that descriptor is
 * loaded (see melneno.WebAppDescriptorsMetaData.COLUMNS).
 * An instance is the criteria of one section of the Impact contract details screen, by its code name
 * (contractdetails3.config.SectionConfig reads them).
 */
public final class ScreenerCriteriaStore {
    private final String m_codeName;

    private ScreenerCriteriaStore(String codeName) {
        m_codeName = codeName;
    }

    /** The criteria of the contract details section of this code name: shown and expanded, with its own title and no help. */
    public static ScreenerCriteriaStore forKey(String codeName) {
        return new ScreenerCriteriaStore(codeName);
    }

    public String getCodeName() {
        return m_codeName;
    }

    public String getTitle() {
        return null;
    }

    public boolean isEnabled() {
        return true;
    }

    public boolean isExpanded() {
        return true;
    }

    public HelpInfo getHelpInfo() {
        return null;
    }

    /** A section's help: its page's URL, title and the label of its link. */
    public interface HelpInfo {
        String getUrl();

        String getTitle();

        String getLabel();
    }

    /** Drops the screener metadata read against the previous columns: the next screener asks the server again. */
    public static void initialize() {
        ScreenerManager.instance().reset();
    }
}
