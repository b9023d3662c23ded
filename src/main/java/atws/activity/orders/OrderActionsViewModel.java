/*
 * Inflates a row of order-action buttons from a view stub, keeps one button and one optional raw
 * click listener per OrderAction, and shows, greys out or hides each button according to the order
 * and its records. updateAvailabilities runs updateOrderActions for the order-specific actions and
 * then refreshAvailabilities for the two option actions. Each check yields an (action,
 * availability) pair, and applyAvailabilities writes visibility and the activated flag onto the
 * buttons. When any button changes, a relayout is posted that gives all visible buttons one shared
 * width, on one line or, if the widest label is too wide, on two. Activated buttons answer clicks
 * with a hint popup through HintOnClickListener, and the hint wrappers reuse the listeners stored
 * by setActionClickListener, so those should be registered before availabilities are computed.
 */
package atws.activity.orders;

import atws.app.R;
import common.ILogger;
import common.StringUtils;

import app.contract.SecurityType;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.method.TransformationMethod;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import account.Account;

import atws.activity.orders.posttrade.LorreVikAvailability;
import atws.shared.activity.alerts.AlertsPermissions;
import atws.shared.options.OptionsUtils;
import atws.shared.orders.OrderStatus;
import atws.shared.recurringinvestment.RecurringInvestmentManager;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.ScreenMetrics;

import control.OrderSide;
import control.Record;

import resources.ResourceStrings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;

import kotlin.Triple;

import orders.Order;
import orders.OrderAvailability;
import orders.OrderTypeToken;

import utils.Logger;

public class OrderActionsViewModel {

    /**
     * Each constant has exactly one button in createButtonList, and the EnumMaps keyed by it
     * iterate in this declaration order.
     */
    public enum OrderAction {
        EXIT_STRATEGY,
        OPEN_OE_FOR_MODIFY,
        CANCEL_ORDER,
        CREATE_ALERT,
        DUPLICATE_ORDER,
        OPPOSITE_ORDER,
        RECURRING_INVESTMENT,
        OPTION_WIZARD,
        OPTION_CHAIN,
        PROTECT_POSITION
    }

    /**
     * Inflated layout that holds every action button; it is also used to post relayouts onto the
     * UI thread's queue.
     */
    public final ViewGroup m_container;

    /**
     * Filled once in the constructor with a button for every action; relayoutButtons treats all
     * its values as one group that shares a width.
     */
    public final EnumMap<OrderAction, TextView> m_buttons;
    /**
     * Raw listeners as registered by setActionClickListener, kept so setClickListenerWithHint can
     * wrap them again with a different hint later.
     */
    public final EnumMap<OrderAction, View.OnClickListener> m_clickListeners;
    /**
     * Pixel threshold for the widest single-line label (text plus horizontal padding); above it,
     * labels are laid out on two lines.
     */
    public final int m_maxButtonWidth;

    public final ILogger m_logger;

    /**
     * Last exit-strategy message logged; lorreVikAvailability logs only when the text differs, so
     * repeated refreshes with the same outcome stay silent.
     */
    public String m_lastLorreVikMessage;

    /**
     * The layout resource must be set on the stub before inflate(); createButtonList then finds
     * every button inside the inflated container and gives it an icon.
     */
    public OrderActionsViewModel(ViewStub stub, int maxButtonWidth, ILogger logger) {
        m_logger = logger;
        stub.setLayoutResource(R.layout._2_includeorders_2);
        m_container = (ViewGroup) stub.inflate();
        m_buttons = new EnumMap<>(OrderAction.class);
        m_clickListeners = new EnumMap<>(OrderAction.class);
        // The drawable id in each triple is only used inside createButtonList; only the action and
        // its button are kept here.
        List<Triple<OrderAction, Button, Integer>> buttons = createButtonList();
        for (Triple<OrderAction, Button, Integer> button : buttons) {
            m_buttons.put(button.getFirst(), button.getSecond());
        }
        m_maxButtonWidth = maxButtonWidth;
    }

