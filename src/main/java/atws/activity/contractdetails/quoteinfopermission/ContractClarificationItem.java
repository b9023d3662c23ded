package atws.activity.contractdetails.quoteinfopermission;

import java.util.Objects;

/**
 * The row that explains the contract (its clarification text) in the quote info and permissions
 * list.
 */
public class ContractClarificationItem implements IQuoteInfoPermissionItem {

    private final String m_id;
    private final String m_text;

    public ContractClarificationItem(String id, String text) {
        m_id = id;
        m_text = text;
    }

    @Override
    public String getId() {
        return m_id;
    }

    @Override
    public ItemType getItemType() {
        return ItemType.CONTRACT_CLARIFICATION;
    }

    public String getText() {
        return m_text;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ContractClarificationItem
                && Objects.equals(m_id, ((ContractClarificationItem) o).m_id)
                && Objects.equals(m_text, ((ContractClarificationItem) o).m_text);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_id, m_text);
    }
}
