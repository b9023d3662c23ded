/*
 * Feeds a RecyclerView with search results grouped into ContractGroup products: a top row, action
 * header rows (one label row, or one row per product holding a stock contract), one card per
 * product listing its contracts, and an optional trailing divider or footer row. setItems is the
 * entry point. It hands the full list to the base adapter, builds a filtered display list in
 * m_products, records match indexes and may auto-open a lone contract. getItemCount and
 * getItemViewType work out the row layout from m_products, m_matchesIndexes, m_hasSpecialProduct
 * and m_collapsed, so setItems must run before rows are requested. Taps are routed to the hosting
 * activity to open a contract, run a search or replace the search text.
 */
package atws.activity.selectcontract;

import atws.app.R;
import app.contract.ConidExchange;
import app.contract.ContractGroup;
import app.contract.MarketRule;
import app.contract.SecurityType;

import appbase.AppBaseActivity;
import common.BaseContractAdapter;
import common.SetFactory;

import common.StringUtils;

import resources.ResourceStrings;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import atws.shared.util.BaseUIUtil;

import app.contract.Contract;
import contract.ContractSelector;
import contract.OptionsWizardMode;

import control.ControlRegistry;
import control.FeatureFlags;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import utils.ContractPredicate;
import utils.ListDiffUtils;
import utils.Logger;

public class ContractListAdapter extends BaseContractAdapter {

    public final String m_headerLabel;
    public final String m_headerFormat;
    /**
     * Color value read from resources, not a drawable id; card dividers use it through
     * setBackgroundColor when their edge contract is disabled.
     */
    public final int m_disabledBackgroundRes;
    public final boolean m_watchlistEnabled;
    public final boolean m_containsMatches;
    /**
     * Color resolved once from the activity's theme attribute at construction, used for card
     * dividers next to enabled contracts.
     */
    public final int m_backgroundNormalRes;
    /**
     * When true, every product including exceptions is shown, the trailing row becomes the footer,
     * and the value is passed to getSubsections when cards bind; showAll sets it true and nothing
     * here sets it back.
     */
    public boolean m_collapsed;
    public final DataChangeListener m_listener;
    /**
     * Set from every input product before exceptions are filtered out; it decides whether a
     * trailing divider or footer row is counted.
     */
    public boolean m_hasSpecialProduct;
    /**
     * Products currently displayed; null after setItems receives an empty or null list, in which
     * case getItemCount reports zero rows.
     */
    public List m_products;
    /**
     * Security type codes whose contract rows show the quick-add watchlist button, and only when
     * m_watchlistEnabled is true.
     */
    public static final Set m_watchlistTypes = SetFactory.of(SecurityType.STOCK.code(), SecurityType.OPTION.code(), SecurityType.FUTURE.code(), SecurityType.FOP.code(), SecurityType.WARRANT.code(), SecurityType.CFD.code(), SecurityType.BOND.code(), SecurityType.FUND.code(), SecurityType.FOREX.code(), SecurityType.CRYPTO.code());

    public final OptionsWizardMode m_wizardMode;
    /**
     * Set when setItems auto-opens a contract; nothing in this class clears it.
     */
    public boolean m_isAutoSelected;
    /**
     * Indexes into the full list passed to setItems, not into m_products, of products with at
     * least one stock contract; filled only when m_containsMatches.
     */
    public List m_matchesIndexes = new ArrayList();

