/*
 * Represents a time-in-force value as a code, a display description and a supported flag. The
 * static block builds a fixed table of known values once, with descriptions from resources. parse
 * and isKnown search that table by exact code or case-insensitive description. Unknown text is
 * either wrapped as a new value or replaced by DAY, depending on the caller. Equality and hashing
 * use only the code, so a parsed value equals the table entry with the same code.
 */
package orders;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import common.StringUtils;

import resources.Resources2;

/**
 * Supported tifs. There can be totally untyped tif strings which we accept as is.
 */
public class TimeInForce implements Serializable {

    public final String code;
    public final String description;
    public final boolean supported;

    /**
     * Code " " and the only table entry built with supported set to false.
     */
    public static final TimeInForce NONE;
    public static final TimeInForce DAY;
    public static final TimeInForce GTC;
    public static final TimeInForce GTD;
    public static final TimeInForce OPG;
    public static final TimeInForce ORTH;
    public static final TimeInForce USE_ALGO;
    public static final TimeInForce IOC;
    public static final TimeInForce PAX;
    public static final TimeInForce DTC;
    public static final TimeInForce GTX;
    public static final TimeInForce FOK;
    public static final TimeInForce AUC;
    public static final TimeInForce OVT;
    public static final TimeInForce OND;

    /**
     * Two entries: DAY at priority 0 and GTC at priority 1.
     */
    public static final List DEFAULT_DESTINATIONS;

    public static final TimeInForce[] ALL_VALUES;

    static {
        NONE = new TimeInForce(" ", " ", false);
        // parse returns the first match in this array, so an earlier entry wins whenever text
        // matches more than one.
        ALL_VALUES = new TimeInForce[]{
                DAY = new TimeInForce("DAY", Resources2.getString(Resources2.TIF_DAY)),
                GTC = new TimeInForce("GTC", Resources2.getString(Resources2.TIF_GTC)),
                GTD = new TimeInForce("GTD", Resources2.getString(Resources2.TIF_GTD)),
                OPG = new TimeInForce("OPG", Resources2.getString(Resources2.TIF_OPG)),
                IOC = new TimeInForce("IOC", Resources2.getString(Resources2.TIF_IOC)),
                DTC = new TimeInForce("DTC", Resources2.getString(Resources2.TIF_DTC)),
                GTX = new TimeInForce("GTX", Resources2.getString(Resources2.TIF_GTX)),
                FOK = new TimeInForce("FOK", Resources2.getString(Resources2.TIF_FOK)),
                AUC = new TimeInForce("AUC", Resources2.getString(Resources2.TIF_AUC)),
                NONE,
                ORTH = new TimeInForce("ORTH", "ORTH"),
                USE_ALGO = new TimeInForce("USE_ALGO", "USE_ALGO"),
                PAX = new TimeInForce("PAX", Resources2.getString(Resources2.TIF_PAX)),
                OVT = new TimeInForce("OVT", Resources2.getString(Resources2.TIF_OVT)),
                OND = new TimeInForce("OND", Resources2.getString(Resources2.TIF_OND))
        };

        // Must come after ALL_VALUES is assigned, because the OrderDestination constructor calls
        // parse, which walks ALL_VALUES.
        DEFAULT_DESTINATIONS = Arrays.asList(new OrderDestination[]{new OrderDestination(DAY.getCode(), 0), new OrderDestination(GTC.getCode(), 1)});
    }

    public TimeInForce(String code, String description) {
        // The two-argument form marks the value as supported.
        this(code, description, true);
    }

    public TimeInForce(String code, String description, boolean supported) {
        this.code = code;
        this.description = description;
        this.supported = supported;
    }

    public String getDescription() {
        return description;
    }

    public String getCode() {
        return code;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TimeInForce that = (TimeInForce) o;
        // Description and supported flag are ignored, so a value built for unknown text equals any
        // other value with the same code.
        return StringUtils.stringsEqual(getCode(), that.getCode());
    }

    @Override
    public int hashCode() {
        return code == null ? 0 : code.hashCode();
    }

    public boolean isSupported() {
        return supported;
    }


    /**
     * Parse string into tif
     */
    public static TimeInForce parse(String s, boolean acceptIfNotFound) {
        for (int i = 0; i < ALL_VALUES.length; i++) {
            TimeInForce t = ALL_VALUES[i];
            // Codes must match exactly, while descriptions are compared ignoring case. "GTC"
            // matches by code; "gtc" matches only if some description equals it ignoring case.
            if (t.getCode().equals(s) || t.getDescription().equalsIgnoreCase(s)) {
                return t;
            }
        }

        // just accept it, we know nothing about it, so better pass it as is
        if (acceptIfNotFound) {
            // Unknown text becomes a supported value whose code and description are both that
            // text.
            return new TimeInForce(s, s);
        } else {
            // Otherwise unknown text, including null, falls back to DAY.
            return TimeInForce.DAY;
        }
    }

    /**
     * Uses the same matching as parse but creates nothing.
     */
    public static boolean isKnown(String s) {
        boolean isSupported = false;
        for (int i = 0; i < ALL_VALUES.length; i++) {
            TimeInForce t = ALL_VALUES[i];
            if (t.getCode().equals(s) || t.getDescription().equalsIgnoreCase(s)) {
                isSupported = true;
                break;
            }
        }
        return isSupported;
    }

    public static boolean isOndOrOvt(TimeInForce tif) {
        return StringUtils.objectsEqual(tif, OND) || StringUtils.objectsEqual(tif, OVT);
    }
    public static boolean isGtc(TimeInForce tif) {
        return StringUtils.objectsEqual(tif, GTC);
    }

    public static boolean isOvt(TimeInForce tif) {
        return StringUtils.objectsEqual(tif, OVT);
    }

    @Override
    public String toString() {
        // For example, "GTC;supported=true".
        return code + ";" + "supported=" + supported;
    }


}
