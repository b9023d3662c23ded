/*
 * Starts order, alert, exit-strategy and options-combo screens from contract details. Static
 * methods build intents from the caller's extras, records and order data; instance methods use the
 * contract details, position and portfolio type given at construction. The two-argument
 * constructor leaves position and portfolioType null, so the position-based methods need the
 * four-argument one. Order copies reuse the caller's extras, drop the old order and OCA group ids
 * and set the side. showLorreVik starts the exit-strategy screen for a result, and
 * handleLorreVikResult, given that result, replaces the caller with an order screen carrying the
 * chosen prices.
 */
package atws.activity.contractdetails2;

import atws.app.R;
import app.navigation.ServiceLocator;

import alerts.ConditionType;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Pair;
import android.widget.Toast;

import atws.activity.base.BaseActivity;
import atws.activity.combo.webapp.WebAppComboActivity;
import atws.activity.contractdetails.ActivityNavigator;
import atws.activity.orders.LorreVikActivity;
import atws.shared.activity.alerts.AlertConditionWrapper;
import atws.shared.activity.alerts.AlertDataParcel;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.FragmentStateMask;
import atws.shared.activity.orders.OrderUtils;
import atws.shared.activity.orders.OrderDataParcelable;
import atws.shared.options.OptionsUtils;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.RequestCodes;

import alerts.AccountProvider;

import app.contract.ConidExchange;
import app.contract.Contract;
import app.contract.SecurityType;

import account.Account;

import control.ControlRegistry;
import control.OrderSide;
import control.Record;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import contractdetails.ContractDetailsData;

import portfolio.Position;

import telemetry.AlertsTelemetryManager;

import common.StringUtils;

import uportfolio.UPortfolioType;

import utils.FeaturesHelper;
import utils.Logger;
import utils.TaggedLogger;

public class OrderActionsHelper {

    public final BaseActivity activity;
    public final ContractDetailsData contractDetails;
    public final Position position;
    public final UPortfolioType portfolioType;

    public OrderActionsHelper(BaseActivity activity, ContractDetailsData contractDetailsData) {
        this(activity, contractDetailsData, null, null);
    }

    public OrderActionsHelper(BaseActivity activity, ContractDetailsData contractDetailsData, Position position, UPortfolioType portfolioType) {
        this.activity = activity;
        this.contractDetails = contractDetailsData;
        this.position = position;
        this.portfolioType = portfolioType;
    }

    /**
     * Adds the contract details and the subscription key's id as extras; showLorreVik sends them
     * with the exit-strategy intent.
     */
    public static void putContractDetailsExtras(ContractDetailsData contractDetailsData, Intent intent, BaseSubscription.SubscriptionKey subscriptionKey) {
        intent.putExtra("atws.contractdetails.data", contractDetailsData);
        intent.putExtra("atws.contractdetails.index", subscriptionKey.getId());
    }

    /**
     * Builds an alert-creation intent with one trade condition (operator "o", value
     * conditionValue) and the given telemetry source. It works without contract details; the condition then matches any
     * symbol.
     */
    public static Intent createAlertIntent(Activity activity, ContractDetailsData contractDetailsData, String conditionValue, Account account, String source) {
        Contract contract;
        ConidExchange conidExchange;
        Intent intent;
        // A null contractDetailsData, or one without a contract, leaves both contract and
        // conidExchange null.
        if (contractDetailsData != null) {
            contract = contractDetailsData.getContract();
        } else {
            contract = null;
        }
        if (contract != null) {
            conidExchange = contract.getConidExchange();
        } else {
            conidExchange = null;
        }
        AccountProvider.AlertConditionItem condition = new AccountProvider.AlertConditionItem();
        condition.setType(ConditionType.CONDITION_TRADE.key());
        // The contract pattern is symbol then "@*", e.g. "ABC@*"; without a contract it becomes
        // "*@*".
        condition.setContract((contract != null ? contract.getSymbol() : "*") + "@" + "*");
        condition.setValue(conditionValue);
        condition.setOperator("o");
        List conditions = new ArrayList();
        conditions.add(new AlertConditionWrapper(condition));
        // The alert is built enabled, with the Create telemetry action, and conidExchange is null
        // when there is no contract.
        AlertDataParcel alertData = new AlertDataParcel.AlertModelBuilder().conditions(conditions).conidExchange(conidExchange != null ? conidExchange.toString() : null).enabled(true).source(source).action(AlertsTelemetryManager.ActionType.Create.getApiKey()).build();
        // Without an account the factory gets a null account id.
        if (account != null) {
            intent = ServiceLocator.getAlertIntentFactory().createIntent(activity, alertData, account.getAccountId());
        } else {
            intent = ServiceLocator.getAlertIntentFactory().createIntent(activity, alertData, null);
        }
        intent.putExtra("atws.activity.transparent", true);
        return intent;
    }

