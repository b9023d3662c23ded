/*
 * Shows the contract summary section of the contract details screen: a collapsed row with
 * description, bid and ask, and an expanded panel with extra values, PnL sections or trade
 * actions. bindData prepares the collapsed holder and the column sets, onContentCreated prepares
 * the expanded holder and the details button, and onRecordUpdated hands the underlying conid to
 * the ExpandLogic controller, which loads and subscribes the record. Updates reach
 * RecordListener.onRecord, which stores the record and posts a runnable to the UI thread. That
 * runnable works out the display mode, the section's visibility and the button state, then binds
 * the holder that matches the expanded state. The listener also reports which tags and columns it
 * wants, more of them while expanded.
 */
package atws.activity.contractdetails2;

import atws.app.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import atws.shared.persistent.SectionDescriptor;
import atws.shared.util.BaseUIUtil;

import columns.ActionBarConfig;
import columns.ColumnIds;

import common.StringUtils;

import app.attrs.AppContext;

import app.contract.SecurityType;

import app.contract.Contract;

import control.Record;
import control.ControlRegistry;

import contractdetails.ContractDetailsData;

import app.navigation.ServiceLocator;

import portfolio.PnlData;
import portfolio.PnlRow;
import portfolio.TagSet;

import records.RecordObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * The section's controller is cast to ExpandLogic in openDetailsActivity and onRecordUpdated, so
 * this section only works with that controller.
 */
public class ContractSummarySection extends BaseCdSectionWrapper {
    /**
     * Holder for the expanded layout, set in onContentCreated; the updater binds it only while the
     * section is expanded.
     */
    public DetailedViewHolder detailView;
    /**
     * Tags reported by RecordListener.tags() while expanded; built in bindData from tagKeys, plus
     * one more tag when extra PnL is enabled.
     */
    public TagSet portfolioSet;
    /**
     * Holder for the collapsed row, created in bindData; the updater checks it for null before
     * binding it.
     */
    public SummaryViewHolder summaryView;
    /**
     * Colour code from BaseUIUtil.getColorCodeForRecord, recomputed on each update; the holders
     * treat 1 as a down tick and 6 as an up tick, and shouldShowStatus tests it with
     * isSpecialType.
     */
    public int displayMode;
    /**
     * Columns requested while expanded: summaryFields plus up to three more, one for each app or
     * session flag checked in bindData.
     */
    public ActionBarConfig fieldSet;
    /**
     * Created together with the section, so ExpandLogic binds the same listener instance on every
     * attach and bind.
     */
    public RecordListener recordListener = new RecordListener();

    /**
     * Supplies the section key passed to the base constructor.
     */
    public static SectionDescriptor persistentDefaults = SectionDescriptor.CONTRACT_SUMMARY;

    /**
     * Base tag set for the expanded state; bindData may add one more tag.
     */
    public static final String[] tagKeys = new String[]{"c", "cl", "fp", "p"};
    public static final ActionBarConfig summaryFields;
    public static final ActionBarConfig compactFields;
    public static final ActionBarConfig minimalFields;
    /**
     * Opens the full contract details screen; it stays disabled until an update carries a non-null
     * secType.
     */
    public View detailsButton;

    static {
        // Seventeen columns; compactFields below keeps ten of them, dropping the seven that follow
        // the first two.
        summaryFields = new ActionBarConfig(new Integer[]{
                ColumnIds.d,
                ColumnIds.f,
                ColumnIds.h,
                ColumnIds.g,
                ColumnIds.j,
                ColumnIds.i,
                ColumnIds.m,
                ColumnIds.n,
                ColumnIds.o,
                ColumnIds.V,
                ColumnIds.T,
                ColumnIds.w,
                ColumnIds.r,
                ColumnIds.v,
                ColumnIds.s,
                ColumnIds.t,
                ColumnIds.Y
        });
        // Columns requested while collapsed, as returned by RecordListener.fields().
        compactFields = new ActionBarConfig(new Integer[]{
                ColumnIds.d,
                ColumnIds.f,
                ColumnIds.V,
                ColumnIds.T,
                ColumnIds.w,
                ColumnIds.r,
                ColumnIds.v,
                ColumnIds.s,
                ColumnIds.t,
                ColumnIds.Y
        });
        // Single-column set returned by createState.
        minimalFields = new ActionBarConfig(new Integer[]{
                ColumnIds.S0
        });
    }

