/*
 * Base for the LorvaVia screens. It themes the layout inflater and, on each restore, applies the
 * host's title, overlay and soft keyboard mode. It also gives subclasses helpers for HTML text,
 * input filters and error display on text input layouts. A title resource travels in the arguments
 * under a private key that createBundleWithTitle writes and onCreateGuarded2 reads. Showing the
 * keyboard may wait for window focus through a one-shot listener, which onPostCreate removes if it
 * is still pending. A PIN entry controller, once set up, has its state saved and restored with the
 * fragment.
 */
package atws.activity.lorvavia;

import login.LoginActLogic;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.FragmentActivity;

import atws.activity.base.BaseFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.persistent.PersistentSettings;
import atws.shared.ui.LorvaViaPinEnterController;
import atws.shared.ui.ListTagHandler;
import atws.shared.ui.SimpleTextWatcher;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.ThemeUtil;

import com.google.android.material.textfield.TextInputLayout;

import control.AppType;

import resources.ResourceStrings;

import lorvavia.BaseLorvaViaActivity;
import lorvavia.TooltipManager;
import lorvavia.UsernameInputFilter;

import validation.PinValidationResult;
import ibkeymodel.LorvaViaChangePinModel;
import org.json.JSONException;

import java.util.List;

import utils.Logger;

public abstract class LorvaViaBaseFragment extends BaseFragment {

    /**
     * Private key, so only createBundleWithTitle writes it and onCreateGuarded2 reads it.
     */
    private static final String TITLE = "LorvaViaBaseFragment.title";
    /**
     * 0 means no title resource, and onRestoreHook then leaves the host title unchanged unless a
     * custom title is given.
     */
    public int titleRes = 0;
    /**
     * Null until initPinEnterController runs; save and restore skip it while it is null.
     */
    public LorvaViaPinEnterController pinEnterController;
    /**
     * Non-null only while a keyboard show is waiting for window focus.
     */
    public ViewTreeObserver.OnWindowFocusChangeListener windowFocusListener;

    public int getTitleRes() {
        return titleRes;
    }

    public static Bundle createBundleWithTitle(int titleRes) {
        Bundle args = new Bundle();
        if (titleRes != 0) {
            args.putInt(TITLE, titleRes);
        }
        return args;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        // For non-impact apps the inflater is cloned with a theme wrapper, so views inflated
        // through it get the dark or light theme. A subclass returning 0 from getThemeResId keeps
        // the plain inflater.
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        if (!AppType.impact()) {
            int themeResId = getThemeResId(inflater.getContext());
            if (themeResId != 0) {
                Context wrapper = new ContextThemeWrapper(inflater.getContext(), themeResId);
                inflater = inflater.cloneInContext(wrapper);
            }
        }
        return inflater;
    }

    public int getThemeResId(Context ctx) {
        return ThemeUtil.isDarkTheme(ctx) ? 2132149362 : 2132149364;
    }

    public CharSequence getCustomTitle() {
        return null;
    }

    public int getSoftInputMode() {
        // onRestoreHook handles only HIDDEN and VISIBLE; any other value is logged and then
        // treated as hidden.
        return WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
    }

    public boolean isToolbarBackEnabled() {
        return false;
    }

    public static LorvaViaPinEnterController.PinType getPinType() {
        // Read from persistent settings on each call, so a changed setting applies to the next
        // caller.
        return PersistentSettings.INSTANCE.isNumericPin() ? LorvaViaPinEnterController.PinType.NUMERIC : LorvaViaPinEnterController.PinType.ALPHABETIC;
    }

    public String replaceAppNamePlaceholder(String text, Context context) {
        // Replaces every "{0}"; for example, "Open {0} now" becomes "Open " plus
        // getAppName(context) plus " now". The text must not be null.
        return text.replace("{0}", getAppName(context));
    }

    public void setHtmlTextRes(TextView view, int resId) {
        setHtmlText(view, ResourceStrings.getString(resId));
    }

    public void setHtmlText(TextView view, String htmlText) {
        // The placeholder is replaced before parsing, so the inserted value is parsed as HTML too.
        // Tags that Html.fromHtml does not handle itself go to the activity's ListTagHandler.
        htmlText = replaceAppNamePlaceholder(htmlText, view.getContext());
        Spanned spanned = Html.fromHtml(htmlText, null, ListTagHandler.fromActivity(getActivity()));
        view.setText(spanned);
    }

    public void showInputError(TextInputLayout holder, PinValidationResult result) {
        String error = result.getError();
        // A null error means the PIN passed, so any earlier message is removed.
        if (error == null) {
            clearError(holder);
        } else {
            holder.setError(error);
        }
    }

    public final String getAppName(Context context) {
        return getLocalizedString(context, getAppNameResId());
    }

    public int getAppNameResId() {
        return 2130968934;
    }

    public final String getLocalizedString(Context context, int id) {
        int themeColor = BaseUIUtil.getThemeColor(context, id);
        return BaseUIUtil.colorToHex(themeColor);
    }

    @Override
    public void onAttachGuarded2(Context context) {
        super.onAttachGuarded2(context);
        getAppName(context);
    }

    @Override
    public void onCreateGuarded2(Bundle savedInstanceState) {
        if (getArguments() != null) {
            titleRes = getArguments().getInt(TITLE);
        }
    }

