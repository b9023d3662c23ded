/*
 * Activity for a lens's settings page. The launch intent carries a WebAppContext holding the
 * lens's relative settings URL, settings title and code name, and the fragment is built from those
 * extras.
 */
package atws.activity.melneno.restapiwebapp.lens.settings;

import android.content.Context;
import android.content.Intent;

import atws.shared.web.Lens;
import atws.shared.web.WebAppContext;

import lens.LensWebAppActivity;

public class LensSettingsWebAppActivity extends LensWebAppActivity {

    public static Intent createIntent(Context context, Lens lens) {
        Intent i = new Intent(context, LensSettingsWebAppActivity.class);
        // The code name stored here is what BaseLensSettingsWebAppFragment.getLens reads back to
        // find the lens.
        i.putExtra("atws.activity.webapp.url.data",
                new WebAppContext()
                        .withRelativeUrl(lens.settingsRelativeURL())
                        .withTitle(lens.settingsTitle())
                        .withLensCodeName(lens.codeName()));
        return i;
    }

    @Override
    public LensSettingsWebAppFragment createFragment() {
        return LensSettingsWebAppFragment.newInstance(getIntent().getExtras());
    }

}
