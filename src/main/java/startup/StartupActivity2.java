/*
 * Runs the splash screen that holds the app until platform loading ends, then routes to login,
 * welcome or a startup mode. On create it registers a StartupSubscription under the startup key
 * unless one already exists. On each resume it binds to that subscription and acts on its state:
 * state 1 schedules a single platform start, and state 2 drops the subscription key, marks startup
 * complete and routes onward. The public static helpers take any activity. They choose the login
 * intent, fill its extras from the startup mode or the dh auth code, and set the welcome-screen
 * setting after each launch.
 */
package startup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import atws.activity.base.BaseActivity;
import atws.activity.base.ContextProvider;
import atws.activity.image.WelcomeActivity;
import atws.app.R;
import atws.impact.welcome.ImpactWelcomeActivity;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.app.AppStartupParamsMgr;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.auth.token.DhAuthRegion;
import atws.shared.persistent.PersistentSettings;
import atws.util.ActivityLogger;
import atws.util.ActivityMode;

import com.connection.auth2.XYZSessionTokenType;

import control.AppType;
import control.FeatureFlags;

import credentials.DhAuthCode;

import java.util.concurrent.TimeUnit;

import launch.LaunchIntentDecorator;

import app.navigation.ServiceLocator;

import app.attrs.SubscriptionManager;

import utils.BuildFlavor;
import utils.Logger;
import utils.Services;
import utils.ViewSetup;

public abstract class StartupActivity2 extends BaseActivity implements ContextProvider {

    public static final long splashDelayMillis = TimeUnit.SECONDS.toMillis(3l);
    public static boolean activityCreated;
    /** Set once the startup has routed to login, welcome or a startup mode. */
    public static boolean startupCompleted;
    public StartupSubscription subscription;
    public Handler delayHandler;

    /**
     * Shared runnable that initializes the platform in the app context; handleSubscriptionState
     * schedules it.
     */
    public static final Runnable platformStarter = () -> {
        startPlatform();
    };

    public static boolean isIlBuild() {
        return BuildFlavor.oneOf(BuildFlavor.IL, BuildFlavor.IL_GT, BuildFlavor.ALBILAD_GT);
    }

    /**
     * With no startup mode, this picks login or welcome; otherwise the mode's login requirement
     * decides. A no-login mode that handles an in-app notification still goes through login or
     * welcome. Other no-login modes proceed directly, and this activity finishes.
     */
    public static void routeStartup(final Activity activity) {
        AppStartupParamsMgr.StartupMode startupMode = AppStartupParamsMgr.startupMode();
        if (startupMode == null) {
            startLoginOrWelcome(activity);
        } else {
            switch (startupMode.loginMode()) {
                case LOGIN_REQUIRED:
                    startLogin(activity, true);
                    break;
                case NO_LOGIN_REQUIRED:
                    if (startupMode.handlesInAppNotification()) {
                        startLoginOrWelcome(activity);
                    } else {
                        startupMode.proceedInMode(activity);
                        activity.finish();
                    }
                    break;
                case NO_LOGIN_REQUIRED_DROP_TO_WELCOME:
                    finishToWelcome(activity);
                    break;
            }
        }
    }