    /**
     * The section starts from the collapsed wrapper layout; bindHeader adds the expanded part to
     * the header.
     */
    public ContractSummarySection(ViewGroup parentLayout, ContractDetailsHost activity, Contract def, String key) {
        super(persistentDefaults.getSectionKey(), parentLayout, activity, def, R.layout.cd_wrapper_collapsed, key);
    }

    @Override
    public ActionBarConfig createState() {
        return minimalFields;
    }

    @Override
    public void bindData(Object data) {
        View rowView = getView();
        // hidden until the first record update decides the visibility
        rowView.setVisibility(View.GONE);
        // The collapsed holder resolves its views and theme colours from the row view once, here,
        // so each update only sets text and colours.
        this.summaryView = new SummaryViewHolder(rowView);
        this.portfolioSet = new TagSet(tagKeys);
        // The expanded column set starts from summaryFields; each flag below adds one column, so
        // with all three flags on, three columns are added to the seventeen.
        this.fieldSet = new ActionBarConfig(summaryFields);
        // Extra PnL adds both a column and a portfolio tag, so the expanded view requests them
        // together.
        if (AppContext.instance().extraPnlEnabled()) {
            this.fieldSet.add(ColumnIds.a0);
            portfolioSet.add("dpl");
        }
        if (ControlRegistry.getInstance().getSessionTracker().needsTicker()) {
            this.fieldSet.add(ColumnIds.t1);
        }

        if (ControlRegistry.getInstance().getSessionTracker().needsMark()) {
            this.fieldSet.add(ColumnIds.G1);
        }
    }

    /**
     * Adds the expanded content into the header's dropdown container.
     */
    @Override
    public View bindHeader(String sectionTitle) {
        View header = super.bindHeader(sectionTitle);
        ViewGroup childLayout = (ViewGroup) header.findViewById(R.id.detail_dropdown);
        LayoutInflater inflater = LayoutInflater.from(header.getContext());
        // Inflating with a parent attaches the expanded views straight to the dropdown container.
        inflater.inflate(R.layout.cd_wrapper_expanded_added, childLayout);
        return header;
    }