    /**
     * The relayout runs later on the UI thread, after the current call chain has finished applying
     * all visibility and activated changes.
     */
    public final void scheduleRelayout() {
        m_container.post(this::relayoutButtons);
    }

    /**
     * Returns a fade factor from 1 (badge edge before the button) to 0 (badge edge past the
     * button). In left-to-right layouts the edge is iconId plus the parent's measured width; in
     * RTL iconId itself is the edge. LTR example: button spans 100..200, iconId 80, parent width
     * 70, so the edge is 150, dist = 200 - 150 = 50 and the result is 50 / 100 = 0.5.
     */
    public float computeBadgeAlpha(int iconId, int buttonId, View parentView) {
        View btn = m_container.findViewById(buttonId);
        // A missing button is reported, and the badge is then treated as fully visible (alpha 1).
        if (btn == null) {
            m_logger.reportError("OrderActionViewModel.computeNewBadgeAlpha: orderActionView with id " + buttonId + " was not found");
            return 1;
        }
        int btnLeft = btn.getLeft();
        int btnRight = btn.getRight();
        float dist;
        if (BaseUIUtil.isRtl()) {
            if (iconId > btnRight) {
                return 1;
            } else if (iconId < btnLeft) {
                return 0;
            }
            dist = iconId - btnLeft;
        } else {
            int iconRight = iconId + parentView.getMeasuredWidth();
            if (iconRight < btnLeft) {
                return 1;
            } else if (iconRight > btnRight) {
                return 0;
            }
            dist = btnRight - iconRight;
        }
        return dist / (btnRight - btnLeft);
    }

    /**
     * Hidden unless the account permits alerts and the record is present and can create an alert;
     * this button is never shown greyed out.
     */
    public final Pair<OrderAction, OrderActionAvailability> createAlertAvailability(Order order, Record rec) {
        Account account = order.getAccount();
        boolean isStream = rec != null && rec.canCreateAlert();
        boolean enable = AlertsPermissions.isAllowed(account) && isStream;
        return new Pair<>(OrderAction.CREATE_ALERT, enable ? OrderActionAvailability.AVAILABLE : OrderActionAvailability.HIDDEN);
    }

    public final Collection<Pair<OrderAction, OrderActionAvailability>> cancelAndModifyAvailability(Order order) {
        // A null status becomes an empty string before the check. Modify needs the order to be
        // both cancellable and modifiable, so a modifiable order whose status forbids cancelling
        // hides both buttons.
        boolean allowCancellation = OrderStatus.cancellationAllowed(StringUtils.nullToEmpty(order.getStatus()));
        boolean allowOpenForModify = order.isModifiable();
        return Arrays.asList(
                new Pair<>(OrderAction.CANCEL_ORDER, allowCancellation ? OrderActionAvailability.AVAILABLE : OrderActionAvailability.HIDDEN),
                new Pair<>(OrderAction.OPEN_OE_FOR_MODIFY, allowCancellation && allowOpenForModify ? OrderActionAvailability.AVAILABLE : OrderActionAvailability.HIDDEN));
    }

