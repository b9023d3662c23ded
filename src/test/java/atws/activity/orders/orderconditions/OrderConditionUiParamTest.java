package atws.activity.orders.orderconditions;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * An instruments-traded condition keeps the contract the tool search picked: its security type and
 * symbol go into the order's condition (conditionCon0Cnv, conditionCon0Ex) and come back from it.
 */
public class OrderConditionUiParamTest {

    @Test
    public void aTradeConditionKeepsThePickedSecurityTypeAndSymbol() {
        OrderConditionUiParam ui = new OrderConditionUiParam();
        ui.setMultiCdtyAndOr("ANY");
        new ContractSearchResult("265598", "STK", "AAPL").applyTo(ui);

        OrderConditionParam param = OrderConditionUiParam.toOrderConditionParam(ui);
        assertEquals("STK", param.getConditionCon0Cnv());
        assertEquals("AAPL", param.getConditionCon0Ex());

        OrderConditionUiParam restored = OrderConditionUiParam.fromOrderConditionParam(param, "US/Eastern");
        assertEquals("STK", restored.secType());
        assertEquals("AAPL", restored.label());
    }
}
