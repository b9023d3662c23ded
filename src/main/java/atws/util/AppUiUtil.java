/*
 * Static helpers shared by the app's screens: building configuration menu pages, showing short
 * messages, switching privacy masking, building a text input dialog, deciding whether a screen may
 * show, and small view tweaks. Most state lives outside the class, in PersistentSettings,
 * ControlRegistry, AutoLogoutMgr and the collapse controller, which these methods read and write.
 * The add...Page methods append a PageConfigContext whose Runnable later calls the matching open
 * or toggle helper further down, so the menu holds actions rather than screens. The text input
 * dialog sends its button, key, editor, show and dismiss events through the public on... handlers,
 * which share hideKeyboardIfValid and the dialog view registration kept by BaseUIUtil.
 */
package atws.util;

import atws.app.R;
import common.ILogger;

import resources.ResourceStrings;

import app.navigation.ActivityDialogs;

import dialog.AppDialog;
import atws.shared.util.LinksUtils;

import common.StringUtils;

import account.Account;
import account.AccountInfo;
import account.AccountSelectionListener;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import atws.activity.base.BaseActivity;
import atws.activity.base.CollapseController;
import atws.activity.closeallpositions.CloseAllPositionsActivity;
import atws.activity.converter.CloseCurrenciesActivity;
import atws.activity.converter.ConverterActivity;
import atws.activity.image.StartupActivity;
import atws.activity.navmenu.DefaultNavMenuProvider;
import atws.app.TwsApp;
import atws.shared.activity.configmenu.PageConfigContext;
import atws.shared.app.AutoLogoutMgr;
import atws.shared.app.StartupTasks;
import atws.shared.persistent.PersistentSettings;
import atws.shared.ui.component.PrivacyDisplayMode;
import atws.shared.ui.component.PrivacyModeTextView;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.TextInputHandler;
import atws.shared.util.PrivacyModeChecker;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import control.AppType;
import control.FeatureFlags;
import control.ControlRegistry;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import utils.Logger;

public abstract class AppUiUtil extends BaseUIUtil {

