package partitionedportfolio;

import android.view.View;

import app.portfolio.rows.BaseSectionViewHolder;

/** A subsection row of the partitioned portfolio (a subgroup under its section): its name, summary and description, with the expand and collapse buttons. */
public class SubsectionViewHolder extends BaseSectionViewHolder {

    public SubsectionViewHolder(View itemView) {
        super(itemView);
    }
}