    public ContractListAdapter(QueryContractActivity activity,
                        String headerFormat,
                        boolean containsMatches,
                        String headerLabel,
                        boolean watchlistEnabled,
                        boolean collapsed,
                        DataChangeListener listener,
                        OptionsWizardMode wizardMode) {
        super(activity);

        m_headerLabel = headerLabel;
        m_headerFormat = headerFormat;
        m_containsMatches = containsMatches;
        m_watchlistEnabled = watchlistEnabled;
        m_backgroundNormalRes = BaseUIUtil.getThemeColor(activity, R.attr.day_selection_background);
        m_disabledBackgroundRes = ResourceStrings.getColor(R.color.secondary_disabled_background);
        m_collapsed = collapsed;
        m_listener = listener;
        m_wizardMode = wizardMode;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (5 == viewType) {
            View view = getInflater().inflate(R.layout.select_contract_footer_view, parent, false);
            viewHolder = new FooterViewHolder(view, this);
        } else if (4 == viewType) {
            View view = getInflater().inflate(R.layout.select_contract_divider, parent, false);
            viewHolder = new ShowAllViewHolder(view);
        } else if (3 == viewType) {
            View view = getInflater().inflate(R.layout.select_contract_header_view, parent, false);
            viewHolder = new ActionViewHolder(view);
        } else {
            View view = getInflater().inflate(R.layout.select_contract_card_view, parent, false);
            viewHolder = new ContractViewHolder(view, m_watchlistEnabled);
        }
        return viewHolder;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        // The divider row binds no data because its click handler is set once in its holder's
        // constructor.
        if (4 == rawHolder.getItemViewType()) {
            return;
        }
        if (5 == rawHolder.getItemViewType()) {
            // The footer always takes the first displayed product, whose search text it puts back
            // into the search field when tapped.
            final ContractGroup product = (ContractGroup) m_products.get(0);
            FooterViewHolder footerViewHolder = (FooterViewHolder) rawHolder;
            footerViewHolder.bindClick(product);
        } else if (m_headerFormat != null && m_containsMatches) {
            // Positions below the match count are match headers, resolved through the stored index
            // into the full list; later positions shift down by that count, so with 2 matches
            // position 3 binds m_products.get(1).
            if (position < m_matchesIndexes.size()) {
                ContractGroup contractGroup = (ContractGroup) getAllItems().get((Integer) m_matchesIndexes.get(position));
                ActionViewHolder holder = (ActionViewHolder) rawHolder;
                // The label is "symbol exchange" and the detail key comes from conid and exchange,
                // so tapping this header opens the match instead of searching the symbol.
                holder.bindWithKey(m_headerFormat, contractGroup.getSymbol() + " " + contractGroup.getExchange(), new ConidExchange(contractGroup.getConid(), contractGroup.getExchange()).toString());
            } else {
                ContractViewHolder holder = (ContractViewHolder) rawHolder;
                holder.bind((ContractGroup) m_products.get(position - m_matchesIndexes.size()), getInflater());
            }
        } else if (position == 0 && m_headerFormat != null) {
            ActionViewHolder holder = (ActionViewHolder) rawHolder;
            holder.bindLabel(m_headerFormat, m_headerLabel);
        } else {
            ContractViewHolder holder = (ContractViewHolder) rawHolder;
            // With a header format the first card sits one slot later, so position 1 binds
            // m_products.get(0).
            holder.bind((ContractGroup) m_products.get(m_headerFormat != null ? (position - 1) : position), getInflater());
        }
    }

    @Override
    public void setItems(List products) {
        m_products = null;
        m_hasSpecialProduct = false;
        if (!Logger.isEmpty(products)) {
            // Copy list because we modify it to get limited list of products in case of collapsing
            m_products = new ArrayList();
            for (Iterator pIter = products.iterator(); pIter.hasNext(); ) {
                ContractGroup product = (ContractGroup) pIter.next();
                if (m_collapsed) {
                    // If everything collapsed show all products without any exception but with exceptions otherwise
                    m_products.add(product);
                } else if (!product.isException()) {
                    m_products.add(product);
                }
                // Checked for every input product, including exceptions that the expanded view
                // leaves out.
                if (product.isSpecial()) {
                    m_hasSpecialProduct = true;
                }
            }
            // If after filtering list is empty all results are exceptions. Show them.
            if (m_products.isEmpty()) {
                // showAll stores the original list and sets m_collapsed to true, which also blocks
                // the auto-open step below.
                showAll(products);
            }
        }
        // The base adapter receives the unfiltered list, which the show-all divider later passes
        // back into showAll.
        super.setItems(products);

        if (m_containsMatches) {
            // Rebuilt on each call. For [A: stock only, B: futures only, C: stock and option] the
            // indexes become [0, 2].
            m_matchesIndexes.clear();
            ContractPredicate predicate = parameter -> isWatchlistEligible((Contract) parameter);
            if (!Logger.isEmpty(products)) {
                for (int index = 0; index < products.size(); index++) {
                    ContractGroup group = (ContractGroup) products.get(index);
                    List contractList = group.getContracts();
                    if (ListDiffUtils.indexOfMatch(contractList, predicate) != -1) {
                        m_matchesIndexes.add(index);
                    }
                }
            }
        }

        // Automatically open the contract when a single product with a single contract is found
        if (!m_collapsed && ControlRegistry.getInstance().getSessionTracker().autoOpenSingleContract() && !Logger.isEmpty(m_products) && m_products.size() == 1) {
            // Reached only when the list is not collapsed, the session allows auto-open and
            // exactly one product is displayed.
            List contracts = ((ContractGroup) m_products.get(0)).getContracts();
            boolean specialRulesAvailable = false;
            // When market rules are checked, any contract carrying the default or option market
            // rule counts as special and blocks auto-open.
            if (ControlRegistry.getInstance().getSessionTracker().checkMarketRules()) {
                int defaultMarketRuleIndex = ListDiffUtils.indexOfMatch(contracts, new ContractGroup.MarketRuleMatcher(MarketRule.defaultRule));
                int optionMarketRuleIndex = ListDiffUtils.indexOfMatch(contracts, new ContractGroup.MarketRuleMatcher(MarketRule.optionRule));
                specialRulesAvailable = defaultMarketRuleIndex != -1 || optionMarketRuleIndex != -1;
            }
            // A product with one contract and no special rule opens directly; with two contracts,
            // or one with the option rule, the list stays visible.
            if (contracts.size() == 1 && !specialRulesAvailable) {
                m_isAutoSelected = true;
                // The finish-when-done flag is set before the selection reaches the activity.
                getActivity().getSubscription().setFinishWhenDone(true);
                openContract((ContractGroup) m_products.get(0), (Contract) contracts.get(0), ContractSelector.QuickAddToWatchlist.NONE);
            }
        }
    }

