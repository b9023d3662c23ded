/*
 * Shows the challenge screen and passes its user actions to a ChallengeListener. The challenge
 * mode and two feature flags come from the arguments built by newArguments. The mode decides
 * whether only a generate button is shown or a passcode field with a description and extra links.
 * A response passcode from onPasscodeReceived is shown in a container for 60 seconds, measured
 * with SystemClock.elapsedRealtime. The passcode and its timestamp are saved in state, so a
 * recreated view shows it again for whatever time is left, and a countdown timer hides it at the
 * end. Click handlers forward to the listener only while the fragment is resumed.
 */
package atws.activity.lorvavia.challenge;

import common.StringUtils;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import atws.activity.lorvavia.LorvaViaBaseFragment;
import atws.app.R;
import atws.shared.util.BaseUIUtil;

import com.google.android.material.textfield.TextInputLayout;

import java.util.concurrent.TimeUnit;

import validation.PinValidationResult;

import resources.ResourceStrings;

import utils.Logger;

public class LorvaViaChallengeFragment extends LorvaViaBaseFragment {
    public TextInputLayout passcodeLayout;
    public TextView passcodeText;
    public View readOnlyView;
    public TextView descriptionText;
    public View container;
    /**
     * Set through setListener; every click path checks it for null and checks isResumed, so taps
     * during transitions are dropped.
     */
    public ChallengeListener listener;
    /**
     * Kept in a field so that a value set before the view exists is applied when createViewGuarded
     * calls setFirstUser.
     */
    public boolean firstUser;
    public View changeDeviceView;
    public Button submitButton;
    /**
     * Non-null only while a countdown is running; cancelTimer cancels it and resets it to null.
     */
    public CountDownTimer timer;
    /**
     * Holds the elapsedRealtime value taken when the passcode arrived, or INVALID when no passcode
     * is live.
     */
    public long timeStamp;
    /**
     * The passcode as displayed, with a space inserted by onPasscodeReceived.
     */
    public CharSequence passcode;

    private static final String PASSCODE = "passcode";
    private static final String TIME_STAMP = "timeStamp";
    private static final String READ_ONLY = "readOnly";
    private static final String CHANGE_DEVICE = "changeDevice";
    private static final String CHALLENGE_MODE = "challengeMode";
    /**
     * Equals 60 000 ms.
     */
    private static final long PASSCODE_TIMEOUT = TimeUnit.SECONDS.toMillis(60);
    /**
     * Equals -60 000, so timeStamp + PASSCODE_TIMEOUT is 0 and the remaining time is negative for
     * any positive elapsedRealtime, which keeps the container hidden.
     */
    private static final long INVALID = PASSCODE_TIMEOUT * -1;

    /**
     * The result is read back by getChallengeMode and by the CHANGE_DEVICE and READ_ONLY checks in
     * createViewGuarded.
     */
    public static Bundle newArguments(LorvaViaChallengeMode challengeMode, boolean changeDevice, boolean readOnly) {
        Bundle arguments = new Bundle();
        // Stored by ordinal and read back through values(), so reordering LorvaViaChallengeMode
        // changes what stored arguments mean.
        arguments.putInt(CHALLENGE_MODE, challengeMode.ordinal());
        arguments.putBoolean(CHANGE_DEVICE, changeDevice);
        arguments.putBoolean(READ_ONLY, readOnly);
        return arguments;
    }

    @Override
    public boolean isToolbarBackEnabled() {
        return true;
    }

