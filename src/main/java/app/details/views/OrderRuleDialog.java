/*
 * Configuration dialog for an order rule. It reads the trading currency from its argument bundle
 * and formats amount/quantity pairs with it. The confirm button calls confirm(), and a separator
 * view is shown or hidden along with the dialog's visibility. All three formatters share one
 * pattern: an empty result when there is nothing to show, "symbol+first x second" normally, and,
 * when BaseUIUtil.useReversedFormat() is true, the two values swapped without a symbol and parsed
 * as HTML.
 */
package app.details.views;

import resources.ResourceStrings;

import dialogs.ConfigDialogFactory;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import atws.shared.activity.orders.OrderUtils;
import atws.shared.util.BaseUIUtil;

import control.Record;

import common.StringUtils;

public class OrderRuleDialog extends ConfigDialogFactory {
  public final String currency;
  public final View separatorView;

  public static Dialog create(Activity activity,  Bundle args) {
    return new OrderRuleDialog(activity, args);
  }

  public OrderRuleDialog(Activity activity, Bundle confMap) {
    super(activity, confMap);
    Bundle bundle = confMap;
    this.currency = bundle.getString("atws.order.rule.trading.currency");
    getConfirmButton().setOnClickListener( e ->  onConfirmClicked(e));
    this.separatorView =  getContentView().findViewById(2131428019);
  }

  private void onConfirmClicked( View view) {
    confirm();
  }

  @Override
  public void setHelpText( TextView textView) {
    textView.setText(ResourceStrings.getFormattedString(2132084558, new Object[]{BaseUIUtil.fromHtml(getRule().getDescription())}));
  }

  @Override
  public void updateVisibility(boolean visible, boolean expanded) {
    super.updateVisibility(visible, expanded);
    BaseUIUtil.setVisibleOrGone(this.separatorView, visible);
  }

  @Override
  public View createContentView() {
      return getLayoutInflater().inflate(2131624793, null);
  }

  @Override
  public void bindRecord(Record record) {
    // The value is empty only when both amount and multiplier are empty. For example, symbol "$",
    // amount "100" and multiplier "3" give "$100 x 3", or "3 x 100" in reversed format. A null
    // symbol or value becomes an empty string.
    String amount = record.getAmount();
    String quantityString = record.getMultiplier();
      getValueView().setText(!StringUtils.isNotEmpty(amount) && !StringUtils.isNotEmpty(quantityString) ? "" : !BaseUIUtil.useReversedFormat() ? String.format("%s x %s", new Object[]{StringUtils.nullToEmpty(OrderUtils.getCurrencySymbol(this.currency)) + StringUtils.nullToEmpty(amount), StringUtils.nullToEmpty(quantityString)}) : BaseUIUtil.fromHtml(String.format("%s x %s", new Object[]{StringUtils.nullToEmpty(quantityString), StringUtils.nullToEmpty(amount)})));
  }

  @Override
  public CharSequence formatLimit(boolean isDaysValueDefined, String quantity, String daysValue) {
      // Without a days value the limit is blank; otherwise the currency symbol goes on the
      // quantity, e.g. "$50 x 2".
      return !isDaysValueDefined ? "" : !BaseUIUtil.useReversedFormat() ? String.format("%s x %s", new Object[]{StringUtils.nullToEmpty(OrderUtils.getCurrencySymbol(currency)) + StringUtils.nullToEmpty(quantity), StringUtils.nullToEmpty(daysValue)}) : BaseUIUtil.fromHtml(String.format("%s x %s", new Object[]{StringUtils.nullToEmpty(daysValue), StringUtils.nullToEmpty(quantity)}));
  }

  @Override
  public CharSequence formatLimitSwapped(boolean isDaysValueDefined, String quantity, String daysValue) {
      // Same as formatLimit with the two values exchanged, so the symbol goes on the days value
      // instead.
      return !isDaysValueDefined ? "" : !BaseUIUtil.useReversedFormat() ? String.format("%s x %s", new Object[]{StringUtils.nullToEmpty(OrderUtils.getCurrencySymbol(currency)) + StringUtils.nullToEmpty(daysValue), StringUtils.nullToEmpty(quantity)}) : BaseUIUtil.fromHtml(String.format("%s x %s", new Object[]{StringUtils.nullToEmpty(quantity), StringUtils.nullToEmpty(daysValue)}));
  }
}
