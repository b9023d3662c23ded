/*
 * Wide table column that draws one order as a card. The card shows an icon, a size bar, a title,
 * connector and corner shapes for chained orders, a footer, a detail line, a status line and a
 * time taken from the order reference. The holder finds its views once in its constructor, and
 * bindRow fills them for each row. Rows without an order are skipped, and their views stay as they
 * were. The date formatters and the GMT calendar are static, so every holder shares them.
 */
package atws.activity.portfolio;

import common.StringUtils;

import resources.ResourceStrings;

import dimensions.DimensionUtil;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import atws.activity.orders.AttachedOrderType;
import atws.shared.activity.orders.OrderUtils;
import atws.shared.orders.OrderStatus;
import atws.shared.ui.table.BaseTableRowFactory;
import atws.shared.ui.table.ColumnViewHolder;
import atws.shared.ui.table.WideColumn;
import atws.shared.util.BaseUIUtil;

import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

import control.OrderSide;

import orderrows.BaseOrderRow;
import app.orders.table.OrderRow;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import rows.TableRow;

import orders.OrderChain;
import orders.OrderInfo;

import app.lorrevik.OrderListUtils;

import utils.Logger;

import utils.TextFormatter;

import columns.ColumnIds;

public class OrderDetailsColumn extends BaseTableRowFactory implements WideColumn {

    public OrderDetailsColumn() {
        super(100, 3, -1, new String[] {""});
    }

    @Override
    public Integer[] getRequiredFields() {
        // This column needs only the ORDER field to be requested.
        return new Integer[] {ColumnIds.ORDER};
    }

    @Override
    public ColumnViewHolder createViewHolder(View view) {
        return new OrderDetailsHolder(view);
    }

    public static class OrderDetailsHolder extends ColumnViewHolder {

        public final ImageView orderIcon;
        public final ImageView attachedIcon;
        public final View quantityBar;
        public final TextView titleText;
        public final TextView detailText;
        public final TextView descriptionText;
        public final TextView statusText;
        public final TextView dateText;
        public final int tintColorAttr;
        public final TextView quantityText;
        public final View footerView;
        public final View bottomCornerView;
        public final View topCornerView;
        public final View attachedTopView;
        public final View attachedBottomView;
        public final View marginView;
        public final TextView timeOnlyText;

        /**
         * Reads 12-digit order references as GMT timestamps in the yyMMddHHmmss pattern. The
         * English locale keeps parsing independent of the device language.
         */
        public static final SimpleDateFormat ORDER_TIME_FORMAT = new SimpleDateFormat("yyMMddHHmmss", Locale.ENGLISH){
            {
                setTimeZone(TimeZone.getTimeZone("GMT"));
            }
        };
        /**
         * Uses the device locale and produces the month-and-day text shown for dates other than
         * today.
         */
        public static SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("MMM dd", Locale.getDefault());
        /**
         * Short time in the device's default style, used when the order date is today.
         */
        public static final DateFormat TIME_FORMAT = DateFormat.getTimeInstance(DateFormat.SHORT);
        /**
         * Shared by all holders. bindRow resets it with setTime before each comparison.
         */
        public static final Calendar GMT_CALENDAR = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

        public OrderDetailsHolder(View view) {
            super(view);
            orderIcon = (ImageView) view.findViewById(2131432197);
            attachedIcon = (ImageView) view.findViewById(2131427907);
            quantityBar = view.findViewById(2131428407);
            titleText = BaseUIUtil.findTextView(view, 2131431680);
            detailText = BaseUIUtil.findTextView(view, 2131431664);
            dateText = BaseUIUtil.findTextView(view, 2131431654);
            timeOnlyText = BaseUIUtil.findTextView(view, 2131431682);
            descriptionText = BaseUIUtil.findTextView(view, 2131431665);
            statusText = BaseUIUtil.findTextView(view, 2131431667);
            tintColorAttr = BaseUIUtil.getAttrColor(view, 2130970025);
            quantityText = BaseUIUtil.findTextView(view, 2131429135);
            footerView = view.findViewById(2131429353);
            bottomCornerView = view.findViewById(2131431486);
            topCornerView = view.findViewById(2131431485);
            attachedTopView = view.findViewById(2131428536);
            attachedBottomView = view.findViewById(2131428537);
            marginView = view.findViewById(2131431296);
            // The corner views get shapes with only bottom or only top corners rounded. They are
            // built once here, and bindRow only toggles their visibility.
            bottomCornerView.setBackground(new MaterialShapeDrawable(ShapeAppearanceModel.builder()
                    .setBottomLeftCorner(CornerFamily.ROUNDED, ResourceStrings.getDimension(2131166653))
                    .setBottomRightCorner(CornerFamily.ROUNDED, ResourceStrings.getDimension(2131166653))
                    .build()));
            topCornerView.setBackground(new MaterialShapeDrawable(ShapeAppearanceModel.builder()
                    .setTopLeftCorner(CornerFamily.ROUNDED, ResourceStrings.getDimension(2131166653))
                    .setTopRightCorner(CornerFamily.ROUNDED, ResourceStrings.getDimension(2131166653))
                    .build()));
        }

