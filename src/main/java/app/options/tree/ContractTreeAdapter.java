/*
 * Backs a list of contract search results shown as a two-level tree: contract groups, each with
 * its contracts. setItems wraps each ContractGroup in a DerivativeItem whose children are
 * ContractItem rows. It keeps the full row list in items and submits only the rows to show,
 * possibly with a trailing show-more or collapse row. Each row's getType() picks one of seven view
 * holders in onCreateViewHolder. Clicks come back through the holders to onDerivativeClicked,
 * which hands the chosen contract to QueryContractActivity, and toggle and collapse actions
 * refresh the activity header through updateTitle.
 */
package app.options.tree;

import app.contract.ContractGroup;
import app.contract.ContractQuery;
import app.contract.SecurityType;

import android.graphics.Typeface;
import android.text.Html;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import atws.activity.selectcontract.ContractListAdapter;
import atws.activity.selectcontract.ContractListAdapter.DataChangeListener;
import atws.activity.selectcontract.QueryContractActivity;
import atws.shared.ui.ActivityUtils;
import atws.shared.ui.ExpandableAdapter;
import atws.shared.ui.MenuAdapter;
import atws.shared.ui.component.LinkTextView;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.UserSettings;
import atws.util.AppUiUtil;

import common.StringUtils;

import app.contract.Contract;
import contract.ContractSelector;
import contract.OptionsWizardMode;

import control.FeatureFlags;

import resources.ResourceStrings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import utils.FeaturesHelper;
import utils.ListDiffUtils;
import utils.Logger;

public class ContractTreeAdapter extends ExpandableAdapter {
    public final QueryContractActivity activity;
    public final ContractQuery.Callbacks callbacks;
    /**
     * When true, group rows show their expand toggle; it is passed to each GroupViewHolder as
     * showToggle.
     */
    public boolean compact;
    /**
     * setItems sets this only for a null list, and replaceItems sets it for an empty one.
     */
    public boolean empty = true;
    /**
     * The full row list from the last setItems, hidden groups included. When more results exist,
     * it ends with an expandable ShowMoreItem unless the feature flag hides it.
     */
    public List items;
    /**
     * Notified at the very start of each rebuildItems.
     */
    public final DataChangeListener listener;
    public final LayoutInflater inflater;
    /**
     * Passed to each DerivativeItem, which uses it to order its children.
     */
    public OptionsWizardMode wizardMode;

    /**
     * Row for one ContractGroup (type 0), showing its highlighted name, trading class and
     * exchange, plus an optional expand toggle.
     */
    public static class GroupViewHolder extends TreeViewHolder {
        public final StyleSpan boldSpan;
        public final TextView countView;
        public final TextView extraView;
        public final TextView nameView;
        public final TextView subtitleView;
        public final TextView symbolView;
        public final ForegroundColorSpan accentSpan;


        public GroupViewHolder(ViewGroup group, LayoutInflater layoutInflater, ContractTreeAdapter contractTreeAdapter, boolean showToggle) {
            super(layoutInflater.inflate(2131625322, group, false), contractTreeAdapter);

            this.nameView = (TextView)itemView.findViewById(2131431585);
            this.symbolView = (TextView)itemView.findViewById(2131428510);
            this.subtitleView = (TextView)itemView.findViewById(2131429034);
            this.extraView = (TextView)itemView.findViewById(2131429553);
            this.countView = (TextView)itemView.findViewById(2131429135);

            View v = itemView.findViewById(2131429103);

            // The toggle gets a click listener only when it is shown.
            BaseUIUtil.setVisible(v, showToggle);
            if(showToggle) {
                v.setOnClickListener(v1 -> {
                    onRowClicked();
                });
            }

            // The accent and bold spans are built once per holder and reused by every bind to
            // highlight pattern matches.
            int color = BaseUIUtil.getThemeColor(group.getContext(), 2130970025);
            this.accentSpan = new ForegroundColorSpan(color);
            this.boldSpan = new StyleSpan(Typeface.BOLD);
        }

