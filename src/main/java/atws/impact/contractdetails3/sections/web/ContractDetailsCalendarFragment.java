/*
 * Shows the contract-details calendar section as a web app. The fragment creates its own
 * subscription type, and that subscription builds its URL logic as a BaseWebappSubscription around
 * its web app context. When the account changes, the fragment reuses the subscription it already
 * holds and resubscribes it rather than creating a new one; if there is none, it only logs an
 * error.
 */
package atws.impact.contractdetails3.sections.web;

import app.webapp.WebAppSubscription;

import account.Account;

import atws.activity.contractdetails.BaseWebappSubscription;
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import atws.shared.activity.base.BaseSubscription.SubscriptionKey;
import atws.shared.web.WebAppContext;

public class ContractDetailsCalendarFragment extends ContractDetailsWebappFragment<ContractDetailsCalendarFragment.CalendarSubscription> {

  @Override
  public String getFragmentName() {
    return "ContractDetailsCalendarFragment";
  }

  @Override
  public CalendarSubscription createSubscription(SubscriptionKey key, WebAppContext context) {
    return new CalendarSubscription(key, context);
  }

  @Override
  public void onAccountChanged(Account account) {
    // Only an existing subscription is resubscribed; this method never creates one, so a null
    // result falls to the logging branch.
    CalendarSubscription subscription = getSubscription4();
    if (subscription != null) {
      subscription.resubscribe();
    } else {
      getLogger().logError(".onAccountChanged can't resubscribe. Subscription was not found");
    }
  }

  public static class CalendarSubscription extends WebAppSubscription {

    public CalendarSubscription(SubscriptionKey key, WebAppContext context) {
      super(key, context);
    }

    @Override
    public String getSubscriptionName() {
      return "ContractDetails3CalendarSubscription";
    }

    @Override
    public RestWebAppUrlLogic createUrlLogic() {
      // URL logic is built from the subscription's web app context and the subscription itself.
      return new BaseWebappSubscription(getWebAppContext(), this);
    }
  }
}
