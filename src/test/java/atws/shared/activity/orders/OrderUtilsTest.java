package atws.shared.activity.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import app.contract.ConidExchange;

import control.Record;

/**
 * The conidEx an order's rules are asked for and matched by: a contract without an event side is
 * its own record's.
 */
public class OrderUtilsTest {

    @Test
    public void aContractWithoutAnEventSideIsItsOwnConidEx() {
        Record record = new Record(new ConidExchange(265598, "NASDAQ"));
        assertEquals("265598@NASDAQ", OrderUtils.getConidEx(record, null));
        assertNull(OrderUtils.getConidEx(null, null));
    }
}
