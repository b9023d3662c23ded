package atws.shared.ui.table;

import android.graphics.drawable.ColorDrawable;

/**
 * The background of a table cell: one color, set on each bind, that redraws its cell.
 */
public class CellBackground extends ColorDrawable {

    /** A cell view that takes a CellBackground. */
    public interface Holder {
        void invalidate();
    }

    public final Holder holder;

    public CellBackground(Holder holder) {
        this.holder = holder;
    }

    @Override
    public void setColor(int color) {
        if (color != getColor()) {
            super.setColor(color);
            holder.invalidate();
        }
    }
}
