/*
 * Drives the impact watchlist screen. The fragment inflates a layout with a content area and a
 * waiting message, swaps the two as the page loads or closes, and animates dots while the
 * watchlist is not ready. Its inner QuotesAdapter binds quote rows from the fragment's
 * subscription and may put a disclaimer row at the top until the user accepts it. It uses one
 * spacer holder to show either the add-contract placeholder or the collapsed waiting state.
 * Toolbar expansion is saved in onSaveState and restored in createViewGuarded, and a scroll-up
 * broadcast scrolls the current page while the view is alive.
 */
package atws.impact.quotes;

import app.quotes.QuotesSubscription;
import app.quotes.QuotesSubscriptionBase;
import watchlist.QuoteRow;
import watchlist.QuotesPage;
import rows.TableRow;
import app.impact.columns.UpsellRow;
import columns.ColumnIds;
import resources.ResourceStrings;
import control.ControlRegistry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Annotation;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import atws.activity.base.BaseActivity;
import atws.activity.base.BaseFragmentActivity;
import atws.activity.base.BriviNexActivity;
import atws.activity.base.ToolbarUpdater;
import atws.activity.quotes.SimpleQuotesFragment;
import atws.app.R;
import atws.shared.app.BaseClient;
import atws.shared.crypto.ContractClarificationUILogic;
import atws.shared.persistent.PersistentState;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.ui.PageSwiper;
import atws.shared.ui.table.OneWayScrollPaceableRecyclerView;
import atws.shared.ui.table.BaseFixedColumnTableRowAdapter;
import atws.shared.util.AccessibilityUtil;
import atws.shared.util.RequestCodes;
import atws.shared.util.ScreenMetrics;
import atws.shared.util.BaseUIUtil;

import crypto.ContractClarificationOrigin;

import java.util.Collections;
import java.util.List;

import kotlin.Unit;

import utils.Logger;
import utils.TwsLocalBroadcastObserver;

public class ImpactQuotesFragment<T extends QuotesSubscription> extends SimpleQuotesFragment<T> {

    /**
     * onPageLoaded and onPageClosed show symbolsContent and symbolsWaitMessage in turn. All three
     * views are set in createViewGuarded, so those callbacks need the view to exist.
     */
    public View symbolsContent;
    public View symbolsWaitMessage;
    public TextView symbolsWaitTextView;
    /**
     * Starts as expanded, takes the saved "toolbar_expanded" value on restore, and is the value
     * getHomeButtonVisibility reports.
     */
    public Boolean toolbarExpanded = true;

    @Override
    public app.quotes.QuotesAdapter createAdapter(QuotesPage quotesSettingsHolder, boolean isRestore) {
        return new QuotesAdapter(quotesSettingsHolder, isRestore);
    }

    /**
     * Bound to the pencil icon that setupToolbar adds.
     */
    public final void onToolbarClicked(View v) {
        openEditPage((BaseActivity) getActivity());
    }

    public int getLayoutId6() {
        return R.layout.impact_quotes_fragment;
    }

    /**
     * Applies the edit page's result. It refreshes only the symbols listed under the modified key,
     * and refreshes watchlist flags whenever extras exist. It then always clears the adapter's
     * scroll-adjusted flag and resubscribes the rows.
     */
    public void onQuotesModified(Intent data) {
        // See if any fields of the quotes page was changed
        Bundle extras = data.getExtras();
        if (extras != null) {
            String[] symbols = extras.getStringArray("atws.form.quotes.quotesPageContentModified");
            if (symbols != null) {
                refreshSymbols(symbols);
            }

            refreshWatchlistFlags();
        }

        ((QuotesAdapter) getQuotesAdapter()).setSkipRefresh(false);
        subscribeRows();
    }

    public String getPageName() {
        return "Watchlist";
    }

    @Override
    public void onPageLoaded() {
        symbolsWaitMessage.setVisibility(View.GONE);
        symbolsContent.setVisibility(View.VISIBLE);
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireViewById throws if any of these ids is missing, so the layout must carry all
        // three.
        View v = inflater.inflate(getLayoutId6(), container, false);

        symbolsContent = v.requireViewById(R.id.symbols_content_id);
        symbolsWaitMessage = v.requireViewById(R.id.symbols_waiting_container);

        symbolsWaitTextView = v.requireViewById(R.id.symbols_waiting_message);

        // This runs only on recreation. A fresh fragment keeps the default of true, and a bundle
        // without the key also yields true.
        if (savedInstanceState != null) {
            toolbarExpanded = savedInstanceState.getBoolean("toolbar_expanded", true);
        }


        return v;
    }

