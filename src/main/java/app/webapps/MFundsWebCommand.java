/*
 * Web command that opens the "mfunds.html" page on the configured web app host. Its type is
 * MFUNDS, and each createParams call builds URL parameters from getAccountId.
 */
package app.webapps;

import app.webcommand.WebAppCommand;

import atws.shared.persistent.PersistentConfig;

import melneno.WebDrivenCommand;
import melneno.WebDrivenCommandParams;

public class MFundsWebCommand extends WebAppCommand {
  public MFundsWebCommand() {
    super( PersistentConfig.instance.getWebAppHost() );
  }

  @Override
  public WebDrivenCommand.Type getType() {
    return WebDrivenCommand.Type.MFUNDS;
  }

  @Override
  public WebDrivenCommandParams createParams() {
    return new MFundsUrlCommand( getAccountId() );
  }

  @Override
  public String getPageName() {
    return "mfunds.html";
  }
}