    public static void placeOrderCopy(Activity activity, Bundle extras, OrderDataParcelable orderData, boolean placeOppositeSideOrder, boolean needFinish) {
        // Null or invalid order data returns before anything else, so the caller is never finished
        // in that case.
        if (orderData == null || !orderData.isValid()) {
            LOG.warning("OrderActionsHelper.placeOrderCopy failed: no activity or order data is missing");
            return;
        }
        // needFinish finishes the caller as soon as the data is valid, before the side is checked.
        if (needFinish) {
            activity.finish();
        }
        // The copy constructor leaves the caller's Bundle unchanged.
        Bundle localExtras = new Bundle(extras);
        // The side is parsed from the first character of the side string.
        OrderSide orderSide = OrderSide.fromCode(StringUtils.firstChar(orderData.getSide()));
        if (!OrderSide.isValid(orderSide)) {
            LOG.warning("Invalid side=" + orderSide + ", cannot place order copy. Order=" + orderData);
            Toast.makeText(activity, !placeOppositeSideOrder ? R.string.ERROR_PLACING_ORDER_COPY : R.string.ERROR_PLACING_OPPOSITE_SIDE_ORDER, Toast.LENGTH_LONG).show();
            return;
        }
        char sideChar;
        // For the opposite side, orderData's own side is overwritten, so the caller's object
        // carries the new side afterwards; for a plain copy orderData keeps its side and only the
        // extra is set.
        if (placeOppositeSideOrder) {
            OrderSide oppositeSide = orderSide.opposite();
            if (!OrderSide.isValid(oppositeSide)) {
                LOG.warning("Cannot get opposite side from side=" + orderSide + ", Order=" + orderData);
                Toast.makeText(activity, R.string.ERROR_PLACING_OPPOSITE_SIDE_ORDER, Toast.LENGTH_LONG).show();
                return;
            }
            sideChar = oppositeSide.toChar();
            orderData.setSide(String.valueOf(sideChar));
            localExtras.putChar("atws.act.contractdetails.orderSide", sideChar);
        } else {
            localExtras.putChar("atws.act.contractdetails.orderSide", orderSide.toChar());
        }
        // Clearing the order id and removing the order and OCA group id extras keeps the copy from
        // carrying the original's ids.
        orderData.setOrderId(null);
        localExtras.remove("atws.act.order.orderId");
        localExtras.remove("atws.act.order.oca_group_id");
        // The copy itself travels under the duplicate key, and the origin string tells an
        // opposite-side order ("moppside") from a duplicate ("mduplicate").
        localExtras.putParcelable("atws.activity.order.data.duplicate", orderData);
        localExtras.putString("atws.act.contractdetails.orderOrigin", placeOppositeSideOrder ? "moppside" : "mduplicate");
        Intent intent = new Intent(activity, ServiceLocator.getPageIntentFactory().getOrderActivityClass());
        intent.putExtras(localExtras);
        activity.startActivity(intent);
    }

    /**
     * Record-based copy. It does nothing when record or order data is null, and never finishes the
     * caller. The conid/exchange from conidExchange is used only when it is non-empty. A missing size is
     * passed as 0.
     */
    public static void placeOrderCopyForRecord(Activity activity, Record record, OrderDataParcelable orderDataParcelable, String conidExchange, boolean placeOppositeSideOrder) {
        if (!(record == null || orderDataParcelable == null)) {
            // The ConidExchange is parsed with the true flag only from a non-empty string;
            // otherwise fromRecord receives null.
            ContractDetailsData localContractDetailsData = ContractDetailsData.fromRecord(record, StringUtils.isNotEmpty(conidExchange) ? new ConidExchange(conidExchange, true) : null);
            Bundle bundle = new Bundle();
            bundle.putParcelable("atws.contractdetails.data", localContractDetailsData);
            bundle.putDouble("atws.act.contractdetails.orderSize", orderDataParcelable.getSize(0.0d));
            bundle.putBoolean("atws.activity.orders.sameRecord", true);
            placeOrderCopy(activity, bundle, orderDataParcelable, placeOppositeSideOrder, false);
        }
    }

