/*
 * Drives a price wheel drop-down for an order-entry field. When a market-data record is supplied,
 * it also drives a header above the wheel showing bid, ask and last prices. The first adapter
 * built by createWheelView registers one RecordListener on the record. Each record change formats
 * the quotes through formatValue, hands them to the header handler, which redraws after 100 ms,
 * and posts them to every item container in the wheel. Header taps become onViewClicked calls or
 * order-type changes sent to orderActions, and unregisterListener detaches the record listener.
 */
package atws.shared.ui.component;

import common.StringUtils;

import app.ids.LayoutIds;
import app.ids.LayoutIds2;
import app.ids.StringIds2;
import app.ids.ViewIds;

import resources.ResourceStrings;

import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import atws.shared.activity.orders.OrderEntryFieldBase;
import atws.shared.activity.orders.OrderUtils;
import atws.shared.activity.orders.OrderValueListener;
import atws.shared.activity.wheeleditor.PriceWheelTextViewContainer;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.DismissCallback;

import control.LastPriceInfo;
import control.PriceRule;
import control.Record;
import control.RecordListener;

import orders.OrderAvailability;
import orders.OrderTypeToken;

import utils.Logger;

import columns.ActionBarConfig;
import columns.ColumnIds;

public class PriceWheelDropDownController extends PriceWheelController implements DismissCallback {
    /**
     * Receives order-type changes from the clear row and the buy and sell markers. It also
     * supplies the side code that decides which marker is shown.
     */
    public final OrderValueListener orderActions;
    public final Record record;
    public final OrderEntryFieldBase orderContext;
    public final PriceRule priceModel;
    /**
     * Null when there is no record; adapters then never register a record listener.
     */
    public final PriceWheelUpdateHandler wheelViews;
    /**
     * Set by the first adapter and checked before registering, so recreating the wheel does not
     * add a second listener to the record.
     */
    public RecordListener recordListener;
    /**
     * When false, adapters are created with a null initial value instead of the drop-down text.
     */
    public final boolean showDropDownText;

    /**
     * Shown for any missing quote; onItemClicked ignores wheel items that carry this text.
     */
    public static final String EMPTY_TEXT = ResourceStrings.getString(StringIds2.emptyValue);
    public static final ActionBarConfig DEFAULT_STYLE =
            new ActionBarConfig(ColumnIds.BID, ColumnIds.ASK, ColumnIds.LAST);

    public final class PriceWheelAdapter extends TextWheelDropDown {

        /**
         * Handed to every item container when it is inflated and again on each record update.
         */
        public final String initialValue;

        public PriceWheelAdapter(ViewGroup root, View.OnClickListener listener, String value) {
            super(root, listener, value);
            initialValue = value;
            if (wheelViews != null && recordListener == null) {
                recordListener = new RecordListener() {
                    @Override
                    public void onRecordChanged(Record record) {
                        // The outer record is named explicitly because the listener's parameter,
                        // also called record, shadows it. The drop-down text below comes from that
                        // parameter instead.
                        String bid = formatOrEmpty(PriceWheelDropDownController.this.record.getBid());
                        String ask = formatOrEmpty(PriceWheelDropDownController.this.record.getAsk());
                        // A missing bid or ask becomes null, but a missing last is sent as
                        // EMPTY_TEXT, so item containers see these two cases differently.
                        String last =
                                StringUtils.isNotEmpty(PriceWheelDropDownController.this.record.getLast()) ?
                                        formatOrEmpty(PriceWheelDropDownController.this.record.getLast()) :
                                        EMPTY_TEXT;
                        String dropDownText = record.getDropDownText();
                        wheelViews.showTexts(bid, ask, last, dropDownText);
                        LinearLayout wheelView = getWheelLayout();
                        // Posting to the wheel layout runs the child updates on its UI thread.
                        // Each child is cast to PriceWheelTextViewContainer, so every item must
                        // come from the price wheel item layout.
                        wheelView.post(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < wheelView.getChildCount(); i++) {
                                    PriceWheelTextViewContainer container =
                                            (PriceWheelTextViewContainer) wheelView.getChildAt(i);
                                    container.setTexts(bid, ask, last, initialValue, dropDownText);
                                }
                            }
                        });
                    }

