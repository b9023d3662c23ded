/*
 * Binds one row of an orders table into a list item view. Recurring investment rows get a schedule
 * title and a next-run date; other order rows get a side-and-quantity title, an order type
 * subtitle, the parsed order time, status icons and an optional swap second line. The constructor
 * chooses once between the global layout (a logo plus its own status icons) and the local one, and
 * update() then writes into whichever views were chosen. Logos are requested through the caller's
 * LogoLoader and bound through a LogoImageBinder that exists only for the global layout. Compact
 * rows get first, middle, last or single backgrounds from their position in the adapter.
 */
package app.details.views;

import app.contract.ConidExchange;
import app.contract.SecurityType;

import resources.ResourceStrings;

import app.ids.AttrIds;
import app.ids.DrawableIds;
import app.ids.LayoutIds;
import app.ids.StringIds;
import app.ids.ViewIds;

import app.orders.table.AbstractOrdersPage;
import app.orders.table.InvestmentOrderRow;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import atws.shared.control.AEventSide;
import atws.shared.logos.LogoImageBinder;
import atws.shared.orders.OrderStatus;
import atws.shared.recurringinvestment.RecurringInvestmentRow;
import atws.shared.ui.table.ColumnViewHolder;
import atws.shared.util.AccessibilityUtil;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.ConnectionUtils;
import atws.shared.util.ThemeUtil;

import control.OrderSide;
import control.Record;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import orders.OrderInfo;
import orders.OrderTypeToken;

import orderrows.BaseOrderRow;

import sections.SectionHeaderRow;

import rows.TableRow;

import app.lorrevik.OrderListUtils;

import utils.DateUtils2;
import utils.Logger;
import utils.RecurringInvestmentFormatter;

import common.StringUtils;

public class OrderRowViewHolder extends ColumnViewHolder {

    /**
     * Parses the raw order time with a fixed English locale and the GMT zone, so the same 12-digit
     * string gives the same instant on any device.
     */
    public static final SimpleDateFormat orderTimeParser = new SimpleDateFormat("yyMMddHHmmss", Locale.ENGLISH) {
      {
        setTimeZone(TimeZone.getTimeZone("GMT"));
      }
    };
    /**
     * Formats the parsed order date as a month abbreviation and a day in the device locale; the
     * result goes to the date view.
     */
    public static SimpleDateFormat shortDateFormat = new SimpleDateFormat("MMM dd", Locale.getDefault());
    public static final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    /**
     * Ids of the row's text and icon views, handed to AccessibilityUtil.applyAccessibility in the
     * constructor.
     */
    public static final List logoViewIds = Collections.unmodifiableList(Arrays.asList(new Integer[]{ViewIds.title, ViewIds.subtitle,
            ViewIds.status, ViewIds.order_info, ViewIds.status_icon, ViewIds.date, ViewIds.time}));
    public final AbstractOrdersPage adapter;
    public final View detailsRow;
    public final TextView detailView;
    public final String logoId;
    public final ImageView logoView;
    public final LogoImageBinder logoLoader;
    /**
     * Caller's hook for fetching logos; when it is null, no logo is requested or bound.
     */
    public final LogoLoader logoListener;
    public final boolean isCompact;
    public final TextView dateView;
    public final TextView subtitleView;
    public final TextView timeView;
    public final TextView titleView;
    public final View swapRow;
    public final TextView swapText;
    public final TextView swapSubtitle;
    public final ImageView swapLogo;
    public final View rootView;
    public final ImageView statusIcon;
    public final ImageView swapStatusIcon;
    public final TextView statusView;

