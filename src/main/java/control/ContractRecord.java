package control;

public class ContractRecord {
}
