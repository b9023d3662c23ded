/*
 * Binds a quote Record from a ContractDetailsModel into the contract details price header. It
 * fills bid and ask rows, title and badge, market status with a countdown timer, high/low band,
 * stats, rates and alert buttons. bindWithState and updateViews are the entry points: they store
 * the record in currentRecord, which every bind method then reads, and choose sections by whether
 * the model allows options. The nested AppBarOffsetListener watches the app bar's scroll and
 * cross-fades the header price and company name. The host must call clearReferences when the views
 * go away, and attachOffsetListener and detachOffsetListener in pairs.
 */
package atws.activity.contractdetails4;

import common.StringUtils;

import app.contract.CommissionInfo;
import app.contract.Contract;
import app.contract.SecurityType;

import resources.ResourceStrings;

import dialogs.ConfigDialogFactory;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.transition.ChangeBounds;
import androidx.transition.TransitionManager;

import atws.activity.base.SharedBaseFragment;
import atws.activity.contractdetails.ActivityNavigator;
import atws.activity.contractdetails.ContractDetailsModel;
import atws.activity.contractdetails.quoteinfopermission.QuoteInfoPermissionSection;
import atws.shared.fyi.TwsNotificationButton;
import atws.shared.persistent.PersistentSettings;
import atws.shared.persistent.PersistentState;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.ui.CheckableImageView;
import atws.shared.ui.RecordViewStyler;
import atws.shared.ui.YesNoBand;
import atws.shared.ui.component.PanelHost;
import atws.shared.ui.component.PrivacyModeTextView;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.RecordUtils;

import column.WebAppColumnsDescriptorWrapper;

import com.google.android.material.appbar.AppBarLayout;

import control.Record;
import control.ControlRegistry;
import control.OrderTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import utils.CodecUtils;
import utils.NumberUtils;

/**
 * Views found with findViewById may be null and are null-checked or passed through toNonNullList
 * before use. Views found with requireViewById are used directly, because that call throws when
 * the id is missing.
 */
public class ContractDetailsPricePanel extends RecordViewStyler {

    public final View rootView;
    public final ViewGroup priceInHeader;
    public final TextView companyInHeader;
    public final TextView primaryLabel;
    public final TextView secondaryLabel;
    public final TextView tertiaryLabel;
    public final TextView quaternaryLabel;
    public final TextView leftValue;
    public final TextView rightValue;
    public final TextView dataValueOne;
    public final TextView dataValueTwo;
    public final TextView secondRowValue;
    public final View secondRowGroup;
    public final TextView secondRowNote;
    public final TextView firstRowValue;
    public final View firstRowGroup;
    public final TextView firstRowNote;
    public final TextView thirdValue;
    public final TextView fourthValue;
    public final TextView fifthValue;
    public final TextView sixthValue;
    public final View thirdRowSuffix;
    public final View fourthRowSuffix;
    public final TextView altPriceValue;
    public final View altPriceGroup;
    /**
     * Every view that setRowsVisibility shows or hides as one block for the bid and ask rows.
     */
    public final View[] contentViews;
    public final ImageView expandArrow;
    public final View expandContainer;
    public final View overlayView;
    public final TextView titleText;
    public final TextView subtitleView;
    public final View expandedPanel;
    public final View expandHandleLeft;
    public final View expandHandleRight;
    public final boolean suppressSubtitle;
    public final QuoteInfoPermissionSection quoteInfoHelper;
    public final CheckableImageView privacyToggle;
    public final TextView marketStatusView;
    public final TextView timerView;
    public final View bondReportButton;
    public final TwsNotificationButton notificationButton;
    public final Contract priceFormatter;
    public final View coordinatorView;
    public final ViewGroup headerContent;
    public final View alertGroup;
    public final View alertOnButton;
    public final View alertOffButton;
    public final HighLowTodayBand4 highLowBand;
    public final View statsGroup;
    public final View statsGroupTwo;
    public final TextView openValue;
    public final TextView rangeValue;
    public final TextView volumeValue;
    public final TextView statsLabel;
    public final View ratesGroup;
    public final TextView ratesPrimary;
    public final TextView ratesSecondary;
    public final YesNoBand yieldBand;
    public final TextView ratesFirstFormatted;
    public final TextView ratesSecondFormatted;
    public final View contractInfoButton;
    /**
     * Receives the tap on a highlighted overnight market status.
     */
    public final ContractDetails4Unsubscribable actionHandler;
    public ContractDetailsFragment4 fragment;
    public Record currentRecord;
    public String lastTitleText;
    /**
     * Starts as an empty string rather than null. A record whose first badge is "" therefore skips
     * setBadgeText, while a null badge does not, since Objects.equals("", null) is false.
     */
    public String lastSubtitleText = "";
    public String lastCompanyName;
    public HighlighterController panelCallbacks;
    public AppBarLayout appBarLayout;
    public boolean overnightEnabled;
    /**
     * Created lazily by bindMarketStatus. It stays non-null after the task cancels it, so a
     * cancelled timer is not recreated.
     */
    public Timer refreshTimer;
    public final ContractDetailsModel contractState;
    public final AppBarOffsetListener offsetListener;
    /**
     * Runs once a second on the Timer's background thread, so every view change is posted to
     * timerView to run on the UI thread.
     */
    public TimerTask refreshTask = new TimerTask() {
        @Override
        public void run() {
            // clearReferences nulls appBarLayout, so a run already queued after teardown stops
            // here.
            if (appBarLayout == null) {
                return;
            }
            Context ctx = appBarLayout.getContext();
            Pair<Boolean, String> pair = RecordUtils.getMarketStatusPair(currentRecord, ctx);
            if (pair != null) {
                final Boolean isOpen = pair.first;
                final String timeLeft = pair.second;
                // An open market and a closed market each use their own format string around the
                // same time-left text. An empty time-left leaves the current text unchanged.
                if (isOpen && StringUtils.isNotEmpty(timeLeft)) {
                    timerView.post(() -> {
                        timerView.setText(Html.fromHtml(ResourceStrings.format(2132086044, timeLeft),
                                Html.FROM_HTML_MODE_LEGACY));
                    });
                } else if (!isOpen && StringUtils.isNotEmpty(timeLeft)) {
                    timerView.post(() -> {
                        timerView.setText(Html.fromHtml(ResourceStrings.format(2132086045, timeLeft),
                                Html.FROM_HTML_MODE_LEGACY));
                    });
                }
            } else {
                // With no status pair there is nothing to count down, so the timer is cancelled.
                // The cancel is posted to the UI thread, the same thread that creates the timer.
                timerView.post(() -> {
                    if (refreshTimer != null) {
                        refreshTimer.cancel();
                    }
                });
            }
        }
    };

