/*
 * Builds and updates the trade button panel of a contract details page, switching between two
 * layouts. The full layout turns three ViewStubs into the primary, secondary and order buttons.
 * The compact icon layout finds those buttons directly by id. `isOpenAccountVisible` picks the
 * layout, and `iconMode` remembers which one is in place so that `onUpdate` re-inflates only when
 * that choice flips. `onCreateViews` must run before `onUpdate`, since it wires `buttonContainer`,
 * the open-account view and the colours that the update path reads. `onUpdate` then shows, hides,
 * enables and wires each button from the subscription's trade, selection and position state.
 */
package impact.contractdetails;

import app.contract.SecurityType;

import resources.ResourceStrings;

import app.details.views.ContractSectionListener;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import atws.activity.contractdetails.BaseTradingRestrictedBottomSheetDialog;
import atws.activity.contractdetails.ContractButtonsAdapter;
import atws.activity.contractdetails.OptionFlagHelper;
import atws.app.R;
import atws.impact.contractdetails3.components.ImpactTradingRestrictedBottomSheetDialog;
import atws.impact.dialogs.openaccount.ImpactNonClientOpenAccountBottomSheetDialog;
import atws.shared.activity.orders.OrderUtils;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.ConnectionUtils;
import atws.shared.util.RecordUtils;

import com.google.android.material.button.MaterialButton;

import control.AppType;
import control.FeatureFlags;
import control.Record;

import java.util.List;

import portfolio.PortfolioHelper;
import portfolio.PositionUtils;

import utils.FeaturesHelper;
import utils.TextFormatter;

public class ImpactButtonsPanelAdapter extends ContractButtonsAdapter {

    /**
     * Fields are assigned in `onCreateViews` or by the two inflate methods; the button fields are
     * replaced each time a layout is inflated, so any earlier reference becomes stale.
     */
    public View openAccountView;
    public ViewGroup buttonContainer;
    public MaterialButton secondaryButton;
    public MaterialButton primaryButton;
    public MaterialButton orderButton;
    /**
     * True while the compact icon layout is inflated, as decided by the last `updateLayout` call.
     */
    public boolean iconMode;
    public ColorStateList normalTextColor;
    public ColorStateList tintColor;

    public ImpactButtonsPanelAdapter(ContractSectionListener subscription) {
        super(subscription);
    }

    /**
     * Decides whether the secondary button is needed. The result is false when the feature flag is
     * off. With no primary record it is just the symbol match of `secondary`. Otherwise the
     * primary must match, and `secondary` must be present, not a spread, and not allowed to trade.
     * Example: the flag is on, the primary matches, and the secondary is a non-spread record that
     * may not trade, so the result is true.
     */
    public static boolean needsOptionsPermission(Record secondary, Record primary) {
        boolean disabled = !FeatureFlags.isOptionsPermissionCheckEnabled();
        if (disabled) {
            return false;
        }
        if (primary == null) {
            return RecordUtils.hasSymbolMatch(secondary);
        }
        return RecordUtils.hasSymbolMatch(primary) && secondary != null && !SecurityType.fromCode(secondary.secType()).isSpread() && !secondary.isTradingAllowed();
    }

    @Override
    public void onDetach() {
        // do nothing here
    }

    @Override
    public boolean isGlobalTraderMode() {
        // Global trader mode holds while connected, or always under the hsbc app type whatever the
        // connection.
        return ConnectionUtils.isConnected() || AppType.hsbc();
    }

    @Override
    public List getButtons() {
        // The panel's own buttons are appended after the base list, in this order: primary,
        // secondary, open-account view, order.
        final List buttons = super.getButtons();
        buttons.add(primaryButton);
        buttons.add(secondaryButton);
        buttons.add(openAccountView);
        buttons.add(orderButton);
        return buttons;
    }

    @Override
    public void hideButtons() {
        // The container and both extra buttons are hidden together; `onClear` repeats the same
        // three steps after the base clear.
        buttonContainer.setVisibility(View.GONE);
        primaryButton.setVisibility(View.GONE);
        secondaryButton.setVisibility(View.GONE);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // The order button is hidden on every visibility change, whichever way it goes.
        orderButton.setVisibility(View.GONE);
    }

