package bot;

import app.navigation.ServiceLocator;

import android.content.Context;
import android.content.Intent;

import atws.shared.activity.orders.OrderDataParcelable;

import control.Record;

import utils.Logger;

public abstract class BotLauncher {

    /**
     * Any failure, including a null rec, is caught and logged with the source tag, so callers
     * never see an exception. The order extra is added only when an order is given.
     */
    public static void openBot(Context context, String source, Record rec, OrderDataParcelable order) {
        try {
            Intent intent = new Intent(context, ServiceLocator.getPageIntentFactory().getBotActivityClass());
            intent.putExtra("bot_origin", source);
            intent.putExtra("bot_conidex", rec.conidExchangeString());
            if (order != null) {
                intent.putExtra("atws.bot.order.data", order);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.reportError(source + ": couldn't open IBBotActivity " + e.getMessage(), true);
        }
    }

    /**
     * Opens the same bot activity with only the FYI start flag set; no origin or contract extras
     * are passed.
     */
    public static void openBotInFyiMode(Context context) {
        try {
            Intent intent = new Intent(context, ServiceLocator.getPageIntentFactory().getBotActivityClass());
            intent.putExtra("fyi_bot_start", true);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.reportError("openIBotInFYIMode: couldn't open IBBotActivity " + e.getMessage(), true);
        }
    }

    /**
     * Opens the bot on its own, with no contract (the trade launchpad's tool). Its origin tells the bot that it is
     * not the menu's root screen (IBBotActivity.isEnabled), so back leaves it rather than asking to log out.
     */
    public static void launch(Context context) {
        try {
            context.startActivity(new Intent(context, ServiceLocator.getPageIntentFactory().getBotActivityClass()).putExtra("bot_origin", "Launchpad"));
        } catch (Exception e) {
            Logger.reportError("launch: couldn't open IBBotActivity " + e.getMessage(), true);
        }
    }
}
