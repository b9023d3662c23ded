/*
 * Shows the option-exercise web app inside a wrapped fragment view and adds a privacy-mode
 * snackbar once the content exists. Its subscription is built from web app context read from the
 * fragment arguments, which `OptionExerciseActivity` fills from its intent extras.
 */
package atws.activity.exercise;

import android.os.Bundle;
import android.view.View;

import atws.activity.base.FragmentMode;
import atws.activity.melneno.WebDrivenFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.util.WebAppArgsReader;
import atws.shared.web.WebAppContext;

import org.json.JSONException;

import utils.PrivacyModeSnackbar;

import melneno.WebAppType;

public class OptionExerciseFragment extends WebDrivenFragment<OptionExerciseSubscription> {
    @Override
    public WebAppType getWebAppType() {
        return WebAppType.IServer;
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) throws JSONException {
        super.onContentViewCreated(view, savedInstanceState);

        // Runs after the superclass has created the content view that the snackbar attaches to.
        new PrivacyModeSnackbar().showInFragment(this, getContentView());
    }

    @Override
    public OptionExerciseSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object ... params) {
        // Missing init data is a hard failure here rather than an empty subscription. The passed
        // key is not used; `getSubscriptionStatus()` supplies the key instead.
        WebAppContext data = WebAppArgsReader.read(getArguments());
        if (data == null) {
            throw new IllegalArgumentException("Webapp init data missed");
        }
        return newSubscription(getSubscriptionStatus(), data);
    }

    /**
     * Kept separate so that a subclass can return a different subscription type for the same key
     * and data.
     */
    public OptionExerciseSubscription newSubscription(BaseSubscription.SubscriptionKey subscriptionKey, WebAppContext webAppData) {
        return new OptionExerciseSubscription(subscriptionKey, webAppData);
    }

    @Override
    public boolean canNavigateBack() {
        return false;
    }

    @Override
    public String getLogTag() {
        return OptionExerciseFragment.class.getSimpleName();
    }

    public FragmentMode getFragmentMode() {
        return FragmentMode.DEFAULT;
    }

    @Override
    public boolean shouldWrapView() {
        return true;
    }

}
