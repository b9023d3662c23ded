/*
 * Activity hosting the Impact lens web app inside an ImpLensContainerFragment, which receives the
 * launching intent's extras as its arguments.
 */
package atws.activity.melneno.restapiwebapp.lens.impact;

import android.content.Context;
import android.content.Intent;

import atws.activity.melneno.restapiwebapp.RestWebAppActivity;
import atws.activity.melneno.restapiwebapp.common.ContainerForWebAppWithAccountSelector;

/**
 * Activity hosting the Impact lens web application.
 */
public class ImpLensWebActivity<Frag extends ContainerForWebAppWithAccountSelector<?>> extends RestWebAppActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, ImpLensWebActivity.class);
    }

    @Override
    public ContainerForWebAppWithAccountSelector createMainFragment() {
        ContainerForWebAppWithAccountSelector containerFragment = new ImpLensContainerFragment();
        containerFragment.setArguments(getIntent().getExtras());
        return containerFragment;
    }
}