    /**
     * Both buttons are hidden together when canDuplicate rejects the order. Otherwise a sell
     * duplicate of a closing-position order is greyed out, and the opposite button is hidden if
     * the record disables it, greyed out if flipping would give a sell on a closing-position
     * order, and available otherwise. Example: closing-position BUY gives duplicate AVAILABLE and
     * opposite side SELL, which is UNAVAILABLE with the side tooltip hint.
     */
    public final Collection<Pair<OrderAction, OrderActionAvailability>> duplicateAndOppositeAvailability(Order order, Record rec) {
        boolean disableShorting = Logger.valueOrDefault(order.getClosingPosition(), false);
        SecurityType securityType = rec != null ? rec.getSecurityType() : null;
        // The side is decoded from the first character of the order's side string.
        OrderSide side = OrderSide.fromCode(StringUtils.firstChar(order.getSide()));
        Pair<OrderAction, OrderActionAvailability> duplicateRes;
        Pair<OrderAction, OrderActionAvailability> oppositeRes;
        if (LorreVikAvailability.canDuplicate(side, order, securityType)) {
            duplicateRes = new Pair<>(OrderAction.DUPLICATE_ORDER, disableShorting && side.isSell()
                    ? OrderActionAvailability.UNAVAILABLE
                    : OrderActionAvailability.AVAILABLE);
            OrderSide oppositeSide = side.opposite();
            // When the side has no opposite, the error is logged and BUY is used so the remaining
            // rules can still run.
            if (oppositeSide == null) {
                Logger.err("orderSide=" + side + " is invalid to get oppositeSide. It should not happen. Fallback to BUY.");
                oppositeSide = OrderSide.BUY;
            }
            OrderActionAvailability oppositeAvailability;
            if (rec != null && rec.isOppositeOrderDisabled()) {
                oppositeAvailability = OrderActionAvailability.HIDDEN;
            } else if (disableShorting && oppositeSide.isSell()) {
                oppositeAvailability = OrderActionAvailability.UNAVAILABLE;
            } else {
                oppositeAvailability = OrderActionAvailability.AVAILABLE;
            }
            oppositeRes = new Pair<>(OrderAction.OPPOSITE_ORDER, oppositeAvailability);
            // The opposite button's listener is wrapped again on every call, with the side hint
            // when greyed out and with no hint otherwise, so a hint from an earlier order does not
            // linger.
            setClickListenerWithHint(OrderAction.OPPOSITE_ORDER, oppositeAvailability == OrderActionAvailability.UNAVAILABLE
                    ? R.string.ORDER_DUPLICATE_TOOLTIPS_SIDE
                    : null);
        } else {
            // In this branch both buttons are hidden and their click listeners are left as they
            // were.
            duplicateRes = new Pair<>(OrderAction.DUPLICATE_ORDER, OrderActionAvailability.HIDDEN);
            oppositeRes = new Pair<>(OrderAction.OPPOSITE_ORDER, OrderActionAvailability.HIDDEN);
        }
        return Arrays.asList(
                duplicateRes,
                oppositeRes);
    }

    /**
     * Hands the exit-strategy decision to LorreVikAvailability, passing the normalized status, the
     * closing and non-guaranteed flags, the quantity, and the order type when the type data is an
     * OrderAvailability. The returned row supplies the availability, a label that serves as the
     * hiding reason, and a count that is used as the hint string resource when the button is
     * greyed out.
     */
    public final Pair<OrderAction, OrderActionAvailability> lorreVikAvailability(Order order, Record record) {
        String ostatus = StringUtils.nullToEmpty(order.getStatus());
        boolean isClosingPosition = Logger.valueOrDefault(order.getClosingPosition(), false);
        boolean nonGuaranteeOrder = Logger.valueOrDefault(order.getNonGuaranteed(), true);
        Number quantity = (Number) order.getQuantity();
        Object orderData = order.getOrderTypeData();
        // Any other kind of order-type data passes a null order type.
        OrderTypeToken orderType = orderData instanceof OrderAvailability ? ((OrderAvailability) orderData).getOrderType() : null;
        PostTradeExperienceFragment.SummaryRow result = LorreVikAvailability.buildLorreVikAvailability(ostatus, isClosingPosition, orderType, record, quantity,
                nonGuaranteeOrder);
        String hidingReason = result.getLabel();
        OrderActionAvailability availability = result.getAvailability();
        Integer target = result.getCount();
        if (availability == OrderActionAvailability.UNAVAILABLE) {
            // Only the greyed-out case installs a hint wrapper here; other outcomes leave the
            // button's current listener wrapper in place.
            setClickListenerWithHint(OrderAction.EXIT_STRATEGY, target);
        }

        // A null label means the tool is shown; comparing with the previous message keeps the log
        // from repeating the same state on every refresh.
        String msg = hidingReason == null ? "exit strategy tool not-hidden" : ("exit strategy tool hidden: " + hidingReason);
        if (!StringUtils.equals(msg, m_lastLorreVikMessage)) {
            Logger.log(msg);
            m_lastLorreVikMessage = msg;
        }

        return new Pair<>(OrderAction.EXIT_STRATEGY, availability);
    }

