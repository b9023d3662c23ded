package selector

import app.contract.Contract

/**
 * The contracts chosen for a watchlist.
 */
data class WatchlistSelection(val contracts: List<Contract>)
