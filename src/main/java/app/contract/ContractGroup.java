package app.contract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import contract.OptionsWizardMode;

import fields.FieldDefs;

import fix.message.MessageToken;

/**
 * One result of a contract search: a symbol with its company and the contract definitions under it
 * (secDefs: the stock itself, its options, futures, warrants ...).
 */
public class ContractGroup implements contractdata.ContractGroupParticipant {
    /** Matches the contracts of one market rule (ListDiffUtils.indexOf). */
    public static class MarketRuleMatcher implements utils.ContractPredicate {
        private final MarketRule m_rule;

        public MarketRuleMatcher(MarketRule rule) {
            m_rule = rule;
        }

        @Override
        public boolean accept(Object o) {
            return o instanceof Contract && m_rule.toString().equals(((Contract) o).getMarketRule());
        }
    }

    private static final Set<String> DERIVATIVES = new LinkedHashSet<>(java.util.Arrays.asList("OPT", "FOP", "FUT", "WAR", "IOPT", "CFD"));

    private String m_symbol;
    private String m_name;
    private String m_alternativeName;
    private String m_exchange;
    private String m_secType;
    private String m_currency;
    private String m_tradingClass;
    private String m_stateText;
    private int m_conid;
    private boolean m_restricted;
    private boolean m_hidden;
    private boolean m_exception;
    private boolean m_moreResults;
    private List<Contract> m_secDefs = new ArrayList<>();

    public ContractGroup(String symbol, String name, int conid, String exchange, String secType) {
        m_symbol = symbol;
        m_name = name;
        m_conid = conid;
        m_exchange = exchange;
        m_secType = secType;
    }

    public ContractGroup(ContractGroup other) {
        this(other.m_symbol, other.m_name, other.m_conid, other.m_exchange, other.m_secType);
        m_alternativeName = other.m_alternativeName;
        m_currency = other.m_currency;
        m_tradingClass = other.m_tradingClass;
        m_stateText = other.m_stateText;
        m_restricted = other.m_restricted;
        m_hidden = other.m_hidden;
        m_exception = other.m_exception;
        m_moreResults = other.m_moreResults;
        m_secDefs = new ArrayList<>(other.m_secDefs);
    }

    /** A group from the fields of a search result (symbol, long name, conidEx, exchange, types). */
    public static ContractGroup fromTokens(List tokens) {
        ContractGroup g = new ContractGroup(null, null, 0, null, null);
        for (Object o : tokens) {
            MessageToken token = (MessageToken) o;
            int tag = token.getTag();
            String value = token.getValue();
            if (tag == FieldDefs.SYMBOL.getTag()) {
                g.m_symbol = value;
            } else if (tag == FieldDefs.LONG_NAME.getTag()) {
                g.m_name = value;
            } else if (tag == FieldDefs.NAME.getTag()) {
                g.m_alternativeName = value;
            } else if (tag == FieldDefs.CONID_EX.getTag()) {
                ConidExchange c = new ConidExchange(value);
                g.m_conid = c.getConid();
                if (g.m_exchange == null) {
                    g.m_exchange = c.getExchange();
                }
            } else if (tag == FieldDefs.EXCHANGE.getTag()) {
                g.m_exchange = value;
            } else if (tag == FieldDefs.SEC_TYPE.getTag()) {
                g.m_secType = value;
            } else if (tag == FieldDefs.TRADING_CLASS.getTag()) {
                g.m_tradingClass = value;
            } else if (tag == FieldDefs.SEC_TYPES.getTag() && value != null) {
                for (String type : value.split(",")) {
                    if (!type.trim().isEmpty()) {
                        g.m_secDefs.add(new Contract.ContractDetailsLaunchBuilder(new ConidExchange(g.m_conid, g.m_exchange))
                                .symbol(g.m_symbol).secType(type.trim()).build());
                    }
                }
            }
        }
        return g;
    }