    @Override
    public String getScreenName() {
        return "IMPACT_WATCHLIST";
    }


    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results other than RESULT_OK are dropped without reaching super. An OK result for
        // EDIT_QUOTES also needs a non-null intent; other OK results go to super.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RequestCodes.EDIT_QUOTES && intent != null) {
                onQuotesModified(intent);
            } else {
                super.handleActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    @Override
    public void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        // The host may be missing or may have no collapsing layout. In that case nothing is saved,
        // and a restore falls back to expanded.
        BaseActivity baseActivity = (BaseActivity) getHostActivity();
        if (baseActivity != null && baseActivity.getCollapsingLayout() != null) {
            outState.putBoolean("toolbar_expanded", baseActivity.getCollapsingLayout().isExpanded());
        }
    }

    /**
     * Cycles the wait text from cleared to ".", "..", "..." and back to cleared every 300 ms: text
     * of length 3 is cleared, and shorter text gets one more dot. It reposts itself only while the
     * watchlist is not ready and an activity is attached, so readiness or detachment ends the
     * loop.
     */
    public final Runnable dotsAnimator = new Runnable() {
        @Override
        public void run() {
            if (!((QuotesSubscription) getSubscription4()).isWatchlistReady() && getActivity() != null) {
                CharSequence text = symbolsWaitTextView.getText();
                int length = text.length();
                symbolsWaitTextView.setText(length < 3 ? (text + ".") : "");
                symbolsWaitTextView.postDelayed(dotsAnimator, 300);
            }
        }
    };

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        super.onViewCreatedGuarded(view, savedInstanceState);

        setupToolbar();
        // The observer is bound to the view lifecycle, so scroll-up broadcasts are handled only
        // while this view exists.
        getViewLifecycleOwner().getLifecycle().addObserver(
                new TwsLocalBroadcastObserver(Collections.singletonList("atws.SCROLL_UP_ACTION"), this::onScrollUpAction));
    }

    /**
     * Each null check covers a pager, page entry or recycler that is not available yet; the
     * broadcast is then ignored. Unit is returned to fit the Kotlin callback type.
     */
    private Unit onScrollUpAction(Context c, Intent intent) {
        PageSwiper pageSwiper = getTableLayout();
        if (pageSwiper != null) {
            PageSwiper.PageEntry pageEntry = pageSwiper.getCurrentPageEntry();
            if (pageEntry != null) {
                RecyclerView recyclerView = pageEntry.getRecycler();
                if (recyclerView != null) {
                    recyclerView.smoothScrollToPosition(-10);
                }
            }
        }

        return Unit.INSTANCE;
    }

    @Override
    public Boolean getHomeButtonVisibility() {
        return toolbarExpanded;
    }


    @Override
    public void onPageClosed() {
        // Shows the waiting state and starts the dot loop, which keeps running until the watchlist
        // reports ready.
        symbolsWaitMessage.setVisibility(View.VISIBLE);
        symbolsContent.setVisibility(View.GONE);
        symbolsWaitTextView.postDelayed(dotsAnimator, 300);
    }

    @Override
    public BaseFragmentActivity.ToolbarBehavior getToolbarBehavior() {
        return BaseFragmentActivity.ToolbarBehavior.SHRINK;
    }

    @Override
    public boolean isMenuEnabled() {
        return true;
    }

    @Override
    public String getTitle() {
        return ResourceStrings.getString(R.string.WATCHLIST);
    }

    @Override
    public void onActivityResultHandled(int requestCode, int resultCode, Intent intent) {
        onActivityResultPending(requestCode, resultCode, intent);
    }

    @Override
    public RecyclerView.OnScrollListener createScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                FragmentActivity fragmentActivity = getActivity();
                // Only a BriviNexActivity host reacts to scrolling by shrinking or expanding
                // its floating button.
                if (fragmentActivity instanceof BriviNexActivity) {
                    ((BriviNexActivity) fragmentActivity).shrinkExpandFab(recyclerView);
                }
            }
        };
    }

    @Override
    public String getFragmentName() {
        return "ImpactQuotesFragment";
    }

    public void setupToolbar() {
        ToolbarUpdater hostCallbacks = getHostCallbacks();
        if (hostCallbacks != null) {
            // The toolbar is reset on each setup. The edit icon is added only when editing is
            // allowed, and updateToolbars is always called last.
            hostCallbacks.reset();

            if (isEditable()) {
                // The cast assumes addToolbarIconView returns a list of views. Each view gets the
                // edit click handler and an accessibility description.
                List<View> views = (List<View>) hostCallbacks.addToolbarIconView(R.drawable.ic_pencil_mobile, -1, "modify");
                for (View view : views) {
                    view.setOnClickListener(this::onToolbarClicked);
                    view.setContentDescription(ResourceStrings.getString(R.string.EDIT_OPTIONS_EMPTY));
                }
            }

            hostCallbacks.updateToolbars();
        }
    }

    /**
     * Binds quote rows for the fragment's page with the impact list, row and header layouts under
     * the IMPACT_WATCHLIST name. On top of the inherited behaviour, it adds a disclaimer row type
     * and a trailing column.
     */
    public class QuotesAdapter extends QuotesSubscriptionBase {

        /**
         * Set once the landscape scroll adjustment in restoreLayoutState has run, so the
         * adjustment happens at most once until setSkipRefresh(false) clears it.
         */
        public boolean hasAdjustedScroll = false;

        public QuotesAdapter(QuotesPage quotesSettingsHolder, boolean isRestore) {
            super(ImpactQuotesFragment.this,
                    quotesSettingsHolder,
                    isRestore,
                    ImpactQuotesFragment.this.refreshState,
                    (QuotesSubscription) ImpactQuotesFragment.this.getSubscription4(),
                    R.layout.impact_quotes,
                    R.layout.impact_quotes_row,
                    R.layout.impact_quotes_header,
                    "IMPACT_WATCHLIST");
        }

        /**
         * True when at least one contract on the page passes the visible filter; RowViewHolder
         * uses this to choose the expanded content.
         */
        private boolean hasAddContractRow() {
            return !BaseUIUtil.filterList(getQuotesPage().getContracts(), app.quotes.QuotesAdapter.VISIBLE_FILTER).isEmpty();
        }

        @Override
        public void restoreLayoutState(RecyclerView recyclerView) {
            super.restoreLayoutState(recyclerView);
            // The check runs later on the main thread, when the fragment may no longer be resumed,
            // so its state is checked again inside.
            BaseUIUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (ImpactQuotesFragment.this.isResumed()) {
                        // Applies only to an empty page whose list has a second child. Example: in
                        // landscape with a recycler 800 px high, the current page scrolls down by
                        // 400 px, once.
                        if (getQuotesPage().getContracts().isEmpty() &&
                                recyclerView.getChildCount() > 1) {
                            if (recyclerView.getChildAt(1) != null) {

                                if (!hasAdjustedScroll && !ScreenMetrics.isPortraitMetrics(getContext())) {
                                    hasAdjustedScroll = true;
                                    //noinspection ConstantConditions
                                    PageSwiper.PageEntry pageEntry = getTableLayout().getCurrentPageEntry();
                                    if (pageEntry != null) {
                                        OneWayScrollPaceableRecyclerView recycler = pageEntry.getRecycler();
                                        recycler.smoothScrollBy(0, recycler.getHeight() / 2);
                                    }
                                }
                            } else {
                                Logger.warning("no ADD contract row found to adjust for page " + getPage());
                            }
                        }
                    } else {
                        Logger.info("QuotesAdapter restore ignored since fragment already detached from activity");
                    }
                }
            });
        }

        @Override
        public int getRowViewType(TableRow row) {
            // The cast assumes every row in this adapter is a QuoteRow.
            return getItemViewTypeFor((QuoteRow) row);
        }

        public void bindRow(TableRow row) {
            applyRecord((QuoteRow) row);
        }

        @Override
        public void applyRecord(QuoteRow quoteRow) {
            // After the inherited binding, each applied row prompts the subscription to check
            // whether security types have arrived.
            super.applyRecord(quoteRow);

            ((QuotesSubscription) ImpactQuotesFragment.this.getSubscription4()).checkSecTypesArrived();
        }

        /**
         * Writes hasAdjustedScroll. onQuotesModified passes false so that the landscape scroll
         * adjustment in restoreLayoutState can run again.
         */
        public void setSkipRefresh(boolean skipRefresh) {
            this.hasAdjustedScroll = skipRefresh;
        }

        public int getItemViewTypeFor(QuoteRow quoteRow) {
            // 17 is the view type of the disclaimer row
            if (quoteRow instanceof UpsellRow) {
                // This value must match the check in onCreateViewHolder; every other row keeps the
                // inherited type.
                return 17;
            } else {
                return super.getRowViewType(quoteRow);
            }
        }

        @Override
        public void addUpsellRow() {
            super.addUpsellRow();
            PersistentState ps = UserPersistentStorage.getStorageApi();
            if (ps != null && !ps.isImpactWatchlistNotificationShown()) {
                getRows().add(0, new UpsellRow());
            }
        }

        @Override
        public BaseFixedColumnTableRowAdapter.SpacerHolder createSpacerHolder(android.view.View view) {
            // Every spacer is a ContractViewHolder, so spacers show the add-contract or info
            // content that RowViewHolder.bindRow chooses.
            return new ContractViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (17 == viewType) {
                View disclaimerView = inflateView(R.layout.impact_quotes_disclaimer_activation, parent);
                return new DisclaimerViewHolder(disclaimerView);
            } else {
                return super.onCreateViewHolder(parent, viewType);
            }
        }

        @Override
        public boolean isUpsellHidden() {
            PersistentState userPersistentState = UserPersistentStorage.getStorageApi();
            // Hidden when storage is unavailable or the flag is already set, which are the same
            // cases in which addUpsellRow adds no row.
            return userPersistentState == null || userPersistentState.isImpactWatchlistNotificationShown();
        }

        @Override
        public List getColumnIds() {
            // Appends TRAILING_COLUMN to the list the parent returns, so that column comes last.
            List list = super.getColumnIds();
            list.add(ColumnIds.TRAILING_COLUMN);
            return list;
        }

        /**
         * Holder for the disclaimer row. Its title and details text depend on whether the page is
         * overnight, and its accept button records acceptance and reloads the rows.
         */
        public class DisclaimerViewHolder extends RowViewHolder {

            public final View disclaimer;

            public DisclaimerViewHolder(View view) {
                super(view);
                disclaimer = view.findViewById(R.id.disclaimer_container);
                view.findViewById(R.id.disclaimer_accept).setOnClickListener(this::onDisclaimerAccepted);
                TextView contractTitle = view.findViewById(R.id.disclaimer_title);
                // Overnight pages show the settings title; other pages show the activation title.
                boolean prioritySettings = getQuotesPage().isOvernight();
                contractTitle.setText(prioritySettings ? R.string.CONDITION_ORDER_SETTINGS_TITLE : R.string.CONDITION_ORDER_ACTIVATE);
                setupLink(view);
            }

            private void onDisclaimerAccepted(View view) {
                PersistentState userPersistentState = UserPersistentStorage.getStorageApi();
                // Without storage, accepting the disclaimer does nothing. Otherwise rows are
                // reloaded after the notification-shown flag is set.
                if (null != userPersistentState) {
                    userPersistentState.setImpactWatchlistNotificationShown(true);
                    QuotesAdapter.this.reload();
                }
            }

            @Override
            public void setContentCollapsed(boolean collapsed) {
                // The argument is ignored: any collapse hides the disclaimer, and only
                // showExpandedContent shows it again.
                disclaimer.setVisibility(View.GONE);
            }

            @Override
            public void showExpandedContent() {
                disclaimer.setVisibility(View.VISIBLE);
            }

            /**
             * Rebuilds the disclaimer text with one clickable, un-underlined, tinted range. The
             * string resource must be styled text with at least one Annotation: the cast needs a
             * SpannedString, and annotations[0] throws when none exists. Only the first
             * annotation's range becomes the link.
             */
            public final void setupLink(View cellView) {
                CharSequence text = ImpactQuotesFragment.this.getText(getQuotesPage().isOvernight() ? R.string.CONDITION_ORDER_DISCLAIMER_OVERNIGHT : R.string.CONDITION_ORDER_DISCLAIMER);
                SpannedString sp = (SpannedString) text;
                Annotation[] annotations = sp.getSpans(0, sp.length(), Annotation.class);
                Annotation annotation = annotations[0];
                int spanStart = sp.getSpanStart(annotation);
                int spanEnd = sp.getSpanEnd(annotation);

                SpannableString linkSpannable = new SpannableString(sp);
                linkSpannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(android.view.View widget) {
                        BaseClient client = BaseClient.getInstance();
                        client.confirmLoginName("https://managed-portfolios.example");
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }
                }, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The link is tinted with colorOnBackground so it contrasts with the background
                // the way body text does.
                int contrastTintColor = BaseUIUtil.getThemeColor(cellView.getContext(), com.google.android.material.R.attr.colorOnBackground);
                ForegroundColorSpan tintSpan = new ForegroundColorSpan(contrastTintColor);
                linkSpannable.setSpan(tintSpan, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                TextView disclaimerTextView = cellView.findViewById(R.id.disclaimer_details);
                disclaimerTextView.setText(linkSpannable);
                // Without LinkMovementMethod, the TextView would not pass taps to the
                // ClickableSpan.
                disclaimerTextView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

        /**
         * Shared spacer logic. bindRow shows the expanded content when any visible contract
         * exists. Otherwise it collapses while the watchlist is not loaded and shows the
         * uncollapsed state once it is.
         */
        public abstract class RowViewHolder extends BaseFixedColumnTableRowAdapter.SpacerHolder {
            public RowViewHolder(View view) {
                super(view);
            }

            @Override
            public void bindRow() {
                if (hasAddContractRow()) {
                    showExpandedContent();
                } else {
                    setContentCollapsed(!((QuotesSubscription) ImpactQuotesFragment.this.getSubscription4()).isWatchlistLoaded());
                }
            }

            public abstract void setContentCollapsed(boolean collapsed);

            public abstract void showExpandedContent();
        }

        /**
         * Spacer holder for the contract list. It switches between a placeholder with info and
         * settings, an add-contract prompt, and a collapsed add-contract label, and it runs
         * contract clarification for added symbols.
         */
        public class ContractViewHolder extends RowViewHolder {
            public final TextView addContract;
            public final View placeholder;
            public final View placeholderAddContract;
            public final TextView infoMessage;
            public final View infoContainer;
            public final View infoSettings;
            public final ContractClarificationUILogic clarificationUILogic;

            public ContractViewHolder(View cellView) {
                super(cellView);
                addContract = cellView.findViewById(R.id.add_contract);
                ContractViewHolder holder = ContractViewHolder.this;
                placeholder = cellView.findViewById(R.id.contract_placeholder);
                placeholderAddContract = cellView.findViewById(R.id.placeholder_add_contract);
                infoMessage = cellView.findViewById(R.id.info_message);
                infoContainer = cellView.findViewById(R.id.info_container);
                infoSettings = cellView.findViewById(R.id.info_settings);
                // The add button and the add placeholder share this action. The two optional
                // buttons are wired only if the layout has them, while placeholderAddContract must
                // exist.
                View.OnClickListener action = holder::onActionClick;
                View addBtn = cellView.findViewById(R.id.add_contract_btn);
                if (addBtn != null) {
                    addBtn.setOnClickListener(action);
                    AccessibilityUtil.setAsButton(addBtn);
                }
                View infoSettingsBtn = cellView.findViewById(R.id.info_settings_btn);
                if (infoSettingsBtn != null) {
                    infoSettingsBtn.setOnClickListener(holder::onSettingsClicked);
                    AccessibilityUtil.setAsButton(infoSettingsBtn);
                }
                placeholderAddContract.setOnClickListener(action);
                clarificationUILogic = new ContractClarificationUILogic(cellView, -1);
            }

            private void onSettingsClicked(View v) {
                // Uses the same edit path as the toolbar pencil icon.
                ImpactQuotesFragment.this.openEditPage((BaseActivity) ImpactQuotesFragment.this.getActivity());
            }

            private void onActionClick(View v) {
                // Opens the add-contract flow of the current page.
                ImpactQuotesFragment.this.onPlaceholderClick();
            }

            @Override
            public void setContentCollapsed(boolean collapsed) {
                // Example: when collapsed is true, only addContract is shown; when false, the add
                // placeholder, the info message and the info container are shown. In both cases
                // the placeholder and the settings stay hidden and clarification is hidden.
                placeholder.setVisibility(View.GONE);
                placeholderAddContract.setVisibility(collapsed ? View.GONE : View.VISIBLE);
                addContract.setVisibility(collapsed ? View.VISIBLE : View.GONE);
                infoMessage.setVisibility(collapsed ? View.GONE : View.VISIBLE);
                infoContainer.setVisibility(collapsed ? View.GONE : View.VISIBLE);
                infoSettings.setVisibility(View.GONE);
                clarificationUILogic.hideContainer();
            }

            @Override
            public void showExpandedContent() {
                placeholder.setVisibility(View.VISIBLE);
                placeholderAddContract.setVisibility(View.GONE);
                addContract.setVisibility(View.GONE);
                // The info message is hidden in a simulated environment.
                infoMessage.setVisibility(!ControlRegistry.isSimulatedEnvironment() ? View.VISIBLE : View.GONE);
                infoContainer.setVisibility(View.VISIBLE);
                infoSettings.setVisibility(View.VISIBLE);
                List symbols = ((QuotesSubscription) ImpactQuotesFragment.this.getSubscription4()).getAddedSymbols();
                // Clarification is requested only when symbols have been added, so an empty list
                // makes no request.
                if (!symbols.isEmpty()) {
                    clarificationUILogic.requestAll(symbols, ContractClarificationOrigin.CONTRACT_LIST);
                }
            }
        }
    }
}
