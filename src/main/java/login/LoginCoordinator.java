package login;

import android.os.Bundle;

import java.util.function.Consumer;

import atws.app.R;
import atws.shared.persistent.PersistentSettings;

import resources.ResourceStrings;

/**
 * Keeps the login screen's menu title in step with the user's live/paper choice: the screen that
 * is in front listens (setListener in its resume, dropped in its pause) and hears the title now and
 * whenever the choice changes (onLoginTypeChanged).
 */
public final class LoginCoordinator {
    private static final LoginCoordinator s_instance = new LoginCoordinator();

    private volatile Consumer<String> m_listener;

    public static LoginCoordinator instance() {
        return s_instance;
    }

    /** A login screen is created; a restored one keeps the choice it had, so nothing resets. */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            onLoginTypeChanged();
        }
    }

    public void setListener(Consumer<String> listener) {
        m_listener = listener;
        onLoginTypeChanged();
    }

    public void onPause() {
        m_listener = null;
    }

    /** The live/paper choice changed: the listening screen shows the new title. */
    public void onLoginTypeChanged() {
        Consumer<String> listener = m_listener;
        if (listener != null) {
            listener.accept(title());
        }
    }

    /** The chosen login: paper or live. */
    public static String title() {
        PersistentSettings settings = PersistentSettings.instance;
        boolean paper = settings != null && settings.isPaperTrading();
        return ResourceStrings.getString(paper ? R.string.PAPER_LOGIN : R.string.MAIN_PAGE_LOGIN);
    }
}
