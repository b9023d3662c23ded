package app.contract;

import app.ids.StringIds2;

import control.FeatureFlags;
import control.Record;
import control.RecordWithLegs;
import control.ControlRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import resources.ResourceStrings;

import resources.Resources2;

import common.StringUtils;

import utils.AppSession;
import utils.FeaturesHelper;
import utils.Logger;

/**
 * Sec Type
*/
public class SecurityType
{
   public static final AtomicBoolean initialized = new AtomicBoolean();

   /**
    * Declared before the constants because every constructor registers itself here; if it were
    * moved below them, static initialisation would reach put on a null map. Hashtable also rejects
    * null keys and values, so every code must be non-null.
    */
   public static final Map byCode = new Hashtable();

   /**
    * Each constant registers under its code as it is built. If a later instance uses the same
    * code, it replaces the earlier one in byCode.
    */
   public static final SecurityType UNKNOWN = new SecurityType("UNK", "Unknown");
   public static final SecurityType STOCK      = new SecurityType("STK",      "Stock",      Resources2.getString(Resources2.STOCK_ALIAS), Resources2.getString(Resources2.STOCK_ALT_LABEL));
   public static final SecurityType FUTURE    = new SecurityType("FUT",      "Futures",    Resources2.getString(Resources2.FUTURES_LABEL), Resources2.getString(Resources2.FUTURES_LABEL));
   public static final SecurityType OPTION    = new SecurityType("OPT",      "Options",    Resources2.getString(Resources2.OPTIONS_LABEL), Resources2.getString(Resources2.OPTIONS_LABEL));
   public static final SecurityType INDEX     = new SecurityType("IND",      "Index",      Resources2.getString(Resources2.INDEX_ALIAS), Resources2.getString(Resources2.INDEX_ALT_LABEL));
   public static final SecurityType FOP       = new SecurityType("FOP",      "Futures Options",  Resources2.getString(Resources2.FUTURES_OPTIONS_LABEL),  Resources2.getString(Resources2.FUTURES_OPTIONS_LABEL));
   public static final SecurityType WARRANT   = new SecurityType("WAR",      "Warrant",    Resources2.getString(Resources2.WARRANT_ALIAS),  Resources2.getString(Resources2.WARRANT_ALT_LABEL));
   public static final SecurityType FOREX     = new SecurityType("CASH",     "Forex",      Resources2.getString(Resources2.FOREX_ALIAS),  Resources2.getString(Resources2.FOREX_ALT_LABEL));
   public static final SecurityType BAG       = new SecurityType("BAG",      "BAG"  , Resources2.getString(Resources2.BAG_ALIAS));
   public static final SecurityType IOPT      = new SecurityType("IOPT",     Resources2.getString(Resources2.IOPT_LABEL));
   public static final SecurityType CFD       = new SecurityType("CFD",     "CFD", "CFD", Resources2.getString(Resources2.CFD_ALT_LABEL));
   public static final SecurityType COMMODITY = new SecurityType("CMDTY",    "Commodity",  Resources2.getString(Resources2.COMMODITY_ALIAS),  Resources2.getString(Resources2.COMMODITY_ALT_LABEL));
   public static final SecurityType BOND      = new SecurityType("BOND",    "Bond",          Resources2.getString(Resources2.BOND_LABEL), Resources2.getString(Resources2.BOND_LABEL));
   public static final SecurityType BILL      = new SecurityType("BILL",    "Bill");
   public static final SecurityType FIXED      = new SecurityType("FIXED",   "Fixed");
   /** The same types under their codes. */
   public static final SecurityType STK = STOCK, OPT = OPTION, FUT = FUTURE, IND = INDEX, CASH = FOREX, CMDTY = COMMODITY, NONE = UNKNOWN;
   public static final SecurityType FUTURE_OPTION = FOP, FUTURES_OPTION = FOP;
   /** The type a condition's contract search leaves out: combos. */
   public static final SecurityType SEARCH_FILTER = BAG;
   public static final SecurityType ETF       = new SecurityType("ETF",     "ETF");
   public static final SecurityType FUND      = new SecurityType("FUND",    "Fund", Resources2.getString(Resources2.FUND_LABEL), Resources2.getString(Resources2.FUND_LABEL));
   public static final SecurityType PHYSICAL_STANDARD = new SecurityType("PHYSS",   "Physical Standard");
   public static final SecurityType PHYSICAL_INSTANCE = new SecurityType("PHYSI",   "Physical Instance");
   public static final SecurityType FORWARD           = new SecurityType("FWD",     "Forward");
   public static final SecurityType INT_BAG           = new SecurityType("Int BAG", "Int Comb");
   public static final SecurityType SLB               = new SecurityType("SLB",     "SBL");
   public static final SecurityType CRYPTO            = new SecurityType("CRYPTO",   "CRYPTO", Resources2.getString(Resources2.CRYPTO_ALIAS));
   public static final SecurityType EVENT_CONTRACTS   = new SecurityType("EC",       "Event Contracts", SecurityType::getNameHint);
   /** The type of a trade history row that sums the fills of one order (an aggregated trade). */
   public static final SecurityType AGGREGATE = new SecurityType("AGG", "Aggregate");
   /**
    * Markers that the record lists share with the type codes (the record's "types" text, a type
    * compared by code): a record of ALTERNATE_TITLE shows its alternate title, MARKED and KEYWORD
    * flag a listed match, SESSION a session-bound entry. No contract type has their codes.
    */
   public static final SecurityType ALTERNATE_TITLE   = new SecurityType("ALT_TITLE", "Alternate title");
   public static final SecurityType MARKED            = new SecurityType("MARKED",   "Marked");
   public static final SecurityType KEYWORD           = new SecurityType("KEYWORD",  "Keyword");
   public static final SecurityType SESSION           = new SecurityType("SESSION",  "Session");

