package utils;

/** The flavor this build of the app is made as; partner flavors change texts, links and screens. */
public enum BuildFlavor {
    DEFAULT,
    IL,
    IL_GT,
    ALBILAD_GT,
    MEXEM,
    RIYAD;

    /** This build is the default flavor. */
    public static final BuildFlavor CURRENT = DEFAULT;

    public static boolean oneOf(BuildFlavor... flavors) {
        for (BuildFlavor flavor : flavors) {
            if (flavor == CURRENT) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMexem() {
        return CURRENT == MEXEM;
    }

    public static boolean isRiyad() {
        return CURRENT == RIYAD;
    }
}
