/*
 * Number formatting and parsing helpers: shared NumberFormat instances, K/M/B abbreviations for
 * large numbers, and lenient parsers that turn market text into doubles or longs. Formats are
 * built through createFormat or createPatternFormat, so their symbols follow the static locale.
 * Abbreviation runs from makeDoubleAsThousands or formatWithSuffix through formatLongAsThousands
 * to formatLongAsThousandsRounded. Most parsers signal bad input with null or Long.MAX_VALUE
 * rather than throwing.
 */
package utils;


import control.LastPriceInfo;
import control.PriceRule;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public abstract class NumberUtils {
    /**
     * The shared formats below take their symbols from this locale once, during class
     * initialization; changing it later affects only formats created afterward and formatLong.
     */
    public static Locale locale = Locale.ENGLISH;
    public static final NumberFormat defaultFormat;
    public static final NumberFormat integerFormat;
    public static final NumberFormat preciseFormat;
    public static final NumberFormat oneDecimalFormat;
    /** An exchange rate: up to 5 decimals, e.g. 1.08345. */
    public static final NumberFormat RATE_FORMAT;

    static {
        defaultFormat = createFormat();
        defaultFormat.setMaximumFractionDigits(2);
        defaultFormat.setMinimumIntegerDigits(1);
        // The "#" pattern has no grouping separator, so 1234.5 prints as "1234.5".
        integerFormat = createPatternFormat("#");
        integerFormat.setMaximumFractionDigits(2);
        preciseFormat = createFormat();
        preciseFormat.setMaximumFractionDigits(4);
        preciseFormat.setMinimumIntegerDigits(1);
        oneDecimalFormat = createFormat();
        oneDecimalFormat.setMaximumFractionDigits(1);
        RATE_FORMAT = createFormat();
        RATE_FORMAT.setMaximumFractionDigits(5);
        RATE_FORMAT.setMinimumIntegerDigits(1);
    }

    public static String format(double value, NumberFormat format) {
        return format.format(value);
    }

    /** The value with exactly decimals fraction digits: 12.5 with 2 gives "12.50". */
    public static String formatDecimal(double value, int decimals) {
        DecimalFormat format = createFormat();
        format.setMinimumIntegerDigits(1);
        format.setMinimumFractionDigits(decimals);
        format.setMaximumFractionDigits(decimals);
        return format.format(value);
    }

    /** A number in the default format (up to 2 decimals); null gives null. */
    public static String formatNumber(Double value) {
        return value == null ? null : defaultFormat.format(value);
    }

    public static Double toDouble(String numberText) {
        return parseDoubleOrNull(numberText);
    }

    public static String makeDoubleAsThousands(double value) {
        return makeDoubleAsThousands(value, defaultFormat);
    }

    public static String makeDoubleAsThousands(double value, NumberFormat format) {
        // Below 1000 in magnitude the given format is used, or Double.toString when it is null;
        // larger values are cast to long, dropping the fraction, so 1234.9 becomes "1.2K".
        if (Math.abs(value) < 1000) {
            return format != null ? format.format(value) : Double.toString(value);
        }
        return formatLongAsThousands((long) value);
    }

    public static String formatWithUnitSuffix(double value, NumberFormat format) {
        // Under a million the given format or plain concatenation is used; above that the value is
        // scaled and printed with one decimal, so 2,500,000 gives "2.5M" and 3,000,000,000 gives
        // "3B".
        if (Math.abs(value) < 1_000_000) {
            return format == null ? ("" + value) : format.format(value);
        } else if (Math.abs(value) < 1_000_000_000) {
            return oneDecimalFormat.format(value / 1_000_000d) + "M";
        } else {
            return oneDecimalFormat.format(value / 1_000_000_000d) + "B";
        }
    }

    public static String formatLongAsThousandsRounded(long value) {
        // Works in tenths of a thousand: 12345 gives quotient 123 and remainder 45, stays 123 and
        // prints "12.3"; 12355 has remainder 55, rounds up to 124 and prints "12.4". A trailing
        // zero digit is dropped along with the decimal point, so 12000 gives "12".
        long quotient = value / 100;
        long remainder = value % 100;
        quotient = remainder >= 50 ? quotient + 1 : quotient;
        String text = Long.toString(quotient);
        int lastIndex = text.length() - 1;
        if (text.charAt(lastIndex) == '0') {
            return text.substring(0, lastIndex);
        }
        return text.substring(0, lastIndex) + "." + text.substring(lastIndex);
    }

    /** A whole number with the locale's grouping ("12,345"). */
    public static String formatLong(long value) {
        return NumberFormat.getIntegerInstance(locale).format(value);
    }

    public static String formatLongAsThousands(long value) {
        long absValue = Math.abs(value);
        if (absValue >= 1000 && absValue < 1000000) {
            return formatLongAsThousandsRounded(value) + "K";
        } else if (absValue < 1000000000) {
            // The M and B branches divide by 1000 or 1,000,000 first, so the helper again works in
            // thousands: 12,345,678 becomes 12345 and prints "12.3M".
            return formatLongAsThousandsRounded(value / 1000) + "M";
        } else {
            return formatLongAsThousandsRounded(value / 1000000) + "B";
        }
    }

    public static String formatWithSuffix(long value) {
        // Values under 1000 in magnitude print in full, so 999 gives "999", while 1500 gives
        // "1.5K".
        if (Math.abs(value) < 1000) {
            return Long.toString(value);
        }
        return formatLongAsThousands(value);
    }

    public static int countDecimals(Double value) {
        if (value == null) {
            return 0;
        }
        // BigDecimal.valueOf goes through Double.toString, so 1.25 counts 2 decimals and 100.0
        // counts 1.
        return BigDecimal.valueOf(value).scale();
    }

    public static DecimalFormat createFormat() {
        DecimalFormat df = new DecimalFormat();
        df.setDecimalFormatSymbols(new DecimalFormatSymbols(locale));
        return df;
    }

    public static DecimalFormat createPatternFormat(String pattern) {
        return new DecimalFormat(pattern, new DecimalFormatSymbols(locale));
    }

    public static boolean isNearZero(String numberText) {
        Double value = null;
        // Blank text is not near zero, and unparsable text is logged and is also not near zero;
        // "0.005" gives true and "-0.02" gives false.
        if (Logger.isNotBlank(numberText)) {
            try {
                value = Double.parseDouble(numberText);
            } catch (NumberFormatException e) {
                Logger.warning("NumberUtils. Can't parse data as Double. Data: " + numberText);
            }
        }
        return (value != null && Math.abs(value) < 0.01);
    }

    public static String formatInt(int value, int decimals) {
        return Logger.padInt(value, decimals);
    }

    public static int clamp(int value, int lower, int upper) {
        return Math.max(lower, Math.min(value, upper));
    }

    public static Double parseDoubleOrNull(String numberText) {
        try {
            // Commas are removed first, so "1,234.5" gives 1234.5; any exception, including one
            // from null text, yields null.
            return Double.parseDouble(Logger.trimNumber(stripCommas(numberText)));
        } catch (Exception ignored) {
            return null;
        }
    }

    public static long parseLongRounded(String numberText) {
        return parseLongWithType(numberText, ParseLongRoundType.APPLY_ROUND);
    }

    public static long parseLongWithType(String numberText, ParseLongRoundType roundType) {
        Double value = parseDoubleOrNull(numberText);
        if (value != null) {
            // APPLY_FLOOR uses longValue, which truncates toward zero, so "-2.7" gives -2;
            // otherwise Math.round rounds half up, so "2.5" gives 3 and "-2.5" gives -2.
            return roundType == ParseLongRoundType.APPLY_FLOOR ? value.longValue() : Math.round(value);
        } else {
            // Long.MAX_VALUE marks text that did not parse, so callers must test for it before
            // using the result.
            return Long.MAX_VALUE;
        }
    }

    public static double parseDouble(String numberText) {
        return Double.parseDouble(numberText);
    }

    public static String stripCommas(String value) {
        // Null text throws NullPointerException at contains; text with no comma is returned as the
        // same object.
        if (value.contains(",")) {
            StringBuffer buffer = new StringBuffer(value);
            CodecUtils.removeAll(buffer, ",");
            value = buffer.toString();
        }
        return value;
    }

    public static double roundHalfUp(double value) {
        // Rounds half away from zero by rounding the magnitude: 2.5 gives 3, -2.5 gives -3, and
        // 2.4 gives 2.
        double magnitude = Math.floor(Math.abs(value) + 0.5);
        return value >= 0 ? magnitude : -magnitude;
    }

    public static Double parseQuantity(String quantityText) {
        if (Logger.isBlank(quantityText)) {
            return null;
        }
        // The markers "IPO" and "~" are removed wherever they appear; if what remains is blank, or
        // is "n/a" in any case, the result is null.
        quantityText = quantityText.replace("IPO", "").replace("~", "");
        if (Logger.isBlank(quantityText)) {
            return null;
        }
        if (Logger.equalsIgnoreCase(quantityText, "n/a")) {
            return null;
        }
        try {
            char firstChar = quantityText.charAt(0);
            // One leading character that is neither a digit nor a sign is dropped, so a
            // one-character prefix is tolerated.
            if (!(Character.isDigit(firstChar) || firstChar == '+' || firstChar == '-')) {
                quantityText = quantityText.substring(1);
            }
            double multiplier = 1;
            int lastIndex = quantityText.length() - 1;
            char lastChar = quantityText.charAt(lastIndex);
            // A trailing % is dropped without scaling, while k, m or b in either case multiplies
            // by a thousand, million or billion, so "1.5K" gives 1500.
            if (!Character.isDigit(lastChar)) {
                if (lastChar == '%') {
                    quantityText = quantityText.substring(0, lastIndex);
                } else if (lastChar == 'k' || lastChar == 'K') {
                    multiplier = 1000;
                    quantityText = quantityText.substring(0, lastIndex);
                } else if (lastChar == 'm' || lastChar == 'M') {
                    multiplier = 1000000;
                    quantityText = quantityText.substring(0, lastIndex);
                } else if (lastChar == 'b' || lastChar == 'B') {
                    multiplier = 1000000000;
                    quantityText = quantityText.substring(0, lastIndex);
                }
            }
            quantityText = quantityText.replace(",", "");
            int slashIndex = quantityText.indexOf('/');
            if (slashIndex == -1) {
                if (quantityText.indexOf('\'') == -1) {
                    try {
                        return multiplier * Double.parseDouble(quantityText);
                    } catch (NumberFormatException e) {
                        return null;
                    }
                } else {
                    PriceRule rule = PriceRule.parseRule(4, "4,64");
                    LastPriceInfo price = rule.parsePrice(quantityText);
                    if (price == null) {
                        return null;
                    }
                    return multiplier * price.getPrice();
                }
            } else {
                // For fractions the rule is built from the text after the slash, and the whole
                // text is handed to it; a null price gives null.
                String denominator = quantityText.substring(slashIndex + 1);
                PriceRule rule = PriceRule.parseRule(2, denominator);
                LastPriceInfo price = rule.parsePrice(quantityText);
                if (price == null) {
                    return null;
                }
                return multiplier * price.getPrice();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static String formatPlain(Double value) {
        if (value == null) {
            return null;
        }
        BigDecimal bigDecimal = BigDecimal.valueOf(value);
        DecimalFormat formatter = NumberUtils.createFormat();
        // Allowing as many fraction digits as the shortest decimal form has keeps every digit:
        // 0.125 has scale 3 and prints all three decimals.
        formatter.setMaximumFractionDigits(bigDecimal.scale());
        return formatter.format(bigDecimal);
    }

    public static String formatFixed(double value, int decimals) {
        return formatRange(value, decimals, decimals);
    }

    public static String formatRange(double value, int minFractionDigits, int maxFractionDigits) {
        // Double.MAX_VALUE and Double.MIN_VALUE, as matched by Logger.equals, print as an empty
        // string.
        boolean isMinMax = Logger.equals(value, Double.MAX_VALUE);
        isMinMax = isMinMax || Logger.equals(value, Double.MIN_VALUE);
        String text = "";
        if (isMinMax) {
            return text;
        }
        try {
            DecimalFormat format = NumberUtils.createFormat();
            format.setMinimumFractionDigits(minFractionDigits);
            format.setMaximumFractionDigits(maxFractionDigits);
            text = format.format(value);
        } catch (Exception e) {
            Logger.error(e);
        }
        return text;
    }

    public enum ParseLongRoundType {
        APPLY_ROUND,
        APPLY_FLOOR,
    }
}
