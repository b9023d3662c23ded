/*
 * Builds the order-status request message. createStatusRequest returns an anonymous subclass whose
 * writeBody writes the account, then each optional filter only when it was given, or, for masks,
 * when set. The captured arguments are read when the body is written, not when the request is
 * created. The message type is "ll" when order types are given and "l" otherwise.
 */
package orders;

import common.StringUtils;

import app.contract.ConidExchange;

import fields.FieldDefs;

import flags.FlagMask;

import fix.message.FixMessage;

public abstract class OrderStatusRequestBase extends FixMessage {
    public static final String TYPE = "l";


    /**
     * The flag alone picks the type: true gives "ll", false gives "l".
     */
    public OrderStatusRequestBase(boolean isWithFilters) {
        super(isWithFilters ? "ll" : "l");
    }

    /**
     * Any argument except accountID may be null, and it is then left out; accountID is always
     * written. OrdersStorage passes null for both isFirst and snapFillEnabled.
     */
    public static FixMessage createStatusRequest(final String accountID,
                                                 final ConidExchange contract,
                                                 final Long orderId,
                                                 final OrdersStatusFilter filterOpenOrders,
                                                 final String routingLabel,
                                                 final FlagMask clearingIntentions,
                                                 final FlagMask productList,
                                                 final String clientRef,
                                                 final String orderTypes,
                                                 final LiveOrderStatusFilterFlagType filterFlagsMask,
                                                 final Boolean brokerOnly,
                                                 final Integer maxResults,
                                                 final String isFirst,
                                                 final Boolean snapFillEnabled) {
        // the "ll" message type is used only when order types are given
        FixMessage result = new OrderStatusRequestBase(StringUtils.isNotEmpty(orderTypes)) {
            @Override
            public void writeBody(StringBuffer sb) {
                FieldDefs.ACCOUNT.write(sb, accountID);
                if (contract != null) {
                    FieldDefs.CONIDEX.write(sb, contract.encode());
                }
                if (orderId != null) {
                    FieldDefs.ORDER_ID.write(sb, orderId);
                }
                // The filter flags are copied into a new FlagMask and written only when some flag
                // is set, so an empty mask sends nothing.
                if (filterFlagsMask != null) {
                    FlagMask filterFlags =
                            FlagMask.of(filterFlagsMask.flagsHolder());
                    if (FlagMask.isSet(filterFlags)) {
                        FieldDefs.FILTER_FLAGS.write(sb, FlagMask.value(filterFlags));
                    }
                }
                if (brokerOnly != null) {
                    FieldDefs.BROKER_ONLY.write(sb, brokerOnly);
                }
                if (maxResults != null) {
                    FieldDefs.MAX_RESULTS.write(sb, maxResults);
                }
                if (isFirst != null) {
                    FieldDefs.IS_FIRST.write(sb, isFirst);
                }
                if (snapFillEnabled != null) {
                    FieldDefs.SNAP_FILL.write(sb, snapFillEnabled);
                }
                // Written only when the filter is given and its shouldSend reports true.
                if (filterOpenOrders != null && filterOpenOrders.shouldSend()) {
                    FieldDefs.STATUS_FILTER.write(sb, filterOpenOrders.value());
                }
                if (routingLabel != null) {
                    FieldDefs.ROUTING_LABEL.write(sb, routingLabel);
                }
                // Unlike the other arguments, both masks are tested with FlagMask.isSet instead of
                // a null check, so an unset mask writes nothing.
                if (FlagMask.isSet(clearingIntentions)) {
                    FieldDefs.CLEARING_INTENTIONS.write(sb, FlagMask.value(clearingIntentions));
                }
                if (FlagMask.isSet(productList)) {
                    FieldDefs.PRODUCT_LIST.write(sb, FlagMask.value(productList));
                }
                if (clientRef != null) {
                    FieldDefs.CLIENT_REF.write(sb, clientRef);
                }
                if (orderTypes != null) {
                    FieldDefs.ORDER_TYPES.write(sb, orderTypes);
                }
            }
        };
        // Called on each request returned here, after its body writer is in place.
        result.addNewId();
        return result;
    }
}