   /** The type whose description carries no exchange (a currency pair trades on no one exchange). */
   public static final SecurityType NO_EXCHANGE = FOREX;
   /** The type whose title is prefixed by its underlying (an event contract's title names its underlying first). */
   public static final SecurityType PREFIXED = EVENT_CONTRACTS;
   /** The type whose contract details show yields (a bond's last, bid and ask yields). */
   public static final SecurityType SUPPORTED = BOND;
   /** The type whose contract details show the margin flags (the initial and maintenance margins of futures). */
   public static final SecurityType MARGIN_TYPE = FUTURE;
   /** The primary type, stocks: the type an order ticket's record category is matched against. */
   public static final SecurityType PRIMARY = STOCK;

   /** Contracts held for one account (stock borrow and lend): a title names the account. */
   public static final SecurityType ACCOUNT_BOUND = SLB;
   /** The type whose contract rows the selection screen doesn't let pick (an unknown type's rows only show). */
   public static final SecurityType NO_SELECTION_TYPE = UNKNOWN;
   /** The same types under the names some screens use: a combination (combo, composite), a structured product, an event contract. */
   public static final SecurityType COMBO = BAG, COMPOSITE = BAG, STRUCTURED_PRODUCT = IOPT, EVENT_CONTRACT = EVENT_CONTRACTS;

   /** The types whose quotes show no exchange after the symbol (a currency pair trades on one venue). */
   public static final SecurityType HIDDEN_EXCHANGE = FOREX, HIDDEN_EXCHANGE_ALT = CRYPTO;
   /** The default type, as isDefaultFor names it: a fund (its title leads with its local symbol). */
   public static final SecurityType DEFAULT = FUND;
   /** A crypto-style (perpetual) future is a future; its market data tab has its own title. */
   public static final SecurityType CRYPTO_STYLE_FUTURE = FUTURE;

   public final String code;
   public final String label;

   public String code() {
      return code;
   }

