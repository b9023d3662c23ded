/*
 * URL parameters made of the fixed value "1" and a nullable account id.
 */
package app.webapps;

import app.webcommand.WebAppUrlParams;

public class MFundsUrlCommand extends WebAppUrlParams {
  public MFundsUrlCommand( String accountIdOrNull ) {
    super( "1", accountIdOrNull );
  }
}
