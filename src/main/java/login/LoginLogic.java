package login;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import atws.app.R;

import twofactor.AuthToken;

/**
 * The second-factor choice of a login: the user picks one of the offered second-factor tokens,
 * logs in read-only instead, or cancels.
 */
public class LoginLogic extends AlertDialog {
    /** Extra: the ids of the offered second-factor tokens (String array list). */
    public static final String EXTRA_AUTH_TOKENS = "atws.login.auth_tokens";

    public interface LoginCallbacks {
        void onReadOnlyLogin();

        void onCancel();

        Context getContext();

        void onAuthTokenSelected(AuthToken token);
    }

    public final LoginCallbacks callbacks;

    public LoginLogic(final LoginCallbacks callbacks, Bundle extras) {
        super(callbacks.getContext());
        this.callbacks = callbacks;
        ArrayList<String> ids = extras != null ? extras.getStringArrayList(EXTRA_AUTH_TOKENS) : null;
        final String[] tokens = ids != null ? ids.toArray(new String[0]) : new String[0];
        setTitle(R.string.LOGIN_OPTIONS_SECOND_FACTOR);
        setCancelable(true);
        setOnCancelListener(dialog -> callbacks.onCancel());
        if (tokens.length > 0) {
            android.widget.ListView list = new android.widget.ListView(callbacks.getContext());
            list.setAdapter(new android.widget.ArrayAdapter<>(callbacks.getContext(), android.R.layout.simple_list_item_1, tokens));
            list.setOnItemClickListener((parent, view, position, id) -> {
                dismiss();
                callbacks.onAuthTokenSelected(new AuthToken(tokens[position]));
            });
            setView(list);
        }
        setButton(BUTTON_NEUTRAL, callbacks.getContext().getText(R.string.LOGIN_READ_ONLY), (dialog, which) -> callbacks.onReadOnlyLogin());
        setButton(BUTTON_NEGATIVE, callbacks.getContext().getText(android.R.string.cancel), (dialog, which) -> callbacks.onCancel());
    }
}