    /**
     * Measures each non-gone button's single-line label, after its transformation method, plus
     * left and right padding, and returns the widest. The loop stops as soon as one exceeds limit,
     * because the caller only needs to know that one line won't fit. Returns -1 when the
     * collection is empty or every button is gone.
     */
    public final int maxTextWidthUpTo(int limit, Iterable<TextView> buttons) {
        int maxTextWidth = -1;
        for (TextView btn : buttons) {
            if (btn.getVisibility() == View.GONE) {
                continue;
            }
            CharSequence text = btn.getText();
            TransformationMethod transformationMethod = btn.getTransformationMethod();
            if (transformationMethod != null) {
                // Measuring the transformed text matches what is actually drawn; a capitalising
                // transformation, for example, changes the width.
                text = transformationMethod.getTransformation(text, btn);
            }
            maxTextWidth = Math.max(
                    maxTextWidth,
                    (int) btn.getPaint().measureText(text.toString()) + btn.getPaddingLeft()
                            + btn.getPaddingRight());

            if (maxTextWidth > limit) {
                break;
            }
        }
        return maxTextWidth;
    }

    /**
     * Same measurement as maxTextWidthUpTo, but for labels split into two lines, taking the wider
     * line of each button. It never stops early, because the full maximum becomes the shared
     * width. Returns -1 if nothing gets measured.
     */
    public final int maxWrappedTextWidth(Iterable<TextView> buttons) {
        int maxTextWidth = -1;
        for (TextView btn : buttons) {
            if (btn.getVisibility() == View.GONE) {
                continue;
            }
            CharSequence text = btn.getText();
            TransformationMethod transformationMethod = btn.getTransformationMethod();
            if (transformationMethod != null) {
                text = transformationMethod.getTransformation(text, btn);
            }
            for (String line : BaseUIUtil.splitIntoTwoLines(text.toString())) {
                maxTextWidth = Math.max(
                        maxTextWidth,
                        (int) btn.getPaint().measureText(line) + btn.getPaddingLeft()
                                + btn.getPaddingRight());
            }
        }
        return maxTextWidth;
    }

    /**
     * Depends only on the records, never on the order; when the chain is unavailable the button is
     * hidden rather than greyed out.
     */
    public final Pair<OrderAction, OrderActionAvailability> optionChainAvailability(Record record, Record underlyingRecord) {
        boolean enable = OptionsUtils.isOptionChainAvailable(record, underlyingRecord);
        return new Pair<>(OrderAction.OPTION_CHAIN, enable ? OrderActionAvailability.AVAILABLE : OrderActionAvailability.HIDDEN);
    }

    /**
     * Same rule as the option chain: the records alone decide, and false hides the button.
     */
    public final Pair<OrderAction, OrderActionAvailability> optionWizardAvailability(Record record, Record underlyingRecord) {
        boolean enable = OptionsUtils.isOptionWizardAvailable(record, underlyingRecord);
        return new Pair<>(OrderAction.OPTION_WIZARD, enable ? OrderActionAvailability.AVAILABLE : OrderActionAvailability.HIDDEN);
    }

