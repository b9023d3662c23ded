package atws.activity.orders;

import android.view.View;
import android.widget.TextView;

import app.ids.ViewIds;

import atws.shared.ui.table.BaseTableRowFactory;
import atws.shared.ui.table.ColumnViewHolder;
import atws.shared.util.BaseUIUtil;

import orderrows.BaseOrderRow;

import orders.OrderInfo;

import rows.TableRow;

/**
 * The one column of a compact order row (the contract details' orders section and order sheet): the
 * order's side, size and type in its title, its price below, and its status, in the row's title,
 * subtitle and status views.
 */
public class CompactOrderRowColumn extends BaseTableRowFactory {
    private final CompactOrderRowViewHolder.CompactOrderRowViewHolderParams m_params;

    public CompactOrderRowColumn(CompactOrderRowViewHolder.CompactOrderRowViewHolderParams params) {
        super("compact_order_row", 100);
        m_params = params;
    }

    @Override
    public ColumnViewHolder createColumnViewHolder(View view) {
        return new CompactOrderRowViewHolder(view, m_params);
    }

    /** Shows one order row in a compact row's views (a view the layout lacks is left out). */
    public static class CompactOrderRowViewHolder extends ColumnViewHolder {
        private final CompactOrderRowViewHolderParams m_params;
        private final TextView m_title;
        private final TextView m_subtitle;
        private final TextView m_status;
        private final TextView m_account;
        private final View m_groupingLine;
        private final View m_chevron;

        public CompactOrderRowViewHolder(View view, CompactOrderRowViewHolderParams params) {
            super(view);
            m_params = params;
            m_title = BaseUIUtil.findTextView(view, ViewIds.title);
            m_subtitle = BaseUIUtil.findTextView(view, ViewIds.subtitle);
            m_status = BaseUIUtil.findTextView(view, ViewIds.status);
            m_account = BaseUIUtil.findTextView(view, ViewIds.details);
            m_groupingLine = view.findViewById(atws.app.R.id.separator);
            m_chevron = view.findViewById(atws.app.R.id.section_chevron);
        }

        @Override
        public void updateValue(TableRow row) {
            if (row instanceof BaseOrderRow) {
                update((BaseOrderRow) row);
            }
        }

        /** Shows the order of the row. */
        public void update(BaseOrderRow row) {
            OrderInfo order = row.orderInfo();
            if (order == null) {
                return;
            }
            setText(m_title, join(m_params.showSymbol ? order.getDescription() : null, order.getOrderTypeText()));
            setText(m_subtitle, order.getPriceText());
            setText(m_status, m_params.showStatus ? order.getStatusText() : null);
            setText(m_account, m_params.showAccount ? row.account() : null);
            if (m_groupingLine != null) {
                BaseUIUtil.setVisibleOrGone(m_groupingLine, m_params.groupingLine == CompactOrderRowViewHolderParams.GroupingLineVisibilityLevel.SHOW_ALL);
            }
            if (m_chevron != null) {
                BaseUIUtil.setVisibleOrGone(m_chevron, m_params.showChevron);
            }
        }

        private static String join(String a, String b) {
            return a == null || a.isEmpty() ? b : (b == null || b.isEmpty() ? a : a + " " + b);
        }

        private static void setText(TextView view, String text) {
            if (view != null) {
                view.setText(text);
                BaseUIUtil.setVisibleOrGone(view, text != null && !text.isEmpty());
            }
        }

        /**
         * What a compact row shows: the contract (a list of one contract's orders leaves it out), the
         * status, the line that groups the orders of one bracket, the account, and the chevron of a
         * row that opens the order.
         */
        public static class CompactOrderRowViewHolderParams {
            public enum GroupingLineVisibilityLevel { SHOW_ALL, HIDE_ALL }

            public final boolean showSymbol;
            public final boolean showStatus;
            public final GroupingLineVisibilityLevel groupingLine;
            public final boolean showAccount;
            public final boolean showChevron;

            /** A row of a contract's orders list: status, grouping lines and the chevron, no symbol or account. */
            public CompactOrderRowViewHolderParams() {
                this(false, true, GroupingLineVisibilityLevel.SHOW_ALL, false, true);
            }

            public CompactOrderRowViewHolderParams(boolean showSymbol, boolean showStatus, GroupingLineVisibilityLevel groupingLine,
                                                   boolean showAccount, boolean showChevron) {
                this.showSymbol = showSymbol;
                this.showStatus = showStatus;
                this.groupingLine = groupingLine;
                this.showAccount = showAccount;
                this.showChevron = showChevron;
            }
        }
    }
}
