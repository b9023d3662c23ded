package atws.shared.activity.base;

import android.view.View;

import androidx.core.util.Pair;

import com.google.android.material.snackbar.Snackbar;

import java.util.function.BiConsumer;

/**
 * A screen that shows short messages: snack bars (with an optional action and a callback when
 * dismissed) and toasts.
 */
public interface SnackbarHost {
    /**
     * @param action label and handler of the action button, or null
     * @param duration a Snackbar length or milliseconds
     */
    void showSnackbar(String title, String message, Pair<String, BiConsumer<Snackbar, View>> action, Runnable onDismissAction, int duration);

    void showToast(String message);
}
