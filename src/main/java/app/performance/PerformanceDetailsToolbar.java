/*
 * Order panel for the performance details screen that passes its view, button ids and subscription
 * key to the base panel, and on each refresh runs the base refresh and then updatePanel.
 */
package app.performance;

import android.view.View;

import atws.shared.ui.OrderPanelBase;

public class PerformanceDetailsToolbar extends OrderPanelBase {
    public PerformanceDetailsToolbar(View parentView, int leftButtonId, int rightButtonId, String parentActivitySubscriptionKey, boolean enabled) {
        super(parentView, leftButtonId, rightButtonId, parentActivitySubscriptionKey, enabled);
    }

    @Override
    public void refresh() {
        super.refresh();
        updatePanel();
    }
}
