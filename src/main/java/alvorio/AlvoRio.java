/*
 * Declares three named page checkers and static tests that match a list of URL path elements
 * against them: one accepts any page other than the default, details and donate pages, and the
 * other accepts only the donate page.
 */
package alvorio;

import atws.shared.web.UrlChecker;

import java.util.List;

public class AlvoRio extends UrlChecker {

    /**
     * Each constant passes its string to the UrlChecker constructor, and the tests below match
     * path elements against these instances.
     */
    public static final AlvoRio DETAILS = new AlvoRio("give_details");
    public static final AlvoRio SEARCH = new AlvoRio("give_search");
    public static final AlvoRio DONATE = new AlvoRio("give_donate");

    public AlvoRio(String name) {
        super(name);
    }

    // Matches any page except the default, details and donate pages.
    public static boolean isDetailsOrDonateExcluded(List pathElements) {
        return (UrlChecker.matches(UrlChecker.DEFAULT_PAGE, pathElements) ||
                UrlChecker.matches(AlvoRio.DETAILS, pathElements) ||
                UrlChecker.matches(AlvoRio.DONATE, pathElements)) ? false : UrlChecker.matches(UrlChecker.ANY_PAGE, pathElements);
    }

    public static boolean isDonate(List pathElements) {
        return UrlChecker.matches(AlvoRio.DONATE, pathElements);
    }
}
