/*
 * Binds a market-data Record to a contract-details price header. The constructor looks up every
 * price, bid/ask, yield, exchange and status view under the root view and tags each with a content
 * description. It also registers a global layout listener that hides labels that would overlap.
 * The overridden RecordViewStyler hooks (bindWithState, updateViews, updateStateViews and
 * applyState) store the record and then fill the high/low header, the bid/ask block, the
 * last-price row, the contract title and the collapsing button. The live, snapshotEnabled,
 * detailsEnabled and disposed flags decide which of those pieces show; setLiveMode,
 * setSnapshotEnabled, setLastExchangeContainerVisible and markDisposed change them.
 */
package atws.activity.contractdetails;

import atws.app.R;
import common.StringUtils;
import app.contract.Contract;
import app.contract.ConidExchange;
import app.contract.SecurityType;

import exchanges.ContentDescriptions;

import android.app.Activity;
import android.content.Context;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import atws.shared.activity.orders.OrderUtils;
import atws.shared.persistent.PersistentState;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.ui.RecordViewStyler;
import atws.shared.ui.TwsCollapsingLayout;
import atws.shared.ui.component.BidAskPanelHelper;
import atws.shared.ui.table.BaseRowHolder;
import atws.shared.util.BaseUIUtil;

import com.google.android.material.appbar.AppBarLayout;

import control.OrderTypes;
import control.Record;
import control.RowPredicate;
import control.ControlRegistry;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import resources.ResourceStrings;

import utils.Logger;
import utils.TaggedLogger;

public abstract class PricePanelViewModel extends RecordViewStyler {
    /**
     * Format string applied with String.format to each exchange name before display; a null
     * exchange is passed through StringUtils.notNull first.
     */
    public static final String VALUE_FORMAT = ResourceStrings.getString(R.string.VALUE_FORMAT);
    /**
     * The tag includes this instance's toString, so error lines from different panels can be told
     * apart.
     */
    public final TaggedLogger log = new TaggedLogger("PricePanelViewModel " + this + ":");
    public final Activity activity;
    /**
     * The record last given to bindWithState. It is null until then, and most readers check for
     * that, but findCurrentRecord and setLoadingState(true) need it set.
     */
    public Record record;
    /**
     * Taken from the bound record in bindWithState and passed to the exchange-info dialogs opened
     * by the three exchange containers.
     */
    public String symbolCode;
    /**
     * Set only through setLiveMode. When true, snapshotEnabled is forced false, detailsEnabled is
     * true, the dialog button is hidden, resolveSnapshotMode yields GONE and applyFlashHighlight
     * delegates to flashHelper.
     */
    public boolean live;
    public boolean snapshotEnabled;
    /**
     * Conid-exchange key of the bound record. buildContractDescription parses it with
     * ConidExchange, and resolveSnapshotMode offers a snapshot or details mode only when it is
     * non-empty.
     */
    public String contractKey;
    public boolean detailsEnabled;
    /**
     * The ALIGN_BOTTOM and BELOW rules of the ask label, saved when updateRecordDetails hides the
     * price row and put back when the row reappears. Both stay 0 until the first hide.
     */
    public int savedAlignBottomAnchor;
    public int savedBelowAnchor;
    /**
     * Mirrors whether EXIT_UNTIL_COLLAPSED is set on the root's AppBarLayout params, so
     * updateAppBarScrollFlags edits the params only when the wanted state changes. It starts true,
     * matching a layout that has the flag.
     */
    public boolean scrollFlagsEnabled = true;
    /**
     * Set by markDisposed. Afterwards setLiveMode and setSnapshotEnabled keep snapshotEnabled
     * false, resolveSnapshotMode returns GONE and the dialog button stays hidden.
     */
    public boolean disposed = false;
    /**
     * Set by bindBondHeader. The layout listener re-shows the high/low panel only while this is
     * true, so it never reveals a panel with no high and low.
     */
    public boolean headerVisible = false;
    /**
     * Caches of the last text written by updateContractDescription, so the views are touched only
     * on change. lastStatusText starts as "", so a null status on the first call still differs and
     * hides the status view.
     */
    public String lastContractDesc;
    public String lastStatusText = "";
    /**
     * Flash and compact-layout helper built from the bid and ask view ids. It drives the snapshot
     * highlight in applyFlashHighlight and is queried in setLoadingState.
     */
    public BidAskPanelHelper flashHelper;

    /**
     * Most values come as an S view and a T view that receive the same text. The layout listener
     * compares their positions and tags.
     */
    public final TextView priceS;
    public final TextView priceT;
    public final TextView changeS;
    public final TextView changeT;
    public final TextView changePercentS;
    public final TextView changePercentT;
    public final View highLowPanel;
    public final TextView highPrice;
    public final TextView lowPrice;
    public final TextView bidPrice;
    public final TextView bidPriceT;
    public final TextView bidVolume;
    public final TextView bidVolumeT;
    public final View bidX;
    public final View bidXT;
    public final View bidSpacer;
    public final TextView askPrice;
    public final TextView askPriceT;
    public final TextView askVolume;
    public final TextView askVolumeT;
    public final View askX;
    public final View askXT;
    public final View askLabelS;
    public final ViewGroup lastYieldContainer;
    public final TextView lastYield;
    public final ViewGroup askYieldContainer;
    public final TextView askYield;
    public final View askYieldDivider;
    public final ViewGroup bidYieldContainer;
    public final TextView bidYield;
    public final View bidYieldDivider;
    /**
     * Group shown or hidden together by setBidAskVisibility. It includes the bid and left-ask
     * holders and the three yield containers, which are found only here.
     */
    public View[] bidAskViews;
    public final ViewGroup lastExchangeContainer;
    public final TextView lastExchange;
    public final TextView lastX;
    public final TextView lastSize;
    public final ViewGroup bidExchangeContainer;
    public final TextView bidExchange;
    public final ViewGroup askExchangeContainer;
    public final TextView askExchange;
    public final TextView contractDesc;
    public final TextView statusText;

    public final View dialogRow;
    public final View detailsRow;
    public final TextView bondInfoLabel;
    public final TextView bondInfoValue;
    public final CollapsingButtonViewModel collapsingButton;

    /**
     * Views switched together by setLoadingState: visible while loading, gone otherwise.
     */
    public final View[] loadingViews;
    public final View bottomIndicatorA;
    public final View bottomIndicatorB;
    public final Contract contract;
    public final View rootView;

