/*
 * Hosts the calendar web app in a CalendarContainerFragment, in a coordinator layout, as a
 * transparent activity without a nav menu. start stores a WebAppContext carrying an optional
 * relative URL in the intent, and createMainFragment hands all intent extras to the fragment as
 * its arguments. A toolbar search click is forwarded to the container's handleActivityEvent, and
 * the toolbar is refreshed whenever the main fragment is set.
 */
package atws.activity.calendar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import atws.activity.base.ActivityCallbacks;
import atws.activity.base.BaseActivity;
import atws.activity.melneno.restapiwebapp.RestWebAppActivity;
import atws.shared.web.WebAppContext;

/**
 * Loads calendar in |simplified| or |search| mode
 */
public class CalendarActivity extends RestWebAppActivity {
    public static void start(Context context) {
        // Passing null leaves the context's relative URL unset.
        CalendarActivity.start(context, null);
    }

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, CalendarActivity.class);
        WebAppContext webAppContext = new WebAppContext().setRelativeUrl(url);
        intent.putExtra("atws.activity.webapp.url.data", webAppContext);
        context.startActivity(intent);
    }

    private void onSearchClicked(View view) {
        // The cast relies on the main fragment being the one createMainFragment returns.
        CalendarContainerFragment fragment = (CalendarContainerFragment) getMainFragment();
        fragment.handleActivityEvent(this);
    }

    @Override
    public void onMainFragmentSet(ActivityCallbacks callbacks) {
        super.onMainFragmentSet(callbacks);
        refreshToolbar();
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        // The container type is set before the base onCreateContent runs so the base class sees
        // it.
        setContainerType(BaseActivity.ContainerType.COORDINATOR_LAYOUT);
        super.onCreateContent(savedInstanceState);
    }

    @Override
    public CalendarContainerFragment createMainFragment() {
        CalendarContainerFragment fragment = new CalendarContainerFragment();
        // Passing all extras forwards the WebAppContext stored by start to the container and then
        // to its child.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    @Override
    public boolean isNavMenuAvailable() {
        return false;
    }

    @Override
    public boolean isTransparent() {
        return true;
    }

    @Override
    public View.OnClickListener createSearchClickListener() {
        return v -> onSearchClicked(v);
    }
}
