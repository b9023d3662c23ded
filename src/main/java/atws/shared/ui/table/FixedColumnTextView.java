package atws.shared.ui.table;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import alignment.ColumnAlignment;

/**
 * The text view of a cell in a column of the table: it knows its column, takes the text size the
 * row's column style gives that column, and aligns as the column does.
 */
public class FixedColumnTextView extends AdjustableTextView implements CellBackground.Holder {
    public int columnIndex = -1;
    public ColumnStyle columnStyle;

    public FixedColumnTextView(Context context) {
        super(context);
    }

    public FixedColumnTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBaseTextSize(float textSizePx) {
        baseTextSizePx = textSizePx;
        applyStyle();
    }

    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
        applyStyle();
    }

    public void updateColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    public void setColumnStyle(ColumnStyle style) {
        this.columnStyle = style;
        applyStyle();
    }

    /** The alignment as a Gravity value (the cell's own gravity, vertically centred). */
    public void setColumnAlignment(int gravity) {
        setGravity(gravity | Gravity.CENTER_VERTICAL);
    }

    public void setColumnAlignment(ColumnAlignment alignment) {
        switch (alignment) {
            case START:
            case TEXT:
                setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                break;
            case LEFT:
                setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                break;
            case RIGHT:
                setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                break;
            case END:
            case VALUE:
                setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                break;
            default:
                break;
        }
    }

    private void applyStyle() {
        if (columnStyle != null && columnIndex >= 0 && baseTextSizePx > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSizePx * columnStyle.getTextScale(columnIndex));
        }
    }
}
