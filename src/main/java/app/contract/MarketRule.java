/*
 * Keeps a registry of market rules by security type code. Each constructor registers its rule, and
 * three static rules cover options, futures and futures options. fromCode looks a rule up and
 * falls back to the options rule.
 */
package app.contract;

import java.util.HashMap;
import java.util.Map;

import resources.Resources2;

import common.StringUtils;

import utils.FeaturesHelper;

/**
 * Helper that find a market rule
 */
public class MarketRule
{
   /**
    * Declared before the static rules because their constructors put into it during class
    * initialization. A rule built later with the same code replaces the earlier entry.
    */
   public static final Map registry = new HashMap();
   public static final MarketRule defaultRule =
           new MarketRule(SecurityType.OPTION.getCode(),
                   Resources2.getString(Resources2.BAG_ALIAS),
                   Resources2.getString(Resources2.OPTIONS_RULE_PRIMARY),
                   Resources2.getString(Resources2.OPTIONS_LABEL));
   public static final MarketRule futureRule =
           new MarketRule(SecurityType.FUTURE.getCode(),
                   Resources2.getString(Resources2.FUTURES_RULE_NAME));
   public static final MarketRule optionRule =
           new MarketRule(SecurityType.FOP.getCode(),
                   Resources2.getString(Resources2.FOP_RULE_NAME),
                   Resources2.getString(Resources2.FOP_RULE_PRIMARY),
                   Resources2.getString(Resources2.FUTURES_OPTIONS_LABEL));

   public final String code;
   public final String name;
   public final String primary;
   public final String fallback;

   /**
    * Uses the one name as the primary and fallback names too.
    */
   public MarketRule(String code, String name)
   {
      this(code, name, name, name);
   }

   public MarketRule(String code, String name, String primary, String fallback)
   {
      this.code = code;
      this.name = name;
      this.primary = primary;
      this.fallback = fallback;
      registry.put(code, this);
   }

   /**
    * An empty code, or one not registered, gives defaultRule: "FUT" gives futureRule, while "XYZ"
    * gives defaultRule.
    */
   public static MarketRule fromCode(String code)
   {
      if(StringUtils.isEmpty(code))
      {
         return defaultRule;
      }
      else
      {
         MarketRule rule = (MarketRule)registry.get(code);
         return rule == null ? defaultRule : rule;
      }
   }

   public String getName()
   {
      return this.name;
   }

   public boolean isOptionRule()
   {
      return optionRule.equals(this);
   }

   public boolean isFutureRule()
   {
      return futureRule.equals(this);
   }

   public String getCode()
   {
      return this.code;
   }

   /**
    * Picks fallback when the feature helper asks for alternate names, and primary otherwise.
    */
   public String getPreferred()
   {
      return FeaturesHelper.getInstance().useAlternateNames()?this.fallback:this.primary;
   }

   @Override
   public String toString()
   {
      return this.code;
   }
}