    public ContractDetailsPricePanel(View root, AppBarLayout appBarLayout,
            ContractDetailsFragment4 fragment, ContractDetailsModel model, Bundle savedInstanceState,
            ContractDetails4Unsubscribable actionHandler) {

        // The fragment must already be attached. A detached fragment would leave onAlertClick
        // without an activity, so the constructor fails fast.
        super(root);
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            throw new IllegalStateException("Fragment has no activity");
        }

        this.appBarLayout = appBarLayout;
        this.fragment = fragment;
        rootView = root.requireViewById(2131430827);
        contractState = model;
        currentRecord = model.getRecord();
        priceFormatter = model.getContract();
        privacyToggle = root.findViewById(2131430864);
        priceInHeader = root.findViewById(2131430853);
        headerContent = root.requireViewById(2131430854);
        primaryLabel = root.findViewById(2131430814);
        secondaryLabel = root.requireViewById(2131430824);
        tertiaryLabel = root.findViewById(2131428649);
        quaternaryLabel = root.requireViewById(2131428650);
        leftValue = root.findViewById(2131430819);
        rightValue = root.requireViewById(2131430820);
        dataValueOne = root.findViewById(2131430821);
        dataValueTwo = root.requireViewById(2131430822);

        titleText = root.findViewById(2131428763);
        View secondRowParent = root.requireViewById(2131427858);
        secondRowValue = root.requireViewById(2131427861);
        secondRowGroup = root.requireViewById(2131427872);
        secondRowNote = root.requireViewById(2131427869);
        View firstRowParent = root.requireViewById(2131427997);
        firstRowValue = root.requireViewById(2131428000);
        firstRowGroup = root.requireViewById(2131428010);
        firstRowNote = root.requireViewById(2131428007);
        thirdValue = root.requireViewById(2131429846);
        fourthValue = root.requireViewById(2131427877);
        fifthValue = root.requireViewById(2131428015);
        sixthValue = root.requireViewById(2131427583);
        thirdRowSuffix = root.requireViewById(2131429847);
        fourthRowSuffix = root.requireViewById(2131427878);
        companyInHeader = root.findViewById(2131428507);
        altPriceValue = root.requireViewById(2131431443);
        altPriceGroup = root.requireViewById(2131431442);
        // The order matters only in that firstRowValue is among them: setRowsVisibility compares
        // against that one view to decide whether the whole array needs updating.
        contentViews = new View[]{fifthValue, fourthValue, thirdValue, sixthValue, firstRowNote, firstRowGroup, firstRowValue,
                firstRowParent, secondRowNote, secondRowGroup, secondRowValue, secondRowParent, fourthRowSuffix,
                thirdRowSuffix, altPriceValue, altPriceGroup};

        subtitleView = root.requireViewById(2131429134);
        overlayView = root.requireViewById(2131430611);
        expandedPanel = root.requireViewById(2131430206);
        expandHandleLeft = root.requireViewById(2131430208);
        expandHandleRight = root.requireViewById(2131430210);
        expandArrow = root.requireViewById(2131430205);
        expandContainer = root.requireViewById(2131430209);

        View.OnClickListener expandClick = this::onExpandClick;
        expandHandleLeft.setOnClickListener(expandClick);
        expandHandleRight.setOnClickListener(expandClick);

        // panelCallbacks is still null at this point, so this first call always hides
        // expandContainer. A later bind with callbacks set can show it.
        bindExpandPanel();
        quoteInfoHelper = new QuoteInfoPermissionSection(root, currentRecord, false, false);
        // Must be assigned before bindHeaderTitles, which reads it through getSubtitle to decide
        // whether the title gets a suffix.
        suppressSubtitle = priceFormatter.isSubtitleSuppressed();
        bindHeaderTitles();

        marketStatusView = root.requireViewById(2131430201);
        timerView = root.requireViewById(2131430202);
        highLowBand = root.requireViewById(2131429521);
        bondReportButton = root.requireViewById(2131428048);
        bondReportButton.setOnClickListener(this::onBondReportClick);
        statsGroup = root.requireViewById(2131429282);
        statsGroupTwo = root.requireViewById(2131429283);
        openValue = root.requireViewById(2131429523);
        rangeValue = root.requireViewById(2131430005);
        volumeValue = root.requireViewById(2131430343);
        statsLabel = root.requireViewById(2131429281);
        ratesGroup = root.requireViewById(2131429012);
        ratesPrimary = root.requireViewById(2131429010);
        ratesSecondary = root.requireViewById(2131429021);
        ratesFirstFormatted = root.requireViewById(2131429028);
        ratesSecondFormatted = root.requireViewById(2131429016);
        yieldBand = root.requireViewById(2131432289);
        contractInfoButton = root.requireViewById(2131429014);
        contractInfoButton.setOnClickListener(this::onBondInfoClick);
        notificationButton = root.requireViewById(2131430400);
        notificationButton.updateBadge();
        alertGroup = root.requireViewById(2131431409);
        alertOnButton = root.requireViewById(2131431406);
        alertOffButton = root.requireViewById(2131431403);
        View.OnClickListener alertHandler = v -> onAlertClick(activity, v);
        alertOnButton.setOnClickListener(alertHandler);
        alertOffButton.setOnClickListener(alertHandler);

