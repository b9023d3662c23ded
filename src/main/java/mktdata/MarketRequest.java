package mktdata;

import protocol.ColumnSet;

/**
 * One market-data subscription of a record: the record's server id (the server sends the data under
 * it), the contract's conidEx and the columns wanted.
 */
public class MarketRequest {
    private final String m_serverId;
    private final String m_conidEx;
    private final ColumnSet m_columns;
    private final String m_displayExchange;
    private final String m_underComp;
    private final int m_flags;
    private String m_extraData;
    private String m_contractOverride;

    public MarketRequest(String serverId, String conidEx, ColumnSet columns, String displayExchange, String underComp, int flags) {
        m_serverId = serverId;
        m_conidEx = conidEx;
        m_columns = columns != null ? columns : ColumnSet.DEFAULT;
        m_displayExchange = displayExchange;
        m_underComp = underComp;
        m_flags = flags;
    }

    public String getServerId() {
        return m_serverId;
    }

    public String getConidEx() {
        return m_conidEx;
    }

    public ColumnSet getColumns() {
        return m_columns;
    }

    public String getDisplayExchange() {
        return m_displayExchange;
    }

    public String getUnderComp() {
        return m_underComp;
    }

    public int getFlags() {
        return m_flags;
    }

    public String getExtraData() {
        return m_extraData;
    }

    public void setExtraData(String extraData) {
        m_extraData = extraData;
    }

    /** A conidEx that the server prices in place of the record's own. */
    public String getContractOverride() {
        return m_contractOverride;
    }

    public void setContractOverride(String contractOverride) {
        m_contractOverride = contractOverride;
    }

    @Override
    public String toString() {
        return "MarketRequest[" + m_serverId + " " + m_conidEx + " " + m_columns + "]";
    }
}
