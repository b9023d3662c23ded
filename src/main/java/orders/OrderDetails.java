package orders;

/**
 * The identifying details an order record carries: its first ids (raw, separator-joined text), the
 * first second-reference and the client reference.
 */
public class OrderDetails {
    public final String firstIds;
    public final String secondRef;
    public final String clientRef;

    public OrderDetails(String firstIds, String secondRef, String clientRef) {
        this.firstIds = firstIds;
        this.secondRef = secondRef;
        this.clientRef = clientRef;
    }

    /** Details of a locally built record: only the first ids are known. */
    public OrderDetails(String firstIds) {
        this(firstIds, null, null);
    }

    public String getFirstIds() {
        return firstIds;
    }

    public String getSecondRef() {
        return secondRef;
    }

    public String getClientRef() {
        return clientRef;
    }
}
