package converterui;

import atws.activity.base.FragmentHostActivity;

/**
 * The screen that hosts a close-currencies list (its fragment is the main fragment; the list's
 * fragment takes its host as this type).
 */
public abstract class BaseCloseCurrenciesActivity extends FragmentHostActivity {
}
