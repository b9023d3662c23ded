/*
 * Shows the news section of contract details as a web app, with the news flag column driving the
 * action bar. isSupported decides from the current record whether the section applies.
 * onRecordChanged first lets the base store the record, then fills the subscription's
 * conid-exchange once from the record's content URL. Account changes resubscribe the existing
 * subscription.
 */
package atws.impact.contractdetails3.sections.web;

import common.StringUtils;

import app.contract.ConidExchange;
import app.contract.SecurityType;

import account.Account;

import atws.shared.activity.base.BaseSubscription.SubscriptionKey;
import atws.shared.web.WebAppContext;

import contractwebapp.NewsWebappSubscription;

import control.Record;

import columns.ActionBarConfig;
import columns.ColumnIds;

public class ContractDetailsNewsWebAppFragment extends ContractDetailsWebappFragment<NewsWebappSubscription> {

  public static final ActionBarConfig DEFAULT_CONFIG = new ActionBarConfig(ColumnIds.NEWS_FLAG);

  @Override
  public String getFragmentName() {
    return "ContractDetailsNewsWebAppFragment";
  }

  @Override
  public ActionBarConfig createListener() {
    return DEFAULT_CONFIG;
  }

  @Override
  public NewsWebappSubscription createSubscription(SubscriptionKey key, WebAppContext context) {
    // A null context is replaced with a fresh WebAppContext, so the subscription is never built
    // without one.
    return new NewsWebappSubscription(key, context == null ? new WebAppContext() : context);
  }

  @Override
  public void onAccountChanged(Account account) {
    NewsWebappSubscription subscription = getSubscription4();
    if (subscription == null) {
      getLogger().logError(".onAccountChanged webapp will not reloaded. Subscription was not found");
      return;
    }
    subscription.resubscribe();
  }

  @Override
  public boolean isSupported() {
    Record record = getRecord();
    if (record == null) {
      return false;
    }
    SecurityType type = SecurityType.fromCode(record.getSecurityTypeCode());
    if (type == SecurityType.UNKNOWN) {
      return false;
    }

    // Unlisted, non-physical types are supported outright; listed or physical types also need a
    // non-empty content URL, so a listed type with an empty URL returns false.
    if (!type.isListed() && !SecurityType.isPhysical(type)) {
      return true;
    } else {
      return StringUtils.isNotEmpty(record.getContentUrl());
    }
  }

  @Override
  public void onRecordChanged(Record ro) {
    super.onRecordChanged(ro);
    NewsWebappSubscription subscription = getOrCreateSubscription2();

    String exchange = ro.getContentUrl();
    // Only the first record with a non-empty value sets the conid-exchange; later record changes
    // leave it as it is.
    if (subscription.getConidExchange() == null && StringUtils.isNotEmpty(exchange)) {
      subscription.setConidExchange(new ConidExchange(exchange).toText());
    }
  }
}
