package atws.activity.contractdetails4;

import atws.activity.contractdetails4.config.ContractDetails4TabDescriptor;
import rows.EditableRow;

/** A tab in the tab editor: the user moves it to reorder the tabs. */
public class TabRowItem extends EditableRow {
    private final ContractDetails4TabDescriptor m_tab;

    public TabRowItem(ContractDetails4TabDescriptor tab) {
        m_tab = tab;
    }

    public ContractDetails4TabDescriptor tab() {
        return m_tab;
    }

    /** The tab's code as the kept order writes it. */
    public String tabIdStr() {
        return String.valueOf(m_tab.code());
    }

    public String displayName() {
        return m_tab.title(null);
    }

    @Override
    public String getKey() {
        return tabIdStr();
    }
}
