package utils;

import java.math.BigDecimal;

/** Expands an abbreviated number text (a K, M or B suffix for thousands, millions, billions) to its full digits. */
public final class ExpandLogic {
    private ExpandLogic() {
    }

    /** "1.5K" gives "1500", "-2M" gives "-2000000"; other text (and null) is returned as it is. */
    public static String expand(String text) {
        if (text == null || text.length() < 2) {
            return text;
        }
        String t = text.trim();
        if (t.isEmpty()) {
            return text;
        }
        int exponent;
        switch (Character.toUpperCase(t.charAt(t.length() - 1))) {
            case 'K': exponent = 3; break;
            case 'M': exponent = 6; break;
            case 'B': exponent = 9; break;
            default: return text;
        }
        try {
            return new BigDecimal(t.substring(0, t.length() - 1).replace(",", "")).scaleByPowerOfTen(exponent)
                    .stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return text;
        }
    }
}
