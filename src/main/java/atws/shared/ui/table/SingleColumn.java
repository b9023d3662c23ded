package atws.shared.ui.table;

import android.view.Gravity;
import android.view.View;

import atws.shared.crypto.ContractClarificationUILogic;
import crypto.ContractClarificationOrigin;
import rows.TableRow;

/**
 * One column over the row's whole width, for a row that is not a data row: a contract clarification
 * row shows the clarification of its contract there.
 */
public class SingleColumn extends ColumnSpec {

    public SingleColumn() {
        super(100, Gravity.START, 2131428473, new String[]{""});
    }

    @Override
    public RowHolder createViewHolder(View view) {
        return new SingleColumnHolder(view);
    }

    public static class SingleColumnHolder extends RowHolder {
        public final ContractClarificationUILogic clarificationLogic;

        public SingleColumnHolder(View view) {
            super(view);
            clarificationLogic = new ContractClarificationUILogic(view, -1);
        }

        @Override
        public void bind(TableRow row) {
            if (row instanceof TableRowTypes.ClarificationRow) {
                TableRowTypes.ClarificationRow clarificationRow = (TableRowTypes.ClarificationRow) row;
                if (clarificationRow.hasClarification()) {
                    clarificationLogic.setCallback(clarificationRow.getClarification());
                    clarificationLogic.requestClarification(clarificationRow.getLabel(), ContractClarificationOrigin.POSITION_LIST);
                    return;
                }
            }
            clarificationLogic.hideContainer();
        }
    }
}