    @Override
    public void onClear() {
        super.onClear();
        buttonContainer.setVisibility(View.GONE);
        primaryButton.setVisibility(View.GONE);
        secondaryButton.setVisibility(View.GONE);
    }

    @Override
    public void updateDividerVisibility() {
        super.updateDividerVisibility();
        // The message divider is always hidden here, after the base logic has set the other
        // dividers.
        BaseUIUtil.setVisibleOrGone(rootView.findViewById(R.id.divider_message), false);
    }

    @Override
    public void onCreateViews() {
        super.onCreateViews();
        // Colours are resolved once from the activity and reused by `onUpdate` when it restyles
        // the exercise or lapse button.
        normalTextColor = ContextCompat.getColorStateList(subscription.getActivity(), R.color.text_color_primary);
        tintColor = BaseUIUtil.getThemeColorStateList(subscription.getActivity(), R.attr.atws_accent);
        openAccountView = rootView.findViewById(R.id.open_account_container);
        openAccountView.setOnClickListener(this::onOpenAccountClick);
        buttonContainer = rootView.findViewById(R.id.button_panel_panel);
        // Inflates the initial layout, which also sets `iconMode`; it needs `buttonContainer`,
        // assigned just above.
        updateLayout();
        updateDividerVisibility();
    }

    @Override
    public String getName() {
        return "ImpactButtonsPanelAdapter";
    }

    @Override
    public void addViewsToContainer() {
        // Clearing first lets these views be re-added on repeated calls: a view that still has a
        // parent cannot be added again. The adds fix the vertical order: message, buttons, the
        // three rows and the open-account view in between.
        rootView.removeAllViews();
        rootView.addView(messageView);
        rootView.addView(buttonContainer);
        rootView.addView(firstRow);
        rootView.addView(secondRow);
        rootView.addView(openAccountView);
        rootView.addView(thirdRow);
    }

