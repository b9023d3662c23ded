/*
 * Base class for single-PIN entry screens. Subclasses supply the layout and the submit button id.
 * The shared view creation wires the PIN field, its input filters, the keyboard enter key and the
 * button to one submit path. Submitting hides the keyboard and hands the typed text to the
 * registered PinSubmitListener. Validation results appear as errors on the field and are cleared
 * once the text changes.
 */
package atws.activity.lorvavia.debitcard;

import atws.app.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import atws.activity.lorvavia.LorvaViaBaseFragment;
import atws.lorvavia.LorvaViaPinStatus;
import atws.shared.ui.LorvaViaPinEnterController;
import atws.shared.ui.SimpleTextWatcher;
import atws.shared.util.BaseUIUtil;

import com.google.android.material.textfield.TextInputLayout;

import validation.PinValidationResult;

import java.util.Collections;

public abstract class LorvaViaBasePinFragment<T extends LorvaViaBasePinFragment.PinSubmitListener> extends LorvaViaBaseFragment {

    public PinSubmitListener pinListener;
    public TextInputLayout pinInputLayout;
    public Button submitButton;

    public abstract int getLayoutId4();

    public abstract int getSubmitButtonId();

    public String getPinText() {
        // Returns null until the view has been created and pinInputLayout assigned.
        return pinInputLayout != null ? pinInputLayout.getEditText().getText().toString() : null;
    }

    public void submitPin() {
        // A tap or enter key press is silently dropped when no listener is set or the fragment is
        // not resumed.
        if (pinListener != null && isResumed()) {
            BaseUIUtil.hideSoftKeyboardForView(pinInputLayout);
            pinListener.onPinSubmitted(getPinText());
        }
    }

    @Override
    public final View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId4(), container, false);
        // The PIN controller is configured for the single R.id.pin_input field, using the base
        // fragment's PIN type.
        initPinEnterController(view, Collections.singletonList(new LorvaViaPinEnterController.PinFieldSpec(
            R.id.pin_input,
            LorvaViaBaseFragment.getPinType(),
            true
        )));
        pinInputLayout = (TextInputLayout) view.findViewById(R.id.pin_input);
        pinInputLayout.getEditText().setFilters(createPinInputFilters());
        submitButton = (Button) view.findViewById(getSubmitButtonId());

        // The enter key and the button both route through submitPin, so both share the same
        // listener and resumed-state checks.
        BaseUIUtil.setEnterKeyRunnable(getContext(), pinInputLayout.getEditText(),
            new Runnable() {
                @Override
                public void run() {
                    submitPin();
                }
            });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPin();
            }
        });

        // Runs last, so subclasses see pinInputLayout and submitButton already assigned and wired.
        setupPinViews(view);

        return view;
    }

    public abstract void setupPinViews(View view);

    public void setPinListener(PinSubmitListener listener) {
        pinListener = listener;
    }

    /**
     * The result is shown on the PIN field through the base class's showInputError.
     */
    public void updatePinState(PinValidationResult state) {
        showInputError(pinInputLayout, state);
    }

    @Override
    public void onViewStateRestoredGuarded(Bundle savedInstanceState) {
        if (pinInputLayout != null) {
            // Any edit resets the field to NO_ERROR, so a validation error stays visible only
            // until the user types again.
            pinInputLayout.getEditText().addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    showInputError(pinInputLayout, LorvaViaPinStatus.NO_ERROR);
                }
            });
        }
    }

    @Override
    public int getSoftInputMode() {
        return 4;
    }

    public interface PinSubmitListener {
        void onPinSubmitted(String pin);
    }
}
