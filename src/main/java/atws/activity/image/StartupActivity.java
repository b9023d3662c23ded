/*
 * A startup activity: after the base content setup it loads the startup background, uses
 * StartupFragment as its content and reports a fixed theme resource.
 */
package atws.activity.image;

import atws.app.R;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import startup.StartupActivity2;

public class StartupActivity extends StartupActivity2 {
    @Override
    public void onCreateContent(Bundle bundle) {
        super.onCreateContent(bundle);
        getBackgroundDrawable(R.drawable.startup_bg);
    }

    @Override
    public Fragment createContentFragment() {
        return new StartupFragment();
    }

    @Override
    public int getThemeRes() {
        return 2132149105;
    }
}
