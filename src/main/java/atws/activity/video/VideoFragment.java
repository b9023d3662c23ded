/*
 * Shows a web-app video page in a WebView and handles its full-screen, picture-in-picture and back
 * behaviour. The web processor's chrome client toggles the toolbar, the orientation, the window
 * flags and the system UI when the page goes full screen or leaves it. Size requests from the web
 * app come through toggleWebappSize and go to a VideoHostActivity, either the parent fragment or
 * the activity. While picture-in-picture is active, a broadcast receiver handles the Play and
 * Pause RemoteActions. Each tap sends a focus message to the web app and swaps the button.
 * Registration follows attach, detach and picture-in-picture changes, and receiverRegistered keeps
 * the receiver from being registered or unregistered twice.
 */
package atws.activity.video;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.BaseBundle;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import atws.activity.base.BaseActivity;
import atws.activity.melneno.WebDrivenFragment;
import atws.activity.melneno.restapiwebapp.RestWebAppProcessor;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.ActivityLauncher;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import common.StringUtils;

import utils.Logger;

import melneno.WebAppType;
import melneno.WebDrivenRequest;

public class VideoFragment extends WebDrivenFragment<VideoSubscription> {
    /**
     * Integer.MAX_VALUE means no layout was set, and getLayoutId then falls back to the base
     * layout.
     */
    public int layoutResId = Integer.MAX_VALUE;
    /**
     * Compared with the requested state in updateReceiverRegistration, so each register or
     * unregister happens once per change of picture-in-picture state.
     */
    public boolean receiverRegistered = false;
    /**
     * Assigned when createChromeClient runs and null before then. While it is null, onBackPressed
     * returns false and leaving picture-in-picture skips handleBackPressed.
     */
    public VideoWebChromeClient videoChromeClient;

    public enum VideoMode {
        PLAY,
        PAUSE
    }

    @Override
    public void onAttachGuarded(Context context) {
        super.onAttachGuarded(context);
        // Registers the control receiver at once if the activity is already in picture-in-picture
        // when this fragment attaches.
        syncReceiverWithPipState();
    }

