/*
 * Activity that shows the fin lens container fragment and passes the launch intent's extras to it
 * as arguments.
 */
package atws.impact.finlens;

import android.content.Context;
import android.content.Intent;

import atws.impact.lens.imp.ImpactImpLensWebAppActivity;

public class ImpactFinLensWebAppActivity extends ImpactImpLensWebAppActivity<ImpactFinLensContainerFragment> {

    @Override
    public ImpactFinLensContainerFragment createMainFragment() {
        ImpactFinLensContainerFragment fragment = new ImpactFinLensContainerFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    /**
     * The intent is built with no extras, so the container gets null arguments unless the caller
     * adds some.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, ImpactFinLensWebAppActivity.class);
    }

}
