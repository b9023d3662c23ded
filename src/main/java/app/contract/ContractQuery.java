package app.contract;

/**
 * A contract query shown as a tree of contracts (the option wizard's tree under the search screen).
 */
public final class ContractQuery {

    private ContractQuery() {
    }

    /** What the screen that runs the query gives its tree: the title of its header. */
    public interface Callbacks {
        String getTitle();
    }
}