    @Override
    public RestWebAppProcessor createWebProcessor() {
        return new RestWebAppProcessor(this) {

            @Override
            public WebChromeClient createChromeClient() {
                BaseActivity activity = (BaseActivity) getActivity();
                logger().log("createWebChromeClient() activity=" + activity);
                // Each target view is looked up in the activity first and then in the fragment's
                // own view. Either one can still be null, and it is passed to the chrome client as
                // is.
                View nonFullScreenView = activity.findContentViewById(2131430386);
                if (nonFullScreenView == null && VideoFragment.this.getContentView() != null) {
                    // Fall back to the fragment's own view
                    nonFullScreenView = VideoFragment.this.getContentView().findViewById(2131430386);
                }
                ViewGroup fullScreenView = (ViewGroup) activity.findContentViewById(2131429277);
                if (fullScreenView == null && VideoFragment.this.getContentView() != null) {
                    // Fall back to the fragment's own view
                    fullScreenView = (ViewGroup) VideoFragment.this.getContentView().findViewById(2131429277);
                }
                logger().log(" nonFullScreenView=" + nonFullScreenView
                        + "; fullScreenView=" + fullScreenView);
                // Releases the orientation lock once the device is turned to landscape
                final OrientationEventListener orientationListener = new OrientationEventListener(activity) {

                    // Uses strict bounds: with compared 90 and range 10, values 81 to 99 match,
                    // but 80 and 100 do not.
                    public final boolean isWithin(int value, int compared, int acceptableRange) {
                        return (value > compared - acceptableRange
                                && value < compared + acceptableRange);
                    }

                    @Override
                    public void onOrientationChanged(int orientation) {
                        if (isWithin(orientation, 90, 10) || isWithin(orientation, 270, 10)) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                            disable();
                        }
                    }
                };

                videoChromeClient = new VideoWebChromeClient(nonFullScreenView, fullScreenView, this, logger()) {
                    @Override
                    public String getLogTag() {
                        return "VideoWebChromeClient";
                    }

                    @Override
                    public void setFullScreenMode(boolean fullScreen) {
                        BaseActivity activity = (BaseActivity) getActivity();
                        logger().debug(".onToggledFullScreen(fullScreen=" + fullScreen + ")"
                                + ", activity=" + activity);
                        // With no activity, nothing changes: the toolbar, the orientation, the
                        // listener and the window stay as they were.
                        if (activity != null) {
                            // Hide the toolbar in full screen
                            BaseUIUtil.setVisibleOrGone(activity.getPrimaryToolbar(), !fullScreen);
                            // Full screen locks the orientation to sensor landscape, and leaving
                            // it returns to sensor; in both cases the listener is enabled
                            // afterwards so the orientation becomes USER once the device reaches
                            // landscape.
                            activity.setRequestedOrientation(fullScreen
                                    ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                                    : ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            orientationListener.enable();
                            
                            // Keep the screen on and hide the status bar in full screen
                            Window window = activity.getWindow();
                            WindowManager.LayoutParams attrs = window.getAttributes();
                            if (fullScreen) {
                                // Both flags are set together and cleared together, so leaving
                                // full screen undoes exactly what entering it added.
                                attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                                        | WindowManager.LayoutParams.FLAG_FULLSCREEN;
                            } else {
                                attrs.flags &= ~(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                                        | WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            }
                            window.setAttributes(attrs);
                            
                            View decorView = window.getDecorView();
                            // Low profile dims the system bars in full screen, and VISIBLE
                            // restores them when full screen ends.
                            int newUiOptions = fullScreen
                                    ? View.SYSTEM_UI_FLAG_LOW_PROFILE
                                    : View.SYSTEM_UI_FLAG_VISIBLE;
                            decorView.setSystemUiVisibility(newUiOptions);
                        }
                    }
                };

                return videoChromeClient;
            }

            @Override
            public String getProcessorName() {
                return "VideoFragment.Gen2BaseWebAppProcessor";
            }

            @Override
            public void configureWebView(WebView webView) {
                super.configureWebView(webView);

                WebSettings settings = webView.getSettings();
                // Keeps file-URL scripts from accessing other origins and lets media start without
                // a user tap, so the video can autoplay.
                settings.setAllowUniversalAccessFromFileURLs(false);
                settings.setMediaPlaybackRequiresUserGesture(false);
            }
        };
    }

    @Override
    public int getLayoutId() {
        // The value from setLayoutResId, such as the one VideoActivity supplies, wins over the
        // base layout.
        return layoutResId == Integer.MAX_VALUE
                ? super.getLayoutId()
                : layoutResId;
    }

    public void setLayoutResId(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    @Override
    public boolean onBackPressed() {
        WebView webView = getWebView();
        getLogger().info(".onBackPressed()"
                + " webView=" + webView
                + "; videoWebChromeClient=" + videoChromeClient, true);
        // When both the WebView and the chrome client exist, the press is always consumed. The
        // chrome client gets it first, and if it does not handle it, the press goes to the web
        // app. If either is missing, the method returns false so the caller handles the press.
        if (webView != null && videoChromeClient != null) {
            boolean handledByVideoChrome = videoChromeClient.handleBackPressed();
            getLogger().info(" handled by videoWebChromeClient=" + handledByVideoChrome, true);
            if (!handledByVideoChrome) {
                getSubscription().sendBackPressToWebApp();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onStartGuarded() {
        super.onStartGuarded();
        // Refresh on the container is switched off on every start of this fragment.
        getContainer().setRefreshEnabled(false);
    }

    @Override
    public String getTitle() {
        return StringUtils.notNull(getSubscription().getTitle());
    }

    @Override
    public WebAppType getWebAppType() {
        return WebAppType.IServer;
    }

    @Override
    public VideoSubscription createSubscription(BaseSubscription.SubscriptionKey key,
                                                Object... subscriptionParams) {
        VideoSubscription subscription = new VideoSubscription(key);
        if (getArguments().containsKey("atws.tws.link.tool") && getArguments().containsKey("atws.uri.query")) {

            Uri.Builder uri = new Uri.Builder();
            uri.scheme("tws")
                    .authority(getArguments().getString("atws.tws.link.tool"))
                    .encodedQuery(getArguments().getString("atws.uri.query"));

            subscription.setVideoUrl(uri.toString());
        }
        return subscription;
    }

    @Override
    public String logTag() {
        return "VideoFragment";
    }

    public boolean isPipEnabled() {
        return true;
    }

    /**
     * The same action string is used in the PendingIntents built by buildPipAction and in the
     * receiver's check, so only this fragment's Play and Pause taps are acted on.
     */
    private final static String ACTION_VIDEO_CONTROL = "atws.activity.video.control";
    public static final String EXTRA_CONTROL_TYPE = "atws.activity.video.extra_control_type";
    public static final int CONTROL_TYPE_PLAY = 1;
    public static final int CONTROL_TYPE_PAUSE = 2;

    public BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents with any other action are ignored.
            if (!StringUtils.areEqual(intent.getAction(), ACTION_VIDEO_CONTROL)) {
                return;
            }
            // A missing extra reads as 0, which matches neither case, so nothing happens.
            final int controlType = intent.getIntExtra(EXTRA_CONTROL_TYPE, 0);
            final Activity activity = getActivity();
            switch (controlType) {
                // A Pause tap tells the web app it is losing focus and replaces the window's
                // button with Play; a Play tap does the opposite. A JSON failure is logged and the
                // button is left as it was.
                case CONTROL_TYPE_PAUSE:
                    try {
                        sendWebAppMessage(getFocusActionJson(VideoMode.PAUSE));
                        // Building new PictureIn picture with updated actions buttons
                        activity.setPictureInPictureParams(new PictureInPictureParams.Builder()
                                .setActions(buildPipActions(activity, VideoMode.PAUSE))
                                .build());
                    } catch (JSONException e) {
                        getLogger().info("JSON error on pause video action: " + e.getMessage(), true);
                    }
                    break;

                case CONTROL_TYPE_PLAY:
                    try {
                        sendWebAppMessage(getFocusActionJson(VideoMode.PLAY));
                        // Building new PictureIn picture with updated actions buttons
                        activity.setPictureInPictureParams(new PictureInPictureParams.Builder()
                                .setActions(buildPipActions(activity, VideoMode.PLAY))
                                .build());
                    } catch (JSONException e) {
                        getLogger().info("JSON error on play video action: " + e.getMessage(), true);
                    }
                    break;
            }
        }
    };

    public final String getFocusActionJson(VideoMode videoMode) throws JSONException {
        // PLAY gives {"action":"gaining_focus","data":""} and PAUSE gives "losing_focus"; a null
        // mode keeps the action "UNKNOWN".
        JSONObject focusActionJson = new JSONObject();
        String action = "UNKNOWN";
        if (videoMode == VideoMode.PLAY) {
            action = "gaining_focus";
        } else if (videoMode == VideoMode.PAUSE) {
            action = "losing_focus";
        }
        focusActionJson.put("action", action);
        focusActionJson.put("data", "");
        return focusActionJson.toString();
    }

    public final void syncReceiverWithPipState() {
        // Only when picture-in-picture is supported, reads the activity's current mode and
        // registers or unregisters to match it; getActivity must be non-null here.
        if (ActivityLauncher.isPipSupported()) {
            updateReceiverRegistration(getActivity().isInPictureInPictureMode());
        }
    }

    public final void updateReceiverRegistration(boolean pictureInPictureMode) {
        final BaseActivity activity = getBaseActivity2();
        // Does nothing when picture-in-picture is unsupported, when there is no activity, or when
        // the receiver is already in the requested state.
        if (!ActivityLauncher.isPipSupported() || activity == null || receiverRegistered == pictureInPictureMode) {
            return;
        }
        try {
            if (pictureInPictureMode) {
                activity.registerReceiverCompat(controlReceiver, new IntentFilter(ACTION_VIDEO_CONTROL), false);
                receiverRegistered = true;
            } else {
                // Leaving picture-in-picture also passes a back press to the chrome client, if one
                // exists, after unregistering.
                activity.unregisterReceiver(controlReceiver);
                if (videoChromeClient != null) {
                    videoChromeClient.handleBackPressed();
                }
                receiverRegistered = false;
            }
        } catch (IllegalArgumentException e) {
            // If registering or unregistering throws, receiverRegistered keeps its old value and
            // the error is only logged.
            getLogger().warning("Error registering / unregistering receiver - invalid state");
        }
    }

    public static ArrayList<RemoteAction> buildPipActions(Context context, VideoMode videoMode) {
        ArrayList<RemoteAction> actions = new ArrayList<>();
        // The mode is the current playback state, so the button offers the opposite action: PLAY
        // yields one Pause action and PAUSE yields one Play action. Any other mode logs an error
        // and returns an empty list.
        switch (videoMode) {
            case PAUSE: {
                //Play button
                actions.add(buildPipAction(context, CONTROL_TYPE_PLAY, CONTROL_TYPE_PLAY, android.R.drawable.ic_media_play, "Play"));
                break;
            }
            case PLAY: {
                // Pause button
                actions.add(buildPipAction(context, CONTROL_TYPE_PAUSE, CONTROL_TYPE_PAUSE, android.R.drawable.ic_media_pause, "Pause"));
                break;
            }
            default: {
                Logger.err("Get video actions error. Unknown video mode = " + videoMode);
                break;
            }
        }
        return actions;
    }

    /**
     * The request code equals the control type (1 or 2), so the Play and Pause PendingIntents stay
     * distinct, because their intents differ only in extras. With a shared request code, the
     * platform would reuse one PendingIntent and both buttons would send the same extras.
     */
    public static RemoteAction buildPipAction(Context context, int requestCode, int controlType, int iconResId, String title) {
        // Broadcast sent when the action is tapped
        final PendingIntent intent = PendingIntent.getBroadcast(context, requestCode, new Intent(ACTION_VIDEO_CONTROL)
                .putExtra(EXTRA_CONTROL_TYPE, controlType), PendingIntent.FLAG_IMMUTABLE);

        // Create action with icon, title & description
        final Icon icon = Icon.createWithResource(context, iconResId);

        // Return new pip action to be used
        return new RemoteAction(icon, title, title, intent);
    }

    /**
     * Runs on the UI thread. "regular" means not full screen and "extended" means full screen, and
     * only these two reach the host's toggleWebAppSize and the subscription's picture-in-picture
     * state. "condensed" asks the host to enter picture-in-picture and leaves the size unset. Any
     * other value is only logged.
     */
    public void toggleWebappSize(final String size, final String title) {
        getLogger().debug(".onToggleWebappSize() size=" + size + "; title=" + title);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Boolean webAppFullScreen = null;
                if (StringUtils.areEqual(size, "regular")) {
                    webAppFullScreen = false;
                } else if (StringUtils.areEqual(size, "extended")) {
                    webAppFullScreen = true;
                } else if (StringUtils.areEqual(size, "condensed")) {
                    VideoHostActivity hostActivity = getHostActivity(VideoFragment.this);
                    if (hostActivity != null) {
                        hostActivity.enterPictureInPicture();
                    }
                }
                getLogger().log(".onToggleWebappSize()"
                        + " size=" + size
                        + "; webAppFullScreen=" + webAppFullScreen
                        + "; title=" + title);
                if (webAppFullScreen != null) {
                    VideoHostActivity activity = getHostActivity(VideoFragment.this);
                    if (activity != null) {
                        activity.toggleWebAppSize(webAppFullScreen, title);
                        getSubscription().setPictureInPictureState(webAppFullScreen, title);
                    }
                }
            }
        });
    }

