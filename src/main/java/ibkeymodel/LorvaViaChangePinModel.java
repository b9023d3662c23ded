package ibkeymodel;

import atws.lorvavia.LorvaViaError;
import atws.lorvavia.LorvaViaPinStatus;

import callbacks.IbKeyCallbacks;

import validation.PinValidationResult;

/**
 * The change-PIN flow's model: it checks the form's fields (Validator) and sends the change to the
 * authenticator, whose answer goes to the callback. The authenticator engine, which holds the PIN,
 * is not in this program: this stand-in answers a change with the message that it is not
 * available.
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

    public Validator getValidator() {
        return m_validator;
    }

    public void setCallback(IbKeyCallbacks callback) {
        m_callback = callback;
    }

    public boolean changePin(String username, String oldPin, String newPin, String confirmPin) {
        IbKeyCallbacks callback = m_callback;
        if (callback != null) {
            callback.onAccountInfo(new Result(new LorvaViaError(0, m_notAvailable)));
        }
        return callback != null;
    }
}
