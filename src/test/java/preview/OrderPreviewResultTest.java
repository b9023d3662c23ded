package preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The cost report a preview hands on (saved before its order goes out) is the preview's EU cost
 * report; a preview without one has none, so its order is sent at once.
 */
public class OrderPreviewResultTest {

    @Test
    public void theCostReportIsThePreviewsEuCostReportOnly() throws Exception {
        JSONObject impact = new JSONObject().put("amount", "1900.00").put("commission", "1.00");
        assertNull(new OrderPreviewResult.ImpactResponse(impact).getJson());

        JSONObject report = new JSONObject().put("data", new JSONObject().put("rows", 3));
        impact.put("euCostReport", report);
        assertEquals(report, new OrderPreviewResult.ImpactResponse(impact).getJson());
    }
}
