/*
 * Settings activity that hosts the FYI settings fragment under a toolbar with back navigation.
 * When the app state reports embedded navigation, it finishes itself on content creation and on
 * every resume, then asks the subscription registry to open a fresh instance of the same class.
 * The static launch method uses the same flag to choose between the result handler's openActivity
 * and a plain startActivity.
 */
package atws.impact.fyi;

import atws.app.R;
import app.navigation.ServiceLocator;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import atws.activity.base.FragmentHostActivity;
import atws.shared.activity.base.ActivityResultHandler;

public class ImpactFyiSettingsActivity extends FragmentHostActivity {

    @Override
    public boolean hasBackNavigation() {
        return true;
    }

    @Override
    public boolean isImpactApp() {
        return false;
    }

    @Override
    public int getHeaderLayoutRes() {
        return R.layout.shared_twstoolbar;
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        if (ServiceLocator.getAppState().isEmbeddedNavigation()) {
            finish();
            // The new intent carries no extras, so the reopened instance's fragment gets no
            // arguments from the original launch.
            getSubscriptionRegistry().openActivity(new Intent(this, getClass()));
        }
        // The toolbar's navigation icon behaves like the system back press.
        getPrimaryToolbar().getNavigationView().setOnClickListener(this::onNavigationClick);
    }

    private void onNavigationClick(View v) {
        onBackPressed();
    }

    @Override
    public void onResumeLogic() {
        if (ServiceLocator.getAppState().isEmbeddedNavigation()) {
            finish();
            getSubscriptionRegistry().openActivity(new Intent(this, getClass()));
        }
    }

    @Override
    public ImpactFyiSettingsFragment createMainFragment() {
        ImpactFyiSettingsFragment fragment = new ImpactFyiSettingsFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    public static void launch(final ActivityResultHandler activityResultHandler, Context context, Bundle extras) {
        Intent intent = new Intent(context, ImpactFyiSettingsActivity.class);
        // Null extras leave the intent empty; otherwise they are copied in, and createMainFragment
        // later hands them to the fragment.
        if (extras != null) {
            intent.putExtras(extras);
        }

        if (ServiceLocator.getAppState().isEmbeddedNavigation()) {
            activityResultHandler.openActivity(intent);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }
}
