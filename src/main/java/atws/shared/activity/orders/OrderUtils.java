package atws.shared.activity.orders;

import common.StringUtils;

import app.contract.ConidExchange;
import app.contract.SecurityType;

import resources.ResourceStrings;

import app.ids.StringIds;

import android.content.DialogInterface;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.Pair;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.orders.table.OrderRow;

import atws.shared.app.AppAccountManager;
import atws.shared.orders.OrderStatus;
import atws.shared.ui.AlertDialogFragment;
import atws.shared.ui.component.OrderSliderWidget;
import atws.shared.util.BaseUIUtil;

import account.Account;

import control.AppType;
import control.EventContractData;
import control.LastPriceInfo;
import control.PriceRule;
import control.Record;
import control.RecordWithLegs;
import control.ServiceLocator;
import contractdetails.ContractDetailsData;
import control.ControlRegistry;

import orderrows.BaseOrderRow;

import streams.Profiler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import orders.AlgoConfigResponse;
import orders.OrderAvailability;
import orders.OrderDestination;
import orders.OrderInfo;
import orders.OrderRulesResponse;
import orders.OrderTypeToken;
import orders.TimeInForce;

import org.json.JSONException;
import org.json.JSONObject;

import portfolio.PositionUtils;

import links.DepositDestination;
import links.LinkEntry;
import links.VideoLinkCallback;

import utils.CodecUtils;
import utils.ConfigToggle;
import utils.Environment2;
import utils.FeaturesHelper;
import utils.ListDiffUtils;
import utils.Logger;
import utils.NumberUtils;
import utils.OptionalValue;
import utils.TaggedLogger;

import legs.LegsHolder;

/**
 * Utility class for common order entry actions such as price/quantity formatting and validation.
 */
public abstract class OrderUtils {

	/**
	 * Single shared formatter that formatPercent uses for non-whole values; since it is one static
	 * instance, any change to its settings affects every caller.
	 */
	public static final DecimalFormat decimalFormat = NumberUtils.createFormat();

	/**
	 * The JSON keys under "data" of which values will be obfuscated before the body is logged.
	 */
	public static List jsonKeysToObfuscate = new ArrayList(Collections.singletonList("cashBalance"));
	/**
	 * Used for the warnings raised when an event contract's opposite or side contract cannot be
	 * resolved.
	 */
	public static final TaggedLogger logger = new TaggedLogger("OrderUtils.");

	public static String formatNumberOrDefault(String value, String defaultValue) {
		// Empty or null text gives defaultValue unchanged, without formatting it.
		if (StringUtils.isEmpty(value)) {
			value = defaultValue;
		} else {
			// Text that does not parse as a double is returned exactly as given (e.g. "abc" stays
			// "abc"); only parsable text is reformatted by NumberUtils.formatNumber.
			Double parsed = parseDoubleOrNull(value);
			if (parsed != null) {
				value = NumberUtils.formatNumber(parsed);
			}
		}
		return value;
	}

	public static String formatWithCurrency(String cur, boolean showCurrency, CharSequence value, String prefix) {
		// Currency text is added only when a currency is known and showCurrency is set; otherwise
		// the result is the wrapped prefix plus value.
		if (!StringUtils.isEmpty(cur) && showCurrency) {
			// USD puts "$" between the prefix and the value (prefix "~", value "12.5" gives
			// "~$12.5"); any other code is appended after a space ("~12.5 EUR").
			if (StringUtils.isEqual("USD", cur)) {
				String displayedDollarSign = prefix + "$";
				return BaseUIUtil.wrapText(displayedDollarSign + value).toString();
			}
			return BaseUIUtil.wrapText(prefix + value) + " " + cur;
		}
		return BaseUIUtil.wrapText(prefix + value).toString();
	}

	/**
	 * Same layout as formatWithCurrency, but the currency comes from rules (which must not be
	 * null) and the number is formatted with the given format; the suffix text goes in front of
	 * the number.
	 */
	public static String getQuantityStr(OrderRulesResponse rules, boolean orderRestrictionSupported, double qtyVal, DecimalFormat format, String suffix) {
		String cur = rules.getCurrency();
		if (!StringUtils.isEmpty(cur) && orderRestrictionSupported) {
			if (StringUtils.isEqual("USD", cur)) {
				// $
				String displayedDollarSign = suffix + "$";
				return BaseUIUtil.wrapText(displayedDollarSign + NumberUtils.format(qtyVal, format)).toString();
			} else {
				//  Example:  Approx.currency 12.01
				return BaseUIUtil.wrapText(suffix + NumberUtils.format(qtyVal, format)) + " " + cur;
			}
		} else {
			return BaseUIUtil.wrapText(suffix + NumberUtils.format(qtyVal, format)).toString();
		}
	}

	public static List getAccountIds(OrderRulesResponse orderResponse) {
		// A null response gives an immutable empty list, so callers must not add to it.
		if (orderResponse == null) {
			return Collections.emptyList();
		}
		List accountIds = orderResponse.getAccounts();
		// When the server lists no account ids, they are built from the primary allocation
		// accounts, one entry per account, as a new list on each call.
		if (Logger.isEmpty(accountIds)) {
			accountIds = new ArrayList();
			List<Account> accs = (List<Account>) OrderSubscriptionLogic.getPrimaryAllocationAccounts(orderResponse);
			for (Account acc : accs) {
				String alias = acc.getAlias();
				// An account with no alias is listed by its account id instead.
				if (StringUtils.isEmpty(alias)) {
					alias = acc.getAccountId();
				}
				accountIds.add(alias);
			}
		}
		return accountIds;
	}

	/**
	 * Resolve the order description in the confirm popup dialogs
	 *
	 * @return the description of the row, the symbol of the order info for pair sec types,
	 * or the row title if no description is available and company names are shown; null for extended precision sec types.
	 */
	public static String resolveOrderDescription(BaseOrderRow rowIn) {
		String pair = rowIn.getDescription();
		OrderInfo oi = rowIn.getOrderInfo();
		String secType = oi != null ? oi.getSecType() : null;
		// Pair security types without a row description fall back to the order's symbol.
		if (StringUtils.isEmpty(pair) && SecurityType.isPairType(secType)) {
			pair = oi != null ? oi.getSymbol() : null;
		}

		// Only an OrderRow has a title to fall back on; any other row type keeps the empty
		// description.
		if (StringUtils.isEmpty(pair) && atws.shared.persistent.PersistentSettings.instance.isCompanyNameShown()) {
			pair = rowIn instanceof OrderRow ? ((OrderRow) rowIn).getTitle() : pair;
		}
		// Extended-precision security types give null whatever description was found above.
		return secType != null && SecurityType.isExtendedPrecision(SecurityType.fromCode(secType)) ? null : pair;
	}

	/**
	 * The record of one side of an event contract: the record itself for its own side, else the
	 * contract of the other side; null without a side or when that contract isn't known.
	 */
	public static Record getForecastRecordForSide(Record record, EventContractData.Side side) {
		if (record == null) {
			return null;
		}
		// A null side means the caller wants the record as it is, as does asking for the record's
		// own side.
		if (side == null || side == record.getEventSide()) {
			return record;
		}
		// Any side other than YES takes the NO contract.
		ConidExchange conid = side == EventContractData.Side.YES ? record.getYesConidEx() : record.getNoConidEx();
		return conid != null ? ControlRegistry.getInstance().getRecord(conid) : null;
	}

