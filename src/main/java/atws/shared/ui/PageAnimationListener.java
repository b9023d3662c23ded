package atws.shared.ui;

import android.view.animation.Animation;

/**
 * An animation listener that reacts to what it overrides (start, end or repeat) only.
 */
public abstract class PageAnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
