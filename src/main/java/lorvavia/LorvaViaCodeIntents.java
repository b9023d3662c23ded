package lorvavia;

import android.content.Context;
import android.content.Intent;

import atws.activity.lorvavia.challenge.LorvaViaChallengeActivity;

/**
 * Intents of the authenticator's "generate a code" action.
 */
public final class LorvaViaCodeIntents {

    private LorvaViaCodeIntents() {
    }

    /**
     * The challenge screen with no challenge, seamless URL or contact-us flag: the user types the
     * challenge that the login page shows and gets the response code.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, LorvaViaChallengeActivity.class);
    }
}