    @Override
    public void onContentCreated() {
        // The detailed holder looks up the summary views it inherits as well as the expanded
        // labels, dividers and legs container.
        this.detailView = new DetailedViewHolder(getView());
        detailsButton = getView().findViewById(R.id.button_details);
        detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetailsActivity();
            }
        });
        // Disabled until the updater sees a record with a secType, since openDetailsActivity
        // builds the new contract from the record's fields.
        detailsButton.setEnabled(false);
    }

    public final void openDetailsActivity() {
        // The record comes from the controller, not from RecordListener; while no record is loaded
        // the click does nothing.
        Record record = ((ExpandLogic) getController()).getRecord();
        if (record != null) {
            Contract newContract = new Contract(record.conidExchange());
            // Exchange and currency are copied only when contract info is present; the
            // conid-exchange string and the secType are always set.
            if (record.contractInfo() != null) {
                newContract.setExchange(record.contractInfo().exchange());
                newContract.setCurrency(record.contractInfo().currency());
            }
            newContract.setSecType(record.secType());

            Activity activity = getHost().getActivity3();

            Intent cdIntent = new Intent(activity, ServiceLocator.activities().contractDetails());
            ContractDetailsData cdData = new ContractDetailsData(newContract);

            // Only the rebuilt contract is passed on; the new screen gets no record or display
            // state from this section.
            cdIntent.putExtra("atws.contractdetails.data", cdData);

            activity.startActivity(cdIntent);
        }
    }

    public RecordListener getRecordListener() {
        return recordListener;
    }

    /**
     * Only the underlying conid is passed on; ExpandLogic.loadRecord ignores it when it is empty
     * or when a record is already loaded, so later updates never switch records.
     */
    @Override
    public void onRecordUpdated(Record record) {
        ((ExpandLogic) getController()).loadRecord(record.underlyingConid());
    }

    /**
     * onRecord only stores the record and posts updater, so all view work runs on the UI thread.
     */
    public class RecordListener implements RecordObserver {
        /**
         * Latest record from onRecord; updater reads this field when it runs, so several quick
         * updates may all bind the newest record.
         */
        public Record record;

        public Runnable updater = new Runnable() {
            @Override
            public void run() {
                Record record = RecordListener.this.record;
                // The display mode is computed before the visibility test because shouldShowStatus
                // reads it.
                displayMode = BaseUIUtil.getColorCodeForRecord(record, record.description(), false);
                // The whole section is visible only for a non-option record in a special display
                // mode; otherwise it stays gone, as bindData first set it.
                BaseUIUtil.setVisibleOrGone(getView(), shouldShowStatus());
                // The button is only ever enabled here, so a later update with a null secType
                // leaves it enabled.
                if (record.secType() != null) {
                    detailsButton.setEnabled(true);
                }
                // Exactly one holder is bound per update, chosen by the expanded state at the time
                // the runnable runs.
                if (isExpanded()) {
                    detailView.bind(record, displayMode);
                } else if (summaryView != null) {
                    summaryView.bind(record, displayMode);
                }
            }
        };

        /**
         * A collapsed section asks for no tags and only the compact columns, so expanding or
         * collapsing changes what the record subscription requests.
         */
        @Override
        public TagSet tags() {
            return isExpanded() ? portfolioSet : TagSet.NONE;
        }

        @Override
        public ActionBarConfig fields() {
            return isExpanded() ? fieldSet : compactFields;
        }

        public final boolean shouldShowStatus() {
            // True for any secType other than SecurityType.OPTION, including a code that maps to
            // something else.
            boolean nonOption = SecurityType.fromCode(record.secType()) != SecurityType.OPTION;
            // Example: a stock record whose display mode isSpecialType accepts is shown; an option
            // record is hidden whatever its mode.
            boolean isResting = BaseUIUtil.isSpecialType(displayMode);
            return nonOption && isResting;
        }

        /**
         * Posts the UI update to the UI thread.
         */
        @Override
        public void onRecord(Record rc) {
            this.record = rc;
            getHost().getActivity3().runOnUiThread(updater);
        }
    }

    /**
     * Holds the collapsed row's description, bid and ask views, plus theme colours resolved once
     * from the view's context.
     */
    public class SummaryViewHolder {
        public final int colorDefault;
        public final int colorAlt;
        public final int colorNegativeDefault;
        public final int colorNegativeAlt;
        public final int defaultBackground;
        public final int backgroundAlt;
        public final int colorFirst;
        public final int colorFirstNegative;
        public final int backgroundHighlight;
        public final int colorRestricted;
        public final int defaultTextColor;
        public final int colorSymbol;

        /**
         * Last description text set, so bindDescription skips setText and tagging when nothing
         * changed.
         */
        public String lastDescription;
        public final TextView bidView;
        public final TextView askView;
        public final TextView descriptionView;


        public SummaryViewHolder(View topView) {
            Context ctx = topView.getContext();

            this.descriptionView = (TextView) topView.findViewById(R.id.summary_description);
            this.bidView = (TextView) topView.findViewById(R.id.summary_bid);
            this.askView = (TextView) topView.findViewById(R.id.summary_ask);

            this.colorDefault = BaseUIUtil.getColorAttr(ctx, R.attr.history_positive);
            this.colorAlt = BaseUIUtil.getColorAttr(ctx, R.attr.quote_positive2);
            this.colorNegativeDefault = BaseUIUtil.getColorAttr(ctx, R.attr.history_negative);
            this.colorNegativeAlt = BaseUIUtil.getColorAttr(ctx, R.attr.quote_negative2);

            this.defaultBackground = BaseUIUtil.getColorAttr(ctx, android.R.attr.windowBackground);
            this.defaultTextColor = BaseUIUtil.getColorAttr(ctx, R.attr.quote_default);

            this.colorSymbol = BaseUIUtil.getColorAttr(ctx, R.attr.contract_details_section_title_color);
            this.colorRestricted = BaseUIUtil.getColorAttr(ctx, R.attr.quote_restricted);
            this.backgroundHighlight = BaseUIUtil.getColorAttr(ctx, R.attr.row_highlight);
            this.backgroundAlt = BaseUIUtil.getColorAttr(ctx, R.attr.background2);

            this.colorFirst = BaseUIUtil.getColorAttr(ctx, R.attr.quote_first);
            this.colorFirstNegative = BaseUIUtil.getColorAttr(ctx, R.attr.quote_first_negative);
        }

        /**
         * Unavailable values take the symbol colour; otherwise the tick direction picks the
         * palette and the value's sign picks the shade. Example: an up tick with a value
         * isNegative accepts gives colorFirstNegative.
         */
        public final int pickTextColor(boolean isBullish, boolean isBearish, String value) {
            if (BaseUIUtil.isNotAvailable(value)) {
                return colorSymbol;
            } else if (isBullish) {
                return BaseUIUtil.isNegative(value) ? colorFirstNegative : colorFirst;
            } else if (isBearish) {
                return BaseUIUtil.isNegative(value) ? colorNegativeAlt : colorAlt;
            } else {
                return BaseUIUtil.isNegative(value) ? colorNegativeDefault : colorDefault;
            }
        }

        public void setRowBackground(TextView label, boolean isRestricted, boolean isBearish) {
            // Restricted takes precedence over a down tick; a neutral or up tick gets the window
            // background.
            label.setBackgroundColor(isRestricted ? backgroundHighlight : isBearish ? backgroundAlt : defaultBackground);
        }

        public final void bindDescription(TextView descriptionView, Record r) {
            String symbol = BaseUIUtil.formatSymbol(r.symbol(), r.secType());
            String name = r.description();
            // The cache key joins symbol and name with a space, so a change in either one triggers
            // a new setText.
            String format = StringUtils.notNull(symbol) + " " + StringUtils.notNull(name);
            if (!format.equals(lastDescription)) {
                lastDescription = format;
                // With a name, the symbol part is highlighted inside the text; the view is tagged
                // with the plain string in both branches.
                if (name != null && name.length() > 0) {
                    CharSequence spanText = BaseUIUtil.highlight(format, symbol, descriptionView.getContext());
                    descriptionView.setText(spanText);
                    BaseUIUtil.tagView(descriptionView, spanText.toString(), "CONTRACT_DESC");
                } else {
                    descriptionView.setText(format);
                    BaseUIUtil.tagView(descriptionView, format, "CONTRACT_DESC");
                }

            }
        }
        public void bindPriceColor(TextView cView, Record r, int mode, boolean isAsk) {
            // Restrictions count only when the session does not ignore them; a restricted price
            // gets colorRestricted and the highlight background.
            boolean restricted = r.isRestricted() && !ControlRegistry.getInstance().getSessionTracker().ignoreRestrictions();
            boolean downTicked = mode == 1;
            boolean upTicked = mode == 6;
            // Color values
            int newTextColor = restricted ? colorRestricted : isAsk ? pickTextColor(
                    upTicked,
                    downTicked,
                    cView.getText().toString()
            ) : defaultTextColor;
            cView.setTextColor(newTextColor);
            setRowBackground(cView, restricted, downTicked);

        }

        public void bind(Record r, int mode) {
            bindDescription(descriptionView, r);
            bidView.setText(BaseUIUtil.formatNumber(r.bid(), r.priceFormat()));
            askView.setText(BaseUIUtil.formatNumber(r.ask(), r.priceFormat()));

            // The text is set above before these calls because bindPriceColor decides the colour
            // from the displayed text.
            bindPriceColor(bidView, r, mode, false);
            bindPriceColor(askView, r, mode, true);
        }

    }

    /**
     * Expanded holder: inherits the collapsed bindings and adds two label/value rows, two amounts
     * and a container for PnL sections or trade actions.
     */
    public class DetailedViewHolder extends SummaryViewHolder {
        public final TextView primaryLabel;
        public final TextView primaryValue;
        public final View primaryDivider;
        public final TextView secondaryLabel;
        public final TextView secondaryValue;
        public final View secondaryDivider;
        public final TextView firstAmountView;
        public final TextView secondAmountView;
        public final View bottomDivider;
        public final ViewGroup legsContainer;
        /**
         * One PnlSection per PnL row, matched by index to pnlData().rows(); cleared when the trade
         * actions section takes the container.
         */
        public ArrayList<PnlSection> rows = new ArrayList();
        /**
         * Trade actions section shown while no PnL data is available; null while PnL sections fill
         * the container.
         */
        public TradeActionsSection subSection;

        public DetailedViewHolder(View topView) {
            super(topView);
            this.primaryLabel = (TextView) topView.findViewById(R.id.mdepth_label_1);
            this.primaryValue = (TextView) topView.findViewById(R.id.mdepth_value_1);
            this.primaryDivider = topView.findViewById(R.id.details_divider_primary);
            this.secondaryLabel = (TextView) topView.findViewById(R.id.mdepth_label_2);
            this.secondaryValue = (TextView) topView.findViewById(R.id.mdepth_value_2);
            this.secondaryDivider = topView.findViewById(R.id.details_divider_secondary);
            this.firstAmountView = (TextView) topView.findViewById(R.id.mdepth_first_amount);
            this.secondAmountView = (TextView) topView.findViewById(R.id.mdepth_second_amount);
            this.bottomDivider = topView.findViewById(R.id.details_divider_bottom);
            this.legsContainer = (ViewGroup) topView.findViewById(R.id.mdepth_legs_container);
        }

        @Override public void bind(Record r, int mode) {
            super.bind(r, mode);

            this.primaryLabel.setText(BaseUIUtil.formatLabel(
                    r.primaryLabel(),
                    r.priceFormat()
            ));
            this.primaryValue.setText(r.primaryValue());
            BaseUIUtil.setVisibleOrGone(primaryDivider,
                    !StringUtils.isEmpty(r.primaryLabel()) ||
                            !StringUtils.isEmpty(r.primaryValue())
            );
            this.secondaryLabel.setText(BaseUIUtil.formatLabel(
                    r.secondaryLabel(),
                    r.priceFormat()
            ));
            this.secondaryValue.setText(r.secondaryValue());
            BaseUIUtil.setVisibleOrGone(secondaryDivider,
                    !StringUtils.isEmpty(r.secondaryLabel())
                            || !StringUtils.isEmpty(r.secondaryValue())
            );
            this.firstAmountView.setText(BaseUIUtil.formatNumber(r.firstAmount(), r.priceFormat()));
            this.secondAmountView.setText(BaseUIUtil.formatNumber(r.secondAmount(), r.priceFormat()));
            boolean restricted = r.isRestricted() && !ControlRegistry.getInstance().getSessionTracker().ignoreRestrictions();
            // The same restriction and down-tick rules as bindPriceColor, applied to the label and
            // value backgrounds.
            boolean bearish = mode == 1;
            setRowBackground(primaryLabel, restricted, bearish);
            setRowBackground(primaryValue, restricted, bearish);
            setRowBackground(secondaryLabel, restricted, bearish);
            setRowBackground(secondaryValue, restricted, bearish);
            // Passing false gives both amounts defaultTextColor unless the record is restricted.
            bindPriceColor(firstAmountView, r, mode, false);
            bindPriceColor(secondAmountView, r, mode, false);
            PnlData spreadQuery = r.pnlData();
            if (spreadQuery != null && PnlData.isAvailable(r)) {
                List<PnlRow> rowData = spreadQuery.rows();

                // one section per PnL row; rebuilt when the row count changes
                if (rows.size() != rowData.size()) {
                    // Example: going from two rows to three removes the two old sections and
                    // creates three new collapsed ones, and the trade actions section is dropped
                    // as well.
                    legsContainer.removeAllViews();
                    rows.clear();
                    subSection = null;
                    for (int i = 0; i < rowData.size(); i++) {
                        PnlRow legSummary = rowData.get(i);
                        final PnlSection mdeDetails = PnlSection.createCollapsed(legSummary.name(), legsContainer, getHost(), getDataSource());

                        rows.add(mdeDetails);
                    }
                }

                // When the counts are equal the existing sections are reused and rebound by index
                // with the new row data.
                for (int i = 0; i < rows.size(); i++) {
                    PnlSection section = rows.get(i);
                    PnlRow legSummary = rowData.get(i);
                    section.bindPnl(r, legSummary);
                }
            } else {
                // No PnL rows: show the trade actions section instead
                if (subSection == null) {
                    // The first update without PnL clears any PnL sections and creates the trade
                    // actions section; later updates only forward the record to it.
                    legsContainer.removeAllViews();
                    rows.clear();
                    subSection = null;
                    subSection = new TradeActionsSection(legsContainer, getHost(), getDataSource(), false);
                } else {
                    subSection.onRecordUpdated(r);
                }
            }
            // The bottom divider shows when PnL data is shown, or when the record holds a position
            // that is neither empty nor "0".
            BaseUIUtil.setVisibleOrGone(bottomDivider, (spreadQuery !=null && PnlData.isAvailable(r)) || (!StringUtils.isEmpty(r.position()) && !StringUtils.equals(r.position(), "0")));
        }
    }
}
