package com.ib.lorvavia.model.enableuser;

/**
 * A phone number that the authenticator's activation may send its code to, as the activation
 * lists them (LorvaViaEnableUserPhoneFragment): getCountry() the country (ISO code), getNumber() the number,
 * getKind() its kind (mobile, home ...).
 */
public final class PhoneNumber {

    private final String m_country;
    private final String m_number;
    private final String m_kind;

    public PhoneNumber(String country, String number, String kind) {
        m_country = country;
        m_number = number;
        m_kind = kind;
    }

    public String getCountry() {
        return m_country;
    }

    public String getNumber() {
        return m_number;
    }

    public String getKind() {
        return m_kind;
    }

    @Override
    public String toString() {
        return m_country + " " + m_number + " (" + m_kind + ")";
    }
}
