/*
 * Table text column whose cells show a quote row's display text, colored by security type. Aux
 * rows get an invisible single-line cell. For quote rows, empty text falls back to the company
 * name when that setting is on, and text that is still empty hides the cell. The color comes from
 * the contract's sec type, then the contract record's, and otherwise a default resource color.
 */
package app.quotes;

import resources.ResourceStrings;

import common.StringUtils;

import android.view.View;
import android.widget.TextView;

import atws.shared.persistent.PersistentSettings;
import atws.shared.ui.table.BaseTextColumn;
import atws.shared.ui.table.ColumnViewHolder;
import atws.shared.ui.table.TextViewHolder;

import control.ContractRecord;

import app.contract.Contract;

import rows.QuoteRowItem;
import rows.TableRow;

import utils.TextFormatter;

public class ColorTextColumn extends BaseTextColumn {
    /**
     * Color used when neither the contract nor the contract record yields a sec type.
     */
    public final int defaultColor = ResourceStrings.getColor(2131099650);

    @Override public ColumnViewHolder createViewHolder(View view) {
        return new TextViewHolder.Cell(view) {
            @Override
            public void update(TableRow row) {
                // Aux rows keep their layout space but show nothing, and skip the normal update.
                if (row.isAuxRow()) {
                    getTextView().setVisibility(View.INVISIBLE);
                    getTextView().setMaxLines(1);
                } else {
                    super.update(row);
                }
            }

            @Override public void updateQuote(QuoteRowItem row) {
                TextView txt = getTextView();
                String textValue = row.getDisplayText();
                Contract contract = row.getContract();
                // The company-name fallback needs all three: empty display text, the setting
                // enabled and a non-null contract.
                if (StringUtils.isEmpty(textValue) && PersistentSettings.instance.isCompanyNameShown() && contract != null) {
                    textValue = contract.getCompanyName();
                }
                if (StringUtils.isEmpty(textValue)) {
                    // GONE drops the cell from layout, unlike the INVISIBLE used for aux rows.
                    getTextView().setVisibility(View.GONE);
                } else {
                    txt.setVisibility(View.VISIBLE);
                    // RTL support
                    txt.setTextDirection(View.TEXT_DIRECTION_LTR);
                    txt.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                    txt.setText(TextFormatter.format(textValue));

                    String color = contract != null ? contract.getSecType() : null;

                    // An empty or missing contract sec type is replaced from the contract record,
                    // when one exists.
                    if (StringUtils.isEmpty(color)) {
                        ContractRecord contractRecord = row.getContractRecord();
                        if (contractRecord != null) {
                            color = contractRecord.getSecType();
                        }
                    }

                    // Only a null sec type selects defaultColor; any non-null value, even an empty
                    // one, goes to colorFor.
                    txt.setTextColor(color != null ? colorFor(color) : defaultColor);
                }
            }
        };
    }
}
