/*
 * Builds and fills the bottom sheet for the exit strategy screen from a LorreVikActivity and its
 * LorreVikSubscription. The constructor inflates the layout, wires the create button to the
 * activity, sets the content and then expands the sheet. bindView is the entry point for data: it
 * binds the profit-taker and stop-loss attach rows, shows or hides the market-data error banner,
 * and finally rebuilds the details list through populateDetails. Order values come from the
 * subscription's OrderParamAccessor, OrderRulesResponse and AttachOrderBuilder objects, and all
 * visible text comes from ResourceStrings.
 */
package app.lorrevik;

import atws.app.R;
import app.contract.SecurityType;
import app.contract.Contract;

import account.Account;
import account.AllocationDataHolder;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import atws.activity.orders.LorreVikActivity;
import atws.shared.activity.orders.AttachOrderBuilder;
import atws.shared.activity.orders.OrderParamAccessor;
import atws.shared.persistent.PersistentSettings;
import atws.shared.ui.BaseBottomSheetDialog;
import atws.shared.util.ScreenMetrics;
import atws.shared.util.BaseUIUtil;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import control.Record;
import control.OrderSide;

import java.util.ArrayList;
import java.util.List;

import orders.TimeInForce;
import orders.OrderRulesResponse;
import orders.OrderTypeToken;

import resources.ResourceStrings;

import common.StringUtils;

import utils.TextFormatter;

/**
 * Bottom sheet dialog that hosts the {@link LorreVikActivity} UI.
 */
public class LorreVikDialog extends BaseBottomSheetDialog {

    /**
     * Inflated once in the constructor; the populate and bind methods look up their child views
     * through it.
     */
    public final View rootView;

    public LorreVikDialog(LorreVikActivity lorreVikActivity) {
        super(lorreVikActivity);
        setOwnerActivity(lorreVikActivity);

        // Inflated with no parent, so the layout params come from the dialog when setContentView
        // attaches it.
        rootView = getLayoutInflater().inflate(R.layout.exit_strategy_layout, null);

        ((Button) rootView.findViewById(R.id.create_exit_strategy_button)).setOnClickListener(v -> onActionClick(lorreVikActivity, v));

        setContentView(rootView);
        // Must run after setContentView, because the bottom sheet container is found as the
        // grandparent of the content view and has no parents before it is attached.
        setupBottomSheet(rootView);
        // Optical-bounds layout mode is applied only in left-to-right layouts; right-to-left
        // layouts keep the default mode.
        if (!BaseUIUtil.isRtl()) {
            ((ViewGroup) rootView.findViewById(R.id.root_constraint_layout)).setLayoutMode(ViewGroup.LAYOUT_MODE_OPTICAL_BOUNDS);
        }
    }

    private void setupBottomSheet(View view) {
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from((View) view.getParent().getParent());
        // A peek height equal to the full screen height makes the sheet open fully instead of at a
        // partial height.
        behavior.setPeekHeight(ScreenMetrics.getScreenHeight(view.getContext()));
    }

    public static void onActionClick(final LorreVikActivity lorreVikActivity, final View view) {
        // The clicked view is not used; every click just asks the activity to refresh.
        lorreVikActivity.refreshHelper();
    }