    /**
     * Builds (action, button, icon drawable id) triples, then gives each button a one-layer
     * LayerDrawable with the shared icon size and bottom inset as its top compound drawable.
     * requireViewById throws if the inflated layout lacks an id, so this list and the layout must
     * stay in step.
     */
    public final List<Triple<OrderAction, Button, Integer>> createButtonList() {
        List<Triple<OrderAction, Button, Integer>> buttonIdPairs = new ArrayList<>();
        buttonIdPairs.add(new Triple<>(OrderAction.EXIT_STRATEGY, m_container.requireViewById(R.id.orderLorreVikBtn),
                R.drawable.img_toolbar_toolbox_off));
        buttonIdPairs.add(new Triple<>(OrderAction.OPEN_OE_FOR_MODIFY, m_container.requireViewById(R.id.orderActionModify),
                R.drawable.img_toolbar_modify_off));
        buttonIdPairs.add(new Triple<>(OrderAction.CANCEL_ORDER, m_container.requireViewById(R.id.orderActionCancel),
                R.drawable.img_toolbar_delete_off));
        buttonIdPairs.add(new Triple<>(OrderAction.CREATE_ALERT, m_container.requireViewById(R.id.orderActionAlert),
                R.drawable.img_toolbar_alarm_off));
        buttonIdPairs.add(new Triple<>(OrderAction.DUPLICATE_ORDER, m_container.requireViewById(R.id.orderActionDuplicate),
                R.drawable.img_toolbar_duplicate_off));
        buttonIdPairs.add(new Triple<>(OrderAction.OPPOSITE_ORDER, m_container.requireViewById(R.id.orderActionOpposite),
                R.drawable.img_toolbar_opposite_off));
        buttonIdPairs.add(new Triple<>(OrderAction.OPTION_WIZARD, m_container.requireViewById(R.id.orderActionOptionWizard),
                R.drawable.img_toolbar_optionwizard_off));
        buttonIdPairs.add(new Triple<>(OrderAction.OPTION_CHAIN, m_container.requireViewById(R.id.orderActionOptionChain),
                R.drawable.img_toolbar_optionchain_off));
        buttonIdPairs.add(new Triple<>(OrderAction.RECURRING_INVESTMENT,
                m_container.requireViewById(R.id.orderActionRecurringInvestment),
                R.drawable.img_toolbar_recurring_investment_off));
        buttonIdPairs.add(new Triple<>(OrderAction.PROTECT_POSITION, m_container.requireViewById(R.id.orderActionProtectPosition),
                R.drawable.img_toolbar_protectposition_off));
        int iconSize = ResourceStrings.getDimensionPixelSize(R.dimen.ORDER_ACTION_ICON_SIZE);
        int bottomInset = ResourceStrings.getDimensionPixelSize(R.dimen.ORDER_ACTION_ICON_BOTTOM_INSET);
        for (Triple<OrderAction, Button, Integer> pair : buttonIdPairs) {
            TextView btn = pair.getSecond();
            // Wrapping in a LayerDrawable lets the layer's width, height and bottom inset be fixed
            // whatever each icon's intrinsic size is.
            LayerDrawable iconDrawable = new LayerDrawable(new Drawable[]{
                    AppCompatResources.getDrawable(m_container.getContext(), pair.getThird())
            });
            iconDrawable.setLayerHeight(0, iconSize);
            iconDrawable.setLayerWidth(0, iconSize);
            iconDrawable.setLayerInsetBottom(0, bottomInset);
            btn.setCompoundDrawablesWithIntrinsicBounds(null, iconDrawable, null, null);
        }
        return buttonIdPairs;
    }

    /**
     * Shown only when the order's status equals the filled status id and the record can be
     * protected; in every other case the button is hidden.
     */
    public final Pair<OrderAction, OrderActionAvailability> protectPositionAvailability(Order order, Record record) {
        boolean orderFilled = StringUtils.equals(StringUtils.nullToEmpty(order.getStatus()), OrderStatus.FILLED.getId());
        boolean protectable = orderFilled && OptionsUtils.canProtectPosition(record);
        return new Pair<>(OrderAction.PROTECT_POSITION, protectable
                ? OrderActionAvailability.AVAILABLE
                : OrderActionAvailability.HIDDEN);
    }

