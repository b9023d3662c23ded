package atws.shared.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import control.AppType;
import control.ControlRegistry;
import control.Record;

import java.util.Objects;

/**
 * Texts that join a value with what belongs to it: a currency, an exchange, a prefix of the
 * order or record, a marker; and the rules that decide whether a title gets them.
 */
public final class ConnectionUtils {

    private ConnectionUtils() {
    }

    private static boolean isEmpty(Object o) {
        return o == null || (o instanceof CharSequence && TextUtils.isEmpty((CharSequence) o));
    }

    /**
     * "12.5 USD"; without a value, the value alone.
     */
    public static String combineValueAndCurrency(String value, String currency) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return TextUtils.isEmpty(currency) ? value : BaseUIUtil.wrapLtr(value) + " " + currency;
    }

    /**
     * Like combineValueAndCurrency, with "-" for a missing value.
     */
    public static String combineValueAndCurrencyWithDash(String value, String currency) {
        return TextUtils.isEmpty(value) ? "-" : combineValueAndCurrency(value, currency);
    }

    /**
     * The symbol in bold followed by the smaller exchange text.
     */
    public static CharSequence symbolExchangeSpannableForImpact(Context context, CharSequence symbol, CharSequence exchange) {
        SpannableStringBuilder sb = new SpannableStringBuilder(symbol == null ? "" : symbol);
        sb.setSpan(new StyleSpan(Typeface.BOLD), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (!TextUtils.isEmpty(exchange)) {
            int start = sb.length();
            sb.append(' ').append(exchange);
            sb.setSpan(new RelativeSizeSpan(0.8f), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

    public static CharSequence formatWithConnections(Context context, CharSequence symbol, CharSequence exchange) {
        return symbolExchangeSpannableForImpact(context, symbol, exchange);
    }

    public static CharSequence buildDescription(Context context, CharSequence symbol, CharSequence exchange) {
        return symbolExchangeSpannableForImpact(context, symbol, exchange);
    }

    public static CharSequence appendExchange(Context context, CharSequence title, CharSequence exchange) {
        return TextUtils.isEmpty(exchange) ? title : TextUtils.concat(title, " ", exchange);
    }

    public static CharSequence appendMarker(Context context, CharSequence text, CharSequence marker) {
        return TextUtils.isEmpty(marker) ? text : TextUtils.concat(text, " ", marker);
    }

    public static CharSequence decorate(Context context, CharSequence symbol, CharSequence decoration) {
        return appendMarker(context, symbol, decoration);
    }

    public static CharSequence formatTitle(Context context, CharSequence ticker, CharSequence description) {
        return symbolExchangeSpannableForImpact(context, ticker, description);
    }

    public static CharSequence formatSymbol(CharSequence displayName, Record record, Context context) {
        if (!TextUtils.isEmpty(displayName)) {
            return displayName;
        }
        return record != null ? record.getSymbol() : "";
    }

    /**
     * "value (symbol)"; with keepBidi the value keeps its direction marks.
     */
    public static String formatValue(String value, String symbol, boolean keepBidi) {
        String v = keepBidi ? value : BaseUIUtil.stripBidiChars(value);
        return TextUtils.isEmpty(symbol) ? v : v + " (" + symbol + ")";
    }

    public static String formatWithKey(String value, String key) {
        return TextUtils.isEmpty(key) ? value : key + ": " + value;
    }

    public static String formatAvailability(String hours, Object contract) {
        return hours == null ? "" : hours;
    }

    /**
     * The record's name goes before the title when it differs from the symbol.
     */
    public static boolean hasRecordPrefix(Record record) {
        return record != null && !TextUtils.isEmpty(record.getName()) && !Objects.equals(record.getName().toString(), record.getSymbol());
    }

    public static String addRecordPrefix(Context context, CharSequence name, CharSequence title) {
        return TextUtils.htmlEncode(String.valueOf(name)) + " <b>" + TextUtils.htmlEncode(String.valueOf(title)) + "</b>";
    }

    public static boolean hasOrderPrefix(Object order) {
        return order != null;
    }

    public static boolean hasConnections(Record record) {
        return record != null && !TextUtils.isEmpty(record.getExchange());
    }

    public static boolean needsInstrumentSuffix(Record record) {
        return record != null && !TextUtils.isEmpty(record.getSuffix());
    }

    public static boolean useExtendedDescription(Record record) {
        return record != null && !TextUtils.isEmpty(record.getDescription());
    }

    /**
     * True when the first value is Boolean.TRUE and another value is given: the title then gets
     * its impact marker, exchange or symbol.
     */
    public static boolean isImpactApplicable(Object... values) {
        if (values.length == 0 || !Boolean.TRUE.equals(values[0])) {
            return false;
        }
        for (int i = 1; i < values.length; i++) {
            if (!isEmpty(values[i]) && !Boolean.FALSE.equals(values[i])) {
                return true;
            }
        }
        return false;
    }

    public static boolean needsMarker(Object... values) {
        return isImpactApplicable(values);
    }

    public static boolean needsDecoration(Object... values) {
        return isImpactApplicable(values);
    }

    /**
     * The exchange shows when a value names one and the row has no label of its own.
     */
    public static boolean shouldShowExchange(Object... values) {
        for (Object v : values) {
            if (!isEmpty(v) && !(v instanceof Boolean)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The primary row of a record without its own label shows the symbol.
     */
    public static boolean shouldShowImpactSymbol(Object... values) {
        return values.length > 1 && Boolean.TRUE.equals(values[values.length - 1]) && isEmpty(values[1]);
    }

    public static boolean useImpactSymbolExchange(Object... values) {
        return shouldShowImpactSymbol(values);
    }

    /**
     * The session is connected to the server.
     */
    public static boolean isConnected() {
        return ControlRegistry.getInstance().isConnected();
    }

    public static boolean isAvailable() {
        return isConnected();
    }

    /**
     * Server actions (closing currencies ...) need a logged-in session.
     */
    public static boolean isEnabled() {
        return ControlRegistry.getInstance().isLoggedIn();
    }

    /**
     * Orders in another currency are converted automatically for impact users.
     */
    public static boolean isAutoCurrencyConversion() {
        return AppType.impact();
    }

    /**
     * The flavour of the build: the app type's name.
     */
    public static String getBuildType() {
        return AppType.hsbc() ? "hsbc" : AppType.impact() ? "impact" : "tws";
    }

    /**
     * The logged-in user's name, or "".
     */
    public static String getUserCode() {
        String user = ControlRegistry.getInstance().getUserName();
        return user != null ? user : "";
    }
}
