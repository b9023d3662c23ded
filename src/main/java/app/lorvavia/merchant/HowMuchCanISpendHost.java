package app.lorvavia.merchant;

import utils.SimulationFlag;

/**
 * The card page's "how much can I spend" widget (LorvaViaCardPreAuthCardFragment): whether it
 * shows, and who hears the amount that the card may spend.
 */
public final class HowMuchCanISpendHost {

    /** The widget shows unless the debug settings turn it off. */
    public static final SimulationFlag featureFlags = new SimulationFlag("howMuchCanISpend");

    private HowMuchCanISpendHost() {
    }

    /** Hears the amount that the card may spend, as the card service last told it, and when. */
    public interface SpendChangeListener {
        void onSpendChanged(String amount, long timestamp);
    }
}
