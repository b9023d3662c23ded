/*
 * Builds and holds one child order attached to a parent order, either a profit taker or a stop
 * loss. buildAttach picks the child's price from a preset, the parent's entered price or the
 * market, and falls back to guessPrice, which sits one tick from the parent. The result is stored
 * as text in the OrderInfo client tag, together with the order type and the side opposite the
 * parent. resolvePrice and roundToTick turn a record's mark, mid or last price into a tick-aligned
 * string. Any later price change clears rulesState, so rules must be fetched again for the new
 * price.
 */
package atws.shared.activity.orders;

import probability.PriceProbability;

import common.StringUtils;

import atws.shared.chart.ChartPriceFormatter;
import atws.shared.chart.ChartTraderHelper;
import atws.shared.chart.ChartTraderLine;

import control.Record;
import control.LastPriceInfo;
import control.PriceRule;
import control.OrderSide;

import fix.message.FixMessage;

import java.util.List;

import orders.OrderInfo;
import orders.OrderPreset;
import orders.OrderRulesResponse;
import orders.OrderRules;
import orders.OrderTypeToken;

import rules.OrderRulesState;

import utils.Logger;

public class AttachOrderBuilder {
    /**
     * Fixed at construction: true makes a LIMIT profit taker, false a STOP stop loss, and it
     * decides the direction of every price offset below.
     */
    public final boolean profitTaker;
    /**
     * Read by collectInto; buildAttach sets it true on success and false when no price can be
     * found.
     */
    public boolean enabled = true;
    /**
     * Null until buildAttach succeeds; once set, buildAttach does nothing more, and setPriceText
     * and updateFromLine assume it is non-null.
     */
    public OrderInfo attachOrder;
    /**
     * Cleared to null whenever the attach price text changes, so it always belongs to the current
     * price.
     */
    public OrderRulesState rulesState;
    public boolean hasOverride;
    public String overrideValue;
    public boolean attachExpanded;
    public boolean attachEnabled;
    /** The user moved the price (a step, a picked price); not the guessed one any more. */
    public boolean priceModified;
    /** How likely the market reaches the price (the server's answer; null until asked). */
    public PriceProbability probability;

    public AttachOrderBuilder(boolean isProfitTaker) {
        profitTaker = isProfitTaker;
    }

    /**
     * Takes the mark price, else the mid price, else the last price, and parses it with the price
     * rule. A parsed value is rounded to the tick and validated, and the formatted result is
     * returned. If parsing or validation yields null, the raw string is returned, which is empty
     * or null when the record has no price.
     */
    public static String resolvePrice(Record record, OrderRulesResponse rules) {
        PriceRule priceRule = rules.priceRule();
        String priceString = record.markPrice();
        LastPriceInfo lpi = null;
        if (StringUtils.isEmpty(priceString)) {
            priceString = record.midPrice();
            if (StringUtils.isEmpty(priceString)) {
                priceString = record.lastPrice();
                if (StringUtils.isNotEmpty(priceString)) {
                    try {
                        // A last price is tried as a plain double first and goes through priceOf.
                        lpi = priceRule.priceOf(Double.parseDouble(priceString));
                    } catch (NumberFormatException e) {
                        // not a plain number: let the price rule parse the text
                        lpi = priceRule.parsePrice(priceString);
                    }
                }
            } else {
                lpi = priceRule.parsePrice(priceString);
            }
        } else {
            lpi = priceRule.parsePrice(priceString);
        }
        if (lpi != null) {
            Double lp = lpi.value();
            if (lp != null) {
                // validPrice may return null here, which makes the raw string the result below.
                lpi = priceRule.validPrice(roundToTick(rules, lp));
            }
        }
        if (lpi != null) {
            priceString = lpi.toString();
        }
        return priceString;
    }

    /**
     * The tick size comes from the tick range that contains the price, and Math.rint snaps to the
     * nearest multiple (halfway cases go to the even multiple). For example, 10.07 with a tick of
     * 0.05 gives 201.4, which becomes 201 and then about 10.05. A null price or null rules returns
     * the input unchanged.
     */
    public static Double roundToTick(OrderRulesResponse rules, Double validPrice) {
        if (!(validPrice == null || rules == null)) {
            LastPriceInfo tickSize = rules.priceRule().tickSize(rules.tickRange(validPrice.doubleValue()));
            double tick = tickSize.doubleValue();
            validPrice = Math.rint(validPrice.doubleValue() / tick) * tick;
        }
        return validPrice;
    }