    /**
     * Reports whether setItems has auto-opened a contract on this adapter.
     */
    public boolean isAutoSelected() {
        return m_isAutoSelected;
    }

    /**
     * Only stock contracts count as matches.
     */
    public static boolean isWatchlistEligible(final Contract contract) {
        return SecurityType.STOCK.codeMatches(contract.getSecType());
    }

    /**
     * Every card, row and watchlist-button tap ends here and is forwarded to the activity's
     * onContractSelected with the chosen watchlist action.
     */
    public final void openContract(final ContractGroup group, final Contract contract, ContractSelector.QuickAddToWatchlist quickAddToWatchlist) {
        getActivity().onContractSelected(group, contract, quickAddToWatchlist);
    }

    /**
     * Used by the footer link; the text is skipped when getActivity returns null.
     */
    private void dispatchSelection(final String newText) {
        AppBaseActivity appBaseActivity = getActivity();
        if (appBaseActivity != null) {
            appBaseActivity.setSearchText(newText);
        }
    }

    // View types: 0 contract card, 1 header, 3 action header, 4 show all divider, 5 footer
    @Override
    public int getItemViewType(int position) {
        // False only when the feature flag hides the collapsed footer and the list is collapsed;
        // in that case no trailing row is reported at all.
        boolean hasOnlyFirstDetected = !FeatureFlags.isCollapsedFooterHidden() || !m_collapsed;
        if (position == 0) {
            return 1;
        } else if (position == getItemCount() - 1 && m_hasSpecialProduct && hasOnlyFirstDetected) {
            return m_collapsed ? 5 : 4;
        } else if (m_headerFormat != null && m_containsMatches) {
            // The +1 skips the top row at position 0; with 2 matches, positions 1 and 2 are action
            // headers and position 3 is the first card.
            if (position < m_matchesIndexes.size() + 1) {
                return 3;
            } else {
                return 0;
            }
        } else if (m_headerFormat != null && position == 1) {
            return 3;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        // Row count is the displayed products plus 1 without a header format, match count plus 1
        // with matches, otherwise 2, plus one trailing row when allowed. For example, 3 products
        // with a header give 5 rows, or 6 with a special product.
        if (m_products == null) {
            return 0;
        }
        boolean hasOnlyFirstDetected = !FeatureFlags.isCollapsedFooterHidden() || !m_collapsed;
        boolean addFooter = m_hasSpecialProduct && hasOnlyFirstDetected;
        int result = m_products.size() + (m_headerFormat == null ? 1 : (m_containsMatches ? (m_matchesIndexes.size() + 1) : 2));
        return addFooter ? ++result : result;
    }

    /**
     * Header row that either searches the symbol in its label or, when bound with a detail key,
     * opens that match.
     */
    public class ActionViewHolder extends RecyclerView.ViewHolder {

        public final TextView m_textView;
        public String m_symbol;
        public String m_detailKey;

        public ActionViewHolder(View view) {
            super(view);
            m_textView = (TextView) view.findViewById(R.id.select_conract_header_list_view);
            view.setOnClickListener(v -> performAction());
        }

        /**
         * A detail key takes priority; without one the raw label is searched as a symbol.
         */
        private void performAction() {
            if (m_detailKey != null) {
                getActivity().openMatch(m_detailKey);
            } else {
                getActivity().searchSymbol(m_symbol);
            }
        }

        /**
         * Only the displayed text is upper-cased and bidi-wrapped; m_symbol keeps the label as
         * given, and the detail key is cleared so a recycled match row reverts to searching.
         */
        public void bindLabel(final String headerFormat, final String label) {
            m_textView.setText(String.format(headerFormat, BaseUIUtil.wrapBidi(label.toUpperCase())));
            m_symbol = label;
            m_detailKey = null;
        }

        /**
         * The key must be set after bindLabel because bindLabel clears it.
         */
        public void bindWithKey(final String headerFormat, String label, final String detailKey) {
            bindLabel(headerFormat, label);
            m_detailKey = detailKey;
        }
    }

    public class ShowAllViewHolder extends RecyclerView.ViewHolder {

        public ShowAllViewHolder(View view) {
            super(view);
            view.findViewById(R.id.select_conract_list_show_all).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping swaps in the full list and marks it collapsed through
                            // showAll, which notifies the listener, then asks the view to redraw
                            // every row.
                            showAll(getAllItems());
                            notifyDataSetChanged();
                        }
                    });
        }
    }

    /**
     * Static holder, so it reaches dispatchSelection through the adapter passed in rather than
     * through an enclosing instance.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        public final ContractListAdapter m_adapter;
        public final TextView m_messageView;

        public FooterViewHolder(View view, ContractListAdapter adapter) {
            super(view);
            m_adapter = adapter;
            m_messageView = (TextView) view.findViewById(R.id.select_conract_list_footer);
            // The message is built once per holder: a string resource formatted with the theme's
            // button color as hex, then parsed as HTML.
            m_messageView.setText(Html.fromHtml(ResourceStrings.format(R.string.CONTRACT_LIST_TICKER_FOOTER_LINK, BaseUIUtil.colorToHex(BaseUIUtil.getThemeColor(view.getContext(), R.attr.product_filled_button_background)))));
        }

        public void bindClick(final ContractGroup product) {
            // The listener is replaced on each bind because a recycled footer may show a different
            // product.
            m_messageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_adapter.dispatchSelection(product.getSearchText());
                }
            });
        }
    }

    /**
     * Card for one product: name, symbol, exchange, state badge, and one row per displayed
     * contract, reusing existing rows where possible.
     */
    public class ContractViewHolder extends RecyclerView.ViewHolder {

        public final TextView exchangeView;
        public final TextView titleView;
        public TextView stateView;
        public final View rowView;
        public final TextView symbolView;
        public final LinearLayout sectionContainer;
        public final boolean showWatchlistButton;
        public final int disabledBackgroundRes;
        public final int normalBackgroundRes;
        public final View topDivider;
        public final View bottomDivider;

        public ContractViewHolder(View view, boolean showWatchlistButton) {
            super(view);
            rowView = view.findViewById(R.id.select_conract_list_item);
            symbolView = (TextView) view.findViewById(R.id.select_conract_list_item_symbol_textview);
            titleView = (TextView) view.findViewById(R.id.product_full_name_textview);
            stateView = (TextView) view.findViewById(R.id.select_conract_list_item_state);
            BaseUIUtil.setContentDescriptionRes(titleView, R.string.COMPANY_NAME, "COMPANY");
            exchangeView = (TextView) view.findViewById(R.id.select_conract_list_item_exchange);
            sectionContainer = (LinearLayout) view.findViewById(R.id.product_subsection_container_linearlayout);
            BaseUIUtil.setContentDescriptionRes(sectionContainer, R.string.DERIVATIVES, "DERIVATIVES_LIST");
            this.showWatchlistButton = showWatchlistButton;
            topDivider = view.findViewById(R.id.select_conract_list_top_divider);
            bottomDivider = view.findViewById(R.id.select_conract_list_bottom_divider);
            // Drawable ids for section rows, separate from the adapter's color values used for the
            // dividers.
            normalBackgroundRes = R.drawable.select_contract_section;
            disabledBackgroundRes = R.drawable.select_contract_section_disabled;
        }

        /**
         * Icon comes from BaseUIUtil.getOrderStatusColor, given the contract's security type and
         * market rule, and is used as an image resource.
         */
        public final int getIconRes(Contract contract) {
            SecurityType securityType = SecurityType.fromCode(contract.getSecType());
            MarketRule marketRule = MarketRule.fromCode(contract.getMarketRule());
            return BaseUIUtil.getOrderStatusColor(securityType, marketRule, contract);
        }

        public void bind(final ContractGroup contractGroup, final LayoutInflater inflater) {
            String name = contractGroup.getName();
            // The alternative name is used only when the name is null; if both are null the title
            // is set to null.
            if (name == null) {
                final String lookupName = contractGroup.getAlternativeName();
                if (lookupName != null) {
                    name = lookupName;
                }
            }
            titleView.setText(name);

            final String symbol = contractGroup.getSymbol();
            symbolView.setText(BaseUIUtil.wrapBidi(symbol));
            BaseUIUtil.setContentDescriptionByMode(symbolView, symbol, "SYMBOL");

            final String exchange = contractGroup.getExchange();
            exchangeView.setText(exchange);
            BaseUIUtil.setContentDescriptionByMode(exchangeView, exchange, "EXCHANGE");

            // Symbol and exchange fields should be displayed together
            if ((symbol == null || symbol.length() == 0) &&
                    (exchange == null || exchange.length() == 0)) {
                // Both views hide only when symbol and exchange are both empty; if either has
                // text, both are shown even if one is empty.
                exchangeView.setVisibility(View.GONE);
                symbolView.setVisibility(View.GONE);
            } else {
                exchangeView.setVisibility(View.VISIBLE);
                symbolView.setVisibility(View.VISIBLE);
            }

            // Exception products get the disabled drawable, so cards shown after showAll can be
            // told apart.
            if (!contractGroup.isException()) {
                rowView.setBackgroundResource(normalBackgroundRes);
            } else {
                rowView.setBackgroundResource(disabledBackgroundRes);
            }

            BaseUIUtil.setBadgeText(stateView, contractGroup.getStateText());

            // Contracts come from the product's subsections for the current collapsed state,
            // filtered for the wizard mode.
            final List displayed = ContractGroup.filterDisplayed(contractGroup.getSubsections(m_collapsed), contractGroup.getContracts(), m_wizardMode);
            if (displayed.isEmpty()) {
                Logger.warn("No section in TypeGroupSubsection. It is really weird.");
                sectionContainer.removeAllViews();
            } else {
                // Existing rows are reused: 2 rows and 4 contracts inflate 2 more, while 5 rows
                // and 3 contracts give toAdd -2 and remove the last 2 rows from index 3.
                int toAdd = displayed.size() - sectionContainer.getChildCount();
                if (toAdd < 0) {
                    sectionContainer.removeViews(sectionContainer.getChildCount() + toAdd, -1 * toAdd);
                }
                while (toAdd > 0) {
                    LinearLayout child = (LinearLayout) inflater.inflate(R.layout.product_subsection_row_card_view, null);
                    sectionContainer.addView(child);
                    --toAdd;
                }
                for (int idx = 0; idx < displayed.size(); ++idx) {
                    final Contract contract = (Contract) displayed.get(idx);
                    final LinearLayout child = (LinearLayout) sectionContainer.getChildAt(idx);

                    final boolean disabled = contract.isDisabled();
                    child.setBackgroundResource(disabled ? disabledBackgroundRes : normalBackgroundRes);

                    // Each divider takes its color from the contract at its edge: the top one from
                    // the first row, the bottom one from the last.
                    if (idx == 0) {
                        topDivider.setBackgroundColor(disabled ? m_disabledBackgroundRes : m_backgroundNormalRes);
                    }
                    if (idx == displayed.size() - 1) {
                        bottomDivider.setBackgroundColor(disabled ? m_disabledBackgroundRes : m_backgroundNormalRes);
                    }

                    final TextView textView = (TextView) child.findViewById(R.id.product_subsection_row_card_view_text_view);
                    String typeName = contract.getTypeName();
                    String keyword = contract.getSecType();

                    // Only combo (BAG) rows map their type name to a specific accessibility
                    // keyword, falling back to the description key when one is present; other rows
                    // keep their security type code.
                    if (StringUtils.areEqual(keyword, SecurityType.BAG.toString())) {
                        if (StringUtils.areEqual(ResourceStrings.getString(R.string.FUTURE_SPREAD), typeName)) {
                            keyword = "FUT_SPREAD";
                        } else if (StringUtils.areEqual(ResourceStrings.getString(R.string.SPREADS_TEMPLATES), typeName)) {
                            keyword = "SPREAD_TEMPLATE";
                        } else if (StringUtils.areEqual(ResourceStrings.getString(R.string.FUTURES), typeName) ||
                                StringUtils.areEqual(ResourceStrings.getString(R.string.FOPTION), typeName)) {
                            keyword = "FUTURES_OPTION_CHAIN";
                        } else if (StringUtils.areEqual(ResourceStrings.getString(R.string.STOCK_OPTIONS), typeName) ||
                                StringUtils.areEqual(ResourceStrings.getString(R.string.INDEX_OPTIONS), typeName)) {
                            keyword = "OPTION_CHAIN_COMBO_BUILDER";
                        } else if (StringUtils.areEqual(ResourceStrings.getString(R.string.OPTIONS_WIZARD), typeName)) {
                            keyword = "OPTIONS_WIZARD";
                        } else if (StringUtils.isNotEmpty(contract.getDescriptionKey())) {
                            keyword = contract.getDescriptionKey();
                        }
                    }

                    textView.setText(typeName);
                    BaseUIUtil.setContentDescriptionByMode(textView, typeName, keyword);
                    final ImageView iconView = (ImageView) child.findViewById(R.id.product_subsection_row_card_view_image_view);
                    iconView.setImageResource(getIconRes(contract));
                    // Tapping a contract row opens that contract with no watchlist action, while
                    // the watchlist button opens it with ADD.
                    child.setOnClickListener(new SectionClickListener(contractGroup, contract, ContractSelector.QuickAddToWatchlist.NONE));
                    View watchlistButton = child.findViewById(R.id.product_subsection_row_card_view_watchlist_button);
                    if (showWatchlistButton && m_watchlistTypes.contains(contract.getSecType())) {
                        watchlistButton.setVisibility(View.VISIBLE);
                        watchlistButton.setOnClickListener(new SectionClickListener(contractGroup, contract, ContractSelector.QuickAddToWatchlist.ADD));
                    } else {
                        watchlistButton.setVisibility(View.GONE);
                    }
                }
                // Tapping anywhere else on the card opens the first displayed contract.
                rowView.setOnClickListener(new SectionClickListener(contractGroup, (Contract) displayed.get(0), ContractSelector.QuickAddToWatchlist.NONE));
            }
        }

    }

    /**
     * Captures one product, contract and watchlist action so a later tap can pass them to
     * openContract.
     */
    public class SectionClickListener implements View.OnClickListener {

        public final ContractGroup contractGroup;
        public final Contract contract;
        public final ContractSelector.QuickAddToWatchlist watchlistAction;

        public SectionClickListener(final ContractGroup contractGroup, final Contract contract, ContractSelector.QuickAddToWatchlist watchlistAction) {
            this.contractGroup = contractGroup;
            this.contract = contract;
            this.watchlistAction = watchlistAction;
        }

        @Override
        public void onClick(View v) {
            openContract(contractGroup, contract, watchlistAction);
        }
    }

    /**
     * Stores the given list itself as the display list rather than copying it, marks the adapter
     * collapsed and notifies the listener; the caller refreshes the view when needed, as the
     * divider does.
     */
    public final void showAll(final List products) {
        m_products = products;
        m_collapsed = true;
        m_listener.onDataChanged();
    }

    /**
     * Told when showAll replaces the displayed list, including when setItems finds that every
     * product is an exception.
     */
    public interface DataChangeListener {

        void onDataChanged();
    }
}
