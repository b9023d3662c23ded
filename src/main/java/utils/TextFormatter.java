package utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.view.inputmethod.InputMethodManager;

import atws.app.R;
import atws.shared.app.BaseApp;
import control.OrderSide;

/**
 * Text helpers of the screens: the soft keyboard, links opened outside the app.
 */
public final class TextFormatter {

    /** The text URL-encoded (UTF-8), as a query parameter value. */
    public static String encode(String s) {
        return java.net.URLEncoder.encode(s, java.nio.charset.StandardCharsets.UTF_8);
    }


    private TextFormatter() {
    }

    /** The mark of a value the order needs: "(required)" when it is required, none when not; brief: "*" instead. */
    public static String toDisplayString(boolean required, boolean brief) {
        if (!required) {
            return "";
        }
        return brief ? "*" : resources.ResourceStrings.getString(R.string.ORDER_VALUE_REQUIRED);
    }

    /** The formatter the position columns call format(prefix, text, numeric) on. */
    public static final TextFormatter instance = new TextFormatter();

    /**
     * A cell's text: the text after its prefix (a symbol after its qualifier), when there is one; a
     * number stays left to right in a right-to-left layout.
     */
    public CharSequence format(String prefix, String text, boolean numeric) {
        String value = text == null ? "" : text;
        String joined = prefix == null || prefix.isEmpty() ? value : prefix + " " + value;
        return numeric ? format(joined) : joined;
    }

    /** The launchpad's trade button icons: Buy, Sell (the global trader's own), Swap and Options. */
    public static int buyIcon() {
        return R.drawable.material_ic_buy;
    }

    public static int sellIcon() {
        return control.AppType.globalTrader() ? R.drawable.material_ic_gt_sell : R.drawable.material_ic_sell;
    }

    public static int swapIcon() {
        return R.drawable.material_ic_swap;
    }

    public static int optionsIcon() {
        return R.drawable.material_ic_options;
    }

    /** The impact trade panel's contract details button icon. */
    public static int contractDetailsIcon() {
        return R.drawable.ic_more_details;
    }

    /** A symbol or name shown in a left-to-right cell: it stays left to right in a right-to-left layout. */
    public static String format(String text) {
        return text == null ? null : androidx.core.text.BidiFormatter.getInstance().unicodeWrap(text, androidx.core.text.TextDirectionHeuristicsCompat.LTR);
    }

    /** A count as the context's locale writes it (grouped digits). */
    public static String format(int amount, Context context) {
        return java.text.NumberFormat.getIntegerInstance(context.getResources().getConfiguration().getLocales().get(0)).format(amount);
    }

