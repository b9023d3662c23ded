package app.ids;

import atws.app.R;

/**
 * The app's integers, by the names the code uses.
 */
public final class IntegerIds {

    private IntegerIds() {
    }

    public static final int rpAskPosition = R.integer.rpAskPosition;
}
