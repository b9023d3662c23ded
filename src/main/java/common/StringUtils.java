package common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Null-safe text and value helpers. A number equal to its type's MAX_VALUE is the code's "unset"
 * value.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isNullOrEmpty(CharSequence s) {
        return isEmpty(s);
    }

    public static boolean hasLength(CharSequence s) {
        return isNotEmpty(s);
    }

    /** No text among the values (none, or each blank). */
    public static boolean isBlank(String[] values) {
        if (values != null) {
            for (String v : values) {
                if (!isBlank(v)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(CharSequence s) {
        return !isBlank(s);
    }

    /** True when the text has some character other than white space. */
    public static boolean hasText(CharSequence s) {
        return isNotBlank(s);
    }

    public static boolean isAnyNotEmpty(CharSequence... texts) {
        for (CharSequence s : texts) {
            if (isNotEmpty(s)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return !isEmpty(c);
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(Map<?, ?> m) {
        return isEmptyMap(m);
    }

    public static boolean isNotEmpty(Map<?, ?> m) {
        return m != null && !m.isEmpty();
    }

    public static boolean isEmptyMap(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNullOrEmpty(Map<?, ?> map) {
        return isEmptyMap(map);
    }

    public static boolean isNull(Object o) {
        return o == null;
    }

    public static boolean isNotNull(Object o) {
        return o != null;
    }

    /**
     * A decimal number's text with grouping and its own decimals ("1234.50" gives "1,234.50");
     * text that is no number stays as it is.
     */
    public static String formatDecimal(String value) {
        if (value == null) {
            return null;
        }
        try {
            java.math.BigDecimal number = new java.math.BigDecimal(value.trim().replace(",", ""));
            java.text.DecimalFormat format = new java.text.DecimalFormat("#,##0");
            format.setMinimumFractionDigits(Math.max(number.scale(), 0));
            format.setMaximumFractionDigits(Math.max(number.scale(), 0));
            return format.format(number);
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /** Null-safe equality of two values (two nulls are equal). */
    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /** An id as a number (a submit result's) and as text (an order's): equal when the text reads the number. */
    public static boolean areEqual(Long a, String b) {
        return a != null ? a.toString().equals(b) : b == null;
    }

    public static boolean equals(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean isEqual(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean objectsEqual(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean textEquals(String a, String b) {
        return areEqual(a, b);
    }

    public static boolean objectEquals(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean stringsEqual(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean equalsObject(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean equalsObjects(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean equal(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean equalsString(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean equalsStrings(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean isEqualString(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean sameText(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean isNotEqual(Object a, Object b) {
        return !areEqual(a, b);
    }

    public static boolean notEquals(Object a, Object b) {
        return !areEqual(a, b);
    }

    /** Equality of two texts by their characters, whatever kind of CharSequence they are. */
    public static boolean equalsSequence(CharSequence a, CharSequence b) {
        return areEqual(a == null ? null : a.toString(), b == null ? null : b.toString());
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** True when both texts are there and equal, case aside. */
    public static boolean matches(String a, String b) {
        return a != null && a.equalsIgnoreCase(b);
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static String notNull(String s) {
        return nullToEmpty(s);
    }

    public static String emptyIfNull(String s) {
        return nullToEmpty(s);
    }

    public static String emptyIfBlank(String s) {
        return isBlank(s) ? "" : s;
    }

    public static String trimToEmpty(String s) {
        return s == null ? "" : s.trim();
    }

    /** text holds part (either may be null). */
    public static boolean contains(String text, String part) {
        return text != null && part != null && text.contains(part);
    }

    /** The status text holds the id (a code of one or more characters). */
    public static boolean containsId(Object id, String status) {
        return id != null && status != null && status.contains(String.valueOf(id));
    }

    /** The text trimmed, "" for null. */
    public static String normalize(String s) {
        return trimToEmpty(s);
    }

    /** The text, or a dash when there is none. */
    public static String valueOrDash(String s) {
        return isEmpty(s) ? "\u2014" : s;
    }

    /** The value's text, "" for null. */
    public static String asString(Object o) {
        return o == null ? "" : o.toString();
    }

    public static String toDisplayText(Object o) {
        return asString(o);
    }

    /** The first character of the text, or 0 when there is none. */
    public static char firstChar(String s) {
        return isEmpty(s) ? 0 : s.charAt(0);
    }

    /** Letters and digits kept, anything else becomes '_': safe inside a header or file name. */
    public static String sanitize(String s) {
        return s == null ? "" : s.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /** The value with its backslashes and double quotes escaped, for a quoted field. */
    public static String escapeValue(String s) {
        return s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /** The text split at each separator, the parts trimmed and empty parts dropped when asked. */
    public static List<String> split(String text, String separator, boolean dropEmpty) {
        List<String> out = new ArrayList<>();
        if (text == null) {
            return out;
        }
        int start = 0;
        while (true) {
            int i = text.indexOf(separator, start);
            String part = (i < 0 ? text.substring(start) : text.substring(start, i)).trim();
            if (!dropEmpty || !part.isEmpty()) {
                out.add(part);
            }
            if (i < 0) {
                return out;
            }
            start = i + separator.length();
        }
    }

    /** Both values there and the first below the second. */
    public static boolean isLessThan(Double a, Double b) {
        return a != null && b != null && a < b;
    }

    public static boolean isUnset(int value) {
        return value == Integer.MAX_VALUE;
    }

    public static boolean isUnset(long value) {
        return value == Long.MAX_VALUE;
    }

    public static boolean isUnset(double value) {
        return value == Double.MAX_VALUE;
    }

    /** Null or the unset value of its type. */
    public static boolean isUnset(Number value) {
        if (value instanceof Double || value instanceof Float) {
            return value.doubleValue() == (value instanceof Float ? Float.MAX_VALUE : Double.MAX_VALUE);
        }
        if (value instanceof Long) {
            return value.longValue() == Long.MAX_VALUE;
        }
        return value == null || value.intValue() == Integer.MAX_VALUE;
    }

    /** A primitive flag has no unset value of its own: false stands for unset. */
    public static boolean isUnsetBoolean(boolean value) {
        return !value;
    }

    public static boolean isUndefined(int id) {
        return isUnset(id);
    }

    public static boolean isValidConid(Integer conid) {
        return conid != null && conid > 0 && conid != Integer.MAX_VALUE;
    }

    /** 0 or View.NO_ID (-1): no view or resource id. */
    public static boolean isNoId(int id) {
        return id == 0 || id == -1;
    }

    public static boolean isZeroId(int id) {
        return id == 0;
    }

    /** Neither "no id" nor unset. */
    public static boolean isValidId(int id) {
        return !isNoId(id) && !isUnset(id);
    }

    public static boolean isInvalidColumn(int index) {
        return index < 0;
    }

    /** The id of an entity that has none of its own. */
    public static Long defaultId() {
        return null;
    }

    /** The active network, or null when there is none. */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    /** A code (a response code, a PIN) as it is copied or sent: without the spaces and dashes that group it on screen. */
    public static String formatCode(String code) {
        return code == null ? null : code.replaceAll("[\\s-]", "");
    }

    /** The value as text, or null for none. */
    public static String nullableToString(Object value) {
        return value == null ? null : value.toString();
    }

    /** Two symbols are the same whatever their case and surrounding blanks; none matches nothing. */
    public static boolean isSameSymbol(String a, String b) {
        return a != null && b != null && a.trim().equalsIgnoreCase(b.trim());
    }
}