    public PricePanelViewModel(Activity activity,
                               View rootView,
                               Contract contract,
                               boolean live) {
        // The base styler receives the same root that every lookup below searches.
        super(rootView);
        this.activity = activity;
        this.rootView = rootView;

        // Each lookup is paired with setContentDescTag and a fixed name; views without such a call
        // (bid spacer, ask label, contract description, status, bond rows) get no tag here.
        priceS = (TextView) rootView.findViewById(R.id.PRICE_S);
        BaseUIUtil.setContentDescTag(priceS, null, "PRICE_S");

        priceT = (TextView) rootView.findViewById(R.id.PRICE_T);
        BaseUIUtil.setContentDescTag(priceT, null, "PRICE_T");

        changeS = (TextView) rootView.findViewById(R.id.CHANGE_S);
        BaseUIUtil.setContentDescTag(changeS, null, "CHANGE_S");

        changeT = (TextView) rootView.findViewById(R.id.CHANGE_T);
        BaseUIUtil.setContentDescTag(changeT, null, "CHANGE_T");

        changePercentS = (TextView) rootView.findViewById(R.id.CHANGE_PERCENT_S);
        BaseUIUtil.setContentDescTag(changePercentS, null, "CHANGE_PERCENT_S");

        changePercentT = (TextView) rootView.findViewById(R.id.CHANGE_PERCENT_T);
        BaseUIUtil.setContentDescTag(changePercentT, null, "CHANGE_PERCENT_T");

        highLowPanel = rootView.findViewById(R.id.HIGH_LOW_PANEL_S);
        BaseUIUtil.setContentDescTag(highLowPanel, null, "HIGH_LOW_PANEL_S");

        highPrice = (TextView) rootView.findViewById(R.id.HIGH_PRICE_S);
        BaseUIUtil.setContentDescTag(highPrice, null, "HIGH_PRICE_S");

        lowPrice = (TextView) rootView.findViewById(R.id.LOW_PRICE_S);
        BaseUIUtil.setContentDescTag(lowPrice, null, "LOW_PRICE_S");

        bidPrice = (TextView) rootView.findViewById(R.id.BID_PRICE_S);
        BaseUIUtil.setContentDescTag(bidPrice, null, "BID_PRICE_S");

        bidPriceT = (TextView) rootView.findViewById(R.id.BID_PRICE_T);
        BaseUIUtil.setContentDescTag(bidPriceT, null, "BID_PRICE_T");

        bidVolume = (TextView) rootView.findViewById(R.id.BID_VOLUME_S);
        BaseUIUtil.setContentDescTag(bidVolume, null, "BID_VOLUME_S");

        bidVolumeT = (TextView) rootView.findViewById(R.id.BID_VOLUME_T);
        BaseUIUtil.setContentDescTag(bidVolumeT, null, "BID_VOLUME_T");

        bidX = rootView.findViewById(R.id.BID_X_S);
        bidXT = rootView.findViewById(R.id.BID_X_T);
        bidSpacer = rootView.findViewById(R.id.BID_SPACER);

        askPrice = (TextView) rootView.findViewById(R.id.ASK_PRICE_S);
        BaseUIUtil.setContentDescTag(askPrice, null, "ASK_PRICE_S");
        askPriceT = (TextView) rootView.findViewById(R.id.ASK_PRICE_T);
        BaseUIUtil.setContentDescTag(askPriceT, null, "ASK_PRICE_T");

        askVolume = (TextView) rootView.findViewById(R.id.ASK_VOLUME_S);
        BaseUIUtil.setContentDescTag(askVolume, null, "ASK_VOLUME_S");
        askVolumeT = (TextView) rootView.findViewById(R.id.ASK_VOLUME_T);
        BaseUIUtil.setContentDescTag(askVolumeT, null, "ASK_VOLUME_T");
        BaseUIUtil.setContentDescTag(bidX, null, "BID_X_S");
        BaseUIUtil.setContentDescTag(bidXT, null, "BID_X_T");

        askX = rootView.findViewById(R.id.ASK_X_S);
        BaseUIUtil.setContentDescTag(askX, null, "ASK_X_S");
        askXT = rootView.findViewById(R.id.ASK_X_T);

        askLabelS = rootView.findViewById(R.id.ASK_LABEL_S);

        BaseUIUtil.setContentDescTag(askXT, null, "ASK_X_T");

        lastYieldContainer = (ViewGroup) rootView.findViewById(R.id.YIELD_HOLDER);
        lastYield = (TextView) rootView.findViewById(R.id.LAST_YIELD);
        BaseUIUtil.setContentDescTag(lastYield, null, "LAST_YIELD");

        askYieldContainer = (ViewGroup) rootView.findViewById(R.id.ASK_YIELD_HOLDER);
        askYield = (TextView) rootView.findViewById(R.id.ASK_YIELD);
        askYieldDivider = rootView.findViewById(R.id.ASK_YIELD_DIVIDER);
        BaseUIUtil.setContentDescTag(askYield, null, "ASK_YIELD");

        bidYieldContainer = (ViewGroup) rootView.findViewById(R.id.BID_YIELD_HOLDER);
        bidYield = (TextView) rootView.findViewById(R.id.BID_YIELD);
        bidYieldDivider = rootView.findViewById(R.id.BID_YIELD_DIVIDER);
        BaseUIUtil.setContentDescTag(bidYield, null, "BID_YIELD");

        bidAskViews = new View[]{bidPrice, bidPriceT, bidSpacer, bidVolume, bidVolumeT, bidX, bidXT,
                rootView.findViewById(R.id.BID_HOLDER), askPrice, askPriceT, askLabelS, askVolume, askVolumeT, askX, askXT,
                rootView.findViewById(R.id.LEFT_ASK_HOLDER), lastYieldContainer, askYieldContainer, bidYieldContainer};

        lastExchangeContainer = (ViewGroup) rootView.findViewById(R.id.LAST_EXCHANGE_HOLDER);
        BaseUIUtil.setContentDescTag(lastExchangeContainer, null, "LAST_EXCHANGE_CONTAINER");
        // The three exchange containers reuse the child id CONTENT_DESC_TAG_VALUE. Each value view
        // is therefore searched inside its own container, because a search from the root would not
        // tell them apart.
        lastExchange = (TextView) lastExchangeContainer.findViewById(R.id.CONTENT_DESC_TAG_VALUE);
        BaseUIUtil.setContentDescTag(lastExchange, null, "LAST_EXCHANGE");
        lastX = (TextView) lastExchangeContainer.findViewById(R.id.LAST_X);
        BaseUIUtil.setContentDescTag(lastX, null, "LAST_X");
        lastSize = (TextView) lastExchangeContainer.findViewById(R.id.LAST_SIZE);
        BaseUIUtil.setContentDescTag(lastSize, null, "LAST_SIZE");

        bidExchangeContainer = (ViewGroup) rootView.findViewById(R.id.BID_EXCHANGE_HOLDER);
        BaseUIUtil.setContentDescTag(bidExchangeContainer, null, "BID_EXCHANGE_CONTAINER");
        bidExchange = (TextView) bidExchangeContainer.findViewById(R.id.CONTENT_DESC_TAG_VALUE);
        BaseUIUtil.setContentDescTag(bidExchange, null, "BID_EXCHANGE");

        askExchangeContainer = (ViewGroup) rootView.findViewById(R.id.ASK_EXCHANGE_HOLDER);
        BaseUIUtil.setContentDescTag(askExchangeContainer, null, "ASK_EXCHANGE_CONTAINER");
        askExchange = (TextView) askExchangeContainer.findViewById(R.id.CONTENT_DESC_TAG_VALUE);
        BaseUIUtil.setContentDescTag(askExchange, null, "ASK_EXCHANGE");

        contractDesc = (TextView) rootView.findViewById(R.id.CONTRACT_DESC_DYN);

        statusText = (TextView) rootView.findViewById(R.id.CONTRACT_STATUS);

        dialogRow = rootView.findViewById(R.id.SHOW_DIALOG_ROW);
        detailsRow = rootView.findViewById(R.id.BOND_INFO_ROW);
        bondInfoLabel = (TextView) rootView.findViewById(R.id.BOND_INFO_LABEL);
        bondInfoValue = (TextView) rootView.findViewById(R.id.BOND_INFO_VALUE);

        // Runs before any record exists, with disposed still false. The live field is false
        // beforehand, so the returned change flag is ignored; what matters is that snapshotEnabled
        // and detailsEnabled get derived from the argument.
        setLiveMode(live);
        // The click handlers read record and symbolCode when they fire, not now, so they pick up
        // whatever bindWithState stored last.
        lastExchangeContainer.setOnClickListener(l -> onLastExchangeClick(l));
        bidExchangeContainer.setOnClickListener(l -> onBidExchangeClick(l));
        askExchangeContainer.setOnClickListener(l -> onAskExchangeClick(l));

        // The button model starts in mode GONE: its constructor calls setMode(GONE) while its mode
        // is still null, so all four views are hidden and have no listeners.
        collapsingButton = new CollapsingButtonViewModel((TextView) rootView.findViewById(R.id.COLLAPSING_BUTTON_LABEL),
                (TextView) rootView.findViewById(R.id.COLLAPSING_BUTTON_LABEL_COPY),
                (ImageView) rootView.findViewById(R.id.COLLAPSING_BUTTON_ICON),
                (ImageView) rootView.findViewById(R.id.COLLAPSING_BUTTON_ICON_COPY));

        final ProgressBar loadingIndicator = (ProgressBar) rootView.findViewById(R.id.LOADING_INDICATOR);
        bottomIndicatorA = rootView.findViewById(R.id.BOTTOM_INDICATOR_A);
        bottomIndicatorB = rootView.findViewById(R.id.BOTTOM_INDICATOR_B);
        View bottomIndicatorSplitter = rootView.findViewById(R.id.BOTTOM_INDICATOR_SPLITTER);
        // The progress bar is held only in this array, so setLoadingState is the sole way to show
        // or hide it.
        loadingViews = new View[]{bottomIndicatorSplitter, bottomIndicatorB, bottomIndicatorA, loadingIndicator, bondInfoValue, rootView.findViewById(R.id.PRICE_LINE)};

        // Assigned before updateContractDescription, which reads it; record is still null here, so
        // the first title comes from this contract or is empty.
        this.contract = contract;

        updateContractDescription();

        // The listener is attached to priceS's tree observer and runs after each layout pass of
        // that tree, re-checking overlaps whenever text changes widths.
        priceS.getViewTreeObserver().addOnGlobalLayoutListener(new ViewAlignmentListener());
        // Only the first missing view triggers the dump; the loop breaks after logging the whole
        // array and the view tree once.
        for (View view : bidAskViews) {
            if (view == null) {
                log.err("Some view not found! Views:" + Arrays.toString(bidAskViews));
                logViewTree(this.rootView);
                break;
            }
        }

        flashHelper = new BidAskPanelHelper(rootView, R.id.BID_HOLDER, R.id.LEFT_ASK_HOLDER, R.id.BID_PRICE_S, R.id.BID_VOLUME_S,
                R.id.BID_X_S, R.id.BID_SPACER, R.id.BID_PRICE_T, R.id.ASK_PRICE_S, R.id.ASK_VOLUME_S, R.id.ASK_X_S,
                R.id.ASK_LABEL_S, R.id.ASK_PRICE_T);
    }

