/*
 * Splash activity that always uses the impact style and shows an ImpactSplashFragment as its
 * content. It picks its window background and its theme from the current AppType.
 */
package atws.impact.splash;

import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import control.AppType;

import startup.StartupActivity2;

public final class ImpactSplashActivity extends StartupActivity2 {
    public boolean useImpactStyle() {
        return true;
    }

    @Override
    public void onCreateContent(Bundle bundle) {
        super.onCreateContent(bundle);
        // Only apps where AppType.globalTrader() is true choose among the first backgrounds; every
        // other app falls through to the last one.
        if (AppType.globalTrader()) {
            // For isIlBuild() builds, the drawable goes through getBackgroundDrawable and the
            // method returns before the try block.
            if (StartupActivity2.isIlBuild()) {
                getBackgroundDrawable(2131231292);
                return;
            }
            try {
                getWindow().setBackgroundDrawableResource(2131231292);
                return;
            } catch (Resources.NotFoundException e) {
                // Fall back to another splash drawable when this one is missing
                getWindow().setBackgroundDrawableResource(2131232348);
                return;
            }
        }
        // Reached only when AppType.globalTrader() is false, since every path in the branch above
        // returns.
        getWindow().setBackgroundDrawableResource(2131231898);
    }

    @Override
    public Fragment createContentFragment() {
        return new ImpactSplashFragment();
    }

    @Override
    public int getThemeRes() {
        // A three-way choice: one theme for each of the two app types tested, and a third theme
        // for all other apps.
        return AppType.currentApp() == AppType.HSBC ? 2132149125 : AppType.currentApp() == AppType.GLOBAL_TRADER ? 2132149115 : 2132149117;
    }
}
