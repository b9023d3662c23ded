package app.order.ui;

import atws.activity.base.BaseActivity;

/** Base activity for order entry related screens. */
public abstract class OrderEntryActivity extends BaseActivity {

    public boolean busy;

    /**
     * Performs an action if not busy, otherwise just ignores the call.
     * Provides protection against multiple clicks.
     * @param id Tag set on the button.
     */
    public void startOnce(int id) {
        // The flag stays set until clearBusy is called, so every later tap is dropped until the
        // processing for the first one has finished.
        if (!busy) {
            busy = true;
            performAction(id);
        }
    }

    /** Performs the action for the given button tag. */
    public abstract void performAction(int id);

    @Override public int getHeaderLayoutRes() { return 2131625633; }

    @Override public void onResumeLogic() {
        ((OrderEntryBase) getSubscription()).onActivityResume();
        super.onResumeLogic();
    }

    /** Clears the busy flag. Should be called after processing is done. */
    public void clearBusy() { busy = false; }
}
