package control;

public class EventContractData {
}
