/*
 * Table row factory for the allocation model rows of the partition portfolio, creating a
 * PortfolioModelsRowViewHolder for each row view. The holder handles four partition types. A pie
 * row binds the pie chart and one legend line per slice. Cash and position rows cache a row height
 * shared through RowAnimation and return the item view, or its parent, for animation. A wizard row
 * uses the header. Legend lines live in a container whose first child is kept, while the rest are
 * rebuilt whenever the slice count changes.
 */
package app.portfolio.rows;

import atws.app.R;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import atws.shared.activity.partitions.PartitionedPortfolioRowType;
import atws.shared.activity.partitions.PieView;
import atws.shared.chart.ChartStyle;
import atws.shared.ui.component.LinkButton;
import atws.shared.ui.component.LinkTextView;
import atws.shared.ui.table.AdjustableTextView;
import atws.shared.ui.table.BaseTableRowFactory;
import atws.shared.ui.table.ColumnViewHolder;

import portfoliorows.PieData;
import portfoliorows.PieSlice;
import portfolio.PortfolioRow;
import portfolio.RowAnimation;

import java.util.List;

import app.attrs.AppContext;

import resources.ResourceStrings;

public class PortfolioModelsRowType extends BaseTableRowFactory {

    public PortfolioModelsRowType() {
        // Passes the pie row id and a single placeholder string to the base factory.
        super(50, 5, R.id.portfolio_pie_row, new String[]{ResourceStrings.getString(R.string.ALLOCATION_MODEL_PIE_PLACEHOLDER)});
    }

    @Override
    public ColumnViewHolder createViewHolder(View view) {
        return new PortfolioModelsRowViewHolder(view);
    }

    public static class PortfolioModelsRowViewHolder extends BasePartitionPortfolioRowViewHolder {
        public LayoutInflater inflater;
        public LinearLayout rowContainer;
        public AdjustableTextView totalView;
        public PieView pieView;

        public PortfolioModelsRowViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public View findTypeView(PartitionedPortfolioRowType rowType) {
            // Wizard maps to the header and pie maps to models_view. Any other type gets null.
            if (rowType == PartitionedPortfolioRowType.WIZARD) {
                return getHeaderView();
            }
            if (rowType == PartitionedPortfolioRowType.PIE) {
                return itemView.findViewById(R.id.models_view);
            }
            return null;
        }

        @Override
        public View createRowView(PortfolioRow portfolioRow, PartitionedPortfolioRowType type) {
            View rowView = null;
            // A pie row binds its chart but returns null, so bindPartitionRow skips layoutRow for
            // it. Any type not listed also yields null.
            switch (type) {
                case WIZARD: {
                    rowView = createWizardRow(portfolioRow);
                    break;
                }
                case PIE: {
                    bindPieRow(portfolioRow);
                    break;
                }
                case CASH:
                case POSITION: {
                    cacheMeasuredHeight();
                    // Position rows animate the parent view, and cash rows animate the holder's
                    // own view.
                    rowView = type == PartitionedPortfolioRowType.POSITION ? (View) itemView.getParent() : itemView;
                    break;
                }
            }
            return rowView;
        }

        @Override
        public String toString() {
            return "PortfolioModelsRowViewHolder[rowType=" + getRowType() + "]";
        }

        public final void bindModelRows(PieData pieData) {
            List<? extends PieSlice> pieSlices = pieData.getSlices();
            int expectedSize = pieSlices.size();
            // The container's first child is not a legend line, so the slot count is the child
            // count minus one. Example: 4 children and 3 slices match. 4 children and 5 slices
            // remove 3 lines and inflate 5.
            int actualSize = rowContainer.getChildCount() - 1;
            if (actualSize != pieSlices.size()) {
                // The guard matters because an empty container gives an actualSize of -1.
                if (actualSize > 0) {
                    rowContainer.removeViews(1, actualSize);
                }
                for (int i = 0; i < expectedSize; i++) {
                    if (inflater == null) {
                        inflater = (LayoutInflater) itemView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    }
                    // Inflated with attachToRoot false so the container supplies the layout
                    // params, then added explicitly.
                    View view = inflater.inflate(R.layout.portfolio_pie_model_row, rowContainer, false);
                    rowContainer.addView(view);
                }
            }
            ChartStyle style = pieData.getStyle();
            int itemTextColor = style.getBodyColor();
            int valueTextColor = style.getPriceColor();
            Typeface typeFace = style.labelFont;
            for (int i = 0; i < expectedSize; i++) {
                PieSlice pieSlice = (PieSlice) pieSlices.get(i);
                // Child i+1 holds slice i, because child 0 is skipped.
                View modelView = rowContainer.getChildAt(i + 1);
                View colorView = modelView.findViewById(R.id.color_panel);
                colorView.setBackgroundColor(pieSlice.getColor());
                AdjustableTextView textView = (AdjustableTextView) modelView.findViewById(R.id.model_name);
                textView.setTextColor(itemTextColor);
                textView.setTypeface(typeFace);
                textView.setText(pieSlice.getName());
                AdjustableTextView percentView = (AdjustableTextView) modelView.findViewById(R.id.model_description);
                percentView.setTextColor(valueTextColor);
                percentView.setText(pieSlice.getValueText());
            }
        }

        public final void cacheMeasuredHeight() {
            // rowHeight is static, so it is measured once and shared by every holder. This method
            // never measures it again.
            if (RowAnimation.rowHeight == null) {
                // Both UNSPECIFIED specs let the view take its natural height.
                itemView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                RowAnimation.rowHeight = itemView.getMeasuredHeight();
            }
        }

        public final void bindPieRow(PortfolioRow portfolioRow) {
            // Views are looked up on the first pie bind and cached.
            if (rowContainer == null) {
                rowContainer = (LinearLayout) itemView.findViewById(R.id.models_container);
            }
            if (totalView == null) {
                totalView = (AdjustableTextView) itemView.findViewById(R.id.pie_info);
            }
            if (pieView == null) {
                pieView = (PieView) itemView.findViewById(R.id.model_pie);
            }
            PieData pieData = portfolioRow.getPieData();
            totalView.setTextColor(pieData.getStyle().getTitleColor());
            pieView.setData(pieData);
            // Invalidating after setData makes the pie redraw with the new slices.
            pieView.invalidate();
            bindModelRows(pieData);
        }

        public final View createWizardRow(PortfolioRow portfolioRow) {
            itemView.findViewById(R.id.portfolio_pie_wizard);
            portfolioRow.getWizardMessage();
            LinkButton optimizeButton = (LinkButton) itemView.findViewById(R.id.optimize_button);
            LinkButton removeButton = (LinkButton) itemView.findViewById(R.id.remove_button);
            LinkTextView  allocationAnalysisLink = (LinkTextView) itemView.findViewById(R.id.allocation_analysis_link);
            optimizeButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppContext.instance();
                            throw null;
                        }
                    });

            removeButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppContext.instance();
                            throw null;
                        }
                    });

            allocationAnalysisLink.setClickable(true);
            throw null;
        }
    }

}