    public static void handleLorreVikResult(Activity fragmentActivity, int requestCode, int resultCode, Intent data) {
        // Acts only on an OK result for EXIT_STRATEGY; any other request or result code is
        // ignored. data must be non-null then, since it is read without a check.
        if (requestCode == RequestCodes.EXIT_STRATEGY && resultCode == Activity.RESULT_OK) {
            fragmentActivity.finish();
            // The new order screen starts with the caller's own extras, read from its intent after
            // finish.
            Bundle localExtras = new Bundle(fragmentActivity.getIntent().getExtras());
            Intent intent = new Intent(fragmentActivity, ServiceLocator.getPageIntentFactory().getOrderActivityClass());
            intent.putExtras(localExtras);
            // Each price is copied only when its key is present, so a missing profit taker or stop
            // loss stays absent instead of becoming Double.MAX_VALUE.
            if (data.hasExtra("atws.activity.exit.strategy.profit.taker.price")) {
                intent.putExtra("atws.activity.exit.strategy.profit.taker.price", data.getDoubleExtra("atws.activity.exit.strategy.profit.taker.price", Double.MAX_VALUE));
            }
            if (data.hasExtra("atws.activity.exit.strategy.stop.loss.price")) {
                intent.putExtra("atws.activity.exit.strategy.stop.loss.price", data.getDoubleExtra("atws.activity.exit.strategy.stop.loss.price", Double.MAX_VALUE));
            }
            fragmentActivity.startActivity(intent);
        }
    }

    public static void showLorreVik(Activity activity, BaseSubscription.SubscriptionKey subscriptionKey, ContractDetailsData contractDetailsData, Long orderId, OrderSide orderSide) {
        // The cast requires a BaseActivity; a paused activity only logs and returns.
        FragmentStateMask localStates = ((BaseActivity) activity).getStates();
        LOG.log("PTE.showLorreVik(orderId=" + orderId + ") states: " + localStates, true);
        if (localStates.isPaused()) {
            Logger.warning("ignored showLorreVikTool: OrderEditActivity is paused");
            return;
        }
        try {
            if (false) {
                throw (PackageManager.NameNotFoundException) null;
            }
            // orderSide must not be null, since its char is read here.
            Intent intent = LorreVikActivity.createIntent(activity, orderSide.toChar());
            intent.putExtra("atws.act.order.orderId", orderId);
            putContractDetailsExtras(contractDetailsData, intent, subscriptionKey);
            // The result comes back under EXIT_STRATEGY, the request code handleLorreVikResult
            // checks.
            activity.startActivityForResult(intent, RequestCodes.EXIT_STRATEGY);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("showLorreVikTool error: " + e, e);
        }
    }

    public static void showLorreVikForOrder(BaseActivity baseActivity, ContractDetailsData contractDetailsData, Character side, Long orderId) {
        // The activity's own subscription key is used; the side Character is converted with
        // OrderSide.fromCharacter.
        showLorreVik(baseActivity, baseActivity.getSubscriptionKey(), contractDetailsData, orderId, OrderSide.fromCharacter(side));
    }

    public void createDefaultClosePositionOrder() {
        // Closes the whole position, so it needs a non-null position.
        createClosePositionOrder(position.getPositionSize());
    }

