package flows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What a close-currency order is placed with: the currencies whose balances it closes, where the
 * order comes from, when it was asked for and when it is cancelled unless filled (0: not given).
 */
public final class CriteriaFlow {
    private final List m_symbols;
    private final String m_orderOrigin;
    private final long m_orderTime;
    private final long m_cancelTime;

    private CriteriaFlow(List symbols, String orderOrigin, long orderTime, long cancelTime) {
        m_symbols = symbols != null ? Collections.unmodifiableList(new ArrayList(symbols)) : Collections.emptyList();
        m_orderOrigin = orderOrigin;
        m_orderTime = orderTime;
        m_cancelTime = cancelTime;
    }

    public static CriteriaFlow create(List symbols, String orderOrigin, long orderTime, long cancelTime) {
        return new CriteriaFlow(symbols, orderOrigin, orderTime, cancelTime);
    }

    public List getSymbols() {
        return m_symbols;
    }

    public String getOrderOrigin() {
        return m_orderOrigin;
    }

    public long getOrderTime() {
        return m_orderTime;
    }

    public long getCancelTime() {
        return m_cancelTime;
    }
}