	/** The conidEx of an event contract's side: the record's own for its side, else its YES or NO contract's; null without one. */
	public static String getConidEx(Record record, EventContractData.Side side) {
		if (record == null) {
			return null;
		}
		// Same side rule as getForecastRecordForSide.
		if (side == null || side == record.getEventSide()) {
			return record.getConidEx();
		}
		ConidExchange conid = side == EventContractData.Side.YES ? record.getYesConidEx() : record.getNoConidEx();
		// Reads the conidEx text straight from the ConidExchange, so no record lookup is needed
		// for the other side.
		return conid != null ? conid.getConidEx() : null;
	}

	public static String getCurrencySymbol(String cur) {
		// Only USD maps to a symbol; every other code, null included, gives null, so callers must
		// show the code itself.
		if (StringUtils.isEqual("USD", cur)) {
			return "$";
		}
		return null;
	}

	public static String getQuantityOrDefault(String quantityStr, Number parsedQuantity) {
		// Given text wins; otherwise a quantity is formatted with US grouping (1500 gives
		// "1,500"), while null or a quantity whose integer part is zero, such as 0.5, gives "0".
		return quantityStr != null ? quantityStr : ((parsedQuantity != null) && (parsedQuantity.intValue() != 0)) ? NumberFormat.getNumberInstance(Locale.US).format(parsedQuantity) : "0";
	}

	public static double getRoundedPrice(Double price, OrderRulesResponse orRul) {
		// Without rules no precision is known, so the result is 0.
		if (orRul == null) {
			return 0;
		}
		// A null or empty price is formatted as 0; formatting to the rule's text and parsing it
		// back leaves only the precision that text shows.
		String tmpPx = orRul.formatPrice(price == null || PriceRule.isEmpty(price) ? 0 : price);
		return orRul.getPriceRule().toDouble(tmpPx);
	}

	/**
	 * Resolves the initial order price for the given side.
	 * <p>
	 * 'B' - the bid price, if available
	 * 'S' - the ask price, if available
	 * <p>
	 * Otherwise the mid price (B+S)/2 is used when both sides are available, then the last price,
	 * then whichever side is available. Falls back to 0.
	 */
	public static Double getPriceBySide(Record quoteRow, char side, OrderRulesResponse orRul) {
		if (quoteRow == null) {
			// A missing quote gives 0, not null, so callers can use the result directly.
			return 0d;
		}

		String bidPrice = quoteRow.getBidPrice();
		String askPrice = quoteRow.getAskPrice();

		Double bid = null;
		try {
			// Text that fails to parse is treated as an absent bid; the same holds for the ask
			// below.
			bid = StringUtils.isNotEmpty(bidPrice) ? parsePrice(bidPrice, orRul) : null;
		} catch (NumberFormatException ignored) {
		}
		Double ask = null;
		try {
			ask = StringUtils.isNotEmpty(askPrice) ? parsePrice(askPrice, orRul) : null;
		} catch (NumberFormatException ignored) {
		}

		// Only 'B' and 'S' have a preferred side; any other side code goes straight to the mid
		// price.
		if (side == 'B') {
			if (!Logger.isInvalid(bid)) {
				return bid;
			}
		} else if (side == 'S' && !Logger.isInvalid(ask)) {
			return ask;
		}

		if (!Logger.isInvalid(bid) && !Logger.isInvalid(ask)) {
			try {
				// Mid needs both sides: bid 10.00 and ask 10.10 give 10.05, which is then parsed
				// again through the rule so it matches the rule's price text.
				Double midPrice = (bid + ask) / 2.0;
				return parsePrice(midPrice.toString(), orRul);
			} catch (NumberFormatException ignored) {
			}
		}

		// The last price is normalized before parsing, and an empty last price skips this step.
		String lastPrice = CodecUtils.normalizeNumber(StringUtils.nullToEmpty(quoteRow.getLastPrice()));
		if (StringUtils.isNotEmpty(lastPrice)) {
			try {
				Double dbLastPrice = parsePrice(lastPrice, orRul);
				if (!Logger.isInvalid(dbLastPrice)) {
					return dbLastPrice;
				}
			} catch (NumberFormatException ignored) {
			}
		}

		// Reached when there is no mid and no usable last price: side 'B' with no bid, no last
		// price and an ask of 5 gives 5.
		if (!Logger.isInvalid(bid)) {
			return bid;
		}
		if (!Logger.isInvalid(ask)) {
			return ask;
		}

		return 0d;
	}

	/**
	 * The price formatted by the rule, or empty text for no value (null or the unset value); an
	 * integer-only field shows the whole number.
	 */
	public static String formatPriceOrEmpty(Double value, PriceRule pr, boolean integerOnly) {
		// Both null and the unset value count as empty.
		if (value == null || StringUtils.isUnset(value)) {
			return "";
		}
		if (integerOnly) {
			// Rounds half up: 12.5 shows as "13".
			return Long.toString(Math.round(value));
		}
		// Without a rule the raw Double text is used, e.g. "12.5".
		return pr != null ? formatPrice(value, pr) : value.toString();
	}

	/**
	 * Formats given price according to price rule.
	 */
	public static String formatPrice(Double aux_price, PriceRule pr) {
		// Delegates with no prefix.
		return formatPrice(aux_price, pr, null);
	}

	/**
	 * Formats given price according to price rule.
	 */
	public static String formatPrice(Double aux_price, PriceRule pr, String prefix) {
		// Delegates with the prefix joined without a space.
		return formatPrice(aux_price, pr, prefix, false);
	}

	/**
	 * Formats given price according to price rule with custom prefix.
	 *
	 * @param aux_price - price to be formatted
	 * @param pr        - price rule used fo the instrument
	 * @param prefix    - a custom string which precedes the formatted price
	 * @param newLine   - if true and prefix is set, a space is inserted between prefix and formatted price string
	 */
	public static String formatPrice(Double aux_price, PriceRule pr, String prefix, boolean newLine) {
		// pr must not be null; the price info supplies the sign, the whole part and the fraction
		// part used below.
		LastPriceInfo pi = pr.getPriceInfo(aux_price);
		String rc;
		// A compact rule shows an exact zero as plain "0", skipping the sign and the parts.
		if (pr.isCompact() && aux_price != null && aux_price == 0.) {
			rc = "0";
		} else {
			StringBuilder sb = new StringBuilder();
			// For compact rules with no fraction digits, the sign from the price info is replaced
			// by a bare '-' for negative prices and nothing for others.
			if (pr.isCompact() && pi.getFractionDigits() == 0) {
				if (aux_price < 0.) {
					sb.append('-');
				}
			} else {
				sb.append(pi.getSign());
			}
			sb.append(pi.getWholePart());
			sb.append(pi.getFractionPart());
			rc = BaseUIUtil.wrapText(sb).toString();
		}
		if (StringUtils.isNotEmpty(prefix)) {
			// With newLine the prefix and price are joined by a single space ("Lmt" and "10.5"
			// give "Lmt 10.5"); without it they are joined directly.
			rc = BaseUIUtil.wrapText((newLine ? prefix + " " : prefix) + rc).toString();
		}
		return rc;

	}

