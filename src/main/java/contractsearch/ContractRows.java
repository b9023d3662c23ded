package contractsearch;

import app.contract.Contract;

/** The contract rows of the contract selection screen's list. */
public final class ContractRows {

    private ContractRows() {
    }

    /** One contract of the list (null for the placeholder row of an empty list). */
    public static final class Row {
        private final Contract m_contract;

        public Row(Contract contract) {
            m_contract = contract;
        }

        public Contract getContract() {
            return m_contract;
        }

        @Override
        public String toString() {
            return m_contract != null ? m_contract.toString() : "";
        }
    }
}
