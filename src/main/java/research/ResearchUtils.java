package research;

import common.StringUtils;

/**
 * The research of a contract: its record's research data (the RESEARCH_DATA field) says whether
 * the research section has anything to show.
 */
public final class ResearchUtils {

    private ResearchUtils() {
    }

    /** The research data came for the contract (the research section may start). */
    public static boolean isAvailable(String researchData) {
        return StringUtils.isNotEmpty(researchData);
    }
}