	public static String formatOrEmpty(Double price, PriceRule priceRule, boolean hideIfEmpty) {
		// With hideIfEmpty an empty price gives empty text whatever the rule.
		if (hideIfEmpty && PriceRule.isEmpty(price)) {
			return "";
		} else if (priceRule == null || PriceRule.isEmpty(price)) {
			return price != null ? BaseUIUtil.wrapText(price.toString()).toString() : "";
		} else {
			LastPriceInfo lpi = priceRule.getPriceInfo(price);
			// Falls back to empty text when the rule gives no price info for the value.
			return lpi != null ? formatPrice(price, priceRule) : "";
		}
	}

	public static String formatOrderQty(OrderRulesResponse orRul, Double orig_qty, String default_qty, boolean fractionSupported, boolean roundQty, Double cashQtyValue,
	                                    boolean isCashQtyMode, boolean orderRestriction) {
		// Delegates with no security type.
		return formatOrderQty(orRul, orig_qty, default_qty, fractionSupported, roundQty, cashQtyValue, isCashQtyMode, orderRestriction, null);
	}

	/*
	 * Formats the quantity computed from the cash value and the given price,
	 * or returns default_qty when it cannot be computed.
	 */
	public static String formatOrderQty(OrderRulesResponse orRul, Double orig_qty, String default_qty, boolean fractionSupported, boolean roundQty, Double cashQtyValue,
	                                    boolean isCashQtyMode, boolean orderRestriction,
	                                    SecurityType secType) {
		// orig_qty holds the price here (formatOrderQuantity passes the price in that position);
		// an invalid price or cash value gives default_qty as it is.
		if (orRul == null || Logger.isInvalid(orig_qty) || Logger.isInvalid(cashQtyValue)) {
			return default_qty;
		}

		DecimalFormat fmt = NumberUtils.createFormat();
		Integer sizeDecimals = orRul.getSizeDecimals();
		int decimals = 0;
		int sizeDigits = Logger.intValue(sizeDecimals, 0);
		if (fractionSupported) {
			// With fractions and rounding, the size decimals are capped at 2 unless the type is
			// extended precision (4 size decimals on a stock give 2 digits); without rounding the
			// digits stay 0, since computeQuantity floors.
			if (roundQty && !StringUtils.isUnset(sizeDigits)) {
				decimals = SecurityType.isExtendedPrecision(secType) ? sizeDigits
						: Math.min(sizeDigits, 2);
			}
		} else {
			// Whole-unit quantities use the price rule's decimals, raised to the size decimals for
			// extended-precision types.
			decimals = orRul.getPriceRule().getDecimals();
			if (SecurityType.isExtendedPrecision(secType)) {
				decimals = Math.max(sizeDigits, decimals);
			}
		}
		fmt.setMaximumFractionDigits(decimals);

		// "~" marks the quantity as approximate in cash-quantity mode.
		String prefix = isCashQtyMode ? "~" : "";
		// Fractional: cash divided by price (1000 at 40 gives 25); otherwise cash multiplied by
		// orig_qty.
		double val = computeQuantity(orRul, orig_qty, fractionSupported, roundQty, cashQtyValue);

		// Only the whole-unit branch goes through getQuantityStr, which can add the rules'
		// currency.
		return fractionSupported
				? BaseUIUtil.wrapText(prefix + NumberUtils.format(val, fmt)).toString()
				: getQuantityStr(orRul, orderRestriction, val, fmt, prefix);
	}

	/** The quantity an amount buys at the price (approximate, ~, for a market order); naStr when it can't be worked out. */
	public static String formatOrderQuantity(OrderRulesResponse orRul, Double price, String naStr, boolean isMarket, boolean fractionSupported,
	                                         Double amount, boolean orderRestriction, boolean roundQty) {
		// Reorders the arguments: isMarket becomes the cash-mode flag that adds the "~" prefix.
		return formatOrderQty(orRul, price, naStr, fractionSupported, roundQty, amount, isMarket, orderRestriction);
	}

	public static int signedQuantity(int qty, char side, boolean isCashQuantity) {
		// Sells are negative unless the quantity is a cash amount: (5, 'S', false) gives -5, (5,
		// 'S', true) gives 5, and (-5, 'B', ...) gives 5.
		return side == 'S' && !isCashQuantity ? -Math.abs(qty) : Math.abs(qty);
	}

	/**
	 * A price as the server gave it (it carries its own precision; the format is not applied, as
	 * BaseUIUtil.formatNumber leaves it), with the suffix; an empty value gives the suffix alone.
	 */
	public static String formatNoPricePrecision(String format, boolean trim, String value, String suffix) {
		// Null value and null suffix both count as empty; trimming happens only when asked ("
		// 1.25" with trim and " USD" gives "1.25 USD").
		String text = value == null ? "" : (trim ? value.trim() : value);
		return text + (suffix == null ? "" : suffix);
	}

	/** The record's contract is shown by the alternate details screen (an event contract has its own). */
	public static boolean requiresAlternateDetails(control.Record record) {
		return record != null && record.isEventContract();
	}

	/** An order in this status may still be modified: as it may be cancelled (see orders.Order.isModifiable). */
	public static boolean isModifiable(String status) {
		return OrderStatus.cancellationAllowed(status);
	}

	public static boolean isValidQuantityString(String qtyStr) {
		// The text must look numeric both as entered and after CodecUtils.normalizeNumber.
		return StringUtils.isNotEmpty(qtyStr) &&
				PositionUtils.isNumber(qtyStr) &&
				Logger.isNumeric(CodecUtils.normalizeNumber(qtyStr));
	}

	/**
	 * Return if cash quantity mode is allowed for the selected instrument/order parameters.
	 */
	public static boolean isCashQuantityModeAllowed(OrderAvailability orderType,
	                                                OrderRulesResponse orRul,
	                                                Account account,
	                                                SecurityType secType,
	                                                boolean forTaxOptModel,
	                                                boolean ocaGroup) {

		// Every condition must hold; tax-optimizer tickets and OCA group members rule cash mode
		// out before the order type, rules, account or security type are looked at.
		boolean isCashQtyModeAllowed = !forTaxOptModel && !ocaGroup &&
				orderType != null && orderType.supportsCashQuantity() &&
				orRul != null && orRul.getCurrency() != null && orRul.getCashIncrement() != null &&
				(Account.isValidAccount(account) || account.supportsCashQuantity()) &&
				// sec type is suitable for cash qty order
				OrderRulesHelper.supportsCashQuantity(secType);

		// Diagnostic output only; it does not change the result.
		if (ControlRegistry.isLoggingEnabled()) {
			Logger.debug(String.format("OrderParamItemQty.isCashQuantityModeAllowed=%s{belongs to OCA group=%s, has Tax Optimizer ID=%s, orderType=%s, currency=%s, cashInc=%s, accSupport=%s, SecType=%s }",
					forTaxOptModel,
					ocaGroup,
					isCashQtyModeAllowed,
					orderType,
					orRul != null ? orRul.getCurrency() : "no rules",
					orRul != null ? orRul.getCashIncrement() : "no rules",
					!Account.isValidAccount(account) ? account.supportsCashQuantity() : " no acc",
					secType != null ? secType.code() : "no value"));
		}

		return isCashQtyModeAllowed;
	}

	public static boolean isPositionSideAllowed(Character byPosSide, SecurityType secType) {
		// Only the position-side codes 'F' and 'S' are accepted, and only for security types that
		// support a position side; null gives false.
		return byPosSide != null &&
				SecurityType.supportsPositionSide(secType) &&
				(byPosSide.charValue() == 'F' ||
						byPosSide.charValue() == 'S');
	}

