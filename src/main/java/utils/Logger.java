package utils;

import android.util.Log;

import java.util.Collection;
import java.util.Map;

import common.StringUtils;

/**
 * The app's log: static methods that write to the Android log under one tag. Debug texts are
 * written when the tag is loggable at DEBUG (or when forced); the rest always. Also holds the
 * null-safe value checks that the code calls through it: a number equal to its type's MAX_VALUE
 * is "unset".
 */
public final class Logger {

    public static final String TAG = "App";

    private Logger() {
    }

    // ---- writing

    public static boolean isDebugEnabled() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static boolean isDebug() {
        return isDebugEnabled();
    }

    public static boolean isInfoEnabled() {
        return Log.isLoggable(TAG, Log.INFO);
    }

    /** Extended (verbose) logging. */
    public static boolean extLogEnabled() {
        return Log.isLoggable(TAG, Log.VERBOSE);
    }

    public static void log(String text) {
        Log.i(TAG, String.valueOf(text));
    }

    /** traceLog: a trace text, written at debug level even when debug logging is off. */
    public static void log(String text, boolean traceLog) {
        if (traceLog) {
            Log.println(Log.DEBUG, TAG, String.valueOf(text));
        } else {
            log(text);
        }
    }

    public static void logFlagged(String text, boolean traceLog) {
        log(text, traceLog);
    }

    public static void logMessage(String text) {
        log(text);
    }

    public static void trace(String text) {
        Log.println(Log.DEBUG, TAG, String.valueOf(text));
    }

    public static void verbose(String text) {
        Log.v(TAG, String.valueOf(text));
    }

    public static void debug(String text) {
        if (isDebugEnabled()) {
            Log.d(TAG, String.valueOf(text));
        }
    }

    public static void debug(String text, boolean force) {
        if (force) {
            trace(text);
        } else {
            debug(text);
        }
    }

    public static void logDebug(String text) {
        debug(text);
    }

    public static void logDebug(String text, boolean force) {
        debug(text, force);
    }

    public static void info(String text) {
        Log.i(TAG, String.valueOf(text));
    }

    public static void info(String text, boolean traceLog) {
        log(text, traceLog);
    }

    /** Written whatever the log level: force or not. */
    public static void infoAlways(String text, boolean force) {
        Log.println(Log.INFO, TAG, String.valueOf(text));
    }

    public static void warning(String text) {
        Log.w(TAG, String.valueOf(text));
    }

    public static void warn(String text) {
        warning(text);
    }

    public static void warn(String text, Throwable t) {
        Log.w(TAG, String.valueOf(text), t);
    }

    public static void warnMessage(String text) {
        warning(text);
    }

    public static void logWarning(String text) {
        warning(text);
    }

    public static void logWarning(String text, boolean withTrace) {
        if (withTrace) {
            Log.w(TAG, String.valueOf(text), new Exception("trace"));
        } else {
            warning(text);
        }
    }

    public static void error(String text) {
        Log.e(TAG, String.valueOf(text));
    }

    public static void error(String text, boolean withTrace) {
        err(text, withTrace);
    }

    public static void error(Throwable t) {
        exception(t);
    }

    public static void error(String text, Throwable t) {
        errorWithThrowable(text, t);
    }

    public static void errorWithThrowable(String text, Throwable t) {
        Log.e(TAG, String.valueOf(text), t);
    }

    public static void errorWithTrace(String text, Throwable t) {
        errorWithThrowable(text, t);
    }

    public static void errorWithCause(String text, Throwable t) {
        errorWithThrowable(text, t);
    }

    public static void err(String text) {
        error(text);
    }

    /** withTrace: the stack of the caller is written too. */
    public static void err(String text, boolean withTrace) {
        if (withTrace) {
            errorWithThrowable(text, new Exception("trace"));
        } else {
            error(text);
        }
    }

    public static void err(String text, Throwable t) {
        errorWithThrowable(text, t);
    }

