package utils;

import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import session.LoginSession;

/** A simulation runs only in a debug build: a logged-in user of a release build gets none. */
@RunWith(RobolectricTestRunner.class)
public class SimulationFlagTest {

    @After
    public void logOut() {
        LoginSession.current = null;
    }

    @Test
    public void aLoggedInSessionOfAReleaseBuildRunsNoSimulation() {
        LoginSession.current = LoginSession.of("alice");
        assertFalse(new SimulationFlag.AccountSimulation("Debug EU Costs report").checkSimulation());
    }
}
