package currency;

/**
 * The currency pair the converter's chart shows: the pair's contract (conidEx).
 */
public class ConverterSelection {
    private final String m_conidEx;

    public ConverterSelection(String conidEx) {
        m_conidEx = conidEx;
    }

    public String getConidEx() {
        return m_conidEx;
    }

    @Override
    public String toString() {
        return m_conidEx;
    }
}