        // Restores the scroll hysteresis state. The two header views then get back the visibility
        // saveState stored, under the same keys, with INVISIBLE price and VISIBLE company as
        // defaults.
        offsetListener = new AppBarOffsetListener(savedInstanceState);
        if (savedInstanceState != null) {
            if (priceInHeader != null) {
                priceInHeader.setVisibility(savedInstanceState.getInt("PricePanelViewModel4.priceInHeaderVisibility", View.INVISIBLE));
            }
            if (companyInHeader != null) {
                companyInHeader.setVisibility(savedInstanceState.getInt("PricePanelViewModel4.companyInHeaderVisibility", View.VISIBLE));
            }
        }
        // May be null when the root has no CoordinatorLayout ancestor. setExpanded then skips the
        // bounds transition.
        coordinatorView = BaseUIUtil.findAncestorOfType(root, CoordinatorLayout.class);
        this.actionHandler = actionHandler;
    }

    private void onExpandClick(View v) {
        // The arrow's activated state is the panel's current expanded flag, so each tap toggles
        // it.
        setExpanded(!expandArrow.isActivated());
    }

    private void onBondReportClick(View v) {
        BaseUIUtil.openLinkOrFile(v.getContext(), currentRecord.getBondReportUrl());
    }

    private void onBondInfoClick(View v) {
        Fragment baseFragment = fragment;
        if (baseFragment != null) {
            BaseEventContractInfoBottomSheetDialogFragment.Companion.show(
                    baseFragment.getChildFragmentManager(),
                    currentRecord.getEventQuestion(),
                    currentRecord.getDisplayName(),
                    currentRecord.getYesPriceText(),
                    currentRecord.getNoPriceText(),
                    currentRecord.getPayoutText()
            );
        }
    }

    /**
     * These four helpers only set visibility. They exist in pairs so updateStateViews can pass
     * them as method-style lambdas for primary and secondary label lists.
     */
    public static void setTextVisible(TextView t) {
        t.setVisibility(View.VISIBLE);
    }

    public static void setTextGone(TextView t) {
        t.setVisibility(View.GONE);
    }

    public static void setTextGoneForList(TextView t) {
        t.setVisibility(View.GONE);
    }

    public static void bindTextValue(Record r, TextView tv) {
        // Prefers the alternate display name and falls back to the plain display name.
        tv.setText(r.getAltDisplayName() != null ? r.getAltDisplayName() : r.getDisplayName());
    }

    public static void setTextVisibleForList(TextView t) {
        t.setVisibility(View.VISIBLE);
    }

    /**
     * Turns a price string into a double for the high/low band. An empty string gives
     * Double.MAX_VALUE. If the normalized text fails Double.parseDouble, the original text goes to
     * NumberUtils.parseQuantity, and a null from that also gives Double.MAX_VALUE.
     */
    private double parsePrice(String text) {
        if (StringUtils.isEmpty(text)) {
            return Double.MAX_VALUE;
        }
        String normalized = CodecUtils.normalize(text);
        Double value;
        try {
            value = Double.parseDouble(normalized);
        } catch (NumberFormatException e) {
            value = NumberUtils.parseQuantity(text);
        }
        return value != null ? value : Double.MAX_VALUE;
    }

    private void setActivityBarVisible(boolean expanded) {
        Fragment baseFragment = fragment;
        FragmentActivity activity = baseFragment != null ? baseFragment.getActivity() : null;
        // Only a host activity implementing PanelHost has a panel state. With any other activity,
        // or after clearReferences nulls fragment, this does nothing and isActivityExpanded
        // returns false.
        if (activity instanceof PanelHost) {
            ((PanelHost) activity).setPanelExpanded(expanded);
        }
    }

    private boolean isActivityExpanded() {
        Fragment baseFragment = fragment;
        FragmentActivity activity = baseFragment != null ? baseFragment.getActivity() : null;
        return activity instanceof PanelHost && ((PanelHost) activity).isPanelExpanded();
    }

    private void bindPrices(Record row) {
        // Because && binds tighter than ||, the rows show when a non-stock record has a bid, or
        // whenever there is an ask. Otherwise every content view is hidden.
        if (!SecurityType.isStockType(row.getSecurityType()) && StringUtils.isNotEmpty(row.getBidPrice())
                || StringUtils.isNotEmpty(row.getAskPrice())) {
            setRowsVisibility(View.VISIBLE);
            CharSequence bidText = BaseUIUtil.formatPrice(row.getBidPrice(), row.getPriceScale());
            String bidSize = row.getBidSize();
            firstRowValue.setText(bidText);
            firstRowNote.setText(bidSize);

            boolean bidVisible = StringUtils.isNotEmpty(bidText) || StringUtils.isNotEmpty(bidSize);
            // An empty bid row becomes INVISIBLE rather than GONE, so it keeps its space and the
            // ask row does not shift.
            BaseUIUtil.setVisibleOrInvisible(firstRowGroup, bidVisible);

            CharSequence askText = BaseUIUtil.formatPrice(row.getAskPrice(), row.getPriceScale());
            String askSize = row.getAskSize();
            secondRowValue.setText(askText);
            secondRowNote.setText(askSize);

            int askVisibility = !StringUtils.isNotEmpty(askText) && !StringUtils.isNotEmpty(askSize) ? View.INVISIBLE : View.VISIBLE;
            secondRowGroup.setVisibility(askVisibility);

            // Records on the special exchange show the four extra value views and their suffixes,
            // and hide the alternate price. Non-stock records show the alternate price instead,
            // and stocks show neither.
            boolean isOptions = ContractDetailsModel.isSpecialExchange(currentRecord.getExchange());
            BaseUIUtil.setVisibleOrGone(thirdValue, isOptions);
            BaseUIUtil.setVisibleOrGone(fifthValue, isOptions);
            BaseUIUtil.setVisibleOrGone(fourthValue, isOptions);
            BaseUIUtil.setVisibleOrGone(sixthValue, isOptions);
            BaseUIUtil.setVisibleOrGone(thirdRowSuffix, isOptions);
            BaseUIUtil.setVisibleOrGone(fourthRowSuffix, isOptions);
            if (isOptions) {
                thirdValue.setText(row.getOptionPrice());
                // Each suffix view is shown only when the value it follows is non-empty,
                // overriding the visibility set just above.
                BaseUIUtil.setVisibleOrGone(thirdRowSuffix, StringUtils.isNotEmpty(row.getOptionPrice()));
                fifthValue.setText(row.getTheoreticalValue());
                fourthValue.setText(row.getTheoreticalDelta());
                BaseUIUtil.setVisibleOrGone(fourthRowSuffix, StringUtils.isNotEmpty(row.getTheoreticalDelta()));
                altPriceGroup.setVisibility(View.GONE);
                altPriceValue.setVisibility(View.GONE);
            } else if (!SecurityType.isStockType(currentRecord.getSecurityType())) {
                altPriceValue.setVisibility(View.VISIBLE);
                String alt = currentRecord.getAltText();
                BaseUIUtil.setVisibleOrGone(altPriceGroup, StringUtils.isNotEmpty(alt));
                altPriceValue.setText(BaseUIUtil.formatPrice(alt, row.getPriceScale()));
            } else {
                altPriceGroup.setVisibility(View.GONE);
                altPriceValue.setVisibility(View.GONE);
            }
        } else {
            setRowsVisibility(View.GONE);
        }
    }

    private void bindHeaderTitles() {
        String title = BaseUIUtil.formatSymbolForSecType(Contract.getSymbol(currentRecord), currentRecord.getExchange());
        String subtitle = currentRecord.getBadgeText();
        String company = currentRecord.getCommissionInfo().getLabel();
        // With no formatted symbol the title comes from the contract key. For the default security
        // type, the local symbol is put in front when one exists.
        if (StringUtils.isEmpty(title)) {
            title = BaseUIUtil.getSomeKeyString(priceFormatter);
            if (StringUtils.areEqual(SecurityType.DEFAULT.getCode(), priceFormatter.getSecType())
                    && StringUtils.isNotEmpty(priceFormatter.localSymbol())) {
                title = priceFormatter.localSymbol() + " " + title;
            }
        }
        if (titleText != null) {
            CharSequence suffix = getSubtitle(titleText.getContext());
            String trimmed = StringUtils.trimToEmpty(title);
            CharSequence titleWithSuffix = trimmed;
            if (StringUtils.isNotEmpty(suffix)) {
                // Avoid repeating the suffix when the title already ends with it
                if (trimmed.endsWith(suffix.toString())) {
                    // Example: title "ABC X" with suffix "X" is cut to "ABC " before
                    // getSymbolWithSuffix adds the suffix back.
                    trimmed = trimmed.substring(0, trimmed.length() - suffix.length());
                }
                titleWithSuffix = BaseUIUtil.getSymbolWithSuffix(trimmed, suffix);
            }
            String titleString = titleWithSuffix.toString();
            // Text is set only when the rendered string changes. Each bind therefore skips
            // resetting unchanged title, badge and company views.
            if (!titleString.equals(lastTitleText)) {
                lastTitleText = titleString;
                titleText.setText(titleWithSuffix);
            }
        }
        if (!Objects.equals(lastSubtitleText, subtitle)) {
            lastSubtitleText = subtitle;
            BaseUIUtil.setBadgeText(subtitleView, subtitle);
        }
        if (!Objects.equals(lastCompanyName, company)) {
            lastCompanyName = company;
            if (companyInHeader != null) {
                companyInHeader.setText(company);
            }
        }
    }

    public final void bindRates() {
        // The rates section is used only when the model allows options. Otherwise it is hidden and
        // bindWithState binds the high/low, bond report and stats sections instead.
        if (contractState.isOptionAllowed()) {
            CommissionInfo info = currentRecord.getCommissionInfo();
            ratesGroup.setVisibility(View.VISIBLE);
            // Each commission info field falls back to a record field when null.
            ratesPrimary.setText(info.getLabel() != null ? info.getLabel() : currentRecord.getTitleFallback());

            String subtext = info.getSubtext() != null ? info.getSubtext() : currentRecord.getSubtitleFallback();
            String detail = info.getDetail() != null ? info.getDetail() : currentRecord.getFallbackDetail();
            if (StringUtils.isNotEmpty(subtext) || StringUtils.isNotEmpty(detail)) {
                // Joins subtext and detail with a bullet only when both are present. Example: "A"
                // and "B" give "A • B", "A" alone gives "A", and "B" alone gives "B". When both
                // are empty the previous text stays.
                String prefix = StringUtils.isNotEmpty(subtext)
                        ? (StringUtils.isNotEmpty(detail) ? subtext + " \u2022 " : subtext)
                        : "";
                ratesSecondary.setText(prefix + (detail != null ? detail : ""));
            }

            String first = currentRecord.getDisplayName();
            String yes = currentRecord.getYesPriceText();
            String yesPriceValue = currentRecord.getSecondaryPrice();
            String no = currentRecord.getNoPriceText();
            String noPriceValue = currentRecord.getTertiaryPrice();

            // A NumberFormatException from formatDetail is dropped, leaving that line's previous
            // text in place, so one bad price does not stop the other line or the yield band from
            // binding.
            try {
                ratesFirstFormatted.setText(ActivityNavigator.formatDetail(first, yes, yesPriceValue, false));
            } catch (NumberFormatException ignored) {}

            try {
                ratesSecondFormatted.setText(ActivityNavigator.formatDetail(first, no, noPriceValue, true));
            } catch (NumberFormatException ignored) {}

            ActivityNavigator.bindYield(yieldBand, yesPriceValue, noPriceValue);
            // The info button opens the bottom sheet in onBondInfoClick and shows only when the
            // record has bond info.
            BaseUIUtil.setVisibleOrGone(contractInfoButton, currentRecord.hasBondInfo());
        } else {
            ratesGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Only stock-type records show this section. An empty open, range or volume is shown as "-" so
     * the cells never render blank.
     */
    public final void bindStatsSection() {
        if (SecurityType.isStockType(currentRecord.getSecurityType())) {
            statsGroup.setVisibility(View.VISIBLE);
            statsGroupTwo.setVisibility(View.VISIBLE);
            statsLabel.setVisibility(View.VISIBLE);
            String open = currentRecord.getOpenValue();
            openValue.setText(StringUtils.isEmpty(open) ? "-" : open);
            String range = currentRecord.getRange();
            rangeValue.setText(StringUtils.isEmpty(range) ? "-" : range);
            String volume = currentRecord.getVolume();
            volumeValue.setText(!StringUtils.isEmpty(volume) ? volume : "-");
            statsLabel.setText(currentRecord.getStatsLabel());
        } else {
            statsGroup.setVisibility(View.GONE);
            statsGroupTwo.setVisibility(View.GONE);
            statsLabel.setVisibility(View.GONE);
        }
    }

    public final void bindHighLowBand() {
        SecurityType secType = currentRecord.getSecurityType();
        // The band is hidden for the special exchange, crypto, stock types, records with option
        // dates, and whenever the model allows options.
        if (ContractDetailsModel.isSpecialExchange(currentRecord.getExchange())
                || SecurityType.isCrypto(secType)
                || SecurityType.isStockType(secType)
                || !currentRecord.getOptionDates().isEmpty()
                || contractState.isOptionAllowed()) {
            highLowBand.setVisibility(View.GONE);
            return;
        }
        String high = currentRecord.getHighText();
        String low = currentRecord.getLowText();
        String price = currentRecord.getPriceText();

        if (StringUtils.isNotEmpty(high) && StringUtils.isNotEmpty(low) && StringUtils.isNotEmpty(price)) {
            highLowBand.setVisibility(View.VISIBLE);

            String last = currentRecord.getLastPriceText();
            // Any value that fails to parse reaches the band as Double.MAX_VALUE. The labels still
            // use the raw strings.
            double lastValue = parsePrice(last);
            double priceValue = parsePrice(price);
            double lowValue = parsePrice(low);
            double highValue = parsePrice(high);

            CharSequence lowLabel = BaseUIUtil.getSuffixedText(low, currentRecord.getPriceScale());
            CharSequence highLabel = BaseUIUtil.getSuffixedText(high, currentRecord.getPriceScale());
            // Marker labels are built with formatSpannedText so the price keeps its scale styling
            // inside the localized template.
            CharSequence priceMark = formatSpannedText(2132084425, price, currentRecord.getPriceScale());
            CharSequence lastMark = formatSpannedText(2132084484, last, currentRecord.getPriceScale());
            highLowBand.setTexts(lowValue, lowLabel, highValue, highLabel, lastValue, priceValue,
                    priceValue, priceMark, lastValue, lastMark, false, ResourceStrings.getString(2132086072));
        } else {
            highLowBand.setVisibility(View.GONE);
        }
    }

    @Override
    public void setFormattedText(TextView field, CharSequence text) {
        // Any field that ends up with empty text is hidden, so a missing value takes no space.
        // setValueText below does the same.
        super.setFormattedText(field, text);
        BaseUIUtil.setVisibleOrGone(field, StringUtils.isNotEmpty(text));
    }

    public void setPanelCallbacks(HighlighterController callbacks) {
        panelCallbacks = callbacks;
    }

    public final void bindMarketStatus() {
        SecurityType secType = currentRecord.getSecurityType();
        // The same categories that skip the high/low band also show no market status or timer.
        if (ContractDetailsModel.isSpecialExchange(currentRecord.getExchange())
                || SecurityType.isCrypto(secType)
                || SecurityType.isStockType(secType)) {
            marketStatusView.setVisibility(View.GONE);
            timerView.setVisibility(View.GONE);
            return;
        }
        Record.MktOpenStatus status = currentRecord.getMarketOpenStatus();
        if (status != null) {
            marketStatusView.setVisibility(View.VISIBLE);
            marketStatusView.setText(status.displayName());
            updateStatusColor();
        } else {
            marketStatusView.setVisibility(View.GONE);
        }
        // The countdown starts only when the record has at least one of the two quotes. The timer
        // is created once and fires immediately, then every 1000 ms.
        if (currentRecord.getPrimaryQuote() == null && currentRecord.getSecondaryQuote() == null) {
            timerView.setVisibility(View.GONE);
        } else {
            timerView.setVisibility(View.VISIBLE);
            if (refreshTimer == null) {
                refreshTimer = new Timer();
                refreshTimer.scheduleAtFixedRate(refreshTask, 0L, 1000L);
            }
        }
    }

    public final void bindAlertButtons(Record record) {
        // Alert buttons need a ready session tracker and a security identifier. Then a stop order
        // type shows the on button, a non-limit algo type shows the off button, and any other type
        // hides the group.
        if (ControlRegistry.instance().getSessionTracker().isTrackerReady() && StringUtils.isNotEmpty(record.getSecIdentifier())) {
            String orderType = record.getOrderType();
            if (OrderTypes.isStopType(orderType)) {
                alertGroup.setVisibility(View.VISIBLE);
                alertOnButton.setVisibility(View.VISIBLE);
                alertOffButton.setVisibility(View.GONE);
            } else if (!OrderTypes.isLimitType(orderType) && OrderTypes.isAlgoType(orderType)) {
                alertGroup.setVisibility(View.VISIBLE);
                alertOnButton.setVisibility(View.GONE);
                alertOffButton.setVisibility(View.VISIBLE);
            } else {
                alertGroup.setVisibility(View.GONE);
                alertOnButton.setVisibility(View.GONE);
                alertOffButton.setVisibility(View.GONE);
            }
        } else {
            alertGroup.setVisibility(View.GONE);
            alertOnButton.setVisibility(View.GONE);
            alertOffButton.setVisibility(View.GONE);
        }
    }

    @Override
    public List<TextView> getRightViews() {
        return toNonNullList(dataValueOne, dataValueTwo);
    }

    public void attachPrivacyToggle() {
        CheckableImageView toggle = privacyToggle;
        if (toggle != null) {
            // The current checked state comes from updateFavoriteToggle, which also hides the
            // toggle when privacy mode is off.
            toggle.setOnClickListener(v -> onPrivacyToggleClick(toggle, v));
            updateFavoriteToggle();
        }
    }

    // Overnight status is highlighted and opens more details on tap
    public final void updateStatusColor() {
        // Both conditions are needed: an overnight status while overnightEnabled is false gets the
        // plain color and no click listener. setOvernightEnabled calls this again when the flag
        // changes.
        if (currentRecord.getMarketOpenStatus() == Record.MktOpenStatus.OVERNIGHT && overnightEnabled) {
            marketStatusView.setTextColor(BaseUIUtil.getThemeColor(marketStatusView.getContext(), 2130968934));
            marketStatusView.setOnClickListener(this::onMarketStatusClick);
        } else {
            marketStatusView.setTextColor(BaseUIUtil.getThemeColor(marketStatusView.getContext(), 2130969311));
            marketStatusView.setOnClickListener(null);
        }
    }

    public void updateFavoriteToggle() {
        if (privacyToggle != null) {
            if (PersistentSettings.instance.isPrivacyMode()) {
                // The checked state mirrors the host activity's panel expansion, not a field of
                // this panel.
                privacyToggle.setChecked(isActivityExpanded());
                privacyToggle.setVisibility(View.VISIBLE);
            } else {
                privacyToggle.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public List<TextView> getLeftViews() {
        return toNonNullList(leftValue, rightValue);
    }

    @Override
    public List<TextView> getStateViews() {
        return toNonNullList(primaryLabel, secondaryLabel);
    }

    public void collapse() {
        setExpanded(false);
    }

    public final void setExpanded(boolean expanded) {
        expandArrow.setActivated(expanded);
        // 0 degrees marks expanded and 180 collapsed, matching attachOffsetListener.
        expandArrow.setRotation(expanded ? 0.0F : 180.0F);
        if (panelCallbacks != null) {
            panelCallbacks.onFlagsChanged(expandContainer);
        }
        if (coordinatorView != null) {
            // The delayed transition must start before the visibility change below so ChangeBounds
            // can animate the layout shift it causes.
            TransitionManager.beginDelayedTransition((ViewGroup) coordinatorView, new ChangeBounds());
        }
        BaseUIUtil.setVisibleOrGone(expandedPanel, expanded);
        // Persists the expanded flag when a storage API exists. With no user storage the change
        // lasts only for this view.
        PersistentState storage = UserPersistentStorage.getStorageApi();
        if (storage != null) {
            storage.setMarketDataPanelExpanded(expanded);
        }
    }

    @Override
    public void updateStateViews(Record row, int quoteColor) {
        String stateText = row.getPriceText();
        boolean isFallback = false;
        // With no price text, the fallback text is used and flagged, so bindPriceText appends a
        // small superscript "Mid".
        if (StringUtils.isEmpty(stateText)) {
            stateText = row.getFallbackText();
            isFallback = true;
        }

        Iterable<TextView> primaryTargets = getStateViews();
        Iterable<TextView> secondaryTargets = getSecondaryLabels();
        // Labels show when either text or a primary value exists. The formatted text may then be
        // null, with only the primary value present.
        if (stateText != null || row.getPrimaryValue() != null) {
            CharSequence formatted = formatValue(quoteColor, stateText);
            boolean finalIsFallback = isFallback;
            primaryTargets.forEach(tv -> bindPriceText(formatted, row, finalIsFallback, tv));
            secondaryTargets.forEach(tv -> bindTextValue(row, tv));

            primaryTargets.forEach(tv -> setTextVisibleForList(tv));
            secondaryTargets.forEach(tv -> setTextVisible(tv));
        } else {
            primaryTargets.forEach(tv -> setTextGone(tv));
            secondaryTargets.forEach(tv -> setTextGoneForList(tv));
        }
    }

    public View getOptionalView() {
        return null;
    }

    /**
     * ResourceStrings.format flattens the suffixed value to plain text. This finds that text's
     * first occurrence in the result and swaps the styled SpannableString back in, so spans
     * survive inside the template. Plain suffixes are returned as the formatted string.
     */
    public final CharSequence formatSpannedText(int resId, CharSequence value, int scale) {
        CharSequence suffix = BaseUIUtil.getSuffixedText(value, scale);
        String template = ResourceStrings.format(resId, suffix);
        if (suffix instanceof SpannableString) {
            SpannableStringBuilder builder = new SpannableStringBuilder(template);
            int start = template.indexOf(suffix.toString());
            builder.replace(start, start + suffix.length(), suffix);
            return builder;
        }
        return template;
    }

    public List<TextView> getSecondaryLabels() {
        return toNonNullList(tertiaryLabel, quaternaryLabel);
    }

    public CharSequence getSubtitle(Context context) {
        // A null return makes bindHeaderTitles use the trimmed title with no suffix.
        if (suppressSubtitle) {
            return null;
        }
        return BaseUIUtil.getRecordText(context, currentRecord);
    }

    public View getExpandContainer() {
        return expandContainer;
    }

    public View getOverlayView() {
        return overlayView;
    }

    public final void onAlertClick(FragmentActivity activity, View v) {
        SharedBaseFragment baseFragment = fragment;
        // The dialog opens only while the fragment still has a host activity, not after
        // clearReferences nulls fragment.
        if ((baseFragment != null ? baseFragment.getHostActivity() : null) != null) {
            ConfigDialogFactory.show(activity, currentRecord);
        }
    }

    @Override
    public void bindWithState(Record row, int quoteColor) {
        // Stored first because every bind method below reads currentRecord rather than its row
        // argument.
        currentRecord = row;
        if (!contractState.isOptionAllowed()) {
            super.bindWithState(row, quoteColor);
        }
        quoteInfoHelper.updateRecord(row);
        bindHeaderTitles();
        bindMarketStatus();
        if (!contractState.isOptionAllowed()) {
            bindHighLowBand();
            bindBondReportLink();
            bindStatsSection();
        } else {
            // Re-anchor the block beside the timer when the rates group is hidden
            if (ratesGroup.getVisibility() == View.GONE && rootView instanceof ConstraintLayout) {
                ConstraintSet constraints = new ConstraintSet();
                constraints.clone((ConstraintLayout) rootView);
                constraints.clear(2131430915, ConstraintSet.TOP);
                constraints.clear(2131430915, ConstraintSet.START);
                constraints.connect(2131430915, ConstraintSet.END, 2131428958, ConstraintSet.START);
                constraints.connect(2131430915, ConstraintSet.BOTTOM, 2131430202, ConstraintSet.BOTTOM);
                constraints.applyTo((ConstraintLayout) rootView);
            }
            bindRates();
        }
        bindAlertButtons(row);
    }

    public final void bindPriceText(CharSequence text, Record row, boolean fallback, TextView tv) {
        CharSequence suffixed = BaseUIUtil.getSuffixedText(text, row.getPriceScale());
        if (fallback) {
            // Example: suffixed "12.5" (length 4) becomes "12.5Mid", with superscript and
            // half-size spans over characters 4 to 7 only.
            CharSequence appended = TextUtils.concat(suffixed, "Mid");
            SpannableStringBuilder builder = new SpannableStringBuilder(appended);
            builder.setSpan(new SuperscriptSpan(), suffixed.length(), appended.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new RelativeSizeSpan(0.5f), suffixed.length(), appended.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setTextIfChanged(tv, builder);
        } else {
            setTextIfChanged(tv, suffixed);
        }
    }

    public final void onPrivacyToggleClick(CheckableImageView toggle, View view) {
        // Toggles the host panel's expansion and keeps the toggle's checked state in step, then
        // reapplies privacy masking for the new state.
        boolean expanded = !isActivityExpanded();
        privacyToggle.setChecked(expanded);
        setActivityBarVisible(expanded);
        PrivacyModeTextView.applyPrivacy(toggle.getContext());
    }

    public final void onMarketStatusClick(View v) {
        actionHandler.cancelLearnMoreRequest();
    }

    @Override
    public void updateViews(Record row, int quoteColor) {
        super.updateViews(row, quoteColor);
        // Bid and ask rows are rebound on every value update after the base class updates its own
        // views.
        bindPrices(row);
    }

    public View getNotificationButton() {
        return notificationButton;
    }

    public void clearReferences() {
        // Cancels the countdown and drops the task. The fragment, app bar and callbacks are
        // nulled, and the alert listeners that captured the activity are removed.
        Timer timer = refreshTimer;
        if (timer != null) {
            timer.cancel();
            refreshTimer = null;
            refreshTask = null;
        }
        fragment = null;
        appBarLayout = null;
        panelCallbacks = null;
        alertOnButton.setOnClickListener(null);
        alertOffButton.setOnClickListener(null);
    }

    public void bindExpandPanel() {
        // The expand panel and its handles show only when the model does not allow options and the
        // column descriptor supports the security type.
        boolean expandAllowed = !contractState.isOptionAllowed() && WebAppColumnsDescriptorWrapper.isSupported(currentRecord.getSecurityType());
        BaseUIUtil.setVisibleOrGone(expandedPanel, expandAllowed);
        BaseUIUtil.setVisibleOrGone(expandHandleLeft, expandAllowed);
        BaseUIUtil.setVisibleOrGone(expandHandleRight, expandAllowed);
        // With callbacks registered they receive expandContainer. Otherwise the container is
        // hidden.
        if (panelCallbacks != null && expandAllowed) {
            panelCallbacks.onHighlighterVisible(expandContainer);
        } else {
            BaseUIUtil.setVisibleOrGone(expandContainer, false);
        }
    }

    public void setOvernightEnabled(boolean enabled) {
        overnightEnabled = enabled;
        updateStatusColor();
    }

    public void detachOffsetListener() {
        if (appBarLayout != null) {
            appBarLayout.removeOnOffsetChangedListener(offsetListener);
        }
    }

    public void attachOffsetListener() {
        PersistentState storage = UserPersistentStorage.getStorageApi();
        if (storage != null) {
            // Arrow and panel are restored from the stored full-screen flag before the listener is
            // registered, so the first offset change sees the restored layout.
            boolean expanded = storage.isFullScreen();
            expandArrow.setActivated(expanded);
            expandArrow.setRotation(expandArrow.isActivated() ? 0.0F : 180.0F);
            BaseUIUtil.setVisibleOrGone(expandedPanel, expanded);
        }
        if (appBarLayout != null) {
            appBarLayout.addOnOffsetChangedListener(offsetListener);
        }
    }

    public void saveState(Bundle outState) {
        // Keys match those the constructor reads back, so header visibility survives recreation.
        if (priceInHeader != null) {
            outState.putInt("PricePanelViewModel4.priceInHeaderVisibility", priceInHeader.getVisibility());
        }
        if (companyInHeader != null) {
            outState.putInt("PricePanelViewModel4.companyInHeaderVisibility", companyInHeader.getVisibility());
        }
        offsetListener.saveState(outState);
    }

    public void onLayoutReset() {
    }

    @Override
    public String getLogTag() {
        return "PricePanelViewModel4";
    }

    @Override
    public void setValueText(TextView field, CharSequence text) {
        super.setValueText(field, text);
        BaseUIUtil.setVisibleOrGone(field, StringUtils.isNotEmpty(text));
    }

    public final void setRowsVisibility(int visibility) {
        // Only firstRowValue is checked. Since it is in contentViews, it matches after any full
        // pass, so repeated calls with the same value skip the loop.
        if (firstRowValue.getVisibility() != visibility) {
            for (View v : contentViews) {
                v.setVisibility(visibility);
            }
        }
    }

    public final void bindBondReportLink() {
        if (currentRecord.getBondReportUrl() != null) {
            // Only links starting with "http", which also covers "https", show the button. Other
            // non-null links are logged and hidden.
            if (currentRecord.getBondReportUrl().startsWith("http")) {
                bondReportButton.setVisibility(View.VISIBLE);
            } else {
                getLogger().err(".setBondReport bond report link is invalid");
                bondReportButton.setVisibility(View.GONE);
            }
        } else {
            bondReportButton.setVisibility(View.GONE);
        }
    }

    /**
     * Turns app bar scroll into a show or hide decision for the header price, with hysteresis
     * around a 50% visible ratio so it fires once per crossing.
     */
    public class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {
        /**
         * Visible fraction of headerContent at the previous offset change, from 0 to 1.
         */
        public float visibilityRatio;
        /**
         * True while the next crossing to expect is downward past 50%. animateHeader flips it, so
         * each direction fires once.
         */
        public boolean allowForwardAnimation;
        public int lastOffset;
        public Rect visibleRect;

        public AppBarOffsetListener(Bundle outState) {
            visibilityRatio = 1.0F;
            allowForwardAnimation = true;
            lastOffset = 0;
            visibleRect = new Rect();
            // Restores the values saveState wrote. A missing rect gives a new empty Rect, so
            // visibleRect is never null.
            if (outState != null) {
                visibilityRatio = outState.getFloat("AppbarOffsetChangeListener.visibilityRatio", 1.0F);
                allowForwardAnimation = outState.getBoolean("AppbarOffsetChangeListener.allowForwardAnimation", true);
                Rect restored = (Rect) outState.getParcelable("AppbarOffsetChangeListener.visibleRect");
                visibleRect = restored == null ? new Rect() : restored;
            }
        }

        public static boolean hasText(TextView tv) {
            return StringUtils.isNotEmpty(tv.getText());
        }

        public final Boolean computeVisibility(Rect localRect) {
            List<TextView> labels = new ArrayList<>(getStateViews());
            labels.addAll(getLeftViews());
            // With no text in any state or left label there is nothing to reveal, so null means no
            // change.
            if (!labels.stream().anyMatch(AppBarOffsetListener::hasText)) {
                return null;
            }

            int totalHeight = localRect.bottom;
            // A zero bottom means the header has no visible height, so the price is shown without
            // updating the stored ratio.
            if (totalHeight == 0) return Boolean.TRUE;

            // Example: top 30 and bottom 100 give 0.7. A negative top gives 0.
            float currentRatio = localRect.top >= 0 ? (float) (localRect.bottom - localRect.top) / totalHeight : 0.0F;
            float delta = currentRatio - visibilityRatio;

            Boolean shouldAnimate = null;
            // Example: a ratio going from 0.7 to 0.4 with forward animation allowed returns TRUE.
            // Later, a rise above 0.5 returns FALSE, once per crossing each way.
            if (currentRatio < 0.5F && delta < 0.0F && allowForwardAnimation) {
                shouldAnimate = Boolean.TRUE;
            } else if (currentRatio > 0.5F && delta > 0.0F && !allowForwardAnimation) {
                shouldAnimate = Boolean.FALSE;
            }

            visibilityRatio = currentRatio;
            return shouldAnimate;
        }

        public void saveState(Bundle outState) {
            outState.putFloat("AppbarOffsetChangeListener.visibilityRatio", visibilityRatio);
            outState.putBoolean("AppbarOffsetChangeListener.allowForwardAnimation", allowForwardAnimation);
            outState.putParcelable("AppbarOffsetChangeListener.visibleRect", visibleRect);
        }

        public final void animateHeader(boolean show) {
            // Flipped before the option check, so the hysteresis advances even when the model
            // allows options and nothing animates.
            allowForwardAnimation = !show;

            if (priceInHeader != null && !contractState.isOptionAllowed()) {
                // Price and company fade in opposite directions over 350 ms. Showing fades the
                // price in and the company out, and hiding does the reverse.
                priceInHeader.setAlpha(show ? 0.0F : 1.0F);
                priceInHeader.animate()
                        .alpha(show ? 1.0F : 0.0F)
                        .setDuration(350L)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                priceInHeader.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationStart(Animator animation) {
                                // Made visible at start so a fade-in from INVISIBLE can be seen.
                                // At the end the hidden one goes INVISIBLE and keeps its layout
                                // space.
                                priceInHeader.setVisibility(View.VISIBLE);
                            }
                        });
            }

            if (companyInHeader != null && !contractState.isOptionAllowed()) {
                companyInHeader.setAlpha(show ? 1.0F : 0.0F);
                companyInHeader.animate()
                        .alpha(show ? 0.0F : 1.0F)
                        .setDuration(350L)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                companyInHeader.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
                            }

                            @Override
                            public void onAnimationStart(Animator animation) {
                                companyInHeader.setVisibility(View.VISIBLE);
                            }
                        });
            }
        }

        @Override
        public void onOffsetChanged(AppBarLayout barLayout, int verticalOffset) {
            // The app bar reports repeated equal offsets, and skipping them keeps visibilityRatio
            // from being recomputed with zero delta.
            if (verticalOffset == lastOffset) {
                return;
            }
            lastOffset = verticalOffset;

            // visibleRect is reused and refilled in place on each call, and saveState writes it to
            // the bundle.
            headerContent.getLocalVisibleRect(visibleRect);
            Boolean headerShown = computeVisibility(visibleRect);
            if (headerShown != null) {
                animateHeader(headerShown);
            }
        }
    }
}
