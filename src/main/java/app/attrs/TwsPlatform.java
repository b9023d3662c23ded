/*
 * Owns the platform lifecycle. init creates the single instance and starts a background thread.
 * That thread runs initialize, registers the screen and tick receiver, marks the platform
 * initialized and broadcasts a ready intent. Screen changes, ticks and background or foreground
 * changes fan out to subscriptionManager, to subscriptions() and, except for ticks and screen
 * events, to Dispatcher, whose host postInit installs. The static initialized flag gates isReady
 * and whether destroyApp runs shutdown. shutdown tears down the receivers, connection, startup and
 * storage, then clears the flag.
 */
package app.attrs;

import app.layout.ProgressDialogBuilder;
import app.navigation.ActivityDialogs;
import app.promo.PromotionPushManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import atws.activity.base.HotKeyManager;
import atws.app.TwsApp;
import atws.shared.app.BaseClient;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.app.ClientConfig;
import atws.shared.app.ClientSettings;
import atws.shared.app.NetworkStateReciever;
import atws.shared.app.SharedAppInit;
import atws.shared.app.StartupManager;
import atws.shared.app.StartupTasks;
import atws.shared.persistent.DeviceStorage;
import atws.shared.persistent.PersistentSettings;
import atws.shared.persistent.PreferenceMigration;
import atws.shared.persistent.SharedPersistentStorage;
import atws.shared.ui.component.GuardedWebView;
import atws.shared.ui.tooltip.TooltipManager;
import atws.shared.util.ActivityLauncher;
import atws.shared.util.BaseUIUtil;

import bootstrap.EarlyInit;

import com.connection.connect.BaseConnectLogic;

import config.ConfigLoader;

import control.ConnectionOptionsBuilder;
import control.FeatureFlags;

import dispatch.Dispatcher;
import dispatch.DispatcherHost;

import java.util.Objects;

import recovery.RecoveryPolicy;

import resources.Resources2;

import session.LoginSession;

import common.StringUtils;

import utils.AppSession;
import utils.ExceptionFormatter;
import utils.Logger;

public class TwsPlatform extends BaseTwsPlatform
{
	/**
	 * The screen receiver is unregistered and nulled first, so a second shutdown skips it. A
	 * permitted client logout goes out with reconnect off before the disconnect. initialized is
	 * cleared last.
	 */
	public final void shutdown( boolean clientLogoutAllowed ) {
		if( screenReceiver != null ) {
			screenReceiver.unregister();
			screenReceiver = null;
		}
		BaseConnectLogic.instance().destroy();
		if( clientLogoutAllowed ) {
			AppContext appContext = AppContext.instance();
			appContext.setConnectionOptions( new ConnectionOptionsBuilder().setReconnect( false ).setLogout( true ) );
			appContext.disconnect();
		}
		StartupManager.stop();
		ExceptionFormatter.instance().stop();
		ExceptionFormatter.reset();
		SharedPersistentStorage.destroy();
		setInitialized( false );
	}

	/**
	 * Registers itself in its constructor for screen on, screen off and time tick broadcasts, so
	 * creating it starts delivery; unregister() stops it.
	 */
	public class ScreenReceiver extends BroadcastReceiver {
		public ScreenReceiver() {
			IntentFilter filterSCREEN = new IntentFilter( Intent.ACTION_SCREEN_ON );
			filterSCREEN.addAction( Intent.ACTION_SCREEN_OFF );
			filterSCREEN.addAction( Intent.ACTION_TIME_TICK );
			getApp().registerAppReceiver( this, filterSCREEN, true );

		}

		public void unregister() {
			getApp().unregisterReceiver( this );
		}

		@Override
		public void onReceive( Context context, Intent intent ) {
			String intentAction = intent.getAction();
			// Each intent carries a single action, so at most one of these three independent
			// checks matches.
			if( intentAction.equals( Intent.ACTION_SCREEN_OFF ) ) {
				Logger.log( "Screen is off", true );
				onScreenOff();
			}
			if( intentAction.equals( Intent.ACTION_SCREEN_ON ) ) {
				Logger.log( "Screen is on", true );
				onScreenOn();
			}
			if( intentAction.equals( Intent.ACTION_TIME_TICK ) ) {
				Logger.debug( "Tick" );
				handleTick();
			}
		}
	}

	public final NetworkStateReciever networkReceiver = new NetworkStateReciever();
	public final SubscriptionManager subscriptionManager = new SubscriptionManager();
	/**
	 * Volatile because it is set on the Platform init thread and read and cleared from other
	 * calls.
	 */
	public volatile ScreenReceiver screenReceiver;
	/**
	 * Set true only at the end of a successful background init and false by shutdown; isReady and
	 * destroyApp read it.
	 */
	public volatile static boolean initialized;
	public static TwsPlatform instance;