    /**
     * Looks up every child view once, so update() can run again and again on recycled views.
     * requireViewById throws if an id is missing, so both the local and the global status icon
     * variants must exist in every layout used here.
     */
    public OrderRowViewHolder(View view, boolean isCompact, AbstractOrdersPage adapter, LogoLoader logoLoader, boolean isInvestment) {
      super(view);
      logoId = ThemeUtil.getThemeType(view.getContext()).getIdForLogo();
      this.logoListener = logoLoader;
      this.rootView = view;
      titleView = BaseUIUtil.findTextView(view, ViewIds.title);
      subtitleView = BaseUIUtil.findTextView(view, ViewIds.subtitle);
      statusView = BaseUIUtil.findTextView(view, ViewIds.status);
      dateView = BaseUIUtil.findTextView(view, ViewIds.date);
      timeView = BaseUIUtil.findTextView(view, ViewIds.time);
      detailView = BaseUIUtil.findTextView(view, ViewIds.details);
      detailsRow = view.findViewById(ViewIds.details_row);
      // Investment rows never use the global layout, whatever the page-wide
      // AbstractOrdersPage.isGlobal flag says.
      boolean isGlobal = !isInvestment && AbstractOrdersPage.isGlobal;

      logoView = view.findViewById(ViewIds.logo);
      ImageView localStatusIcon = view.requireViewById(ViewIds.status_icon);

      ImageView secondStatusIcon = view.requireViewById(ViewIds.status_icon_global);

      // Global layout shows the logo and its own status icon
      BaseUIUtil.setVisibleOrGone(localStatusIcon, !isGlobal);
      BaseUIUtil.setVisibleOrGone(secondStatusIcon, isGlobal);
      BaseUIUtil.setVisibleOrGone(logoView, isGlobal);
      // Later status binding touches only this chosen icon; the other variant stays hidden.
      this.statusIcon = isGlobal ? secondStatusIcon : localStatusIcon;
      LogoImageBinder loader;
      // The binder is created only for the global layout, so a null logoLoader later means no
      // logos are drawn.
      if (isGlobal) {
        loader = new LogoImageBinder(view.getContext(), false);
      } else {
        loader = null;
      }
      this.logoLoader = loader;
      // Compact rows start with the details row hidden, and update() keeps it hidden for them.
      if (isCompact) {
        detailsRow.setVisibility(View.GONE);
      }
      this.isCompact = isCompact;
      this.adapter = adapter;


      AccessibilityUtil.applyAccessibility(view, logoViewIds);

      swapRow = view.findViewById(ViewIds.swap_row);
      swapText = BaseUIUtil.findTextView(swapRow, ViewIds.swap_title);
      swapSubtitle = BaseUIUtil.findTextView(swapRow, ViewIds.swap_subtitle);
      swapLogo = view.findViewById(ViewIds.swap_logo);

      // The swap row repeats the local/global icon choice so that the swap line matches the main
      // line.
      ImageView swapRowStatusIcon = swapRow.requireViewById(ViewIds.swap_status_icon);
      ImageView secondSwapStatusIcon = view.requireViewById(ViewIds.swap_status_icon_global);
        BaseUIUtil.setVisibleOrGone(swapRowStatusIcon, !isGlobal);
        BaseUIUtil.setVisibleOrGone(secondSwapStatusIcon, isGlobal);
        BaseUIUtil.setVisibleOrGone(swapLogo, isGlobal);
        swapStatusIcon = isGlobal ? secondSwapStatusIcon : swapRowStatusIcon;

    }

    /**
     * Maps a status id to a background drawable. An empty status, PRE_SUBMITTED, SUBMITTED and any
     * status other than FILLED or CANCELLED all get the active background.
     */
    private static int getStatusColor( String status) {
      if (!StringUtils.isNotEmpty(status)) {
        return DrawableIds.status_bg_active;
      }
        OrderStatus orderStatus = OrderStatus.getById(status);
      switch (orderStatus) {
          case PRE_SUBMITTED:
          case SUBMITTED:
            return DrawableIds.status_bg_active;
          case FILLED:
            return DrawableIds.status_bg_filled;
          case CANCELLED:
            return DrawableIds.status_bg_cancelled;
          default:
            return DrawableIds.status_bg_active;
        }
    }