    @Override
    public void onUpdate() {
        // Compares the stored layout choice with the current one. Re-inflating before
        // `super.onUpdate` means the base update and the code below work on the new buttons.
        final boolean iconModeChanged = iconMode != isOpenAccountVisible();
        if (iconModeChanged) {
            updateLayout();
        }
        super.onUpdate();
        // Computed once and used by both branches below.
        final boolean needsSecondaryButton = needsOptionsPermission(subscription.getRecord(), subscription.getPrimaryRecord());
        if (subscription.canTrade()) {

            final Record record = subscription.getRecord();
            buttonContainer.setVisibility(View.VISIBLE);

            // Within the trading branch, only option records get the extra handling; other records
            // keep whatever the base update set.
            if (OptionFlagHelper.isOptionRecord(record)) {

                if (subscription.isSelectable()) {
                    primaryButton.setVisibility(View.VISIBLE);
                    // A listener is attached only when selection is enabled; a disabled primary
                    // button keeps any earlier listener.
                    boolean isEnabled = subscription.isSelectionEnabled();
                    primaryButton.setEnabled(isEnabled);
                    if (isEnabled) {
                        primaryButton.setOnClickListener(clickListener);
                    }
                } else {
                    primaryButton.setVisibility(View.GONE);
                }

                secondaryButton.setVisibility(needsSecondaryButton ? View.VISIBLE : View.GONE);
                secondaryButton.setOnClickListener(clickListener);

                // A held position turns the buy or sell button into an exercise or lapse action
                // when that is possible; otherwise the message replaces the whole panel.
                if (record.position() != null) {
                    if (PositionUtils.canExerciseOrLapse(record)) {
                        // A closing position picks the sell button and the SELL label; any other
                        // position picks buy.
                        boolean isActionSell = PortfolioHelper.isClosing(record);
                        final String sLabelDependsOnAction = ResourceStrings.getString(isActionSell ? R.string.SELL : R.string.BUY);
                        // label framed by dots: the leading one is transparent, the trailing one a bold superscript
                        final String sResult = "\u2022" + sLabelDependsOnAction + "\u2022";
                        final SpannableString spannable = new SpannableString(sResult);
                        // The following spans all apply to the last character, the trailing dot:
                        // raised, primary-coloured and bold. The transparent span covers only
                        // index 0, so the leading dot still takes width but is not seen.
                        spannable.setSpan(new BaselineShiftSpan(), spannable.length() - 1, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(new ForegroundColorSpan(BaseUIUtil.getViewThemeColor(buyButton, R.attr.atws_tkl_primary)), spannable.length() - 1, spannable.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, 1,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(new StyleSpan(Typeface.BOLD), spannable.length() - 1, spannable.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        MaterialButton sellBuyButton = (MaterialButton)(isActionSell ? sellButton : buyButton);
                        // In icon mode outside hsbc the button gets an icon; in every other case
                        // it gets the accent tint instead.
                        if (!AppType.hsbc() && iconMode) {
                            setButtonIcon(sellBuyButton, isActionSell ? 2131231037 : 2131231033);
                        } else {
                            ViewCompat.setBackgroundTintList(sellBuyButton, tintColor);
                        }
                        // The alternate listener replaces the normal one, so a tap runs the
                        // exercise or lapse action rather than a plain buy or sell.
                        sellBuyButton.setOnClickListener(altClickListener);
                        sellBuyButton.setText(spannable);
                        sellBuyButton.setTextColor(normalTextColor);
                        messageView.setVisibility(View.GONE);
                    } else {
                        // Without an exercise or lapse option the message is shown and the
                        // container, buy, sell and secondary buttons are all hidden.
                        messageView.setVisibility(View.VISIBLE);
                        buttonContainer.setVisibility(View.GONE);
                        ((MaterialButton) buyButton).setVisibility(View.GONE);
                        ((MaterialButton) sellButton).setVisibility(View.GONE);
                        secondaryButton.setVisibility(View.GONE);
                    }
                } else {
                    messageView.setVisibility(View.GONE);
                }

                // When trading is not allowed the message visibility is recomputed; otherwise the
                // order button is wired to the common listener.
                if (!subscription.getRecord().isTradingAllowed()) {
                    updateMessageVisibility();
                } else {
                    orderButton.setOnClickListener(clickListener);
                }
            }
        } else {
            // Even when the record cannot be traded, a needed options permission keeps the panel
            // visible with only the secondary button, whose click starts the request.
            if (needsSecondaryButton) {
                // only the secondary button is shown
                firstRow.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.VISIBLE);
                primaryButton.setVisibility(View.GONE);
                ((MaterialButton) buyButton).setVisibility(View.GONE);
                ((MaterialButton) sellButton).setVisibility(View.GONE);
                secondaryButton.setVisibility(View.VISIBLE);
                secondaryButton.setOnClickListener(clickListener);
                updateMessageVisibility();
            }
        }
    }

    @Override
    public BaseTradingRestrictedBottomSheetDialog createRestrictedDialog(CharSequence title) {
        return ImpactTradingRestrictedBottomSheetDialog.newInstance(title);
    }

    @Override
    public void onRecordChanged(Record record) {
        super.onRecordChanged(record);
        // The order button's visibility follows `OrderUtils.isFeatureDisabledForOrder` for the new
        // record.
        BaseUIUtil.setVisibleOrGone(orderButton, OrderUtils.isFeatureDisabledForOrder(record));
    }

    public final void inflateTradingButtons() {
        // Removing the old layout first means the `findViewById` calls below find the freshly
        // inflated buttons and stubs, not earlier ones. Inflating against `rootView` without
        // attaching gives the view its layout params.
        buttonContainer.removeAllViews();
        View view = LayoutInflater.from(buttonContainer.getContext()).inflate(R.layout.impact_button_panel, rootView, false);
        buttonContainer.addView(view);
        buttonContainer.requestLayout();
        buyButton = rootView.findViewById(R.id.buy);
        sellButton = rootView.findViewById(R.id.sell);
        thirdButton = rootView.findViewById(R.id.close);
        fourthButton = rootView.findViewById(R.id.send_order);
        // For global trader the sell button gets a red tint, and each stub is inflated through a
        // theme wrapper so its button takes the outlined style.
        boolean globalTrader = AppType.globalTrader();
        if (globalTrader) {
            ((MaterialButton)sellButton).setBackgroundTintList(AppCompatResources.getColorStateList(((MaterialButton)sellButton).getContext(), R.color.text_color_red));
        }

        ViewStub cdStub = rootView.findViewById(R.id.contract_details_stub);
        if (globalTrader) {
            Context ctx = new ContextThemeWrapper(cdStub.getContext(), R.style.MaterialButton_OutlinedButton_GT);
            cdStub.setLayoutInflater(LayoutInflater.from(ctx));
        }
        // A ViewStub can be inflated only once and is replaced by its view, which is why a fresh
        // layout is inflated each time before these calls.
        primaryButton = (MaterialButton) cdStub.inflate();

        ViewStub equivalencyStub = rootView.findViewById(R.id.equivalency_stub);
        if (globalTrader) {
            Context ctx = new ContextThemeWrapper(equivalencyStub.getContext(), R.style.MaterialButton_OutlinedButton_GT);
            equivalencyStub.setLayoutInflater(LayoutInflater.from(ctx));
        }
        secondaryButton = (MaterialButton) equivalencyStub.inflate();

        ViewStub orderTicketStub = rootView.findViewById(R.id.order_ticket_stub);
        if (globalTrader) {
            Context ctx = new ContextThemeWrapper(orderTicketStub.getContext(), R.style.MaterialButton_OutlinedButton_GT);
            orderTicketStub.setLayoutInflater(LayoutInflater.from(ctx));
        }
        orderButton = (MaterialButton) orderTicketStub.inflate();

        // Texts are set after all buttons are assigned, because `updateButtonTexts` reads every
        // button field.
        updateButtonTexts();
    }

    /**
     * Compact icon layout, with an hsbc-specific variant. Here the stub ids name plain buttons,
     * found directly without inflation.
     */
    public final void inflateOrdersButtons() {
        buttonContainer.removeAllViews();
        int layoutResId;
        if (AppType.hsbc()) {
            layoutResId = R.layout.impact_button_panel_compact_hsbc;
        } else {
            layoutResId = R.layout.impact_button_panel_compact;
        }
        View view = LayoutInflater.from(buttonContainer.getContext()).inflate(layoutResId, rootView, false);
        buttonContainer.addView(view);
        buttonContainer.requestLayout();
        buyButton = rootView.findViewById(R.id.buy);
        sellButton = rootView.findViewById(R.id.sell);
        primaryButton = rootView.findViewById(R.id.contract_details_stub);
        orderButton = rootView.findViewById(R.id.order_ticket_stub);
        thirdButton = rootView.findViewById(R.id.close);
        fourthButton = rootView.findViewById(R.id.send_order);
        // The primary button is shown only when the subscription is selectable.
        BaseUIUtil.setVisibleOrGone(primaryButton, subscription.isSelectable());
        // A label of more than one word may wrap onto two lines. The check reads the layout's own
        // text, because `updateButtonTexts` runs only afterwards.
        if (primaryButton.getText().toString().trim().contains(" ")) {
            primaryButton.setMaxLines(2);
        }
        // Assigns the secondary button and shows it only when an options permission is needed.
        BaseUIUtil.setVisibleOrGone(secondaryButton = rootView.findViewById(R.id.equivalency_stub), needsOptionsPermission(subscription.getRecord(), subscription.getPrimaryRecord()));
        updateButtonTexts();
        // The hsbc app type gets its own icon set; the others use the material icons, with a
        // separate sell icon and red sell text for global trader.
        if (AppType.hsbc()) {
            setButtonIcon((MaterialButton)buyButton, R.drawable.hsbc_add);
            setButtonIcon((MaterialButton)sellButton, R.drawable.hsbc_remove);
            setButtonIcon(secondaryButton, R.drawable.hsbc_sync_alt);
            setButtonIcon(orderButton, R.drawable.hsbc_add);
            setButtonIcon((MaterialButton)thirdButton, R.drawable.hsbc_add);
            setButtonIcon((MaterialButton)fourthButton, R.drawable.hsbc_add);
        } else {
            setButtonIcon((MaterialButton)buyButton, R.drawable.material_ic_buy);
            if (AppType.globalTrader()) {
                ((MaterialButton)sellButton).setTextColor(AppCompatResources.getColorStateList(((MaterialButton)sellButton).getContext(), R.color.text_color_red));
                setButtonIcon((MaterialButton)sellButton, R.drawable.material_ic_gt_sell);
            } else {
                setButtonIcon((MaterialButton)sellButton, R.drawable.material_ic_sell);
            }
            setButtonIcon(secondaryButton, R.drawable.material_ic_options);
            setButtonIcon(orderButton, R.drawable.material_ic_buy);
            setButtonIcon((MaterialButton)thirdButton, R.drawable.material_ic_buy);
            setButtonIcon((MaterialButton)fourthButton, R.drawable.material_ic_buy);
        }
        // The primary button's icon comes from `TextFormatter` in every app type.
        setButtonIcon(primaryButton, TextFormatter.contractDetailsIcon());
    }

    public final void setButtonIcon(MaterialButton button, int icon) {
        button.setIconResource(icon);
    }

    /**
     * Expects the buy, sell, primary, secondary and order buttons to be assigned. The third and
     * fourth buttons may be missing from a layout and are null-checked.
     */
    public final void updateButtonTexts() {
        ((MaterialButton) buyButton).setText(R.string.BUY);
        ((MaterialButton) sellButton).setText(R.string.SELL);
        primaryButton.setText(R.string.CD);
        secondaryButton.setText(R.string.EQUIVLANCY);
        if (thirdButton != null) {
            ((MaterialButton) thirdButton).setText(R.string.CLOSE);
        }
        if (fourthButton != null) {
            ((MaterialButton) fourthButton).setText(R.string.NEWORDER);
        }
        // The order label is formatted with the current branding label.
        String selectTextOrder = ResourceStrings.formatString(R.string.ORDER_NO_PARAMS, FeaturesHelper.Branding.label());
        orderButton.setText(selectTextOrder);
    }

    public final void updateLayout() {
        // Stores the choice so that the next `onUpdate` can detect a change. The compact layout is
        // used exactly when the open-account condition holds.
        iconMode = isOpenAccountVisible();
        if (iconMode) {
            inflateOrdersButtons();
        } else {
            inflateTradingButtons();
        }
    }

    public final boolean isOpenAccountVisible() {
        // `&&` binds tighter than `||`, so hsbc alone satisfies the last group. Example: an option
        // record that can trade on hsbc gives true even when it is not selectable. Outside hsbc it
        // also needs a required permission and selectability.
        return OptionFlagHelper.isOptionRecord(subscription.getRecord())
                && subscription.canTrade()
                && (needsOptionsPermission(subscription.getRecord(), subscription.getPrimaryRecord()) && subscription.isSelectable() || AppType.hsbc());
    }

    public final void onOpenAccountClick(View view) {
        // The sheet is shown with an empty fragment tag on the activity's support fragment
        // manager.
        ImpactNonClientOpenAccountBottomSheetDialog.newInstance().show(
                subscription.getActivity().getSupportFragmentManager(), "");
    }

    /**
     * Superscript span that raises the text by a third of the font ascent.
     */
    public static class BaselineShiftSpan extends SuperscriptSpan {
        public BaselineShiftSpan() {
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            // Ascent is negative, so adding a third of it moves the baseline up. Example: ascent
            // −30 adds −10, raising the text 10 pixels. The same shift is applied when measuring,
            // so layout and drawing agree.
            tp.baselineShift = tp.baselineShift + (int) (tp.ascent() / 3.0f);
        }

        @Override
        public void updateMeasureState(TextPaint tp) {
            tp.baselineShift = tp.baselineShift + (int) (tp.ascent() / 3.0f);
        }
    }
}
