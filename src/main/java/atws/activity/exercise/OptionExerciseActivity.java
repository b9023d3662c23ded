/*
 * Hosts `OptionExerciseFragment`, a web-driven screen, passing the activity's intent extras
 * through as the fragment's arguments.
 */
package atws.activity.exercise;

import atws.app.R;
import android.os.Bundle;

import atws.activity.melneno.WebDrivenActivity;

public class OptionExerciseActivity<FragT extends OptionExerciseFragment> extends WebDrivenActivity {
    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
    }

    @Override
    public OptionExerciseFragment createMainFragment() {
        OptionExerciseFragment fragment = new OptionExerciseFragment();
        // The fragment's `createSubscription` reads the web app context from these extras and
        // throws if it is absent.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean canNavigateBack() {
        OptionExerciseFragment fragment = (OptionExerciseFragment) getMainFragment();
        // With `isEnabled` fixed to false, the fallback is false. The shown fragment also answers
        // false, so back navigation is refused either way.
        return fragment != null ? fragment.canNavigateBack() : isEnabled() && super.canNavigateBack();
    }

    @Override
    public int getHeaderLayoutRes() {
        return R.layout.option_exercise_header_layout;
    }
}
