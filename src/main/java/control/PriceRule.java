package control;


import resources.Resources2;

import pricing.RatioFormatter;

import utils.ExpandLogic;
import utils.J2EEUtils;
import utils.Logger;
import utils.NumberUtils;

/**
 * Parses string price according to rule containing decimals/denominator data.
 */
public class PriceRule implements RatioFormatter {
    public Integer ruleType;
    public String value;
    public int decimals;
    public int denominator;
    public int digitsInLastPosition;
    public boolean rounded;
    public boolean forced = false;

    /**
     * Double.MIN_VALUE is the smallest positive double, not the most negative one.
     * parseDecimalPrice returns it for "none" or empty input, and isMinSentinel detects it with
     * equals.
     */
    public static final Double MIN_SENTINEL = Double.MIN_VALUE;
    public static final Double MAX_SENTINEL = Double.MAX_VALUE;
    
    /**
     * Localized 'None' string.
     */
    public static final String NONE = Resources2.getString(Resources2.NONE);

    /**
     * The "none" check, in any case, uses the raw string, while the empty check uses the expanded
     * one. If the numeric parse yields null, unboxing on the next step throws
     * NullPointerException, which parsePriceChecked catches.
     */
    public static LastPriceInfo parseDecimalPrice(String priceStr, int decimals) {
        Double d;
        String expandedStr = ExpandLogic.expand(priceStr);
        if (priceStr.equalsIgnoreCase("none") || Logger.isEmpty(expandedStr)) {
            d = MIN_SENTINEL;
        } else {
            d = NumberUtils.parseDoubleOrNull(expandedStr);
        }
        LastPriceInfo result = new LastPriceInfo(d.doubleValue());
        result.setDecimals(decimals);
        return result;
    }

    /**
     * forced is not copied, so the copy always starts with forced false.
     */
    public static PriceRule copy(PriceRule r) {
        PriceRule result = new PriceRule();
        result.setRuleType(r.ruleType);
        result.setValue(r.value);
        result.setDecimals(r.decimals);
        result.setDenominator(r.denominator);
        result.setDigitsInLastPosition(r.digitsInLastPosition);
        result.setRounded(r.rounded);
        return result;
    }

    /**
     * Denominator and digitsInLastPosition stay 0, so this rule parses and formats plain decimals
     * with two places.
     */
    public static PriceRule createDefault() {
        PriceRule result = new PriceRule();
        result.setDecimals(2);
        return result;
    }

    /**
     * Value format by type: 1 gives a decimals count, 2 and 3 give a denominator, and 4 gives
     * "digits,denominator". For example, "4,32" sets digitsInLastPosition 4 and denominator 32. A
     * null type, an empty value or an unknown type keeps two decimals. Non-numeric text throws
     * NumberFormatException.
     */
    public static PriceRule parseRule(Integer ruleType, String value) {
        PriceRule result = new PriceRule();
        result.setRuleType(ruleType);
        result.setValue(value);
        result.setDecimals(2);
        if (ruleType != null && !Logger.isEmpty(value)) {
            switch (ruleType) {
                case 1:
                    result.setDecimals(Integer.parseInt(value));
                break;
                case 2:          case 3:
                    result.setDenominator(Integer.parseInt(value));
                break;
                case 4:
                    // Without a comma, i is -1 and substring(0, -1) throws
                    // StringIndexOutOfBoundsException.
                    int i = value.indexOf(',');
                    int digitsInLastPosition = Integer.parseInt(value.substring(0, i));
                    int denominator = Integer.parseInt(value.substring(i + 1));
                    result.setDenominator(denominator);
                    result.setDigitsInLastPosition(digitsInLastPosition);
                break;
            }
        }
        return result;
    }

    public static boolean isMaxSentinel(Double f) {
        return MAX_SENTINEL.equals(f);
    }

    public static boolean isNone(CharSequence s) {
        return NONE.equals(s);
    }

    public static boolean isMinSentinel(Double f) {
        return MIN_SENTINEL.equals(f);
    }

