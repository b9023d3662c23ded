/*
 * Web-app subscription scoped to the "portfolio" app context. It uses PortfolioUrlLogic for URLs
 * and holds a one-shot refresh flag that any thread can set and consume.
 */
package atws.activity.portfolio;

import atws.activity.melneno.restapiwebapp.RestWebAppSubscription;
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.WebAppContext;

import java.util.concurrent.atomic.AtomicBoolean;

import portfoliowebapp.PortfolioUrlLogic;

public class PortfolioWebAppSubscription extends RestWebAppSubscription {

  public final AtomicBoolean refreshRequested = new AtomicBoolean( false );

  public PortfolioWebAppSubscription( BaseSubscription.SubscriptionKey key, WebAppContext webAppContext ) {
    super( key, webAppContext.forApp( "portfolio" ) );
  }

  @Override
  public void onUnsubscribe() {
    setPayload( null );
    super.onUnsubscribe();
  }

  @Override
  public RestWebAppUrlLogic createUrlLogic() {
    return new PortfolioUrlLogic( this, getInitData() );
  }

  public boolean consumeRefreshRequest() {
    // Returns true only for the first consume after requestRefresh. For example, requesting twice
    // and then consuming twice yields true, then false.
    return refreshRequested.getAndSet( false );
  }

  public void requestRefresh() {
    refreshRequested.set( true );
  }
}
