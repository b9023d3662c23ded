/*
 * Holds the views of a contract preview panel and fills them from a Record. The constructor
 * inflates one of three layouts into a ViewStub, chosen by security type and a feature flag, then
 * looks up each view by id; views absent from the chosen layout stay null. bind stores the record
 * in currentRecord and runs the section binders in turn. Most binders do nothing in compactMode,
 * while bindCompactDetails runs only in it. Tapping the anchor opens a PanelLoader for
 * currentRecord, and the details row opens an event-contract bottom sheet. release dismisses the
 * loader, destroys the summary presenter and stops the layout listener that keeps the content's
 * minimum height equal to the header's.
 */
package toppanel;

import common.StringUtils;

import app.contract.CommissionInfo;
import app.contract.Contract;
import app.contract.SecurityType;

import login.MaintenanceManager;

import resources.ResourceStrings;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.Html;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import atws.activity.contractdetails.ActivityNavigator;
import atws.activity.contractdetails.BaseTopPanelHolder;
import atws.activity.contractdetails.OptionFlagHelper;
import atws.activity.contractdetails4.BaseEventContractInfoBottomSheetDialogFragment;
import atws.app.R;
import atws.shared.ui.CheckableImageView;
import atws.shared.ui.YesNoBand;
import atws.shared.util.AccessibilityUtil;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.ConnectionUtils;
import atws.shared.util.SummaryPresenter;

import control.OrderTypes;
import control.Record;

import java.util.ArrayList;
import java.util.List;

import utils.DateUtils2;
import utils.FeaturesHelper;
import utils.Logger;

public class TopPanelHolder extends BaseTopPanelHolder {
    public final Activity activity;
    public final ViewGroup rootView;
    public final View anchorView;
    public final TextView headerText;
    public final TextView headerTextAlt;
    public final TextView primaryText;
    public final TextView secondaryText;
    public final TextView titleText;
    public final TextView titleTextAlt;
    public final TextView exchangeText;
    public final TextView exchangeTextAlt;
    public final TextView tradingHoursText;
    public final TextView tradingHoursTextAlt;
    public final TextView extraText;
    public final ImageView logoImage;
    public final ImageView typeIcon;
    public final View flagView;
    public final TextView dateText;
    public final TextView dateTextAlt;
    public final List<ImageView> thumbnails;
    public final List<CheckableImageView> checkBoxes;
    public final TextView rankBadge;
    public final TextView expiryText;
    /**
     * Created by showPreview and cleared by release; isLoading reports whether it is currently
     * showing.
     */
    public PanelLoader binder;
    /**
     * The last record given to bind, or null before the first bind; showPreview does nothing while
     * it is null, and onDetailsClicked and bindCompactDetails read it directly.
     */
    public Record currentRecord;
    /**
     * Rank last drawn by bindRank. Starting at -1 means the first parsed rank other than -1,
     * including 0, restyles the badge.
     */
    public int lastRank = -1;
    public final View detailsRow;
    public final TextView detailsLabel;
    public final TextView detailsValue;
    public final TextView linkLabel;
    public final TextView dataText;
    public final TextView linkText;
    public final ImageView linkIcon;
    public final View contentView;
    public final TextView firstField;
    public final TextView secondField;
    public final YesNoBand yesNo;
    public final View actionView;
    public final ViewGroup container;
    /**
     * Set by inflateStub during construction: true only for event contracts when the compact event
     * panel feature is on. In this mode anchorView is null and most bind methods return without
     * touching views.
     */
    public boolean compactMode = false;
    /**
     * Set by release and read by layoutListener so that a delayed re-registration is skipped once
     * the holder is released.
     */
    private boolean released;
    /**
     * Null when the inflated layout has no row7_value view; bind and release check for this.
     */
    public final SummaryPresenter summaryPresenter;

