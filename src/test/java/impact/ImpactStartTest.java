package impact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.attrs.AppHostImpl;
import atws.impact.login.ImpactLoginActivity;
import atws.impact.splash.ImpactSplashActivity;
import atws.shared.persistent.PersistentSettings;
import host.Host;

/**
 * The impact flavour, selected as the program selects it (the build simulation setting, read when the
 * app type is set up): past the service agreement the launcher opens the flavour's splash screen, which
 * routes to the flavour's own login screen, with its fields.
 */
@RunWith(RobolectricTestRunner.class)
public class ImpactStartTest {

    @After
    public void regularFlavour() {
        PersistentSettings.instance.setImpactBuildSimulation(false);
        AppHostImpl.initAppType();
    }

    @Test
    public void startsAtItsSplashThenItsLogin() {
        PersistentSettings.instance.setImpactBuildSimulation(true);
        AppHostImpl.initAppType();
        Host host = new Host().startLauncher().tap("service_agreement_warning_continue_button");
        assertEquals(ImpactSplashActivity.class, host.foreground().getClass());
        for (int i = 0; i < 20 && !(host.foreground() instanceof ImpactLoginActivity); i++) {
            host.waitMillis(500);
        }
        assertEquals(ImpactLoginActivity.class, host.foreground().getClass());
        assertNotNull(host.find("password_edit"));
    }
}
