/*
 * Builds combo screen intents and opens a combo for a contract; the plain combo intent is the
 * forecast variant called with no symbol, conid or forecast versions.
 */
package app.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import atws.shared.web.ForecastVersions;

public interface ComboIntentFactory {
    default Intent createComboIntent(Context ctx) {
        return createComboIntentWithForecast(ctx, null, null, null);
    }

    default Intent createIntent(Context ctx) {
        return createComboIntent(ctx);
    }

    void openCombo(Activity activity, String conId, String operationPid);

    Intent createComboIntentWithForecast(Context ctx, String symbol, String conId, ForecastVersions forecastVersions);
}
