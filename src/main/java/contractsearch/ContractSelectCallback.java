package contractsearch;

import contract.ContractSelector;

import contractdetails.ContractDetailsData;

import java.util.List;

/**
 * What the contract search (ContractSearchService) tells the search screen's subscription: the answers
 * of its searches and the steps of a pick.
 */
public interface ContractSelectCallback {
    /** The text in the search field is to read text. */
    void onSearchTextChanged(String text);

    /** The pick ended on one contract. */
    void onFinalContractSelected(ContractDetailsData data);

    /** A pick resolved to these contracts (in order). */
    void onContractsResolved(ContractDetailsData[] records);

    /** A group and contract were picked (see ContractSearchService.getContractGroup/getSection); addToWatchlistMode says what the pick does with the watchlist. */
    void onContractSelected(ContractSelector.QuickAddToWatchlist addToWatchlistMode);

    /** The pick was reset: the selection screen starts over. */
    void onResetRequested();

    /** The search for searchText failed: no groups; text is shown in the search field. */
    void onTypeGroupResult(String searchText, String text);

    /** The contracts that were picked, for the watchlist. */
    void onContractsReceived(List selectedResults, ContractSelector.QuickAddToWatchlist addToWatchlistMode);

    /**
     * The answer of the search for searchText under request key: its groups (contractdata.ContractGroupParticipant),
     * the types found (contractdata.SearchFilter.Entry) and the security type the search asked for (or null).
     */
    void onSearchResults(String searchText, String key, List ccp, List filter, String requestedSecId);
}
