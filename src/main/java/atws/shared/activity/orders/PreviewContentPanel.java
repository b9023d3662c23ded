package atws.shared.activity.orders;

import android.view.View;

import control.Record;

import orders.OrderRulesResponse;

import preview.OrderPreviewResult;

/**
 * The content of the ticket's preview panel: the preview's rows (OrderRowViews) in container for
 * the record host's order is for.
 */
public class PreviewContentPanel {
    public final OrderRowViews rows;

    public PreviewContentPanel(View container, Record record, OrderEntryHost host) {
        rows = new OrderRowViews(container);
    }

    /** Shows the preview's response (none: the rows hide). */
    public void update(OrderPreviewResult.ImpactResponse response, OrderPreviewState state, OrderRulesResponse rules) {
        rows.update(response);
    }

    public void clear() {
        rows.update(null);
    }
}