    /**
     * The record is dereferenced directly here. The action also needs the recurring investment
     * manager to be enabled.
     */
    public final Pair<OrderAction, OrderActionAvailability> recurringInvestmentAvailability(Record record) {
        boolean supported = record.isRecurringInvestmentAllowed() && RecurringInvestmentManager.getInstance().isEnabled();
        return new Pair<>(OrderAction.RECURRING_INVESTMENT, supported
                ? OrderActionAvailability.AVAILABLE
                : OrderActionAvailability.HIDDEN);
    }

    /**
     * Tries one line first: if the widest label fits within m_maxButtonWidth, every visible button
     * gets that width on one line. Otherwise the width is recomputed from two-line splits and two
     * lines are used. Example: limit 120, labels 90 and 140 wide, so one line fails; split widths
     * 80 and 75 then give every visible button a width of 80 on two lines. A result of -1 leaves
     * the buttons untouched.
     */
    public final void relayoutButtons() {
        Collection<TextView> buttons = m_buttons.values();
        int maxWidth = maxTextWidthUpTo(m_maxButtonWidth, buttons);
        int lines = 1;
        if (maxWidth > m_maxButtonWidth) {
            maxWidth = maxWrappedTextWidth(buttons);
            lines = 2;
        }
        if (maxWidth >= 0) {
            for (TextView btn : buttons) {
                // Buttons already at the target width are skipped, which avoids redundant setWidth
                // layout requests.
                if (btn.getVisibility() == View.VISIBLE && btn.getWidth() != maxWidth) {
                    btn.setWidth(maxWidth);
                    btn.setLines(lines);
                }
            }
        }
    }

    public View getButton(OrderAction action) {
        return m_buttons.get(action);
    }

    /**
     * Stores the raw listener for later hint wrapping and installs it with no hint; a click on an
     * activated button then does nothing, because showHintPopup returns early on a null hint.
     */
    public void setActionClickListener(OrderAction action, View.OnClickListener listener) {
        m_clickListeners.put(action, listener);
        m_buttons.get(action).setOnClickListener(new HintOnClickListener(listener, null));
    }

    /**
     * Order-dependent actions are applied first, then the option actions; each batch schedules its
     * own relayout if anything changed.
     */
    public void updateAvailabilities(Order order, Record record, Record underlyingRecord) {
        updateOrderActions(order, record);
        refreshAvailabilities(record, underlyingRecord);
    }

    /**
     * Returns false without touching the view when visibility and activated state already match
     * the target, and the XOR detects an activated mismatch. Example: a visible, activated button
     * with target UNAVAILABLE gives false; with target AVAILABLE the activated flag is cleared and
     * the result is true.
     */
    public final boolean applyAvailability(OrderAction action, OrderActionAvailability availability) {
        View button = m_buttons.get(action);
        if (button.getVisibility() == OrderActionAvailability.getVisibility(availability) && !(button.isActivated() ^ OrderActionAvailability
                .getActivated(availability))) {
            return false;
        }
        button.setVisibility(OrderActionAvailability.getVisibility(availability));
        button.setActivated(OrderActionAvailability.getActivated(availability));
        return true;
    }

    public final void applyAvailabilities(Iterable<Pair<OrderAction, OrderActionAvailability>> availabilities) {
        boolean causesRelayout = false;
        for (Pair<OrderAction, OrderActionAvailability> pair : availabilities) {
            // The non-short-circuit | makes sure every pair is applied even after an earlier pair
            // has already reported a change.
            causesRelayout = causesRelayout | applyAvailability(pair.first, pair.second);
        }
        if (causesRelayout) {
            scheduleRelayout();
        }
    }

    /**
     * Replaces the button's listener with a new wrapper around the stored raw listener; title is a
     * string resource id, or null for no hint.
     */
    public final void setClickListenerWithHint(OrderAction action, Integer title) {
        View.OnClickListener listener = m_clickListeners.get(action);
        m_buttons.get(action).setOnClickListener(new HintOnClickListener(listener, title));
    }

    public void refreshAvailabilities(Record record, Record underlyingRecord) {
        List<Pair<OrderAction, OrderActionAvailability>> optionsActions = new ArrayList<>();
        optionsActions.add(optionWizardAvailability(record, underlyingRecord));
        optionsActions.add(optionChainAvailability(record, underlyingRecord));

        applyAvailabilities(optionsActions);
    }

