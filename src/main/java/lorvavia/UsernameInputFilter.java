package lorvavia;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps white space out of a user name or PIN field (typed or pasted).
 */
public class UsernameInputFilter implements InputFilter {

    /**
     * Whether c may stand in the field.
     */
    public boolean keeps(char c) {
        return !Character.isWhitespace(c);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = null;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (!keeps(c)) {
                if (kept == null) {
                    kept = new StringBuilder(source.subSequence(start, i));
                }
            } else if (kept != null) {
                kept.append(c);
            }
        }
        // null keeps the source as it is
        return kept;
    }
}