        /**
         * A row click picks the group's first child contract with no quick-add; the expand toggle
         * goes through onRowClicked instead.
         */
        @Override
        public void onItemClick() {
            // A position of -1 means the holder has no current row, so the click is ignored.
            if(this.getAdapterPosition() == -1)
                return;

            DerivativeItem item = (DerivativeItem)this.getAdapter().getItemAt(this.getAdapterPosition());
            // Requires at least one child, because get(0) on an empty child list throws
            // IndexOutOfBoundsException.
            this.getAdapter().onDerivativeClicked(item.getQuote(),((ContractItem)item.getChildren().get(0)).getContract(),ContractSelector.QuickAddToWatchlist.NONE);
        }

        @Override
        public void bindItem(Object object) {
            this.bindDerivative((DerivativeItem)object);
        }

        /**
         * Runs the base class's row click, then refreshes the activity header with the current
         * expanded positions.
         */
        public final void onRowClicked() {
            super.onItemClick();
            refreshTitle(this.getAdapter());
        }

        /**
         * Empty parts are hidden: each view is set GONE (8) when its text is empty and VISIBLE (0)
         * otherwise.
         */
        public void bindDerivative(DerivativeItem derivativeItem) {
            Pattern pattern = derivativeItem.getPattern();
            String name = derivativeItem.getDisplayName();
            if(StringUtils.isNotEmpty(name)) {
                this.symbolView.setVisibility(0);
                AppUiUtil.setHighlightedText(this.symbolView, name, pattern, this.accentSpan, this.boldSpan);
            }
            else {
                this.symbolView.setVisibility(8);
            }

            // The subtitle and extraView share one visibility, so both appear only when there is a
            // trading class.
            String trClass = derivativeItem.getTradingClass();
            if(StringUtils.isNotEmpty(trClass)) {
                this.subtitleView.setText(trClass);
                this.subtitleView.setVisibility(0);
                this.extraView.setVisibility(0);
            }
            else {
                this.subtitleView.setVisibility(8);
                this.extraView.setVisibility(8);
            }

            // countView shows the group's exchange, not a count.
            BaseUIUtil.setText(this.countView, derivativeItem.getExchange());
            // The search text is converted for display, then highlighted with the same pattern as
            // the symbol.
            AppUiUtil.setHighlightedText(this.nameView, BaseUIUtil.toDisplayText(derivativeItem.getSearchText()).toString(), pattern, this.accentSpan, this.boldSpan);
        }
    }

    /**
     * Child row for one contract (type 1), with a row click and an optional add-to-watchlist
     * click.
     */
    public static class ContractViewHolder extends TreeViewHolder {
        public final View addButton;
        public final View rowView;
        public final TextView textView;

        public ContractViewHolder(ViewGroup group, LayoutInflater layoutInflater, ContractTreeAdapter contractTreeAdapter) {
            super(layoutInflater.inflate(2131625321, group, false), contractTreeAdapter);
            this.textView = (TextView)this.itemView.findViewById(2131428758);
            this.addButton = this.itemView.findViewById(2131429467);
            this.rowView = this.itemView.findViewById(2131428427);
        }

        @Override
        public void bindItem(Object object) {
            this.bind((ContractItem)object);
        }

        /**
         * Both handlers read the item at the current position rather than capturing it at bind
         * time, so a reused holder acts on the row it now shows.
         */
        public final void onRowClicked(View v) {
            if(this.getAdapterPosition() == -1)
                return;

            ContractItem item = (ContractItem)this.getAdapter().getItemAt(this.getAdapterPosition());
            this.getAdapter().onDerivativeClicked(item.getQuote(),item.getContract(),ContractSelector.QuickAddToWatchlist.NONE);
        }

        public final void onAddClicked(View v) {
            if(this.getAdapterPosition() == -1)
                return;

            ContractItem item = (ContractItem)this.getAdapter().getItemAt(this.getAdapterPosition());
            // Passes ADD where the row click passes NONE; otherwise both take the same selection
            // path.
            this.getAdapter().onDerivativeClicked(item.getQuote(),item.getContract(),ContractSelector.QuickAddToWatchlist.ADD);
        }