  /**
   * The listener stays attached, so the requested orientation is applied again on every global
   * layout pass of the content container, not only after the first layout.
   */
  public static void setOrientationOnLayout(final BaseActivity activity, final int requestedOrientation) {
    activity.getContentContainer().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        activity.setRequestedOrientation(requestedOrientation);
      }
    });
  }

  /**
   * The keyboard is hidden only when the validator's handleInput accepts the current text; a
   * rejected text leaves it up so the user can correct it.
   */
  public static void hideKeyboardIfValid(Activity activity, int inputId, EditText inputField, TextInputHandler inputValidator) {
    String inputText = inputField.getText().toString();
    if (inputValidator.handleInput(inputText)) {
      BaseUIUtil.hideKeyboard(activity, inputField.getWindowToken());
    }
  }

  /**
   * Only fragments held directly by the given manager are told; fragments nested inside them are
   * not visited, and fragments that do not implement AccountSelectionListener are skipped.
   */
  public static void notifyAccountSelected(FragmentManager childFragmentManager, Account selectedAccount) {
    List<Fragment> childFragments = childFragmentManager.getFragments();
    for (Fragment f : childFragments) {
      if (f instanceof AccountSelectionListener) {
        ((AccountSelectionListener) f).accountSelected(selectedAccount);
      }
    }
  }

  // Set all the spans in spansToApply to the browsing key if the browsing key is found.
  public static void setHighlightedText(TextView v, String fullText, Pattern browsingKeyPattern, Object... spansToApply) {
    // Matching runs on the lowercased text, so an upper-case literal in the pattern never matches,
    // while the spans go on the original text at the same offsets. Only the first match is used:
    // for "Apple Inc" and the pattern "inc", find gives start 6 and end 9, and every span covers
    // "Inc".
    Matcher matcher = browsingKeyPattern.matcher(fullText.toLowerCase());
    int start = -1;
    int end = -1;
    if (matcher.find()) {
      start = matcher.start();
      end = matcher.end();
    }
    // With no match start stays -1 and the plain string is set, which replaces any spans the view
    // showed before.
    if (start > -1) {
      SpannableString sb = new SpannableString(fullText);
      for (Object spanToApply : spansToApply) {
        sb.setSpan(spanToApply, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
      v.setText(sb);
    } else {
      v.setText(fullText);
    }
  }

  /**
   * The page is added only when the session tracker allows closing all positions; otherwise the
   * list is left unchanged.
   */
  public static void addCloseAllPositionsPage(final BaseActivity activity, List<PageConfigContext> outPageList, boolean showIcons) {

    if (ControlRegistry.getInstance().getSessionTracker().closeAllPositionsAllowed()) {
      Account account = ControlRegistry.getInstance().getCurrentAccount();
      AccountInfo ai = account != null ? account.getAccountInfo() : null;
      // Without a current account or account info the flag is false, so the NYBA alert is not
      // requested.
      final boolean showNybaAlert = ai != null && ai.needsNybaAlert();
      PageConfigContext page = new PageConfigContext(ResourceStrings.getString(R.string.CLOSE_ALL_POSITIONS), PageConfigContext.PageConfigType.ACTION, () -> openCloseAllPositions(activity),
          null, showNybaAlert, "CloseAllPositions");

      if (showIcons)
        page.setIconResId(R.drawable.ic_close_all);
      outPageList.add(page);
    }
  }

  /**
   * The account id is captured in the action and handed to the close-currencies screen when the
   * page is chosen, not used while the page is built.
   */
  public static void addCloseCashPositionsPage(final BaseActivity activity, List<PageConfigContext> outPageList, String accountId) {
    if (ControlRegistry.getInstance().getSessionTracker().currencyOperationsAllowed()) {
      outPageList.add(new PageConfigContext(ResourceStrings.getString(R.string.CLOSE_CASH_POSITIONS), PageConfigContext.PageConfigType.ACTION, () -> openCloseCurrencies(activity, accountId),
          null, "CloseCashPositions"));
    }
  }

  /**
   * Gated by the same currency-operations check as the close cash positions page.
   */
  public static void addConvertCurrencyPage(BaseActivity activity, List<PageConfigContext> outPageList) {
    if (ControlRegistry.getInstance().getSessionTracker().currencyOperationsAllowed()) {
      outPageList.add(new PageConfigContext(ResourceStrings.getString(R.string.CONVERT_CURRENCY), PageConfigContext.PageConfigType.ACTION, () -> openConverter(activity), null, "Convert currency"));
    }
  }

  /**
   * Nothing is added when the provider is null or the privacyMode feature flag is off. The
   * activity is fetched from the provider only when the switch or its info action runs, so the
   * page can be built before an activity is at hand.
   */
  public static void addPrivacyModePage(final ActivityProvider activityProvider, List<PageConfigContext> outPageList, final ILogger errorReporter) {
    if (activityProvider == null) {
      return;
    }
    if (!FeatureFlags.privacyMode.isEnabled(true)) {
      return;
    }
    Runnable action = () -> togglePrivacyMode(activityProvider, errorReporter);
    Runnable displayDialogAction = () -> showPrivacyModeInfo(activityProvider, errorReporter);
    // The switch starts from the persisted privacy setting, the same setting togglePrivacyMode
    // flips.
    outPageList.add(
        new PageConfigContext(ResourceStrings.getString(R.string.PRIVACY_MODE), PageConfigContext.PageConfigType.SWITCH, action, PersistentSettings.instance.isPrivacyMode(), true, "PrivacyMode", displayDialogAction, R.drawable.ic_issues));
  }

  /**
   * A container that is not attached to a window is treated like null, since the Snackbar needs a
   * live view; the message then goes to a long Toast on the current activity, and is dropped if
   * there is none.
   */
  public static void showMessage(@Nullable ViewGroup container, String msg) {
    if (container != null && !container.isAttachedToWindow())
      container = null;

    if (container != null) {
      Snackbar.make(container, msg, Snackbar.LENGTH_SHORT).show();
    } else {
      Activity activity = ActivityDialogs.getCurrentActivity();
      if (activity != null) {
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
      }
    }
  }

  public static void setLegacyMenuEnabled(boolean enable) {
    // Only the ATWS app type reacts; in any other app the call does nothing.
    if (AppType.ATWS == AppType.currentApp()) {
      // The setting is persisted first, then the in-memory menu settings are updated, and only
      // then is the nav menu refreshed, so the refresh reads the new value.
      PersistentSettings.instance.putBoolean("SHOW_LEGACY_MENU", enable);
      ControlRegistry.getInstance().getMenuSettings().setShowLegacyMenu(enable);
      DefaultNavMenuProvider.instance.refresh();
    }
  }

  /**
   * Makes the pager rebind its pages by switching to another item and straight back, both without
   * animation. The callbacks are unregistered for this round trip so listeners never see the
   * transient page, and registered again afterwards in list order.
   */
  public static void refreshViewPagerWorkaround(@NonNull final ViewPager2 viewPager, @NonNull final List<ViewPager2.OnPageChangeCallback> callbacks, final @NonNull ILogger errorReporter) {
    RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter = viewPager.getAdapter();
    int itemIdForWorkaroundAndRestore = -1;
    if (adapter != null) {
      // An adapter that implements FakeTabIndexProvider names the item to pass through; any other
      // adapter leaves the choice to the neighbour rule below.
      if (adapter instanceof FakeTabIndexProvider) {
        itemIdForWorkaroundAndRestore = ((FakeTabIndexProvider) adapter).getFakeTabIndex();
      }
    } else {
      // Without an adapter there are no items to switch between, so the error is reported and the
      // pager and its callbacks are left untouched.
      String errorInfo = "UIUtil.viewPager2_bug175796502 can't make trick. ViewPager2 has no adapter";
      errorReporter.reportError(errorInfo);
      return;
    }
    // stop listening page selection changes
    callbacks.forEach(viewPager::unregisterOnPageChangeCallback);

    final int currentTab = viewPager.getCurrentItem();
    final int maxTabId = viewPager.getAdapter().getItemCount() - 1;
    // if we don't have valid itemId to simulate, choose next or previous
    if (itemIdForWorkaroundAndRestore == -1) {
      // Picks a neighbour: with 3 items, tab 0 or 1 goes through the next tab (1 or 2), and tab 2
      // goes through tab 1.
      itemIdForWorkaroundAndRestore = currentTab < maxTabId ? currentTab + 1 : currentTab - 1;
    }
    // change page without animation
    viewPager.setCurrentItem(itemIdForWorkaroundAndRestore, false);
    // set page back to current
    viewPager.setCurrentItem(currentTab, false);

    // continue listen page selection changes
    callbacks.forEach(viewPager::registerOnPageChangeCallback);
  }

  /**
   * Lets page actions fetch the current activity at the moment they run; callers here handle a
   * null result by reporting an error.
   */
  public interface ActivityProvider {

    BaseActivity getActivity();
  }

  /**
   * A null view is ignored and visibility is written only when it differs. GONE removes the view
   * from layout, while setVisibleOrInvisible below keeps its space.
   */
  public static void setVisibleOrGone(View v, boolean visible) {
    if (v != null) {
      final int visibility = visible ? View.VISIBLE : View.GONE;
      if (visibility != v.getVisibility())
        v.setVisibility(visibility);
    }
  }

  public static void setVisibleOrInvisible(View v, boolean visible) {
    if (v != null) {
      final int visibility = visible ? View.VISIBLE : View.INVISIBLE;
      if (visibility != v.getVisibility())
        v.setVisibility(visibility);
    }
  }

  public static boolean canShowCollapseAll(Activity activity) {

    // The simulate flag is checked before anything else and the refusal is logged with the
    // activity.
    if (BaseUIUtil.simulateCollapseAll) {
      Logger.log("not allowed to show - s_simulateCollapseAll on " + activity);
      return false;
    }

    // Short-circuit: handleCollapse is only called when collapse-all is supported. The simulate
    // flag above logs and returns false.
    return BaseUIUtil.isCollapseAllSupported() && !CollapseController.getInstance().handleCollapse(activity);
  }

  /** The info dialog's action: the support page opens. */
  public static Runnable createDialogAction() {
    return () -> LinksUtils.openSupportLink();
  }

  /**
   * The same support-link action is set on the positive button and as the dismiss action; Cancel
   * has no action of its own. The message is empty and the content layout's divider is hidden.
   */
  public static Dialog createInfoDialog(final Activity activity) {

    final Runnable action = createDialogAction();
    AppDialog dlg = new AppDialog(activity, 2, true, false);
    dlg.setOnDismissAction(action);

    dlg.setTitle(ResourceStrings.getString(R.string.ERROR) + "?");
    dlg.setMessageText("");
    dlg.setPositiveAction(ResourceStrings.getString(R.string.CALL), action);
    dlg.setNegativeAction(ResourceStrings.getString(R.string.CANCEL), null);

    dlg.getContentLayout().findViewById(R.id.divider).setVisibility(View.GONE);

    return dlg;
  }

  // text input dialog

  public static TextInputHandler.InputDialog createTextInputDialogWithDefaultAction(Activity activity, int requestCode, String title, String inputHint, String inputActionLabel, TextInputHandler inputValidator) {
    // Uses the standard text_input_dialog layout and OK as the positive button label.
    return createTextInputDialog(R.layout.text_input_dialog, activity, requestCode, title, inputHint, inputActionLabel, ResourceStrings.getString(R.string.OK), inputValidator);
  }

  /**
   * The layout must hold views with ids text_input_field and text_input_layout, as requireViewById
   * throws otherwise. requestCode names the dialog to the activity and is removed from it when the
   * dialog is dismissed.
   */
  public static TextInputHandler.InputDialog createTextInputDialog(int layoutResID, final Activity activity, final int requestCode, String title, String inputHint, String inputActionLabel, String positiveButtonActionName, TextInputHandler inputValidator) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    View view = LayoutInflater.from(activity).inflate(layoutResID, null);
    final EditText inputField = view.requireViewById(R.id.text_input_field);
    TextInputLayout inputContainer = view.requireViewById(R.id.text_input_layout);
    // The hint is set only for a non-empty value; otherwise the layout's own hint settings stay.
    if (StringUtils.isNotEmpty(inputHint)) {
      inputContainer.setHint(inputHint);
      inputContainer.setHintEnabled(true);
    }
    inputField.requestFocus();
    if (StringUtils.isNotEmpty(inputActionLabel)) {
      inputField.setImeActionLabel(inputActionLabel, EditorInfo.IME_ACTION_DONE);
      inputField.setImeActionLabel(inputActionLabel, EditorInfo.IME_ACTION_GO);
      inputField.setImeActionLabel(inputActionLabel, EditorInfo.IME_ACTION_SEARCH);
    }
    final AlertDialog dialog = builder.setView(view).setTitle(title).setPositiveButton(positiveButtonActionName, (dialog1, which) -> {
      onPositiveAction(activity, requestCode, inputField, inputValidator, dialog1, which);
    }).setNegativeButton(ResourceStrings.getString(R.string.CANCEL), (dialog12, which) -> {
      onNegativeAction(dialog12, which);
    }).setOnDismissListener(dialog13 -> {
      onDialogDismissed(activity, requestCode, dialog13);
    }).create();
    // The key and editor listeners capture the dialog, so they can only be attached after create()
    // has returned it.
    inputField.setOnKeyListener((v, keyCode, event) -> onEnterKeyPressed(activity, requestCode, inputField, inputValidator, dialog, v, keyCode, event));
    inputField.setOnEditorActionListener((v, actionId, event) -> onEditorActionDone(activity, requestCode, inputField, inputValidator, dialog, v, actionId, event));

    // The shown dialog's decor view is registered with BaseUIUtil here and unregistered in
    // onDialogDismissed, pairing the registration with the dialog's lifetime.
    dialog.setOnShowListener(shownDialog -> onDialogShown(shownDialog));

    // The soft keyboard opens together with the dialog, matching the focus requested on the field
    // above.
    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    return new TextInputHandler.InputDialog(dialog, inputField);
  }

  /**
   * AlertDialog closes itself after a button click, so this only hides the keyboard when the text
   * is accepted; a rejected text still closes the dialog.
   */
  public static void onPositiveAction(Activity activity, int requestCode, EditText inputField, TextInputHandler inputValidator, DialogInterface dialog1, int which) {
    hideKeyboardIfValid(activity, requestCode, inputField, inputValidator);
  }

  public static void onNegativeAction(DialogInterface dialog, int which) {
  }

  public static void onDialogShown(DialogInterface shownDialog) {
    // The cast assumes the shown dialog is an AlertDialog, as the one built above is.
    AlertDialog dialog = shownDialog != null ? (AlertDialog) shownDialog : null;
    if (dialog != null && dialog.getWindow() != null) {
      BaseUIUtil.registerDialogView(dialog.getWindow().getDecorView());
    }
  }

  public static void onDialogDismissed(Activity activity, int requestCode, DialogInterface dialog13) {
    Window w = dialog13 != null ? ((AlertDialog) dialog13).getWindow() : null;
    if (w != null) {
      BaseUIUtil.unregisterDialogView(w.getDecorView());
    }
    // removeDialog drops the activity's managed dialog with this request code, so a later request
    // builds a new one.
    activity.removeDialog(requestCode);
  }

  /**
   * Events from views other than the input field are passed on. Enter on key down hides the
   * keyboard if the text is valid and dismisses the dialog either way; key up and other keys
   * return false so normal handling continues.
   */
  public static boolean onEnterKeyPressed(Activity activity, int requestCode, EditText inputField, TextInputHandler inputValidator, AlertDialog dialog, View v, int keyCode, android.view.KeyEvent event) {
    if (v.getId() != R.id.text_input_field) {
      return false;
    }

    if ((event.getAction() == android.view.KeyEvent.ACTION_DOWN) &&
        (keyCode == android.view.KeyEvent.KEYCODE_ENTER)) {
      hideKeyboardIfValid(activity, requestCode, inputField, inputValidator);
      try {
        // An IllegalArgumentException from dismiss is logged rather than thrown, so the Enter key
        // is still reported as consumed.
        dialog.dismiss();
      } catch (IllegalArgumentException e) {
        Logger.err("Dialog dismiss error: " + e.getMessage());
      }
      return true;
    }
    return false;
  }

  /**
   * Only IME_ACTION_DONE is handled, and even then false is returned, so the editor's default
   * handling also runs.
   */
  public static boolean onEditorActionDone(Activity activity, int requestCode, EditText inputField, TextInputHandler inputValidator, AlertDialog dialog, TextView v, int actionId, KeyEvent event) {
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      hideKeyboardIfValid(activity, requestCode, inputField, inputValidator);
      try {
        dialog.dismiss();
      } catch (IllegalArgumentException e) {
        Logger.err("Dialog dismiss error: " + e.getMessage());
      }
    }
    return false;
  }

  /**
   * Returns whatever createIntent gives, possibly null; the extra is added only when the intent,
   * name and value are all non-null.
   */
  public static Intent createIntentWithExtra(Context ctx, Class clazz, String extraName, String extraValue) {
    Intent i = BaseUIUtil.createIntent(ctx, clazz);
    if (i != null && extraName != null && extraValue != null) {
      i.putExtra(extraName, extraValue);
    }
    return i;
  }

  /**
   * A screen shows only in a process that went through the launcher (a screen that Android
   * recreated in a new process has no platform under it), and not while a logout tears down.
   */
  public static boolean canShow(Activity activity) {
    // handleCollapse runs last, only after the start, logout and shutdown checks pass, and a true
    // result blocks showing.
    return TwsApp.isCorrStart() && !AutoLogoutMgr.isLogoutInProgress() && !BaseUIUtil.isShuttingDown && !CollapseController.getInstance().handleCollapse(activity);
  }

  /**
   * A screen that may not show hands over: in a process that did not go through the launcher the
   * launcher starts (with the screen's link, so that it is not lost), and the screen finishes.
   */
  public static void handleNotAllowed(Activity activity) {
    if (!TwsApp.isCorrStart()) {
      // The launcher receives the screen's intent data, or null when the activity has no intent.
      StartupTasks.startLauncher(true, activity.getIntent() != null ? activity.getIntent().getData() : null);
    }
    finishForcedLogout(activity);
  }

  /**
   * During a logout handleLogout runs first, and a StartupActivity in a launcher-started process
   * is then kept; any other activity, and any activity outside a logout, is logged and finished.
   */
  public static void finishForcedLogout(final Activity activity) {
    if (AutoLogoutMgr.isLogoutInProgress()) {
      AutoLogoutMgr.handleLogout(activity);
      if (TwsApp.isCorrStart()) {
        if (activity instanceof StartupActivity) {
          return;
        }
      }
    }
    BaseUIUtil.logForActivity("Finish activity forced: logout=" + AutoLogoutMgr.isLogoutInProgress() + " corrStart=" + TwsApp.isCorrStart(), activity);
    activity.finish();
  }

  public static void enableAppBarDragging(AppBarLayout appBarLayout) {
    setAppBarDraggable(appBarLayout, true);
  }

  /** A touch on the app bar never drags it (it still moves with the content's scroll). */
  public static void disableAppBarDragging(AppBarLayout appBarLayout) {
    setAppBarDraggable(appBarLayout, false);
  }

  /**
   * A new Behavior replaces whatever behavior the app bar had, so state held by the old one is not
   * carried over. The layout params must be CoordinatorLayout params or the cast fails.
   */
  private static void setAppBarDraggable(AppBarLayout appBarLayout, boolean draggable) {
    CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
    AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
    behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
      @Override
      public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
        return draggable;
      }
    });
    params.setBehavior(behavior);
  }

  public static CharSequence maskIfPrivate(Activity activity, CharSequence text) {
    // Text is masked with PrivacyDisplayMode.HIDE only while privacy mode is on for this activity;
    // otherwise the same text is returned.
    return PrivacyModeChecker.isPrivacyModeOn(activity) ? PrivacyDisplayMode.HIDE.getFormattedText(text) : text;
  }

  /**
   * The stub's layout resource is always replaced with the security widget layout before
   * inflating, so the stub must not have been inflated yet. Gravity START needs FrameLayout params
   * on the inner view, and setLayoutParams is called again so the changed gravity takes effect.
   */
  public static View inflateStubWithGravity(ViewStub widgetStub) {
    widgetStub.setLayoutResource(R.layout.security_widget_layout);
    View stub = widgetStub.inflate();
    View securityWidgetLayout = stub.findViewById(R.id.security_widget_layout);
    ((FrameLayout.LayoutParams) securityWidgetLayout.getLayoutParams()).gravity = Gravity.START;
    securityWidgetLayout.setLayoutParams(securityWidgetLayout.getLayoutParams());
    return stub;
  }

  public static void openCloseAllPositions(final BaseActivity activity) {
    CloseAllPositionsActivity.start(activity);
  }

  public static void openCloseCurrencies(final BaseActivity activity, String accountId) {
    CloseCurrenciesActivity.start(activity, accountId);
  }

  public static void openConverter(final BaseActivity activity) {
    ConverterActivity.start(activity, null);
  }

  public static void togglePrivacyMode(ActivityProvider activityProvider, ILogger errorReporter) {
    BaseActivity activity = activityProvider.getActivity();
    if (activity != null) {
      // The persisted flag is flipped first and then read again for each step, so the activity,
      // its config, the data refresh and every PrivacyModeTextView all get the new value.
      PersistentSettings.instance.setPrivacyMode(!PersistentSettings.instance.isPrivacyMode());
      activity.setPrivacyMode(PersistentSettings.instance.isPrivacyMode());
      activity.setPrivacyModeConfig(PersistentSettings.instance.isPrivacyMode());
      activity.onDataRefresh();
      PrivacyModeTextView.updateAll(activity);
    } else {
      // Without an activity the flag is left as it was and only an error is reported.
      String errorInfo = "UIUtil.setupPrivacyModeMenuItem can't setup privacy mode. Activity is null";
      errorReporter.reportError(errorInfo);
    }
  }

  public static void showPrivacyModeInfo(ActivityProvider activityProvider, ILogger errorReporter) {
    BaseActivity activity = activityProvider.getActivity();
    if (activity != null) {
      // A new info dialog is created each time and shown on the activity the provider returns.
      BaseUIUtil.createMessageDialog(activity, R.string.PRIVACY_MODE_INFO, null).show();
    } else {
      String errorInfo = "UIUtil.setupPrivacyModeMenuItem can't show info dialog";
      errorReporter.reportError(errorInfo);
    }
  }
}
