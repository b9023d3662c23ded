package baseactivity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import atws.activity.base.BaseActivity;
import atws.app.R;

/** A screen that shows one fragment in its layout's fragment container. */
public abstract class ActivityUtils extends BaseActivity {

    public abstract int getLayoutResId();

    public abstract Fragment createFragment();

    /** Whether the toolbar shows the up (back) button. */
    public boolean isHomeUpEnabled() {
        return true;
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        setContentView(getLayoutResId());
        // On restore the fragment manager brings the fragment back itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, createFragment()).commit();
        }
    }
}
