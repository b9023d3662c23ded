package atws.lorvavia;

import atws.app.R;

import resources.ResourceStrings;

import validation.PinValidationResult;

/**
 * The states of a PIN field: valid, nothing to report, or what is wrong with it.
 */
public enum LorvaViaPinStatus implements PinValidationResult {
    VALID(0),
    NO_ERROR(0),
    EMPTY(R.string.IB_KEY_PIN_EMPTY),
    TOO_SHORT(R.string.IB_KEY_PIN_TOO_SHORT),
    MISMATCH(R.string.IB_KEY_PIN_MISMATCH),
    DUPLICATE(R.string.IB_KEY_PIN_DUPLICATE);

    private final int m_errorRes;

    LorvaViaPinStatus(int errorRes) {
        m_errorRes = errorRes;
    }

    @Override
    public String getError() {
        return m_errorRes != 0 ? ResourceStrings.getString(m_errorRes) : null;
    }
}
