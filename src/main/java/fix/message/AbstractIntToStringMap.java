package fix.message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import common.StringUtils;

import utils.Logger;

/**
 * Hashtable keyed by Integer tags whose values are strings or lists of strings. The typed getters
 * parse the stored text on each read.
 */
public abstract class AbstractIntToStringMap extends Hashtable {

    public Object putBoolean(int key, boolean flag) {
        // Booleans are stored as "1" or "0"; isTrue reads back only the first character.
        return put(new Integer(key), flag ? "1" : "0");
    }

    public Object putLong(int i, long l) {
        return put(new Integer(i), String.valueOf(l));
    }

    public Object putLongByKey(Integer key, long l) {
        return put(key, String.valueOf(l));
    }

    public Object putObject(int i, Object obj) {
        return put(new Integer(i), obj);
    }

    public boolean hasKey(int i) {
        return containsKey(new Integer(i));
    }

    public Object getObject(int i) {
        return get(new Integer(i));
    }

    public List getList(int i) {
        return getListByKey(new Integer(i));
    }

    public List getListByKey(Integer key) {
        Object obj = get(key);
        if (obj instanceof List) {
            return (List) obj;
        }
        if (obj != null) {
            // A single string becomes a fixed-size one-element list, so callers cannot add to it.
            return Arrays.asList((String) obj);
        }
        // A missing key gives a new empty list, never null.
        return new ArrayList();
    }

    public static boolean isTrue(String str) {
        // True only when the string is non-empty and starts with '1', so "10" is true and "true"
        // is false.
        return (!StringUtils.isEmpty(str) && (str.charAt(0) == "1".charAt(0)));
    }

    public boolean getBoolean(int i) {
        String str = getString(i);
        return isTrue(str);
    }

    public static Boolean toBoolean(String str) {
        // An empty or missing value gives null, while getBoolean gives false.
        return StringUtils.isNotEmpty(str) ? new Boolean(isTrue(str)) : null;
    }

    public Boolean getBooleanObject(int i) {
        String str = getString(i);
        return toBoolean(str);
    }

    public char getChar(int i) {
        String str = getString(i);
        return toChar(str);
    }

    public static char toChar(String str) {
        // An empty or missing value gives the NUL char, not null.
        return StringUtils.isEmpty(str) ? '\000' : str.charAt(0);
    }


    public static Character toCharacter(String str) {
        return StringUtils.isEmpty(str) ? null : new Character(str.charAt(0));
    }

    public java.lang.Double getDouble(int i) {
        String str = getString(i);
        // Only null is checked here, so an empty or non-numeric string throws
        // NumberFormatException; the int and long getters handle these cases instead.
        return str == null ? null : new Double(Double.parseDouble(str));
    }

    public int getInt(int i) {
        // A missing, empty or unparsable value gives 0, and a parse failure is logged.
        int i_7_ = 0;
        String str = getString(i);
        if (!StringUtils.isEmpty(str)) {
            try {
                i_7_ = Integer.parseInt(str);
            } catch (NumberFormatException numberformatexception) {
                Logger.warning("AbstractMapIntToString.getInt Parse to int error. Input string: " + str);
            }
        }
        return i_7_;
    }

    public int getIntByKey(Integer key) {
        int i_7_ = 0;
        String str = getStringByKey(key);
        if (!StringUtils.isEmpty(str)) {
            try {
                i_7_ = Integer.parseInt(str);
            } catch (NumberFormatException numberformatexception) {
                Logger.warning("AbstractMapIntToString.getInt Parse to int error. Input string: " + str);
            }
        }
        return i_7_;
    }

    public Integer getInteger(int i) {
        // Gives null rather than 0 for missing or unparsable input.
        Integer result = null;
        String str = getString(i);
        if (!StringUtils.isEmpty(str)) {
            try {
                result = Integer.parseInt(str);
            } catch (NumberFormatException numberformatexception) {
                Logger.warning("AbstractMapIntToString.getInteger Parse to int error. Input string: " + str);
            }
        }
        return result;
    }

    public long getLong(int i) {
        long l = 0L;
        String str = getString(i);

        if (!StringUtils.isEmpty(str)) {
            try {
                l = Long.parseLong(str);
            } catch (NumberFormatException numberformatexception) {
                Logger.warning("AbstractMapIntToString.getLong Parse to long error. Input string: " + str);
            }
        }
        return l;
    }

    public Long getLongObject(int i) {
        Long longvalue = null;
        String str = getString(i);

        if (!StringUtils.isEmpty(str)) {
            try {
                longvalue = Long.parseLong(str);
            } catch (NumberFormatException numberformatexception) {
                Logger.warning("AbstractMapIntToString.getLongObject Parse to long error. Input string: " + str);
            }
        }
        return longvalue;
    }

    public String getString(int i) {
        return getStringByKey(new Integer(i));
    }

    public String getStringAt(int i, int idx) {
        String retVal = null;
        List list = (List) get(new Integer(i));
        // The stored value must be a List and idx must be non-negative; an index past the end
        // gives null.
        if (list != null && idx < list.size()) {
            retVal = (String) list.get(idx);
        }
        return retVal;
    }

    public String getStringByKey(Integer key) {
        Object retVal = get(key);

        if (retVal instanceof List) {
            // For a list only the first element is returned, so the list must not be empty.
            return (String) ((List) retVal).get(0);
        }
        return (String) retVal;
    }
}
