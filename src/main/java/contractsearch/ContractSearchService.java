package contractsearch;

import app.contract.ConidExchange;
import app.contract.Contract;
import app.contract.ContractGroup;
import app.contract.MarketRule;
import app.contract.SecurityType;

import commands.BaseCommand;

import contract.ContractMessage;
import contract.ContractSelector;

import common.StringUtils;

import contractdata.SearchFilter;

import control.ControlRegistry;

import fields.FieldDefs;

import fix.message.ServerResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The contract search of the search screens: sends a search ("CS", contract.ContractMessage) and hands its
 * answer, as groups of contracts and the security types found, to its ContractSelectCallback; then keeps the
 * pick (group, contract, section) that the screens go on with.
 */
public class ContractSearchService {
    private final ContractSelectCallback m_callback;
    private ContractGroup m_group;
    private Contract m_contract;
    private ContractSelector.Section m_section;
    private boolean m_returnToParent;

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

    /** One group a contract of the answer, in its order; the types found are the filter. */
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
            group.setSecDefs(new ArrayList<>(Collections.singletonList(new Contract.ContractDetailsLaunchBuilder(conidEx)
                    .symbol(group.getSymbol()).secType(secType).exchange(exchange).description(group.getName()).build())));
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
        m_section = new ContractSelector.Section(contract.getSecType(), legExchanges);
        m_callback.onContractSelected(addToWatchlistMode);
    }

    /** Drops the pick. */
    public void resetSelection() {
        m_contract = null;
        m_section = null;
    }

    /** Drops the pick and its group (the next screen took them over). */
    public void clearSearchState() {
        resetSelection();
        m_group = null;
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
}
