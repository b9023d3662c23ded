package listeners;

import android.app.Activity;

import bulletin.BulletinEvent;

/**
 * Hands a dialog event of the session to the screen in front: when the event is ready, and again
 * when a screen resumes.
 */
public interface DialogListener {
    void onDialogReady(BulletinEvent dialog);

    void onActivityResumed(Activity activity);
}