   /** The theme colour (an attribute) that a row's second line of this type is drawn in. */
   public int getColorAttr() {
      return android.R.attr.textColorSecondary;
   }
   public String alias;
   public final String altLabel;


   public Supplier labelSupplier;

   public static final List stockTypes = Arrays.asList(STOCK, OPTION, FUTURE, COMMODITY, CFD, WARRANT, BOND, BILL, FIXED, FUND, FOP);

   public static final List exchangeTypes = Arrays.asList(STOCK, OPTION, FUTURE, COMMODITY, CFD, WARRANT, FOREX, FOP);

   public static final List futureTypes = Arrays.asList(FUTURE, OPTION, WARRANT, IOPT, FOP, CFD, FORWARD, SLB, EVENT_CONTRACTS);

   public static final List stockOnly = Arrays.asList(STOCK, FUND);

   public static final List optionTypes = Arrays.asList(STOCK, FUND, CRYPTO, OPTION, BAG);

   public static final List spreadTypes = Arrays.asList(STOCK, EVENT_CONTRACTS, CRYPTO, OPTION, BAG);

   public static final List optionUnderlyingTypes = Collections.unmodifiableList(Arrays.asList(CFD, FOREX));

   /**
    * toString returns the code, so this holds "CFD" and "CASH".
    */
   public static final List optionUnderlyingCodes =
           Collections.unmodifiableList(Arrays.asList(CFD.toString(), FOREX.toString()));

   public static final List bondTypes = Arrays.asList(FUND, BOND);

   public static final List stockOrCryptoTypes = Arrays.asList(STOCK, CRYPTO);

   /** The codes of the types whose contracts expire and roll over: a screen of one that went stale is loaded again. */
   public static final List reloadTypes = Arrays.asList(FUTURE.code, OPTION.code, FOP.code, WARRANT.code, IOPT.code);

   /**
    * These four lists are assigned in the static block at the end of the class, after every
    * constant above exists.
    */
   public static final List visibleTypes;

   public static final List listedTypes;

   public static final List selectableTypes;

   public static final List allowedTypes;

   public SecurityType(String code, String label)
   {
      // The label doubles as alias. altLabel stays null, so getAltLabel falls back to
      // getAliasOrLabel.
      this(code, label, label, (String)null);
   }

   public SecurityType(String code, String label, String alias)
   {
      this(code, label, alias, (String)null);
   }

   public SecurityType(String code, String label, String alias, String altLabel)
   {
      this.code = code;
      this.label = label;
      this.alias = alias;
      this.altLabel = altLabel;
      this.labelSupplier = null;
      byCode.put(code, this);
   }

   /**
    * alias stays null here, so getAliasOrLabel returns whatever the supplier gives, including
    * null.
    */
   public SecurityType(String code, String label, Supplier labelSupplier)
   {
      this.code = code;
      this.label = label;
      this.alias = null;
      this.altLabel = null;
      this.labelSupplier = labelSupplier;
      byCode.put(code, this);
   }

   public static boolean isDefaultFor(RecordWithLegs record) {
      return record != null && FUND == fromCode(record.getSecType());
   }

   public boolean isPrimary() {
      return equals(PRIMARY);
   }

   public boolean isStock() {
      return isStockOnly(this);
   }

   public boolean isSupportedFor(RecordWithLegs record) {
      // In restricted mode the record must be non-null, its eligibility must parse true (missing
      // counts as false), and this type must be in listedTypes. Otherwise every type except INDEX
      // passes.
      return ControlRegistry.getInstance().getSessionTracker().isRestrictedMode()
              ? record != null && Logger.parseBoolean(record.getEligibility(), false) && isVisibleType(this)
              : this.isNotIndex();
   }

   public boolean isNotIndex() {
      return this != INDEX;
   }

   public static boolean isFutureOrFop(SecurityType sec) {
      return FOP == sec || FUTURE == sec;
   }

   public static boolean isFuturesType(SecurityType sec) {
      return FUTURE == sec;
   }

