package control;

import common.ErrorInfo;

/**
 * An error code with its text: the code the server sends, the text shown to the user, a description
 * for the log, whether it is shown to the user, and the server's details about this occurrence.
 */
public class BaseErrorCode implements ErrorInfo {
    private final int m_code;
    private final String m_text;
    private final String m_description;
    private final boolean m_displayable;
    private final String m_details;

    public BaseErrorCode(int code, String text, String description, boolean displayable, String details) {
        m_code = code;
        m_text = text;
        m_description = description;
        m_displayable = displayable;
        m_details = details;
    }

    @Override
    public int getCode() {
        return m_code;
    }

    @Override
    public String getText() {
        return m_text;
    }

    @Override
    public String getDescription() {
        return m_description;
    }

    @Override
    public boolean isDisplayable() {
        return m_displayable;
    }

    /** The server's details of this occurrence (null for the constants). */
    public String getDetails() {
        return m_details;
    }

    /** A plain code has no help page. */
    @Override
    public String getHelpUrl() {
        return null;
    }

    @Override
    public String toString() {
        return m_code + ": " + m_description + (m_details != null ? " (" + m_details + ")" : "");
    }
}
