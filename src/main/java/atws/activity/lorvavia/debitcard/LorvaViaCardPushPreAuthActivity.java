/*
 * Opens a card pre-authorization screen from a push message. createIntent packs the message text,
 * prn, account id and auth into one bundle extra, and createHostFragment hands that bundle to a
 * new LorvaViaCardPushPreAuthHostFragment as its arguments. Both sides use the same extra key, so
 * the fragment only gets arguments when the activity is started through createIntent.
 */
package atws.activity.lorvavia.debitcard;

import android.content.Context;
import android.content.Intent;

import lorvavia.BaseLorvaViaActivity;

import utils.Logger;

/**
 * Activity hosting LorvaViaCardPushPreAuthHostFragment.
 */
public class LorvaViaCardPushPreAuthActivity extends BaseLorvaViaActivity {

    @Override
    public LorvaViaCardPushPreAuthHostFragment createHostFragment() {
        Logger.info("LorvaViaCardPushPreAuthActivity.createHostFragment()");
        LorvaViaCardPushPreAuthHostFragment fragment = new LorvaViaCardPushPreAuthHostFragment();
        fragment.setArguments(getIntent().getBundleExtra("atws.activity.lorvavia.debitcard.Arguments"));
        return fragment;
    }

    @Override
    public boolean isLorvaViaMode() {
        return true;
    }

    public static Intent createIntent(Context context, String msgText, String prn, String accountId, String auth) {
        Intent intent = new Intent(context, LorvaViaCardPushPreAuthActivity.class);
        intent.putExtra("atws.activity.lorvavia.debitcard.Arguments", LorvaViaCardPushPreAuthHostFragment.createArguments(msgText, prn, accountId, auth));
        return intent;
    }
}