    public final void bindAttachRow(int attachViewID, final AttachOrderBuilder attachOrderBuilder) {
        View attach = findViewById(attachViewID);
        boolean enabled = attachOrderBuilder.isEnabled();
        // A disabled builder hides the whole row (gone, not just invisible), and the early return
        // below leaves its label and image untouched.
        BaseUIUtil.setVisibleOrGone(attach, enabled);

        if (!enabled) {
            return;
        }

        int attachLabel;
        boolean profitTaker = attachOrderBuilder.isProfitTaker();
        String priceText = attachOrderBuilder.getOrder().getPriceText();
        String overrideValue = attachOrderBuilder.getOverrideValue();
        boolean attachEnabled = attachOrderBuilder.isAttachEnabled();
        boolean isOverriden = attachOrderBuilder.isOverridden();

        // Four templates are chosen from two flags. For example, attach enabled and overridden
        // gives FORMAT2, while attach disabled and not overridden gives NOATTACH_LABEL_FORMAT.
        if (attachEnabled) {
            attachLabel = isOverriden ? R.string.EXIT_STRATEGY_ATTACH_LABEL_FORMAT2 : R.string.EXIT_STRATEGY_ATTACH_LABEL_FORMAT;
        } else {
            attachLabel = isOverriden ? R.string.EXIT_STRATEGY_NOATTACH_LABEL_FORMAT2 : R.string.EXIT_STRATEGY_NOATTACH_LABEL_FORMAT;
        }
        int attachTypeLabel = profitTaker ? R.string.EXIT_STRATEGY_PROFIT_TAKER_LABEL : R.string.EXIT_STRATEGY_STOP_LABEL;

        // The {attachType}, {price} and {amount} placeholders are replaced with bold HTML, and
        // Html.fromHtml turns the bold tags into styled spans for the TextView.
        Spanned spannedAttach = Html.fromHtml(ResourceStrings.getString(attachLabel).
                replace("{attachType}", "<b>" + ResourceStrings.getString(attachTypeLabel) + "</b>").
                replace("{price}", "<b>" + priceText + "</b>").
                replace("{amount}", "<b>" + overrideValue + "</b>")
        );
        ((TextView) attach.findViewById(R.id.attach_label)).setText(spannedAttach);

        ImageView imageView = ((ImageView) attach.findViewById(R.id.attach_image));

        boolean inverseTicksColor = PersistentSettings.instance.isInverseTicksColor();
        // With inverse tick colours, the opposite tick drawable is used and the image is rotated
        // by 180 degrees. Without them, profit takers show the up tick and stops show the down
        // tick.
        if (inverseTicksColor) {
            imageView.setImageResource(profitTaker ? R.drawable.ic_tick_down : R.drawable.ic_tick_up);
            imageView.setRotation(180.f);
        } else {
            imageView.setImageResource(profitTaker ? R.drawable.ic_tick_up : R.drawable.ic_tick_down);
        }
    }

