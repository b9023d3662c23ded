package contractsearch;

import app.contract.ConidExchange;
import app.contract.Contract;
import app.contract.ContractGroup;
import app.contract.MarketRule;
import app.contract.SecurityType;

import commands.BaseCommand;

import contract.ContractMessage;
import contract.ContractSelector;
import contract.ContractUtils;
import contract.SelectionModels.ContractChoices;

import contractdetails.ContractDetailsData;

import custom.CustomCallback;
import custom.CustomMessage;

import app.contract.OrderRequestBuilder;

import common.StringUtils;

import contractdata.SearchFilter;

import control.ControlRegistry;

import fields.FieldDefs;

import fix.message.ServerResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The contract search of the search screens: sends a search ("CS", contract.ContractMessage) and hands its
 * answer, as groups of contracts and the security types found, to its ContractSelectCallback; then keeps the
 * pick (group, contract, section) that the screens go on with.
 *
 * The contract selection screen (ContractSelectActivity) refines the pick here: exchange, month, put/call and
 * strike (an options section's strikes and contracts come from its chain, "OC" {conidEx, expiry}), the
 * contracts of those choices (a search of the group's symbol in the section's type with the choices as its
 * scope, by listing exchange, with their trading classes and multipliers to choose from) and a bond's issuer
 * and filters ("BF" {conidEx, issuer}: {issuers, columns: [{key, label, options}], nonTradable}). Each answer
 * refreshes the screen (ContractSelectCallback.onResetRequested); the final pick goes to the callback as the
 * chosen contract, or as the contracts for the watchlist.
 */
public class ContractSearchService {
    /** The put/call choices (the right as the model keeps it). */
    public static final String[] PUT_CALL_VALUES = {"Call", "Put"};

    private final ContractSelectCallback m_callback;
    private ContractGroup m_group;
    private Contract m_contract;
    private ContractSelector.Section m_section;
    private boolean m_returnToParent;
    private String m_exchange;
    private String m_contractMonth;
    private String m_right;
    private String m_strike;
    private String m_listingExchange;
    private String m_tradingClass;
    private String m_multiplier;
    private String m_divProtect;
    private ContractUtils.ContractItem m_issuer;
    private boolean m_applyFilters;
    private boolean m_showNonTradable;
    private boolean m_nonTradableAvailable;
    private JSONObject m_bondFilters;
    private List<ContractUtils.ContractItem> m_issuers = new ArrayList<>();
    private List<ContractUtils.ContractEntry> m_bondColumns;
    private List<String> m_strikes;
    private JSONArray m_optionContracts;
    private List<Contract> m_contractsResult;
    private boolean m_strikePending;
    private boolean m_contractsPending;
    private boolean m_detailsPending;
    private boolean m_contractsRequested;
    private Contract m_selectedContract;

    public ContractSearchService(ContractSelectCallback callback) {
        m_callback = callback;
    }

    /**
     * Sends a search for text and returns its request key (the answer's key in onSearchResults).
     * secTypes: the ";" list of security types searched (null: all); derivativeSecType: the security type the
     * pick is for (handed back as onSearchResults' requestedSecId); familyConidEx: the contract (a fund family)
     * searched within, if any. typeAheadKey names the list that a type-ahead answer fills (QueryContractSubscription
     * keeps it).
     */
    public String startSearch(final String text, ContractMessage.SearchBy by, String secTypes, final ContractMessage.SearchType searchType,
            final String derivativeSecType, String familyConidEx, String typeAheadKey) {
        ContractMessage message = ContractMessage.create(familyConidEx, false, by, text, searchType, secTypes, null, null);
        final String[] key = new String[1];
        key[0] = ControlRegistry.getInstance().sendMessage(message, new BaseCommand() {
            @Override
            public void onResponse(ServerResponse response) {
                if (response.isError()) {
                    onMessage(response.getErrorText());
                    return;
                }
                try {
                    onAnswer(text, response.getId() != null ? response.getId() : key[0],
                            new JSONObject(FieldDefs.JSON_PAYLOAD.get(response.getMessage())), derivativeSecType);
                } catch (JSONException e) {
                    onMessage(e.getMessage());
                }
            }

            @Override
            public void onMessage(String message) {
                m_callback.onTypeGroupResult(text, text);
            }
        });
        return key[0];
    }

    /** A search with no type-ahead key (QueryContractSubscription.selectContract searches "SYMBOL:conid" so). */
    public void searchByName(String text, ContractMessage.SearchBy by, String secTypes, ContractMessage.SearchType searchType,
            String derivativeSecType, String familyConidEx) {
        startSearch(text, by, secTypes, searchType, derivativeSecType, familyConidEx, null);
    }

    /** One group a contract of the answer, in its order, with its derivative types (one an expiry); the types found are the filter. */
    private void onAnswer(String searchText, String key, JSONObject answer, String derivativeSecType) throws JSONException {
        JSONArray rows = answer.optJSONArray("contracts");
        List<ContractGroup> groups = new ArrayList<>();
        List<String> types = new ArrayList<>();
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            ConidExchange conidEx = new ConidExchange(row.getString("conidEx"));
            String secType = row.optString("secType", null);
            String exchange = row.optString("exchange", conidEx.getExchange());
            ContractGroup group = new ContractGroup(row.optString("symbol", null), row.optString("description", null),
                    conidEx.getConid(), exchange, secType);
            List<Contract> secDefs = new ArrayList<>(Collections.singletonList(new Contract.ContractDetailsLaunchBuilder(conidEx)
                    .symbol(group.getSymbol()).secType(secType).exchange(exchange).description(group.getName()).build()));
            JSONArray derivatives = row.optJSONArray("derivatives");
            for (int j = 0; derivatives != null && j < derivatives.length(); j++) {
                JSONObject d = derivatives.getJSONObject(j);
                secDefs.add(new Contract.ContractDetailsLaunchBuilder(new ConidExchange(conidEx.getConid(), d.getString("exchange")))
                        .symbol(group.getSymbol()).secType(d.getString("secType")).exchange(d.getString("exchange"))
                        .description(SecurityType.fromCode(d.getString("secType")).getAliasOrLabel()).setOptionFields(d.getString("expiry"), null, null).build());
            }
            group.setSecDefs(secDefs);
            groups.add(group);
            types.add(secType);
        }
        m_callback.onSearchResults(searchText, key, groups, SearchFilter.of(types), derivativeSecType);
    }

    /** The pick of contract (of cg): its section is the contract's security type. */
    public void selectContract(ContractGroup cg, Contract contract, ContractSelector.QuickAddToWatchlist addToWatchlistMode) {
        m_group = cg;
        m_contract = contract;
        List<String> legExchanges = new ArrayList<>();
        for (Contract c : cg.getSecDefs()) {
            String exchange = c.getExchange();
            if (StringUtils.equals(c.getSecType(), contract.getSecType()) && exchange != null && !legExchanges.contains(exchange)) {
                legExchanges.add(exchange);
            }
        }
        List<String> months = new ArrayList<>();
        for (Contract c : cg.getSecDefs()) {
            if (StringUtils.equals(c.getSecType(), contract.getSecType()) && c.getExpiry() != null && !months.contains(c.getExpiry())) {
                months.add(c.getExpiry());
            }
        }
        m_section = new ContractSelector.Section(contract.getSecType(), legExchanges, months, null);
        m_callback.onContractSelected(addToWatchlistMode);
    }

    /** Drops the pick. */
    public void resetSelection() {
        m_contract = null;
        m_section = null;
    }

    /** Drops the refinements of an earlier pick: the selection screen that goes on with this pick starts from none. */
    public void clearSearchState() {
        m_exchange = null;
        m_contractMonth = null;
        m_right = null;
        m_issuer = null;
        m_applyFilters = false;
        m_showNonTradable = false;
        m_bondFilters = null;
        m_bondColumns = null;
        m_selectedContract = null;
        clearDependentSelections();
    }

    public ContractGroup getContractGroup() {
        return m_group;
    }

    public ContractGroup getGroup() {
        return m_group;
    }

    public ContractSelector.Section getSection() {
        return m_section;
    }

    /** The picked contract's conidEx ("" with no pick). */
    public String getSearchKey() {
        return m_contract != null && m_contract.getConidEx() != null ? m_contract.getConidEx().getKey() : "";
    }

    public SecurityType getSecType() {
        return m_contract != null ? SecurityType.fromCode(m_contract.getSecType()) : null;
    }

    public MarketRule getMarketRule() {
        return m_contract != null && m_contract.getMarketRuleCode() != null ? MarketRule.fromCode(m_contract.getMarketRuleCode()) : null;
    }

    public boolean isLocked() {
        return m_contract != null && m_contract.isLocked();
    }

    /** The pick goes back to the screen that opened the search. */
    public void setReturnToParent(boolean returnToParent) {
        m_returnToParent = returnToParent;
    }

    /** The screens opened from the pick select contracts for the screen that opened the search. */
    public boolean getSearchOrigin() {
        return m_returnToParent;
    }

    // ---- the refinement of the pick (ContractSelectActivity)

    private SecurityType sectionType() {
        return m_section != null ? SecurityType.fromCode(m_section.getSecTypeCode()) : getSecType();
    }

    private void changed() {
        m_callback.onResetRequested();
    }

    /** A copy of the pick and its refinements (a quick add to the watchlist finishes on it and leaves this one as it is). */
    public ContractSearchService copy() {
        ContractSearchService c = new ContractSearchService(m_callback);
        c.m_group = m_group;
        c.m_contract = m_contract;
        c.m_section = m_section;
        c.m_returnToParent = m_returnToParent;
        c.m_exchange = m_exchange;
        c.m_contractMonth = m_contractMonth;
        c.m_right = m_right;
        c.m_strike = m_strike;
        c.m_listingExchange = m_listingExchange;
        c.m_tradingClass = m_tradingClass;
        c.m_multiplier = m_multiplier;
        c.m_divProtect = m_divProtect;
        c.m_issuer = m_issuer;
        c.m_applyFilters = m_applyFilters;
        c.m_showNonTradable = m_showNonTradable;
        c.m_nonTradableAvailable = m_nonTradableAvailable;
        c.m_bondFilters = m_bondFilters;
        c.m_issuers = m_issuers;
        c.m_bondColumns = m_bondColumns;
        c.m_strikes = m_strikes;
        c.m_optionContracts = m_optionContracts;
        c.m_contractsResult = m_contractsResult;
        c.m_contractsRequested = m_contractsRequested;
        c.m_selectedContract = m_selectedContract;
        return c;
    }

    public boolean isBond() {
        return sectionType() == SecurityType.BOND;
    }

    /** The section's contracts can go to a watchlist (the list offers its add button). */
    public boolean isWatchlistAddEnabled() {
        return m_section != null && SecurityType.isSupportedInWatchlist(m_section.getSecTypeCode());
    }

    public boolean hasExchangeChoice() {
        return m_section != null && m_section.getExchanges().getItems().size() > 1;
    }

    public boolean hasContractMonthChoice() {
        return m_section != null && !m_section.getContractMonths().isEmpty();
    }

    public boolean hasPutCallChoice() {
        return m_section != null && (m_section.isOptionsSection() || sectionType() == SecurityType.WARRANT);
    }

    public String getExchange() {
        return m_exchange;
    }

    public void setExchange(String exchange) {
        m_exchange = exchange;
    }

    public String getContractMonth() {
        return m_contractMonth;
    }

    public void setContractMonth(String month) {
        m_contractMonth = month;
    }

    public String getRight() {
        return m_right;
    }

    public void setRight(String right) {
        m_right = right;
    }

    public String getStrike() {
        return m_strike;
    }

    public void setStrike(String strike) {
        m_strike = strike;
    }

    public String getListingExchange() {
        return m_listingExchange;
    }

    public void setListingExchange(String exchange) {
        m_listingExchange = exchange;
    }

    public String getTradingClass() {
        return m_tradingClass;
    }

    public void setTradingClass(String tradingClass) {
        m_tradingClass = tradingClass;
    }

    public void clearTradingClass() {
        m_tradingClass = null;
    }

    public String getMultiplier() {
        return m_multiplier;
    }

    public void setMultiplier(String multiplier) {
        m_multiplier = multiplier;
    }

    public void clearMultiplier() {
        m_multiplier = null;
    }

    public String getDivProtect() {
        return m_divProtect;
    }

    public void setDivProtect(String divProtect) {
        m_divProtect = divProtect;
    }

    public void clearDivProtect() {
        m_divProtect = null;
    }

    public ContractUtils.ContractItem getIssuer() {
        return m_issuer;
    }

    public void setIssuer(ContractUtils.ContractItem issuer) {
        m_issuer = issuer;
    }

    public boolean isApplyFilters() {
        return m_applyFilters;
    }

    public void setApplyFilters(boolean applyFilters) {
        m_applyFilters = applyFilters;
    }

    public boolean isShowNonTradable() {
        return m_showNonTradable;
    }

    public void setShowNonTradable(boolean showNonTradable) {
        m_showNonTradable = showNonTradable;
    }

    public boolean isNonTradableFilterAvailable() {
        return m_nonTradableAvailable;
    }

    public JSONObject getBondFilters() {
        return m_bondFilters;
    }

    public void setBondFilters(JSONObject filters) {
        m_bondFilters = filters;
    }

    public List getBondFilterColumns() {
        return m_bondColumns != null ? m_bondColumns : Collections.emptyList();
    }

    public boolean hasBondFilterColumns() {
        return m_bondColumns != null;
    }

    public ContractChoices getIssuerChoices() {
        return new ContractChoices(new ArrayList<>(m_issuers), m_issuer);
    }

    /** An exchange, month or right changed: what depends on it (the strikes, the contracts and their choices) is asked again. */
    public void clearDependentSelections() {
        m_strike = null;
        m_listingExchange = null;
        m_tradingClass = null;
        m_multiplier = null;
        m_divProtect = null;
        m_strikes = null;
        m_optionContracts = null;
        m_contractsResult = null;
        m_contractsRequested = false;
    }

    /** The section is asked again with the new exchange, month or right. */
    public void requestReload() {
        clearDependentSelections();
        changed();
    }

    /** The contracts are asked again with the new choices. */
    public void requestUpdate() {
        m_contractsResult = null;
        m_contractsRequested = false;
        changed();
    }

    public boolean hasStrikes() {
        return m_strikes != null && !m_strikes.isEmpty();
    }

    public List getStrikes() {
        return m_strikes;
    }

    public boolean isStrikeRequestPending() {
        return m_strikePending;
    }

    /** Asks the strikes of the month on the exchange: the options of that expiry of the group's chain (the first strike is chosen when none is). */
    public void requestStrikes(String exchange, String month) {
        m_strikePending = true;
        JSONObject params = new JSONObject();
        try {
            params.put("conidEx", new ConidExchange(m_group.getConid(), exchange).toString());
            params.putOpt("expiry", month);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        ControlRegistry.getInstance().sendCustomRequest(new CustomMessage("OC", params.toString()), new CustomCallback() {
            @Override
            public void onData(JSONObject data) {
                m_optionContracts = data.optJSONArray("contracts");
                Set<String> strikes = new LinkedHashSet<>();
                for (int i = 0; m_optionContracts != null && i < m_optionContracts.length(); i++) {
                    strikes.add(m_optionContracts.optJSONObject(i).optString("strike"));
                }
                m_strikes = new ArrayList<>(strikes);
                m_strike = m_strike == null && !m_strikes.isEmpty() ? m_strikes.get(0) : m_strike;
                m_strikePending = false;
                changed();
            }

            @Override
            public void onFail(String error) {
                m_strikes = new ArrayList<>();
                m_strikePending = false;
                changed();
            }
        });
    }

    /** The choices the section needs are made: its contracts can be asked. */
    public boolean canRequestContracts() {
        return m_section != null && (!hasExchangeChoice() || m_exchange != null) && (!hasContractMonthChoice() || m_contractMonth != null)
                && (!hasPutCallChoice() || (m_right != null && m_strike != null));
    }

    public boolean isRequestPending() {
        return m_contractsPending;
    }

    public boolean isDetailsPending() {
        return m_detailsPending;
    }

    public boolean isContractsRequested() {
        return m_contractsRequested;
    }

    /** The contracts found; an options section's are its chain's options of the strike and right chosen (no request). */
    public List<Contract> getContractsResult() {
        if (m_optionContracts == null) {
            return m_contractsResult;
        }
        List<Contract> found = new ArrayList<>();
        for (int i = 0; i < m_optionContracts.length(); i++) {
            JSONObject o = m_optionContracts.optJSONObject(i);
            if (StringUtils.equals(o.optString("strike"), m_strike) && m_right != null && m_right.startsWith(o.optString("right", "?"))) {
                found.add(new Contract.ContractDetailsLaunchBuilder(new ConidExchange(o.optString("conidEx")))
                        .symbol(m_group.getSymbol()).secType(m_section.getSecTypeCode()).description(o.optString("name", null))
                        .setOptionFields(m_contractMonth, m_strike, m_right).build());
            }
        }
        return found;
    }

    /**
     * Asks the contracts of the choices (request): the group's symbol searched in the section's type, the choices
     * as the search's scope (an options section has its contracts from its chain: getContractsResult).
     */
    public void requestContracts(OrderRequestBuilder request) {
        m_contractsRequested = true;
        m_contractsPending = true;
        ControlRegistry.getInstance().sendContractSearch(null, ContractMessage.SearchBy.SYMBOL, m_group.getSymbol(), new contracts.ContractSearchCallback() {
            @Override
            public void onData(JSONObject data) {
                JSONArray rows = data.optJSONArray("contracts");
                List<Contract> found = new ArrayList<>();
                for (int i = 0; rows != null && i < rows.length(); i++) {
                    JSONObject row = rows.optJSONObject(i);
                    ConidExchange conidEx = new ConidExchange(row.optString("conidEx"));
                    String exchange = row.optString("exchange", conidEx.getExchange());
                    if (m_exchange == null || StringUtils.equals(m_exchange, exchange) || StringUtils.equals(m_exchange, conidEx.getExchange())) {
                        found.add(new Contract.ContractDetailsLaunchBuilder(conidEx).symbol(row.optString("symbol", null))
                                .secType(row.optString("secType", null)).exchange(exchange).description(row.optString("description", null)).build());
                    }
                }
                m_contractsResult = found;
                m_contractsPending = false;
                changed();
            }

            @Override
            public void onFail(String error) {
                m_contractsResult = new ArrayList<>();
                m_contractsPending = false;
                changed();
            }
        }, ContractMessage.SearchType.TRADITIONAL, m_section.getSecTypeCode(), request.build().toString(), null);
    }

    /** The contracts found, by their listing exchange (in the order found), as the list's rows. */
    public Hashtable getListingExchangeRows() {
        Hashtable<String, List<ContractRows.Row>> rows = new Hashtable<>();
        for (Contract c : getContractsResult() != null ? getContractsResult() : Collections.<Contract>emptyList()) {
            String exchange = c.getExchange() != null ? c.getExchange() : "";
            List<ContractRows.Row> list = rows.get(exchange);
            if (list == null) {
                rows.put(exchange, list = new ArrayList<>());
            }
            list.add(new ContractRows.Row(c));
        }
        if (m_listingExchange == null && rows.size() == 1) {
            m_listingExchange = rows.keys().nextElement();
        }
        return rows;
    }

    private interface ContractValue {
        String of(Contract c);
    }

    private ContractChoices choicesOf(ContractValue value) {
        Set<String> values = new LinkedHashSet<>();
        for (Contract c : m_contractsResult != null ? m_contractsResult : Collections.<Contract>emptyList()) {
            if (StringUtils.isNotEmpty(value.of(c))) {
                values.add(value.of(c));
            }
        }
        return values.isEmpty() ? null : new ContractChoices(new ArrayList<>(values));
    }

    public ContractChoices getTradingClassChoices() {
        return choicesOf(Contract::getTradingClass);
    }

    public ContractChoices getMultiplierChoices() {
        return choicesOf(Contract::getMultiplier);
    }

    /** The contracts found carry no dividend protection: none is offered. */
    public ContractChoices getDivProtectChoices() {
        return null;
    }

    /** What one point of the contracts' price is worth ("50 USD"); null for a multiplier of 1 or none. */
    public String getPointValue() {
        Contract c = m_contractsResult != null && !m_contractsResult.isEmpty() ? m_contractsResult.get(0) : null;
        String multiplier = c != null ? c.getMultiplier() : null;
        return StringUtils.isEmpty(multiplier) || "1".equals(multiplier) ? null : multiplier + " " + StringUtils.notNull(c.getCurrency());
    }

    /** Asks the bond's issuers and filter columns (for the chosen issuer). */
    public void requestBondFilters() {
        m_detailsPending = true;
        JSONObject params = new JSONObject();
        try {
            params.put("conidEx", getSearchKey());
            params.putOpt("issuer", m_issuer != null ? m_issuer.getCode() : null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        ControlRegistry.getInstance().sendCustomRequest(new CustomMessage("BF", params.toString()), new CustomCallback() {
            @Override
            public void onData(JSONObject data) {
                m_issuers = items("ISSUER", data.optJSONArray("issuers"));
                List<ContractUtils.ContractEntry> columns = new ArrayList<>();
                JSONArray array = data.optJSONArray("columns");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject col = array.optJSONObject(i);
                    columns.add(new ContractUtils.ContractEntry(col.optString("key"), col.optString("label"), items(col.optString("key"), col.optJSONArray("options"))));
                }
                m_bondColumns = columns;
                m_nonTradableAvailable = data.optBoolean("nonTradable");
                m_detailsPending = false;
                changed();
            }

            @Override
            public void onFail(String error) {
                m_bondColumns = new ArrayList<>();
                m_detailsPending = false;
                changed();
            }
        });
    }

    private static List<ContractUtils.ContractItem> items(String key, JSONArray array) {
        List<ContractUtils.ContractItem> items = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            items.add(new ContractUtils.ContractItem(key, o.optString("code"), o.optString("label", null)));
        }
        return items;
    }

    // ---- the final pick

    public void setSelectedRow(ContractRows.Row row) {
        m_selectedContract = row != null ? row.getContract() : null;
    }

    public void applySelectedContract(Contract contract) {
        m_selectedContract = contract;
    }

    /** The exchange the final pick is on. */
    public void applyExchange(String exchange) {
        m_exchange = exchange;
    }

    public void applyContractMonth(String month) {
        m_contractMonth = month;
    }

    public void applyRight(String right) {
        m_right = right;
    }

    public void applyStrike(String strike) {
        m_strike = strike;
    }

    /**
     * Ends the selection on the row picked, else the first contract found on the listing exchange, else the
     * pick itself: NONE hands it on as the chosen contract, ADD/REMOVE as the contract for the watchlist.
     */
    public void finishSelection(ContractSelector.QuickAddToWatchlist quickAdd) {
        Contract contract = m_selectedContract;
        List<Contract> results = getContractsResult();
        if (contract == null && results != null) {
            for (Contract c : results) {
                if (m_listingExchange == null || StringUtils.equals(m_listingExchange, c.getExchange())) {
                    contract = c;
                    break;
                }
            }
        }
        if (contract == null) {
            contract = m_contract;
        }
        if (contract == null) {
            return;
        }
        if (quickAdd == ContractSelector.QuickAddToWatchlist.NONE) {
            m_callback.onFinalContractSelected(ContractDetailsData.create(contract, sectionType()));
        } else {
            ContractMessage def = new ContractMessage();
            def.addField(FieldDefs.CONID_EX.create(contract.getConidEx().getKey()));
            m_callback.onContractsReceived(new ArrayList<>(Collections.singletonList(def)), quickAdd);
        }
    }
}
