package app.ids;

import atws.app.R;

/**
 * The app's icons, by the names the code uses.
 */
public final class IconIds {

    private IconIds() {
    }

    public static final int clearableIcon = R.drawable.clearableIcon;
}
