package atws.shared.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows a Chevron: the expand and collapse sign of a row or section.
 */
public class ChevronView extends AppCompatImageView {

    private final Chevron m_chevron = new Chevron();

    public ChevronView(Context context) {
        this(context, null);
    }

    public ChevronView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChevronView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setImageDrawable(m_chevron);
    }

    public void setDirection(Chevron.Direction direction) {
        m_chevron.setDirection(direction);
    }

    public Chevron.Direction getDirection() {
        return m_chevron.getDirection();
    }

    public void setColor(int color) {
        m_chevron.setColor(color);
    }
}