    public static void severe(String text) {
        error(text);
    }

    public static void logError(String text) {
        error(text);
    }

    public static void logError(String text, boolean withTrace) {
        err(text, withTrace);
    }

    public static void logError(Throwable t) {
        exception(t);
    }

    public static void logError(String text, Throwable t) {
        errorWithThrowable(text, t);
    }

    public static void reportError(String text, boolean withTrace) {
        err(text, withTrace);
    }

    public static void exception(Throwable t) {
        errorWithThrowable(t.getMessage(), t);
    }

    public static void logException(Throwable t) {
        exception(t);
    }

    public static void errEx(String text, Throwable t) {
        errorWithThrowable(text, t);
    }

    public static void logInfo(String text) {
        info(text);
    }

    public static void logException(String text, Throwable t) {
        errorWithThrowable(text, t);
    }

    // ---- value checks

    public static boolean isEmpty(CharSequence s) {
        return StringUtils.isEmpty(s);
    }

    public static boolean isEmpty(Collection<?> c) {
        return StringUtils.isEmpty(c);
    }

    public static boolean isEmpty(Map<?, ?> m) {
        return StringUtils.isEmptyMap(m);
    }

    public static boolean isEmpty(Object[] a) {
        return a == null || a.length == 0;
    }

    public static boolean isBlank(CharSequence s) {
        return StringUtils.isBlank(s);
    }

    public static boolean isNotBlank(CharSequence s) {
        return StringUtils.isNotBlank(s);
    }

    /** The number's text without surrounding white space. */
    public static String trimNumber(String s) {
        return s == null ? null : s.trim();
    }

    /** The value with leading zeros to at least the given number of digits. */
    public static String padInt(int value, int digits) {
        return digits > 0 ? String.format(java.util.Locale.US, "%0" + digits + "d", value) : Integer.toString(value);
    }

    public static boolean isNullOrEmpty(CharSequence s) {
        return isEmpty(s);
    }

    public static boolean isNullOrEmpty(Collection<?> c) {
        return isEmpty(c);
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return !isEmpty(c);
    }

    public static boolean hasItems(Collection<?> c) {
        return !isEmpty(c);
    }

    public static boolean hasEntries(Collection<?> c) {
        return !isEmpty(c);
    }

    public static boolean hasElements(Collection<?> c) {
        return !isEmpty(c);
    }

    public static boolean isNull(Object o) {
        return StringUtils.isNull(o);
    }

    public static boolean isNotNull(Object o) {
        return StringUtils.isNotNull(o);
    }

    public static boolean isEqual(Object a, Object b) {
        return StringUtils.areEqual(a, b);
    }

