package atws.activity.base;

import android.content.Context;
import android.content.res.Configuration;

import atws.shared.util.BaseUIUtil;

/**
 * How the host shows its pages: one fragment at a time, or several side by side, which a tablet
 * in landscape does.
 */
public enum FragmentMode {
    DEFAULT;

    public static boolean isMultiFragmentMode() {
        Context context = BaseUIUtil.appContext();
        return context != null
                && BaseUIUtil.isTablet(context)
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isSingleFragmentMode() {
        return !isMultiFragmentMode();
    }
}