	/** The order ticket that closes a position (with the tax optimizer's choice of lots) opens for a held contract that may be ordered. */
	public static boolean isTaxOptimizerAvailable(RecordWithLegs rec) {
		return rec != null && rec.isOrderable() && portfolio.PnlData.isAvailable(rec.record());
	}

	public static boolean isFeatureDisabledForOrder(RecordWithLegs rec) {
		// For an event contract this and isEventContractEnabled are opposites; for any other
		// record both are false.
		return rec != null && rec.isEventContract() &&
				!FeaturesHelper.instance().isEventContractsEnabled();
	}

	public static boolean isEventContract(Record record) {
		return record != null && record.isEventContract();
	}

	public static boolean isEventContractEnabled(RecordWithLegs rec) {
		return rec != null && rec.isEventContract() &&
				FeaturesHelper.instance().isEventContractsEnabled();
	}

	public static boolean isBoundedValue(Double price) {
		// Double.MAX_VALUE is the "no value" marker that computeQuantity returns, so it is
		// rejected here along with null.
		return price != null &&
				!StringUtils.areEqual(Double.MAX_VALUE, price);
	}

	public static AppAccountManager.AccountData getOrderAccountOption(OrderRulesResponse orRul, AppAccountManager accMgr) {
		// accMgr must not be null; null rules are passed on as an empty OptionalValue.
		return accMgr.getAccountData(OptionalValue.ofNullable(orRul));
	}

	public static boolean isTokenSupported(OrderTypeToken t, OrderDestination time) {
		// A destination with no order-type list supports every token.
		return Logger.isEmpty(time.getOrderTypes()) ||
				time.getOrderTypes().contains(t);
	}

	public static boolean isOrderTypeMatch(OrderTypeToken t, OrderAvailability ot) {
		// ot must not be null; the match compares its token with t.
		return StringUtils.areEqual(ot.getToken(), t);
	}

	public static boolean isParamValueMatch(String paramValue, OrderParamValueHolder item) {
		// The holder's value is expected to be an OrderDestination; one without a time in force
		// never matches.
		OrderDestination iocTime = (OrderDestination)  item.getValue();
		TimeInForce tif = iocTime != null ? iocTime.getTimeInForce() : null;
		// Matches either the time-in-force code or its description through Logger.sameText.
		return tif != null &&
				(Logger.sameText(tif.getCode(), paramValue) ||
				Logger.sameText(tif.getDescription(), paramValue));
	}

	/** The record is a crypto contract's. */
	public static boolean isCryptoRecord(Record record) {
		return record != null && SecurityType.isCrypto(record.secTypeObj());
	}

	public static boolean isCashModeCompatible(OrderAvailability orderType, boolean cashQtyMode) {
		// Outside cash mode any order type is compatible; in cash mode it must be a cash-quantity
		// type or support cash quantity.
		return !cashQtyMode || OrderAvailability.isCashQuantityType(orderType) ||
				orderType.supportsCashQuantity();
	}

	public static String obfuscateJsonForLog(String auxMsg) {
		// Empty or null text is returned as it is.
		if (StringUtils.isEmpty(auxMsg)) {
			return auxMsg;
		}
		// obfuscate secure fields in the json bodies
		JSONObject jObject = null;
		try {
			jObject = new JSONObject(auxMsg);
			// Only keys directly under the top-level "data" object are masked; a message without
			// "data" keeps its content.
			JSONObject arObject = jObject.optJSONObject("data");
			String _msgData = null;
			if (arObject != null) {
				_msgData = arObject.toString();
			}
			JSONObject jObjectData = null;
			if (_msgData != null) {
				// A copy is parsed from the data's text so the loop can read the original object's
				// keys while the masked values go into the copy.
				jObjectData = new JSONObject(_msgData);
			}
			Iterator iterator = null;
			if (arObject != null) {
				iterator = arObject.keys();
			}
			if (iterator != null) {
				while (iterator.hasNext()) {
					String key = (String) iterator.next();
					// check if it's a case for obfuscation
					if (jsonKeysToObfuscate.contains(key)) {
						jObjectData.put(key, CodecUtils.encode(arObject.optString(key)));
					}
				}
				// The masked copy replaces "data" in the outer object.
				jObject.put("data", jObjectData);
			}
		} catch (JSONException e) {
			Logger.error("OrderUtils.obfuscateJsonFoLogIfNeeded:" + e);
		}
		// Text that is not a JSON object leaves jObject null, so the input comes back unchanged.
		return  (jObject != null ? jObject.toString() : auxMsg);
	}

