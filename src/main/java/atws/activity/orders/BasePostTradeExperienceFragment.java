/*
 * Base fragment for the screen shown after an order is placed: a row of icons animated through
 * loading, submitted, filled and cancelled states, an error panel driven by record updates, and
 * actions that open order editing, transaction history, recurring investment and protective collar
 * screens. iconStatus and subscribeState are written to the saved state in onSaveState and read
 * back in onViewCreatedGuarded, while orderId comes from the fragment arguments in
 * onCreateGuarded2. setIconStatus compares each new status with iconStatus so that only a change
 * starts a new animation. Subclasses build their own views in initViews, which runs after every
 * icon and the error panel are bound.
 */
package atws.activity.orders;

import common.StringUtils;

import app.navigation.ServiceLocator;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import atws.activity.base.BaseFragment;
import atws.app.R;
import atws.shared.activity.orders.AbstractOrderActivity;
import atws.shared.activity.orders.ManualCancelTimeDialog;
import atws.shared.activity.orders.OrderCancelHelper;
import atws.shared.options.OptionsUtils;
import atws.shared.persistent.PersistentSettings;
import atws.shared.recurringinvestment.RecurringInvestmentManager;
import atws.shared.recurringinvestment.RecurringInvestmentRow;
import atws.shared.transactionhistory.TransactionHistoryMode;
import atws.shared.transactionhistory.TransactionHistoryPageType;
import atws.shared.transactionhistory.TransactionHistoryIntentBuilder;
import atws.shared.util.BaseUIUtil;

import control.OrderSide;
import control.Record;

import resources.ResourceStrings;

import contractdetails.ContractDetailsData;

import oca.OcaView;

import orders.Order;

import atws.shared.activity.orders.RecordView;

import org.json.JSONException;

public abstract class BasePostTradeExperienceFragment<T extends AbstractOrderActivity> extends BaseFragment<T> implements OrderCancelHelper.CancelHost, OcaView, RecordView {

    /**
     * Held in subscribeState, which starts as SUBSCRIBED and survives recreation through the saved
     * state bundle.
     */
    public enum OrderStatusRequest {
        SUBSCRIBED,
        SUCCEEDED,
        FAILED
    }
    /**
     * NONE means no state has been shown yet; the first view creation turns it into LOADING.
     */
    public enum OrderIconStatus {
        NONE,
        LOADING,
        SUBMITTED,
        FILLED,
        CANCELLED,
        FAILED

    }

    public ImageView errorIcon;
    public OrderStatusRequest subscribeState = OrderStatusRequest.SUBSCRIBED;
    /**
     * Order id from the arguments, or Long.MAX_VALUE when there are no arguments or the key is
     * absent; getOrderId prefers the subscription's live id over this one.
     */
    public Long orderId;
    public ImageView loadingIcon;
    public ImageView submittedCircleIcon;
    public ImageView submittedMarkIcon;
    public ImageView filledIcon;
    public ImageView cancelledIcon;
    /**
     * Last status applied by setIconStatus, used there to skip restarting the same animation and
     * to restore icons after CANCELLED or FAILED.
     */
    public OrderIconStatus iconStatus = OrderIconStatus.NONE;
    /**
     * At most one running icon animation is kept here; cancelIconAnimation stops it before the
     * next one is assigned.
     */
    public AnimatorSet iconAnimation = null;
    public View errorPanel;
    public TextView errorText;

    @Override
    public void onCreateGuarded2(Bundle savedInstanceState) {
        getSubscription4();
        FragmentActivity host = getActivity2();
        if (host != null) {
            // A manual cancel time dialog that was showing before recreation is found by its tag
            // and wired to a new OrderCancelHelper bound to this fragment, so its callbacks reach
            // the current instance.
            Fragment f = host.getSupportFragmentManager().findFragmentByTag("manualCancelTimeTag");
            if (f != null) {
                new OrderCancelHelper(this).initDialog((ManualCancelTimeDialog) f);
            }
        }

        Bundle savedArguments = getArguments();
        orderId = savedArguments != null ? savedArguments.getLong("atws.act.order.orderId", Long.MAX_VALUE) : Long.MAX_VALUE;
        getLogger().log("BasePostTradeExperienceFragment.created for orderId=" + orderId + ": " + this);
    }

    @Override
    public void onRestoreHook() {
        super.onRestoreHook();
        // Refreshes the recurring investment data on restore so that later lookups such as
        // findByConid in openRecurringInvestment work from updated rows.
        RecurringInvestmentManager.instance().update(requireContext());
    }

