/*
 * Static helpers that turn control Records, positions and orders into what screens show and
 * decide. They cover title and eligibility checks for orders, contract details and swaps,
 * RTL-aware margin updates, and a market open/close countdown built from HTML snippets. They also
 * count orders in the orders manager's map, name currencies, build an inline-icon span, and open
 * contract details or the disclosures page. Column id lists group the primary, secondary, tertiary
 * and status icon columns. marginOverrides is one shared slot that setMarginOverrides fills with
 * an order id and its contracts, and getCachedContractsIfValid returns those contracts only for
 * that same id.
 */
package atws.shared.util;

import common.StringUtils;

import app.contract.SecurityType;
import app.contract.Contract;

import resources.ResourceStrings;

import app.orders.table.OrdersModel;

import app.ids.ColorIds;
import app.ids.DrawableIds;
import app.ids.StringIds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

import app.navigation.ServiceLocator;

import atws.activity.contractdetails.OptionFlagHelper;

import atws.shared.orders.OrderStatus;

import control.Record;
import control.OrderTypes;
import control.RecordWithLegs;
import control.ControlRegistry;

import portfolio.Position;
import portfolio.PositionUtils;

import contractdetails.ContractDetailsData;

import managers.ManagerHolder;

import orders.OrderInfo;

import java.time.Duration;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;
import java.util.Map;

import utils.FeaturesHelper;
import utils.CodecUtils;
import utils.DateUtils2;
import utils.Logger;
import utils.ValuePair;

public abstract class RecordUtils {
  /** The record's position is split over partitions (it has a PARTITIONS field). */
  public static boolean isPartitioned(Record record) {
    // A null record counts as not partitioned.
    return record != null && !record.partitionsMap().isEmpty();
  }

  /**
   * Fifteen primary icon column ids in order; Arrays.asList gives a fixed-size list, so add or
   * remove throws UnsupportedOperationException.
   */
  public static final List primaryIconIds = Arrays.asList(new Integer[] {
      columns.ColumnIds.PRIMARY_FIRST,
      columns.ColumnIds.PRIMARY_SECOND,
      columns.ColumnIds.PRIMARY_THIRD,
      columns.ColumnIds.PRIMARY_FOURTH,
      columns.ColumnIds.PRIMARY_FIFTH,
      columns.ColumnIds.PRIMARY_SIXTH,
      columns.ColumnIds.PRIMARY_SEVENTH,
      columns.ColumnIds.PRIMARY_EIGHTH,
      columns.ColumnIds.PRIMARY_NINTH,
      columns.ColumnIds.PRIMARY_TENTH,
      columns.ColumnIds.PRIMARY_ELEVENTH,
      columns.ColumnIds.PRIMARY_TWELFTH,
      columns.ColumnIds.PRIMARY_THIRTEENTH,
      columns.ColumnIds.PRIMARY_FOURTEENTH,
      columns.ColumnIds.PRIMARY_FIFTEENTH
  });

  /**
   * Twelve ids in this order, some of them primary ids; also a fixed-size list.
   */
  public static final List secondaryIconIds = Arrays.asList(new Integer[] {
      columns.ColumnIds.PRIMARY_EIGHTH,
      columns.ColumnIds.SECONDARY_SECOND,
      columns.ColumnIds.PRIMARY_SECOND,
      columns.ColumnIds.SECONDARY_FOURTH,
      columns.ColumnIds.SECONDARY_FIFTH,
      columns.ColumnIds.SECONDARY_SIXTH,
      columns.ColumnIds.PRIMARY_FIRST,
      columns.ColumnIds.SECONDARY_EIGHTH,
      columns.ColumnIds.SECONDARY_NINTH,
      columns.ColumnIds.SECONDARY_TENTH,
      columns.ColumnIds.PRIMARY_THIRD,
      columns.ColumnIds.PRIMARY_FOURTH
  });