	public static Double parseDoubleOrNull(String value) {
		// Null or empty text gives null; so does any text Double.parseDouble rejects.
		if (StringUtils.isEmpty(value)) {
			return null;
		}
		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static Double parsePrice(String priceStr, OrderRulesResponse orRul) {
		if (StringUtils.isEmpty(priceStr)) {
			// Empty text maps to the EMPTY marker, not to null or 0.
			return PriceRule.EMPTY;
		}
		String sanitized = BaseUIUtil.sanitizeNumber(priceStr);
		// The unbounded token is checked on the sanitized text and gives the UNBOUNDED marker.
		if (PriceRule.isUnbounded(sanitized)) {
			return PriceRule.UNBOUNDED;
		}
		if (orRul == null) {
			// Without rules the text is parsed directly, which throws NumberFormatException on bad
			// input; getPriceBySide catches that.
			return Double.parseDouble(sanitized);
		}
		if (!StringUtils.isEmpty(sanitized)) {
			Double empty = PriceRule.EMPTY;
			// Text equal to the EMPTY marker's own Double text stays EMPTY instead of going
			// through the rule.
			if (!StringUtils.isEqual(Double.toString(empty.doubleValue()), sanitized)) {
				PriceRule pr = orRul.getPriceRule();
				LastPriceInfo pi = pr != null ? pr.parse(sanitized) : null;
				// A missing rule or text the rule cannot parse gives EMPTY.
				return pi != null ? pi.getValue() : empty;
			}
		}
		return PriceRule.EMPTY;
	}

	public static void reportFailure(ICostReportCallback callback, String error, String errorMsg) {
		// Same as failCostReport: the callback gets the error and the detail is logged.
		failCostReport(callback, error, errorMsg);
	}

	public static void requestCostReportLinks(JSONObject jsonRows, ICostReportCallback callback) {
		// Fetches the cost-report links; on success the callback gets the rows, no encoded body,
		// and the entry's URL.
		ServiceLocator.getInstance().request(
				DepositDestination.COST_REPORT_LINKS,
				new VideoLinkCallback() {
					@Override
					public void onLoaded(Map linksMap) {
						try {
							// Any exception here, including a missing entry that fails on getUrl,
							// is reported through the catch as a failed cost report.
							LinkEntry linkEntry = ServiceLocator.parse(DepositDestination.COST_REPORT_LINKS.getKey(), linksMap);
							callback.onResult(jsonRows, null, linkEntry.getUrl());
						} catch (Exception e) {
							reportFailure(callback, ResourceStrings.get(StringIds.COST_REPORT_FAILED), e.getMessage());
						}
					}

					@Override
					public void onError(String error) {
						reportFailure(callback, ResourceStrings.get(StringIds.COST_REPORT_FAILED), error);
					}
				});
	}

	public static void publishCostReport(LinkEntry linkEntry, JSONObject jsonRows, ICostReportCallback callback) {
		// Encodes and publishes through prepareCostReportJsonToPublish, which handles a null
		// entry.
		prepareCostReportJsonToPublish(linkEntry, jsonRows, callback);
	}

	public static void requestCostReport(String currencyCode,
	                                     JSONObject jsonRows,
	                                     ICostReportCallback.CostReportType type,
	                                     ICostReportCallback callback) {
		// The currency code is read as a security type; FUND picks the preview destinations, so
		// GET or POST and FUND or not give four possible destinations.
		SecurityType secType = SecurityType.fromCode(currencyCode);
		DepositDestination destination =
				type == ICostReportCallback.CostReportType.GET ?
						(secType == SecurityType.FUND ? DepositDestination.GET_COST_REPORT_PREVIEW : DepositDestination.GET_COST_REPORT) :
						(secType == SecurityType.FUND ? DepositDestination.POST_COST_REPORT_PREVIEW : DepositDestination.POST_COST_REPORT);

		ServiceLocator.getInstance().request(
				DepositDestination.COST_REPORT_LIST,
				new VideoLinkCallback() {
					@Override
					public void onLoaded(Map linksMap) {
						// The chosen destination's entry is taken from the link list; a null entry
						// ends in the links-missing error inside prepareCostReportJsonToPublish.
						LinkEntry linkEntry = ServiceLocator.parseEntry(
								destination, linksMap);
						publishCostReport(linkEntry, jsonRows, callback);
					}

					@Override
					public void onError(String error) {
						reportFailure(callback, ResourceStrings.get(StringIds.COST_REPORT_FAILED), error);
					}
				});
	}

	/** A long text cut for the log: its first 1000 characters and how many more there were. */
	public static String truncate(String text) {
		// A text of 1500 characters gives its first 1000 followed by "... (500 more)"; null and
		// short texts pass through.
		if (text == null || text.length() <= 1000) {
			return text;
		}
		return text.substring(0, 1000) + "... (" + (text.length() - 1000) + " more)";
	}

	public static boolean isCancellationAllowed(String tifTemplate) {
		ConfigToggle benchmarks = Environment2.BENCHMARKS;
		// The benchmarks toggle counts only when it is both available and enabled.
		boolean isBenchMarksEnabled = benchmarks.isAvailable() && benchmarks.isEnabled();

		// Any one condition allows it; a null template allows it at once.
		return tifTemplate == null || OrderStatus.cancellationAllowed(tifTemplate) || AppType.hsbc() ||
				isBenchMarksEnabled;
	}

	public static void prepareCostReportJsonToPublish(LinkEntry linkEntry, JSONObject jsonRows, ICostReportCallback callback) {
		// A null link entry skips encoding and reports the links-missing message.
		if (linkEntry != null) {
			try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
				try {
					// The JSON text is read as UTF-8 and written to Base64 without padding or line
					// wraps.
					try (Base64OutputStream b64os = new Base64OutputStream(byteArrayOutputStream, Base64.NO_PADDING | Base64.NO_WRAP);
							ByteArrayInputStream bais = new ByteArrayInputStream(jsonRows.toString().getBytes(StandardCharsets.UTF_8.name()))) {
						// Progress is discarded through ignoreProgress.
						Profiler.getInstance().copy(bais, b64os,
								i -> ignoreProgress(i));
					}
					// Read once the encoder is closed, which writes its last bytes.
					callback.onResult(jsonRows, byteArrayOutputStream.toString(StandardCharsets.UTF_8.name()), linkEntry.getUrl());
				} catch (Exception e) {
					// The inner catch reports encoding and callback failures; the outer one
					// reports failures from closing the output stream, both with the same message.
					failCostReport(callback, ResourceStrings.get(StringIds.COST_REPORT_FAILED), e.getMessage());
				}
			} catch (Exception e) {
				failCostReport(callback, ResourceStrings.get(StringIds.COST_REPORT_FAILED), e.getMessage());
			}
		} else {
			failCostReport(callback, ResourceStrings.get(StringIds.COST_REPORT_LINKS_MISSING), "links data was not received");
		}
	}

	public static boolean isMarketDataAllowed(Record rec) {
		// Needs a record, a security type not excluded from snapshots, and market data allowed in
		// the settings.
		return rec != null &&
				!SecurityType.isSnapshotExcluded(rec.getSecType()) &&
				ControlRegistry.getInstance().getSettings().isMarketDataAllowed();
	}

	/**
	 * Resolves the corresponding YES/NO side contract based on given event side.
	 *
	 * @param activeRec FC contract
	 * @param side - requested event side, may be null
	 */
	public static Record getOppositeSideRecord(Record activeRec, EventContractData.Side side) {
		Record result = null;
		// Returns null for the record's own side, a null side, or the feature being off, unlike
		// getForecastRecordForSide, which returns the record itself.
		if (isEventContractEnabled(activeRec) && side != null && !StringUtils.areEqual(side, activeRec.getEventSide())) {
			ConidExchange opposite = StringUtils.areEqual(side, EventContractData.Side.YES) ? activeRec.getYesConidEx() : activeRec.getNoConidEx();
			// An invalid ConidExchange gives null without a registry lookup.
			if (!ConidExchange.isInvalid(opposite)) {
				result = ControlRegistry.getInstance().getRecord(opposite);
			}
		}
		return result;
	}

	public static double computeRoundedQuantity(OrderRulesResponse orRul,
	                                            Double orig_qty,
	                                            boolean fractionSupported,
	                                            double cashQty) {
		// Always asks for the unrounded division when fractions are supported; rounding to digits
		// happens below.
		double value = computeQuantity(
				orRul, orig_qty, fractionSupported, true, cashQty);
		// The MAX_VALUE failure marker becomes 0 here; past this check orRul is known to be
		// non-null.
		if (value == Double.MAX_VALUE) {
			return 0;
		}
		if (fractionSupported) {
			int digit = !Logger.isMissing(orRul.getSizeDecimals()) ? Logger.intValue(orRul.getSizeDecimals(), 0) : 0;
			// Rounds to the size decimals: 3.14159 with 2 digits gives 3.14; no size decimals
			// gives a whole number.
			double multiplier = digit == 0 ? 1 : Math.pow(10, digit);
			return Math.round(value * multiplier) / multiplier;
		}

		// Whole-unit quantities round half up: 12.6 gives 13.
		return Math.round(value);
	}

	/**
	 * Rounds the value to a multiple of delta when their ratio is a whole number.
	 */
	public static double alignToStep(double currentValue, Double delta, boolean isFloor) {
		boolean isWhole;
		try {
			// BigDecimal.valueOf works from each double's shortest text, so 10.5 / 0.5 gives
			// exactly 21 where double division could drift; the quotient keeps the dividend's
			// scale and rounds up beyond it.
			isWhole = OrderSliderWidget.isWholeNumber(BigDecimal.valueOf(currentValue).divide(BigDecimal.valueOf(delta.doubleValue()), RoundingMode.CEILING).doubleValue());
		} catch (Exception e) {
			// If the BigDecimal division throws, such as for a zero step, plain double division
			// decides instead.
			isWhole = OrderSliderWidget.isWholeNumber(currentValue / delta);
		}

		if (isWhole) {
			// Example: 10.5 with step 0.5 gives 21 × 0.5 = 10.5; 10.3 is not a whole ratio and
			// comes back unchanged.
			return (double) (isFloor ? Math.floor((currentValue / delta)) : Math.ceil((currentValue / delta))) * delta;
		} else {
			return currentValue;
		}
	}

