package atws.shared.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The slide-to-submit control of the order tickets and the converter: the user drags its thumb along the
 * track to the end, then it shows its completed text and tells the listener (onSubmit). A click instead of
 * the drag (accessibility services, and every tap in basic display mode) submits too (onAccessibilitySubmit).
 * While loading it shows no thumb and takes no touch; reset puts the thumb back, release drops the listener.
 */
public class TwsSlider extends View {
    private static final float SUBMIT_FRACTION = 0.9f;
    private static final String LOADING_TEXT = "…";

    /** Hears the submits of a slider. */
    public interface SubmitListener {
        void onSubmit(View view);

        void onAccessibilitySubmit(View view);
    }

    private final Paint m_trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint m_progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint m_thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint m_textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF m_rect = new RectF();
    private SubmitListener m_listener;
    private Drawable m_thumbIcon;
    private PaintDrawable m_background;
    private String m_sliderText = "";
    private String m_completedText = "";
    private String m_accessibilityText;
    private boolean m_basicDisplayMode;
    private boolean m_loading;
    private boolean m_completed;
    private boolean m_dragging;
    private float m_position;

    public TwsSlider(Context context) {
        this(context, null);
    }

    public TwsSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwsSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        m_trackPaint.setColor(0xFF3C4653);
        m_progressPaint.setColor(0xFF1E88E5);
        m_thumbPaint.setColor(0xFFFFFFFF);
        m_textPaint.setColor(0xFFFFFFFF);
        m_textPaint.setTextAlign(Paint.Align.CENTER);
        m_textPaint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
        setClickable(true);
    }

    public void setOnSubmitListener(SubmitListener listener) {
        m_listener = listener;
    }

    public void setSliderText(String text) {
        m_sliderText = text != null ? text : "";
        updateDescription();
        invalidate();
    }

    public void setCompletedText(String text) {
        m_completedText = text != null ? text : "";
        invalidate();
    }

    public void setAccessibilityText(String text) {
        m_accessibilityText = text;
        updateDescription();
    }

    public void setThumbIcon(Drawable icon) {
        m_thumbIcon = icon;
        invalidate();
    }

    public void setBackgroundPaint(PaintDrawable background) {
        m_background = background;
        invalidate();
    }

    public void setProgressColor(int color) {
        m_progressPaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        m_textPaint.setColor(color);
        invalidate();
    }

    /** In basic display mode a tap submits: there is nothing to drag. */
    public void setBasicDisplayMode(boolean basic) {
        m_basicDisplayMode = basic;
        invalidate();
    }

    /** The submit is being carried out: no thumb, no touch. */
    public void showLoading() {
        m_loading = true;
        invalidate();
    }

    /** The submit ended: the loading look goes, the slider stays where it is. */
    public void stop() {
        m_loading = false;
        m_dragging = false;
        invalidate();
    }

    /** Back to the start, ready for another submit. */
    public void reset() {
        m_loading = false;
        m_completed = false;
        m_dragging = false;
        m_position = 0;
        invalidate();
    }

    public void release() {
        m_listener = null;
    }

    public boolean isCompleted() {
        return m_completed;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled) {
            m_dragging = false;
            if (!m_completed) {
                m_position = 0;
            }
        }
        invalidate();
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (isEnabled() && !m_loading && !m_completed) {
            complete(true);
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || m_loading || m_completed) {
            return false;
        }
        float thumb = thumbSize();
        float travel = Math.max(1, getWidth() - thumb);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                m_dragging = m_basicDisplayMode || event.getX() <= m_position * travel + thumb;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (m_dragging && !m_basicDisplayMode) {
                    m_position = Math.max(0, Math.min(1, (event.getX() - thumb / 2) / travel));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (m_basicDisplayMode && m_dragging) {
                    performClick();
                } else if (m_dragging && m_position >= SUBMIT_FRACTION) {
                    complete(false);
                } else {
                    m_position = 0;
                    invalidate();
                }
                m_dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                m_dragging = false;
                m_position = 0;
                invalidate();
                return true;
            default:
                return false;
        }
    }

    private void complete(boolean accessibility) {
        m_completed = true;
        m_position = 1;
        invalidate();
        SubmitListener listener = m_listener;
        if (listener != null) {
            if (accessibility) {
                listener.onAccessibilitySubmit(this);
            } else {
                listener.onSubmit(this);
            }
        }
    }

    private float thumbSize() {
        return getHeight();
    }

    private void updateDescription() {
        setContentDescription(m_accessibilityText != null ? m_accessibilityText : m_sliderText);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float radius = h / 2;
        m_rect.set(0, 0, w, h);
        if (m_background != null) {
            m_background.setCornerRadius(radius);
            m_background.setBounds(0, 0, (int) w, (int) h);
            m_background.draw(canvas);
        } else {
            canvas.drawRoundRect(m_rect, radius, radius, m_trackPaint);
        }
        float thumb = thumbSize();
        float thumbLeft = m_basicDisplayMode ? 0 : m_position * (w - thumb);
        if (!m_basicDisplayMode && thumbLeft > 0) {
            m_rect.set(0, 0, thumbLeft + thumb, h);
            canvas.drawRoundRect(m_rect, radius, radius, m_progressPaint);
        }
        String text = m_loading ? LOADING_TEXT : m_completed ? m_completedText : m_sliderText;
        float baseline = h / 2 - (m_textPaint.descent() + m_textPaint.ascent()) / 2;
        canvas.drawText(text, w / 2, baseline, m_textPaint);
        if (m_loading || m_basicDisplayMode) {
            return;
        }
        float inset = h / 10;
        canvas.drawCircle(thumbLeft + thumb / 2, h / 2, thumb / 2 - inset, m_thumbPaint);
        if (m_thumbIcon != null) {
            int size = (int) (thumb / 2);
            int left = (int) (thumbLeft + (thumb - size) / 2);
            int top = (int) ((h - size) / 2);
            m_thumbIcon.setBounds(left, top, left + size, top + size);
            m_thumbIcon.draw(canvas);
        }
    }
}