    /**
     * Hides header and bid/ask labels that would collide after layout, and switches the S price
     * views' tags depending on whether the T bid price overlaps the change percent. Every test
     * mirrors left and right edges for right-to-left layouts.
     */
    public class ViewAlignmentListener implements ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * LTR example: the high/low panel's left is 300 and changeS's right is 320, so 300 < 320
         * and the panel is made INVISIBLE. INVISIBLE keeps its space, so the change fields do not
         * move and the next pass gives the same answer.
         */
        public final void updateLabelVisibility() {
            boolean isHeaderOverlapped;
            boolean isAskLabelOverlapped;

            if (BaseUIUtil.isRtl()) {
                // In RTL the panel lies left of the change fields, so overlap means its right edge
                // passes the nearer of their two left edges.
                isHeaderOverlapped = highLowPanel.getRight() > Math.min(changeS.getLeft(), changePercentS.getLeft());
            } else {
                isHeaderOverlapped = highLowPanel.getLeft() < Math.max(changeS.getRight(), changePercentS.getRight());
            }
            if (isHeaderOverlapped) {
                highLowPanel.setVisibility(View.INVISIBLE);
            } else if (headerVisible) {
                highLowPanel.setVisibility(View.VISIBLE);
            }

            // Skipped while the ask label is GONE, so its visibility and the divider and spacer
            // visibilities are left as they were.
            if (askLabelS.getVisibility() != View.GONE) {
                int volumeWidth;
                Layout volumeLayout = askVolume.getLayout();
                // A TextView has no Layout until it has been measured; the text width then counts
                // as 0, which favours showing the label.
                if (volumeLayout == null) {
                    volumeWidth = 0;
                } else {
                    volumeWidth = Math.round(volumeLayout.getLineWidth(0));
                }

                if (BaseUIUtil.isRtl()) {
                    isAskLabelOverlapped = (askVolume.getRight() - volumeWidth) < askLabelS.getRight();
                } else {
                    // LTR example: the ask volume starts at 100 and its first text line is 60
                    // wide, so it ends at 160. That is past a label left of 150, so the label and
                    // the ask yield divider become INVISIBLE.
                    isAskLabelOverlapped = (askVolume.getLeft() + volumeWidth) > askLabelS.getLeft();
                }
                askLabelS.setVisibility(isAskLabelOverlapped ? View.INVISIBLE : View.VISIBLE);
                askYieldDivider.setVisibility(isAskLabelOverlapped ? View.INVISIBLE : View.VISIBLE);

                int bidWidth;
                Layout bidVolumeLayout = bidVolume.getLayout();
                if (bidVolumeLayout == null) {
                    bidWidth = 0;
                } else {
                    bidWidth = Math.round(bidVolumeLayout.getLineWidth(0));
                }

                boolean bidSpacerFits;
                if (BaseUIUtil.isRtl()) {
                    bidSpacerFits = (bidVolume.getLeft() + bidWidth) <= bidSpacer.getLeft();
                } else {
                    // LTR example: the bid volume right is 200 and its text width is 50, so the
                    // text starts at 150. With a spacer right of 140 the spacer fits and stays
                    // visible, along with the bid yield divider.
                    bidSpacerFits = (bidVolume.getRight() - bidWidth) >= bidSpacer.getRight();
                }
                bidSpacer.setVisibility(bidSpacerFits ? View.VISIBLE : View.INVISIBLE);
                bidYieldDivider.setVisibility(bidSpacerFits ? View.VISIBLE : View.INVISIBLE);
            }
        }

