/*
 * Leading margin span that draws a numeric label such as "3." in the margin of the first line it
 * covers, keeping the indent width from the standard span.
 */
package atws.shared.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

/**
 * The utility class for adding number the leading margin.
 */
public class NumberedLeadingMarginSpan extends LeadingMarginSpan.Standard {

    public NumberedLeadingMarginSpan(int every) {
        super(every);
    }

    public void setLabel(int idx) {
        // For idx 3 the label becomes "3."; until this is called the label is "0".
        label = Integer.toString(idx) + ".";
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout l) {
        // Only the line where this span starts is labeled, so a wrapped paragraph is numbered
        // once.
        if (((Spanned) text).getSpanStart(this) == start) {
            Paint.Align old = null;
            // On right-to-left lines the label is right aligned so that it ends at x.
            if (dir < 0) {
                Paint.Align current = p.getTextAlign();
                // only a left alignment is restored after drawing
                if (Paint.Align.LEFT == current)
                    old = current;
                p.setTextAlign(Paint.Align.RIGHT);
            }

            c.drawText(label, x, baseline, p);

            if (old != null)
                p.setTextAlign(old);
        }
    }

    public String label = "0";
}