   public static boolean isFuturesCode(String code) {
      // With futures disabled this is false for any code. Empty or unregistered codes resolve to
      // UNKNOWN and are also false.
      boolean enabled = ControlRegistry.getInstance().getSessionTracker().futuresEnabled();
      return enabled && isFuturesType(fromCode(code));
   }

   public static boolean isMuniIssuer(Record record) {
      // record must be non-null. A missing issuer type gives false.
      return "MUNI".equals(record.getNestedString("fixed_data", "issuer_type"));
   }

   public String getKey() {
      return code();
   }

   public String key() {
      return code();
   }

   public String getCode() {
      return this.code;
   }

   public boolean isFuturesLike() {
      return OPTION.equals(this) || FOP.equals(this) || WARRANT.equals(this);
   }

   /** Whether contracts of this type expire, so a trade can show its expiry date. */
   public boolean supportsTradeExpiry() {
      return futureTypes.contains(this);
   }

   public boolean isListed()
   {
      return futureTypes.contains(this);
   }

   public boolean bondOrFund() {
      return BOND == this || BILL == this || FUND == this;
   }

   public boolean isSpread() {
      return BAG.equals(this);
   }

   public boolean crypto() {
      return isCrypto(this);
   }

   public static boolean isUnknownOrNull(SecurityType sec) {
      return sec == null || UNKNOWN == sec;
   }

   public static boolean isUnknown(SecurityType sec) {
      return isUnknownOrNull(sec);
   }

   public static boolean isOption(SecurityType sec) {
      return OPTION == sec;
   }

   public static boolean isOptionOrPhysical(SecurityType sec) {
      return OPTION == sec || BAG == sec;
   }

   public static boolean isOptionOrFop(SecurityType sec) {
      return OPTION == sec || FOP == sec;
   }

   public static boolean isOptionLike(SecurityType sec) {
      return isOptionOrFop(sec) || WARRANT == sec;
   }

   public static boolean isStockOnly(SecurityType sec) {
      return STOCK == sec;
   }

   public static boolean isVisibleType(SecurityType sec) {
      return listedTypes.contains(sec);
   }

   public static boolean isStockInList(SecurityType sec) {
      return sec != null && stockOnly.contains(sec);
   }

   /**
    * Equality is by code alone. Most checks here use ==, which relies on holding the registered
    * constants, as fromCode returns them.
    */
   @Override
   public boolean equals(Object obj) {
      if(this == obj) {
         return true;
      } else if(obj != null && this.getClass() == obj.getClass()) {
         SecurityType other = (SecurityType)obj;
         return Logger.areEqual(this.code, other.code);
      } else {
         return false;
      }
   }

   public boolean codeMatches(String value) {
      return StringUtils.matches(this.code, value);
   }

   public String getLabel() {
      return this.label;
   }

   public String getAltLabel() {
      return this.altLabel == null?this.getAliasOrLabel():this.altLabel;
   }

   public String getAliasOrLabel() {
      // A non-null supplied value wins over alias and is re-read on every call.
      if(this.labelSupplier != null) {
         String supplied = (String)this.labelSupplier.get();
         if(supplied != null) {
            return supplied;
         }
      }

      return this.alias;
   }

   public void setAlias(String alias) {
      this.alias = alias;
   }

   public static boolean isKnownCode(String code) {
      // True for an empty code or "UNK".
      return StringUtils.isEmpty(code) || UNKNOWN.getCode().equals(code);
   }

   public static boolean notInList(List list, SecurityType sec) {
      return !list.contains(sec);
   }

   public static String[] allocateStrings(int size) {
      return new String[size];
   }

   @Override
   public String toString() {
      return this.code;
   }

