/*
 * Receives the link lookup result and moves it onto the UI thread through AdvisorsLinksUpdater,
 * because the message view may only be changed there.
 */
package atws.shared.ui;

import links.VideoLinkCallback;

import atws.shared.app.BaseTwsPlatform;

import java.util.Map;

import utils.Logger;

public class AdvisorsLinksCallback implements VideoLinkCallback {

  public final AdvisorsDialogShowListener listener;

  public AdvisorsLinksCallback(AdvisorsDialogShowListener listener) {
    this.listener = listener;
  }

  @Override
  public void onLinksReceived(final Map linksMap) {
    BaseTwsPlatform.runOnUiThread(new AdvisorsLinksUpdater(this, linksMap));
  }

  @Override
  public void onError(String errorCode) {
    // On error the dialog keeps its plain, unlinked message.
    Logger.warning("getting Investors' Marketplace link and Account Partition link failed due to " + errorCode);
  }
}
