package impact;

import android.view.View;

import app.portfolio.rows.SectionViewHolder;

/** The impact app's section row of the partitioned portfolio: the section holder over the impact row layout. */
public class ImpactSectionHolder extends SectionViewHolder {
    public ImpactSectionHolder(View itemView) {
        super(itemView);
    }
}
