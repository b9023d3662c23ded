package partitionedportfolio;

import android.view.View;

import app.portfolio.rows.BaseSectionViewHolder;

/** A section row of the partitioned portfolio in its wide layout (the model asks for wide sections): the same data as the subsection row, on one line. */
public class SectionWideViewHolder extends BaseSectionViewHolder {

    public SectionWideViewHolder(View itemView) {
        super(itemView);
    }
}
