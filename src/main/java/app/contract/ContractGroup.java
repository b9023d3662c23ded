package app.contract;

public class ContractGroup {
}
