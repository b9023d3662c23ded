package atws.activity.navmenu;

import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;

/**
 * The transfer button of an account summary: shown while transfers are available, a tap opens them.
 */
public abstract class TransferButtonController {

    private final FragmentManager m_fragmentManager;

    public TransferButtonController(FragmentManager fragmentManager) {
        m_fragmentManager = fragmentManager;
    }

    public abstract Button button();

    public abstract boolean isAvailable();

    public abstract void onTransferClick();

    /** Shows or hides the button and wires its tap. */
    public void start() {
        Button button = button();
        boolean available = isAvailable() && m_fragmentManager != null && !m_fragmentManager.isStateSaved();
        button.setVisibility(available ? View.VISIBLE : View.GONE);
        button.setOnClickListener(available ? v -> onTransferClick() : null);
    }
}
