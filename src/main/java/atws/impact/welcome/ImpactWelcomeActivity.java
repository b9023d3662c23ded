package atws.impact.welcome;

import android.content.Context;
import android.content.Intent;

import atws.activity.image.WelcomeActivity;

/** The welcome screen of the impact app (the same welcome pages, started the impact way). */
public class ImpactWelcomeActivity extends WelcomeActivity {

    /** Starts the welcome screen; destroyOnBack: back leaves the app rather than the previous screen. */
    public static final class Launcher {
        public void start(Context context, boolean destroyOnBack) {
            Intent intent = WelcomeActivity.createIntent(context, destroyOnBack);
            intent.setClass(context, ImpactWelcomeActivity.class);
            context.startActivity(intent);
        }
    }

    public static final Launcher launcher = new Launcher();

    public static void launch(Context context, boolean destroyOnBack) {
        launcher.start(context, destroyOnBack);
    }
}