    /** The group's own contracts first, then the derivatives. */
    public static List<Contract> sortContracts(List derivatives, List contracts, OptionsWizardMode mode) {
        List<Contract> out = new ArrayList<>();
        if (contracts != null) {
            for (Object c : contracts) {
                if (!DERIVATIVES.contains(((Contract) c).getSecType())) {
                    out.add((Contract) c);
                }
            }
        }
        if (derivatives != null) {
            for (Object d : derivatives) {
                if (!out.contains(d)) {
                    out.add((Contract) d);
                }
            }
        }
        return out;
    }

    /** The contracts of the shown subsections (security types), in subsection order. */
    public static List<Contract> filterDisplayed(List subsections, List contracts, OptionsWizardMode mode) {
        List<Contract> out = new ArrayList<>();
        if (subsections == null || contracts == null) {
            return out;
        }
        for (Object type : subsections) {
            for (Object c : contracts) {
                if (type.equals(((Contract) c).getSecType())) {
                    out.add((Contract) c);
                }
            }
        }
        return out;
    }

    public void setSecDefs(List<Contract> secDefs) {
        m_secDefs = new ArrayList<>(secDefs);
    }

    public List<Contract> getSecDefs() {
        return Collections.unmodifiableList(m_secDefs);
    }

    public List<Contract> getContracts() {
        return getSecDefs();
    }

    public List<Contract> contracts() {
        return getSecDefs();
    }

    /** The derivative definitions; all of them, or only the first of each type when collapsed. */
    public List<Contract> getDerivatives(boolean all) {
        List<Contract> out = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (Contract c : m_secDefs) {
            if (DERIVATIVES.contains(c.getSecType()) && (all || seen.add(c.getSecType()))) {
                out.add(c);
            }
        }
        return out;
    }

    /** The security types of the definitions; collapsed: only the group's own type. */
    public List<String> getSubsections(boolean collapsed) {
        Set<String> types = new LinkedHashSet<>();
        for (Contract c : m_secDefs) {
            if (c.getSecType() != null) {
                types.add(c.getSecType());
            }
        }
        List<String> out = new ArrayList<>(types);
        return collapsed && out.size() > 1 ? out.subList(0, 1) : out;
    }

    public void setMoreResults(boolean more) { m_moreResults = more; }
    public void setStateText(String text) { m_stateText = text; }
    public void setRestricted(boolean restricted) { m_restricted = restricted; }
    public void setHidden(boolean hidden) { m_hidden = hidden; }
    public void setException(boolean exception) { m_exception = exception; }
    public void setCurrency(String currency) { m_currency = currency; }

    public String getSymbol() { return m_symbol; }
    public String getSearchSymbol() { return m_symbol; }
    public String getName() { return m_name; }
    public String getCompanyName() { return m_name; }
    public String getCompanyHeader() { return m_name != null ? m_name : m_symbol; }
    public String getDisplayName() { return m_name != null ? m_symbol + " - " + m_name : m_symbol; }
    public String getSearchText() { return getDisplayName(); }
    public String getAlternativeName() { return m_alternativeName; }
    public int getConid() { return m_conid; }
    public String getExchange() { return m_exchange; }
    public String getSecType() { return m_secType; }
    public String getCurrency() { return m_currency; }
    public String getTradingClass() { return m_tradingClass; }
    public String getStateText() { return m_stateText; }
    public boolean hasMoreResults() { return m_moreResults; }
    public boolean isRestricted() { return m_restricted; }
    public boolean isHidden() { return m_hidden; }
    public boolean isException() { return m_exception; }
    @Override
    public boolean isHeader() { return false; }
    /** A group that is not a plain listed product (an index or forex pair shown apart). */
    public boolean isSpecial() { return isIndex() || isForex(); }
    public boolean isForex() { return "CASH".equals(m_secType); }
    /** A company's shares (a stock group). */
    public boolean isCompany() { return "STK".equals(m_secType); }
    /** The group's issuer has a logo: a company, a fund or an ETF. */
    public boolean hasLogo() { return isCompany() || "FUND".equals(m_secType) || "ETF".equals(m_secType); }
    public boolean isFuture() { return "FUT".equals(m_secType); }
    public boolean isIndex() { return "IND".equals(m_secType); }

    @Override
    public String toString() {
        return "ContractGroup[" + m_symbol + " " + m_secDefs.size() + "]";
    }
}
