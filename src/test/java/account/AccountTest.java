package account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A cancel asks for a cancel time only for an account that the server marks as needing one (flag M). */
public class AccountTest {

    @Test
    public void onlyAnAccountMarkedForAManualCancelTimeAsksForOne() {
        assertTrue(Account.isManualCancelTimeAllowed(new Account("U1", null, Account.TYPE_ACCOUNT, "PM")));
        assertFalse(Account.isManualCancelTimeAllowed(new Account("U2", null, Account.TYPE_ACCOUNT, "P")));
        assertFalse(Account.isManualCancelTimeAllowed(null));
    }
}
