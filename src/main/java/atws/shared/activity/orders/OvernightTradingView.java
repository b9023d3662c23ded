/*
 * Order-entry option row for overnight trading: it sets up the row's label, switch and help
 * button, and stays read-only because isEditable returns false.
 */
package atws.shared.activity.orders;

import app.ids.StringIds2;
import app.ids.ViewIds;

import android.view.View;
import android.widget.TextView;

import atws.shared.util.UserSettings;

import resources.ResourceStrings;

public abstract class OvernightTradingView extends OrderEntryOptionView {
    public OvernightTradingView(OrderEntryCallbacks callback, View container, OrderEntryFieldBase2.ValueChangeListener valueChangeListener) {
        super(callback, container, ViewIds.overnight_row, ViewIds.overnight_switch, 0, valueChangeListener);

        TextView label = (TextView) container.findViewById(ViewIds.label);
        label.setText(StringIds2.overnight_trading);

        final View cb = container.findViewById(ViewIds.info_button);
        cb.setVisibility(View.VISIBLE);
        // The info button opens the overnight trading help under its help key, titled with the
        // same label string.
        cb.setOnClickListener(v -> onOvernightClick(v));
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    private static void onOvernightClick(View v) {
        UserSettings.showHelp("overnight_trading", ResourceStrings.getString(StringIds2.overnight_trading), true);
    }
}
