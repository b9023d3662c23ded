package portfolio;

/**
 * What an order ticket is opened from on the contract details screen (ContractDetailsHost.showOrderDialog):
 * the account and the contract of the position that the order closes.
 */
public interface OrderParams {
    String getAccount();

    String getConid();
}
