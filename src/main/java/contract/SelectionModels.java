package contract;

import java.util.ArrayList;
import java.util.List;

/** The models of the contract selection screen's choices. */
public final class SelectionModels {

    private SelectionModels() {
    }

    /** The values a refinement offers (exchanges, months, strikes, issuers ...) and the one chosen by default (or null). */
    public static final class ContractChoices {
        private final List m_items;
        private final Object m_default;

        public ContractChoices(List items) {
            this(items, null);
        }

        public ContractChoices(List items, Object defaultItem) {
            m_items = items != null ? items : new ArrayList();
            m_default = defaultItem;
        }

        public List getItems() {
            return m_items;
        }

        public Object getDefault() {
            return m_default;
        }
    }
}
