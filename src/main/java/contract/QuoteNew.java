package contract;

/** The quote of a record: the contract's name, symbol and description as its market data gave them. */
public class QuoteNew {
    private final String m_contractName;
    private final String m_symbol;
    private final String m_description;

    public QuoteNew(String contractName, String symbol, String description) {
        m_contractName = contractName;
        m_symbol = symbol;
        m_description = description;
    }

    public String getContractName() {
        return m_contractName;
    }

    public String getSymbol() {
        return m_symbol;
    }

    public String getDescription() {
        return m_description;
    }
}
