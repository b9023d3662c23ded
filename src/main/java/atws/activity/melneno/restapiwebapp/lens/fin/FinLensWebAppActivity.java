/*
 * Activity for the Fin lens that reuses the Impact lens activity but supplies a
 * FinLensContainerFragment instead. The launching intent's extras become that container's
 * arguments, and from there they pass on to the Fin web fragment.
 */
package atws.activity.melneno.restapiwebapp.lens.fin;

import android.content.Context;
import android.content.Intent;

import atws.activity.melneno.restapiwebapp.lens.impact.ImpLensWebActivity;

/**
 * Activity hosting the Fin lens web application.
 */
public class FinLensWebAppActivity extends ImpLensWebActivity<FinLensContainerFragment> {

    public static Intent createIntent(Context context) {
        return new Intent(context, FinLensWebAppActivity.class);
    }

    @Override
    public FinLensContainerFragment createMainFragment() {
        FinLensContainerFragment containerFragment = new FinLensContainerFragment();
        containerFragment.setArguments(getIntent().getExtras());
        return containerFragment;
    }
}
