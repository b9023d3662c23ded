package app.contract;

/**
 * What the server's contract details say of a contract (company, description, listing exchange,
 * currency, trading class...). A record keeps it (control.Record.getContractInfo) once it is loaded.
 */
public class CommissionInfo {
    private final String m_symbol;
    private final String m_description;
    private final String m_companyName;
    private final String m_listingExchange;
    private final String m_currency;
    private final String m_tradingClass;
    private String m_underlying;
    private String m_type;
    private String m_industry;
    private String m_category;
    private String m_rate;
    private String m_detail;
    private int m_conid;
    private boolean m_overnightTrading;

    public CommissionInfo(String symbol, String description, String companyName, String listingExchange, String currency, String tradingClass) {
        m_symbol = symbol;
        m_description = description;
        m_companyName = companyName;
        m_listingExchange = listingExchange;
        m_currency = currency;
        m_tradingClass = tradingClass;
    }

    public CommissionInfo setUnderlying(String underlying) { m_underlying = underlying; return this; }
    public CommissionInfo setType(String type) { m_type = type; return this; }
    public CommissionInfo setIndustry(String industry) { m_industry = industry; return this; }
    public CommissionInfo setCategory(String category) { m_category = category; return this; }
    public CommissionInfo setRate(String rate) { m_rate = rate; return this; }
    public CommissionInfo setDetail(String detail) { m_detail = detail; return this; }
    public CommissionInfo setConid(int conid) { m_conid = conid; return this; }
    public CommissionInfo setOvernightTrading(boolean overnight) { m_overnightTrading = overnight; return this; }

    public String symbol() { return m_symbol; }
    public String ticker() { return m_symbol; }
    public String description() { return m_description; }
    public String getDescription() { return m_description; }
    public String companyName() { return m_companyName; }
    public String getCompanyName() { return m_companyName; }
    public String name() { return m_companyName != null ? m_companyName : m_description; }
    /** The title a screen shows: the company name, else the description. */
    public String getLabel() { return name(); }
    /** The line under the title: the description when the company name is the title. */
    public String getSubtext() { return m_companyName != null ? m_description : null; }
    public String getListingExchange() { return m_listingExchange; }
    public String exchange() { return m_listingExchange; }
    public String getCurrency() { return m_currency; }
    public String currency() { return m_currency; }
    public String tradingClass() { return m_tradingClass; }
    public String getUnderlying() { return m_underlying; }
    public String underlying() { return m_underlying; }
    public String type() { return m_type; }
    public String getIndustry() { return m_industry; }
    public String getCategory() { return m_category; }
    public String getRate() { return m_rate; }
    public String getDetail() { return m_detail; }
    public int getConid() { return m_conid; }
    public int conid() { return m_conid; }
    public boolean isOvernightTrading() { return m_overnightTrading; }

    @Override
    public String toString() {
        return "CommissionInfo[" + m_symbol + " " + m_description + "]";
    }
}