   public static boolean isNonTradable(SecurityType sec) {
      // && binds tighter than ||, so FUTURE counts only while futures are disabled. Null, UNKNOWN,
      // STOCK, FOREX, INDEX and CRYPTO always count.
      return sec == null || sec == UNKNOWN || STOCK == sec || FUTURE == sec && !ControlRegistry.getInstance().getSessionTracker().futuresEnabled() || FOREX == sec || INDEX == sec || CRYPTO ==sec;
   }

   public static boolean isRestricted(SecurityType sec)
   {
      // Null and UNKNOWN give false; otherwise only STOCK and CRYPTO give true.
      return isUnknownOrNull(sec)
              ? false
              : stockOrCryptoTypes.contains(sec);
   }

   /** Whether the app supports (opens and modifies) contracts of the type: a known type the user can select; the sub type doesn't narrow it. */
   public static boolean isSupported(SecurityType sec, String subType) {
      return !isUnknownOrNull(sec) && selectableTypes.contains(sec);
   }

   public static boolean allowedWithFlag(SecurityType sec, boolean flag) {
      return flag || spreadTypes.contains(sec);
   }

   public static boolean allowedInListWithFlag(SecurityType sec, boolean flag) {
      return flag || optionTypes.contains(sec);
   }

   public static List getDefaultTypes() {
      return exchangeTypes;
   }

   public static List getSelectableTypes() {
      return selectableTypes;
   }

   public static List getVisibleTypes() {
      return visibleTypes;
   }

   /**
    * A null input gives an empty list. Because fromCode never returns null, unknown or blank
    * entries are kept as UNKNOWN: "STK;;OPT" gives STOCK, UNKNOWN, OPTION.
    */
   public static List parseTypes(String val) {
      ArrayList list = new ArrayList();
      if(val == null) {
         return list;
      } else {
         String[] codes = val.split(";");
         int len = codes.length;

         for(int i = 0; i < len; ++i) {
            String code = codes[i];
            SecurityType sec = fromCode(code);
            if(sec != null) {
               list.add(sec);
            }
         }

         return list;
      }
   }

   /**
    * The codes of a stored type list as parseTypes splits it, in a list the caller may change
    * (the contract search drops types from it): null gives an empty list, blank entries are left out.
    */
   public static List<String> parseList(String val) {
      return StringUtils.split(val, ";", true);
   }

   /** The codes a search by name never asks for: a combo (BAG) is built from its legs, not found by its symbol. */
   public static List<String> searchExcluded() {
      return Collections.singletonList(BAG.code);
   }

   /** The search filter's types while the user chose none: every selectable type. */
   public static List defaults() {
      return new ArrayList(selectableTypes);
   }

   /** The types' codes as parseTypes reads them: STOCK, OPTION gives "STK;OPT". */
   public static String serialize(List types) {
      StringBuilder sb = new StringBuilder();
      for (Object type : types) {
         if (sb.length() > 0) {
            sb.append(";");
         }
         sb.append(((SecurityType) type).code);
      }
      return sb.toString();
   }

   /** The types a contract search may ask for, event contracts left out. */
   public static List<SecurityType> supportedSearchableSecTypesNoEc() {
      List<SecurityType> types = new ArrayList<>(selectableTypes);
      types.remove(EVENT_CONTRACTS);
      return types;
   }

   public static List getListedTypes() {
      return listedTypes;
   }

   public static List getStockTypes() {
      return stockTypes;
   }

   /**
    * Inverse of the split in parseTypes: {"STK","OPT"} gives "STK;OPT", and an empty array gives
    * "".
    */
   public static String joinCodes(List<String> codes) {
      return joinCodes(codes.toArray(new String[0]));
   }

   public static String joinCodes(String[] codes) {
      StringBuilder sb = new StringBuilder();
      int len = codes.length;

      for(int i = 0; i < len; ++i) {
         if(i > 0) {
            sb.append(";");
         }

         sb.append(codes[i]);
      }

      return sb.toString();
   }

   /** Orders can't be placed on a type outside the allowed (tradable) types. */
   public boolean blocksOrders() {
      return isExcluded();
   }

