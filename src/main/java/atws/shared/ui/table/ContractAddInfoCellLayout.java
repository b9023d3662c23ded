package atws.shared.ui.table;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The part of a position cell that holds the contract's additional information (under its symbol);
 * the cell shows it, or its logo, in its place.
 */
public class ContractAddInfoCellLayout extends LinearLayout {

    public ContractAddInfoCellLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ContractAddInfoCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