    @Override
    public void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        // These keys must match the ones read back in onViewCreatedGuarded.
        outState.putSerializable("ORDER_SUBSCRIBE_STATE", subscribeState);
        outState.putSerializable("ORDER_ICON_STATUS", iconStatus);
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);

        // Icons are bound before the restore step because both branches below write their alpha.
        errorIcon = view.findViewById(R.id.ERROR);
        loadingIcon = view.findViewById(R.id.ACCOUNT_SELECTOR_LAYOUT);
        submittedCircleIcon = view.findViewById(R.id.CANCELLED);
        submittedMarkIcon = view.findViewById(R.id.PARENT_ORDER_ICON);
        filledIcon = view.findViewById(R.id.REFRESH_ICON);
        cancelledIcon = view.findViewById(R.id.CHECKMARK);

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("ORDER_ICON_STATUS")) {
                iconStatus = (OrderIconStatus) savedInstanceState.getSerializable("ORDER_ICON_STATUS");
            }
            if (savedInstanceState.containsKey("ORDER_SUBSCRIBE_STATE")) {
                subscribeState = (OrderStatusRequest) savedInstanceState.getSerializable("ORDER_SUBSCRIBE_STATE");
            }
        }

        // A fresh fragment starts the loading animation; a restored one skips animations and sets
        // alpha directly, so only the icon for the saved status is visible, for example a restored
        // FILLED leaves filledIcon at 1 and the other four at 0.
        if (iconStatus == OrderIconStatus.NONE) {
            setIconStatus(OrderIconStatus.LOADING);
        } else {
            loadingIcon.setAlpha(iconStatus == OrderIconStatus.LOADING ? 1.0f : 0.0f);
            submittedCircleIcon.setAlpha(iconStatus == OrderIconStatus.SUBMITTED ? 1.0f : 0.0f);
            submittedMarkIcon.setAlpha(iconStatus == OrderIconStatus.SUBMITTED ? 1.0f : 0.0f);
            cancelledIcon.setAlpha(iconStatus == OrderIconStatus.CANCELLED ? 1.0f : 0.0f);
            filledIcon.setAlpha(iconStatus == OrderIconStatus.FILLED ? 1.0f : 0.0f);
        }

        // onRecordChanged uses these two views without null checks, so record updates must arrive
        // after this point.
        errorPanel = view.findViewById(R.id.ERROR_PANEL);
        errorText = view.findViewById(R.id.ERROR_TEXT);
        // Called last so subclasses can use every field bound above.
        initViews();
    }

    @Override
    public DialogInterface.OnDismissListener getDismissListener() {
        return null;
    }

    /**
     * Returns the subscription's order id when one exists, otherwise the argument id, which can be
     * Long.MAX_VALUE.
     */
    @Override
    public Long getOrderId() {
        final Long orderId = getSubscriptionOrderId();
        return orderId == null ? this.orderId : orderId;
    }

    @Override
    public Runnable getCancelAction() {
        return null;
    }

    /**
     * Builds an order screen intent from a copy of the arguments, so the fragment's own arguments
     * are left unchanged, adding the current side code and order id when known.
     */
    public Intent createOrderIntent() {
        final Bundle arguments = new Bundle(getArguments());
        final OrderSide orderSide = getOrderSide();
        if (orderSide != null) {
            arguments.putChar("atws.act.contractdetails.orderSide", orderSide.getCode());
        }
        final Long orderId = getSubscriptionOrderId();
        if (orderId != null) {
            arguments.putLong("atws.act.order.orderId", orderId);
        }

        Intent intent = new Intent(getContext(), ServiceLocator.getPageIntentFactory().getOrderActivityClass());
        intent.putExtras(arguments);
        // The exit strategy prices and OCA group id are removed from the intent after putExtras,
        // so the new order screen does not receive them even though the copied arguments carried
        // them.
        intent.removeExtra("atws.activity.exit.strategy.profit.taker.price");
        intent.removeExtra("atws.activity.exit.strategy.stop.loss.price");
        intent.removeExtra("atws.act.order.oca_group_id");
        return intent;
    }

    /**
     * Uses the conid of the subscription's record: an existing recurring investment for that
     * contract opens for editing, otherwise the creation flow opens.
     */
    public void openRecurringInvestment() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            getLogger().err("createOrModifyRecurringInvestment. Can't open SSO action. Activity is null");
            return;
        }
        int conId = ((AbstractOrderActivity) getOrCreateSubscription2()).getRecord().getContractKey().getConid();
        RecurringInvestmentRow row = RecurringInvestmentManager.instance().findByConid(conId);
        if (row != null) {
            RecurringInvestmentManager.openExisting(activity, row.getId(), row.getData());
        } else {
            // Going to the creation flow turns the post-trade recurring investment ad setting off.
            PersistentSettings.instance.setRecurringInvestmentsPostTradeAds(false);
            RecurringInvestmentManager.openCreate(activity, conId);
        }
    }

    /**
     * Builds a trades history intent filtered to this order; the symbol prefers the extended
     * symbol argument and falls back to the plain one, and the arguments are read without a null
     * check.
     */
    public Intent buildTransactionHistoryIntent() {
        final Bundle args = getArguments();
        return new TransactionHistoryIntentBuilder(TransactionHistoryPageType.TRADES)
                .mode(TransactionHistoryMode.ORDER_MANAGEMENT)
                .conidExchange(args.getString("atws.activity.conidExchange", null))
                .symbol(args.getString("atws.activity.symbol.extended", args.getString("atws.activity.symbol", null)))
                .underlyingSecType(args.getString("atws.activity.underlying.secType", null))
                .orderId(args.getLong("atws.act.order.orderId", Long.MAX_VALUE))
                .contractDetails((ContractDetailsData) args.getParcelable("atws.contractdetails.data"))
                .filterByOrder(true)
                .build(getContext());
    }

    /**
     * Hook that subclasses can override to keep the error panel hidden in onRecordChanged.
     */
    public boolean canShowError() {
        return true;
    }

    /**
     * Called once at the end of onViewCreatedGuarded, after all base views are bound.
     */
    public abstract void initViews();

    /** Asks for a fresh state of the order. */
    public void onOrderUpdateRequested() {
    }

    /** Shows the contract's recurring investment; told on each record change. */
    public void updateRecurringInvestment(Record record) {
    }

    @Override
    public void prepareCancel() {
        // Resets loading on the order activity before a cancel, and does nothing when no
        // subscription is found.
        AbstractOrderActivity orderActivity = (AbstractOrderActivity) getSubscription4();
        if (orderActivity != null) {
            orderActivity.resetLoading();
        }
    }

    /**
     * Maps the first character of the order's side string through OrderSide.fromCode; null when
     * there is no subscription, no order or no side.
     */
    public OrderSide getOrderSide() {
        final AbstractOrderActivity subscription = (AbstractOrderActivity) getSubscription4();
        final Order order = subscription != null ? subscription.getOrder() : null;
        return order != null && order.hasSide() ? OrderSide.fromCode(StringUtils.firstChar(order.getSide())) : null;
    }

    public void openPositionProtect() {
        AbstractOrderActivity orderActivity = (AbstractOrderActivity) getSubscription4();
        if (orderActivity != null) {
            Record rec = orderActivity.getRecord();
            OptionsUtils.openProtectiveCollar(rec, rec, getHostActivity(), getLogger());
        } else {
            getLogger().err(".openPositionProtect. Failed: subscription not found");
        }
    }

    /**
     * Null when there is no subscription, no order or no order id, which lets callers fall back to
     * the argument id.
     */
    public Long getSubscriptionOrderId() {
        final AbstractOrderActivity subscription = (AbstractOrderActivity) getSubscription4();
        Order order = subscription != null ? subscription.getOrder() : null;
        return order != null && order.getOrderId() != null ? Long.valueOf(order.getOrderId()) : null;
    }

    /**
     * View alpha picks which icon shows while image alpha undoes the zeroing done by the
     * CANCELLED, FAILED and NONE branches; setting iconStatus to NONE makes the next setIconStatus
     * call see a change and start its animation.
     */
    public void resetIcons() {
        submittedCircleIcon.setAlpha(0.0f);
        loadingIcon.setAlpha(1.0f);
        submittedMarkIcon.setAlpha(0.0f);
        filledIcon.setAlpha(0.0f);
        cancelledIcon.setAlpha(0.0f);

        loadingIcon.setImageAlpha(255);
        submittedMarkIcon.setImageAlpha(255);
        submittedCircleIcon.setImageAlpha(255);
        filledIcon.setImageAlpha(255);
        cancelledIcon.setImageAlpha(255);

        iconStatus = OrderIconStatus.NONE;
    }

    @Override
    public void onRecordChanged(Record rec) {
        // The panel shows only when the record has a snapshot request time above zero and
        // canShowError allows it, with that time formatted in the record's time zone; a time of 0
        // hides the panel.
        if (rec.lastSnapshotRequestTime() > 0 && canShowError()) {
            errorPanel.setVisibility(View.VISIBLE);
            errorText.setText(ResourceStrings.getString(2132086037, BaseUIUtil.formatTime(rec.lastSnapshotRequestTime(), rec.getTimeZone())));
        } else {
            errorPanel.setVisibility(View.GONE);
        }
        // Runs on every record change, whichever branch was taken above.
        updateRecurringInvestment(rec);
    }

    public boolean isRecurringInvestmentAllowed(Record rec) {
        // False for a null record, an unsupported contract, or when the manager reports the
        // feature disabled.
        return rec != null && rec.supportsRecurringInvestment() && RecurringInvestmentManager.instance().isEnabled();
    }

    public final void cancelIconAnimation() {
        // Only a running animation is cancelled and cleared; a finished one stays referenced until
        // the next assignment replaces it.
        if (iconAnimation != null  && iconAnimation.isRunning()) {
            iconAnimation.cancel();
            iconAnimation = null;
        }
    }

    public void setIconStatus(OrderIconStatus status) {
        // the cancel animation and the failed state hide the other icons, so bring them back before showing a new state
        if ((iconStatus == OrderIconStatus.CANCELLED || iconStatus == OrderIconStatus.FAILED) && (status == OrderIconStatus.LOADING || status == OrderIconStatus.SUBMITTED || status == OrderIconStatus.FILLED)) {
            resetIcons();
        }

        // The error icon is visible for FAILED and hidden for every other status.
        BaseUIUtil.setVisible(errorIcon, status == OrderIconStatus.FAILED);

        switch (status) {
            case LOADING:
                // Repeated LOADING updates do not restart the spinner.
                if (iconStatus != OrderIconStatus.LOADING) {
                    cancelIconAnimation();
                    // The loaded animator resource must be an AnimatorSet, or this cast fails.
                    iconAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), 2130837577);
                    iconAnimation.setTarget(loadingIcon);
                    iconAnimation.start();
                }
                break;

            case SUBMITTED:
                if (iconStatus != OrderIconStatus.SUBMITTED) {
                    cancelIconAnimation();
                    // Child indexes must match the resource: child 0 drives the loading icon,
                    // child 1 is a nested set whose three children drive the circle, the mark and
                    // the loading icon again, and a mismatch throws at the casts or lookups.
                    iconAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), 2130837578);
                    ((Animator) iconAnimation.getChildAnimations().get(0)).setTarget(loadingIcon);
                    ((Animator) ((AnimatorSet) iconAnimation.getChildAnimations().get(1)).getChildAnimations().get(0)).setTarget(submittedCircleIcon);
                    ((Animator) ((AnimatorSet) iconAnimation.getChildAnimations().get(1)).getChildAnimations().get(1)).setTarget(submittedMarkIcon);
                    ((Animator) ((AnimatorSet) iconAnimation.getChildAnimations().get(1)).getChildAnimations().get(2)).setTarget(loadingIcon);
                    iconAnimation.start();
                }
                break;

            case FILLED:
                if (iconStatus != OrderIconStatus.FILLED) {
                    cancelIconAnimation();
                    // Rotation is reset because cancelling a running animator leaves its
                    // properties where it stopped.
                    loadingIcon.setRotation(0);
                    iconAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), 2130837576);
                    // The filled set holds two nested sets of three children each, targeted in the
                    // order the resource defines them.
                    AnimatorSet subAnim = (AnimatorSet) iconAnimation.getChildAnimations().get(0);
                    ((Animator) subAnim.getChildAnimations().get(0)).setTarget(loadingIcon);
                    ((Animator) subAnim.getChildAnimations().get(1)).setTarget(loadingIcon);
                    ((Animator) subAnim.getChildAnimations().get(2)).setTarget(submittedCircleIcon);
                    subAnim = (AnimatorSet) iconAnimation.getChildAnimations().get(1);
                    ((Animator) subAnim.getChildAnimations().get(0)).setTarget(loadingIcon);
                    ((Animator) subAnim.getChildAnimations().get(1)).setTarget(submittedMarkIcon);
                    ((Animator) subAnim.getChildAnimations().get(2)).setTarget(filledIcon);
                    iconAnimation.start();
                }
                break;

            case CANCELLED:
                if (iconStatus != OrderIconStatus.CANCELLED) {
                    cancelIconAnimation();
                    // Image alpha is zeroed on every icon but the cancel mark so only it is drawn;
                    // resetIcons later sets these back to 255.
                    loadingIcon.setImageAlpha(0);
                    submittedMarkIcon.setImageAlpha(0);
                    submittedCircleIcon.setImageAlpha(0);
                    filledIcon.setImageAlpha(0);
                    iconAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), 2130837575);
                    ((Animator) iconAnimation.getChildAnimations().get(0)).setTarget(cancelledIcon);
                    iconAnimation.start();
                }
                break;

            // Both hide all five icons through image alpha with no animation; for FAILED only the
            // error icon stays visible.
            case NONE:
            case FAILED:
                loadingIcon.setImageAlpha(0);
                submittedMarkIcon.setImageAlpha(0);
                submittedCircleIcon.setImageAlpha(0);
                filledIcon.setImageAlpha(0);
                cancelledIcon.setImageAlpha(0);
                break;
        }
        // Stored after the switch so the guards above compared against the previous status.
        iconStatus = status;
    }
}
