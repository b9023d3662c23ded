/*
 * Builds a non-cancelable text dialog. It first shows the advisors message with plain partition
 * and marketplace names. Once the dialog is shown, AdvisorsDialogShowListener requests the real
 * links and swaps in clickable text. The title travels in a Bundle made by createArguments. Each
 * dismissal, by OK or by Back, hands the activity's current intent to DialogFactoryHolder.
 */
package atws.shared.ui;

import app.ids.LayoutIds2;
import app.ids.StringIds2;
import app.ids.ViewIds;
import resources.ResourceStrings;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import dialogs.TextDialog;
import atws.shared.app.DialogFactoryHolder;
import atws.shared.util.BaseUIUtil;

public class AdvisorsDialog extends TextDialog {

  /**
   * Inflated in the constructor; getContentView returns it so that create can look up the suffix
   * and message views inside it.
   */
  public View layout;

  public static Bundle createArguments(String title) {
    Bundle args = new Bundle();
    args.putString("INTERACTIVE_ADVISORS_TITLE", title);
    return args;
  }

  public static Dialog create(Activity activity, Bundle args) {

    AdvisorsDialog dialog = new AdvisorsDialog(activity);

    TextView suffixView = dialog.getContentView().findViewById(ViewIds.partitionSuffix);
    // Shows the partition label wrapped in parentheses.
    suffixView.setText("(" + ResourceStrings.getString(StringIds2.accountPartition) + ")");

    TextView textView = dialog.getContentView().findViewById(ViewIds.message);
    // Uses the same format arguments, in the same order, as AdvisorsLinksUpdater uses later, but
    // with plain names. The message therefore reads complete before the links arrive, or if they
    // never do.
    textView.setText(BaseUIUtil.fromHtml(
        ResourceStrings.format(StringIds2.interactiveAdvisorsMessage, args.getString("INTERACTIVE_ADVISORS_TITLE"), "<br/><br/>",
            ResourceStrings.getString(StringIds2.accountPartition),
            ResourceStrings.getString(StringIds2.investorsMarketplace))),
        TextView.BufferType.SPANNABLE
    );

    setShowListener(dialog, textView, args);
    return dialog;
  }


  public static void setShowListener(Dialog dialog, TextView view, Bundle args) {
    dialog.setOnShowListener(new AdvisorsDialogShowListener(view, args));
  }


  public AdvisorsDialog(Activity activity) {
    super(activity);
    layout = getLayoutInflater().inflate(getLayoutId(), null);
    setView(layout);
    // Dialog.onBackPressed only cancels a cancelable dialog, so with this set to false the
    // onBackPressed override below must dismiss explicitly.
    setCancelable(false);
    setButton(DialogInterface.BUTTON_POSITIVE, ResourceStrings.getString(StringIds2.ok),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which1) {
            dismiss();
          }
        });
    setOnDismissListener(new OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal path, both the OK button and Back, because both end in dismiss.
        DialogFactoryHolder.instance.handleIntent(activity, activity.getIntent());
      }
    });
  }

  @Override
  public View getContentView() {
    return layout;
  }

  /**
   * Overridable so that a subclass can inflate a different layout; that layout must still contain
   * the partitionSuffix and message views that create looks up.
   */
  public int getLayoutId() {
    return LayoutIds2.advisorsDialog;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    dismiss();
  }

}
