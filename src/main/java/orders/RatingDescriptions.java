/*
 * Maps one-letter rating codes to localized labels, loaded once from resources when the class
 * initializes. RATING_CODES lists the codes and starts with '?', which getRatingLabel does not
 * map.
 */
package orders;

import resources.Resources2;

public abstract class RatingDescriptions {

    public static final char[] RATING_CODES;

    public static final String RATING_B = Resources2.getString(Resources2.RATING_LABEL_B);
    public static final String RATING_C = Resources2.getString(Resources2.RATING_LABEL_C);
    public static final String RATING_F = Resources2.getString(Resources2.RATING_LABEL_F);
    public static final String RATING_N = Resources2.getString(Resources2.RATING_LABEL_N);
    public static final String RATING_M = Resources2.getString(Resources2.RATING_LABEL_M);
    public static final String RATING_Y = Resources2.getString(Resources2.RATING_LABEL_Y);
    public static final String RATING_V = Resources2.getString(Resources2.RATING_LABEL_V);
    public static final String RATING_P = Resources2.getString(Resources2.RATING_LABEL_P);
    static {
        // '?' first, then the eight lower-case letters getRatingLabel maps.
        RATING_CODES = new char[]{'?', 'b', 'c', 'f', 'm', 'n', 'y', 'v', 'p'};
    }

    public static String getRatingLabel(char r) {
        switch (r)
        {
            case 'b':
                return RATING_B;
            case 'c':
                return RATING_C;
            case 'f':
                return RATING_F;
            case 'n':
                return RATING_N;
            case 'm':
                return RATING_M;
            case 'y':
                return RATING_Y;
            case 'v':
                return RATING_V;
            case 'p':
                return RATING_P;
        }
        // Any other character, including '?' and upper-case letters, yields "???".
        return "???";
    }

}