  /** The extended market data fields (the primary and the secondary icon columns) a ticket adds when they are on. */
  public static final List<Integer> PRIMARY_EXTENDED_FIELDS = primaryIconIds;
  /**
   * The same list object as secondaryIconIds, not a copy.
   */
  public static final List<Integer> SECONDARY_EXTENDED_FIELDS = secondaryIconIds;

  /**
   * The three tertiary ids as a fixed-size list from TripleList.
   */
  public static final List tertiaryIconIds = TripleList.listOf(columns.ColumnIds.TERTIARY_FIRST, columns.ColumnIds.TERTIARY_SECOND, columns.ColumnIds.TERTIARY_THIRD);
  /** The extra columns (the tertiary icon columns) an option ticket adds when they are on. */
  public static final List<Integer> EXTRA_COLUMNS = tertiaryIconIds;

  /**
   * Fifteen status icon column ids, held as an array rather than a list.
   */
  public static final Integer[] statusIconIds = new Integer[] {
      columns.ColumnIds.STATUS_FIRST,
      columns.ColumnIds.STATUS_SECOND,
      columns.ColumnIds.STATUS_THIRD,
      columns.ColumnIds.STATUS_FOURTH,
      columns.ColumnIds.STATUS_FIFTH,
      columns.ColumnIds.STATUS_SIXTH,
      columns.ColumnIds.STATUS_SEVENTH,
      columns.ColumnIds.STATUS_EIGHTH,
      columns.ColumnIds.STATUS_NINTH,
      columns.ColumnIds.STATUS_TENTH,
      columns.ColumnIds.STATUS_ELEVENTH,
      columns.ColumnIds.STATUS_TWELFTH,
      columns.ColumnIds.STATUS_THIRTEENTH,
      columns.ColumnIds.STATUS_FOURTEENTH,
      columns.ColumnIds.STATUS_FIFTEENTH
  };

  /**
   * Starts as (null, null), so getCachedContractsIfValid returns null until setMarginOverrides
   * runs; each set replaces both halves.
   */
  public static ValuePair marginOverrides = new ValuePair(null, null);

  public static String getTitleText(Record record) {
    // Records of the ALTERNATE_TITLE security type show their alternate title, and every other
    // type shows the regular title.
    return record.getSecurityType() == SecurityType.ALTERNATE_TITLE ? record.getAlternateTitle() : record.getTitle();
  }

