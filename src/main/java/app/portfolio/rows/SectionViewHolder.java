/*
 * Section header holder for partition portfolio rows that updates only the header's expand,
 * collapse, check and progress controls from the row's group data. createRowView always returns
 * null, so bindPartitionRow binds these controls but never runs the animated layout. findTypeView
 * recognizes only SECTION rows, and the two buttons are toggled opposite each other.
 */
package app.portfolio.rows;

import atws.app.R;
import android.view.View;

import atws.shared.activity.partitions.PartitionedPortfolioRowType;
import atws.util.AppUiUtil;

import portfolio.PortfolioRow;
import portfolio.RowAnimation;

import java.util.List;

import rows.TableRow;

public class SectionViewHolder extends BasePartitionPortfolioRowViewHolder {


    public View checkView;
    public View expandView;
    public View extraView;
    public final View expandButton;
    public final View collapseButton;

    public SectionViewHolder(View itemView) {
        super(itemView);
        expandButton = itemView.findViewById(R.id.expand_btn);
        collapseButton = itemView.findViewById(R.id.collapse_btn);
        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        collapseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public void setExpandVisibility(boolean visible) {
        if (expandView == null) {
            expandView = itemView.findViewById(R.id.progress_bar);
        }
        AppUiUtil.setVisibleOrGone(expandView, visible);
    }

    public View getExtraView(View parent, TableRow row) {
        // Only expanded portfolio rows get the extra view, and any other row gets null.
        if ((row instanceof PortfolioRow) && ((PortfolioRow) row).getSectionState().isExpanded()) {
            if (extraView == null) {
                extraView = itemView.findViewById(R.id.more_portfolio_row);
            }
            return extraView;
        }
        return null;
    }

    @Override
    public View findTypeView(PartitionedPortfolioRowType rowType) {
        // Subsections and other types get null here.
        if (rowType == PartitionedPortfolioRowType.SECTION) {
            return getHeaderView();
        }
        return null;
    }

    @Override
    public void onPrepareRow(PortfolioRow portfolioRow, RowAnimation animation, PartitionedPortfolioRowType type) {
        // A running animation starting at 0 collapses the section state and hides the check mark
        // before layout.
        if (animation.isRunning() && animation.getStartValue() == 0) {
            portfolioRow.getSectionState().setExpanded(false);
            getCheckView().setVisibility(View.GONE);
        }
    }

    @Override
    public View createRowView(PortfolioRow portfolioRow, PartitionedPortfolioRowType type) {
        PortfolioRow.GroupRow groupRow = portfolioRow.getGroupData();
        // Group data is read without a null check, so every row bound here must carry it.
        boolean completed = groupRow.isCompleted();
        boolean canExpand = groupRow.canExpand();
        boolean expanded = groupRow.isExpanded();
        List expands = groupRow.getChildren();
        // True only when the section is expanded, not completed, and has a non-null, empty child
        // list.
        boolean sectionEmpty = expanded && !completed && (expands != null && expands.isEmpty());

        boolean visibility = canExpand && (expanded || completed);
        // Example: expandable and expanded shows only collapse. Expandable, collapsed and
        // completed shows only expand. A section that cannot expand hides both.
        AppUiUtil.setVisibleOrGone(expandButton, visibility && !expanded);
        AppUiUtil.setVisibleOrGone(collapseButton, visibility && expanded);
        AppUiUtil.setVisibleOrGone(getCheckView(), completed);
        setExpandVisibility(sectionEmpty);
        return null;
    }

    private View getCheckView() {
        // Looked up once and cached for later calls.
        if (checkView == null) {
            checkView = itemView.findViewById(R.id.progress_bar_check);
        }
        return checkView;
    }


}
