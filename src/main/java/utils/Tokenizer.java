package utils;

/**
 * Splits a text at each occurrence of a separator (of any length), token by token. Empty tokens
 * (two separators in a row, or one at an end) are skipped unless asked for.
 */
public class Tokenizer {

    private final String m_text;
    private final String m_separator;
    private final boolean m_keepEmpty;
    private int m_position;
    private String m_next;

    public Tokenizer(String text, String separator) {
        this(text, separator, false);
    }

    public Tokenizer(String text, String separator, boolean keepEmpty) {
        m_text = text;
        m_separator = separator;
        m_keepEmpty = keepEmpty;
        m_position = text == null ? -1 : 0;
        advance();
    }

    public boolean hasMoreTokens() {
        return m_next != null;
    }

    /** The next token, or null when there is none. */
    public String nextToken() {
        String token = m_next;
        advance();
        return token;
    }

    private void advance() {
        m_next = null;
        while (m_next == null && m_position >= 0) {
            int end = m_text.indexOf(m_separator, m_position);
            String token = end < 0 ? m_text.substring(m_position) : m_text.substring(m_position, end);
            m_position = end < 0 ? -1 : end + m_separator.length();
            if (m_keepEmpty || !token.isEmpty()) {
                m_next = token;
            }
        }
    }
}
