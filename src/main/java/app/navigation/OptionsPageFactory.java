package app.navigation;

import android.content.Context;
import android.content.Intent;

import atws.shared.options.OptionsUtils;
import atws.shared.options.StrategyParams;

import contractdetails.ContractDetailsData;

public interface OptionsPageFactory {
  /**
   * PageIntentFactory also declares getOptionsPageClass.
   */
  Class getOptionsPageClass();
  Intent createOptionsDetailIntent(Context ctx, OptionsUtils.OptionsParams params);
  Intent createOptionsOrderIntent(Context ctx, OptionsUtils.WebappStartParams params);
  Class getOptionsDetailClass();
  Intent createOptionsChainIntent(Context ctx, OptionsUtils.OptionsParams params);
  /**
   * Takes the contract details plus a seriesId string.
   */
  Intent createOptionsEditIntent(Context ctx, ContractDetailsData contract, String seriesId);
  Intent createOptionsStrategyIntent(Context ctx, StrategyParams params);
  /** The extras of the options page of the details' contract on its primary exchange (a search's result that opens the options). */
  android.os.Bundle buildExtras(android.app.Activity activity, ContractDetailsData contract, String primaryExch);
}