    public final void applyChallengeMode(LorvaViaChallengeMode mode) {
        // Of the five current enum values, four show only the generate button and
        // PIN_AND_CHALLENGE shows the input views, so none reaches the else branch; a mode that
        // did would only log and leave the views as inflated.
        if (mode == LorvaViaChallengeMode.PIN || mode == LorvaViaChallengeMode.PIN_SEAMLESS || mode == LorvaViaChallengeMode.CONTACT_US_PIN || mode == LorvaViaChallengeMode.PUSHLESS_CHALLENGE) {
            // The container is hidden here, but createViewGuarded sets its visibility again after
            // this call from the remaining passcode time.
            container.setVisibility(View.GONE);
            passcodeLayout.setVisibility(View.GONE);
            descriptionText.setVisibility(View.GONE);
            readOnlyView.setVisibility(View.GONE);
            changeDeviceView.setVisibility(View.GONE);
            submitButton.setText(ResourceStrings.getString(R.string.GENERATE));
        } else if (mode == LorvaViaChallengeMode.PIN_AND_CHALLENGE) {
            container.setVisibility(View.GONE);
            passcodeLayout.setVisibility(View.VISIBLE);
            descriptionText.setVisibility(View.VISIBLE);
            readOnlyView.setVisibility(View.VISIBLE);
            changeDeviceView.setVisibility(View.VISIBLE);
            submitButton.setText(ResourceStrings.getString(R.string.NEXT));
            // Pressing Enter in the passcode field submits the typed text, the same as the submit
            // button.
            BaseUIUtil.setEnterKeyRunnable(getContext(), passcodeLayout.getEditText(), this::triggerGenerate);
        } else {
            Logger.error("Unexpected Challenge Mode is applied to Challenge Fragment: " + mode.name() + ". It should be impossible.");
        }
    }