    public final VideoHostActivity findVideoActivityHost() {
        // The parent fragment is checked before the activity; if neither implements
        // VideoHostActivity, the result is null and the callers skip the request.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof VideoHostActivity) {
            return (VideoHostActivity) parentFragment;
        } else if (getActivity() instanceof VideoHostActivity) {
            return (VideoHostActivity) getActivity();
        } else {
            return null;
        }
    }

    public static VideoHostActivity getHostActivity(VideoFragment videoFragment) {
        return videoFragment.findVideoActivityHost();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters the control receiver if it is registered; if it is not registered, the call
        // does nothing.
        updateReceiverRegistration(false);
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        // Every change of picture-in-picture mode resets the orientation to sensor and then
        // matches the receiver registration to the new mode.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        updateReceiverRegistration(isInPictureInPictureMode);
    }

    @Override
    public void prepareWebAppUrl(WebDrivenRequest feedRequest) {
        BaseBundle args = getArguments();
        // Adds an activeFeed query parameter holding the feed-id argument, for example "p?a=1"
        // with id "7" becomes "p?a=1&activeFeed=7". The base class then handles the changed URL.
        if (args != null && args.containsKey("atws.activity.video.extra_video_feed_id")) {
            String url = Uri.parse(feedRequest.getUrl()).buildUpon()
                    .appendQueryParameter("activeFeed",
                            args.getString("atws.activity.video.extra_video_feed_id")).toString();
            feedRequest.setUrl(url);
        }
        super.prepareWebAppUrl(feedRequest);
    }
}