    /**
     * sizeText is the size text; a non-numeric value parses as 0. The sign picks the side: negative
     * buys, zero or positive sells. The signed size is passed on, e.g. "-100" gives side 'B' and
     * size -100.
     */
    public void createClosePositionOrder(String sizeText) {
        ContractDetailsData closeContractDetails;
        boolean isForecast = contractDetails.getContract().isForecast();
        boolean forecastCloseEnabled = FeaturesHelper.instance().isForecastClosePositionEnabled();
        // A forecast contract reaches the order screen only when forecast close is enabled;
        // otherwise contract details open for its conid with the true flag.
        if (!isForecast || forecastCloseEnabled) {
            LOG.debug("createClosePositionOrder()");
            // The size keeps its sign: "-100" stays -100 and gives side 'B', while "abc" parses as
            // 0 and gives 'S'.
            double size = BaseUIUtil.parseNumberOrZero(sizeText);
            char side = size < 0.0d ? 'B' : 'S';
            Record record = ControlRegistry.getInstance().createRecordFromC(contractDetails);
            closeContractDetails = contractDetails;
            // For a close that resolves to another contract, both the contract details and the
            // side are taken from the pair while the size stays the same.
            Pair forecastClosePair = OrderUtils.resolveForecastClosePair(record, closeContractDetails, side);
            if (!StringUtils.objectsEqual(forecastClosePair.first, closeContractDetails)) {
                closeContractDetails = (ContractDetailsData) forecastClosePair.first;
                Character oppositeSide = (Character) forecastClosePair.second;
                side = oppositeSide;
                LOG.log(String.format("createOrder::Forecast contract Close Position, switching %s to opposite %s (%s)", new Object[]{contractDetails.getContractKey(), closeContractDetails.getContractKey(), oppositeSide}), true);
            }
            Intent intent = new Intent(activity, ServiceLocator.getPageIntentFactory().getOrderActivityClass());
            intent.putExtra("atws.contractdetails.data", closeContractDetails);
            intent.putExtra("atws.act.contractdetails.orderSize", size);
            intent.putExtra("atws.act.contractdetails.orderSide", side);
            intent.putExtra("atws.act.contractdetails.orderClose", true);
            intent.putExtra("atws.activity.orders.sameRecord", true);
            // With the navigation stack enabled the order screen is pushed onto the activity's
            // navigation; otherwise it is started directly.
            if (ControlRegistry.getInstance().isNavigationStackEnabled()) {
                this.activity.getNavigation().push(intent);
            } else {
                this.activity.startActivity(intent);
            }
            return;
        }
        ActivityNavigator.openContractDetails(this.activity, this.contractDetails.getConidExchange().getConid(), true);
    }

    public ContractDetailsData getContractDetails() {
        return this.contractDetails;
    }

    public void openContract() {
        ActivityNavigator.openContractDetails(this.activity, this.contractDetails.getConidExchange().getConid(), false);
    }


    public String getPositionDescription() {
        return describePosition(position);
    }

    public String describePosition(Position position) {
        Position parentPosition;
        // Only options and futures options use the position; every other security type returns the
        // contract's conid/exchange string.
        if (SecurityType.isOptionOrFop(SecurityType.fromCode(contractDetails.getSecType()))) {
            if (position.isChild()) {
                // A child position is described by its parent, looked up in the portfolio of
                // portfolioType; the result is used without a null check, so the parent must be in
                // that portfolio.
                parentPosition = ControlRegistry.getInstance().getPortfolio(portfolioType).findPosition(position.getParent().getPositionKey());
                String description = parentPosition.getDescription();
                // An empty description falls back to the symbol, for parent and child alike.
                return StringUtils.isEmpty(description) ? parentPosition.getSymbol() : description;
            }
            String description = position.getDescription();
            return StringUtils.isEmpty(description) ? position.getSymbol() : description;
        }
        return contractDetails.getConidExchange().asString();
    }

    public void openOptionsComboAtDefault() {
        // Uses the position's full size, so position must be set.
        openOptionsCombo(this.position.getPositionSize());
    }

    /**
     * defaultText is the size text; a non-numeric value becomes 0. The position's conid/exchange
     * is its record's. underlying must not be null: requireNonNull throws NullPointerException.
     */
    public void openOptionsCombo(String defaultText) {
        String underlying = this.contractDetails.getDetails().getUnderlying();
        ConidExchange contractConidEx = this.contractDetails.getConidExchange();
        String secType = this.contractDetails.getSecType();
        ConidExchange positionConidEx = this.position.getConidExchange();
        Double size = BaseUIUtil.parseNumberOrZero(defaultText);
        size.doubleValue();
        Objects.requireNonNull(underlying);
        // The contract's conid/exchange is paired with the parsed size, and the position's
        // conid/exchange and the underlying go in with the contract's security type.
        OptionsUtils.WebappStartParams params = OptionsUtils.WebappStartParams.create(positionConidEx, underlying, SecurityType.fromCode(secType), Pair.create(contractConidEx, size), true);
        Intent intent = WebAppComboActivity.createIntent(this.activity, params, false);
        // The result comes back under OPTIONS_COMBO.
        this.activity.startActivityForResult(intent, RequestCodes.OPTIONS_COMBO);
    }

    public static final TaggedLogger LOG = new TaggedLogger("OrderActionsHelper");
}
