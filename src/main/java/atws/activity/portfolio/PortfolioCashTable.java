/*
 * Row factory and view holder for cash rows in a portfolio table, with one market-value header
 * column. Two ids exist: the no-argument constructor uses "p.cash" and createCashTable uses
 * "pp.cash". Each created holder finds its symbol, market value and caption views, and bind fills
 * them from a CashRow and its Position. The caption shows only while a market value is shown.
 */
package atws.activity.portfolio;

import atws.app.R;
import common.StringUtils;

import resources.ResourceStrings;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import app.portfolio.rows.PortfolioModelsRowType;

import atws.shared.ui.component.PrivacyModeTextView;
import atws.shared.ui.table.BaseTableRowFactory;
import atws.shared.ui.table.RowHolder;
import atws.shared.util.BaseUIUtil;

import portfolio.CashRow;
import portfolio.Position;

import rows.TableRow;

import utils.Logger;

public class PortfolioCashTable extends BaseTableRowFactory {

    public PortfolioCashTable() {
        // Default id; createCashTable supplies the other one.
        this("p.cash");
    }

    //pp.cash
    public static PortfolioCashTable createCashTable() {
        return new PortfolioCashTable("pp.cash");
    }

    public PortfolioCashTable(String id) {
        super(id,
                100,
                3,
                2131427347,
                new String[]{ResourceStrings.getString(R.string.MARKET_VALUE)});
    }

    @Override
    public RowHolder createViewHolder(View view) {
        return new PortfolioCashViewHolder(view, getBackgroundRowType());
    }

    public static class PortfolioCashViewHolder extends PortfolioModelsRowType.PortfolioModelsRowViewHolder {
        public final TextView symbolView;
        public final PrivacyModeTextView marketValueView;
        public final TextView marketValueCaptionView;

        public PortfolioCashViewHolder(View view, int backgroundRowType) {
            super(view);
            this.symbolView = view.findViewById(2131427481);
            // The symbol and market value views are optional in the layout, so each gets its
            // content description only when it is found.
            if (this.symbolView != null) {
                BaseUIUtil.setContentDescriptionByMode(symbolView, symbolView.getText().toString(), "SYMBOL");
            }

            this.marketValueView = view.findViewById(2131427441);
            if (marketValueView != null) {
                BaseUIUtil.setContentDescriptionByMode(marketValueView, marketValueView.getText().toString(), "MARKET_VALUE");
            }
            this.marketValueCaptionView = view.findViewById(2131427442);
            BaseUIUtil.setContentDescriptionRes(marketValueCaptionView, 2132084905, "MARKET_VALUE_CAPTION");
        }

        @Override
        public void bind(TableRow row) {
            super.bind(row);
            // Rows that are not CashRow instances get only the base binding.
            if (row instanceof CashRow) {
                CashRow cashRow = (CashRow) row;
                Position position = cashRow.getPosition();
                // Without a position the method logs and returns, so the symbol and market value
                // views keep whatever text they held before.
                if (position == null) {
                    Logger.warning("no position for row: " + row);
                    return;
                }
                final String s = BaseUIUtil.formatTotalValue(cashRow.getCurrency());
                if (this.symbolView != null) {
                    this.symbolView.setText(s);
                }

                final String text = position.getMarketValue();
                // With no market value view in the layout, binding stops after the symbol.
                if (marketValueView == null) {
                    return;
                }
                // A non-empty value shows its text, a color chosen from that value and the
                // caption. An empty value blanks the text and hides the caption.
                if (StringUtils.isNotEmpty(text)) {
                    marketValueView.setText(text);
                    marketValueView.setTextColor(BaseUIUtil.getColorForType(position.getMarketValue(), itemView.getContext()));
                    Typeface typeface = marketValueView.getTypeface();
                    // Typeface.create derives a style from the current typeface; setting NORMAL
                    // for positions that are not frozen clears italics left by an earlier bind of
                    // this holder.
                    typeface = Typeface.create(typeface, position.isFrozen() ? Typeface.ITALIC : Typeface.NORMAL);
                    marketValueView.setTypeface(typeface);
                    marketValueCaptionView.setVisibility(View.VISIBLE);
                } else {
                    marketValueView.setText("");
                    marketValueCaptionView.setVisibility(View.GONE);
                }
            }
        }

        public String toString() {
            return "PortfolioCashViewHolder[rowType=" + getRowType() + "]";
        }
    }
}
