/*
 * Hosts a VideoFragment as the main fragment and implements VideoHostActivity, so the fragment can
 * ask it to change the web app size or enter picture-in-picture. The intent extras go to the
 * fragment as its arguments, together with a fixed layout. Picture-in-picture state is mirrored in
 * ActivityLauncher: it is set true before entering, updated on every mode change and cleared in
 * onStop. The toolbar is hidden while picture-in-picture is active. Leaving picture-in-picture
 * runs onSetupComplete, which launches this activity through ActivityLauncher.
 */
package atws.activity.video;

import android.app.PictureInPictureParams;
import android.util.Rational;
import android.view.View;

import atws.activity.base.BaseActivity;
import atws.activity.melneno.WebDrivenActivity;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.ActivityLauncher;

import resources.ResourceStrings;

import common.StringUtils;

import utils.Logger;
import utils.AppSession;

public class VideoActivity extends WebDrivenActivity implements VideoHostActivity {

    @Override
    public VideoFragment createMainFragment() {
        VideoFragment result = new VideoFragment();
        // Passing the extras lets the fragment read the link, query and feed-id keys in
        // createSubscription and prepareWebAppUrl.
        result.setArguments(getIntent().getExtras());
        result.setLayoutResId(2131625586);
        return result;
    }

    @Override
    public void onResumeLogic() {
        super.onResumeLogic();
        // Only in debug mode does tapping the toolbar title enter picture-in-picture.
        if (AppSession.instance().isDebugMode()) {
            getPrimaryToolbar().getTitleView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enterPictureInPicture();
                }
            });
        }
    }

    @Override
    public View wrapContentView(View contentView) {
        return contentView;
    }

    @Override
    public int getHeaderLayoutRes() {
        return 2131625671;
    }

    @Override
    public boolean isImpactApp() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isOpenInRoot() {
        // Mirrors isEnabled, which always returns false in this class.
        return isEnabled();
    }

    @Override
    public void toggleWebAppSize(boolean webAppFullScreen, String title) {
        Logger.log("VideoActivity.toggleWebAppSize() " +
                "webAppFullScreen=" + webAppFullScreen +
                "; title=" + title);
        // A null or empty title from the web app falls back to a resource string.
        setTitle(StringUtils.isEmpty(title) ? ResourceStrings.getString(2132086276) : title);
        BaseActivity.updateIconsVisibility(this);
    }

    @Override
    public void onSetupComplete() {
        super.onSetupComplete();
        // onExitPip calls this method, so leaving picture-in-picture launches this activity again
        // through ActivityLauncher.
        ActivityLauncher.launch(VideoActivity.class);
    }

    @Override
    public void enterPictureInPicture() {
        // Does nothing when picture-in-picture is unsupported. The window uses a 16:9 aspect ratio
        // and starts with a Pause button, because buildPipActions with PLAY yields the Pause
        // action.
        if (ActivityLauncher.isPipSupported()) {
            Rational aspectRatio = new Rational(16, 9);
            // The flag is set before the mode request; onPictureInPictureModeChanged later
            // overwrites it with the real state.
            ActivityLauncher.setInPipMode(true);
            enterPictureInPictureMode(new PictureInPictureParams.Builder()
                    .setAspectRatio(aspectRatio)
                    .setActions(VideoFragment.buildPipActions(this, VideoFragment.VideoMode.PLAY))
                    .build());
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        logLifecycle("onPictureInPictureModeChanged:" + isInPictureInPictureMode);
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        ActivityLauncher.setInPipMode(isInPictureInPictureMode);
        // Hides the toolbar while in picture-in-picture and shows it again when the mode ends.
        BaseUIUtil.setVisibleOrGone(getPrimaryToolbar(), !isInPictureInPictureMode);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the flag on every stop, whatever the current mode is.
        ActivityLauncher.setInPipMode(false);
    }

    @Override
    public void onExitPip() {
        onSetupComplete();
    }
}