    /**
     * Uses the same mapping as getStatusColor but resolves a theme colour attribute for the status
     * text, so the background and the text colour agree for a given status.
     */
    public static int getStatusTextColor(Context context,  String status) {
      if (!StringUtils.isNotEmpty(status)) {
        return BaseUIUtil.getThemeColor(context, AttrIds.status_text_active);
      }

        OrderStatus orderStatus = OrderStatus.getById(status);
      switch (orderStatus) {
        case PRE_SUBMITTED:
        case SUBMITTED:
          return BaseUIUtil.getThemeColor(context, AttrIds.status_text_active);
        case FILLED:
          return BaseUIUtil.getThemeColor(context, AttrIds.status_text_filled);
        case CANCELLED:
          return BaseUIUtil.getThemeColor(context, AttrIds.status_text_cancelled);
        default:
          return BaseUIUtil.getThemeColor(context, AttrIds.status_text_active);
      }
    }

    /**
     * Either view may be null; update() passes a null text view so that only icons are set. The
     * text prefers the localized status and falls back to the raw id. A zero drawable id clears
     * the background instead of setting one.
     */
    public static void bindStatus( TextView textView, ImageView iconView,  String status,  final String localizedStatus) {
      if (textView != null) {
        textView.setText(StringUtils.isNotEmpty(localizedStatus) ? localizedStatus : status);
        int statusColor = getStatusColor(status);
        if (statusColor != 0) {
          textView.setBackgroundResource(statusColor);
        } else {
          textView.setBackgroundDrawable(null);
        }
        textView.setTextColor(getStatusTextColor(textView.getContext(), status));
      }
      boolean iconVisible = iconView != null;
      if (iconVisible) {
          // The icon and its accessibility description both come from the OrderStatus looked up
          // from the raw id.
          OrderStatus orderStatus = OrderStatus.getById(status);
        iconView.setImageResource(orderStatus.getHsbcIconResId());

        iconView.setContentDescription(ResourceStrings.getFormattedString(StringIds.status_icon_description, orderStatus.getDisplayName()));
      }
      BaseUIUtil.setVisibleOrGone(iconView, iconVisible);
    }