    /**
     * Shows the account and populates simple label/value rows summarising the exit strategy
     * order parameters (instrument, order size, order type, prices, etc.).
     */
    public final void populateDetails(final LorreVikSubscription subscription) {
        OrderParamAccessor orderData = subscription.getOrderData();
        OrderRulesResponse orderRulesResponse = subscription.getRulesValue();
        Account account = AllocationDataHolder.getAccount(orderData.getDescription());
        // A missing account shows an empty account field instead of failing.
        String accountID = account != null ? account.getId() : "";

        ((TextView) rootView.findViewById(R.id.account)).setText(accountID);

        AttachOrderBuilder profitTakerSideValue = subscription.getProfitTakerSideValue();
        AttachOrderBuilder stopLossSideValue = subscription.getStopLossSideValue();

        ViewGroup detailsContainer = (LinearLayout) rootView.findViewById(R.id.details_container);
        // Clearing the container first means repeated calls replace the rows rather than appending
        // duplicates.
        detailsContainer.removeAllViews();

        OrderSide parentOrderSide = OrderSide.fromCode(orderData.getShortcut());
        SecurityType securityType = SecurityType.fromCode(orderData.getHint());
        Number numericValue = orderData.getNumericValue();
        // A null quantity is formatted as a size of 0.
        double orderSize = numericValue != null ? numericValue.doubleValue() : 0;
        String displayPattern = orderRulesResponse != null ? orderRulesResponse.getDisplayPattern() : null;
        // When there is no rules response, formatting falls back to a null display pattern, an
        // empty size suffix and null size rules.
        String fmtAmount = OrderRulesResponse.formatAttachPrice(orderSize, false, displayPattern, securityType, orderRulesResponse != null ? orderRulesResponse.getSizeSuffix() : "", TextFormatter.toDisplayString(orderData.isRequired(), false), parentOrderSide.getSideLabel(), false, orderRulesResponse != null ? orderRulesResponse.getSizeRules() : null);

        boolean isDependentAttach = profitTakerSideValue.isEnabled();
        boolean isOCOAttach = stopLossSideValue.isEnabled();

        // Profit taker and stop loss both enabled gives the OCO label, and only the profit taker
        // gives LIMIT. If the profit taker is disabled, the type is STOP whatever the stop-loss
        // state.
        String stopType = isDependentAttach ? (isOCOAttach ? ResourceStrings.getString(R.string.EXIT_STRATEGY_OCO_METHOD_LABEL) : OrderTypeToken.LIMIT.getDescription()) : OrderTypeToken.STOP.getDescription();
        String contract = Contract.describe(subscription.getRecord());

        List<Pair<String, String>> listDetails = new ArrayList<>();

        listDetails.add(new Pair<>(ResourceStrings.getString(R.string.EXIT_STRATEGY_INSTRUMENT_LABEL), contract));
        listDetails.add(new Pair<>(ResourceStrings.getString(R.string.EXIT_STRATEGY_ORDER_SIZE_LABEL), fmtAmount));
        listDetails.add(new Pair<>(ResourceStrings.getString(R.string.EXIT_STRATEGY_ORDER_TYPE_LABEL), stopType));
        // Price rows appear only for the sides that are enabled, so the list has between five and
        // seven rows.
        if (isDependentAttach) {
            String price = profitTakerSideValue.getOrder().getPriceText();
            listDetails.add(new Pair<>(ResourceStrings.getString(R.string.EXIT_STRATEGY_PROFIT_PRICE_LABEL), price));
        }
        if (isOCOAttach) {
            String price = stopLossSideValue.getOrder().getPriceText();
            listDetails.add(new Pair<>(ResourceStrings.getString(R.string.EXIT_STRATEGY_STOP_PRICE_LABEL), price));
        }
        // Time in force is always shown as GTC, and the outside-RTH row always shows the "no"
        // label.
        listDetails.add(new Pair<>(ResourceStrings.getString(R.string.EXIT_STRATEGY_TIF_LABEL), TimeInForce.GTC.getDescription()));
        listDetails.add(new Pair<>(ResourceStrings.getString(R.string.EXIT_STRATEGY_OUTSIDE_RTH_LABEL), ResourceStrings.getString(R.string.EXIT_STRATEGY_NO_OUTSIDE_RTH_LABEL)));

        LayoutInflater layoutInflater = getLayoutInflater();
        for (Pair<String, String> pair : listDetails) {
            // Passing the container with attachToRoot false gives the row the container's layout
            // params; addView below does the actual attaching.
            View view = layoutInflater.inflate(R.layout.exit_strategy_details_row, detailsContainer, false);
            ((TextView) view.findViewById(R.id.label)).setText(pair.first);
            ((TextView) view.findViewById(R.id.value)).setText(pair.second);
            detailsContainer.addView(view);
        }
    }

    /**
     * Populates the control views with values provided by the subscription.
     */
    public void bindView(final LorreVikActivity lorreVikActivity, final Bundle savedInstanceState) {
        LorreVikSubscription subscription = lorreVikActivity.getSubscription();

        // Each row is bound from its own builder, and a disabled builder leaves that row hidden.
        bindAttachRow(R.id.profit_attach, subscription.getProfitTakerSideValue());
        bindAttachRow(R.id.stop_attach, subscription.getStopLossSideValue());

        View mdApiErrorView = rootView.findViewById(R.id.md_api_error_banner);
        TextView textViewMDApiError = rootView.findViewById(R.id.md_api_error_text);
        Record record = subscription.getRecord();
        String displaySymbol = record.getDisplaySymbol();
        // The banner is shown only when the record has no display symbol, and it is hidden again
        // as soon as one is present.
        if (StringUtils.isEmpty(displaySymbol)) {
            mdApiErrorView.setVisibility(View.VISIBLE);
            String symbol = BaseUIUtil.appendSuffix(displaySymbol, record.getDisplayMode());
            textViewMDApiError.setText(ResourceStrings.formatString(R.string.EXIT_STRATEGY_MD_API_ERROR, symbol));
        } else {
            mdApiErrorView.setVisibility(View.GONE);
        }

        // The details list is rebuilt on every bind, after the attach rows and the banner have
        // been set.
        populateDetails(subscription);
    }
}
