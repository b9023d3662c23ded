package chain;

/**
 * A request for the rows of an option chain, which its subscription sends and the screen is told
 * of when the rows have loaded (ChainHost.onRowsLoaded). No caller reads a value of it yet.
 */
public class ChainRequest {
}
