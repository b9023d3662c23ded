package atws.impact.search.scanner;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A scan's progress in a row: while no status is known the animation runs; a status shows as its
 * text (with an image when one is given) in place of the animation.
 */
public class ScanIndicator {

    private final TextView m_statusText;
    private final View m_animation;
    private final ImageView m_image;

    public ScanIndicator(View parent, int statusTextId, int animationId, int imageId) {
        m_statusText = parent.findViewById(statusTextId);
        m_animation = parent.findViewById(animationId);
        m_image = parent.findViewById(imageId);
    }

    /** status: the text to show, or null while scanning; imageRes: the image beside it, or null for none. */
    public void setStatus(String status, Integer imageRes) {
        boolean scanning = status == null;
        if (m_statusText != null) {
            m_statusText.setText(status);
            m_statusText.setVisibility(scanning ? View.GONE : View.VISIBLE);
        }
        if (m_animation != null) {
            m_animation.setVisibility(scanning ? View.VISIBLE : View.GONE);
        }
        if (m_image != null) {
            if (imageRes != null && !scanning) {
                m_image.setImageResource(imageRes);
                m_image.setVisibility(View.VISIBLE);
            } else {
                m_image.setVisibility(View.GONE);
            }
        }
    }
}
