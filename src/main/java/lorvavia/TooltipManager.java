package lorvavia;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * The filter of the challenge-response field: only letters and digits reach it (the challenge
 * text is copied with its spaces and dashes).
 */
public class TooltipManager implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = null;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (!Character.isLetterOrDigit(c)) {
                if (kept == null) {
                    kept = new StringBuilder(source.subSequence(start, i));
                }
            } else if (kept != null) {
                kept.append(c);
            }
        }
        return kept;
    }
}
