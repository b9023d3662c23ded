package portfolio;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.util.ArrayList;
import java.util.List;

/**
 * The opening (or closing) of a portfolio section: runs on the list view, and while it runs the rows of
 * the section grow from 0 to their height (getProgress), the row that was tapped staying whole. When it
 * ends, or is finished at once because it can't run, the end actions run in the order they were added.
 */
public class RowAnimation extends Animation {
    /** The height of one position row, measured once from the first one bound. */
    public static Integer rowHeight;

    private static final long DURATION = 400L;

    private final String m_rowId;
    private final View m_view;
    private final List<Runnable> m_endActions = new ArrayList<>();
    private final float m_startValue;
    private final float m_endValue;
    private float m_progress;
    private boolean m_finished;

    public RowAnimation(String rowId, View view) {
        this(rowId, view, 0f, 1f);
    }

    public RowAnimation(String rowId, View view, float startValue, float endValue) {
        m_rowId = rowId;
        m_view = view;
        m_startValue = startValue;
        m_endValue = endValue;
        m_progress = startValue;
        setDuration(DURATION);
        setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /** The id of the row whose section opens or closes. */
    public String getRowId() {
        return m_rowId;
    }

    /** 0 when the section opens, 1 when it closes. */
    public float getStartValue() {
        return m_startValue;
    }

    /** How far a row is shown: the tapped row always whole, the others as far as the animation got. */
    public float getProgress(PortfolioRow row) {
        return row != null && m_rowId != null && m_rowId.equals(row.getKey()) ? 1f : m_progress;
    }

    public boolean isRunning() {
        return hasStarted() && !hasEnded() && !m_finished;
    }

    /** Only a list that is on screen can animate; otherwise the animation is finished at once. */
    public boolean canRun() {
        return m_view != null && m_view.isShown() && m_view.getWindowToken() != null;
    }

    public void addEndAction(Runnable action) {
        if (action != null) {
            m_endActions.add(action);
        }
    }

    /** Ends at the end value and runs the end actions, once. */
    public void finish() {
        if (m_finished) {
            return;
        }
        m_finished = true;
        m_progress = m_endValue;
        if (m_view != null) {
            m_view.requestLayout();
        }
        for (Runnable action : new ArrayList<>(m_endActions)) {
            action.run();
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        m_progress = m_startValue + (m_endValue - m_startValue) * interpolatedTime;
        if (m_view != null) {
            m_view.requestLayout();
        }
    }
}
