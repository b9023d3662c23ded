package portfolio;

import app.contract.SecurityType;
import common.StringUtils;
import control.Record;

/**
 * Position checks on a market-data record: whether the record holds a position, and which of the
 * position's actions (exit strategy, exercise or lapse, closing ticket) the contract details offer.
 */
public final class PositionUtils {

    private PositionUtils() {
    }

    /**
     * A position value is a number: an optional sign, digits that may carry thousands commas and an
     * optional fraction, such as "-1,200.5". Unlike Integer.parseInt it accepts decimals and values
     * beyond int range.
     */
    public static boolean isNumber(String value) {
        if (value == null) {
            return false;
        }
        String text = value.trim();
        return text.matches("[+-]?(\\d[\\d,]*)?(\\.\\d+)?") && text.matches(".*\\d.*");
    }

    /** The record holds a position: its position column is a number other than zero. */
    public static boolean isPosition(Record record) {
        if (record == null) {
            return false;
        }
        String position = record.getPosition();
        return isNumber(position) && Double.parseDouble(position.trim().replace(",", "")) != 0;
    }

    /** The local search: the position's symbol or description holds the text, in any case; a blank text keeps all. */
    public static boolean matchesText(Position position, String text) {
        if (text == null || text.trim().isEmpty()) {
            return true;
        }
        String needle = text.trim().toUpperCase(java.util.Locale.US);
        return containsUpper(position.getSymbol(), needle) || containsUpper(position.getDescription(), needle);
    }

    private static boolean containsUpper(String value, String needle) {
        return value != null && value.toUpperCase(java.util.Locale.US).contains(needle);
    }

    /** The record's position size as the server sends it (null without one). */
    public static String position(Record record) {
        return record != null ? record.getPosition() : null;
    }

    /** An exit strategy is built on the underlying, so the record must name one. */
    public static boolean isUnderlyingSupported(String underlying) {
        return StringUtils.isNotEmpty(underlying);
    }

    /** The server's record flag says whether the exit strategy is available; unknown means no. */
    public static boolean supportsLorreVik(Record record) {
        return Boolean.TRUE.equals(record.lorreVikAvailable());
    }

    /** Only a held position that the server marks exercisable can be exercised or lapsed. */
    public static boolean canExerciseOrLapse(Record record) {
        return record.isExercisable() && isPosition(record);
    }

    /** An option (or future option) record that holds a position: a ticket on it closes that position. */
    public static boolean isClosingOption(Record record) {
        SecurityType secType = record.secTypeObj();
        return (secType == SecurityType.OPTION || secType == SecurityType.FOP) && isPosition(record);
    }

    /** The position's secondary action (its delivery) is offered for the record. */
    public static boolean isSecondaryActionAvailable(Record record) {
        return record != null && record.isSecondaryActionAllowed();
    }
}
