package contractdata;

/** A row of a contract search's answer: a group of contracts (app.contract.ContractGroup) or a header above them. */
public interface ContractGroupParticipant {
    boolean isHeader();
}
