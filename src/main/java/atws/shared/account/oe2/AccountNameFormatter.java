package atws.shared.account.oe2;

import android.view.View;
import android.widget.TextView;

import account.Account;

/** Writes an account into its two views: the name (alias or code) and the label (the code beside an alias). */
public final class AccountNameFormatter {
    private AccountNameFormatter() {
    }

    /**
     * The name shows the alias when showAlias and the account has one, else its code (with the
     * suffix when given); the label shows the code beside an alias and is hidden otherwise.
     */
    public static void setAccountText(TextView label, TextView name, Account account, String suffix, boolean showAlias) {
        String code = account != null ? account.getAccountId() : null;
        String alias = account != null ? account.getAlias() : null;
        boolean aliasShown = showAlias && alias != null && !alias.isEmpty() && !alias.equals(code);
        String text = aliasShown ? alias : (code != null ? code : "");
        if (suffix != null) {
            text = text + " " + suffix;
        }
        if (name != null) {
            name.setText(text);
        }
        if (label != null) {
            label.setText(aliasShown ? code : "");
            label.setVisibility(aliasShown ? View.VISIBLE : View.GONE);
        }
    }
}
