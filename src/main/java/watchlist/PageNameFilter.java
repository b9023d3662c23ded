package watchlist;

import android.app.Activity;
import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps a watchlist name to the characters a page name may hold: letters, digits, spaces and
 * - _ . ( ) & '. Others typed or pasted are dropped.
 */
public final class PageNameFilter implements InputFilter {

    private PageNameFilter() {
    }

    public static InputFilter create(Activity activity) {
        return new PageNameFilter();
    }

    static boolean isAllowed(char c) {
        return Character.isLetterOrDigit(c) || c == ' ' || "-_.()&'".indexOf(c) >= 0;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = null;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (!isAllowed(c)) {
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
