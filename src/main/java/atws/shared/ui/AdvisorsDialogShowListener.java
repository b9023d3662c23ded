/*
 * Fires each time the advisors dialog is shown and asks ServiceLocator for the marketplace and
 * partition links. The callback it hands over keeps this listener, so the results can reach the
 * message view and the title argument.
 */
package atws.shared.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import links.DepositDestination;

import control.ServiceLocator;

import java.util.Set;

public class AdvisorsDialogShowListener implements DialogInterface.OnShowListener {

  public final TextView view;
  public final Bundle arguments;

  public AdvisorsDialogShowListener(TextView view, Bundle arguments) {
    this.view = view;
    this.arguments = arguments;
  }

  @Override
  public void onShow(DialogInterface dialog) {
    Set set = Sets.setOf(DepositDestination.INVESTORS_MARKETPLACE, DepositDestination.ACCOUNT_PARTITION);
    ServiceLocator.getInstance().requestLinks(set,
        new AdvisorsLinksCallback(this));
  }
}
