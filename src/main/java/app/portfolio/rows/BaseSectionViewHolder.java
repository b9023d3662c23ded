/*
 * Binds section and subsection header rows of the partition portfolio. createRowView writes the
 * row's group data into the header's summary, name, detail, expand and collapse buttons, check
 * mark and progress bar, then returns the header as the view to animate. Child views are looked up
 * on first use and cached in fields. When an animation runs from a start value of 0, onPrepareRow
 * marks the section collapsed and hides the check mark before the height is computed.
 */
package app.portfolio.rows;

import atws.app.R;
import common.StringUtils;

import android.view.View;
import android.widget.TextView;

import atws.shared.activity.partitions.PartitionedPortfolioRowType;
import atws.shared.util.BaseUIUtil;
import atws.util.AppUiUtil;

import portfolio.PortfolioRow;
import portfolio.RowAnimation;

import java.util.List;

import rows.TableRow;

import resources.ResourceStrings;

public abstract class BaseSectionViewHolder extends BasePartitionPortfolioRowViewHolder {

    public View expandView;
    public TextView summaryView;
    public TextView nameView;
    public TextView detailView;
    public View checkView;
    public View extraView;
    /**
     * The units label with a leading space, appended by addSignPrefix.
     */
    public final String unitSuffix = " " + ResourceStrings.getString(R.string.UNITS);
    public final String plusSign = "+";
    public final View expandButton;
    public final View collapseButton;

    public BaseSectionViewHolder(View itemView) {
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
        // The progress bar is shown only for an expanded, incomplete section whose child list is
        // non-null and empty.
        if (expandView == null) {
            expandView = itemView.findViewById(R.id.progress_bar);
        }
        AppUiUtil.setVisibleOrGone(expandView, visible);
    }

    public View getExtraView(View parent, TableRow row) {
        // Only expanded portfolio rows get the extra view, and every other row gets null.
        if ((row instanceof PortfolioRow) && ((PortfolioRow) row).getSectionState().isExpanded()) {
            if (extraView == null) {
                extraView = itemView.findViewById(R.id.more_portfolio_row);
            }
            return extraView;
        }
        return null;
    }

    @Override
    public View findTypeView(PartitionedPortfolioRowType type) {
        if (type == PartitionedPortfolioRowType.SECTION || type == PartitionedPortfolioRowType.SUBSECTION) {
            return getHeaderView();
        }
        return null;
    }

    @Override
    public void onPrepareRow(PortfolioRow portfolioRow, RowAnimation animation, PartitionedPortfolioRowType type) {
        // A running animation that starts at 0 means the section is opening from collapsed, so its
        // state is set to collapsed and the check mark is hidden first.
        if (animation.isRunning() && animation.getStartValue() == 0) {
            portfolioRow.getSectionState().setExpanded(false);
            getCheckView().setVisibility(View.GONE);
        }
    }

    /** A section or subsection row shows its group's data; its header view is the one the animation resizes. */
    @Override
    public View createRowView(PortfolioRow portfolioRow, PartitionedPortfolioRowType type) {
        PortfolioRow.GroupRow group = portfolioRow.getGroupData();
        if (group != null) {
            // Group data may be null. The header is then returned without rebinding, so its views
            // keep what they showed before.
            bindSectionData(group);
        }
        return findTypeView(type);
    }

    @Override
    public String toString() {
        return "BaseSectionViewHolder[rowType=" + getRowType() + "]";
    }

    public String formatText(String text) {
        // Hook for subclasses to reformat the summary. It returns the text unchanged here.
        return text;
    }

    public final String addSignPrefix(String text) {
        if (StringUtils.isNotEmpty(text)) {
            // Example: "5" becomes "+5" followed by unitSuffix, and "-5" keeps its minus and gets
            // the suffix. A null or empty text is returned as is.
            return text.charAt(0) == '-' ? text + unitSuffix : plusSign + text + unitSuffix;
        }
        return text;
    }

    public final View getCheckView() {
        if (checkView == null) {
            checkView = itemView.findViewById(R.id.progress_bar_check);
        }
        return checkView;
    }

    public void setSummaryText(String text) {
        if (summaryView == null) {
            summaryView = itemView.findViewById(R.id.summary);
        }
        summaryView.setText(formatText(text));
    }

    public void bindSectionData(PortfolioRow.ActionRow data) {
        String summary = data.getSummary();
        String name = data.getName();
        String description = data.getDescription();
        boolean completed = data.isCompleted();
        boolean canExpand = data.canExpand();
        boolean expanded = data.isExpanded();
        List expands = data.getChildren();
        // A null child list counts as not empty, so the progress bar stays hidden in that case.
        boolean sectionEmpty = expanded && !completed && (expands != null && expands.isEmpty());

        setSummaryText(summary);

        if (nameView == null) {
            nameView = itemView.findViewById(R.id.name);
        }
        nameView.setText(addSignPrefix(name));
        // The color comes from the raw name, before the sign prefix and suffix are added.
        int colorValue = BaseUIUtil.getChangeColor(name, context());
        nameView.setTextColor(colorValue);
        // Invisible rather than gone keeps the row's spacing when the name is null.
        AppUiUtil.setVisibleOrInvisible(nameView, name != null);

        if (detailView == null) {
            detailView = itemView.findViewById(R.id.detail);
        }
        detailView.setText(description);
        AppUiUtil.setVisibleOrInvisible(detailView, description != null);

        // Both buttons follow one rule: they are visible only when the section can expand and is
        // either expanded or completed.
        boolean visibility = canExpand && (expanded || completed);
        AppUiUtil.setVisibleOrGone(expandButton, visibility);
        AppUiUtil.setVisibleOrGone(collapseButton, visibility);

        AppUiUtil.setVisibleOrGone(getCheckView(), completed);
        setExpandVisibility(sectionEmpty);
    }
}
