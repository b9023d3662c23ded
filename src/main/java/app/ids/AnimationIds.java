package app.ids;

import atws.app.R;

/**
 * The app's animations, by the names the code uses.
 */
public final class AnimationIds {

    private AnimationIds() {
    }

    public static final int slide_in_from_left = R.anim.slide_in_from_left;
    public static final int slide_in_from_right = R.anim.slide_in_from_right;
    public static final int slide_out_to_left = R.anim.slide_out_to_left;
    public static final int slide_out_to_right = R.anim.slide_out_to_right;
}
