/*
 * Lens settings activity that hosts the settings fragment, with a helper that builds its launch
 * intent from a Lens.
 */
package atws.impact.lens;

import android.content.Context;
import android.content.Intent;

import atws.shared.web.Lens;
import atws.shared.web.WebAppContext;

import lens.LensWebAppActivity;

public class ImpactLensSettingsWebAppActivity extends LensWebAppActivity {

    public static Intent createLensSettingsIntent(Context context, Lens lens) {
        Intent intent = new Intent(context, ImpactLensSettingsWebAppActivity.class);
        // The settings URL, title and lens code name travel in one WebAppContext extra under this
        // key; createFragment hands all extras to the fragment as arguments.
        intent.putExtra("atws.activity.webapp.url.data",
                new WebAppContext()
                        .setRelativeUrl(lens.settingsRelativeURL())
                        .setTitle(lens.settingsTitle())
                        .setLensCodeName(lens.codeName()));
        return intent;
    }

    @Override
    public ImpactLensSettingsWebAppFragment createFragment() {
        return ImpactLensSettingsWebAppFragment.newInstance(getIntent().getExtras());
    }
}