        public void bind(ContractItem item) {
            String description = item.getDescription();
            this.textView.setText(description);

            boolean isTradable = item.isTradable();
            // Tradable contracts get the selected background, and all others get the unselected
            // one.
            this.rowView.setBackgroundResource((isTradable ? this.selectedBackground : this.unselectedBackground));
            // Listeners are set on every bind because holders are reused across rows.
            this.rowView.setOnClickListener(v -> {
                onRowClicked(v);
            });

            // getSymbol() returns the contract's security type, so the add button depends on the
            // type being listed in m_watchlistTypes.
            if(item.isExpanded() && ContractListAdapter.m_watchlistTypes.contains(item.getSymbol())) {
                this.addButton.setVisibility(View.VISIBLE);
                this.addButton.setOnClickListener(v -> {
                    onAddClicked(v);
                });

                // Returning here keeps the button visible; every other row falls through and hides
                // it.
                return;
            }

            this.addButton.setVisibility(View.GONE);
        }
    }

    /**
     * Holder for the last child of a group (type 2), the type that DerivativeItem.buildChildren
     * assigns.
     */
    public static class LastContractViewHolder extends ContractViewHolder {
        public final View padView;

        public LastContractViewHolder(ViewGroup group, LayoutInflater layoutInflater, ContractTreeAdapter contractTreeAdapter) {
            super(group, layoutInflater, contractTreeAdapter);

            // padView gets the item view's padding plus an extra bottom dimension. This is applied
            // once at construction, so a group's last row has a deeper bottom edge.
            int pad = ResourceStrings.getDimensionPixels(2131165333);

            this.padView = this.itemView.findViewById(2131429730);
            this.padView.setPadding(this.itemView.getPaddingStart(), this.itemView.getPaddingTop(), this.itemView.getPaddingEnd(), this.itemView.getPaddingBottom() + pad);
        }

        @Override
        public void bindItem(Object object) {
            this.bind((ContractItem)object);
        }

        @Override
        public void bind(ContractItem item) {
            super.bind(item);

            // The pad view background follows the contract's tradability, matching the row above.
            boolean isTradable = item.isTradable();
            this.padView.setBackgroundResource((isTradable ? this.selectedBackground : this.unselectedBackground));
        }
    }

    /**
     * Row for a non-expandable ShowMoreItem (type 3).
     */
    public static class CollapseViewHolder extends TreeViewHolder {

        public CollapseViewHolder(ViewGroup group, LayoutInflater layoutInflater, ContractTreeAdapter contractTreeAdapter) {
            super(layoutInflater.inflate(2131625319, group, false), contractTreeAdapter);

            View v = this.itemView.findViewById(2131431349);
            v.setPadding(0, v.getPaddingTop(), 0, v.getPaddingBottom());
        }

        @Override
        public void onItemClick() {
            // Resubmits the full items list with the current expanded positions, which brings
            // hidden groups back into view.
            this.getAdapter().rebuildItems(this.getAdapter().getExpandedPositions());
        }

        @Override
        public void bindItem(Object v) {
            this.bindCollapse((ShowMoreItem)v);
        }

        /**
         * Nothing to bind, because the row's content does not depend on the item.
         */
        public void bindCollapse(ShowMoreItem item) {
        }
    }

    /**
     * Row for an expandable ShowMoreItem (type 4), whose message starts a new symbol search.
     */
    public static class ShowMoreViewHolder extends TreeViewHolder {
        public final TextView messageView;

        public ShowMoreViewHolder(ViewGroup group, LayoutInflater layoutInflater, ContractTreeAdapter contractTreeAdapter) {
            super(layoutInflater.inflate(2131625320, group, false), contractTreeAdapter);

            View v = this.itemView.findViewById(2131431826);
            v.setPadding(0, v.getPaddingTop(), 0, v.getPaddingBottom());

            this.messageView = (TextView)this.itemView.findViewById(2131430680);

            // The theme color is converted to a hex string, formatted into a string resource and
            // rendered as HTML.
            int color = BaseUIUtil.getThemeColor(this.itemView.getContext(), 2130968934);
            String hex = BaseUIUtil.toHexColor(color);

            String template = ResourceStrings.formatString(2132085598, new Object[]{hex});

            this.messageView.setText(Html.fromHtml(template));
        }