    public static boolean areEqual(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean equals(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean safeEquals(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean equalsSafe(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean equalStrings(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return StringUtils.equalsIgnoreCase(a, b);
    }

    public static String notNull(String s) {
        return StringUtils.notNull(s);
    }

    /** The items' texts with the separator between them. */
    public static String join(Iterable<?> items, String separator) {
        StringBuilder sb = new StringBuilder();
        for (Object item : items) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(item);
        }
        return sb.toString();
    }

    public static boolean sameText(String a, String b) {
        return StringUtils.equalsIgnoreCase(a, b);
    }

    /** Same user name, case aside. */
    public static boolean isSameUser(String a, String b) {
        return sameText(a, b);
    }

    public static boolean contains(String text, String part) {
        return StringUtils.contains(text, part);
    }

    /** The letter, case aside, is the text. */
    public static boolean matchesLetter(String letter, String text) {
        return sameText(letter, text);
    }

    /** The text is the whole of the pattern (a regular expression). */
    public static boolean matches(String pattern, String text) {
        return text != null && text.matches(pattern);
    }

    public static String sanitize(CharSequence s) {
        return StringUtils.sanitize(s == null ? null : s.toString());
    }

    public static boolean isNumeric(String s) {
        if (isEmpty(s)) {
            return false;
        }
        try {
            Double.parseDouble(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** A number that is there and not its type's unset value. */
    public static boolean isValid(Number value) {
        return !StringUtils.isUnset(value) && !(value instanceof Double && ((Double) value).isNaN());
    }

    public static boolean isInvalid(Number value) {
        return !isValid(value);
    }

    public static boolean isInvalidValue(Number value) {
        return isInvalid(value);
    }

    public static boolean isInvalidNumber(Number value) {
        return isInvalid(value);
    }

    /** An amount (an order's size or value) that is not there, unset, or not above zero. */
    public static boolean isInvalidAmount(Number value) {
        return isInvalid(value) || value.doubleValue() <= 0;
    }

    public static boolean isMissing(Number value) {
        return isInvalid(value);
    }

    public static boolean isNotSet(Number value) {
        return isInvalid(value);
    }

    public static boolean isUnset(Number value) {
        return StringUtils.isUnset(value);
    }

    /** There, and not the unset value. */
    public static boolean isSet(Number value) {
        return !isUnset(value);
    }

    public static boolean isZero(Number value) {
        return value != null && value.doubleValue() == 0;
    }

    public static boolean isUnsetDouble(Double value) {
        return isUnset(value);
    }

    /** Not there, unset, or zero and below. */
    public static boolean isNotPositive(Number value) {
        return isInvalid(value) || value.doubleValue() <= 0;
    }

    public static boolean isMissingConid(Integer conid) {
        return !StringUtils.isValidConid(conid);
    }

    public static boolean isValidId(long id) {
        return id > 0 && id != Long.MAX_VALUE && id != Integer.MAX_VALUE;
    }

    public static <T> T valueOrDefault(T value, T defaultValue) {
        return value != null ? value : defaultValue;
    }

    /** A number that may be unset: its value, else the default (as a plain double). */
    public static double valueOrDefault(Double value, double defaultValue) {
        return value != null ? value : defaultValue;
    }

    public static <T> T orDefault(T value, T defaultValue) {
        return valueOrDefault(value, defaultValue);
    }

    public static <T> T getOrDefault(T value, T defaultValue) {
        return valueOrDefault(value, defaultValue);
    }

    public static <T> T valueOr(T value, T defaultValue) {
        return valueOrDefault(value, defaultValue);
    }

    /** A flag that may be unset: its value, else the default (as a plain boolean). */
    public static boolean valueOr(Boolean value, boolean defaultValue) {
        return value != null ? value : defaultValue;
    }

    public static boolean booleanValue(Boolean value, boolean defaultValue) {
        return value != null ? value : defaultValue;
    }

    public static boolean toBoolean(Boolean value, boolean defaultValue) {
        return booleanValue(value, defaultValue);
    }

    public static boolean toBoolean(String value, boolean defaultValue) {
        return parseBoolean(value, defaultValue);
    }

    public static boolean booleanOrDefault(Boolean value, boolean defaultValue) {
        return booleanValue(value, defaultValue);
    }

    public static boolean isTrue(Boolean value) {
        return booleanValue(value, false);
    }

    /** "true"/"false" (case aside) or "1"/"0"; anything else gives the default. */
    public static boolean parseBoolean(String value, boolean defaultValue) {
        if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
            return true;
        }
        return "false".equalsIgnoreCase(value) || "0".equals(value) ? false : defaultValue;
    }

    public static int intValue(Integer value, int defaultValue) {
        return value != null ? value : defaultValue;
    }

    public static int toInt(Integer value, int defaultValue) {
        return intValue(value, defaultValue);
    }

    public static long longOrDefault(Long value, long defaultValue) {
        return value != null ? value : defaultValue;
    }

    /** The text as an integer, or the default when it is none. */
    public static int parseIntOrDefault(String value, int defaultValue) {
        try {
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
