package ibkeymodel;

import atws.lorvavia.LorvaViaError;
import atws.lorvavia.LorvaViaPinStatus;

import callbacks.IbKeyCallbacks;

import validation.PinValidationResult;

/**
 * The change-PIN flow's model: it checks the form's fields (Validator) and sends the change to the
 * authenticator, whose answer goes to the callback. The authenticator engine, which holds the PIN,
 * is not in this program: this stand-in knows the PIN whose response the server took at this
 * session's second-factor login, and compares the old PIN to it; without such a login it answers a
 * change with the message that it is not available.
 */
public class LorvaViaChangePinModel extends AccountInfo {

    public static final String TRANSACTION_PREFIX = makePrefix("CHANGE_PIN");

    /** The shortest PIN that the form takes. */
    public static final int MIN_PIN_LENGTH = 4;

    /** The form's checks: a field is empty, too short, or valid. */
    public static class Validator {
        public PinValidationResult validateUsername(String username) {
            return username == null || username.trim().isEmpty() ? LorvaViaPinStatus.EMPTY : LorvaViaPinStatus.VALID;
        }

        public PinValidationResult validateOldPin(String pin) {
            return pin == null || pin.isEmpty() ? LorvaViaPinStatus.EMPTY : LorvaViaPinStatus.VALID;
        }

        public PinValidationResult validatePin(String pin) {
            if (pin == null || pin.isEmpty()) {
                return LorvaViaPinStatus.EMPTY;
            }
            return pin.length() < MIN_PIN_LENGTH ? LorvaViaPinStatus.TOO_SHORT : LorvaViaPinStatus.VALID;
        }
    }

    /** The PIN that the login's challenge was answered with, until the server takes the login. */
    private static volatile String s_answeredPin;
    /** The engine's PIN for this session: null when its login had no second factor. */
    private static volatile String s_pin;

    private final Validator m_validator = new Validator();
    private final String m_notAvailable;
    private IbKeyCallbacks m_callback;

    /**
     * @param notAvailable the message that a change gets while the authenticator is not there
     */
    public LorvaViaChangePinModel(String notAvailable) {
        super(TRANSACTION_PREFIX);
        m_notAvailable = notAvailable;
    }

    /** The login's challenge was answered with pin (LorvaViaChallengeController); null at a new login. */
    public static void onChallengeAnswered(String pin) {
        s_answeredPin = pin;
    }

    /** The server took the login: the engine keeps the PIN that its challenge was answered with, if any. */
    public static void onLoginAccepted() {
        s_pin = s_answeredPin;
        s_answeredPin = null;
    }

    public Validator getValidator() {
        return m_validator;
    }

    public void setCallback(IbKeyCallbacks callback) {
        m_callback = callback;
    }

    public boolean changePin(String username, String oldPin, String newPin, String confirmPin) {
        IbKeyCallbacks callback = m_callback;
        String pin = s_pin;
        if (callback == null) {
            return false;
        }
        if (pin == null) {
            callback.onAccountInfo(new Result(new LorvaViaError(0, m_notAvailable)));
        } else if (!pin.equals(oldPin)) {
            // the engine refuses the change: a result without an error, the controller's change-failed alert
            callback.onAccountInfo(new Result(null));
        } else {
            // no message of the code takes the new PIN to the server: the engine keeps it, and the
            // controller has no success result to show (it leaves an answer without a result)
            s_pin = newPin;
            callback.onAccountInfo(null);
        }
        return true;
    }
}