    public TopPanelHolder(Activity activity, final FragmentManager fragmentManager, ViewGroup rootView, ViewGroup container, SecurityType conId) {
        super(activity);
        this.activity = activity;
        this.rootView = rootView;
        this.container = container;
        // Must run before any findViewById below, because those views exist only after the stub is
        // inflated, and because it sets compactMode, which the next line reads.
        inflateStub(rootView, conId);
        // The compact layout has no anchor, so anchorView stays null there.
        anchorView = compactMode ? null : attachAnchor(rootView);

        final ImageView backBtn = rootView.findViewById(R.id.previewTitleBack);
        backBtn.setOnClickListener(this::onBackClicked);
        // Lets the back arrow flip in right-to-left layouts.
        backBtn.getDrawable().setAutoMirrored(true);
        BaseUIUtil.setContentDescriptionRes(backBtn, R.string.BACK, "BACK");
        logoImage = rootView.findViewById(R.id.previewLogo);
        primaryText = rootView.findViewById(R.id.previewSymbol);
        secondaryText = rootView.findViewById(R.id.previewDescription);
        headerText = rootView.findViewById(R.id.previewTitle);
        headerTextAlt = rootView.findViewById(R.id.previewTitleAlt);

        titleText = rootView.findViewById(R.id.previewPrice);
        titleTextAlt = rootView.findViewById(R.id.previewPriceAlt);

        exchangeText = rootView.findViewById(R.id.previewPriceExchange);
        exchangeTextAlt = rootView.findViewById(R.id.previewPriceExchangeAlt);

        tradingHoursText = rootView.findViewById(R.id.previewTradingHours);
        tradingHoursTextAlt = rootView.findViewById(R.id.previewTradingHoursAlt);
        extraText = rootView.findViewById(R.id.previewOrderTypes);

        typeIcon = rootView.findViewById(R.id.previewTypeImage);

        flagView = rootView.findViewById(R.id.previewFlagImage);

        dateText = rootView.findViewById(R.id.previewDate);
        dateTextAlt = rootView.findViewById(R.id.previewDateAlt);
        thumbnails = new ArrayList<>();
        thumbnails.add(rootView.findViewById(R.id.previewLine));
        thumbnails.add(rootView.findViewById(R.id.previewLineAlt));
        checkBoxes = new ArrayList<>();
        checkBoxes.add(rootView.findViewById(R.id.previewCheckBox));
        checkBoxes.add(rootView.findViewById(R.id.previewCheckBoxAlt));
        rankBadge = rootView.findViewById(R.id.previewRank);

        expiryText = rootView.findViewById(R.id.previewExpiryDate);

        detailsRow = rootView.findViewById(R.id.row3);
        detailsLabel = rootView.findViewById(R.id.row3_label);
        detailsValue = rootView.findViewById(R.id.row3_value);
        linkLabel = rootView.findViewById(R.id.row4_label);
        dataText = rootView.findViewById(R.id.row4_value);
        linkText = rootView.findViewById(R.id.row4_value2);
        linkIcon = rootView.findViewById(R.id.row4_value3);
        // Unlike findViewById, requireViewById throws when the id is missing, so every layout
        // inflateStub can choose must contain previewPanelContent.
        contentView = rootView.requireViewById(R.id.previewPanelContent);
        // Only some layouts contain row4_value3, so the help icon is optional.
        if (linkIcon != null) {
            linkIcon.setOnClickListener(TopPanelHolder::onHelpClicked);
        }
        firstField = rootView.findViewById(R.id.row5_value);
        secondField = rootView.findViewById(R.id.row6_value);
        yesNo = rootView.findViewById(R.id.yesNoBand);
        actionView = rootView.findViewById(R.id.row2);

        TextView summaryTv = rootView.findViewById(R.id.row7_value);
        summaryPresenter = summaryTv != null ? new SummaryPresenter(summaryTv) : null;

        if (actionView != null) {
            actionView.setOnClickListener((view) -> onDetailsClicked(fragmentManager, view));
        }

        // The layout listener registered here stays attached until release removes it.
        AccessibilityUtil.setup(contentView);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * The layout bounds passed in are not used; the current hit rect is read instead. The rect is
     * inset by the negative preview_overlap dimension, which grows each side. For example, a hit
     * rect of (10,10)-(110,50) with an overlap of 8 px becomes (2,2)-(118,58). The parent then
     * routes touches in that area to v. Each layout change replaces the parent's previous
     * TouchDelegate.
     */
    public static void expandTouchArea(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

        final Rect bounds = new Rect();
        v.getHitRect(bounds);
        final View parent = (View) v.getParent();
        final int overlap = -v.getResources().getDimensionPixelSize(R.dimen.preview_overlap);
        bounds.inset(overlap, overlap);
        parent.setTouchDelegate(new TouchDelegate(bounds, v));
    }

    private void onBackClicked(View view) {
        activity.onBackPressed();
    }

    /**
     * Shows a dropdown popup anchored to the tapped help icon, with text from a fixed string
     * resource.
     */
    private static void onHelpClicked(View view) {
        BaseUIUtil.showPopupDropDown(view, ResourceStrings.get(2132083578));
    }

    /**
     * Stocks hide the market status and order-type views. Other types show the market status in
     * both price rows. The order-type label appears only when the record lists order types, and
     * reads limit or market according to orderTypeCode.
     */
    public final void bindTradingHours(Record record) {
        if (!compactMode) {
            final SecurityType secType = SecurityType.fromCode(record.secTypeCode());
            if (SecurityType.isStockType(secType)) {
                tradingHoursText.setVisibility(View.GONE);
                tradingHoursTextAlt.setVisibility(View.GONE);
                BaseUIUtil.setVisibleOrGone(extraText, false);
            } else {
                bindTradingHoursText(tradingHoursText, record);
                bindTradingHoursText(tradingHoursTextAlt, record);
                final boolean hasOrders = StringUtils.isNotEmpty(record.orderTypes());
                BaseUIUtil.setVisibleOrGone(extraText, hasOrders);
                if (extraText != null && hasOrders) {
                    extraText.setText(OrderTypes.isLimit(record.orderTypeCode()) ? R.string.ORDER_TYPE_LMT : R.string.ORDER_TYPE_MKT);
                }
            }
        }
    }

    /**
     * Non-stock headers show the commission description, falling back to dateStr when it is empty.
     * Stock headers are set by bindTitle instead.
     */
    public final void bindHeader(Record record, String dateStr) {
        if (!SecurityType.isStockType(record.securityType()) && !compactMode) {
            final String description = record.commissionInfo().description();
            final String text = StringUtils.isNotEmpty(description) ? description : dateStr;
            if (headerText != null) {
                headerText.setText(text);
            }
            if (headerTextAlt != null) {
                headerTextAlt.setText(text);
            }
        }
    }

    /**
     * Parses the rank string and restyles the badge only when the value differs from lastRank.
     * Rank 0 shows the completed text. Other ranks use the RANK format when MaintenanceManager is
     * active and TWS_RANK otherwise. Ranks above 5 get a white background and orange text; for
     * example, rank 7 gets white and orange, while rank 3 gets the theme background and white
     * text. The badge is visible only for ranks of 0 or more. An unparsable string is logged and
     * leaves the badge hidden.
     */
    public final void bindRank(Record record) {
        if (!compactMode) {
            final String intString = record.rank();
            boolean visible = false;
            if (record.showRank() && StringUtils.isNotEmpty(intString) && rankBadge != null) {
                try {
                    final int rank = Integer.parseInt(intString);
                    if (rank != lastRank) {
                        // lastRank is updated before drawing, so a negative rank is recorded even
                        // though the badge stays hidden.
                        lastRank = rank;
                        final String s = rank == 0 ? ResourceStrings.get(R.string.RANK_COMPLETED) : MaintenanceManager.isActive() ? ResourceStrings.format(R.string.RANK, BaseUIUtil.wrapBidi(Integer.toString(rank))) : ResourceStrings.format(R.string.TWS_RANK, BaseUIUtil.wrapBidi(Integer.toString(rank)));
                        rankBadge.setText(s);
                        final int background = rank > 5 ? R.drawable.rank_background_white : R.drawable.rank_background_theme;
                        final int textColor = BaseUIUtil.getThemeColor(rankBadge.getContext(), rank > 5 ? R.attr.orange_color : R.attr.white_color);
                        rankBadge.setBackgroundResource(background);
                        rankBadge.setTextColor(textColor);
                    }
                    visible = rank > -1;
                } catch (NumberFormatException e) {
                    Logger.err("TopPanelHolder.updateUiFromRecord. Can't parse string '" + intString + "' to int");
                }
            }
            if (BaseUIUtil.isVisibilityMatch(rankBadge, visible)) {
                BaseUIUtil.setVisibleOrGone(rankBadge, visible);
            }
        }
    }

    public void bindDates(Record record) {
        if (!compactMode) {
            BaseUIUtil.setBadgeText(dateText, record.dateText());
            BaseUIUtil.setBadgeText(dateTextAlt, record.dateText());
        }
    }

    /**
     * Uses the record's default title as the header fallback when it has no commission
     * description.
     */
    public void bindWithDefault(Record record) {
        bind(record, record.defaultTitle());
    }

    /**
     * currentRecord is assigned first because bindCompactDetails reads it rather than taking the
     * record as a parameter.
     */
    public void bind(Record record, String date) {
        currentRecord = record;
        bindHeader(record, date);
        bindPrice(record);
        bindTradingHours(record);
        bindTypeIcon(record);
        bindDates(record);
        bindRank(record);
        bindExpiry(record);
        bindCompactDetails();
        if (summaryPresenter != null) {
            summaryPresenter.update(record);
        }
    }

    /** Shows the market's trading state (open, pre-market, after hours ...) of the record; hidden when unknown. */
    private static void bindTradingHoursText(TextView view, Record record) {
        // Views absent from the inflated layout are null and are skipped.
        if (view == null) {
            return;
        }
        Record.MktOpenStatus status = record.getMktOpenStatus();
        String text = status != null ? status.displayName() : "";
        view.setText(text);
        view.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * The expiry line is shown only when all of these hold: an expiry date is present, the
     * security type supports trade expiry, and the last price string starts with "C".
     */
    public final void bindExpiry(final Record record) {
        if (!compactMode) {
            final String expiryDate = record.expiryDate();
            final String associatedTrade = record.lastPrice();
            final boolean shouldDisplay =
                    StringUtils.isNotEmpty(expiryDate)
                            && record.securityType().supportsTradeExpiry()
                            && StringUtils.hasLength(associatedTrade)
                            && associatedTrade.startsWith("C")
                    ;
            if (BaseUIUtil.isVisibilityMatch(expiryText, shouldDisplay)) {
                if (shouldDisplay) {
                    try {
                        // The date is parsed with DateUtils2.parseFormat, reformatted for display
                        // and placed into the TRADE_EXPIRY HTML text. If any step throws, the line
                        // is hidden and the method returns.
                        CharSequence text = BaseUIUtil.wrapBidi(Html.fromHtml(ResourceStrings.format(R.string.TRADE_EXPIRY, DateUtils2.displayDateFormat().format(DateUtils2.parseFormat.parse(expiryDate))), Html.FROM_HTML_MODE_LEGACY));
                        expiryText.setText(text);
                    } catch (Exception ignored) {
                        BaseUIUtil.setVisibleOrGone(expiryText, false);
                        return;
                    }
                }
                BaseUIUtil.setVisibleOrGone(expiryText, shouldDisplay);
            }
        }
    }

    /**
     * Both header views are written only when both exist in the layout. The symbol argument goes
     * to primaryText, while ticker and description form the header title.
     */
    public void bindTitle(String ticker, String symbol, CharSequence description) {
        if (headerText != null && headerTextAlt != null) {
            CharSequence text = ConnectionUtils.formatTitle(headerText.getContext(), ticker, description);
            text = BaseUIUtil.wrapBidi(text);
            headerText.setText(text);
            headerTextAlt.setText(text);
        }

        if (primaryText != null) {
            primaryText.setText(symbol);
        }
    }

    /**
     * The color code from the record and its right picks both the icon and its spoken side title.
     * An icon resource of 0 means no icon. The anchor is shown when either the icon or the option
     * flag is visible, and its visibility changes only when it differs from that.
     */
    public final void bindTypeIcon(Record record) {
        if (!compactMode) {
            final String right = record.right();
            final int sideFromRight = BaseUIUtil.getColorCodeForRecord(record, right, true);
            final int typeResId = BaseUIUtil.getIconForType(sideFromRight);
            typeIcon.setImageResource(typeResId);
            typeIcon.setContentDescription(ResourceStrings.get(BaseUIUtil.getSideTitleRes(sideFromRight)));
            final boolean hasIcon = typeResId != 0;
            final boolean hasFlag = OptionFlagHelper.hasFlag(record);
            BaseUIUtil.setVisibleOrGone(typeIcon, hasIcon);
            BaseUIUtil.setVisibleOrGone(flagView, hasFlag);
            final boolean iconsVisible = hasIcon || hasFlag;
            if (anchorView.getVisibility() == View.VISIBLE != iconsVisible) {
                BaseUIUtil.setVisibleOrGone(anchorView, iconsVisible);
            }
        }
    }

    /**
     * Price and suffix are joined into one text for both price rows, and both rows are hidden when
     * it is empty. The spoken description reuses the same text.
     */
    public final void bindPrice(Record record) {
        if (!compactMode) {
            String st = record.lastPrice();
            final CharSequence suffixedPriceStr = BaseUIUtil.getSuffixedText(st, record.priceSuffix());
            BaseUIUtil.setVisibleOrGone(titleText, StringUtils.hasLength(suffixedPriceStr));
            BaseUIUtil.setVisibleOrGone(titleTextAlt, StringUtils.hasLength(suffixedPriceStr));
            titleText.setText(BaseUIUtil.wrapBidi(suffixedPriceStr));
            titleTextAlt.setText(BaseUIUtil.wrapBidi(suffixedPriceStr));
            titleText.setContentDescription(ResourceStrings.format(R.string.ACC_PRICE, suffixedPriceStr));
            titleTextAlt.setContentDescription(ResourceStrings.format(R.string.ACC_PRICE, suffixedPriceStr));
            // The exchange falls back to the symbol. The exchange views are updated only when
            // there is a price, so with no price they keep their previous state.
            final String exchange = record.priceExchange() != null ? record.priceExchange() : record.symbol();
            if (exchange != null && StringUtils.hasLength(suffixedPriceStr)) {
                BaseUIUtil.setVisibleOrGone(exchangeText, StringUtils.hasLength(exchange));
                BaseUIUtil.setVisibleOrGone(exchangeTextAlt, StringUtils.hasLength(exchange));
                exchangeText.setText(BaseUIUtil.wrapBidi(exchange));
                exchangeTextAlt.setText(BaseUIUtil.wrapBidi(exchange));
            }
        }
    }

    /**
     * Stocks take the title from commission info: the ticker and qualifier form the header, and
     * the commission description goes to primaryText. Other types build a display name from
     * underlying, maturity, strike, multiplier and currency; the record's exchange is used when
     * non-empty, else xchange. The same formatted symbol is set on both the primary and the
     * secondary text.
     */
    public void bindDetails(Record record, SecurityType secType, String xchange, CharSequence qualifier) {
        if (SecurityType.isStockType(secType)) {
            CommissionInfo commissionInfo = record.commissionInfo();
            bindTitle(commissionInfo.ticker(), commissionInfo.description(), qualifier);
        } else {
            final String exchange = StringUtils.isNotEmpty(record.exchange()) ? record.exchange() : xchange;
            final String displayName = Contract.buildDisplayName(record.underlying(), secType.code(), exchange, record.maturity(), record.strike(), record.multiplier(), record.currency()).toString();

            final CharSequence symbolText = ConnectionUtils.formatSymbol(displayName, record, activity);
            if (primaryText != null) {
                primaryText.setText(symbolText);
            }
            if (secondaryText != null) {
                secondaryText.setText(symbolText);
            }
        }
    }

    /**
     * Holds the two preview line views, either of which is null if the layout lacks it.
     */
    public List getThumbnails() {
        return thumbnails;
    }

    public void release() {
        if (binder != null) {
            binder.dismiss();
            binder = null;
        }
        if (summaryPresenter != null) {
            summaryPresenter.destroy();
        }
        // released is set before removing the listener, so a reattach already posted by
        // layoutListener sees it and does not re-register.
        released = true;
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Chooses preview_lite for event contracts when the compact feature is on, preview_stock for
     * stocks and preview_panel otherwise. A ViewStub replaces itself when inflated, so this works
     * only once per root view.
     */
    public final void inflateStub(final View rootView, final SecurityType conId) {
        final ViewStub stub = rootView.findViewById(R.id.previewPanelStub);
        compactMode = SecurityType.isEventContract(conId) && FeaturesHelper.instance().compactEventPanelEnabled();
        final int stubId = compactMode ? R.layout.preview_lite : SecurityType.isStockType(conId) ? R.layout.preview_stock : R.layout.preview_panel;
        stub.setLayoutResource(stubId);
        stub.inflate();
    }

    /**
     * Requires previewAnchor in the layout. The touch area is re-expanded on every layout change.
     * A click handler is added only when accessibility is off.
     */
    public final View attachAnchor(ViewGroup rootView) {
        final View anchor = rootView.findViewById(R.id.previewAnchor);
        anchor.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> expandTouchArea(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
        if (!AccessibilityUtil.isEnabled(rootView.getContext())) {
            anchor.setOnClickListener(this::onAnchorClicked);
        }
        return anchor;
    }

    public final void onAnchorClicked(View view) {
        showPreview();
    }

    /**
     * Reads currentRecord when tapped, so the row is only usable after bind has run.
     */
    public final void onDetailsClicked(FragmentManager fragmentManager, View view) {
        BaseEventContractInfoBottomSheetDialogFragment.Companion.show(
                fragmentManager,
                currentRecord.eventTitle(),
                currentRecord.symbol(),
                currentRecord.yesStrike(),
                currentRecord.noStrike(),
                currentRecord.eventRules());
    }

    public boolean isLoading() {
        return binder != null && binder.isShowing();
    }

    public List getCheckBoxes() {
        return checkBoxes;
    }

    /**
     * Fills the compact event rows. The label uses the commission description, else the company
     * name. The value joins name and type with " • ": for example "Rates" and "Binary" give "Rates
     * • Binary", a name alone gives "Rates", and a type alone gives "Binary". When both are empty,
     * the previous value is left in place.
     */
    public final void bindCompactDetails() {
        if (!compactMode) {
            return;
        }
        final String symbol = currentRecord.symbol();
        detailsRow.setVisibility(View.VISIBLE);
        final CommissionInfo c = currentRecord.commissionInfo();
        detailsLabel.setText(c.description() != null ? c.description() : currentRecord.companyName());
        final String name = c.name() != null ? c.name() : currentRecord.eventName();
        final String type = c.type() != null ? c.type() : currentRecord.eventType();
        if (StringUtils.isNotEmpty(name) || StringUtils.isNotEmpty(type)) {
            final String separator = StringUtils.isNotEmpty(name) ? name + " • " : "";
            detailsValue.setText(StringUtils.isNotEmpty(type) ? separator + type : name);
        }

        final String data = currentRecord.eventData();
        final String link = currentRecord.eventLink();
        if (dataText != null) {
            // An empty event data value is shown as a dash rather than left blank.
            dataText.setText(StringUtils.isNotEmpty(data) ? ConnectionUtils.formatValue(data, symbol, false) : "—");
        }
        // The link text, its label and the help icon are shown or hidden together, depending on
        // whether the record has a link.
        if (StringUtils.isNotEmpty(link)) {
            if (linkText != null) {
                linkText.setText(BaseUIUtil.wrapBidi(link));
            }
            BaseUIUtil.setVisibleOrGone(linkText, true);
            BaseUIUtil.setVisibleOrGone(linkLabel, true);
            BaseUIUtil.setVisibleOrGone(linkIcon, true);
        } else {
            BaseUIUtil.setVisibleOrGone(linkText, false);
            BaseUIUtil.setVisibleOrGone(linkLabel, false);
            BaseUIUtil.setVisibleOrGone(linkIcon, false);
        }
        final String yesStrike = currentRecord.yesStrike();
        final String yesSell = currentRecord.yesSellPrice();
        final String noStrike = currentRecord.noStrike();
        final String noSell = currentRecord.noSellPrice();
        // If the price cannot be formatted, the field is cleared, not left with a previous
        // record's price. The yes/no band is still bound below.
        try {
            firstField.setText(ActivityNavigator.formatPrice(symbol, yesStrike, yesSell, false));
        } catch (NumberFormatException e) {
            firstField.setText(null);
        }
        try {
            secondField.setText(ActivityNavigator.formatPrice(symbol, noStrike, noSell, true));
        } catch (NumberFormatException e) {
            secondField.setText(null);
        }
        // The yes/no band gets the raw sell prices even when formatting them above failed.
        ActivityNavigator.bindYesNo(yesNo, yesSell, noSell);
        // The details row, which opens the bottom sheet, is shown only for records with event
        // info.
        BaseUIUtil.setVisibleOrGone(actionView, currentRecord.hasEventInfo());
    }

    /**
     * Scales the bitmap to the logo view, shows it and requests a new layout of the root so the
     * panel can resize.
     */
    public void setLogo(Bitmap bitmap) {
        if (!compactMode) {
            logoImage.setImageBitmap(BaseUIUtil.scaleLogo(bitmap, logoImage));
            BaseUIUtil.setVisibleOrGone(logoImage, true);
            rootView.requestLayout();
        }
    }

    /**
     * A new PanelLoader is created on each call, anchored to anchorView and drawn inside
     * container.
     */
    public void showPreview() {
        if (currentRecord != null) {
            binder = new PanelLoader(container, anchorView);
            binder.show(currentRecord);
        }
    }

    /**
     * On each global layout, the listener removes itself, posts a minimum-height update and
     * re-registers after 100 ms unless released. Removing it first keeps the relayout caused by
     * setMinimumHeight from firing it again at once, so updates happen at most about once every
     * 100 ms.
     */
    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        private void applyMinHeight() {
            View panelHeader;
            // Sets the content's minimum height to the header's measured height; requireViewById
            // throws if the header id is missing.
            contentView.setMinimumHeight((panelHeader = rootView.requireViewById(R.id.previewPanelHeader)).getMeasuredHeight());
        }

        private void reattach() {
            if (released) {
                return;
            }
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        @Override
        public void onGlobalLayout() {

            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            contentView.post(this::applyMinHeight);

            // listen again after a short delay
            contentView.postDelayed(this::reattach, 100L);
        }
    };
}
