package atws.shared.util;

import android.app.Activity;
import android.content.Context;

/**
 * Gives the activity and context that it lives in.
 */
public interface ContextHolder {
    Activity getActivity();

    Context getContext();
}