        @Override
        public void bindRow(TableRow row) {
            BaseOrderRow orderRow = (BaseOrderRow) row;
            OrderInfo order = orderRow.getOrder();
            // A row with no order returns before anything is updated.
            if (order == null) return;
            OrderListUtils.setIcon(orderIcon, orderRow.getIconType());

            // Only an OrderRow supplies a size level. Any other row gets 0, which hides the bar;
            // the same value is also passed to getLink.
            int quantity = orderRow instanceof OrderRow ? ((OrderRow) orderRow).getSizeLevel() : 0;
            if (quantity == 0) {
                quantityBar.setVisibility(View.GONE);
            } else {
                ViewGroup.LayoutParams params = quantityBar.getLayoutParams();
                // The bar width comes from scaling the base dimension by the size level with
                // DimensionUtil.scale.
                params.width = DimensionUtil.scale(quantity, ResourceStrings.getDimensionPixelSize(2131166763));
                quantityBar.setLayoutParams(params);
                quantityBar.setVisibility(View.VISIBLE);
            }

            titleText.setText(OrderListUtils.getTitle(orderRow));
            OrderChain attachedOrder = order.getAttachedOrder();
            // Without an attached chain, link is null and all four connector and corner views are
            // hidden.
            OrderChain.Link link = attachedOrder != null ? attachedOrder.getLink(quantity) : null;
            BaseUIUtil.setVisible(attachedTopView, link != null && link.hasTopConnector());
            BaseUIUtil.setVisible(attachedBottomView, link != null && link.hasBottomConnector());
            BaseUIUtil.setVisible(bottomCornerView, link != null && link.hasBottomCorner());
            BaseUIUtil.setVisible(topCornerView, link != null && link.hasTopCorner());

            boolean footerIsVisible = OrderListUtils.hasFooter(order);
            BaseUIUtil.setVisible(footerView, footerIsVisible);
            if (footerIsVisible) {
                ShapeAppearanceModel.Builder shapeAppearanceBuilder = ShapeAppearanceModel.builder();
                int bottomMargin = 0;
                // Only the last order in a chain gets rounded bottom corners on its footer and a
                // bottom margin. Otherwise the footer is square and its margin is reset to 0 on
                // every bind.
                if (attachedOrder != null && attachedOrder.isLast()) {
                    shapeAppearanceBuilder.setBottomLeftCorner(CornerFamily.ROUNDED, ResourceStrings.getDimension(2131166655));
                    shapeAppearanceBuilder.setBottomRightCorner(CornerFamily.ROUNDED, ResourceStrings.getDimension(2131166655));
                    bottomMargin = ResourceStrings.getDimensionPixelSize(2131166656);
                }
                ViewGroup.MarginLayoutParams footerViewLayoutParams = (ViewGroup.MarginLayoutParams) footerView.getLayoutParams();
                footerViewLayoutParams.bottomMargin = bottomMargin;
                footerView.setLayoutParams(footerViewLayoutParams);

                footerView.setBackground(new MaterialShapeDrawable(shapeAppearanceBuilder.build()));
                // The footer tint comes from the order's override name.
                footerView.setBackgroundTintList(ColorStateList.valueOf(OrderListUtils.getFooterColor(order.getOverrideName(), footerView.getContext())));
            }

            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) marginView.getLayoutParams();
            // Indented chain members get a start margin equal to the sum of two dimensions. All
            // others get 0.
            marginLayoutParams.setMarginStart(attachedOrder != null && attachedOrder.hasIndent() ?
                    ResourceStrings.getDimensionPixelSize(2131166768) + ResourceStrings.getDimensionPixelSize(2131166767) : 0);

