package atws.shared.ui.table;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import atws.app.R;

/**
 * A table row made of a fixed part and a scrolling part. The parts are marked by a tag, so the
 * layout manager finds the scrolling parts of each row.
 */
public class FixedColumnRowLayout extends LinearLayout {
    public static final String FIXED = "fixed";
    public static final String SCROLLABLE = "scrollable";

    public FixedColumnRowLayout(Context context) {
        super(context);
    }

    public FixedColumnRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean m_selectable = true;

    /** A row that isn't selectable never shows as selected. */
    public void setSelectable(boolean selectable) {
        m_selectable = selectable;
        if (!selectable) {
            setSelected(false);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(m_selectable && selected);
    }

    public static void markFixed(View view) {
        if (view != null) {
            view.setTag(R.id.row_part_tag, FIXED);
        }
    }

    public static void markScrollable(View view) {
        if (view != null) {
            view.setTag(R.id.row_part_tag, SCROLLABLE);
        }
    }

    public static boolean isScrollable(View view) {
        return view != null && SCROLLABLE.equals(view.getTag(R.id.row_part_tag));
    }

    /** The scrolling parts of a row: the row itself when marked, else its marked descendants. */
    public static List<View> scrollableParts(View row) {
        List<View> parts = new ArrayList<>();
        collect(row, parts);
        return parts;
    }

    private static void collect(View view, List<View> parts) {
        if (isScrollable(view)) {
            parts.add(view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), parts);
            }
        }
    }

    /** Shows or hides the fixed part of the row. */
    public void setFixedColumnVisible(boolean visible) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (FIXED.equals(child.getTag(R.id.row_part_tag))) {
                child.setVisibility(visible ? VISIBLE : GONE);
            }
        }
    }
}