  @Override
    public void update(int rowId, TableRow tr) {
      Character charSide;

      CharSequence title;
      CharSequence placeTitle;
      String subTitle = "";
      String time = "";
        if (!tr.isEmptyRow() && (tr instanceof BaseOrderRow)) {
          BaseOrderRow row = (BaseOrderRow) tr;
          if (tr instanceof InvestmentOrderRow) {
            InvestmentOrderRow orderRow = (InvestmentOrderRow) tr;
            if (detailsRow != null) {
              detailsRow.setVisibility(View.GONE);
            }
            if (isCompact) {
              // A row followed by a section header is drawn as the last one
              int backgroundRes;
              // Example with the rows order, order, header, order (count 4): row 0 is first, row 1
              // is last because row 2 is a header, and row 3 is last as the final row. Unlike
              // ordinary orders, this branch has no single case.
              if (rowId == 0) {
                backgroundRes = DrawableIds.row_bg_first;
              } else {
                int itemCount = adapter.getRowCount();
                if (rowId == itemCount - 1) {
                  backgroundRes = DrawableIds.row_bg_last;
                } else {
                  int nextRowId = rowId + 1;
                  if (nextRowId < itemCount && (adapter.getRows().get(nextRowId) instanceof SectionHeaderRow)) {
                    backgroundRes = DrawableIds.row_bg_last;
                  } else {
                    backgroundRes = DrawableIds.row_bg_middle;
                  }
                }
              }
              rootView.setBackgroundResource(backgroundRes);
            }
            RecurringInvestmentRow irow = orderRow.getRecurringInvestment();

              Record record = orderRow.getRecord();

            // The date slot shows a fixed recurring label and the time slot shows the next run
            // date; with no next date it gets an empty string, because time is still "" here.
            dateView.setText(StringIds.recurring);
            timeView.setText(irow.hasNextDate() ? DateUtils2.dateFormat.format(irow.getNextDate()) : time);
              RecurringInvestmentFormatter.updateStatusIcon(statusIcon, irow.hasNextDate());
            titleView.setSingleLine(false);
            titleView.setMaxLines(2);
            // Records with a prefix get an HTML-built name that includes the prefix; other records
            // get the plain name. The title is replaced only when that name is non-empty, so an
            // empty name leaves the previous text in place.
            if (ConnectionUtils.hasRecordPrefix(record)) {
              placeTitle = BaseUIUtil.fromHtml(ConnectionUtils.addRecordPrefix(titleView.getContext(), record.getName(), BaseUIUtil.getRecordTextBold(getContext(), record)));
            } else {
              placeTitle = record.getName();
            }
            if (StringUtils.isNotEmpty(placeTitle)) {
              titleView.setText(RecurringInvestmentFormatter.formatTitle(irow, placeTitle));
            }
            subtitleView.setText(RecurringInvestmentFormatter.formatSchedule(irow.getSchedule()));
          } else {
            titleView.setSingleLine(true);
            OrderInfo order = row.getOrder();
            // Logos are requested only in the global layout, with a listener set, an order present
            // and a contract/exchange pair on that order. The view is bound under a key taken from
            // its own hashCode, while the request is keyed by order id.
            if (!(logoListener == null || logoLoader == null || order == null)) {
              ConidExchange exchange = order.getConidExchange();
              if (exchange != null) {
                int conId = exchange.getConid();
                SecurityType secType = SecurityType.fromCode(order.getSecType());
                String orderId = order.getOrderId().toString();
                logoLoader.bind(logoView, conId, secType, String.valueOf(logoView.hashCode()));
                logoListener.requestLogo(orderId, conId, secType, logoId);
              }
            }

            if (order != null) {
              time = order.getOrderTime();
            }
            // Order time comes as a 12 character GMT timestamp
            if (StringUtils.isNotEmpty(time)) {
              int length = time.length();
              // A parsed value fills subTitle (shown in the date view) and time (shown in the time
              // view). Any other length, such as 10 characters, logs "len=10" and clears time. A
              // parse failure also clears time, and subTitle stays empty in both cases.
              if (length == 12) {
                try {
                  Date date = orderTimeParser.parse(time);
                  subTitle = shortDateFormat.format(date);
                  time = timeFormat.format(date);
                } catch (ParseException e) {
                  Logger.warning("unable to parse order time '" + time + "'");
                  time = "";
                }
              } else {
                Logger.warning("unsupported order time len=" + length);
                time = "";
              }
            } else {
              time = "";
            }
            // Any row type other than 0 is drawn as a secondary line with no date, no time, no
            // details and a smaller title. Type 0 shows the date and time at the normal title
            // size. In both cases the dimension is divided by BaseUIUtil.getScale() before
            // setTextSize.
            if (row.getRowType() != 0) {
              dateView.setText("");
              timeView.setText("");
              titleView.setTextSize(ResourceStrings.getDimension(LayoutIds.title_size_secondary) / BaseUIUtil.getScale());
              detailsRow.setVisibility(View.GONE);
              detailView.setVisibility(View.GONE);
            } else {
              dateView.setText(subTitle);
              timeView.setText(time);
              titleView.setTextSize(ResourceStrings.getDimension(LayoutIds.title_size) / BaseUIUtil.getScale());
              // The details badge row is shown only for non-compact rows that are not row 0.
              BaseUIUtil.setVisibleOrGoneAll(!isCompact && rowId != 0, detailsRow);
                BaseUIUtil.setBadgeText(detailView, order != null ? order.getDetailsText() : null);
            }
            if (isCompact) {
              int count = adapter.getRowCount();
              // Compact order background: "single" for a one-row table, "first" for row 0, and
              // "last" for the final row, e.g. row 3 of 4; everything else is "middle".
              int backgroundRes = count == 1 ? DrawableIds.row_bg_single : rowId == 0 ? DrawableIds.row_bg_first : rowId == count - 1 ? DrawableIds.row_bg_last : DrawableIds.row_bg_middle;
              rootView.setBackgroundResource(backgroundRes);
            }
            // The compact background is set before this return, so rows without an order still get
            // their position background.
            if (order == null) {
              return;
            }
              String orderStatus = order.getStatus();
            // Only icons are updated here; the status text view is handled at the end of this
            // method.
            bindStatus(null, statusIcon, orderStatus, order.getLocalizedStatus());
            bindStatus(null, swapStatusIcon, orderStatus, order.getLocalizedStatus());
            charSide = row.getSide();
              OrderSide side = OrderSide.fromCode(charSide);
            // Side 'F' uses the F_SIDE label directly instead of the label looked up from the
            // code.
            String leadingSideText = charSide == 'F' ? OrderSide.F_SIDE.getLabel() : side.getLabel();
            title = order.getDescription();
            // Without a description, the title is built from the side label, a space, the
            // formatted quantity (with filled quantity, unit and optional cash quantity), a space
            // and the formatted price.
            if (StringUtils.isEmpty(title)) {
              Double cashQuantityValue = null;
              Number cashQuantity = order.getCashQuantity();
              if (cashQuantity != null) {
                cashQuantityValue = cashQuantity.doubleValue();
              }
              title = TextUtils.concat(new CharSequence[]{leadingSideText, " ", OrderListUtils.formatQuantity(order.getQuantity(), order.getFilledQuantity(), order.getQuantityUnit(),  cashQuantityValue), " ", OrderListUtils.formatPrice(row)});
            }
            titleView.setText(title);
            // Swap orders show a second line with the swap target label and the swap symbol and,
            // when logos are enabled, a second logo. That logo's request key adds "_swap_row" to
            // the order id to keep it apart from the main row's request, and it reuses the main
            // order's security type.
            if (side == OrderSide.SWAP) {
              CharSequence swapOrderTitle = OrderSide.SWAP_TARGET.getLabel() + " " + order.getSwapSymbol();
              swapText.setText(swapOrderTitle);
              swapRow.setVisibility(View.VISIBLE);
              if (!(logoListener == null || logoLoader == null)) {
                int secondConId = new ConidExchange(order.getSwapContract()).getConid();
                String secondOrderId = order.getOrderId() + "_swap_row";
                   SecurityType secondSecType = SecurityType.fromCode(order.getSecType());
                logoLoader.bind(swapLogo, secondConId, secondSecType, String.valueOf(swapLogo.hashCode()));
                logoListener.requestLogo(secondOrderId, secondConId, secondSecType, logoId);
              }
            } else {
              swapRow.setVisibility(View.GONE);
            }
            // The subtitle falls back from the order type text to the token's display name,
            // followed by a space and the type suffix when one is present.
            placeTitle = order.getOrderTypeText();
            if (StringUtils.isEmpty(placeTitle)) {
                OrderTypeToken orderType = OrderTypeToken.fromCode(order.getOrderType());
                placeTitle = orderType.getDisplayName();
              String typeSuffix = order.getOrderTypeSuffix();
              if (StringUtils.isNotEmpty(typeSuffix)) {
                placeTitle = placeTitle + " " + typeSuffix;
              }
            }
            // Orders with a prefix, except event contracts, get the prefix span in front of the
            // type text. The swap subtitle always gets the same text as the main subtitle.
            if (ConnectionUtils.hasOrderPrefix(order) && !order.isEventContract()) {
              CharSequence titleWithExchange = TextUtils.concat(new CharSequence[]{BaseUIUtil.getOrderSpannableFromOrder(getContext(), order), " ", placeTitle});
              subtitleView.setText(titleWithExchange);
              swapSubtitle.setText(titleWithExchange);
            } else {
              subtitleView.setText(placeTitle);
              swapSubtitle.setText(placeTitle);
            }
            // The status text is hidden for side 'F' or when it is empty. For event contracts, the
            // event side's display name is appended when that side is known.
            if (charSide == 'F' || !StringUtils.isNotEmpty(order.getStatusText())) {
              statusView.setVisibility(View.GONE);
            } else {
              statusView.setVisibility(View.VISIBLE);
              String status = order.getStatusText();
              if (order.isEventContract()) {
                  AEventSide eventSide = AEventSide.side(order.getEventSide());
                if (eventSide != null && StringUtils.isNotEmpty(status)) {
                  status = status + " " + ResourceStrings.getString(eventSide.getDisplayName());
                }
              }
              statusView.setText(status);
            }
          }
        }
    }

    @Override
    public void update(TableRow tableRow) {
        update(0, tableRow);
    }

    /**
     * Implemented by the page to fetch a logo for an order id, contract id and security type under
     * the theme's logo id.
     */
    public interface LogoLoader {
        void requestLogo( String orderId, int conId, SecurityType secType,  String logoId);
    }
}