	public static void setInitialized( boolean initialized ) {
		TwsPlatform.initialized = initialized;
	}

	public static TwsApp getApp() {
		return getTwsApp();
	}

	public static TwsApp getTwsApp() {
		return TwsApp.instance();
	}

	public static Context getAppContext() {
		return getTwsApp().getApplicationContext();
	}

	public TwsPlatform( PlatformContext context ) {
		super( context );
	}

	/**
	 * Synchronized so two concurrent callers cannot both create an instance; a repeat call logs an
	 * error and keeps the first instance.
	 */
	public static synchronized void init( PlatformContext context ) {
		if( instance != null ) {
			Log.e( "aTws", "Duplicate platform init call!" );
			Logger.error( "Duplicate platform init call!" );
			return;
		}

		instance = new TwsPlatform( context );
		instance.initInBackground();
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static TwsPlatform getInstance() {
		return instance;
	}

	public static TwsPlatform requireInstance() {
		// Objects.requireNonNull throws NullPointerException when init has not yet created the
		// instance.
		TwsPlatform musked = getInstance();
		Objects.requireNonNull( musked );
		return musked;
	}

	/**
	 * Uses the state that initialize stored when there is one; before that it computes a state
	 * from the persisted and current build ids without storing it.
	 */
	public static UpgradeState getUpgradeState() {
		return upgradeState() != null
				? upgradeState()
				: computeUpgradeState(
						PersistentSettings.instance.getBuildId(),
						AppSession.instance().buildId() );
	}

	/**
	 * A previous id that StringUtils reports empty gives NEW_USER. Otherwise equal ids, such as
	 * "b7" and "b7", give NORMAL, and different ones, such as "b6" then "b7", give UPGRADE.
	 */
	public static UpgradeState computeUpgradeState( String prevBuildId, String currentBuildId ) {
		return StringUtils.isEmpty( prevBuildId )
				? UpgradeState.NEW_USER
				: StringUtils.equals( prevBuildId, currentBuildId ) ? UpgradeState.NORMAL : UpgradeState.UPGRADE;
	}

	public final void initInBackground() {
		Log.i( "aTws", "******* PLATFORM INIT**********" );
		StartupTasks.register( this );
		// Registered on the calling thread before the init thread starts, so connectivity changes
		// are delivered while initialize is still running; destroyApp unregisters it.
		getApp().registerAppReceiver( networkReceiver, new IntentFilter( ConnectivityManager.CONNECTIVITY_ACTION ), true );
		new Thread( "Platform init" ) {
			@Override
			public void run() {
				try {
					TwsPlatform.this.initialize();
					// Created only after initialize returns, so screen and tick handlers do not
					// fire before initialization has finished.
					ScreenReceiver screenReceiver = new ScreenReceiver();
					TwsPlatform.this.screenReceiver = screenReceiver;
					// Set before the ready broadcast, so PLATFORM_READY receivers see isReady()
					// return true.
					TwsPlatform.setInitialized( true );
					Logger.log( "******* PLATFORM DONE**********", true );
					LocalBroadcastManager.getInstance( TwsPlatform.getApp() ).sendBroadcast( new Intent( "atws.app.service.PLATFORM_READY" ) );
				} catch( Exception e ) {
					Logger.error( "Platform init error: " + e, e );
					// On failure initialized stays false and no ready broadcast is sent; the
					// exception is rethrown on the init thread.
					throw new RuntimeException( e );
				}
			}
		}.start();
	}

	public void onScreenOff() {
		// Screen off drops any pending login task and deactivates and unbinds all subscriptions
		// before the usual background handling.
		LoginSubscription w2 = AppContext.instance().loginSubscription();
		w2.setScreenOn( false );
		w2.setPendingTask( null );
		SubscriptionManager.setAllActive( false );
		SubscriptionManager.unbindAll( null );
		onBackground();
	}

	public void onScreenOn() {
		AppContext.instance().loginSubscription().setScreenOn( true );
		SubscriptionManager.setAllActive( true );
		// With no current activity the app is in background, so subscriptions are only marked
		// active again, not resumed.
		if( ActivityDialogs.getCurrentActivity() != null ) {
			subscriptionManager.onResume();
			subscriptions().onResume();
			return;
		}
		Logger.debug( "Screen is turned on but aTws is in background" );
	}

	public final void handleTick() {
		subscriptionManager.onTick();
		subscriptions().onTick();
	}

	public void postInit() {
		Logger.log( "platformPostInit()", true );
		if( FeatureFlags.isRecoveryEnabled() ) {
			RecoveryPolicy.init();
			RecoveryPolicy.apply();
		}
		getTwsApp().setStartupCallback( null );
		PromotionPushManager.registerIfNeeded();

		// From here on Dispatcher sees a host that always reports enabled and active and runs
		// posted tasks through postToUi.
		Dispatcher.setHost(new DispatcherHost(){
			@Override
			public boolean isEnabled() {
				return true;
			}
			@Override
			public boolean isActive() {
				return true;
			}
			@Override
			public void post (Runnable task) {
				postToUi(task);
			}
		});
		Logger.log( "platformPostInit() FINISHED", true );
	}

	@Override
	public void destroyApp( boolean fullShutdown, boolean forceExit, boolean clientLogoutAllowed ) {
		if( ExceptionFormatter.handler() != null ) {
			Logger.log( String.format( "TwsPlatform.destroyApp(unconditional=%s, killVM=%s, sendClientLogout=%s, initialized=%s) called", Boolean.valueOf( fullShutdown ), Boolean.valueOf( forceExit ), Boolean.valueOf( clientLogoutAllowed ), Boolean.valueOf( initialized ) ), true );
		}
		getTwsApp().unregisterReceiver( networkReceiver );
		getTwsApp().unregisterAppReceivers();
		Dispatcher.destroy();
		// shutdown runs only if background init completed; forceExit kills the process either way.
		if( initialized ) {
			Logger.log( "TwsPlatform.onDestroy called on running app", true );
			shutdown( clientLogoutAllowed );
		}
		if( forceExit ) {
			BaseTwsPlatform.killProcess();
		}
	}

	/** The login options screen let go of the settings it edits: the connection takes them up again. */
	@Override
	protected void applyConnectionSettings() {
		// The same call initialize makes right after installing the login callback.
		ClientSettings.apply( null, true, null );
	}

	@Override
	public boolean isReady() {
		return initialized;
	}

	@Override
	public void onBackground() {
		super.onBackground();
		// Subscriptions are not paused while ActivityLauncher reports a launch in progress;
		// Dispatcher is told of the background in both cases.
		if( !ActivityLauncher.isLaunching() ) {
			subscriptionManager.onPause();
			subscriptions().onPause();
		}
		Dispatcher.onBackground();
	}

	@Override
	public void onForeground() {
		super.onForeground();
		subscriptionManager.onResume();
		subscriptions().onResume();
		Dispatcher.onForeground();
	}

	@Override
	public void initialize() {
		EarlyInit.init();
		StartupManager.start();
		super.initialize();
		ConfigLoader.load();
		Context context = getAppContext();
		BaseUIUtil.setDensity( context.getResources().getDisplayMetrics().density );
		ProgressDialogBuilder.init();
		// The previous build id must be read before the current one is stored; reading it
		// afterwards would make every start compute NORMAL.
		String prevBuildId = PersistentSettings.instance.getBuildId();
		PersistentSettings.instance.setOsVersion( Build.VERSION.RELEASE );
		AppSession appSession = AppSession.instance();
		PersistentSettings.instance.setBuildId( appSession.buildId() );
		PersistentSettings.instance.setVersion( "8.4.905" );
		LoginSession.setCurrent( null );
		UpgradeState computeUpgradeState = computeUpgradeState( prevBuildId, appSession.buildId() );
		setUpgradeState( computeUpgradeState );
		Logger.info( "upgradeState=" + upgradeState() );
		// Only a state other than NORMAL is persisted, so the last recorded upgrade or new-user
		// state outlives later normal starts.
		if( upgradeState() != UpgradeState.NORMAL ) {
			PersistentSettings.instance.setLastUpgradeState( upgradeState().codeName() );
		}
		GuardedWebView.init();
		HotKeyManager.initInstance();
		DeviceStorage.init( context );
		ClientConfig.init();
		ExceptionFormatter.instance().start();
		ExceptionFormatter.instance().install();
		SharedAppInit.init();
		BaseConnectLogic.instance().init();
		LoginAwareApp.installLoginCallback();
		ClientSettings.apply( null, true, null );
		BaseTwsPlatform.initCommon();
		if( AppSession.instance().isDevBuild() ) {
			Resources2.load();
		}
		PreferenceMigration.migrate( context );
		BaseClient baseClient = BaseClient.getInstance();
		if( baseClient != null ) {
			baseClient.attach( context );
		}
		PersistentSettings.instance.applyUpgradeState( upgradeState() );
		TooltipManager.init();
		// The login subscription is notified last, after every service above is set up.
		AppContext.instance().loginSubscription().onPlatformInitialized();
	}
}