	public static double computeQuantity(OrderRulesResponse orRul,
	                                     Double orig_qty,
	                                     boolean fractionSupported,
	                                     boolean roundQty,
	                                     double cashQty) {
		// Double.MAX_VALUE is the failure marker returned to callers, not a quantity.
		if (orRul == null) {
			return Double.MAX_VALUE;
		}

		if (Logger.isInvalid(orig_qty) || Logger.isInvalidValue(cashQty)) {
			return Double.MAX_VALUE;
		}

		if (fractionSupported) {
			// Fractional: cash divided by price, floored unless rounding is asked for (1000 / 300
			// gives 3 when not rounding, 3.333… otherwise).
			double value = cashQty / orig_qty;
			return roundQty ? value : Math.floor(value);
		}

		// Whole-unit mode multiplies the two values.
		return cashQty * orig_qty;
	}

	public static void reattachStatusFailListener(FragmentActivity activity) {
		// Must match the tag used by showOrderStatusRequestFail.
		String tag = "ORDER_STATUS_REQUEST_FAIL";
		Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
		// Rebinds the finish listener on a dialog already shown under that tag, so its button
		// finishes this activity instance.
		if (fragment != null) {
			((AlertDialogFragment) fragment).setListener(finishActivityListener(activity));
		}
	}

	/**
	 * Check if contract is not forecast contract, or it is allowed for order.
	 */
	public static boolean isAllowedForOrder(RecordWithLegs activeRec) {
		if (activeRec == null) {
			return false;
		}
		// Only event contracts with the feature on get extra checks; any other record, or the
		// feature being off, is allowed.
		if (activeRec.isEventContract() && FeaturesHelper.instance().isEventContractsEnabled()) {
			Boolean closeOpposite = activeRec.shouldCloseOpposite();
			// An unknown close-opposite flag blocks the order; false allows it; true needs an
			// opposite contract.
			return closeOpposite != null && (!closeOpposite || activeRec.getOppositeConidEx() != null);
		} else {
			return true;
		}
	}

	/**
	 * Checks whether the entered quantity closes the account's position for the selected side.
	 */
	public static boolean isPositionClosingOrder(String quantityText,
	                                             OrderEntryState state) {
		boolean result = false;
		// Only new, non-combo, non-attached orders with a known position, valid quantity text,
		// both close-quantity features on, and a type that is neither derivative nor extended
		// precision are checked.
		if (quantityText != null &&
				state != null &&
				state.isNewOrder() &&
				state.isPositionAvailable() &&
				!state.isComboOrder() &&
				isValidQuantityString(quantityText) &&
				FeaturesHelper.instance().isCloseQuantityCheckEnabled() &&
				FeaturesHelper.instance().isCloseQuantitySupported() &&
				!SecurityType.isDerivative(state.getOrderTemplate()) &&
				!SecurityType.isExtendedPrecision(state.getOrderTemplate()) &&
				!state.isAttachedOrder()) {
			Account account = state.getAccount();
			// Only checks that the account holds positions at all, not which contract they are in.
			if (account != null && account.hasPositions()) {
				char side = state.getSideCode();
				double quantity = Double.parseDouble(CodecUtils.normalizeNumber(quantityText));
				// Positive quantity on a sell or negative quantity on a buy counts as closing:
				// "10" with side 'S' gives true.
				if (quantity > 0 && side == 'S' ||
						quantity < 0 && side == 'B') {
					result = true;
				}
			}
		}
		return result;
	}

	public static boolean isOrderAllowed(RecordWithLegs activeRec) {
		// Needs both the record's orderable flag and the event-contract rule in isAllowedForOrder.
		return activeRec != null &&
				activeRec.isOrderable() &&
				isAllowedForOrder(activeRec);
	}

	public static void showOrderStatusRequestFail(FragmentActivity activity,
	                                              String errorMessage) {
		// Empty text falls back to the standard "status request failed" message.
		if (StringUtils.isEmpty(errorMessage)) {
			errorMessage = ResourceStrings.get(StringIds.ORDER_STATUS_REQUEST_FAILED);
		}
		AlertDialogFragment orderStatusRequestFailDialog = AlertDialogFragment.newInstance(
				new AlertDialogFragment.Builder().dialogId(219).setMessage(errorMessage).
						setPositiveButton(ResourceStrings.get(StringIds.DIALOG_POSITIVE_BUTTON)));
		orderStatusRequestFailDialog.setListener(finishActivityListener(activity));
		// Not cancelable, so the dialog ends only through its button, and the positive button
		// finishes the activity.
		orderStatusRequestFailDialog.setCancelable(false);
		String tag = "ORDER_STATUS_REQUEST_FAIL";
		FragmentManager manager = activity.getSupportFragmentManager();
		// Shows nothing when a dialog with this tag is already present, so repeated failures do
		// not stack dialogs.
		if (manager.findFragmentByTag(tag) == null) {
			orderStatusRequestFailDialog.show(manager, tag);
		}
	}

	public static boolean isAccountUnsupported(Account acc,
	                                           boolean hasSelector) {
		// Relevant only with an account selector; validateMonetaryValue passes its ocaResult as
		// that flag.
		return hasSelector && !Account.isValidAccount(acc) && !acc.supportsCashQuantity();
	}

	/**
	 * Returns if quantity may be entered in percent for the given account, order type and sec type.
	 */
	public static boolean isPercentQuantityAllowed(OrderRulesResponse orRul,
	                                               Account orderAcc,
	                                               OrderAvailability orderTypes,
	                                               SecurityType secType) {
		// Any null input gives false.
		if (orderAcc != null && orderTypes != null && orRul != null) {
			// Security types that need account support also need the order account to allow
			// percent quantities; all types need known size decimals.
			if (SecurityType.requiresAccountPercentSupport(secType)) {
				return !Logger.isMissing(orRul.getSizeDecimals()) &&
						orderTypes.supportsPercentQuantity() && orderAcc.supportsPercentQuantity();
			}
			return !Logger.isMissing(orRul.getSizeDecimals()) &&
					orderTypes.supportsPercentQuantity();
		}
		return false;
	}

	/*
	 * For an event contract that should be closed via its opposite contract,
	 * replaces the legs with the opposite contract and the side with 'B'.
	 */
	public static Pair closePositionForecastContract(RecordWithLegs activeRec, LegsHolder legsHolder, Character side ) {
		// Acts only for event contracts with the feature on whose close-opposite flag is true;
		// null counts as false.
		if (isEventContractEnabled(activeRec) &&
				Logger.booleanValue(activeRec.shouldCloseOpposite(), false)) {

			final ConidExchange oppositeConidEx = activeRec.getOppositeConidEx();
			final ConidExchange noConidEx = activeRec.getNoConidEx();
			final ConidExchange yesConidEx = activeRec.getYesConidEx();

			// Closing through the opposite contract means buying it, so the legs and the side are
			// both replaced.
			if (!StringUtils.isNull(oppositeConidEx)) {
				legsHolder = LegsHolder.of(ControlRegistry.getInstance().getRecord(oppositeConidEx));
				side = 'B';
			} else {
				// Without an opposite contract the inputs come back unchanged after the warning.
				logger.warn(String.format("closePositionForecastContract:: failed since opposite conidex:" +
						"[eventSide=%s, eventNoConidEx=%s, eventYesConidEx=%s] are missing.", activeRec.record().getEventSide(), noConidEx, yesConidEx));
			}
		}

		return new Pair<>(legsHolder, side);
	}