                    @Override
                    public ActionBarConfig getActionConfig() {
                        return DEFAULT_STYLE;
                    }
                };
                PriceWheelDropDownController.this.record.addListener(recordListener);
            }
        }

        public final String formatOrEmpty(String value) {
            String formatted = null;
            if (StringUtils.isNotEmpty(value)) {
                formatted =
                        (PriceWheelDropDownController.this.formatValue(
                                PriceWheelDropDownController.this.toDouble(value, Double.MAX_VALUE))).trim();
            }
            return formatted;
        }

        @Override
        public WheelDropDown.ViewHolder createViewHolder(LayoutInflater inflater) {
            PriceWheelTextViewContainer container =
                    (PriceWheelTextViewContainer) inflater.inflate(LayoutIds2.priceWheelItem, null, false);
            // Quotes are unknown at inflation time, so only the initial value is set; the record
            // listener fills in the rest.
            container.setTexts(null, null, null, initialValue, null);
            return new WheelDropDown.ViewHolder(container.getContentView(), container);
        }

        @Override
        public void setTitle(Resources res) {
            // The resources argument is not used; only the text size is applied.
            setTextSize(ResourceStrings.getDimension(LayoutIds.priceWheelTextSize));
        }
    }

    /**
     * A Handler built with the no-argument constructor binds to the creating thread's Looper, so
     * the controller must be constructed on a thread that has one, such as the UI thread. The
     * handler holds the latest texts in fields that updateRunnable reads when it runs.
     */
    public class PriceWheelUpdateHandler extends Handler {
        public final View bodyRow;
        public final View rootView;
        public final View firstRow;
        public final View secondRowAction;
        public final View firstRowAction;
        public final View thirdRow;
        public String title;
        public String firstText;
        public String secondText;
        public String thirdText;
        public final TextView firstLabel;
        public final TextView secondLabel;
        public final TextView thirdLabel;
        public final TextView firstValue;
        public final View buyMarker;
        public final View sellMarker;
        public final TextView firstTitle;
        public final TextView secondTitle;
        public final TextView thirdTitle;
        public final TextView firstHint;
        public final TextView secondHint;
        public final TextView titleHint;
        /**
         * Each run reads the fields when it executes, so several quick showTexts calls all render
         * the newest values. Row one shows bid and row two shows ask. Last appears only when bid
         * and ask are both present and last equals neither, so bid 1.10, ask 1.12, last 1.12 shows
         * EMPTY_TEXT in row three. titleHint follows bid, firstHint follows ask and secondHint
         * follows last. Each hint is hidden when its value is missing and is otherwise passed to
         * updateHint with the title.
         */
        public final Runnable updateRunnable = new Runnable() {
            public void run() {
                if (StringUtils.isNotEmpty(firstText)) {
                    firstLabel.setText(firstText);
                } else {
                    firstLabel.setText(EMPTY_TEXT);
                    if (titleHint != null) {
                        titleHint.setVisibility(View.GONE);
                    }
                }
                if (StringUtils.isNotEmpty(secondText)) {
                    secondLabel.setText(secondText);
                } else {
                    secondLabel.setText(EMPTY_TEXT);
                    if (firstHint != null) {
                        firstHint.setVisibility(View.GONE);
                    }
                }
                if (StringUtils.isNotEmpty(thirdText)) {
                    if (StringUtils.isNotEmpty(firstText) && StringUtils.isNotEmpty(secondText)) {
                        thirdLabel.setText(
                                !StringUtils.equals(thirdText, secondText) &&
                                        !StringUtils.equals(thirdText, firstText) ?
                                        thirdText : EMPTY_TEXT
                        );
                    } else {
                        thirdLabel.setText(EMPTY_TEXT);
                        if (secondHint != null) {
                            secondHint.setVisibility(View.GONE);
                        }
                    }
                } else {
                    thirdLabel.setText(EMPTY_TEXT);
                    if (secondHint != null) {
                        secondHint.setVisibility(View.GONE);
                    }
                }
                if (firstHint != null && StringUtils.isNotEmpty(secondText)) {
                    PriceWheelTextViewContainer.updateHint(
                            title,
                            firstHint
                    );
                }
                if (secondHint != null && StringUtils.isNotEmpty(thirdText)) {
                    if (StringUtils.isNotEmpty(firstText) && StringUtils.isNotEmpty(secondText)) {
                        PriceWheelTextViewContainer.updateHint(
                                title,
                                secondHint
                        );
                    }
                }
                if (titleHint != null && StringUtils.isNotEmpty(firstText)) {
                    PriceWheelTextViewContainer.updateHint(
                            title,
                            titleHint
                    );
                }
                // The controller hides the body row when it is constructed; the first update
                // reveals it.
                if (bodyRow.getVisibility() != View.VISIBLE) {
                    bodyRow.setVisibility(View.VISIBLE);
                }
                // Stretch the main container to the parent's width
                rootView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        };


        /**
         * Looks up every header view under bodyRoot. The title, label, row, value and marker views
         * are used without null checks, so the layout must contain them, while the three hint
         * views are optional and start hidden.
         */
        public PriceWheelUpdateHandler(View bodyRoot, View rootView, boolean isClickable, boolean isSelectable, char tokenSide) {
            this.rootView = rootView;
            firstRow = bodyRoot.findViewById(ViewIds.firstRow);
            secondRowAction = bodyRoot.findViewById(ViewIds.secondRowAction);
            firstRowAction = bodyRoot.findViewById(ViewIds.firstRowAction);
            thirdRow = bodyRoot.findViewById(ViewIds.thirdRow);
            firstLabel = (TextView) bodyRoot.findViewById(ViewIds.firstLabel);
            secondLabel = (TextView) bodyRoot.findViewById(ViewIds.secondLabel);
            thirdLabel = (TextView) bodyRoot.findViewById(ViewIds.thirdLabel);
            firstValue = (TextView) bodyRoot.findViewById(ViewIds.firstValue);
            buyMarker = bodyRoot.findViewById(ViewIds.buyMarker);
            sellMarker = bodyRoot.findViewById(ViewIds.sellMarker);
            firstTitle = (TextView) bodyRoot.findViewById(ViewIds.firstTitle);
            secondTitle = (TextView) bodyRoot.findViewById(ViewIds.secondTitle);
            thirdTitle = (TextView) bodyRoot.findViewById(ViewIds.thirdTitle);
            firstHint = (TextView) bodyRoot.findViewById(ViewIds.firstHint);
            secondHint = (TextView) bodyRoot.findViewById(ViewIds.secondHint);
            titleHint = (TextView) bodyRoot.findViewById(ViewIds.titleHint);
            if (firstHint != null) {
                firstHint.setVisibility(View.GONE);
            }
            if (secondHint != null) {
                secondHint.setVisibility(View.GONE);
            }
            if (titleHint != null) {
                titleHint.setVisibility(View.GONE);
            }
            firstTitle.setText(ResourceStrings.getString(StringIds2.bidLabel).toUpperCase());
            secondTitle.setText(ResourceStrings.getString(StringIds2.askLabel).toUpperCase());
            thirdTitle.setText(ResourceStrings.getString(StringIds2.lastLabel).toUpperCase());
            bodyRow = bodyRoot.findViewById(ViewIds.bodyRow);
            firstLabel.setText("");
            secondLabel.setText("");
            thirdLabel.setText("");
            // Row taps are turned into the label that holds that row's price before reaching
            // onViewClicked: firstRow to firstLabel, firstRowAction to secondLabel,
            // secondRowAction to thirdLabel. Marker taps submit a pegged order and pass null. Any
            // other view, such as firstValue or bodyRoot, is passed through unchanged.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v == firstRow) {
                        v = firstLabel;
                    } else if (v == firstRowAction) {
                        v = secondLabel;
                    } else if (v == secondRowAction) {
                        v = thirdLabel;
                    } else if (v == buyMarker || v == sellMarker) {
                        submitOrder();
                        v = null;
                    }
                    onViewClicked(v);
                }
            };
            firstRow.setOnClickListener(onClickListener);
            firstRowAction.setOnClickListener(onClickListener);
            secondRowAction.setOnClickListener(onClickListener);
            firstValue.setOnClickListener(onClickListener);
            buyMarker.setOnClickListener(onClickListener);
            sellMarker.setOnClickListener(onClickListener);
            // firstValue is shown only when typing is allowed. At most one marker appears, buy for
            // side code 'B' and sell for 'S', and only for a selectable field.
            BaseUIUtil.setVisible(firstValue, isClickable);
            BaseUIUtil.setVisible(
                    buyMarker,
                    isSelectable && tokenSide == 'B'
            );
            BaseUIUtil.setVisible(
                    sellMarker,
                    isSelectable && tokenSide == 'S'
            );
            bodyRoot.setOnClickListener(onClickListener);

            // The clear row appears only when the field accepts an empty value, and it is wired to
            // onConfirm instead of the shared listener.
            boolean cancelVisible = PriceWheelDropDownController.this.orderContext.allowsEmpty();
            BaseUIUtil.setVisible(
                    thirdRow,
                    cancelVisible
            );
            if (cancelVisible) {
                thirdRow.setOnClickListener(this::onConfirm);
            }
        }

        /**
         * Clears the field, reports a market order type with the flag false, then passes the
         * tapped row to onViewClicked.
         */
        public final void onConfirm(View view) {
            orderContext.setValue(null);
            orderActions.onOrderChanged(
                    new OrderAvailability(OrderTypeToken.MARKET.getKey()),
                    false
            );
            onViewClicked(view);
        }

        /**
         * Stores the texts, then schedules updateRunnable 100 ms later; the title feeds the hint
         * views.
         */
        public final void showTexts(String bid, String ask, String last, String title) {
            this.firstText = bid;
            this.secondText = ask;
            this.thirdText = last;
            this.title = title;

            postDelayed(updateRunnable, 100);
        }
    }

    /**
     * The body row stays hidden until the first quote update, and the whole wheel root is hidden
     * when there is no record. canType doubles as the header's clickable flag. This constructor
     * reads context and orderActions only when a record is present.
     */
    public PriceWheelDropDownController(ViewGroup root,
                                 double increment,
                                 PriceRule priceRule,
                                 Record record,
                                 boolean canType,
                                 OrderValueListener orderActions,
                                 OrderEntryFieldBase context,
                                 boolean showDropDownText) {
        super(root, increment, canType);
        this.orderActions = orderActions;
        this.orderContext = context;
        priceModel = priceRule;
        this.record = record;
        View wheelContainer = root.findViewById(ViewIds.wheelContainer);
        View wheelRoot = root.findViewById(ViewIds.wheelRoot);
        wheelRoot.findViewById(ViewIds.bodyRow).setVisibility(View.GONE);

        boolean hasRecord = hasRecord();
        wheelRoot.setVisibility(hasRecord? View.VISIBLE : View.GONE);
        wheelViews = hasRecord? new PriceWheelUpdateHandler(
                wheelRoot,
                wheelContainer,
                canType,
                context.isSelectable(),
                orderActions.getSideCode()
        ): null;
        this.showDropDownText = showDropDownText;
    }

    public boolean hasRecord() {
        return record != null;
    }

    @Override
    public void onItemClicked(String priceText) {
        // Items showing EMPTY_TEXT carry no price, so taps on them are logged and dropped.
        if (!StringUtils.equals(priceText, EMPTY_TEXT)) {
            super.onItemClicked(priceText);
        } else {
            Logger.debug("PriceWheelConrollerForDropDown.onItemClicked ignored " + priceText);
        }
    }

    @Override
    public String formatValue(double value) {
        // Double.MIN_VALUE, the smallest positive double, marks an absent price and formats as
        // NONE. Other values are scaled by the multiplier before formatting.
        return (value != Double.MIN_VALUE) ?
                OrderUtils.formatPrice(value * getMultiplier(), priceModel) :
                PriceRule.NONE;
    }

    @Override
    public WheelItem[] adjustRange(PriceRange range) {
        // Rounded rules get a floor of -1000000. Non-rounded rules keep the range minimum, or 0
        // when forced. For a forced rule with minimum -5 and value -2, the adjusted range has
        // minimum 0 and value 0.
        double sentinel = -1000000;
        if (!priceModel.getRounded()) {
            if (!priceModel.getForced()) {
                sentinel = range.getMinimum();
            } else {
                sentinel = 0;
            }
        }
        PriceRange adjusted = range.copy().withMinimum(sentinel);
        if (range.getValue() < sentinel) {
            adjusted.setValue(sentinel);
        }
        return super.adjustRange(adjusted);
    }

    @Override
    public WheelDropDown createWheelView(View.OnClickListener listener, String initialText) {
        return new PriceWheelAdapter(
                getContainer(),
                listener,
                !showDropDownText ? null : initialText
        );
    }

    @Override
    public void unregisterListener() {
        if (record != null && recordListener != null) {
            record.removeListener(recordListener);
        }
    }

    /**
     * Reports a pegged order type with the flag true; the buy and sell marker taps call this.
     */
    public final void submitOrder() {
        orderActions.onOrderChanged(
                new OrderAvailability(OrderTypeToken.PEGGED.getKey()),
                true
        );
    }

    /**
     * NONE maps to MIN_SENTINEL. Otherwise the price rule parses first, and the superclass parse
     * is used when the rule yields nothing. A result equal to the maximum sentinel becomes null.
     */
    @Override
    public Double parsePrice(String displayPrice) {
        if (PriceRule.isNone(displayPrice)) {
            return PriceRule.MIN_SENTINEL;
        }
        LastPriceInfo priceInfo = priceModel.parsePrice(displayPrice);
        double parsed = priceInfo != null ? priceInfo.getPrice() : super.parsePrice(displayPrice);
        return PriceRule.isMaxSentinel(parsed) ? null : parsed;
    }

}