    /** Hides the soft keyboard that the view (or the activity's focused view) shows. */
    public static void hideKeyboard(Activity activity, View view) {
        if (activity == null) {
            return;
        }
        View target = view != null ? view : activity.getCurrentFocus();
        if (target == null) {
            target = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Activity activity) {
        hideKeyboard(activity, null);
    }

    /** The short name of a contract of type (a security type, its code as text): a derivative's local symbol when it has one, else its symbol. */
    public static String getShortSymbol(Object type, String symbol, String localSymbol) {
        return type != null && !"STK".equals(type.toString()) && localSymbol != null && !localSymbol.isEmpty() ? localSymbol : symbol;
    }

    /** A contract's symbol followed by its exchange, when it has one. */
    public static String formatSymbolAndExchange(String symbol, String exchange) {
        String s = symbol != null ? symbol : "";
        return exchange == null || exchange.isEmpty() ? s : s + " " + exchange;
    }

    public static void hideSoftKeyboard(Activity activity) {
        hideKeyboard(activity, null);
    }

    public static boolean asBoolean(boolean value) {
        return value;
    }

    /** Opens the address in the app that shows it (the browser). */
    public static void open(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApp.instance().startActivity(intent);
    }

    /**
     * The amount with its currency when shown: USD as "$" before the value, another currency's
     * code after it and a space; no currency (or showCurrency false) leaves the value alone.
     */
    public static String formatWithCurrency(String currency, CharSequence value, boolean showCurrency) {
        String text = value != null ? value.toString() : "";
        if (!showCurrency || currency == null || currency.isEmpty()) {
            return text;
        }
        return "USD".equals(currency) ? "$" + text : text + " " + currency;
    }

    public static String formatWithCurrency(String currency, CharSequence value) {
        return formatWithCurrency(currency, value, true);
    }

    public static String formatAmount(String currency, String amount) {
        return formatWithCurrency(currency, amount, true);
    }

    /** A list row's symbol line: the symbol, then the contract's title beside it when there is one. */
    public static CharSequence buildSymbolLine(CharSequence symbol, CharSequence title) {
        if (title == null || title.length() == 0) {
            return symbol != null ? symbol : "";
        }
        if (symbol == null || symbol.length() == 0) {
            return title;
        }
        return android.text.TextUtils.concat(symbol, " ", title);
    }

    /** An order's price in its side's colour (buy or sell); empty when there is no price. */
    public static Spannable formatPrice(Context context, String price, OrderSide side) {
        SpannableString text = new SpannableString(price != null ? price : "");
        int color = side != null ? getSideColor(side.code(), context) : 0;
        if (color != 0 && text.length() > 0) {
            text.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    /** An order's description in its side's colour (buy or sell), as formatPrice shows its price. */
    public static Spannable formatDescription(Context context, String description, OrderSide side) {
        return formatPrice(context, description, side);
    }

    /**
     * The colour of a trade's side (its side code): the theme's buy colour for a buy, its sell colour for a sale
     * (short sales too); 0 (no colour) for another side or when the theme gives none.
     */
    public static int getSideColor(Character side, Context context) {
        OrderSide orderSide = side == null ? OrderSide.NONE : OrderSide.fromCode(side);
        int attr;
        if (orderSide == OrderSide.BUY) {
            attr = R.attr.buySideColor;
        } else if (orderSide == OrderSide.SELL || orderSide == OrderSide.SELL_SHORT) {
            attr = R.attr.sellSideColor;
        } else {
            return 0;
        }
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        return value.resourceId != 0 ? context.getColor(value.resourceId) : value.data;
    }

    /**
     * An amount of profit and loss with its currency ("-120 USD"), green when positive and red when
     * negative; empty when there is no amount.
     */
    public static Spannable dailyPnlSpannable(Context context, String pnl, String currency) {
        if (pnl == null || pnl.isEmpty()) {
            return new SpannableString("");
        }
        String text = currency == null || currency.isEmpty() ? pnl : pnl + " " + currency;
        SpannableString result = new SpannableString(text);
        String amount = pnl.trim();
        if (!amount.isEmpty() && !amount.matches("[-+]?0*[.,]?0*")) {
            int color = amount.startsWith("-") ? 0xFFC62828 : 0xFF2E7D32;
            result.setSpan(new ForegroundColorSpan(color), 0, pnl.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }

    /**
     * A row of a choice sheet: icon, title and subtitle; a tap runs onClick. A disabled option
     * shows dimmed and takes no taps.
     */
    public static View createOptionView(Context context, int iconResId, CharSequence title, CharSequence subtitle, boolean enabled, Runnable onClick) {
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (iconResId != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(iconResId);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            iconParams.setMarginEnd(padding);
            row.addView(icon, iconParams);
        }
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(16);
        texts.addView(titleView);
        if (subtitle != null) {
            TextView subtitleView = new TextView(context);
            subtitleView.setText(subtitle);
            texts.addView(subtitleView);
        }
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.setEnabled(enabled);
        row.setAlpha(enabled ? 1f : 0.4f);
        if (enabled) {
            row.setOnClickListener(v -> onClick.run());
        }
        return row;
    }

    public static View createOptionViewWithIcon(Context context, int iconResId, CharSequence title, CharSequence subtitle, boolean enabled, Runnable onClick) {
        return createOptionView(context, iconResId, title, subtitle, enabled, onClick);
    }
}