   /** An order of an unknown type can't be edited (its fields aren't known). */
   public boolean blocksEditing() {
      return this == UNKNOWN;
   }

   /** The program lists and shows contracts of this type. */
   public static boolean isSupported(SecurityType sec) {
      return sec != null && listedTypes.contains(sec);
   }

   /** Records of a known type carry a title. */
   public static boolean hasTitle(SecurityType sec) {
      return !isUnknownOrNull(sec);
   }

   /** A type that the app lists (its contracts can be shown). */
   public boolean isAvailable() {
      return isVisibleType(this);
   }

   /** The types whose contracts have related positions: those with derivatives or an underlying. */
   public boolean supportsRelatedPositions() {
      return optionTypes.contains(this) || futureTypes.contains(this);
   }

   /** The types a combo is built of (the combo search offers them). */
   public static List comboTypes() {
      return optionTypes;
   }

   /** A type outside the allowed (tradable) types. */
   public boolean isExcluded() {
      return !allowedTypes.contains(this);
   }

   public static boolean isExcluded(SecurityType sec) {
      return sec == null || sec.isExcluded();
   }

   public static List getAllowedTypes() {
      return allowedTypes;
   }

   public static String joinTypeCodes(List list) {
      StringBuilder sb = new StringBuilder();
      int len = list.size();

      for(int i = 0; i < len; ++i) {
         if(i > 0) {
            sb.append(";");
         }

         SecurityType sec = (SecurityType)list.get(i);
         sb.append(sec.getCode());
      }

      return sb.toString();
   }

   public static String[] codesExcluding(List excluded) {
      // Draws from listedTypes, so the physical types appear only when their flag was on at class
      // load.
      return (String[]) getListedTypes().stream().filter(t -> notInList(excluded, (SecurityType) t))
              .map(t -> ((SecurityType) t).getCode())
              .toArray((n) -> allocateStrings(n));
   }

   /**
    * Never returns null. Empty and unregistered codes both map to UNKNOWN.
    */
   public static SecurityType fromCode(String code) {
      if(StringUtils.isEmpty(code)) {
         return UNKNOWN;
      } else {
         SecurityType sec = (SecurityType)byCode.get(code);
         return sec == null?UNKNOWN:sec;
      }
   }

   /** A watchlist row is one contract's quote: every type but the combinations can be one. */
   public static boolean isSupportedInWatchlist(String code) {
      SecurityType type = fromCode(code);
      return type != BAG && type != INT_BAG;
   }

   /** The code names one of the types above (fromCode doesn't give UNKNOWN for it). */
   public static boolean isKnownType(String code) {
      return fromCode(code) != UNKNOWN;
   }

   /** The type of a code, as fromCode gives it. */
   public static SecurityType get(String code) {
      return fromCode(code);
   }

   public static String getNameHint()
   {
      Integer rule = FeaturesHelper.getInstance().getDisplayVariant();
      // Display variants 1 and 2 select the alternate name; null or any other value selects the
      // default name.
      return rule != null && (rule == 1 || rule == 2)
              ? ResourceStrings.get(StringIds2.EVENT_CONTRACTS_ALT_NAME)
              : ResourceStrings.get(StringIds2.EVENT_CONTRACTS_NAME);
   }

   public static boolean inOptionList(SecurityType sec)
   {
      return sec == null ? false : getOptionList().contains(sec);
   }

   public static List getOptionList()
   {
      // With the flag off, callers get an immutable empty list.
      return FeatureFlags.cfdForexEnabled() ? optionUnderlyingTypes : Collections.EMPTY_LIST;
   }

   public static boolean isBond(SecurityType type)
   {
      return BOND == type;
   }

   public static boolean isBondOrFundCheck(SecurityType val)
   {
      return BOND.equals(val) || BILL.equals(val);
   }

   public static boolean isIndexType(SecurityType type)
   {
      return INDEX == type;
   }