            // A tradable order never shows the detail line. Other orders show it only when the
            // resolved description is not empty.
            String detailResult = order.isTradable() ? null : OrderUtils.resolveOrderDescription(orderRow);
            if (StringUtils.isNotEmpty(detailResult)) {
                detailText.setText(detailResult);
                detailText.setVisibility(View.VISIBLE);
            } else {
                detailText.setVisibility(View.GONE);
            }
            dateText.setText(BaseUIUtil.toDisplayText(BaseUIUtil.getOrderSummary(getContext(), order)));
            BaseUIUtil.setTextOrGone(quantityText, order.getExchangeName());
            AttachedOrderType attachedType = order.getAttachedType();
            if (attachedType != null) {
                attachedIcon.setImageResource(attachedType.getIconResId());
            }
            // The icon image is set only when an attached type exists, but visibility is updated
            // either way.
            BaseUIUtil.setVisible(attachedIcon, attachedType != null);

            String dayOfWeek = "";
            String timeOfDay = "";
            Date date = null;

            // The order reference is parsed as the order time. An empty reference leaves date null
            // without logging.
            String orderTime = order.getOrderRef();
            // Only 12-character refs are parsed. Other lengths or a parse failure leave date null
            // and the time view cleared.
            if (StringUtils.isNotEmpty(orderTime)) {
                int length = orderTime.length();
                if (length == 12) {
                    try {
                        date = ORDER_TIME_FORMAT.parse(orderTime);
                        dayOfWeek = DAY_FORMAT.format(date);
                        timeOfDay = TIME_FORMAT.format(date);
                    } catch (ParseException e) {
                        Logger.warn("unable to parse order time '" + orderTime + "'");
                    }
                } else {
                    Logger.warn("unsupported order time len=" + length);
                }
            }

            if (date != null) {
                // Today is taken in GMT to match the date, which was parsed in GMT.
                Calendar today = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                GMT_CALENDAR.setTime(date);
                // A GMT date equal to the current GMT date shows the short time. Any other shows
                // "MMM dd".
                timeOnlyText.setText(GMT_CALENDAR.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                        && GMT_CALENDAR.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR) ? timeOfDay : dayOfWeek);
            } else {
                timeOnlyText.setText("");
            }

            // The default status text is formatted from the algo name or lot size. A buy or sell
            // side swaps in the trading class if the order is filled, or the local symbol if not,
            // but only when that value is not empty.
            String sharedName = OrderUtils.getQuantityOrDefault(order.getAlgoName(), order.getLotSize());
            String mainTitle = ResourceStrings.formatString(2132083736, sharedName);
            OrderSide side = OrderSide.NONE;
            Character charSide = orderRow.getSide();
            if (charSide != null) {
                // When the row has no side character, side stays NONE and neither alternative
                // title is used.
                side = OrderSide.fromChar(charSide);
            }

            if (side.isBuy() || side.isSell()) {
                if (OrderStatus.orderFilled(orderRow.status())) {
                    String tradingClass = order.getTradingClass();
                    if (StringUtils.isNotEmpty(tradingClass)) {
                        mainTitle = ResourceStrings.formatString(2132083734, sharedName, tradingClass);
                    }
                } else {
                    String localSymbol = order.getLocalSymbol();
                    if (StringUtils.isNotEmpty(localSymbol)) {
                        mainTitle = ResourceStrings.formatString(2132083735, sharedName, StringUtils.notNull(localSymbol));
                    }
                }
            }
            statusText.setText(mainTitle);
            // The description is formatted with the resolved side, so a NONE side also reaches the
            // formatter.
            descriptionText.setText(TextFormatter.formatDescription(descriptionText.getContext(), StringUtils.notNull(orderRow.getDescription()), side));
        }
    }
}
