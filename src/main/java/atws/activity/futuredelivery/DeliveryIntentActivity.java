/*
 * Hosts the delivery web view in a coordinator-layout container. The main fragment is built with
 * the launching intent's extras as its arguments, and later intents reaching the running activity
 * go to that fragment instead of recreating it.
 */
package atws.activity.futuredelivery;

import android.content.Intent;
import android.os.Bundle;

import atws.activity.base.BaseActivity;
import atws.activity.melneno.restapiwebapp.RestWebAppActivity;

public class DeliveryIntentActivity extends RestWebAppActivity {

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        // The container type is set before super.onCreateContent so the base setup builds the
        // layout with it.
        setContainerType(BaseActivity.ContainerType.COORDINATOR_LAYOUT);
        super.onCreateContent(savedInstanceState);
    }

    @Override
    public DeliveryIntentContainerFragment createMainFragment() {
        DeliveryIntentContainerFragment fragment = new DeliveryIntentContainerFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    @Override
    public void onNewIntentGuarded(Intent intent) {
        DeliveryIntentContainerFragment fragment = (DeliveryIntentContainerFragment) getMainFragment();
        fragment.forwardIntent(intent);
    }
}
