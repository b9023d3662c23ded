package atws.shared.ui.table;

import atws.shared.crypto.ContractClarificationUILogic;

/**
 * Kinds of rows that a table shows besides its data rows.
 */
public final class TableRowTypes {

    private TableRowTypes() {
    }

    /** A row that asks the user to clarify a contract: its label and the clarification it starts. */
    public interface ClarificationRow {
        boolean hasClarification();

        String getLabel();

        ContractClarificationUILogic.ClarificationCallback getClarification();
    }
}
