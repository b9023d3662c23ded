package exchanges;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import atws.app.R;

import common.StringUtils;

import resources.ResourceStrings;

/**
 * The texts that tell where a price comes from: a price row's spoken description (the symbol and
 * the row's note), the best price's exchange beside the contract's primary listing exchange, and
 * the exchange info dialog (dialog id 123) that a tap on a price's exchange opens.
 */
public final class ContentDescriptions {
    public static final int EXCHANGE_INFO_DIALOG = 123;
    public static final String EXTRA_SYMBOL = "exchanges.symbol";
    public static final String EXTRA_EXCHANGE = "exchanges.exchange";

    private ContentDescriptions() {
    }

    public static String describe(String symbol, String note) {
        if (StringUtils.isEmpty(symbol)) {
            return StringUtils.notNull(note);
        }
        return StringUtils.isEmpty(note) ? symbol : symbol + ", " + note;
    }

    public static String bboHelpText(String listingExchange, String exchange) {
        String text = ResourceStrings.getString(R.string.BBO_EXCHANGE_HELP, StringUtils.isEmpty(exchange) ? "-" : exchange);
        if (StringUtils.isNotEmpty(listingExchange)) {
            text += "\n" + ResourceStrings.getString(R.string.PRIMARY_LISTING_EXCHANGE) + ": " + listingExchange;
        }
        return text;
    }

    /** Opens the exchange info dialog of the activity for the symbol's price from the exchange. */
    public static void showExchangeInfo(Activity activity, String symbol, String exchange) {
        if (activity == null || StringUtils.isEmpty(exchange)) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putString(EXTRA_SYMBOL, symbol);
        extras.putString(EXTRA_EXCHANGE, exchange);
        activity.showDialog(EXCHANGE_INFO_DIALOG, extras);
    }

    public static Dialog createDialog(Activity activity, Bundle extras) {
        String symbol = extras != null ? extras.getString(EXTRA_SYMBOL) : null;
        String exchange = extras != null ? extras.getString(EXTRA_EXCHANGE) : null;
        return new AlertDialog.Builder(activity)
                .setTitle(StringUtils.notNull(symbol))
                .setMessage(ResourceStrings.getString(R.string.BBO_EXCHANGE_HELP, StringUtils.notNull(exchange)))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
