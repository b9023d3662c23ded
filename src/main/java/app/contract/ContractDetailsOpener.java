package app.contract;

public class ContractDetailsOpener {
}