  /**
   * marginX is (start, end): left-to-right layouts put first into leftMargin and second into
   * rightMargin, and RTL swaps them; marginY is (top, bottom). A null or negative value leaves
   * that side alone. Example: LTR, marginX (8, null), marginY (-1, 4) sets left 8 and bottom 4 and
   * returns true. The params are changed in place and no layout pass is requested here; the result
   * is false when the params are not MarginLayoutParams.
   */
  public static boolean applyMargins(View v, ValuePair marginX, ValuePair marginY) {
    boolean updated = false;
    ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
      final boolean rtl = BaseUIUtil.isRtl();
      {
        Integer margin = (Integer) (rtl ? marginX.second() : marginX.first());
        if ((margin != null) && (margin > -1)) {
          ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
          if (params.leftMargin != margin) {
            params.leftMargin = margin;
            updated = true;
          }
        }
      }
      {
        Integer margin = (Integer) (rtl ? marginX.first() : marginX.second());
        if ((margin != null) && (margin > -1)) {
          ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
          if (params.rightMargin != margin) {
            params.rightMargin = margin;
            updated = true;
          }
        }
      }
      {
        Integer margin = (Integer) marginY.first();
        if ((margin != null) && (margin > -1)) {
          ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
          if (params.topMargin != margin) {
            params.topMargin = margin;
            updated = true;
          }
        }
      }
      {
        Integer margin = (Integer) marginY.second();
        if ((margin != null) && (margin > -1)) {
          ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
          if (params.bottomMargin != margin) {
            params.bottomMargin = margin;
            updated = true;
          }
        }
      }
    }
    return updated;
  }

  public static boolean isOrderEditable(Record record) {
    SecurityType type = SecurityType.fromCode(record.getSecTypeCode());
    // Editable only when the security type blocks neither orders nor editing, the record's order
    // types allow editing, and the record is active.
    return !type.blocksOrders()
        && !type.blocksEditing()
        && OrderTypes.isEditable(record.getOrderTypes())
        && !record.isInactive();
  }

  public static boolean isMarkedTypeMatch(String types, boolean allowed) {
    // A types string that StringUtils.isNull rejects never matches, whatever allowed is.
    return !StringUtils.isNull(types) && types.contains(SecurityType.MARKED.key()) && allowed;
  }

  public static boolean canShowTitle(Record record) {
    // All five must hold; the session tracker check comes first.
    return ControlRegistry.getInstance().getSessionTracker().isAvailable()
        && SecurityType.hasTitle(record.getSecurityType())
        && !record.isInactive()
        && !record.isHidden()
        && StringUtils.isNotNull(record.getTitle());
  }

  public static boolean hasSymbolMatch(RecordWithLegs row) {
    // A null row gives false.
    return row != null && isKeywordMatch(row.getTypes());
  }

  public static boolean isKeywordMatch(String types) {
    return !StringUtils.isNull(types) && types.contains(SecurityType.KEYWORD.key());
  }

  public static boolean isMatchingType(SecurityType type) {
    // True only for the SESSION type and only while the session tracker is enabled.
    return StringUtils.areEqual(type, SecurityType.SESSION) &&
        ControlRegistry.getInstance().getSessionTracker().isEnabled();
  }

  public static Pair getMarketStatusPair(Record record, Context context) {
    final long currentTime = System.currentTimeMillis();
    final Long closeTime = record.getCloseTime();
    final Long openTime = record.getOpenTime();
    // A missing time becomes -1, which fails the >= 0 checks below, so that side yields no
    // countdown.
    final long timeToClose = closeTime != null ? (closeTime - currentTime) : -1;
    final long timeToOpen = openTime != null ? (openTime - currentTime) : -1;

    Boolean isOpen = null;
    String timeFormatted = null;

    // Any status other than CLOSED counts as open and counts down to the close; CLOSED counts down
    // to the next open, and a time already past gives null. Example: open with closeTime 90
    // minutes ahead gives timeToClose 5,400,000 ms, which is under a day, so formatDuration uses
    // hours and minutes and the pair is (true, that text).
    if (record.getMktOpenStatus() != Record.MktOpenStatus.CLOSED && timeToClose >= 0) {
      isOpen = true;
      timeFormatted = formatDuration(timeToClose, context);
    } else if (record.getMktOpenStatus() == Record.MktOpenStatus.CLOSED && timeToOpen >= 0) {
      isOpen = false;
      timeFormatted = formatDuration(timeToOpen, context);
    }
    if (isOpen != null && StringUtils.isNotNull(timeFormatted)) {
      return new Pair(isOpen, timeFormatted);
    }

    return null;
  }

  public static String getDisclosureText() {
    return ResourceStrings.formatString(StringIds.DISCLOSURES_LINK, FeaturesHelper.Disclosures.getParam());
  }

  public static String getDisclosuresUrl() {
    // Appends a fixed path segment to the DISCLOSURES tool URL.
    return MobileTool.DISCLOSURES.url() + "/4746";
  }

  public static String formatDuration(long duration, Context c) {
    // Duration.toDays truncates, so 47 hours gives 1 day and shows as one day, not two.
    Duration d = Duration.ofMillis(duration);

    final long days = d.toDays();
    String text;
    // Under a day the text is hours then minutes, each number highlighted and followed by its
    // suffix; both numbers come from DateUtils2 applied to the raw milliseconds.
    if (days < 1) {
      text = formatHighlighted(String.valueOf(DateUtils2.getHours(duration)), c)
          + ResourceStrings.getString(StringIds.HOURS_SUFFIX) + " " +
          formatHighlighted(String.valueOf(DateUtils2.getMinutes(duration)), c)
          + ResourceStrings.getString(StringIds.MINUTES_SUFFIX);
      return text;
    }
    text = formatHighlighted(String.valueOf(days), c);
    // The singular DAY is used only for exactly one whole day; both forms are lower-cased.
    text += days > 1 ? ResourceStrings.getString(StringIds.DAYS).toLowerCase() : ResourceStrings.getString(StringIds.DAY).toLowerCase();
    return text;
  }

  public static String formatHighlighted(String value, Context c) {
    // Without a context the colour is 0, printed as #000000.
    int colorCode = c != null ? BaseUIUtil.getColor(c, ColorIds.HIGHLIGHT) : 0;

    // The mask drops the alpha byte, so 0xFF33B5E5 becomes #33B5E5.
    String color_str = String.format("#%06X", 0xFFFFFF & colorCode);
    // Returns an HTML fragment, a bold number in a font colour followed by a non-breaking space,
    // so callers must render it as HTML.
    return String.format("<font color='%s'><b>" + value + "</b></font>&nbsp;",  color_str);
  }

  public static int countCancellableOrders(final OrdersModel ordersModel) {
    // Values that are not OrderInfo are skipped and a null map counts 0; countFilledOrders and
    // countOrders walk the map the same way with a different test.
    Map orders = ((ManagerHolder)ordersModel.getManager()).getOrdersManager().getOrders();
    int count = 0;
    if (orders != null) {
      for (Object order : orders.values()) {
        if (order instanceof OrderInfo && OrderStatus.cancellationAllowed(((OrderInfo)order).getStatus())) {
          count++;
        }
      }
    }
    return count;
  }

  public static ContractDetailsData[] getCachedContractsIfValid(final int orderId) {
    // The stored id is passed through Logger.toInt with Integer.MIN_VALUE as its second argument
    // and compared with orderId; on a mismatch null is returned.
    return Logger.toInt((Integer)marginOverrides.first(), Integer.MIN_VALUE) == orderId ?
        (ContractDetailsData[])marginOverrides.second() : null;
  }

  public static String getCurrencyName(String currencyCode) {
    try {
      // Currency.getInstance throws IllegalArgumentException for a code that is not an ISO 4217
      // currency, which becomes null here; the display name follows the default locale.
      return CodecUtils.normalize(Currency.getInstance(currencyCode).getDisplayName());
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  public static CharSequence formatInfo(Contract contract) {
    String symbol = contract.getSymbol();
    return Contract.format(contract.getSecType(), symbol, contract.getLocalSymbol(), contract.getExpiry(), contract.getStrike(), contract.getRight(), contract.getExchange(), contract.getCurrency());
  }

  public static int countFilledOrders(final OrdersModel ordersModel) {
    Map orders = ((ManagerHolder)ordersModel.getManager()).getOrdersManager().getOrders();
    int count = 0;
    if (orders != null) {
      for (Object order : orders.values()) {
        if (order instanceof OrderInfo && OrderStatus.orderFilled(((OrderInfo)order).getStatus())) {
          count++;
        }
      }
    }
    return count;
  }

  public static int countOrders(final OrdersModel ordersModel) {
    Map orders = ((ManagerHolder)ordersModel.getManager()).getOrdersManager().getOrders();
    int count = 0;
    if (orders != null) {
      for (Object order : orders.values()) {
        if (order instanceof OrderInfo) {
          count++;
        }
      }
    }
    return count;
  }

  public static String getContractDescription(Intent intent) {
    // Reads the same extra key that openContractDetails writes; a null intent or a missing extra
    // gives null.
    ContractDetailsData data = intent != null ? (ContractDetailsData) intent.getParcelableExtra("atws.contractdetails.data") : null;
    // Combos report the COMPOSITE key instead of their description.
    return data != null ? data.getContractInfo().isCombo() ? SecurityType.COMPOSITE.key() : data.getDescription() : null;
  }

  public static Spannable createSpannableWithIcon(Context c, int stringId) {
    String text = ResourceStrings.getString(stringId);
    Spannable span = new SpannableString(text);
    Drawable drawable;
    // Taking a fresh copy from the constant state and calling mutate() makes the white tint apply
    // only to this span, not to other users of the drawable.
    drawable = AppCompatResources.getDrawable(c, DrawableIds.INLINE_ICON).getConstantState().newDrawable().mutate();

    DrawableCompat.setTint(drawable, Color.WHITE);

    final float scale = BaseUIUtil.getDensity();
    // 14 dp in pixels: at density 2.0 the icon is 28 by 28.
    final int width = (int) (14 * scale);
    drawable.setBounds(0, 0, width, width);
    // The icon covers the text from the first '{' through the first '}' inclusive, so in "Tap {x}
    // here" it covers "{x}"; the string must contain both, with '{' first, or setSpan throws.
    span.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), text.indexOf("{"), text.indexOf("}") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return span;
  }

  public static boolean isPortfolioPosition(Record record) {
    return PositionUtils.isPosition(record);
  }

  public static void openDisclosures(View view) {
    BaseUIUtil.openUrl(view.getContext(), getDisclosuresUrl());
  }

  public static void openContractDetails(Activity ctx, Position position, String orderFlag) {
    final ContractDetailsData data = ContractDetailsData.fromPosition(position);
    data.getOrderParams().setOrderFlag(orderFlag);
    // The live-data activity is chosen only when the position has live data and the feature is on.
    boolean isLiveData = position.hasLiveData() && FeaturesHelper.getInstance().isLiveDataEnabled();
    Class contractDetailsClass = ServiceLocator.getActivityFactory().getContractDetailsActivity(isLiveData);
    Intent intent = new Intent(ctx, contractDetailsClass);
    intent.putExtra("atws.contractdetails.data", data);
    intent.putExtra("atws.contractdetails.availableChartPeriods", position.getAvailableChartPeriods());
    // The result comes back to ctx.onActivityResult under RequestCodes.CONTRACT_DETAILS.
    ctx.startActivityForResult(intent, RequestCodes.CONTRACT_DETAILS);
  }

  public static void setMarginOverrides(int orderId, ContractDetailsData[] contracts) {
    // Replaces the whole slot, dropping any contracts stored for an earlier order.
    marginOverrides = new ValuePair(orderId, contracts);
  }

  public static void setDisclosureLink(TextView tv) {
    tv.setText(getDisclosureText());
    // A click opens the disclosures URL in the clicked view's context.
    tv.setOnClickListener(v -> openDisclosures(v));
  }

  public static boolean isContractDetailsAllowed(Record record) {
    // A null record is checked as type NONE and passes the flag test.
    SecurityType type = record == null ? SecurityType.NONE : SecurityType.fromCode(record.getSecTypeCode());
    // The record needs no option flag or blank flags; then the type must be supported and not
    // excluded, and contract details must be enabled.
    return (record == null || !OptionFlagHelper.hasFlag(record) || StringUtils.isBlank(record.getFlags())) &&
        !SecurityType.isExcluded(type)
        && SecurityType.isSupported(type)
        && control.FeatureFlags.isContractDetailsEnabled();
  }

  /** A swap (sell the holding, buy another stock with its value) starts from a stock. */
  public static boolean isSwapEligible(Record record) {
    // equals is called on the stock code, so a record whose getSecType() is null gives false.
    return record != null && SecurityType.STK.code().equals(record.getSecType());
  }

  /** The contract of the record can be traded here (it is not flagged non-tradeable). */
  public static boolean isSwapTradable(Record record) {
    // A null record gives false.
    return record != null && OptionFlagHelper.isAllowed(record);
  }
}
