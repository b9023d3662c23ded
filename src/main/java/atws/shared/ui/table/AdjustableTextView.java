package atws.shared.ui.table;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view whose text may shrink to fit its width, down to a smallest size. OVERFLOW_CLIP
 * leaves the text as it is; OVERFLOW_SHRINK fits it.
 */
public class AdjustableTextView extends AppCompatTextView {
    public static final int OVERFLOW_CLIP = 0;
    public static final int OVERFLOW_SHRINK = 1;

    public int overflowMode = OVERFLOW_CLIP;
    public float minTextSizeSp;
    public float baseTextSizePx;

    public AdjustableTextView(Context context) {
        super(context);
    }

    public AdjustableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Gives the view its text size; an adjustable view keeps it as the size it shrinks from. */
    public static void applyTextSize(View row, float textSizePx, TextView view) {
        if (view instanceof AdjustableTextView) {
            ((AdjustableTextView) view).baseTextSizePx = textSizePx;
        }
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
    }

    /** Shows the text in the typeface style (Typeface.NORMAL, ITALIC ...). */
    public void applyStyle(int style) {
        setTypeface(Typeface.create(getTypeface(), style));
    }

    public void setOverflowMode(int mode) {
        overflowMode = mode;
        requestLayout();
    }

    public void setMinTextSize(float sp) {
        minTextSizeSp = sp;
    }

    /** The size (px) the text starts from when it shrinks. */
    public void setMaxTextSize(int px) {
        baseTextSizePx = px;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (overflowMode == OVERFLOW_SHRINK) {
            fit(right - left - getPaddingLeft() - getPaddingRight());
        }
    }

    private void fit(int width) {
        if (width <= 0) {
            return;
        }
        float size = baseTextSizePx > 0 ? baseTextSizePx : getTextSize();
        float min = minTextSizeSp * getResources().getDisplayMetrics().scaledDensity;
        CharSequence text = getText();
        while (size > Math.max(min, 1f) && getPaint().measureText(text, 0, text.length()) * size / getTextSize() > width) {
            size -= 1f;
        }
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
