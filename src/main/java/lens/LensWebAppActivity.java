package lens;

import atws.activity.melneno.WebDrivenFragment;
import atws.activity.melneno.restapiwebapp.RestWebAppToolbarActivity;

/** A screen with one lens page (the page comes from createFragment). */
public abstract class LensWebAppActivity extends RestWebAppToolbarActivity {
    public abstract WebDrivenFragment createFragment();

    @Override
    public WebDrivenFragment createMainFragment() {
        return createFragment();
    }
}