        @Override
        public void bindItem(Object v) {
            this.bindShowMore((ShowMoreItem)v);
        }

        public final void onLinkClicked(ShowMoreItem item, View v) {
            // Searches for the item's label, which setItems takes from the first group that
            // reports more results.
            ContractTreeAdapter.openSymbolFor(this.getAdapter(), item.getLabel());
        }

        public void bindShowMore(ShowMoreItem item) {
            // The listener captures this bind's item, so it is replaced on each bind.
            this.messageView.setOnClickListener(v -> {
                onLinkClicked(item, v);
            });
        }
    }

    /**
     * Placeholder row (type 5) for an empty result; its text is set once in the constructor.
     */
    public static class EmptyViewHolder extends TreeViewHolder {

        public EmptyViewHolder(ViewGroup group, LayoutInflater layoutInflater, ContractTreeAdapter contractTreeAdapter) {
            super(layoutInflater.inflate(2131625571, group, false), contractTreeAdapter);

            TextView titleView = (TextView)this.itemView.findViewById(2131429439);
            TextView descView = (TextView)this.itemView.findViewById(2131431534);

            titleView.setText(ResourceStrings.getString(2132086195));
            descView.setText(ResourceStrings.getString(2132086196));
        }

        @Override
        public void bindItem(Object v) {
            this.bindEmpty((EmptyItem)v);
        }

        public void bindEmpty(EmptyItem item) {
        }
    }

    /**
     * Leading row (type 6) whose link opens search help.
     */
    public static class SearchMoreViewHolder extends TreeViewHolder {
        public SearchMoreViewHolder(ViewGroup group, LayoutInflater layoutInflater, ContractTreeAdapter contractTreeAdapter) {
            super(layoutInflater.inflate(2131625570, group, false), contractTreeAdapter);


            LinkTextView messageView = (LinkTextView)this.itemView.findViewById(2131430381);
            messageView.setText(BaseUIUtil.toSpannable(ResourceStrings.getString(2132085118)), TextView.BufferType.SPANNABLE);
            // The link listener shows the help entry keyed contract_search_more_effective.
            messageView.setOnLinkClickListener(SearchMoreViewHolder::showSearchHelp, true);
        }

        private static void showSearchHelp() {
            UserSettings.showHelp("contract_search_more_effective", 2132085721);
        }

        @Override
        public void bindItem(Object v) {
            this.bindSearchMore((SearchMoreItem)v);
        }

        public void bindSearchMore(SearchMoreItem item) {
        }
    }


    /**
     * Base for all holders here: it stores the two background resources and casts the adapter back
     * to ContractTreeAdapter.
     */
    public abstract static class TreeViewHolder extends ActivityUtils.BaseViewHolder {
        public final int unselectedBackground;
        public final int selectedBackground;

        public TreeViewHolder(View v, MenuAdapter adapter) {
            super(v, adapter);

            this.unselectedBackground = 2131231174;
            this.selectedBackground = 2131232300;
        }

        public ContractTreeAdapter getAdapter() {
            return (ContractTreeAdapter)this.adapter;
        }
    }