        /**
         * Only the bid tags are compared, and the ask view follows the bid view's result. A tag is
         * set and a relayout requested only when the state flips, which keeps layout passes from
         * looping. bidPrice must carry a non-null tag for equals to be called.
         */
        public final void syncHighlightTags() {
            boolean priceHighlighted;
            if (BaseUIUtil.isRtl()) {
                priceHighlighted = changePercentT.getLeft() < bidPriceT.getRight();
            } else {
                priceHighlighted = bidPriceT.getLeft() < changePercentT.getRight();
            }
            if (priceHighlighted) {
                if (bidPrice.getTag().equals(bidPriceT.getTag())) {
                    // While the T bid price overlaps the change percent, both S price views get
                    // the tag "transparent" instead of the T views' tags.
                    bidPrice.setTag("transparent");
                    askPrice.setTag("transparent");
                    bidPrice.requestLayout();
                    askPrice.requestLayout();
                }
            } else if (!bidPrice.getTag().equals(bidPriceT.getTag())) {
                bidPrice.setTag(bidPriceT.getTag());
                askPrice.setTag(askPriceT.getTag());
                bidPrice.requestLayout();
                askPrice.requestLayout();
            }
        }

        /**
         * Label visibility is settled before the tags, and the tag step requests a new layout only
         * on change.
         */
        @Override
        public void onGlobalLayout() {
            updateLabelVisibility();
            syncHighlightTags();
        }
    }

    /**
     * Change views handed to the base styler; getLeftViews holds the absolute change and
     * getRightViews the percent.
     */
    @Override
    public List<? extends View> getLeftViews() {
        return toNonNullList(changeS, changeT);
    }

    @Override
    public List<? extends View> getRightViews() {
        return toNonNullList(changePercentS, changePercentT);
    }

    /**
     * The price pair the base styles as state views; setPriceClickListener attaches its listener
     * to these same views.
     */
    @Override
    public List<? extends View> getStateViews() {
        return toNonNullList(priceS, priceT);
    }

    /**
     * Public hook that updateContractDescription feeds to BaseUIUtil.formatContractTitle, so a
     * subclass can change the title text.
     */
    public String formatRecordTitle(Record record) {
        return Contract.formatTitle(record);
    }

    public TextView getContractDesc() {
        return contractDesc;
    }

    /**
     * Routes every state update through updateRecordDetails with real data, which decides whether
     * the base update runs at all.
     */
    @Override
    public void updateStateViews(Record record, int flags) {
        updateRecordDetails(record, flags, false);
    }

    /**
     * Returns no suffix when the record's security type is NO_EXCHANGE, when the contract key says
     * to hide the exchange, or when the record carries a status text. Otherwise it prefers the
     * record's suffix and falls back to the constructor contract's.
     */
    public CharSequence buildContractDescription(Context context) {
        if ((record != null && SecurityType.NO_EXCHANGE.equals(SecurityType.fromCode(record.getSecType()))) ||
                (contractKey != null && new ConidExchange(contractKey).hidesExchange()) ||
                (record != null && record.getStatusText() != null)) {
            return null;
        }

        if (record != null) {
            return BaseUIUtil.getRecordDescSuffix(context, record);
        } else if (contract != null) {
            return BaseUIUtil.getContractDescSuffix(context, contract);
        } else {
            return null;
        }
    }

    public TextView getStatusText() {
        return statusText;
    }

    /**
     * Looks up the registry's record for the bound record's conid-exchange, which may differ from
     * the instance stored in record; this.record must be non-null.
     */
    private Record findCurrentRecord() {
        return ControlRegistry.getInstance().findRecord(record.getConidEx());
    }

    /**
     * With no record the button is enabled. Otherwise applyFlashHighlight decides, which answers
     * true unless live. setEnabledForMode acts only if the button is in SNAPSHOT mode and logs a
     * warning otherwise.
     */
    public final void updateCollapsingButtonState() {
        final boolean enabled = record != null ? applyFlashHighlight(findCurrentRecord()) : true;
        collapsingButton.setEnabledForMode(enabled, CollapsingButtonViewModel.Mode.SNAPSHOT);
    }

    /**
     * Kept as a field so each bindSnapshot call receives the same Runnable instance.
     */
    @SuppressWarnings("FieldCanBeLocal")
    public final Runnable refreshRunnable = this::runCollapsingRefresh;

    /**
     * runOnUiThread runs the update at once on the UI thread and posts it otherwise, so the
     * button's views are touched only on the UI thread.
     */
    public void runCollapsingRefresh() {
        activity.runOnUiThread(() -> updateCollapsingButtonState());
    }

    /**
     * Decoration and scroll flags are derived after the base state is applied, from the same
     * record.
     */
    @Override
    public void applyState(Record record, int flags) {
        super.applyState(record, flags);
        applyCollapsingDecoration(record);
        updateAppBarScrollFlags(record);
    }

    /**
     * Example: an event contract, or a record with no last, bid and ask prices, clears
     * EXIT_UNTIL_COLLAPSED. A later record with any of those prices sets it back. The root's
     * layout params must be AppBarLayout.LayoutParams, and record must be non-null.
     */
    public final void updateAppBarScrollFlags(Record record) {
        if (OrderUtils.isEventContractEnabled(record) ||
                (record.getLastPrice() == null && record.getBidPrice() == null && record.getAskPrice() == null)) {
            if (scrollFlagsEnabled) {
                scrollFlagsEnabled = false;
                AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) rootView.getLayoutParams();
                // Clears only that one bit and keeps the other scroll flags.
                params.setScrollFlags(params.getScrollFlags() & (~AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED));
                rootView.requestLayout();
            }
        } else if (!scrollFlagsEnabled) {
            scrollFlagsEnabled = true;
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) rootView.getLayoutParams();
            params.setScrollFlags(params.getScrollFlags() | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
            rootView.requestLayout();
        }
    }

    /**
     * Depth-first dump of the tree, used only for diagnostics when a view lookup failed. A leaf
     * logs nothing of its own; its parent's child line names it.
     */
    public final void logViewTree(View view) {
        if (!(view instanceof ViewGroup)) {
            return;
        }

        ViewGroup viewGroup = (ViewGroup) view;
        log.err(view + "getChildCount() == " + viewGroup.getChildCount());
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childAt = viewGroup.getChildAt(i);
            log.err("childAt[" + i + "] == " + childAt);
            logViewTree(childAt);
        }
    }

    public View getRootView() {
        return rootView;
    }

    public void bindPriceFields(Record record, boolean fakeData) {
        boolean isMdAvailable;
        // Market data counts as available for real data with a bid or an ask price; fakeData
        // forces the unavailable branch.
        if (fakeData || (record.getBidPrice() == null && record.getAskPrice() == null)) {
            isMdAvailable = false;
        } else {
            isMdAvailable = true;
        }
        // Sets both exchange containers from snapshotEnabled and availability. In the available
        // branch they are set again below from whether an exchange name exists.
        setExchangeContainersVisible(isMdAvailable);

        if (isMdAvailable) {
            setBidAskVisibility(View.VISIBLE);

            CharSequence bid = BaseUIUtil.formatBidAskPrice(record.getBidPrice(), record.getPriceFormat());
            String bSize = record.getBidSize();
            bidPrice.setText(bid);
            bidPriceT.setText(bid);

            bidVolume.setText(bSize);
            bidVolumeT.setText(bSize);

            final String bExchange = record.getBidExchange();
            bidExchange.setText(String.format(VALUE_FORMAT, StringUtils.notNull(bExchange)));
            // The X separator is shown when a price or size text exists and made INVISIBLE
            // otherwise, so the row keeps its width.
            boolean showX = StringUtils.isNotEmpty(bid) || StringUtils.isNotEmpty(bSize);
            BaseUIUtil.setVisibleOrInvisible(bidX, showX);
            BaseUIUtil.setVisibleOrInvisible(bidXT, showX);

            CharSequence ask = BaseUIUtil.formatBidAskPrice(record.getAskPrice(), record.getPriceFormat());
            String aSize = record.getAskSize();
            askPrice.setText(ask);
            askPriceT.setText(ask);
            askVolume.setText(aSize);
            askVolumeT.setText(aSize);
            final String aExchange = record.getAskExchange();
            askExchange.setText(String.format(VALUE_FORMAT, StringUtils.notNull(aExchange)));

            int exchangeContainersVisibility = View.GONE;
            // Example: snapshot enabled, a non-empty bid exchange and an empty ask exchange still
            // show both containers; with both names empty both are GONE.
            if (snapshotEnabled && (StringUtils.isNotEmpty(bExchange) || StringUtils.isNotEmpty(aExchange))) {
                exchangeContainersVisibility = View.VISIBLE;
            }

            showX = StringUtils.isNotEmpty(ask) || StringUtils.isNotEmpty(aSize);
            bidExchangeContainer.setVisibility(exchangeContainersVisibility);
            askExchangeContainer.setVisibility(exchangeContainersVisibility);
            askX.setVisibility(showX ? View.VISIBLE : View.INVISIBLE);
            askXT.setVisibility(showX ? View.VISIBLE : View.INVISIBLE);

            // Yield support is judged from the bound record's security type, not the parameter;
            // with no bound record null is passed.
            boolean yieldsSupported = ContractDetailsModel.isSupportedPeriod(this.record != null ? this.record.getSecType() : null);
            BaseUIUtil.setVisibleOrGone(lastYieldContainer, yieldsSupported);
            BaseUIUtil.setVisibleOrGone(bidYieldContainer, yieldsSupported);
            BaseUIUtil.setVisibleOrGone(askYieldContainer, yieldsSupported);
            if (yieldsSupported) {
                lastYield.setText(record.getLastYield());
                bidYield.setText(record.getBidYield());
                askYield.setText(record.getAskYield());
            }
        } else {
            setBidAskVisibility(View.GONE);
        }
    }

    /**
     * bidPrice's current visibility stands for the whole group, so a repeated call with the same
     * value changes nothing and returns false.
     */
    public final boolean setBidAskVisibility(int visibility) {
        boolean changed = bidPrice.getVisibility() != visibility;
        if (changed) {
            for (int i = 0; i < bidAskViews.length; i++) {
                if (bidAskViews[i] == null) {
                    log.err("bidAskViews[" + i + "] is null");
                    logViewTree(rootView);
                }
                bidAskViews[i].setVisibility(visibility);
            }
        }
        return changed;
    }

    @Override
    public void bindWithState(Record record, int flags) {
        // Stored before the base binding, so methods it calls back into, such as bindPriceFields'
        // yield check, see the new record.
        this.record = record;

        // A snapshot record arriving while live refreshes the collapsing button's enabled state on
        // the UI thread.
        if (live && RowPredicate.isSnapshotRecord(record)) {
            runCollapsingRefresh();
        }

        // Set before super.bindWithState because resolveSnapshotMode, run from applyState, needs
        // the key.
        contractKey = record.getConidEx();
        symbolCode = record.getSymbolCode();

        super.bindWithState(record, flags);
        // Runs after the base binding so the title and status reflect the new record.
        updateContractDescription();
    }

    /**
     * Called by getBondReportMode with whether a usable bond report link exists; this class does
     * nothing with it.
     */
    public void applyBondReportState(boolean enabled) {
    }

    /**
     * The listener is stored in the button model and takes effect whenever its mode is
     * BOND_REPORT.
     */
    public void setBondReportClickListener(View.OnClickListener listener) {
        collapsingButton.setBondReportListener(listener);
    }

    /**
     * The record's formatted title wins. If that is empty, the contract's title is used, or an
     * empty string when there is no contract.
     */
    public void updateContractDescription() {
        String title = null;
        String statusText = null;
        if (record != null) {
            title = BaseUIUtil.formatContractTitle(formatRecordTitle(record), record.getSecType());
            statusText = record.getStatusText();
        }

        if (StringUtils.isEmpty(title)) {
            if (contract != null) {
                // Example: a PREFIXED contract with a non-empty title prefix gets that prefix and
                // a space before its title; any other contract gets the plain title.
                if (StringUtils.areEqual(SecurityType.PREFIXED.getKey(), contract.getSecType()) &&
                        StringUtils.isNotEmpty(contract.getTitlePrefix())) {
                    title = contract.getTitlePrefix() + " " + BaseUIUtil.getContractTitle(contract);
                } else {
                    title = BaseUIUtil.getContractTitle(contract);
                }
            } else {
                title = "";
            }
        }

        // The suffix is built from this view's context; null or empty leaves the title unchanged.
        CharSequence contractExchange = buildContractDescription(contractDesc.getContext());
        String descText = StringUtils.notNull(title);
        CharSequence contractDesc = descText;
        if (StringUtils.isNotEmpty(contractExchange)) {
            // A title that already ends with the suffix is trimmed first. For example, "ABC EX"
            // with suffix "EX" becomes "ABC " before appendDescSuffix adds it once.
            if (descText.endsWith(contractExchange.toString())) {
                descText = descText.substring(0, descText.length() - contractExchange.length());
            }
            contractDesc = BaseUIUtil.appendDescSuffix(descText, contractExchange);
        }
        // The content description tag is rewritten together with the text and only on change.
        String contractDescValue = contractDesc.toString();
        if (!contractDescValue.equals(lastContractDesc)) {
            lastContractDesc = contractDescValue;
            this.contractDesc.setText(contractDesc);
            BaseUIUtil.setContentDescTag(this.contractDesc, contractDescValue, "CONTRACT_DESC");
        }
        if (!Objects.equals(lastStatusText, statusText)) {
            lastStatusText = statusText;
            // A null or empty status text makes the status view GONE by way of setTextOrGone.
            BaseUIUtil.setTextOrGone(this.statusText, statusText);
        }
    }

    /**
     * The containers show only when both snapshotEnabled and the argument are true; every other
     * case makes them GONE.
     */
    public final void setExchangeContainersVisible(boolean isMdAvailable) {
        int exchangeContainersVisibility = View.GONE;
        if (snapshotEnabled && isMdAvailable) {
            exchangeContainersVisibility = View.VISIBLE;
        }

        bidExchangeContainer.setVisibility(exchangeContainersVisibility);
        askExchangeContainer.setVisibility(exchangeContainersVisibility);
    }

    /**
     * The root view must be a TwsCollapsingLayout for the cast to succeed.
     */
    public void setCollapsingLayoutState(boolean show, boolean smooth) {
        ((TwsCollapsingLayout) rootView).setExpandedState(show, smooth);
    }

    /**
     * Turns snapshots off. Because disposed stays true, setLiveMode and setSnapshotEnabled will
     * not turn them back on.
     */
    public void markDisposed() {
        disposed = true;
        snapshotEnabled = false;
    }

    /**
     * The header shows only for real data with both a high and a low price. Otherwise the panel is
     * INVISIBLE, not GONE, so its space is kept.
     */
    public void bindBondHeader(Record record, boolean fakeData) {
        headerVisible = StringUtils.isNotEmpty(record.getHighPrice()) && StringUtils.isNotEmpty(record.getLowPrice()) && !fakeData;
        if (!headerVisible) {
            highLowPanel.setVisibility(View.INVISIBLE);
        } else {
            highLowPanel.setVisibility(View.VISIBLE);
            CharSequence high = BaseUIUtil.formatHighLowPrice(record.getHighPrice(), record.getPriceFormat());
            highPrice.setText(high);
            CharSequence low = BaseUIUtil.formatHighLowPrice(record.getLowPrice(), record.getPriceFormat());
            lowPrice.setText(low);
        }
    }

    /**
     * The base update runs first; the header and price fields then overwrite with real data, and
     * the dialog button is decided last.
     */
    @Override
    public void updateViews(Record record, int flags) {
        super.updateViews(record, flags);
        bindBondHeader(record, false);
        bindPriceFields(record, false);
        updateDialogButtonVisibility(record);
    }

    /**
     * The button shows only when not live, not disposed, and the record's status view would be
     * GONE.
     */
    public void updateDialogButtonVisibility(Record record) {
        if (live || disposed) {
            setDialogButtonVisible(false);
        } else {
            final int status = BaseUIUtil.getStatusVisibility(record, record.getMdAvailability(), false);
            setDialogButtonVisible(status == View.GONE);
        }
    }

    /**
     * The click listener is removed while the row is hidden and re-attached each time it is shown.
     */
    public void setDialogButtonVisible(boolean visible) {
        View view = dialogRow;
        BaseUIUtil.setVisibleOrGone(view, visible);
        view.setOnClickListener(visible ? showDialogListener : null);
    }

    /**
     * The price row shows for real data that has a last price or a price change. In that case
     * only, the base styler updates the state views and the last-exchange and bond details rows
     * are filled. Otherwise the row is hidden and the ask label is re-anchored.
     */
    public void updateRecordDetails(Record record, int flags, boolean fakeData) {
        String lastPrice = record.getLastPrice();
        if (!fakeData && (lastPrice != null || record.getPriceChange() != null)) {
            super.updateStateViews(record, flags);
            if (priceS != null) {
                // The visibility check lets the anchor swap happen once per hide/show transition,
                // so the saved rules are not overwritten by later updates.
                if (priceS.getVisibility() != View.VISIBLE) {
                    priceS.setVisibility(View.VISIBLE);
                    priceT.setVisibility(View.VISIBLE);
                    // restore the anchors saved when the price row was hidden
                    RelativeLayout.LayoutParams askLabelLayout = (RelativeLayout.LayoutParams) askLabelS.getLayoutParams();
                    askLabelLayout.addRule(RelativeLayout.ALIGN_BOTTOM, savedAlignBottomAnchor);
                    askLabelLayout.addRule(RelativeLayout.BELOW, savedBelowAnchor);
                }
            }
            // With snapshots enabled the last-exchange row shows the formatted exchange. Size and
            // its X separator appear only for a non-empty size and are GONE otherwise.
            if (snapshotEnabled) {
                lastExchangeContainer.setVisibility(View.VISIBLE);
                lastExchange.setText(String.format(VALUE_FORMAT, StringUtils.notNull(record.getLastExchange())));
                String size = record.getLastSize();
                if (StringUtils.isNotEmpty(size)) {
                    lastSize.setText(size);
                    lastSize.setVisibility(View.VISIBLE);
                    lastX.setVisibility(View.VISIBLE);
                } else {
                    lastSize.setVisibility(View.GONE);
                    lastX.setVisibility(View.GONE);
                }
            } else {
                lastExchangeContainer.setVisibility(View.GONE);
            }
            // detailsEnabled equals live after setLiveMode, so the bond info row is filled only in
            // live mode.
            if (detailsEnabled) {
                detailsRow.setVisibility(View.VISIBLE);
                BaseUIUtil.fillBondInfo(activity, bondInfoLabel, bondInfoValue, record);
            } else {
                detailsRow.setVisibility(View.GONE);
            }
        } else {
            if (priceS != null) {
                if (priceS.getVisibility() != View.GONE) {
                    priceS.setVisibility(View.GONE);
                    priceT.setVisibility(View.GONE);
                    // Diagnostic only: it logs a second lookup and the view tree, then carries on
                    // to the layout params.
                    if (askLabelS == null) {
                        View ref = rootView.findViewById(R.id.ASK_LABEL_S);
                        log.err("askLabelS is null, additional search:" + ref);
                        logViewTree(rootView);
                    }
                    // remember the current anchors and place the ask label below the yield row
                    RelativeLayout.LayoutParams askLabelLayout = (RelativeLayout.LayoutParams) askLabelS.getLayoutParams();
                    // getRules is indexed by rule verb. Adding ALIGN_BOTTOM with 0 clears that
                    // rule, and BELOW then points at the yield holder.
                    savedAlignBottomAnchor = askLabelLayout.getRules()[RelativeLayout.ALIGN_BOTTOM];
                    savedBelowAnchor = askLabelLayout.getRules()[RelativeLayout.BELOW];
                    askLabelLayout.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
                    askLabelLayout.addRule(RelativeLayout.BELOW, R.id.YIELD_HOLDER);
                }
            }
            // Without a price row the last-exchange row is hidden, whatever snapshotEnabled is.
            lastExchangeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Drives a label and icon plus copies of both. The mode picks the shared text and drawable and
     * decides which stored listener the primary label and icon get. The copies get text, image and
     * visibility but no listeners.
     */
    public static class CollapsingButtonViewModel {
        public final TextView label;
        public final TextView secondaryLabel;
        public final ImageView icon;
        public final ImageView secondaryIcon;
        /**
         * Both listeners are stored and re-applied whenever one is set, so setting them before or
         * after setMode has the same effect.
         */
        public View.OnClickListener detailsListener;
        public View.OnClickListener bondReportListener;
        public Mode mode;

        public CollapsingButtonViewModel(TextView label,
                                         TextView secondaryLabel,
                                         ImageView icon,
                                         ImageView secondaryIcon) {
            this.label = label;
            this.secondaryLabel = secondaryLabel;
            this.icon = icon;
            this.secondaryIcon = secondaryIcon;

            setMode(Mode.GONE);
        }

        public void setDetailsListener(View.OnClickListener detailsListener) {
            this.detailsListener = detailsListener;
            applyClickListeners(mode);
        }

        public void setBondReportListener(View.OnClickListener bondReportListener) {
            this.bondReportListener = bondReportListener;
            applyClickListeners(mode);
        }

        /**
         * A repeated mode is ignored. A real change re-enables the primary label and icon,
         * clearing any earlier setEnabledForMode(false), and then sets views and listeners.
         */
        public void setMode(Mode mode) {
            if (this.mode != mode) {
                this.mode = mode;
                label.setEnabled(true);
                icon.setEnabled(true);
                Mode.applyViews(this.mode, label, secondaryLabel, icon, secondaryIcon);
                applyClickListeners(mode);
            }
        }


        /**
         * DETAILS and SNAPSHOT share the details listener, BOND_REPORT uses its own, and GONE
         * clears both views' listeners. The mode must be non-null for the switch.
         */
        public final void applyClickListeners(Mode mode) {
            switch (mode) {
                case DETAILS:
                case SNAPSHOT:
                    label.setOnClickListener(detailsListener);
                    icon.setOnClickListener(detailsListener);
                    break;
                case BOND_REPORT:
                    label.setOnClickListener(bondReportListener);
                    icon.setOnClickListener(bondReportListener);
                    break;
                default:
                    label.setOnClickListener(null);
                    icon.setOnClickListener(null);
                    break;
            }
        }

        /**
         * Example: disabling for SNAPSHOT while the mode is DETAILS leaves both views enabled and
         * only logs a warning.
         */
        public void setEnabledForMode(boolean enable, Mode mode) {
            if (this.mode == mode) {
                label.setEnabled(enable);
                icon.setEnabled(enable);
            } else {
                Logger.warning("CollapsingButtonViewModel.setEnabled(...) is skipped, because current Mode != incoming Mode parameter.");
            }
        }

        /**
         * Each constant carries a label text and drawable id. GONE has neither, which makes
         * setupViews hide all four views.
         */
        public enum Mode {
            GONE,
            SNAPSHOT(BaseRowHolder.SNAPSHOT_LABEL, R.drawable.ibcontrol_lightning),
            DETAILS(BaseRowHolder.DETAILS_LABEL, R.drawable.tws_button_detail),
            /**
             * The bond label text is read from resources when the enum initialises.
             */
            BOND_REPORT(ResourceStrings.getString(R.string.BOND_ISSUE_INFORMATION), R.drawable.ibcontrol_bond);

            private final String m_text;
            private final int m_iconId;

            Mode(String m_text, int m_iconId) {
                this.m_text = m_text;
                this.m_iconId = m_iconId;
            }

            Mode() {
                this(null, 0);
            }

            private void setupViews(TextView label, TextView secondaryLabel, ImageView icon, ImageView secondaryIcon) {
                // A missing text or a drawable id of 0 hides every view; otherwise all four are
                // shown and get the same text and image.
                if (m_text == null || m_iconId == 0) {
                    label.setVisibility(View.GONE);
                    secondaryLabel.setVisibility(View.GONE);
                    icon.setVisibility(View.GONE);
                    secondaryIcon.setVisibility(View.GONE);
                } else {
                    label.setVisibility(View.VISIBLE);
                    secondaryLabel.setVisibility(View.VISIBLE);
                    label.setText(m_text);
                    secondaryLabel.setText(m_text);

                    icon.setVisibility(View.VISIBLE);
                    secondaryIcon.setVisibility(View.VISIBLE);
                    icon.setImageResource(m_iconId);
                    secondaryIcon.setImageResource(m_iconId);
                }
            }

            public static void applyViews(Mode mode, TextView label, TextView secondaryLabel, ImageView icon, ImageView secondaryIcon) {
                mode.setupViews(label, secondaryLabel, icon, secondaryIcon);
            }
        }
    }

    @SuppressWarnings("UnusedParameters")
    private void onLastExchangeClick(View view) {
        // Each exchange handler passes symbolCode and the bound record's matching exchange, or
        // null for the exchange when no record is bound.
        ContentDescriptions.showExchangeInfo(activity, symbolCode, record != null ? record.getLastExchange() : null);
    }

    @SuppressWarnings("UnusedParameters")
    private void onBidExchangeClick(View view) {
        ContentDescriptions.showExchangeInfo(activity, symbolCode, record != null ? record.getBidExchange() : null);
    }

    @SuppressWarnings("UnusedParameters")
    private void onAskExchangeClick(View view) {
        ContentDescriptions.showExchangeInfo(activity, symbolCode, record != null ? record.getAskExchange() : null);
    }

    /**
     * Attached to the dialog row only while setDialogButtonVisible shows it; a click calls
     * Activity.showDialog with a fixed id.
     */
    public final View.OnClickListener showDialogListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.showDialog(162);
                }
            };

    /**
     * Loading shows every view in loadingViews, then hides both bottom indicators again in compact
     * layout and refreshes the flash highlight from the registry's record. Not loading makes all
     * of them GONE. Loading needs a bound record.
     */
    public final void setLoadingState(boolean isLoading) {
        BaseUIUtil.setAllVisibleOrGone(isLoading, loadingViews);
        if (isLoading) {
            if (flashHelper.isCompact()) {
                BaseUIUtil.setVisibleOrGone(bottomIndicatorB, false);
                BaseUIUtil.setVisibleOrGone(bottomIndicatorA, false);
            }
            applyFlashHighlight(findCurrentRecord());
        }
    }

    @Override
    public String getLogTag() {
        return "PricePanelViewModel";
    }

    /**
     * Example: not live, not disposed, storage present and landscape gives snapshotEnabled true
     * and detailsEnabled false; any live value gives false and true. The return value reports
     * whether live changed.
     */
    public boolean setLiveMode(boolean value) {
        boolean changed = value != live;
        live = value;
        final PersistentState storage = UserPersistentStorage.getStorageApi();
        snapshotEnabled = !disposed && !live && storage != null && storage.isLandscape();
        detailsEnabled = live;
        return changed;
    }

    /** The price views' click listener (null clears it while the screen is paused). */
    public void setPriceClickListener(View.OnClickListener listener) {
        for (View view : getStateViews()) {
            view.setOnClickListener(listener);
        }
    }

    /** The details button's listener under the name the legacy screen gives it. */
    public void setListener(View.OnClickListener listener) {
        setCollapsingButtonListener(listener);
    }

    /**
     * bottomIndicatorA gets the listener directly, and the button model uses it in DETAILS and
     * SNAPSHOT modes.
     */
    public void setCollapsingButtonListener(View.OnClickListener listener) {
        bottomIndicatorA.setOnClickListener(listener);
        collapsingButton.setDetailsListener(listener);
    }

    public void setSnapshotEnabled(boolean found) {
        // The found flag counts only when not disposed and not live. A bound record is then
        // re-bound so the exchange rows follow the new value.
        snapshotEnabled = !disposed && !live && found;
        if (record != null) {
            bind(record);
        }
    }

    public void setPanelVisible(boolean visible) {
        BaseUIUtil.setVisibleOrGone(rootView, visible);
    }

    /**
     * When not live this returns true without touching flashHelper; when live the helper decides
     * and keeps refreshRunnable for later refreshes.
     */
    public final boolean applyFlashHighlight(Record record) {
        if (live) {
            return flashHelper.bindSnapshot(record, refreshRunnable);
        }
        return true;
    }

    /**
     * Three outcomes: null with no link, GONE with a link not starting with "http", and
     * BOND_REPORT otherwise. Null means no bond decoration, while GONE still counts as one in
     * applyCollapsingDecoration.
     */
    public final CollapsingButtonViewModel.Mode getBondReportMode(Record record) {
        if (record.getBondReportLink() != null) {

            if (record.getBondReportLink().startsWith("http")) {
                applyBondReportState(true);
                return CollapsingButtonViewModel.Mode.BOND_REPORT;
            } else {
                Logger.err("bond report link is invalid");
                applyBondReportState(false);
                return CollapsingButtonViewModel.Mode.GONE;
            }
        } else {
            applyBondReportState(false);
            return null;
        }
    }

    /**
     * Null from either resolver means no claim on the button, and the snapshot result wins a
     * conflict. Example: while live, resolveSnapshotMode returns GONE, so a valid bond link still
     * leaves the button in GONE mode.
     */
    public final void applyCollapsingDecoration(Record record) {
        CollapsingButtonViewModel.Mode snapshot = resolveSnapshotMode(record);
        CollapsingButtonViewModel.Mode bondRecord = getBondReportMode(record);
        if (snapshot != null && bondRecord != null) {
            Logger.err("We could not have Snapshot and BondRecord decorations in PricePanel in the same time, because both " +
                    "represented in the same CollapsingButtonViewHolder. Fallback to Snapshot decoration.");
            collapsingButton.setMode(snapshot);
        } else {
            if (snapshot != null) {
                collapsingButton.setMode(snapshot);
            } else if (bondRecord != null) {
                collapsingButton.setMode(bondRecord);
            } else {
                collapsingButton.setMode(CollapsingButtonViewModel.Mode.GONE);
            }
        }
    }

    /**
     * Sets snapshotEnabled directly, without the live and disposed checks of setLiveMode and
     * setSnapshotEnabled, and shows or hides the last-exchange row to match.
     */
    public void setLastExchangeContainerVisible(boolean searchable) {
        snapshotEnabled = searchable;
        BaseUIUtil.setVisibleOrGone(lastExchangeContainer, searchable);
    }

    /**
     * Also switches the loading state: on while live, off otherwise. Null means no snapshot claim.
     * It is returned when snapshots are not allowed by the session tracker, the contract key is
     * empty, the order types string is shorter than two characters, it is restricted, or it
     * supports neither snapshot nor details.
     */
    public final CollapsingButtonViewModel.Mode resolveSnapshotMode(Record record) {
        if (live) {
            setLoadingState(true);
            return CollapsingButtonViewModel.Mode.GONE;
        } else {
            setLoadingState(false);
            if (disposed) {
                return CollapsingButtonViewModel.Mode.GONE;
            } else {
                if (ControlRegistry.getInstance().getSessionTracker().isSnapshotAllowed()
                        && StringUtils.isNotEmpty(contractKey)) {
                    String orderTypes = record.getOrderTypes();
                    // Example: an empty order types string has length 0 and yields null. A null
                    // string skips this check and goes on to the OrderTypes tests.
                    if (orderTypes != null && orderTypes.length() < 2) {
                        return null;
                    }
                    if (OrderTypes.isRestricted(orderTypes)) {
                        return null;
                    } else if (OrderTypes.supportsSnapshot(orderTypes)) {
                        return CollapsingButtonViewModel.Mode.SNAPSHOT;
                    } else if (OrderTypes.supportsDetails(orderTypes)) {
                        return CollapsingButtonViewModel.Mode.DETAILS;
                    }
                }
                return null;
            }
        }
    }

}