    @Override
    public void onPostCreate() {
        super.onPostCreate();
        // Hides the host's overlay here; onRestoreHook turns it back on when isToolbarBackEnabled
        // is true.
        BaseLorvaViaActivity activity = getDialogHost();
        if (activity != null) {
            activity.setOverlayVisible(false);
        }

        if (windowFocusListener != null) {
            // A still-pending focus listener is detached so it cannot fire later; getView() must
            // be non-null at this point.
            getView().getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
            windowFocusListener = null;
        }
    }

    @Override
    public void onRestoreHook() {
        super.onRestoreHook();
        final BaseLorvaViaActivity activity = getDialogHost();
        if (activity != null) {
            final CharSequence customTitle = getCustomTitle();
            // A custom title wins over the title resource; with neither, the host keeps its
            // current title.
            if (customTitle != null) {
                activity.setTitle(customTitle);
            } else {
                int titleRes = getTitleRes();
                if (titleRes != 0) {
                    activity.setTitle(titleRes);
                }
            }

            activity.setOverlayVisible(isToolbarBackEnabled());
            switch (getSoftInputMode()) {
                case WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN:
                    BaseUIUtil.hideSoftKeyboard(activity);
                    break;
                case WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE:
                    // If the window has focus, the keyboard is shown at once for the currently
                    // focused view. Otherwise a WindowFocusListener waits for focus before showing
                    // it.
                    if (getView().hasWindowFocus()) {
                        BaseUIUtil.showSoftKeyboard(activity.getCurrentFocus());
                    } else {
                        windowFocusListener = new WindowFocusListener();
                        getView().getViewTreeObserver().addOnWindowFocusChangeListener(windowFocusListener);
                    }
                    break;
                default:
                    Logger.warn("Unknown softInputMode in IB Key base Fragment: " + getSoftInputMode());
                    BaseUIUtil.hideSoftKeyboard(activity);
                    break;
            }
        }
    }

    public BaseLorvaViaActivity getDialogHost() {
        FragmentActivity activity = getActivity();
        // Null when the host is not a BaseLorvaViaActivity, in which case the title, overlay and
        // keyboard handling are skipped.
        return activity instanceof BaseLorvaViaActivity ? (BaseLorvaViaActivity) activity : null;
    }

    public void addErrorClearing(final TextInputLayout holder) {
        // The layout must hold an EditText. Every edit, deletions included, clears the error.
        holder.getEditText().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                clearError(holder);
            }
        });
    }

    public void clearError(TextInputLayout holder) {
        holder.setError(null);
        // Disabling the error also removes the layout's error display, not just the message text.
        holder.setErrorEnabled(false);
    }

    /** Shows what is wrong with the PIN in the field (the change of PIN's rules), or clears its error. */
    public void validateLayout(TextInputLayout holder) {
        showInputError(holder, new LorvaViaChangePinModel.Validator().validatePin(holder.getEditText().getText().toString()));
    }

    /** The screen's view: a subclass gives it here or in onCreateViewGuarded. */
    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateViewGuarded(inflater, container, savedInstanceState);
    }

    /**
     * A subclass must return a view here or from createViewGuarded when it uses the VISIBLE soft
     * input mode, because onRestoreHook then calls getView().
     */
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** After the view is made, onViewCreated(Bundle) sets up what a subclass binds to it. */
    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);
        onViewCreated(savedInstanceState);
    }

    /**
     * Empty hook for subclasses, called after the base view setup.
     */
    public void onViewCreated(Bundle savedInstanceState) {
    }

    public InputFilter[] createDefaultInputFilters() {
        return new InputFilter[]{new UsernameInputFilter()};
    }

    public InputFilter[] createPinInputFilters() {
        // Filters run in array order: UsernameInputFilter first, then the cap at the PIN length
        // read from resources.
        int pinLength = getResources().getInteger(2131492919);
        return new InputFilter[]{new UsernameInputFilter(), new InputFilter.LengthFilter(pinLength)};
    }

    public InputFilter[] createPasswordInputFilters() {
        int passwordChallengeLength = getResources().getInteger(2131492922);
        // Lowercasing first, then TooltipManager as a filter, then the cap at the challenge length
        // read from resources.
        return new InputFilter[]{new LoginActLogic.LowercaseInputFilter(), new TooltipManager(), new InputFilter.LengthFilter(passwordChallengeLength)};
    }

    public void initPinEnterController(View root, List editTexts) {
        // Must run before onViewStateRestored, or the saved controller state is not restored; a
        // second call replaces the earlier controller.
        pinEnterController = new LorvaViaPinEnterController(root, editTexts);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Restores only when the controller exists; savedInstanceState may be null on a first
        // creation and is passed on as is.
        if (pinEnterController != null) {
            pinEnterController.restoreState(savedInstanceState);
        }
    }

    @Override
    public void onSaveState(Bundle bundle) {
        super.onSaveState(bundle);
        if (pinEnterController != null) {
            pinEnterController.saveState(bundle);
        }
    }

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Object... params) {
        return BaseSubscription.t;
    }

    public class WindowFocusListener implements ViewTreeObserver.OnWindowFocusChangeListener {
        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            // Shows the keyboard only when focus is gained, but removes itself on the first change
            // either way, so it acts at most once.
            if (hasFocus) {
                BaseUIUtil.showSoftKeyboard(getActivity().getCurrentFocus());
            }
            getView().getViewTreeObserver().removeOnWindowFocusChangeListener(this);
            // Cleared so onPostCreate does not try to remove it again.
            windowFocusListener = null;
        }
    }
}
