package formatting;

import app.contract.SecurityType;
import atws.shared.logos.CompanyLogoManager;
import utils.NumberUtils;

/**
 * Display helpers of the trade launchpad: which security types have a company logo, and a summary
 * value as the screen shows it.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** A contract of the security type (its code) has a company logo. */
    public static boolean supportsCompanyLogo(String secType) {
        return secType != null && CompanyLogoManager.isSupported(SecurityType.fromCode(secType));
    }

    /**
     * A number is shown with its thousands grouped ("1234567.5" shows "1,234,567.5"); any other
     * text as it is, and no value as an empty text.
     */
    public static String formatValue(String value) {
        if (value == null) {
            return "";
        }
        try {
            return NumberUtils.createFormat().format(Double.parseDouble(value.trim()));
        } catch (NumberFormatException e) {
            return value;
        }
    }
}
