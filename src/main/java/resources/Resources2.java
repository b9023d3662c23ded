package resources;

import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import atws.app.R;
import atws.shared.app.BaseApp;

/**
 * Resolves the ${name} placeholders in the app's texts (${mobileTws}, ${companyName}, ${keyApp} ...):
 * each stands for the string resource of that name. A placeholder with no such resource stays as it
 * is. Also holds the ids of the labels that the model classes read at class load.
 */
public final class Resources2 {

    public static final int TIF_DAY = R.string.TIF_DAY;
    public static final int TIF_GTC = R.string.TIF_GTC;
    public static final int TIF_GTD = R.string.TIF_GTD;
    public static final int TIF_OPG = R.string.TIF_OPG;
    public static final int TIF_IOC = R.string.TIF_IOC;
    public static final int TIF_DTC = R.string.TIF_DTC;
    public static final int TIF_GTX = R.string.TIF_GTX;
    public static final int TIF_FOK = R.string.TIF_FOK;
    public static final int TIF_AUC = R.string.TIF_AUC;
    public static final int TIF_PAX = R.string.TIF_PAX;
    public static final int TIF_OVT = R.string.TIF_OVT;
    public static final int TIF_OND = R.string.TIF_OND;
    public static final int RATING_LABEL_B = R.string.RATING_LABEL_B;
    public static final int RATING_LABEL_C = R.string.RATING_LABEL_C;
    public static final int RATING_LABEL_F = R.string.RATING_LABEL_F;
    public static final int RATING_LABEL_N = R.string.RATING_LABEL_N;
    public static final int RATING_LABEL_M = R.string.RATING_LABEL_M;
    public static final int RATING_LABEL_Y = R.string.RATING_LABEL_Y;
    public static final int RATING_LABEL_V = R.string.RATING_LABEL_V;
    public static final int RATING_LABEL_P = R.string.RATING_LABEL_P;
    public static final int HIDDEN_ORDER_NAME = R.string.HIDDEN_ORDER_NAME;
    public static final int END_MESSAGE = R.string.END_MESSAGE;
    public static final int BAG_ALIAS = R.string.BAG_ALIAS;
    public static final int OPTIONS_RULE_PRIMARY = R.string.OPTIONS_RULE_PRIMARY;
    public static final int OPTIONS_LABEL = R.string.OPTIONS_LABEL;
    public static final int FUTURES_RULE_NAME = R.string.FUTURES_RULE_NAME;
    public static final int FOP_RULE_NAME = R.string.FOP_RULE_NAME;
    public static final int FOP_RULE_PRIMARY = R.string.FOP_RULE_PRIMARY;
    public static final int FUTURES_OPTIONS_LABEL = R.string.FUTURES_OPTIONS_LABEL;
    public static final int STOCK_ALIAS = R.string.STOCK_ALIAS;
    public static final int STOCK_ALT_LABEL = R.string.STOCK_ALT_LABEL;
    public static final int FUTURES_LABEL = R.string.FUTURES_LABEL;
    public static final int INDEX_ALIAS = R.string.INDEX_ALIAS;
    public static final int INDEX_ALT_LABEL = R.string.INDEX_ALT_LABEL;
    public static final int WARRANT_ALIAS = R.string.WARRANT_ALIAS;
    public static final int WARRANT_ALT_LABEL = R.string.WARRANT_ALT_LABEL;
    public static final int FOREX_ALIAS = R.string.FOREX_ALIAS;
    public static final int FOREX_ALT_LABEL = R.string.FOREX_ALT_LABEL;
    public static final int IOPT_LABEL = R.string.IOPT_LABEL;
    public static final int CFD_ALT_LABEL = R.string.CFD_ALT_LABEL;
    public static final int COMMODITY_ALIAS = R.string.COMMODITY_ALIAS;
    public static final int COMMODITY_ALT_LABEL = R.string.COMMODITY_ALT_LABEL;
    public static final int BOND_LABEL = R.string.BOND_LABEL;
    public static final int FUND_LABEL = R.string.FUND_LABEL;
    public static final int CRYPTO_ALIAS = R.string.CRYPTO_ALIAS;
    public static final int LOGIN_NOTICE = R.string.LOGIN_NOTICE;
    public static final int INVALID_CREDENTIALS = R.string.INVALID_CREDENTIALS;
    public static final int LOADING = R.string.LOADING;
    public static final int MULTIPLE_PAPER = R.string.MULTIPLE_PAPER;
    public static final int NONE = R.string.NONE;
    public static final int NO_PAPER_MAPPING = R.string.NO_PAPER_MAPPING;
    public static final int NO_RESULTS = R.string.NO_RESULTS;
    public static final int NSE_SSL_REQUIRED = R.string.NSE_SSL_REQUIRED;
    public static final int PAPER_NOT_ALLOWED = R.string.PAPER_NOT_ALLOWED;
    public static final int PROD_INVALID_PAPER = R.string.PROD_INVALID_PAPER;
    public static final int PROD_PAPER_INVALID = R.string.PROD_PAPER_INVALID;
    public static final int UNCONFIRMED_EMAIL = R.string.UNCONFIRMED_EMAIL;

    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([A-Za-z0-9_]+)\\}");
    private static final Map<String, String> s_values = new HashMap<>();

    private Resources2() {
    }

    /** Forgets the placeholder values read so far: the next texts read them again from the resources. */
    public static synchronized void load() {
        s_values.clear();
    }

    /** The value of the placeholder name (without ${}), or null when no string resource has that name. */
    public static synchronized String value(String name) {
        if (!s_values.containsKey(name)) {
            Resources res = BaseApp.instance().getResources();
            int id = res.getIdentifier(name, "string", BaseApp.instance().getPackageName());
            s_values.put(name, id == 0 ? null : res.getString(id));
        }
        return s_values.get(name);
    }

    /** The text with every placeholder that has a value replaced by it. */
    public static String resolve(String text) {
        if (text == null || text.indexOf("${") < 0) {
            return text;
        }
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String value = value(m.group(1));
            m.appendReplacement(out, Matcher.quoteReplacement(value != null ? value : m.group()));
        }
        m.appendTail(out);
        return out.toString();
    }

    /** The text with the given placeholder ("${name}") replaced by its value. */
    public static String replacePlaceholder(String text, String placeholder) {
        Matcher m = PLACEHOLDER.matcher(placeholder);
        String value = m.matches() ? value(m.group(1)) : null;
        return text == null || value == null ? text : text.replace(placeholder, value);
    }

    public static String getString(int id) {
        return resolve(BaseApp.instance().getResources().getString(id));
    }

    /** The format filled from args, its placeholders then resolved. */
    public static String format(String format, Object... args) {
        return resolve(String.format(format, args));
    }

    /** The string of the id with its format specifiers filled from args, its placeholders then resolved. */
    public static String format(int id, Object... args) {
        return ResourceStrings.getString(id, args);
    }

    /** HTML text with its placeholders resolved, for the views that render it. */
    public static String fromHtml(String html) {
        return resolve(html);
    }
}
