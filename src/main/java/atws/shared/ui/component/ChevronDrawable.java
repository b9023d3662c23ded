/*
 * Draws a drop-down background with a chevron centred in a strip above it, both tinted with one
 * resource colour. Both setBounds overloads cache the bounds, and draw lays out the two children
 * from that cache, so bounds must arrive through setBounds before drawing. For bounds 0,0,120,160
 * the chevron fills x 40..80, y 0..20 and the background fills x 10..110, y 20..160.
 */
package atws.shared.ui.component;

import resources.ResourceStrings;

import app.ids.ColorIds;
import app.ids.LayoutIds;
import app.ids.ResourceIdsA;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ChevronDrawable extends Drawable
{
    public Drawable m_background;
    public Chevron  m_chevron;

    public int m_width;
    public int m_height;
    public int m_top;
    public int m_left;
    /**
     * Read at draw time to pick the chevron direction: DOWN when expanded, UP otherwise.
     */
    public boolean m_expanded = false;
    /**
     * Field initializers run before the constructor body, so this colour is already set when init
     * reads it.
     */
    public final int m_tintColor = ResourceStrings.getColor(ColorIds.chevronTint);

    public void setExpanded(boolean isExpanded) {
        m_expanded = isExpanded;
    }

    @Override
    public void setBounds(Rect bounds) {
        super.setBounds(bounds);
        storeBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        storeBounds(left, top, right, bottom);
    }

    public ChevronDrawable() {
        init();
    }

    @Override
    public void draw(Canvas canvas) {
        drawBackground(canvas);
        drawChevron(canvas);
    }

    public final void drawChevron(Canvas canvas) {
        // The chevron box is a third of the width and an eighth of the height, centred one
        // sixteenth down, so it fills the top eighth.
        int halfLeft = m_width / 6;
        int halfTop = m_height / 16;

        int centerX = m_left + m_width / 2;
        int centerY = m_top + m_height / 16;

        m_chevron.setDirection(m_expanded ? Chevron.Direction.DOWN : Chevron.Direction.UP);
        m_chevron.setBounds(centerX - halfLeft, centerY - halfTop, centerX + halfLeft, centerY + halfTop);
        m_chevron.draw(canvas);
    }

    public final void drawBackground(Canvas canvas) {
        // The background spans the middle five sixths horizontally and the lower seven eighths
        // vertically, ending at the bottom edge.
        int halfLeft = m_width * 5 / 12;
        int halfTop = m_height * 7 / 16;
        int centerX = m_left + m_width / 2;
        int centerY = m_top + m_height * 9 / 16;

        m_background.setBounds(centerX - halfLeft, centerY - halfTop, centerX + halfLeft, centerY + halfTop);
        m_background.draw(canvas);
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void setAlpha(int i) {
        m_background.setAlpha(i);
        m_chevron.setAlpha(i);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        m_background.setColorFilter(colorFilter);
        m_chevron.setColorFilter(colorFilter);
    }

    public final void init() {
        m_background = ResourceStrings.getDrawable(ResourceIdsA.dropDownBackground);
        // mutate gives this drawable its own state, so the multiply tint does not spread to other
        // users of the same resource.
        m_background.mutate();
        m_background.setColorFilter(new PorterDuffColorFilter(m_tintColor, PorterDuff.Mode.MULTIPLY));
        m_chevron = new Chevron();
        m_chevron.setLineWidth(ResourceStrings.getDimension(LayoutIds.chevronLineWidth));
        m_chevron.setColor(m_tintColor);
    }

    public final void storeBounds(int left, int top, int right, int bottom) {
        m_height = bottom - top;
        m_width = right - left;
        m_top = top;
        m_left = left;
    }

}