   public static boolean isPhysical(SecurityType securityType)
   {
      return securityType == BAG;
   }

   public static boolean isCrypto(SecurityType sec)
   {
      return CRYPTO == sec;
   }

   public static boolean initializedCheck()
   {
      return AppSession.getInstance().isActive() && initialized.get();
   }

   /** A currency pair's code (forex): its symbol names both currencies. */
   public static boolean isPairType(String code)
   {
      return FOREX.code.equals(code);
   }

   /** Crypto sizes and prices keep all the rules' decimals (fractions of a coin). */
   public static boolean isExtendedPrecision(SecurityType sec)
   {
      return CRYPTO == sec;
   }

   /** Stocks and funds may be sized from the position side (fractional sizes). */
   public static boolean supportsPositionSide(SecurityType sec)
   {
      return stockOnly.contains(sec);
   }

   /** Types that have no quote of their own (the search's excluded types: combos). */
   public static boolean isSnapshotExcluded(String code)
   {
      return searchExcluded().contains(code);
   }

   /** A percent quantity of types other than stocks and funds needs the account's support. */
   public static boolean requiresAccountPercentSupport(SecurityType sec)
   {
      return !stockOnly.contains(sec);
   }

   /** The session's default types are crypto alone. */
   public static boolean isCryptoDefault()
   {
      List types = getDefaultTypes();
      return types != null && types.size() == 1 && types.contains(CRYPTO);
   }

   public static boolean isEventContract(SecurityType sec)
   {
      return sec == EVENT_CONTRACTS;
   }

   public static boolean isDerivative(SecurityType sec)
   {
      return sec == OPTION || sec == FOP || sec == WARRANT || sec == EVENT_CONTRACTS;
   }

   public static boolean isStockType(SecurityType sec)
   {
      return FUND == sec;
   }

   /**
    * Runs after all static field initialisers above it, so the constants listed here are already
    * built. Feature flags are read once at class load, and later flag changes are not reflected.
    */
   static
   {
      List listedTypeList;
      List selectableTypeList;

      listedTypeList = Arrays.asList(new SecurityType[] {STOCK, FUTURE, OPTION, INDEX, FOP, WARRANT, FOREX, COMMODITY, CFD, BAG, IOPT, BOND, BILL, FIXED, FUND, CRYPTO, EVENT_CONTRACTS});
      selectableTypeList = Arrays.asList(new SecurityType[] {STOCK, INDEX, OPTION, FUTURE, FUND, FOREX, COMMODITY, CFD, WARRANT, BOND, CRYPTO, FOP});
      List allowedTypeList = Arrays.asList(new SecurityType[]{STOCK, OPTION, FUTURE, FOREX, COMMODITY, CFD, WARRANT, BOND, BILL, FIXED, FUND, CRYPTO});

      // physical types are listed only when their flag is on
      if (FeatureFlags.PHYSICAL_TYPES.isEnabled(true))
      {
         // Arrays.asList gives a fixed-size list, so it is copied before adding; add on the
         // original would throw UnsupportedOperationException.
         listedTypeList = new ArrayList(listedTypeList);
         listedTypeList.add(PHYSICAL_STANDARD);
         listedTypeList.add(PHYSICAL_INSTANCE);
      }
      List visibleTypeList = selectableTypeList;
      // Wraps the selectable list before EVENT_CONTRACTS is added. The copy below leaves it
      // untouched, so visibleTypes never contains EVENT_CONTRACTS.
      visibleTypes = Collections.unmodifiableList(visibleTypeList);

      if (!ControlRegistry.isEventContractsDisabled()) {
         selectableTypeList = new ArrayList(selectableTypeList);
         selectableTypeList.add(EVENT_CONTRACTS);
      }

      listedTypes = Collections.unmodifiableList(listedTypeList);
      selectableTypes = Collections.unmodifiableList(selectableTypeList);
      allowedTypes = Collections.unmodifiableList(allowedTypeList);
   }
}
