package atws.activity.selectcontract;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.contract.Contract;
import app.contract.ContractGroup;
import app.options.tree.ContractTreeAdapter;
import app.selectcontract.ui.TypeAheadAdapter;

import atws.app.R;
import atws.shared.persistent.PersistentState;
import atws.shared.persistent.UserPersistentStorage;

import common.StringUtils;

import contract.ContractMessage.SearchBy;
import contract.ContractMessage.SearchType;
import contract.ContractSelector;
import contract.OptionsWizardMode;

import control.ControlRegistry;
import control.Record;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The contract search screen (IntentUtils.SEARCH_ACTIVITY): while the user types, the groups found so far
 * list under the search field (type-ahead); the search key runs a full query whose groups list as a tree
 * (app.options.tree.ContractTreeAdapter: a group's toggle shows its contracts and derivative types); an empty
 * field shows the recent searches' container. A group's contract picked from the list goes on as
 * BaseQueryContractActivity.addToWatchlist takes it (its selection screen, option chain or contract).
 */
public class QueryContractActivity extends BaseQueryContractActivity {
    private EditText m_editor;
    private RecyclerView m_results;
    private View m_loading;
    private View m_noResults;
    private View m_recent;
    private TypeAheadAdapter m_adapter;
    private ContractTreeAdapter m_tree;

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        setContentView(R.layout.query_contract_layout);
        m_editor = findViewById(R.id.search_edit_text);
        m_results = findViewById(R.id.type_ahead_recycler_view);
        m_loading = findViewById(R.id.type_ahead_loading);
        m_noResults = findViewById(R.id.type_ahead_no_results);
        m_recent = findViewById(R.id.quote_list_container);
        m_adapter = new TypeAheadAdapter(this, () -> getSubscription().setPendingFlag(true));
        m_tree = new ContractTreeAdapter(this, () -> getSubscription().setPendingFlag(true), OptionsWizardMode.DO_NOT_ADD, true, null);
        m_results.setLayoutManager(new LinearLayoutManager(this));
        m_results.setAdapter(m_adapter);
        super.onCreateGuarded(savedInstanceState);
        setScreenState(QueryContractSubscription.ScreenState.RECENT_SEARCH);
    }

    @Override
    public EditText getSearchEditText() {
        return m_editor;
    }

    /** A full query of the field's text, by symbol and company name when the session allows it, in the types searched. */
    @Override
    public void runQuery() {
        String text = m_editor.getText().toString();
        PersistentState settings = UserPersistentStorage.current();
        if (!hasNonBlankText(text) || settings == null) {
            return;
        }
        setTypeAheadLoadingVisible(true);
        String secTypes = getFilteredSecTypes(settings);
        SearchBy searchBy = ControlRegistry.getInstance().allowedFeatures().companySearch() && StringUtils.isNotEmpty(secTypes) ? SearchBy.SYMBOL_AND_COMPANY : SearchBy.SYMBOL;
        searchContracts(text, searchBy, StringUtils.isNotEmpty(secTypes) ? secTypes : null, SearchType.TRADITIONAL);
    }

    @Override
    public void setTypeAheadLoadingVisible(boolean visible) {
        m_loading.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The recent searches show with an empty field; the results list otherwise. */
    @Override
    public void onScreenStateChanged(QueryContractSubscription.ScreenState screenState) {
        boolean recent = screenState == QueryContractSubscription.ScreenState.RECENT_SEARCH || screenState == QueryContractSubscription.ScreenState.UNSPECIFIED;
        m_recent.setVisibility(recent ? View.VISIBLE : View.GONE);
        m_results.setVisibility(recent ? View.GONE : View.VISIBLE);
        if (recent) {
            m_noResults.setVisibility(View.GONE);
            setTypeAheadLoadingVisible(false);
        }
    }

    @Override
    public void onSearchTextChanged(Editable s) {
    }

    @Override
    public void onSearchTypeChanged(SearchType searchType) {
    }

    @Override
    public void showTypeAheadResults(List<ContractGroup> typeAheadResults, List<String> companyNames, Map<String, String> companyIconHrefs) {
        showGroups(typeAheadResults, false);
    }

    @Override
    public void onQueryResults(List<ContractGroup> contracts, String contractSearchString, int additionalMsgId) {
        showGroups(contracts, true);
    }

    /** The type-ahead's groups, or a full query's as the tree whose group toggle shows its contracts and derivative types. */
    private void showGroups(List<ContractGroup> groups, boolean tree) {
        setTypeAheadLoadingVisible(false);
        if (groups == null) {
            return;
        }
        List<ContractGroup> shown = filterContracts(groups);
        Pattern pattern = buildSearchPattern(m_editor.getText().toString());
        if (tree) {
            m_tree.setItems(shown, pattern, !isReturnToParent(), null, false, false);
        } else {
            m_adapter.setFilteredItems(shown != null ? new ArrayList<ContractGroup>(shown) : null, pattern, !isReturnToParent(), null, false, false);
        }
        m_results.setAdapter(tree ? m_tree : m_adapter);
        m_noResults.setVisibility(isListEmpty() || shown == null || shown.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The list shown (the type-ahead's or the tree) has no groups. */
    private boolean isListEmpty() {
        return m_results.getAdapter() == m_tree ? m_tree.isEmpty() : m_adapter.isItemListEmpty();
    }

    @Override
    public void clearResults() {
        if (isListEmpty()) {
            m_noResults.setVisibility(View.VISIBLE);
        }
    }

    /** The recent searches are kept per required derivative type (none: the default history). */
    @Override
    public String getSearchKey() {
        return getIntent().getStringExtra("atws.selectcontract.required_derivative_sec_type");
    }

    /** Searches symbol as a full query (a row's symbol link). */
    public void searchSymbol(String symbol) {
        m_editor.setText(symbol);
        runQuery();
    }

    public void selectContract(ContractGroup group, Contract contract, ContractSelector.QuickAddToWatchlist quickAdd) {
        addToWatchlist(group, contract, quickAdd);
    }

    /** A derivative of the group picked: it goes on as any pick (its section's selection screen or chain). */
    public void selectDerivative(ContractGroup group, Contract contract, ContractSelector.QuickAddToWatchlist quickAdd) {
        addToWatchlist(group, contract, quickAdd);
    }

    /** The option tree's header (app.options.tree.ContractTreeAdapter): its title shows as the screen's title (none keeps the current one); the expanded rows stay the tree's own. */
    public void updateHeader(String title, int[] expandedPositions) {
        if (title != null) {
            setTitle(title);
        }
    }

    public void onContractSelected(ContractGroup group, Contract contract, ContractSelector.QuickAddToWatchlist quickAdd) {
        addToWatchlist(group, contract, quickAdd);
    }

    /** Opens the contract of the conidEx (an exact match's row). */
    public void openMatch(String conidEx) {
        getSubscription().openContractDetails(this, conidEx, null, null);
    }

    /** Opens the record's contract (a suggested quote's row). */
    public void selectRecord(Record record) {
        getSubscription().openContractDetails(this, record.getConidEx(), record.getSymbol(), null);
    }
}