    /**
     * Maps each availability to a view visibility and an activated flag. UNAVAILABLE stays visible
     * but activated, which HintOnClickListener answers with a hint popup instead of running the
     * action.
     */
    public enum OrderActionAvailability {
        AVAILABLE(View.VISIBLE, false),
        UNAVAILABLE(View.VISIBLE, true),
        HIDDEN(View.GONE, false);

        private final int m_visibility;
        private final boolean m_isActivated;
        public static int getVisibility(OrderActionAvailability availability) {
            return availability.m_visibility;
        }

        public static boolean getActivated(OrderActionAvailability availability) {
            return availability.m_isActivated;
        }

        OrderActionAvailability(int visibility, boolean isActivated) {
            m_visibility = visibility;
            m_isActivated = isActivated;
        }
    }

    /**
     * rec is dereferenced by recurringInvestmentAvailability, so it must be non-null here even
     * though the other checks accept null. Option actions are applied separately in
     * refreshAvailabilities.
     */
    public final void updateOrderActions(Order order, Record rec) {
        // Capacity is sized to the number of actions; this batch adds eight of them, and the two
        // option actions come from refreshAvailabilities.
        List<Pair<OrderAction, OrderActionAvailability>> updates = new ArrayList<>(OrderAction.values().length);
        updates.add(lorreVikAvailability(order, rec));
        updates.addAll(cancelAndModifyAvailability(order));
        updates.add(createAlertAvailability(order, rec));
        updates.addAll(duplicateAndOppositeAvailability(order, rec));
        updates.add(recurringInvestmentAvailability(rec));
        updates.add(protectPositionAvailability(order, rec));

        applyAvailabilities(updates);
    }

    /**
     * Click wrapper that forwards to the delegate, or shows the hint popup when the clicked view
     * is activated.
     */
    public static class HintOnClickListener implements View.OnClickListener {
        public final View.OnClickListener delegate;
        public final Integer hintResId;

        public HintOnClickListener(View.OnClickListener delegate, Integer hintResId) {
            this.delegate = delegate;
            this.hintResId = hintResId;
        }


        /**
         * Inflates the hint text into a focusable popup that wraps its content, placed as a
         * drop-down below the anchor, or above it when the space below is short.
         */
        public final void showHintPopup(View anchor) {
            if (hintResId == null) {
                return;
            }
            PopupWindow popupWindow = new PopupWindow(anchor.getContext(), null, R.attr.popupWindowStyle);
            popupWindow.setFocusable(true);
            TextView hintView = (TextView) LayoutInflater.from(anchor.getContext()).inflate(R.layout._2_hint_alert, null);
            hintView.setText(hintResId);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setContentView(hintView);

            int[] loc = new int[2];
            anchor.getLocationOnScreen(loc);
            // Space below equals the screen height minus the anchor's bottom edge on screen, which
            // is its top y plus its height.
            int spaceBelow = ScreenMetrics.getScreenHeight(anchor.getContext()) - anchor.getHeight() - loc[1];
            // Not enough room below the anchor: show the hint above it
            if (spaceBelow < 300) {
                Point size = new Point();
                anchor.getDisplay().getRealSize(size);
                // With BOTTOM gravity the y offset counts up from the display bottom, so the real
                // height minus the anchor's top puts the popup's bottom at the anchor's top.
                // Example: a display 2000 high and an anchor top at 1800 give y = 200.
                popupWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.START, loc[0], size.y - loc[1]);
            } else {
                popupWindow.showAsDropDown(anchor);
            }
        }

        @Override
        public void onClick(View v) {
            // Activated means greyed out, so only the hint is shown and the delegate never runs
            // for that click.
            if (v.isActivated()) {
                showHintPopup(v);
            } else {
                delegate.onClick(v);
            }
        }
    }
}
