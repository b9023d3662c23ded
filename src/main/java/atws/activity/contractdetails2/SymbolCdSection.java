/*
 * Defines the symbol cell of a related position row: it shows the row's display title under a
 * "SYMBOL" label, uses the slim content layout with start alignment, and is bound to the SYMBOL
 * and DESCRIPTION column ids.
 */
package atws.activity.contractdetails2;

import atws.app.R;
import resources.ResourceStrings;

import android.content.Context;

import alignment.ColumnAlignment;

import columns.ColumnIds;

public class SymbolCdSection extends TextCdRow {

    public static final Integer[] columnIds = new Integer[] {
            ColumnIds.SYMBOL,
            ColumnIds.DESCRIPTION
    };

    public static final int sectionHeight = ResourceStrings.getInteger(R.integer.cd_section_slim);

    public SymbolCdSection() {
        super("rp.sy", sectionHeight, 3, ResourceStrings.getString(R.string.SYMBOL_UPPERCASE));

        setLayout(R.layout.contract_details_t_text_section);
        setContentViewId(R.id.t_text_content);
        setContentLayout(R.layout.cd_slim_content);
        setAlignment(ColumnAlignment.START);
    }

    @Override
    public String getLabel() {
        return "SYMBOL";
    }

    @Override
    public CharSequence getValueText(RelatedPositionsTableRow r, Context context) {
        return r.getDisplayTitle(context);
    }

    @Override
    public Integer[] getColumnIds() {
        return columnIds;
    }
}
