/*
 * Opens the option-exercise screen with no navigation menu, and builds its main fragment from the
 * launching intent's extras.
 */
package atws.impact.options.exercise;

import android.content.Intent;

import atws.activity.exercise.OptionExerciseActivity;

public final class ImpactOptionExerciseActivity extends OptionExerciseActivity<ImpactOptionExerciseFragment> {
	@Override
	public ImpactOptionExerciseFragment createMainFragment() {
		final ImpactOptionExerciseFragment impactOptionExerciseFragment = new ImpactOptionExerciseFragment();
		Intent intent = getIntent();
		// With no intent the fragment gets null arguments rather than failing on getExtras.
		impactOptionExerciseFragment.setArguments(intent != null ? intent.getExtras() : null);
		return impactOptionExerciseFragment;
	}

	@Override
	public boolean showsNavigationMenu() {
		return false;
	}


	@Override
	public int getHeaderLayoutRes() {
		return 2131625650;
	}
}
