/*
 * Decides which screen to open once the user has picked a contract group in a search, and starts
 * it from the activity it is applied to. It reads the group, section, security type and market
 * rule from the owner's search service. Physical security types go by market rule to the options
 * page, the combo web app, the future spread screen or the option chain. Other types go to the
 * options page, the combo web app or the contract select screen. Unless group or section data is
 * missing, it ends by resetting the owner's m_typeGroupLoaded state.
 */
package atws.activity.selectcontract;

import appbase.AppBaseActivity;

import app.contract.ConidExchange;
import app.contract.ContractGroup;
import app.contract.MarketRule;
import app.contract.SecurityType;

import android.app.Activity;
import android.content.Intent;

import atws.activity.combo.webapp.WebAppComboActivity;
import atws.activity.futurespread.FutureSpreadActivity;
import atws.shared.activity.base.ActionHelper;
import atws.shared.options.OptionsUtils;
import atws.shared.persistent.PersistentSettings;
import atws.shared.util.RequestCodes;

import contract.ContractSelector;

import java.util.ArrayList;
import java.util.List;

import utils.FeaturesHelper;

public class ContractSelectedHandler extends ActionHelper.ActivityState
{
  /**
   * The subscription whose search service, settings and launch helpers each branch below uses; it
   * is also the enclosing ActionHelper this state belongs to.
   */
  public final QueryContractSubscription m_owner;

  public ContractSelectedHandler(QueryContractSubscription owner)
  {
    // ActivityState is an inner class of ActionHelper, so the owner is passed as the enclosing
    // instance explicitly.
    owner.super();
    m_owner = owner;
  }

  @Override
  public void applyTo(Activity a)
  {
    onContractSelected((AppBaseActivity)a);
  }

  public void onContractSelected(AppBaseActivity ca)
  {
    // An activity of any other type is only logged and no screen starts, but control still reaches
    // the m_typeGroupLoaded reset at the end.
    if (!(ca instanceof BaseQueryContractActivity))
    {
      m_owner.getLogger().error("ContractSelect is called form activity=" + ca + "[" + ca.getClass().getName() + "];");
    }
    else
    {
      ContractGroup cg = m_owner.m_searchService.getContractGroup();
      // This return, and the one for a missing section below, leave before the final reset, so the
      // loaded state is not reset on these paths.
      if (cg == null)
      {
        m_owner.getLogger().error(".m_contractSelected.showImpl group data is absent");
        return;
      }
      SecurityType secType = m_owner.m_searchService.getSecType();
      MarketRule marketRule = m_owner.m_searchService.getMarketRule();
      ContractSelector.Section cs = m_owner.m_searchService.getSection();
      if (cs == null)
      {
        m_owner.getLogger().error(".m_contractSelected.showImpl section data is absent");
        return;
      }
      if (SecurityType.isPhysical(secType))
      {
        if (marketRule != null)
        {
          // An options section opens the options page unless the market rule is a futures rule. A
          // futures-rule group falls through to the spread and chain choices below.
          if ((cs.isOptionsSection()) && (!marketRule.isFutureRule()))
          {
            m_owner.startContractOptions(ca, cs, cg);
          }
          else
          {
            // The web app is chosen when the search is locked, whatever the rule, or when the rule
            // is not a futures rule and legacy chains are off. Example: a locked search under a
            // futures rule that is not an option rule opens the web app with OPTION as the forced
            // type.
            boolean isOptionTrading = (m_owner.m_searchService.isLocked()) || ((!marketRule.isFutureRule()) && (!PersistentSettings.instance.isShowLegacyOptionChains()));
            if (isOptionTrading)
            {
              m_owner.startComboWebApp(ca, (marketRule.isOptionRule() ? SecurityType.FUTURES_OPTION : SecurityType.OPTION).getKey(), cg);
            }
            else if (marketRule.isFutureRule())
            {
              m_owner.saveToRecentSearch(cg, cg.getSymbol());
              // The section's leg security types are copied into a new list for the future spread
              // intent.
              List<String> secTypes = new ArrayList(cs.getLegs().getSecTypes());
              // The caller's intent counter is passed on, or -1 if the caller's intent has none.
              Intent intent = FutureSpreadActivity.createIntent(ca, m_owner.m_searchService.getSearchKey(), secTypes, cg.getSymbol(), m_owner.m_searchService.getSearchOrigin(), ca.getIntent().getIntExtra("atws.intent.counter", -1));
              m_owner.startSelectActivity(intent);
            }
            else if (marketRule.isOptionRule())
            {
              m_owner.startOptionChain(ca, SecurityType.FUTURES_OPTION.getKey(), cg);
            }
            else
            {
              m_owner.startOptionChain(ca, SecurityType.OPTION.getKey(), cg);
            }
          }
        }
        else if (cs.isOptionsSection())
        {
          m_owner.startContractOptions(ca, cs, cg);
        }
        else if (PersistentSettings.instance.isShowLegacyOptionChains())
        {
          m_owner.startOptionChain(ca, SecurityType.OPTION.getKey(), cg);
        }
        else
        {
          m_owner.startComboWebApp(ca, SecurityType.OPTION.getKey(), cg);
        }
      }
      else
      {
        // The options web app feature flag; it gates both the options page shortcut and the web
        // app below.
        boolean b = FeaturesHelper.instance().isOptionsWebAppEnabled();
        // The options page is used only for an OPTION search in an options section with the flag
        // on, and with no market rule or a non-futures one.
        if ((b) && (cs.isOptionsSection()) && (secType == SecurityType.OPTION) && ((marketRule == null) || (!marketRule.isFutureRule())))
        {
          m_owner.startContractOptions(ca, cs, cg);
        }
        else
        {
          Intent intent = null;
          int requestCode = 0;
          // With the flag on, an option or futures option type opens the web app combo. Every
          // other case opens the contract select screen, which is told the quick-add mode and
          // given the intent counter.
          if ((b) && ((SecurityType.isOptionOrFop(secType))))
          {
            ConidExchange ce = new ConidExchange(cg.getConid(), cg.getExchange());
            OptionsUtils.WebappStartParams params = OptionsUtils.WebappStartParams.create(m_owner.m_comboStartupMode, ce, cg.getSymbol(), m_owner.getSecTypeFor(cg), secType, true);
            intent = WebAppComboActivity.createIntent(ca, params, false);
            requestCode = RequestCodes.WEB_APP_COMBO;
          }
          else
          {
            intent = new Intent(ca, ContractSelectActivity.class);
            intent.putExtra("atws.selectcontract.quick_add_to_watchlist", m_owner.m_addToWatchlistMode);
            intent.putExtra("atws.intent.counter", ca.getIntent().getIntExtra("atws.intent.counter", -1));
            requestCode = RequestCodes.SELECT_CONTRACT;
          }
          // After the launch, the search state is cleared and m_started is set. From then on the
          // owner's onActivityAttached no longer binds activities.
          ca.startActivityForResult(intent, requestCode);
          m_owner.m_searchService.clearSearchState();
          m_owner.m_started = true;
        }
      }
    }
    m_owner.m_typeGroupLoaded.reset();
  }
}