    public static Intent createLaunchIntent(final Activity activity) {
        // The login class comes from the service locator; CLEAR_TOP closes any activities above an
        // existing instance of it in the task.
        Class<?> klass = ServiceLocator.instance().loginActivityClass();
        Intent intent = new Intent(activity, klass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static void finishToWelcome(Context context) {
        startWelcome(context, true, true);
    }

    /**
     * When AppType.impact() holds, a separate welcome screen is launched and autoLogin is not
     * passed. When welcome is disallowed, nothing is launched and only a warning is logged. In
     * both cases finish applies, and only to an Activity context.
     */
    public static void startWelcome(Context context, boolean finish, final boolean autoLogin) {
        if (FeatureFlags.allowWelcome()) {
            if (AppType.impact())
                ImpactWelcomeActivity.launch(context, false);
            else
                WelcomeActivity.startWelcome(context, autoLogin);
        } else {
            Logger.warning("finishAndStartWelcomeActivity(...) is called while allowWelcome() is false. Technically it is possible, but it should not happen with current business logic.");
        }

        if (finish && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public static void startLoginOrWelcome(final Activity activity) {
        // Welcome is chosen only while the welcome-screen setting is unset, and launchWithIntent
        // sets it after every launch; welcome also needs the feature flag and signup to be
        // available.
        if (!PersistentSettings.instance.isRtaoWelcomeScreen() && FeatureFlags.allowWelcome() && WelcomeActivity.isSignupAvailable()) {
            finishToWelcome(activity);
        } else {
            startLogin(activity, true);
        }
    }

    public static boolean isCreated() {
        return activityCreated;
    }

    public static boolean isStartupCompleted() {
        return startupCompleted;
    }

    public static void startPlatform() {
        ServiceLocator.initPlatform(BaseTwsPlatform.PlatformContext.TwsApp);
    }

    public static void startLogin(final Activity activity,
                                  final boolean finish) {
        if (isDhAuthMode()) {
            startDhAuthLogin(activity, finish);
        } else {
            launchWithIntent(activity,
                    finish,
                    createLaunchIntent(activity));
        }
    }

    /**
     * Adds the credentials, token and token type extras; auto login then takes launchWithIntent's
     * default of true.
     */
    public static void startLoginWithCredentials(final Activity activity,
                                                 final boolean finish,
                                                 final String credentials,
                                                 final String token,
                                                 final long tokenTypeFlag) {
        Intent intent = createLaunchIntent(activity);

        intent.putExtra("atws.paid.auto.login.credentials", credentials);
        intent.putExtra("atws.paid.auto.login.token", token);
        intent.putExtra("atws.paid.auto.login.token.type.flag", tokenTypeFlag);

        launchWithIntent(activity, finish, intent);
    }

    public static void launchWithIntent(final Activity activity,
                                        final boolean finish,
                                        final Intent intent) {
        AppStartupParamsMgr.StartupMode startupMode = AppStartupParamsMgr.startupMode();

        // With a startup mode, the mode name and its decoration go on the intent, and this
        // activity always finishes, whatever finish says.
        if (startupMode != null) {
            intent.putExtra("atws.startup-mode.name", startupMode.name());
            LaunchIntentDecorator.applyStartupMode(startupMode, intent);
            activity.startActivity(intent);
            activity.finish();
        } else {
            intent.putExtra("atws.form.login.ro", true);

            // Without a mode, auto login defaults to true, but an explicit value already on the
            // intent is kept, such as the false from startDhAuthLogin.
            if (intent.getExtras() == null || !intent.getExtras().containsKey("atws.paid.auto.login")) {
                intent.putExtra("atws.paid.auto.login", true);
            }

            LaunchIntentDecorator.applyActivityExtras(activity, intent);
            activity.startActivity(intent);

            if (finish) {
                activity.finish();
            }
        }
        // Set after either branch, so later startLoginOrWelcome calls go straight to login.
        PersistentSettings.instance.setRtaoWelcomeScreen(true);
    }

    public static void startDhAuthLogin(Activity activity, boolean finish) {
        Intent intent = createLaunchIntent(activity);

        DhAuthCode authCode = AppStartupParamsMgr.instance().dhAuthCode();
        // The authorization id, when present, is stored from the startup params before those
        // params are cleared below.
        String authorizationId = AppStartupParamsMgr.getParams().get("authorizationId");
        if (authorizationId != null) {
            Services.current().setAuthorizationId(authorizationId);
        }
        DhAuthRegion regionHelper = DhAuthRegion.fromAuthCode(authCode);

        // A known region is saved as the auth region. An unknown one leaves the saved region
        // unchanged, and the auth code passed on is rebuilt with the fallback region.
        if (!regionHelper.isUnknown()) {
            PersistentSettings.instance.setAuthRegion(regionHelper.regionId());
        } else {
            final String fallbackRegion = DhAuthRegion.fallback().regionId();
            Logger.warning(String.format("startLoginWithDhRestAuth unknown region=%s, fallback=%s", authCode.region(), fallbackRegion));
            // continue with the fallback region
            authCode = new DhAuthCode(authCode.code(), fallbackRegion);
        }

        intent.putExtra("atws.paid.auto.login.dh.auth_code", authCode);
        intent.putExtra("atws.paid.auto.login.token.type.flag", XYZSessionTokenType.ZENITH_KEY.xyzMaskId());
        intent.putExtra("atws.paid.auto.login", false);
        // Cleared only after everything needed from the params has been read; the intent itself
        // now carries the auth code.
        AppStartupParamsMgr.clearStartupParams();

        launchWithIntent(activity, finish, intent);
    }

    public static boolean isDhAuthMode() {
        return FeatureFlags.isDhAuthEnabled() && AppStartupParamsMgr.startupMode() == AppStartupParamsMgr.StartupMode.DH_AUTHENTICATION;
    }

    @Override
    public boolean isSessionRequired() {
        return false;
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        enableCustomTitle();

        // The subscription is kept forever, so it outlives a recreated activity; a new one is made
        // only when none exists under the startup key.
        if (getSubscription2() == null) {
            SubscriptionManager.addSubscription(new StartupSubscription(subscriptionKey()));
        }

        setContentView(R.layout.activity_ibg_splash);
        Fragment fragment = createContentFragment();
        // The subclass supplies the fragment shown inside the splash layout.
        getSupportFragmentManager().beginTransaction().add(R.id.content_layout, fragment).commit();
        ViewSetup.apply();
        // Transparent system bars
        getWindow().setNavigationBarColor(android.graphics.Color.TRANSPARENT);
        getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);
    }

    public abstract Fragment createContentFragment();

    @Override
    public ActivityLogger getLogger2() {
        return new ActivityLogger(getClass());
    }

    @Override
    public ActivityMode activityMode() {
        return ActivityMode.PLAIN;
    }

    @Override
    public boolean shouldProceedOnResume() {
        return false;
    }

    @Override
    public Boolean getEdgeToEdgeDarkOverride() {
        return Boolean.TRUE;
    }

    @Override
    public Boolean getLightStatusBarOverride() {
        return Boolean.TRUE;
    }

    @Override
    public void onResumeLogic() {
        // The subscription is looked up again on every resume. Binding it and replaying its
        // current state lets a state reached while no activity was attached still be handled here.
        subscription = (StartupSubscription) getSubscription2();
        super.onResumeLogic();
        if (subscription != null) {
            subscription.bindActivity(this);
            handleSubscriptionState(subscription.getState());
        }
    }

    @Override
    public BaseSubscription getSubscription() {
        // NONE stands in while no subscription is bound, so callers never get null.
        return subscription == null ? BaseSubscription.NONE : subscription;
    }

    @Override
    public void onBeforeCreate(Bundle savedInstanceState) {
        // Records for isCreated that a startup activity was created, before the base class's
        // pre-create steps run.
        activityCreated = true;
        super.onBeforeCreate(savedInstanceState);
    }

    @Override
    public BaseSubscription.SubscriptionKey subscriptionKey() {
        return SubscriptionManager.startupKey;
    }

    /**
     * Closing the splash also exits the platform, not just this screen.
     */
    public final void closeActivity() {
        finish();
        BaseTwsPlatform.getInstance()
                .exit(true);
    }

    public void handleSubscriptionState(int state) {
        // State 1 is replayed on every resume before loading ends; the delayHandler check starts
        // the platform only once per activity instance, 50 ms after the first one.
        if (state == 1) {
            // subscription created: start the platform once
            if (delayHandler == null) {
                delayHandler = new Handler();
                delayHandler.postDelayed(platformStarter, 50l);
            }
        } else if (state == 2) {
            // post-loading finished: continue with login or welcome
            SubscriptionManager.removeSubscriptionKey(subscriptionKey());
            startupCompleted = true;
            routeStartup(this);
        }
    }

    @Override
    public void onBackPressed() {
        // super is never called, so back does nothing while loading; once state 2 is reached, back
        // exits the app.
        if (subscription != null && subscription.getState() == 2) {
            closeActivity();
        }
    }
}
