/*
 * Shows a contract-details section through an ImpactWebappSubscription, reusing the base
 * fragment's layout, header and subscription-key logic and changing only the subscription type.
 * When the account changes, the subscription already held is resubscribed; without one, an error
 * is logged and nothing reloads.
 */
package atws.impact.contractdetails3.sections.web;

import account.Account;

import atws.shared.activity.base.BaseSubscription.SubscriptionKey;
import atws.shared.web.WebAppContext;

import contractwebapp.ImpactWebappSubscription;

public class ContractDetailsImpactWebappFragment extends ContractDetailsWebappFragment<ImpactWebappSubscription> {

  @Override
  public String getFragmentName() {
    return "ContractDetailsImpactWebappFragment";
  }

  @Override
  public ImpactWebappSubscription createSubscription(SubscriptionKey key, WebAppContext context) {
    return new ImpactWebappSubscription(key, context);
  }

  @Override
  public void onAccountChanged(Account account) {
    ImpactWebappSubscription subscription = getSubscription4();
    if (subscription != null) {
      subscription.resubscribe();
    } else {
      getLogger().logError(".onAccountChanged can't resubscribe. Subscription was not found");
    }
  }
}
