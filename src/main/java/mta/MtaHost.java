package mta;

import android.content.Intent;

import alerts.AccountProvider;

/** The screen that shows the trading assistant (MtaFragment): what its controller asks of it. */
public interface MtaHost {
    /** The assistant's subscription: what it keeps while the screen is recreated. */
    MtaSubscriptionHolder getMtaSubscription();

    /** The account the assistant works for changed. */
    void onAccountChanged(AccountProvider account);

    /** The assistant's content is to be shown again. */
    void refresh();

    /** The session was reset (a new login): the assistant starts over. */
    void onSessionReset();

    /** The result of a screen the assistant opened. */
    void handleActivityResult(int requestCode, int resultCode, Intent data);
}