    /**
     * True for the price order types known to ChartTraderHelper, plus MIDPRICE, MARKET and
     * MARKET_ON_CLOSE.
     */
    public static boolean isAttachType(OrderTypeToken orderTypeToken) {
        return ChartTraderHelper.isPriceOrderType(orderTypeToken) || isMidPriceType(orderTypeToken) || isMarkPriceType(orderTypeToken);
    }

    public static boolean isMarkPriceType(OrderTypeToken orderTypeToken) {
        return orderTypeToken == OrderTypeToken.MARKET || orderTypeToken == OrderTypeToken.MARKET_ON_CLOSE;
    }

    public static boolean isMidPriceType(OrderTypeToken orderTypeToken) {
        return orderTypeToken == OrderTypeToken.MIDPRICE;
    }

    /**
     * Adds this builder only while enabled, so disabled attaches are left out of the collected
     * list.
     */
    public void collectInto(List<AttachOrderBuilder> res) {
        if (enabled) {
            res.add(this);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The client tag holds the attach price text in this class, so the key is that text, or null
     * before the order is built.
     */
    public String getOrderKey() {
        return attachOrder == null ? null : attachOrder.getClientTag();
    }

    /**
     * The parent price is resolved from the record when the parent has no row id, and taken from
     * its typed text otherwise. An unparsable price counts as 0.0. Returns null when the guessed
     * price is a zero or negative price that the rule forbids.
     */
    public final Double guessPrice(Record parentOrderRecord, OrderRulesResponse orderRules, OrderParamAccessor parentParams) {
        boolean ofBuy = OrderSide.fromCode(parentParams.getShortcut()).isBuy();
        String parentOrderPrice = parentParams.getRowId() == null ? resolvePrice(parentOrderRecord, orderRules) : parentParams.getCurrentText();
        PriceRule priceRule = orderRules.priceRule();
        Double parentOrderPriceDouble = priceRule.toDouble(parentOrderPrice);
        double priceDouble = parentOrderPriceDouble == null ? 0.0d : parentOrderPriceDouble;
        String parentTickRange = orderRules.tickRange(priceDouble);
        Double tickDouble = priceRule.tickSize(parentTickRange).value();
        // True for a buy stop loss or a sell profit taker, where the attach goes one tick below
        // the parent. For example, a buy at 100.00 with a 0.01 tick gives 99.99 for a stop loss
        // and 100.01 for a profit taker.
        boolean reverseSign = ofBuy != this.profitTaker;
        double offsetValue = reverseSign ? -tickDouble : tickDouble;
        // one tick away from the parent price; redone with the new range's tick size when the tick range changes
        double guessPrice = Math.rint(priceDouble / tickDouble) * tickDouble + offsetValue;
        // Only a downward step is rechecked. If 99.99 falls in a tick range other than 100.00's,
        // the price is rebuilt from the parent price with that range's tick.
        if (reverseSign) {
            String guessTickRange = orderRules.tickRange(guessPrice);
            if (!StringUtils.areEqual(parentTickRange, guessTickRange)) {
                tickDouble = priceRule.tickSize(guessTickRange).value();
                offsetValue = reverseSign ? -tickDouble : tickDouble;
                guessPrice = Math.rint(priceDouble / tickDouble) * tickDouble + offsetValue;
            }
        }
        // For example, a buy parent at 0.01 with a 0.01 tick puts a stop loss at 0.0, which is
        // refused unless the rule allows zero.
        if (guessPrice == 0.0d && !priceRule.allowsZero()) {
            Logger.warning("not allowed ZeroPrice: guessPrice=" + guessPrice);
            return null;
        }
        if (guessPrice < 0.0d && !priceRule.allowsNegative()) {
            Logger.warning("not allowed Negative: guessPrice=" + guessPrice);
            return null;
        }
        return guessPrice;
    }

    public boolean isAttachEnabled() {
        return this.attachEnabled;
    }

    public boolean isOverridden() {
        return this.hasOverride;
    }

    public boolean isProfitTaker() {
        return this.profitTaker;
    }

    /**
     * Formats the chart line's price into the client tag and always clears rulesState, even when
     * the text is unchanged.
     */
    public void updateFromLine(ChartTraderLine line, ChartPriceFormatter shortHelper) {
        String price = shortHelper.format(line.getPrice());
        this.attachOrder.setClientTag(price);
        this.rulesState = null;
    }

    /**
     * Runs only with rules and parent params present and only while attachOrder is null. On
     * failure it nulls attachOrder again, so a later call can retry. It can also write a derived
     * price back into the parent's text.
     */
    public void buildAttach(OrderRulesResponse orderRules, Record parentRecord, OrderParamAccessor parentParams) {
        if (orderRules != null && parentParams != null && this.attachOrder == null) {
            Double parentOrderStopPrice;
            this.attachOrder = new OrderInfo(new FixMessage("?"));
            OrderSide parentOrderSide = OrderSide.fromCode(parentParams.getShortcut());
            PriceRule priceRule = orderRules.priceRule();
            OrderRules rules = orderRules.orderRules();
            OrderPreset attach = rules == null ? null : rules.preset();
            OrderPreset limit = attach == null ? null : attach.profitTakerPreset();
            OrderPreset stop = attach == null ? null : attach.stopLossPreset();
            Double profitTakerLimitPrice = limit == null ? null : limit.limitPrice();
            Double profitTakerStopPrice = stop == null ? null : stop.stopPrice();
            String parentOrderPrice = parentParams.getCurrentText();
            boolean parentOrderPresented = parentParams.getRowId() != null;
            // The parent has no typed price. A MIDPRICE parent uses the mid price, falling back to
            // the mark price, and a MARKET or MARKET_ON_CLOSE parent uses the mark price.
            // Whichever price is found is also written back into the parent params.
            if (StringUtils.isEmpty(parentOrderPrice)) {
                OrderTypeToken parentOrderTypeToken = OrderTypeToken.fromKey(parentParams.getUnit());
                String midPrice;
                if (isMidPriceType(parentOrderTypeToken)) {
                    midPrice = parentRecord.midPrice();
                    if (!StringUtils.isEmpty(midPrice)) {
                        parentParams.setCurrentText(midPrice);
                        parentOrderPrice = midPrice;
                        Logger.log("no parentOrderPrice; using midPrice=" + midPrice + " for orderTypeToken=" + parentOrderTypeToken, true);
                    } else {
                        midPrice = parentRecord.markPrice();
                        if (StringUtils.isEmpty(midPrice)) {
                            Logger.warning("no parentOrderPrice; no markPrice; no midPrice for orderTypeToken=" + parentOrderTypeToken);
                        } else {
                            parentParams.setCurrentText(midPrice);
                            parentOrderPrice = midPrice;
                            Logger.log("no parentOrderPrice; using markPrice=" + midPrice + " for orderTypeToken=" + parentOrderTypeToken, true);
                        }
                    }
                } else if (isMarkPriceType(parentOrderTypeToken)) {
                    midPrice = parentRecord.markPrice();
                    if (StringUtils.isEmpty(midPrice)) {
                        Logger.warning("no parentOrderPrice; no markPrice; for orderTypeToken=" + parentOrderTypeToken);
                    } else {
                        parentParams.setCurrentText(midPrice);
                        parentOrderPrice = midPrice;
                        Logger.log("no parentOrderPrice; using markPrice=" + midPrice + " for orderTypeToken=" + parentOrderTypeToken, true);
                    }
                } else {
                    Logger.warning("no parentOrderPrice for orderTypeToken=" + parentOrderTypeToken);
                }
            }
            // Still no parent price: when both preset prices are valid, their midpoint becomes the
            // parent price. For example, a profit-taker limit of 105 and a stop of 95 give 100.
            // The parent text is then set to that validated value, or to null.
            if (StringUtils.isEmpty(parentOrderPrice)) {
                parentOrderStopPrice = null;
                if (!LastPriceInfo.isInvalid(profitTakerLimitPrice) && !LastPriceInfo.isInvalid(profitTakerStopPrice)) {
                    Logger.warning("no parentOrderPrice; using mid between profitTakerLimitPrice=" + profitTakerLimitPrice + "  and stopLossStopPrice=" + profitTakerStopPrice);
                    LastPriceInfo validPrice = priceRule.validPrice((profitTakerLimitPrice.doubleValue() + profitTakerStopPrice.doubleValue()) / 2.0d);
                    if (validPrice != null) {
                        parentOrderStopPrice = validPrice.value();
                    }
                    parentParams.setCurrentText(validPrice == null ? null : validPrice.toString());
                }
            } else {
                parentOrderStopPrice = priceRule.toDouble(parentOrderPrice);
            }
            // The preset that matches this attach: the limit price for a profit taker, the stop
            // price for a stop loss.
            Double attachLimitPrice = this.profitTaker ? profitTakerLimitPrice : profitTakerStopPrice;
            if (!LastPriceInfo.isInvalid(attachLimitPrice)) {
                // Drops a preset that sits on the wrong side of a parent that has a row id. For a
                // buy stop loss or a sell profit taker, a preset above the parent is dropped; for
                // the other two cases, a preset below it. For example, a buy at 100 with a
                // stop-loss preset of 101 is replaced by the guessed 99.99.
                if (parentOrderPresented && parentOrderStopPrice != null && (parentOrderSide.isBuy() ^ this.profitTaker ? parentOrderStopPrice.doubleValue() < attachLimitPrice.doubleValue() : attachLimitPrice.doubleValue() < parentOrderStopPrice.doubleValue())) {
                    attachLimitPrice = null;
                }
            }
            // A guess needs a known parent price; without one, the invalid price leads to the
            // failure branch below.
            if (LastPriceInfo.isInvalid(attachLimitPrice) && parentOrderStopPrice != null) {
                attachLimitPrice = guessPrice(parentRecord, orderRules, parentParams);
            }
            if (LastPriceInfo.isInvalid(attachLimitPrice)) {
                Logger.error("unable to define price for attach: isProfitTaker=" + this.profitTaker);
                this.enabled = false;
                this.attachOrder = null;
                return;
            }
            // The text stored in the client tag may be null if the rule rejects the price.
            LastPriceInfo validAttachPrice = priceRule.validPrice(attachLimitPrice);
            String priceText = validAttachPrice == null ? null : validAttachPrice.toString();
            this.attachOrder.setClientTag(priceText);
            this.enabled = true;
            OrderTypeToken attachOrderType = this.profitTaker ? OrderTypeToken.LIMIT : OrderTypeToken.STOP;
            String clearingIntent = attachOrderType.key();
            // The order type key (LIMIT or STOP) is stored through setClearingIntent.
            this.attachOrder.setClearingIntent(clearingIntent);
            this.rulesState = null;
            this.attachOrder.setDesignatedLocation("?");
            // The attach always trades against the parent; if no opposite side exists, it falls
            // back to OrderSide.DEFAULT after logging.
            OrderSide attachOrderSide = parentOrderSide.opposite();
            if (attachOrderSide == null) {
                Logger.error("parentOrderSide is invalid to create opposite side: parentOrderSide=" + parentOrderSide);
                attachOrderSide = OrderSide.DEFAULT;
            }
            this.attachOrder.setRightChar(attachOrderSide.code());
        }
    }

    public OrderInfo getOrder() {
        return this.attachOrder;
    }

    public OrderRulesState getRulesState() {
        return this.rulesState;
    }

    public void setRulesState(OrderRulesState rulesState) {
        this.rulesState = rulesState;
    }

    public String getOverrideValue() {
        return this.overrideValue;
    }

    public void setExpanded(boolean expanded) {
        this.attachExpanded = expanded;
    }

    public boolean isExpanded() {
        return this.attachExpanded;
    }

    public void setAttachEnabled(boolean attachEnabled) {
        this.attachEnabled = attachEnabled;
    }

    /**
     * Clears rulesState only when the text really changes, so storing the same price again keeps
     * the fetched rules.
     */
    public void setPriceText(String price) {
        String oldPrice = this.attachOrder.getClientTag();
        this.attachOrder.setClientTag(price);
        if (!StringUtils.areEqual(oldPrice, price)) {
            this.rulesState = null;
        }
    }

    public void setPriceModified(boolean priceModified) {
        this.priceModified = priceModified;
    }

    public PriceProbability getProbability() {
        return probability;
    }

    public void setProbability(PriceProbability probability) {
        this.probability = probability;
    }

    public void setOverride(boolean hasOverride, String overrideValue) {
        this.hasOverride = hasOverride;
        this.overrideValue = overrideValue;
    }
}
