/*
 * Builds the main fragment for the markets web app, a container fragment that gets the launching
 * intent's extras unchanged, and asks the base activity to keep its layout listener.
 */
package atws.activity.melneno.restapiwebapp.markets;

import atws.activity.melneno.restapiwebapp.RestWebAppActivity;

/**
 * Activity that hosts the markets web app container fragment.
 */
public final class MarketsWebAppActivity extends RestWebAppActivity {
    @Override
    public boolean needsLayoutListener() {
        return true;
    }

    @Override
    public MarketsWebAppContainerFragment createMainFragment() {
        MarketsWebAppContainerFragment fragment = new MarketsWebAppContainerFragment();
        // Forwarding the extras lets the container, and through it the child fragment, read the
        // same launch arguments.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
