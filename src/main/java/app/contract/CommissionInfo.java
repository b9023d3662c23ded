package app.contract;

public class CommissionInfo {
}
