package atws.shared.activity.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import org.junit.Test;

import app.contract.ConidExchange;

import control.Record;

import links.LinkEntry;

/**
 * The conidEx an order's rules are asked for and matched by: a contract without an event side is
 * its own record's. A cost report is published as its whole rows in Base64.
 */
public class OrderUtilsTest {

    @Test
    public void aContractWithoutAnEventSideIsItsOwnConidEx() {
        Record record = new Record(new ConidExchange(265598, "NASDAQ"));
        assertEquals("265598@NASDAQ", OrderUtils.getConidEx(record, null));
        assertNull(OrderUtils.getConidEx(null, null));
    }

    @Test
    public void aPublishedCostReportCarriesTheWholeRowsInBase64() throws Exception {
        JSONObject rows = new JSONObject().put("a", 1);
        String[] published = new String[1];
        OrderUtils.publishCostReport(new LinkEntry("cost", "Cost report", "https://reports.example/post", null, false, false, null), rows,
                new ICostReportCallback() {
                    @Override
                    public void onResult(JSONObject input, String encodedReport, String url) {
                        published[0] = encodedReport;
                    }

                    @Override
                    public void onError(String error) {
                        fail(error);
                    }
                });
        assertEquals(rows.toString(), new String(Base64.decode(published[0], Base64.NO_WRAP), StandardCharsets.UTF_8));
    }
}
