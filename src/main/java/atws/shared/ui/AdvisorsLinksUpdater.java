/*
 * On the UI thread, rewrites the advisors message so that the partition and marketplace names
 * become HTML anchors for whichever links were found. It also makes the text view follow taps on
 * those anchors.
 */
package atws.shared.ui;

import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import app.ids.StringIds2;
import links.DepositDestination;
import links.LinkEntry;
import resources.ResourceStrings;

import atws.shared.util.BaseUIUtil;

import control.ServiceLocator;

import java.util.Map;

public class AdvisorsLinksUpdater implements Runnable {

  public final AdvisorsLinksCallback callback;
  public final Map links;

  public AdvisorsLinksUpdater(AdvisorsLinksCallback callback, Map links) {
    this.callback = callback;
    this.links = links;
  }

  @Override
  public void run() {
    // A null map leaves the plain-text message set by AdvisorsDialog.create unchanged.
    if (links != null) {
      String marketplaceLinkHtml = ResourceStrings.getString(StringIds2.investorsMarketplace);
      String partitionLinkHtml = ResourceStrings.getString(StringIds2.accountPartition);

      // Each link is looked up on its own and a missing entry keeps the plain label. For example,
      // if only the partition link is found, only that name becomes an anchor.
      LinkEntry marketplaceEntry = ServiceLocator.findLink(DepositDestination.INVESTORS_MARKETPLACE.getKey(), links);
      if (marketplaceEntry != null) {
        marketplaceLinkHtml = "<a href=\"" + marketplaceEntry.getUrl() + "\">" +
            ResourceStrings.getString(StringIds2.investorsMarketplace) + "</a>";
      }

      LinkEntry partitionEntry = ServiceLocator.findLink(DepositDestination.ACCOUNT_PARTITION.getKey(), links);
      if (partitionEntry != null) {
        partitionLinkHtml = "<a href=\"" + partitionEntry.getUrl() + "\">" +
            ResourceStrings.getString(StringIds2.accountPartition) + "</a>";
      }

      callback.listener.view.setClickable(true);

      // Uses the same argument order as AdvisorsDialog.create (title, break, partition,
      // marketplace), so only the two names change.
      callback.listener.view.setText(BaseUIUtil.fromHtml(
          ResourceStrings.format(StringIds2.interactiveAdvisorsMessage,
              callback.listener.arguments.getString("INTERACTIVE_ADVISORS_TITLE"),
              "<br/><br/>", partitionLinkHtml, marketplaceLinkHtml)),
          TextView.BufferType.SPANNABLE
      );

      // Without LinkMovementMethod the anchor spans render, but tapping them does nothing.
      callback.listener.view.setMovementMethod(LinkMovementMethod.getInstance());
    }
  }

}
