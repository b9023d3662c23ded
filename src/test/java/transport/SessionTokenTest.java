package transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.connection.auth2.SessionToken;
import com.connection.auth2.TokenData;
import com.connection.auth2.Tokens;
import com.connection.auth2.XYZSessionTokenType;

import java.util.Arrays;

import org.junit.Test;

import utils.BigNumber;

/**
 * A session token keeps its secret masked in memory, gives it back whole, is offered at login as
 * its hex value, and is logged only masked.
 */
public class SessionTokenTest {
    private static final BigNumber SECRET = new BigNumber("a1b2c3d4e5f60718293a", 16);

    @Test
    public void secretIsKeptMaskedAndOfferedWhole() {
        SessionToken token = SessionToken.createPermanent(SECRET);
        assertFalse(Arrays.equals(SECRET.toByteArray(), token.key.getBytes()));
        assertEquals(SECRET, token.getSecret());
        TokenData offered = Tokens.of(token, XYZSessionTokenType.PERM_TOKEN);
        assertEquals(XYZSessionTokenType.PERM_TOKEN, offered.type());
        assertEquals("a1b2c3d4e5f60718293a", offered.value());
        assertNull(Tokens.of(null, XYZSessionTokenType.PERM_TOKEN));
    }

    @Test
    public void logShowsOnlyTheStartOfTheToken() {
        assertEquals("a1b2cXXXXX...", SessionToken.maskToken(SECRET));
        assertEquals("a1b", SessionToken.maskToken(new BigNumber("a1b", 16)));
    }
}
