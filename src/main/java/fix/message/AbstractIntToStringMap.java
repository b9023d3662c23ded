/*
 * A Hashtable keyed by Integer tags whose values are Strings or Lists of Strings. Typed getters
 * parse the stored text on every read. Writers store booleans as "1" or "0" and longs as decimal
 * text. The int and long getters return 0 or null, with a logged warning, when the text is empty
 * or cannot be parsed; getDouble instead lets parse errors propagate. When a value is a List, the
 * single-string getters read its first element.
 */
package fix.message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import common.StringUtils;

import utils.Logger;

public abstract class AbstractIntToStringMap extends Hashtable {

    public Object putBoolean(int key, boolean flag) {
        // Stored as "1" or "0", which isTrue later reads back by looking at the first character.
        return put(new Integer(key), flag ? "1" : "0");
    }

    public Object putLong(int i, long l) {
        return put(new Integer(i), String.valueOf(l));
    }

    public Object putLongByKey(Integer key, long l) {
        return put(key, String.valueOf(l));
    }

    public Object putObject(int key, Object value) {
        return put(new Integer(key), value);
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

    /**
     * A List value is returned as the stored list itself. A String becomes a fixed-size
     * one-element list. A missing key gives a new empty ArrayList. Any other value type fails the
     * String cast.
     */
    public List getListByKey(Integer key) {
        Object value = get(key);
        if (value instanceof List) {
            return (List) value;
        }
        if (value != null) {
            return Arrays.asList((String) value);
        }
        return new ArrayList();
    }

    public static boolean isTrue(String text) {
        // Only the first character counts: "1", "10" and "1x" are true, while "0", "true" and
        // empty text are false.
        return (!StringUtils.isEmpty(text) && (text.charAt(0) == "1".charAt(0)));
    }

    public boolean getBoolean(int i) {
        return isTrue(getString(i));
    }

    public static Boolean toBoolean(String text) {
        // Gives null for null or empty text, so a caller can tell "absent" apart from false.
        return StringUtils.isNotEmpty(text) ? new Boolean(isTrue(text)) : null;
    }

    public Boolean getBooleanObject(int i) {
        return toBoolean(getString(i));
    }

    public char getChar(int i) {
        return toChar(getString(i));
    }

    public static char toChar(String text) {
        // Null or empty text gives the null character; otherwise the result is the first
        // character, e.g. "B" gives 'B'.
        return StringUtils.isEmpty(text) ? '\000' : text.charAt(0);
    }


    public static Character toCharacter(String text) {
        return StringUtils.isEmpty(text) ? null : new Character(text.charAt(0));
    }

    public java.lang.Double getDouble(int i) {
        String text = getString(i);
        // Only a missing key gives null. Empty or non-numeric text reaches Double.parseDouble,
        // which throws NumberFormatException.
        return text == null ? null : new Double(Double.parseDouble(text));
    }

    public int getInt(int i) {
        // Both absent and bad text give 0, so the two cannot be told apart: "42" gives 42, while
        // "4.2" logs a warning and gives 0.
        int result = 0;
        String text = getString(i);
        if (!StringUtils.isEmpty(text)) {
            try {
                result = Integer.parseInt(text);
            } catch (NumberFormatException numberformatexception) {
                Logger.warning("AbstractMapIntToString.getInt Parse to int error. Input string: " + text);
            }
        }
        return result;
    }

    public int getIntByKey(Integer key) {
        int result = 0;
        String text = getStringByKey(key);
        if (!StringUtils.isEmpty(text)) {
            try {
                result = Integer.parseInt(text);
            } catch (NumberFormatException numberformatexception) {
                Logger.warning("AbstractMapIntToString.getInt Parse to int error. Input string: " + text);
            }
        }
        return result;
    }

    public Integer getInteger(int i) {
        // Like getInt, but absent or unparseable text gives null instead of 0.
        Integer result = null;
        String text = getString(i);
        if (!StringUtils.isEmpty(text)) {
            try {
                result = Integer.parseInt(text);
            } catch (NumberFormatException numberformatexception) {
                Logger.warning("AbstractMapIntToString.getInteger Parse to int error. Input string: " + text);
            }
        }
        return result;
    }

    public long getLong(int i) {
        // Absent or unparseable text gives 0L; a value outside the long range also fails to parse
        // and gives 0L.
        long l = 0L;
        String text = getString(i);

        if (!StringUtils.isEmpty(text)) {
            try {
                l = Long.parseLong(text);
            } catch (NumberFormatException numberformatexception) {
                Logger.warning("AbstractMapIntToString.getLong Parse to long error. Input string: " + text);
            }
        }
        return l;
    }

    public Long getLongObject(int i) {
        Long longvalue = null;
        String text = getString(i);

        if (!StringUtils.isEmpty(text)) {
            try {
                longvalue = Long.parseLong(text);
            } catch (NumberFormatException numberformatexception) {
                Logger.warning("AbstractMapIntToString.getLongObject Parse to long error. Input string: " + text);
            }
        }
        return longvalue;
    }

    public String getString(int i) {
        return getStringByKey(new Integer(i));
    }

    public String getStringAt(int i, int idx) {
        String retVal = null;
        // The value must be a List, since a String value fails the cast. An index past the end
        // gives null.
        List list = (List) get(new Integer(i));
        if (list != null && idx < list.size()) {
            retVal = (String) list.get(idx);
        }
        return retVal;
    }

    public String getStringByKey(Integer key) {
        Object retVal = get(key);

        if (retVal instanceof List) {
            // A List value yields its first element; an empty list makes get(0) throw
            // IndexOutOfBoundsException.
            return (String) ((List) retVal).get(0);
        }
        return (String) retVal;
    }
}
