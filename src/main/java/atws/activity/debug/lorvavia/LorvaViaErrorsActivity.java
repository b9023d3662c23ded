/*
 * Hosts LorvaViaErrorsHostFragment and, before the base content setup runs, rewrites the activity
 * title through Resources2.replacePlaceholder with the "${keyApp}" placeholder.
 */
package atws.activity.debug.lorvavia;

import android.os.Bundle;

import lorvavia.BaseLorvaViaActivity;

import resources.Resources2;

public class LorvaViaErrorsActivity extends BaseLorvaViaActivity {
    @Override
    public LorvaViaErrorsHostFragment createHostFragment() {
        return new LorvaViaErrorsHostFragment();
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        String title = Resources2.replacePlaceholder(getTitle().toString(), "${keyApp}");
        setTitle(title);
        super.onCreateContent(savedInstanceState);
    }
}