    /**
     * The inflater is created once from the activity and shared by all holders.
     */
    public ContractTreeAdapter(QueryContractActivity activity, DataChangeListener listener, OptionsWizardMode wizardMode, boolean compact, ContractQuery.Callbacks callbacks) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.listener = listener;
        this.wizardMode = wizardMode;
        this.compact = compact;
        this.callbacks = callbacks;
    }

    private void openSymbol(String symbol) {
        this.activity.searchSymbol(symbol);
    }

    public static void refreshTitle(ContractTreeAdapter adapter) {
        adapter.updateTitle();
    }

    public static void openSymbolFor(ContractTreeAdapter adapter, String symbol) {
        adapter.openSymbol(symbol);
    }

    /**
     * Sends the title from the callbacks, or null when there are none, to the activity header
     * together with the expanded positions.
     */
    public final void updateTitle() {
        String title;
        if(this.callbacks == null) {
            title = null;
        }
        else {
            title = this.callbacks.getTitle();
        }
        this.activity.updateHeader(title, this.getExpandedPositions());
    }

    /**
     * A null list shows no rows and leaves isEmpty() true. Hidden groups are dropped unless flag2
     * is set. withPlaceholder adds a leading EmptyItem for an empty list or a SearchMoreItem
     * otherwise. selected is passed through as expanded positions.
     */
    public void setItems(List list, Pattern pattern, boolean expanded, int[] selected, boolean flag2, boolean withPlaceholder) {
        this.empty = list == null;

        // allItems holds the optional placeholder, then one DerivativeItem per group in list
        // order.
        ArrayList<TreeItem> allItems = new ArrayList();
        if(!this.empty) {
            if(withPlaceholder) {
                allItems.add(list.isEmpty() ? new EmptyItem() : new SearchMoreItem());
            }

            Iterator iterator = list.iterator();
            while(iterator.hasNext()) {
                Object it = iterator.next();
                // Each DerivativeItem builds its children immediately, passing flag2 on to
                // getDerivatives.
                DerivativeItem derivativeItem = new DerivativeItem((ContractGroup)it, pattern, expanded, flag2, this.wizardMode);
                allItems.add(derivativeItem);
            }
        }

        // shownItems reuses these same instances. rebuildItems matches rows with equals, and
        // DerivativeItem does not override it, so only shared instances match.
        this.items = new ArrayList<>(allItems);
        ArrayList<TreeItem> shownItems = new ArrayList();
        boolean needMoreItems = false;

        String moreLabel = null;

        for(Object current : allItems) {
            if(current instanceof DerivativeItem) {
                ContractGroup g = ((DerivativeItem)current).getQuote();

                if(flag2) {
                    shownItems.add((TreeItem)current);
                }
                else {
                    if(!g.isHidden()) {
                        shownItems.add((TreeItem)current);
                    }
                }

                // Only the first group with more results sets the label. For example, with groups
                // A, B and C where B and C have more results, the label is B's search symbol.
                if(!needMoreItems && g.hasMoreResults()) {
                    moreLabel = g.getSearchSymbol();
                    needMoreItems = true;
                }
            }
            else if(current instanceof EmptyItem || current instanceof SearchMoreItem) {
                shownItems.add((TreeItem)current);
            }
        }

        if(needMoreItems) {
            if(!FeatureFlags.hideShowMoreRow()) {
                // When more results exist, the full list ends in an expandable show-more row
                // unless the feature flag hides it.
                this.items.add(new ShowMoreItem(moreLabel, true));
            }

            // If every group was hidden, the full list is shown instead of nothing, and the early
            // return skips the trailing row for the shown list.
            if(shownItems.isEmpty()) {
                this.rebuildItems(selected);
                return;
            }
            // ShowMoreItem(label, flag2) is type 4 when flag2 is set and type 3 (collapse)
            // otherwise; it is dropped only when the flag hides show-more rows and flag2 is set.
            // Example: with flag2 false and one hidden group, shown is [visible group, collapse
            // row] while items is [both groups, show-more row], and tapping collapse submits
            // items, which reveals the hidden group.
            if(!FeatureFlags.hideShowMoreRow() || !flag2) {
                shownItems.add(new ShowMoreItem(moreLabel, flag2));
            }

            this.submitItems(shownItems, selected);
        }
        else {
            this.submitItems(shownItems, selected);
        }
    }

    /**
     * Submits list directly and sets empty from it, but leaves items untouched, so a later
     * rebuildItems works from the list set by setItems.
     */
    public void replaceItems(ArrayList list) {
        this.empty = list.isEmpty();
        super.submitItems(list);
    }

    /**
     * Resubmits the full items list after rebuilding each group's children with
     * getDerivatives(true), and maps expandedPositions from the shown rows onto the rebuilt list.
     */
    public void rebuildItems(int... expandedPositions) {
        this.listener.onDataChanged();
        // Leaves out the last entry unless show-more rows are hidden. For an empty items list with
        // the flag off, count is -1 and the loop does not run.
        int count = this.items.size() - (FeatureFlags.hideShowMoreRow() ? 0 : 1);

        for(int i = 0; i < count; ++i) {
            Object o = this.items.get(i);
            if(o instanceof DerivativeItem) {
                ((DerivativeItem)o).rebuild();
            }
        }

        // A null array uses the one-argument submitItems. An empty array, or an adapter with no
        // items, passes the positions through unchanged.
        if(expandedPositions == null) {
            this.submitItems(this.items);
        }
        else if(this.getItemCount() > 0 && expandedPositions.length > 0) {
            ArrayList<Integer> indices = new ArrayList();
            ArrayList<Object> children = new ArrayList();

            // Positions are resolved through getItemAt before resubmitting, to learn which items
            // were expanded.
            for(int i : expandedPositions) {
                TreeItem o = (TreeItem)this.getItemAt(i);
                children.add(o);
            }

            // Map the previously selected rows to their positions in the rebuilt flat list.
            int currentIndex = 0;
            // Example: with items [A with 3 children, B, C with 2] and A and C expanded, A maps to
            // 0 and moves the index to 4, B takes 4, and C maps to 5, giving indices [0, 5].
            for(int i = 0; i < this.items.size(); ++i) {
                boolean mustAdd = true;
                for(int j = 0; j < children.size(); ++j) {
                    if(this.items.get(i).equals(children.get(j))) {
                        indices.add(currentIndex);
                        currentIndex += (((TreeItem)this.items.get(i)).getChildCount() + 1);
                        mustAdd = false;
                        break;
                    }
                }

                if(mustAdd) {
                    ++currentIndex;
                }
            }

            this.submitItems(this.items, ListDiffUtils.toIntArray(indices));
        }
        else {
            this.submitItems(this.items, expandedPositions);
        }

        // The header is refreshed after the new rows are submitted.
        this.updateTitle();
    }

    public String getTitle() {
        return this.callbacks == null ? null : this.callbacks.getTitle();
    }

    /**
     * The view type comes straight from the row: 0 group, 1 contract, 2 last contract, 3 collapse,
     * 4 show more, 5 empty, 6 search more.
     */
    @Override
    public int getItemViewType(int position) {
        return ((TreeItem)this.getItemAt(position)).getType();
    }

    public boolean isEmpty() {
        return this.empty;
    }

    @Override
    public ActivityUtils.BaseViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        switch(viewType) {
            case 0x1:
                return new ContractViewHolder(group, this.inflater, this);

            case 0x2:
                return new LastContractViewHolder(group, this.inflater, this);

            case 0x3:
                return new CollapseViewHolder(group, this.inflater, this);

            case 0x4:
                return new ShowMoreViewHolder(group, this.inflater, this);

            case 0x5:
                return new EmptyViewHolder(group, this.inflater, this);

            case 0x6:
                return new SearchMoreViewHolder(group, this.inflater, this);

            // Any other value from getType() fails with an exception.
            default:
                throw new IllegalArgumentException("onCreateViewHolder() called with unknown viewType = " + viewType);

            // Group rows get the compact flag, which decides whether their toggle is shown.
            case 0x0:
                return new GroupViewHolder(group, this.inflater, this, this.compact);
        }
    }

    /**
     * Routes a chosen contract. Event contracts go to selectContract when the event trader is
     * enabled, with a log of the group conid. Other non-stock contracts that are not direct-select
     * go to selectDerivative. Stocks and direct-select contracts go to selectContract.
     */
    public void onDerivativeClicked(ContractGroup group, Contract contract, ContractSelector.QuickAddToWatchlist quickAdd) {
        SecurityType secType = SecurityType.fromCode(contract.getSecType());

        if(SecurityType.isEventContract(secType) && FeaturesHelper.instance().isEventTraderEnabled()) {
            Logger.log("onDerivativeClicked: EventTrader: underlyingConid=" + group.getConid(), true);
            this.activity.selectContract(group, contract, quickAdd);
            return;
        }

        if(!StringUtils.areEqual(secType, SecurityType.STOCK) && !contract.isDirectSelect()) {
            this.activity.selectDerivative(group, contract, quickAdd);
            return;
        }

        this.activity.selectContract(group, contract, quickAdd);
    }
}
