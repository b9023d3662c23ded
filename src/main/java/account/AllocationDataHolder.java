package account;

public class AllocationDataHolder {
}