	/*
	 * The close of a forecast contract's position as closePositionForecastContract makes it, for a
	 * ticket opened from contract details: the opposite contract's details and a buy when the
	 * contract closes through its opposite, else the given details and side.
	 */
	public static Pair resolveForecastClosePair(Record record, ContractDetailsData contractDetails, char side) {
		// Same rule as closePositionForecastContract, but it works on contract details instead of
		// legs.
		if (isEventContractEnabled(record) && Logger.booleanValue(record.shouldCloseOpposite(), false)) {
			final ConidExchange oppositeConidEx = record.getOppositeConidEx();
			if (!StringUtils.isNull(oppositeConidEx)) {
				return new Pair<>(ContractDetailsData.fromRecord(ControlRegistry.getInstance().getRecord(oppositeConidEx)), 'B');
			}
			// Without an opposite contract the given details and side are returned after this
			// warning.
			logger.warn("resolveForecastClosePair:: opposite conidex of " + record.conidExchange() + " is missing.");
		}
		return new Pair<>(contractDetails, side);
	}

	/**
	 * Validates the monetary value of the order against the order rules.
	 *
	 * @return error message, or null if the value is acceptable
	 */
	public static String validateMonetaryValue(Double monetaryValue,
	                                           String monetaryValueStr,
	                                           Account orderAcc,
	                                           OrderAvailability orderType,
	                                           OrderRulesResponse orderRules,
	                                           boolean ocaResult,
	                                           AlgoConfigResponse.Algo algoConfig,
	                                           SecurityType type,
	                                           boolean forceOrder) {
		String errMessage = null;
		// Without rules nothing is validated and null is returned.
		if (orderRules == null) {
			return errMessage;
		}

		// Checks run in order and the first failing one supplies the message; null or an invalid
		// amount fails first.
		if (monetaryValue == null || Logger.isInvalidAmount(monetaryValue)) {
			errMessage =
					ResourceStrings.get(StringIds.INVALID_VALUE);
		} else if (monetaryValue > 9.99999999E08) {
			errMessage =
					ResourceStrings.get(StringIds.VALUE_TOO_LARGE);
		} else if (ocaResult && forceOrder) {
			errMessage =
					ResourceStrings.get(StringIds.OCA_FORCE_CONFLICT);
		} else if (orderRules.exceedsMaxQuantity(monetaryValue)) {
			Integer maxQty = orderRules.getMaxQuantity();
			errMessage =
					ResourceStrings.format(StringIds.QUANTITY_EXCEEDS_MAX, monetaryValue.toString(),
					maxQty != null ?
							maxQty.toString() :
								ResourceStrings.get(StringIds.NOT_AVAILABLE));
		} else if (orderRules.exceedsAccountLimit(orderAcc, monetaryValue, type)) {
			errMessage =
					ResourceStrings.format(StringIds.ACCOUNT_LIMIT_EXCEEDED,
					orderAcc != null ?
							orderAcc.getDisplayName() :
								"");
		} else if (orderRules.exceedsOrderTypeLimit(orderType, monetaryValue)) {
			errMessage =
					ResourceStrings.format(StringIds.ORDER_TYPE_LIMIT_EXCEEDED,
					orderType.getToken().getName());
		} else if (orderRules.exceedsValueLimit(monetaryValue)) {
			// With a limit currency the message shows the amount as the user entered it; without
			// one it shows the Double text.
			String orderCurr = orderRules.getLimitCurrency();
			errMessage = StringUtils.isNotEmpty(orderCurr) ?
					ResourceStrings.format(StringIds.CURRENCY_LIMIT_EXCEEDED, monetaryValueStr, orderCurr) :
						ResourceStrings.format(StringIds.VALUE_LIMIT_EXCEEDED, monetaryValue.toString());
		} else if (isAccountUnsupported(orderAcc, ocaResult)) {
			errMessage =
					ResourceStrings.format(StringIds.NOT_SUPPORTED, orderAcc.getDisplayName());
		} else if (!isCashModeCompatible(orderType, ocaResult)) {
			errMessage =
					ResourceStrings.format(StringIds.NOT_SUPPORTED,
					orderType.getToken().getName());
		} else if (ocaResult && forceOrder) {
			errMessage =
					ResourceStrings.get(StringIds.OCA_FORCE_CONFLICT);
		} else if (algoConfig != null &&
				orderRules.exceedsAlgoLimit(algoConfig.getAlgoName(), monetaryValue)) {
			errMessage =
					ResourceStrings.format(StringIds.ACCOUNT_LIMIT_EXCEEDED, algoConfig.getAlgoName());
		}

		return errMessage;
	}

	/**
	 * Selects the account to be set as default in a new order.
	 */
	public static Account chooseOrderAccount(Account ownerAcc,
	                                         OrderRulesResponse orRul,
	                                         boolean comboLeg,
	                                         boolean handleSSO,
	                                         String position) {
		// Delegates for the primary allocation accounts.
		return chooseOrderAccount(ownerAcc, orRul, false, comboLeg, handleSSO, position);
	}

	public static Account chooseOrderAccount(Account ownerAcc,
	                                         OrderRulesResponse orRul,
	                                         boolean secondary,
	                                         boolean comboLeg,
	                                         boolean handleSSO,
	                                         String position) {
		// secondary picks the secondary allocation list instead of the primary one.
		List accs = secondary ? OrderSubscriptionLogic.getSecondaryAllocationAccounts(orRul) : OrderSubscriptionLogic.getPrimaryAllocationAccounts(orRul);

		// The owner account is kept when the list is empty or already contains it; otherwise
		// chooseAccount decides, given the account manager's choice, or null when no manager
		// instance exists.
		Account workingOrderAcc =  ownerAcc != null && (Logger.isEmpty(accs) || accs.contains(ownerAcc)) ?
				ownerAcc :
				OrderSubscriptionLogic.chooseAccount(accs,
						ownerAcc,
						(Account) AppAccountManager.instanceOptional()
								.map(manager -> getOrderAccountOption(orRul, manager))
								.map(AppAccountManager.AccountData::getAccount)
								.orElse(null),
						comboLeg,
						handleSSO,
						position);
		return workingOrderAcc;
	}

	/**
	 * No-op progress sink for Profiler.copy.
	 */
	public static void ignoreProgress(int pos) {}

	public static String formatPercent(double value) {
		// Exactly -1.0 shows as "-0".
		if (StringUtils.areEqual(value, -1.0)) {
			return "-0";
		} else {
			// Values of zero or below are shifted up by one: -0.25 becomes 0.75, and 0 becomes 1,
			// shown as "1".
			if (!(value > 0)) {
				value = value + 1;
			}
			// Whole values print as integers (3.0 gives "3"); others go through the shared
			// decimalFormat.
			return Math.floor(value) == Math.ceil(value) ?
					Integer.toString((int) value) :
						decimalFormat.format(value);
		}
	}

	public static void failCostReport(ICostReportCallback callback, String error, String errorMsg) {
		// The callback gets only the user-facing error text; callback must not be null.
		callback.onError(error);
		// The detailed reason is logged only when there is one.
		if (StringUtils.isNotEmpty(errorMsg)) {
			Logger.error("atws.shared.activity.orders.OrderUtils.prepareCostReportJsonToPublish.fail Reason:" + errorMsg);
		}
	}

