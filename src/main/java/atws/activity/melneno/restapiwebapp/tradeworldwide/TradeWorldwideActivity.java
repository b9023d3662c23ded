/*
 * Hosts TradeWorldwideFragment in a toolbar activity, showing a back arrow and reporting under the
 * TradeWorldwide telemetry component. The fragment is built with the launching intent's extras as
 * its arguments, so the flag set in createIntent reaches it.
 */
package atws.activity.melneno.restapiwebapp.tradeworldwide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import atws.activity.melneno.restapiwebapp.RestWebAppToolbarActivity;
import atws.shared.ui.TwsToolbar;

import telemetry.TelemetryAppComponent;

public class TradeWorldwideActivity extends RestWebAppToolbarActivity {

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, TradeWorldwideActivity.class);
        // Stored as the string "true", not as a boolean extra.
        intent.putExtra("no_collapse", "true");
        return intent;
    }

    @Override
    public TradeWorldwideFragment createMainFragment() {
        TradeWorldwideFragment fragment = new TradeWorldwideFragment();
        // Hands all intent extras to the fragment unchanged.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    public boolean allowBackNavigation() {
        return true;
    }

    @Override
    public TelemetryAppComponent getTelemetryComponent() {
        return TelemetryAppComponent.TradeWorldwide;
    }

    @Override
    public void onCreateContent(Bundle _savedInstanceState) {
        super.onCreateContent(_savedInstanceState);

        setNavDrawable(TwsToolbar.NavDefaultDrawable.BACK);
    }
}