    /**
     * Format is "whole'ticks". With no apostrophe the whole string is the whole part; a leading
     * apostrophe means whole 0; a trailing one or none means fraction 0. A fractional whole part
     * is truncated, so "1.5" gives 1. The leading "-" applies to the sum, so "-1'x" gives -(1 +
     * fraction).
     */
    public final LastPriceInfo parseTickFraction(String priceStr) {
        int apoIndex = priceStr.indexOf('\'');
        int priceStrLen = priceStr.length();
        int sign = priceStr.startsWith("-") ? -1 : 1;
        int wholePart = apoIndex == 0 ? 0 : new Double(Double.parseDouble(priceStr.substring(0, apoIndex == -1 ? priceStrLen : apoIndex))).intValue();
        double fractionalPart = apoIndex == -1 || apoIndex == priceStrLen - 1 ? 0 : calculateFractionalPart(priceStr, apoIndex + 1, priceStrLen);
        double price = (Math.abs(wholePart) + fractionalPart) * sign;
        LastPriceInfo lastPriceInfo = new LastPriceInfo(price, denominator);
        lastPriceInfo.setDigitsInLastPosition(digitsInLastPosition);
        return lastPriceInfo;
    }

    private double calculateFractionalPart(String priceStr, int xIndex, int maxLen) {
        // Worked example: denominator 32 and digitsInLastPosition 4 give 1/128 = 0.0078125.
        double tickSize = 1.0 / (denominator * digitsInLastPosition);
        String tickToPrice = createPrice(tickSize).getFormatted();
        // Reads as many digits after the apostrophe as the formatted tick size has, stopping at
        // the end of the string.
        int len = tickToPrice.replace("'", "").length();
        int itemCode =  Integer.parseInt(priceStr.substring(xIndex, Math.min(xIndex + len, maxLen)));
        // The last digit read is tenths of 1/denominator. With denominator 32 and tick 1/128,
        // "165" means 16.5/32: v = 165 / 10 / 32 * 128 = 66 ticks.
        double v = (itemCode / 10.0 / denominator / tickSize);
        // Rounds half up to a whole tick count, so 66 ticks give 66/128 = 0.515625.
        return ((int) Math.floor(v + 0.5)) * tickSize;
    }
    
    public Integer getRuleType() {
        return ruleType;
    }

