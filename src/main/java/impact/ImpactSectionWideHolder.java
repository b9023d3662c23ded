package impact;

import android.view.View;

import partitionedportfolio.SectionWideViewHolder;

/** The impact app's wide section row of the partitioned portfolio: the wide section holder over the impact row layout. */
public class ImpactSectionWideHolder extends SectionWideViewHolder {
    public ImpactSectionWideHolder(View itemView) {
        super(itemView);
    }
}
