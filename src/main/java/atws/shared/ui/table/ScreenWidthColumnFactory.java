/*
 * Builds a column holder whose view is stretched to the screen width and whose bind does nothing.
 */
package atws.shared.ui.table;

import android.view.View;
import android.view.ViewGroup;

import atws.shared.util.ScreenMetrics;
import app.ids.ViewIds;
import rows.TableRow;

public class ScreenWidthColumnFactory extends BaseTableRowFactory {
    @Override
    public ColumnViewHolder createHolder(View view) {
        View v = view.findViewById(ViewIds.screenWidthView);
        // When the layout has no screen-width view, the holder gets a null view and nothing is
        // resized.
        if (v != null) {
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            lp.width = ScreenMetrics.getScreenWidthOf(view.getContext());
        }
        return new ColumnViewHolder(v) {
            @Override
            public void bind(TableRow row) {
                // no bind
            }
        };
    }
}