	public static AlertDialogFragment.AlertDialogListener finishActivityListener(final FragmentActivity activity) {
		// The listener holds the activity so the dialog's positive button can finish it.
		return new AlertDialogFragment.AlertDialogListener() {

			@Override
			public void onCancel(int sender, DialogInterface dialog) {
				// n/a
			}

			@Override
			public void onButtonClick(int sender, DialogInterface dialog, int which) {
				// Only the positive button finishes; other buttons, cancel and dismiss do nothing.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					activity.finish();
				}
			}

			@Override
			public void onDismiss(int sender, DialogInterface dialog) {
				// n/a
			}
		};
	}

	/**
	 * Returns the OVT destination as default for contracts trading overnight, unless OVT is already the selected time in force.
	 */
	public static OrderDestination getDefaultDestination(Record rec,
	                                                     String tifTemplate,
	                                                     List orderDestinations) {
		// rec must have contract info; returns null unless the contract trades overnight.
		if (rec.getContractInfo().isOvernightTrading() &&
				!Logger.sameText(
						StringUtils.nullToEmpty(tifTemplate),
						TimeInForce.OVT.getCode())) {
			// An OVT missing from the list gives the empty OrderDestination from findParamValue,
			// not null.
			return (OrderDestination)
					findParamValueByName(
							orderDestinations,
							TimeInForce.OVT.getCode()).getValue();
		}

		return null;
	}

	public static List withDefaultDestinations(List orderDestinations) {
		// A null or empty list is replaced by a new, mutable copy of the default destinations.
		return !Logger.isNotEmpty(orderDestinations) ?
				new ArrayList(TimeInForce.DEFAULT_DESTINATIONS) : orderDestinations;
	}

	/**
	 * Filters supported destinations by server for given t
	 */
	public static List filterSupportedDestinations(List destinations, OrderTypeToken t) {
		if (Logger.isEmpty(destinations)) {
			// Null or empty input is returned as it is, without the default fallback.
			return destinations;
		}

		List result;
		// An unrestricted token keeps every destination, copied into a new list.
		if (OrderTypeToken.isUnrestricted(t)) {
			result = new ArrayList(destinations);
		} else {
			// Destinations with no order-type list pass, as isTokenSupported accepts any token for
			// them.
			result = new ArrayList((Collection) destinations.stream()
					.filter((time) -> isTokenSupported(t, (OrderDestination) time))
					.collect(Collectors.toList()));
		}

		// When nothing is left, the default destinations are used and the mismatch is logged.
		if (Logger.isEmpty(result)) {
			result = withDefaultDestinations(result);
			Logger.error(String.format("%s aren't supported by %s fallback to %s",
					destinations, t, result));
		}

		return result;
	}

	/**
	 *
	 * @param  activeRec  Current main/combo leg  contract
	 * @param  side  selected by user
	 * @return the conidex of the contract for the selected side
	 */
	public static String resolveConidEx(Record activeRec, EventContractData.Side side) {
		if (activeRec == null) {
			return null;
		}
		// Resolves a different conidEx only for an enabled event contract with a side other than
		// its own.
		if (isEventContractEnabled(activeRec) &&
				side != null &&
				!StringUtils.areEqual(activeRec.getEventSide(), side)) {
			ConidExchange yesConidEx = activeRec.getYesConidEx();
			ConidExchange noConidEx = activeRec.getNoConidEx();
			String oppConId = side == EventContractData.Side.YES && yesConidEx != null ? yesConidEx.getConidEx() :
					side == EventContractData.Side.NO && noConidEx != null ? noConidEx.getConidEx() : null;

			// An opposite conidEx equal to the record's own falls through to the record's own
			// without a warning.
			if (StringUtils.isNotEmpty(oppConId) &&
					!StringUtils.isEqual(oppConId, activeRec.getConidEx())) {

				return oppConId;
			} else if (StringUtils.isEmpty(oppConId)) {
				// Warns only when the requested side's conidEx is missing; the record's own is
				// returned either way.
				logger.warn(String.format("Forecast event contract createOrderRequest FAILED: something is missing yesConidEx \"%s\" OR  noConidEx \"%s\" ", yesConidEx, noConidEx));
			}
		}

		return activeRec.getConidEx();
	}

	public static OrderAvailability findOrderType(List orderTypes, OrderTypeToken t) {
		// Keeps the entries whose token equals t and returns the first, or null when none match.
		List filteredOrderTypes = ListDiffUtils.filter(
				orderTypes,
				(orderType) -> isOrderTypeMatch(t, (OrderAvailability) orderType));

		return !Logger.isEmpty(filteredOrderTypes) ?
				(OrderAvailability) filteredOrderTypes.get(0) : null;
	}

	public static OrderParamValueHolder findParamValueByName(List spacesParamValues, String itemValue) {
		List orderParamValueItems = new ArrayList();
		// Each entry must be an OrderDestination; a null or empty list gives an empty wrapped
		// list.
		if (Logger.isNotEmpty(spacesParamValues)) {
			Iterator iterator = spacesParamValues.iterator();

			while (iterator.hasNext()) {
				OrderDestination time = (OrderDestination) iterator.next();
				orderParamValueItems.add(new OrderParamValueHolder(time));
			}
		}

		return findParamValue(orderParamValueItems, itemValue);
	}

	public static OrderParamValueHolder findParamValue(List orderParamValueItems, String paramValue) {
		// The result is never null: when nothing matches it is a holder of
		// OrderDestination.empty(), which callers test with OrderDestination.isEmpty.
		List filteredActiveItems = Logger.isNotEmpty(orderParamValueItems) ?
				BaseUIUtil.filterList(
						orderParamValueItems,
						(item) -> isParamValueMatch(paramValue, (OrderParamValueHolder) item)) : null;

		return Logger.isNotEmpty(filteredActiveItems) ?
				(OrderParamValueHolder) filteredActiveItems.get(0) : new OrderParamValueHolder(OrderDestination.empty());
	}

    /** The time in force a destination names (code or description): from the selection, else from the available ones; null when neither has it. */
    public static OrderDestination resolveTif(List selection, String destination, List available) {
        // The selected destinations are searched first; the available ones are used only when the
        // selection has no match.
        OrderDestination tif = (OrderDestination) findParamValueByName(selection, destination).getValue();
        if (OrderDestination.isEmpty(tif)) {
            tif = (OrderDestination) findParamValueByName(available, destination).getValue();
        }
        return OrderDestination.isEmpty(tif) ? null : tif;
    }

    /** The first of the time-in-force items whose code is key; its item() is null when none is (or items is null). */
    public static KeyMatch findByKey(List<OrderDestination> items, String key) {
        if (items != null) {
            for (OrderDestination item : items) {
                // Null entries are skipped; the match is on the destination's code only, not its
                // description.
                if (item != null && StringUtils.stringsEqual(item.getDestination().getCode(), key)) {
                    return new KeyMatch(item);
                }
            }
        }
        // The result itself is never null, only its item.
        return new KeyMatch(null);
    }

    /** What findByKey found. */
    public static final class KeyMatch {
        /**
         * Typed as Object, so callers cast item() back to OrderDestination.
         */
        private final Object m_item;

        KeyMatch(Object item) {
            m_item = item;
        }

        public Object item() {
            return m_item;
        }
    }

    /** The ticket's account section offers its contract link for an amount it shows on an editable ticket. */
    public static boolean hasContractLink(String amount, OrderEntryState state) {
        // Needs a non-empty amount and an editable state; a null state gives false.
        return StringUtils.isNotEmpty(amount) && state != null && !state.isReadOnly();
    }
}