    public final void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lorvavia_activity_challenge_fragment, container, false);
        rootView.findViewById(R.id.btHeaderRightButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && isResumed()) {
                    // The header button asks the listener to generate, without reading the typed
                    // text; the submit button sends the text through triggerGenerate.
                    listener.onGenerateClicked();
                }
            }
        });
        this.container = rootView.findViewById(R.id.passcode_container);
        passcodeText = this.container.findViewById(R.id.passcode_text);
        passcodeText.setTextIsSelectable(true);
        // Must run after container is assigned, because it looks up hit_area inside the container.
        setupHitArea();
        passcodeLayout = rootView.findViewById(R.id.passcode_material_layout);
        descriptionText = rootView.findViewById(R.id.description_text);
        // Runs after descriptionText is found, so a firstUser value stored before the view existed
        // is shown now.
        setFirstUser(firstUser);
        submitButton = rootView.findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseUIUtil.hideSoftKeyboardForView(v);
                triggerGenerate();
            }
        });
        readOnlyView = rootView.findViewById(R.id.read_only_text_view);
        readOnlyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && isResumed()) {
                    // This view reports onNextClicked; the change-device view below reports
                    // onRetryClicked.
                    listener.onNextClicked();
                }
            }
        });
        changeDeviceView = rootView.findViewById(R.id.change_device_text_view);
        changeDeviceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && isResumed()) {
                    listener.onRetryClicked();
                }
            }
        });
        View needHelpTextView = rootView.findViewById(R.id.need_help_text_view);
        // The arguments must be non-null here, which newArguments provides; the need-help view is
        // wired to onChangeDeviceClicked only when CHANGE_DEVICE is set, and is hidden otherwise.
        if (getArguments().getBoolean(CHANGE_DEVICE, false)) {
            needHelpTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && isResumed()) {
                        listener.onChangeDeviceClicked();
                    }
                }
            });
        } else {
            needHelpTextView.setVisibility(View.GONE);
        }
        View readOnlyLayout = rootView.findViewById(R.id.read_only_layout);
        if (getArguments().getBoolean(READ_ONLY, false)) {
            readOnlyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && isResumed()) {
                        listener.onReadOnlyClicked();
                    }
                }
            });
        } else {
            readOnlyLayout.setVisibility(View.GONE);
        }
        applyChallengeMode(getChallengeMode());
        // A new instance starts with timeStamp 0, so saved state is restored whenever it exists;
        // with no saved state, or an instance already marked INVALID, no passcode is live.
        if (timeStamp == INVALID || savedInstanceState == null) {
            timeStamp = INVALID;
        } else {
            this.passcode = savedInstanceState.getCharSequence(PASSCODE);
            this.timeStamp = savedInstanceState.getLong(TIME_STAMP);
        }
        passcodeText.setText(this.passcode);
        // The Spannable cast works because setTextIsSelectable makes the TextView keep spannable
        // text.
        Selection.selectAll((Spannable) passcodeText.getText());
        // For a passcode that arrived at 100 000 and a view rebuilt at 130 000, the remaining time
        // is 100 000 + 60 000 - 130 000 = 30 000, so the container shows for 30 more seconds.
        long timeMarker = timeStamp + PASSCODE_TIMEOUT;
        long remainingTime = timeMarker - SystemClock.elapsedRealtime();
        if (remainingTime > 0) {
            this.container.setVisibility(View.VISIBLE);
            startTimer(remainingTime);
        } else {
            this.container.setVisibility(View.GONE);
        }
        return rootView;
    }

    public void onErrorReceived(PinValidationResult pinResult) {
        // Puts the validation result's error on the passcode input layout.
        showInputError(passcodeLayout, pinResult);
    }

    /**
     * Sets timeStamp to INVALID so a later view rebuild does not show the cleared passcode again.
     */
    public void resetPasscode() {
        cancelTimer();
        timeStamp = INVALID;
        passcode = null;
        showPasscode();
        setContainerVisibility(View.GONE);
    }

    @Override
    public void clearRootView() {
        // The timer is cancelled before the view references are cleared; the helpers that may run
        // afterwards check for null views.
        cancelTimer();
        container = null;
        passcodeLayout = null;
        passcodeText = null;
        descriptionText = null;
        readOnlyView = null;
        changeDeviceView = null;
        submitButton = null;
        super.clearRootView();
    }

    /**
     * Sends the typed text to the listener, including an empty string; it logs and drops the
     * request when there is no listener, the fragment is not resumed, or the field has no text.
     */
    public final void triggerGenerate() {
        if (listener != null) {
            EditText input = passcodeLayout.getEditText();
            Editable txt = input != null ? input.getText() : null;
            if (isResumed() && txt != null) {
                Logger.debug("doGenerate triggered by user event (e.g. enter at keyboard).", true);
                listener.onPasscodeSubmitted(txt.toString());
            } else {
                Logger.warning("doGenerate triggered by user event (e.g. enter at keyboard) when fragment is not resumed or user input text is null, so it's ignored.");
            }
        } else {
            Logger.warning("doGenerate triggered by user event (e.g. enter at keyboard) when Fragment's listener is null, so it's ignored.");
        }
    }

    /**
     * Works with or without a view, because the text update is skipped while descriptionText is
     * null.
     */
    public void setFirstUser(boolean firstUser) {
        Logger.info("LorvaViaChallengeFragment.onResumeGuarded firstUser=" + firstUser);
        this.firstUser = firstUser;
        if (descriptionText != null) {
            descriptionText.setText(firstUser ? R.string.CHALLENGE_AVAILABLE_DESCRIPTION : R.string.NEW_CHALLENGE_AVAILABLE_DESCRIPTION);
        }
    }

    public final LorvaViaChallengeMode getChallengeMode() {
        // A missing key gives 0, which is PIN, and an index outside values() throws
        // ArrayIndexOutOfBoundsException.
        int mode = getArguments().getInt(CHALLENGE_MODE);
        return LorvaViaChallengeMode.values()[mode];
    }

    /**
     * Extends the clickable area of the passcode beyond the passcode text by a touch delegate,
     * and copies the passcode to the clipboard on click.
     */
    public final void setupHitArea() {
        View hitArea = container.findViewById(R.id.hit_area);
        // The touch area is recomputed on every layout because it depends on the view's bounds;
        // with extendBy 16 px, a hit rect of (100, 50, 200, 90) becomes (84, 34, 216, 106), and
        // empty bounds, as for a view of zero size, remove the delegate.
        hitArea.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Rect bounds = new Rect();
                v.getHitRect(bounds);
                // get parent
                View rootView = (View) v.getParent();
                if (!bounds.isEmpty()) {
                    int extendBy = v.getResources().getDimensionPixelSize(R.dimen.challenge_hit_area_increase);
                    bounds.inset(-extendBy, -extendBy);
                    TouchDelegate touchDelegate = new TouchDelegate(bounds, v);
                    // set touch delegate
                    rootView.setTouchDelegate(touchDelegate);
                } else {
                    rootView.setTouchDelegate(null);
                }
            }
        });
        hitArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the display space that onPasscodeReceived added, then passes the code
                // through StringUtils.formatCode before copying it.
                String copyToClipboard = passcodeText.getText().toString().replace(" ", "");
                String label = v.getResources().getString(R.string.LORVAVIA_IB_KEY_RESPONSE_SHORT_INFO);
                BaseUIUtil.copyToClipboard(v.getContext(), StringUtils.formatCode(copyToClipboard), label);
                Toast.makeText(v.getContext(), R.string.SUCCESSFULLY_COPIED_TO_CLIPBOARD, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public final void focusPasscode() {
        if (container != null) {
            // Clears focus before requesting it, so focus is requested again on each call.
            container.clearFocus();
            container.requestFocus();
        }
    }

    public void setListener(ChallengeListener listener) {
        this.listener = listener;
    }

    public void onPasscodeReceived(CharSequence passcode) {
        timeStamp = SystemClock.elapsedRealtime();
        StringBuilder builder = new StringBuilder(passcode);
        // Inserts a space after the fourth character only when the passcode is longer than four:
        // "12345678" becomes "1234 5678", while "1234" stays as it is.
        if (builder.length() > 4) {
            builder.insert(4, " ");
        }
        this.passcode = builder.toString();
        showPasscode();
        setContainerVisibility(View.VISIBLE);
        focusPasscode();
        // A new passcode always gets the full 60 seconds; startTimer cancels any countdown still
        // running.
        startTimer(PASSCODE_TIMEOUT);
    }

    @Override
    public void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        // Saves the text currently shown, together with the timestamp; createViewGuarded reads
        // both back from the same keys.
        outState.putCharSequence(PASSCODE, passcodeText.getText());
        outState.putLong(TIME_STAMP, timeStamp);
    }

    public final void setContainerVisibility(int visibility) {
        if (container != null) {
            container.setVisibility(visibility);
        }
    }

    public final void showPasscode() {
        if (passcodeText != null) {
            passcodeText.setText(passcode);
            Selection.selectAll((Spannable) passcodeText.getText());
        }
    }

    @Override
    public void onViewStateRestoredGuarded(Bundle savedInstanceState) {
        // Clearing of input errors is attached after view state is restored.
        addErrorClearing(passcodeLayout);
    }

    public final void startTimer(long ms) {
        cancelTimer();
        // The interval equals the total time, so the ticks mark no progress; only onFinish acts.
        timer = new PasscodeCountDownTimer(ms, ms);
        timer.start();
    }

    /**
     * Callbacks for this screen; the fragment calls each one only while it is resumed.
     */
    public interface ChallengeListener {
        void onPasscodeSubmitted(String pinCode);

        void onGenerateClicked();

        void onNextClicked();

        void onRetryClicked();

        void onChangeDeviceClicked();

        void onReadOnlyClicked();
    }

    /**
     * An inner class, so that onFinish can reach the fragment's setContainerVisibility, which
     * ignores the call once the view is cleared.
     */
    public class PasscodeCountDownTimer extends CountDownTimer {

        public PasscodeCountDownTimer(long ms, long countDownInterval) {
            super(ms, countDownInterval);
        }

        @Override
        public void onTick(long milliSecondsLeft) {
        }

        @Override
        public void onFinish() {
            setContainerVisibility(View.GONE);
        }
    }
}
