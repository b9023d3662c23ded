package atws.shared.activity.orders;

/**
 * What the ticket's order type field asks of the algo parameters: whether an algo is in use.
 */
public interface AlgoParamsProvider {
    boolean isAlgoActive();
}
