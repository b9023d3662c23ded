package atws.shared.options;

import android.content.Intent;

import app.contract.SecurityType;
import control.Record;
import utils.FeaturesHelper;

/** The options screens' shared helpers: how the option chain web app starts. */
public final class OptionsUtils {

    private OptionsUtils() {
    }

    /**
     * A protective collar (a put bought and a call sold against a stock held) is offered for a
     * stock when the server supports it.
     */
    public static boolean allowsProtectiveCollar(Record record) {
        return record != null && SecurityType.STK.code().equals(record.getSecType())
                && FeaturesHelper.getInstance().isProtectiveCollarSupported();
    }

    /**
     * How the option chain web app starts: on its own (with its inline search), to pick one or
     * several legs for a caller, or to roll a position over.
     */
    public enum ComboWebAppStartupMode {
        REGULAR(true),
        SINGLE_SELECTION(false),
        MULTIPLE_SELECTION(false),
        ROLLOVER(false);

        public static final String EXTRA = "atws.options.combo_startup_mode";

        private final boolean m_inlineSearchVisible;

        ComboWebAppStartupMode(boolean inlineSearchVisible) {
            m_inlineSearchVisible = inlineSearchVisible;
        }

        public boolean inlineSearchVisible() {
            return m_inlineSearchVisible;
        }

        public void putIntoIntent(Intent intent) {
            intent.putExtra(EXTRA, name());
        }
    }
}
