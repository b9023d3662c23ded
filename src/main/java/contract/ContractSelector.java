package contract;

/**
 * The contract selection screens' shared choices.
 */
public final class ContractSelector {

    private ContractSelector() {
    }

    /** What a pick does with the watchlist: nothing, adds the contract to it, or removes it from it. */
    public enum QuickAddToWatchlist {
        NONE, ADD, REMOVE
    }
}
