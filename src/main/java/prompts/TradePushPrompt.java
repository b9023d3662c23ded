package prompts;

import android.view.View;
import android.widget.TextView;

import atws.app.R;

/**
 * The trade notifications offer shown in place of an empty trades list: a title and a text, "got it"
 * and the disclaimer link (both open the disclaimer), and "not now" (which hides the offer).
 */
public class TradePushPrompt {
    private final View m_root;

    public TradePushPrompt(View root) {
        m_root = root;
    }

    /**
     * Shows the offer; onAccept runs on "got it" or the disclaimer, onNotNow on "not now" (the offer
     * is hidden first), onShown once now that the offer is on screen.
     */
    public void show(String title, String text, Runnable onAccept, Runnable onNotNow, Runnable onShown) {
        if (m_root == null) {
            return;
        }
        setText(R.id.title, title);
        setText(R.id.description, text);
        setClick(R.id.trade_push_adv_got_it, onAccept);
        setClick(R.id.trade_push_adv_disclaimer, onAccept);
        View notNow = m_root.findViewById(R.id.trade_push_adv_not_now);
        if (notNow != null) {
            notNow.setOnClickListener(v -> {
                hide();
                if (onNotNow != null) {
                    onNotNow.run();
                }
            });
        }
        m_root.setVisibility(View.VISIBLE);
        if (onShown != null) {
            onShown.run();
        }
    }

    public void hide() {
        if (m_root != null) {
            m_root.setVisibility(View.GONE);
        }
    }

    public void dismiss() {
        hide();
    }

    private void setText(int id, String text) {
        View view = m_root.findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    private void setClick(int id, Runnable action) {
        View view = m_root.findViewById(id);
        if (view != null) {
            view.setOnClickListener(v -> {
                if (action != null) {
                    action.run();
                }
            });
        }
    }
}