    public void setRuleType(Integer ruleType) {
        this.ruleType = ruleType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String formatRatio(long numerator, long denominator) {
        // The parameter shadows the denominator field. A zero argument gives Infinity or NaN from
        // double division rather than an exception.
        return createPrice(((double) numerator) / denominator).toString();
    }

    public void setRounded(boolean rounded) {
        this.rounded = rounded;
    }

    public boolean getRounded() {
        return rounded;
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    public boolean getForced() {
        return forced;
    }

    public int getDecimals() {
        return decimals;
    }

    public void setDecimals(int decimals) {
        this.decimals = decimals;
    }

    public int getDenominator() {
        return denominator;
    }

    public void setDenominator(int denominator) {
        this.denominator = denominator;
    }

    public void setDigitsInLastPosition(int digitsInLastPosition) {
        this.digitsInLastPosition = digitsInLastPosition;
    }

    /**
     * A zero denominator selects the decimal constructor. Zero decimals or digitsInLastPosition
     * leave the LastPriceInfo values as the constructor set them.
     */
    public LastPriceInfo createPrice(double price) {
        LastPriceInfo r;
        if (denominator == 0) {
            r = new LastPriceInfo(price);
        } else {
            r = new LastPriceInfo(price, denominator);
        }
        if (decimals != 0) {
            r.setDecimals(decimals);
        }
        if (digitsInLastPosition != 0) {
            r.setDigitsInLastPosition(digitsInLastPosition);
        }
        return r;
    }

    /**
     * Return null when null is passed, call createPrice otherwise.
     */
    public LastPriceInfo createPriceOrNull(Double d) {
        return d == null ? null : createPrice(d);
    }

    /** 
     * Parses string price according to rule directly in the base of the rule class.
     * 
     * @param priceString Price string to be parsed.
     * @return Parsed price object containing price in various (decimals/fractional) form depending on rules
     */
    public LastPriceInfo parsePrice(String priceString) {
        return parsePriceChecked(priceString, false);
    }

    /**
     * Parses string price according to rule directly in the base of the rule class.
     * 
     * @param priceString
     *            Price string to be parsed.
     * @param silent
     *            When true, parse failures are not logged.
     * @return Parsed price object containing price in various (decimals/fractional) form depending on rules
     */
    public LastPriceInfo parsePriceChecked(String priceString, boolean silent) {
        // Null or empty input returns null without logging.
        if (Logger.isEmpty(priceString)) {
            return null;
        }
        priceString = J2EEUtils.normalize(priceString);
        LastPriceInfo result = null;
        try {
            // A tick rule takes precedence: with digitsInLastPosition set, the denominator alone
            // never selects mixed-fraction parsing.
            if (digitsInLastPosition == 0) {
                // fraction representation or decimal.
                if (denominator == 0) {// decimal.
                    result = parseDecimalPrice(priceString, decimals);
                } else {
                    result = parseMixedFraction(priceString);
                }
            } else {
                result = parseTickFraction(priceString);            
            }
        } catch (Exception e) {
            // Any parse exception yields null. Logging is skipped when silent is set or when
            // Logger.contains(" ", priceString) holds.
            if (!Logger.contains(" ", priceString) && !silent) {
                Logger.err(String.format("Failed to parse '%s'", priceString), e);
            }
        }
        return result;
    }

    /**
     * Parse string data as double value. If parsing unsuccessful, returns Double.MAX_VALUE
     */
    public double parseDoubleOrMax(String priceString) {
        LastPriceInfo lpi = parsePrice(priceString);
        // Double.MAX_VALUE equals MAX_SENTINEL, so callers can test the result with isMaxSentinel.
        return lpi != null ? lpi.getValue() : Double.MAX_VALUE;
    }

    /**
     * Parse string data as double value. If parsing unsuccessful, return null
     */
    public Double parsePriceValue(String priceString) {
        LastPriceInfo lpi = parsePrice(priceString);
        return lpi != null ? lpi.getValue() : null;
    }

    /**
     * Ignores the rule type: any '/' selects mixed-fraction parsing, otherwise decimal parsing.
     * Null input throws NullPointerException.
     */
    public LastPriceInfo parsePriceAuto(String priceString) {
        boolean isNotFraction = priceString.indexOf('/') == -1;
        return isNotFraction ?
                parseDecimalPrice(priceString, decimals) :
                parseMixedFraction(priceString);
    }

    @Override
    public String toString() {
        return "PriceRule[decimals=" + decimals + ", denominator=" + denominator + ", digitsInLastPosition=" + digitsInLastPosition + "]";
    }

    /**
     * Tick rules also carry a denominator but are not counted as fractional.
     */
    public boolean isFractional() {
        return denominator != 0 && !hasDigitsInLastPosition();
    }

    // only tick fraction
    public boolean hasDigitsInLastPosition() {
        return digitsInLastPosition != 0;
    }

    /**
     * Accepted forms: "12" with the rule denominator; "3/8" = 0.375; "12 3/8" = 12.375; "12 3" =
     * 12 + 3/denominator, for example 12.375 when the denominator is 8. A leading "-" negates the
     * whole sum, so "-12 3/8" = -12.375 and "-3/8" = -0.375.
     */
    public final LastPriceInfo parseMixedFraction(String mixedFraction) {
        int wholePartIndex = mixedFraction.indexOf(' ');
        boolean integerPart = wholePartIndex == -1;
        if (integerPart) {
            wholePartIndex = 0;
        }
        int firstDigit = wholePartIndex;
        int denIndex = mixedFraction.indexOf('/', firstDigit);

        LastPriceInfo r;
        if (integerPart && denIndex < 0) {
            // Integer.parseInt rejects decimals here, so "12.5" throws.
            r = new LastPriceInfo(Integer.parseInt(mixedFraction), denominator);
        } else {
            int actualDen = denominator;
            String actualNum;

            if (denIndex == -1) {
                denIndex = mixedFraction.length();
            } else {
                actualDen = Integer.parseInt(mixedFraction.substring(denIndex + 1));
            }

            int sign = mixedFraction.startsWith("-") ? -1 : 1;
            String wholePart = wholePartIndex == 0 ? null : mixedFraction.substring(sign == -1 ? 1 : 0, wholePartIndex);
            // Skips the space, or the minus sign when there is no whole part.
            firstDigit = wholePartIndex != 0 || sign == -1 ? wholePartIndex + 1 : wholePartIndex;
            actualNum = mixedFraction.substring(firstDigit, denIndex);
            long wholePartL = Logger.isEmpty(wholePart) ? 0 : Long.parseLong(wholePart);
            // trim tolerates extra spaces, as in "12  3/8" or "3 /8".
            long actualNumL = Long.parseLong(actualNum.trim());
            r = new LastPriceInfo(sign * (wholePartL + ((double) actualNumL) / actualDen), denominator);
        }
        return r;
    }

    /** An empty price (no value entered); the same value as "none" parses to. */
    public static final Double EMPTY = MIN_SENTINEL;

    /** A price with no bound; the same value as MAX_SENTINEL. */
    public static final Double UNBOUNDED = MAX_SENTINEL;

    /** Text that equals UNBOUNDED's own string form stands for UNBOUNDED. */
    public static boolean isUnbounded(String priceText) {
        return String.valueOf(UNBOUNDED).equals(priceText);
    }

    /** A decimal rule (no denominator, no ticks): its prices print as plain decimals. */
    public boolean isCompact() {
        return denominator == 0 && !hasDigitsInLastPosition();
    }

    public static boolean isEmpty(Double price) {
        return price == null || isMinSentinel(price);
    }

    /** A price may be below zero (a spread) only under a rounded rule. */
    public boolean allowsNegative() {
        return rounded;
    }

    /** A price may be zero under a forced or a rounded rule. */
    public boolean allowsZero() {
        return forced || rounded;
    }

    public LastPriceInfo priceOf(double price) {
        return createPrice(price);
    }

    public LastPriceInfo validPrice(double price) {
        return createPrice(price);
    }

    public LastPriceInfo validPrice(Double price) {
        return createPriceOrNull(price);
    }

    public LastPriceInfo getPriceInfo(Double price) {
        return createPriceOrNull(price);
    }

    /** The price as formatted text under this rule. */
    public String format(double price) {
        return createPrice(price).getFormatted();
    }

    public LastPriceInfo parse(String priceString) {
        return parsePrice(priceString);
    }

    public LastPriceInfo parseNormalizedPrice(String priceString) {
        return parsePrice(priceString);
    }

    public LastPriceInfo parseLowEdge(String priceString) {
        return parsePrice(priceString);
    }

    /** The price of the text as a number, null for no text or text that doesn't parse. */
    public Double parsePriceOrNull(String priceString) {
        return parsePriceValue(priceString);
    }

    public Double toDouble(String priceString) {
        return parsePriceValue(priceString);
    }

    /** The denominator that a fractional rule shows prices in; null for a decimal rule. */
    public String getDenomDisplayValue() {
        return denominator != 0 ? String.valueOf(denominator) : null;
    }

    /**
     * The price step of the rule with this value (a tickRange key, in the format of parseRule's
     * value, read with this rule's type): 10^-decimals, 1/denominator, or one tick of a tick rule.
     */
    public LastPriceInfo tickSize(String ruleValue) {
        PriceRule rule = Logger.isEmpty(ruleValue) || ruleValue.equals(value) ? this : parseRule(ruleType, ruleValue);
        return rule.createPrice(rule.getIncrement());
    }

    /** The rule that applies at price: one rule holds for all prices here. */
    public PriceRule forPrice(Double price) {
        return this;
    }

    /** The smallest price step of this rule. */
    public double getIncrement() {
        if (hasDigitsInLastPosition()) {
            return 1.0 / (denominator * digitsInLastPosition);
        }
        return denominator != 0 ? 1.0 / denominator : Math.pow(10, -decimals);
    }
}
